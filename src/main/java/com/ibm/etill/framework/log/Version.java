package com.ibm.etill.framework.log;

import com.ibm.etill.framework.ETill;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.platform.PlatformCode;
import com.ibm.etill.framework.xdm.PSServerCassette;
import com.ibm.etill.framework.xdm.PSServerPayServer;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Class which reports on the version of the code
 */

public final class Version {

  
  private static String Copyright()
  {
    return " Licensed Materials - Property of IBM " +
           "(c) Copyright IBM Corporation 1997, 2001.  All Rights Reserved. " +
           "  US Government Users Restricted Rights - " +
           "Use, duplication or  disclosure restricted by GSA ADP Schedule " +
           "Contract with IBM Corp.";
  }

	/**
	 *      Version - String
	 */
	public static String version = "5";
	/**
	 *      Release - String
	 */
	public static String release = "5";
	/**
	 *      Service Level - String
	 * The service level is determined at run time by consulting
	 * the version/release information contained in PSSERVERPAYSERVER.
	 */
	public static String serviceLevel = "0";
	/**
	 *      Fix Level - String
	 * The fix level is determined at run time by consulting
	 * the version/release information contained in PSSERVERPAYSERVER.
	 */
	public static String fixLevel = "0";
	/**
	 *      Cassette versions - Vector.  This list will
	 * be built at run time.  It can therefore be an
	 * empty vector after this class is loaded, but
	 * may become a non-empty vector later.
	 */
  public static Vector cassetteVersions = new Vector();

	/**
	 *      Product Name - String
	 */
	public static final String productName = "IBM WebSphere Commerce Payments";
  private static final String compID = "5648-B01";
  private static final String VERSION = "Version";
  public static final int apiVersion = 3;
  public static final String API_VERSION = "API Version";

	/**
	 * Fills the version fields from the PSServerPayServer records and the cassette list from the
	 * PSServerCassette records. A database failure becomes ETillInitException.
	 */
	public static void initializeClass() {
		Enumeration e;
		PSServerPayServer readPSServerPayServer = null;
		PSServerCassette readPSServerCassette = null;

		try {
			e = PSServerPayServer.retrieveAllRecords().elements();
		} catch (ETillAbortOperation sqlE) {
			throw new ETillInitException();
		}
		// Every record with a known version overwrites the fields, so the last such record wins.
		while (e.hasMoreElements()) {
			readPSServerPayServer = (PSServerPayServer) e.nextElement();
			String tmpFrameworkVersion = readPSServerPayServer.getFrameworkVersion();
			// "unknown" in the table falls back to the platform's version. If the platform also
			// reports "unknown", the current fields stay unchanged.
			if (tmpFrameworkVersion.equals("unknown"))
				tmpFrameworkVersion = PlatformCode.getMyPlatform().myGetFrameworkVersion();
		
			if (!tmpFrameworkVersion.equals("unknown")) {
				// Tokenize the version string into its components
				String[] components = {"","","","",};
				int componentIndex = 0;
				while (tmpFrameworkVersion.indexOf('.') != -1) {
					components[componentIndex++] = tmpFrameworkVersion.substring(0, 
						tmpFrameworkVersion.indexOf('.'));
					tmpFrameworkVersion = tmpFrameworkVersion.substring(tmpFrameworkVersion.indexOf('.')+1, 
						tmpFrameworkVersion.length());
				}
				components[componentIndex] = tmpFrameworkVersion;
				version = components[0];
				release = components[1];
				serviceLevel = components[2];
				fixLevel = components[3];
			}
		}
		try {
			e = PSServerCassette.retrieveAllRecords().elements();
		} catch (ETillAbortOperation sqlE) {
			throw new ETillInitException("SQL exception while reading ETCASSETTECFG", 0);
		}
		while (e.hasMoreElements()) {
			readPSServerCassette = (PSServerCassette) e.nextElement();
			String cassName = readPSServerCassette.getCassetteName();
			String cassVersion = readPSServerCassette.getCassetteVersion();
			// The cassette name is recorded only when that set exists.
			if (ETill.loadableCassettes != null) {
			    ETill.loadableCassettes.add(cassName);
			}
			if (cassVersion.equals("unknown"))
				cassVersion = PlatformCode.getMyPlatform().myGetCassetteVersion(cassName);

			// Entries are only appended, so calling this method again adds duplicates.
			cassetteVersions.addElement(cassName + " " + cassVersion);
		}
	}

	/**
	*  Description: get a string that contains the version, release,
	*  service level, and fix level
	* 
	*  Return:
	*  @return String - contains concat of version, release,
	*  service level, and fix level, separated by dots
	*/
	public static String getVersionString() {
		String versionString = null;

		versionString = version + "." + release + "." + serviceLevel + "." 
    + fixLevel;

		return versionString;
	}

	/**
	*  Description: get a vector that contains all of our cassettes versions
	* 
	*  Return:
	*  @return Vector 
	*/
public static  Vector getCassetteVersions() {
		// Returns the shared vector itself, so callers see later additions.
		return cassetteVersions;
	}

	/**
	*  Description: get a string that is just the API version 
	* 
	*  Return:
	*  @return String - the API version
	*/
	public static String getApiVersionString() {
		return Integer.toString(apiVersion);
	}

	/**
	*  Description: get a string that contains the product name,
	*  the platform version, and the API version
	* 
	*  Return:
	*  @return String - product name, platform version, and the API version
	*/
  public static String getProductNameString() {
    // Gives "IBM WebSphere Commerce Payments Version <platform version> API Version 3".
    StringBuffer buffer = new StringBuffer();
    buffer.append(productName).append(" ").append(VERSION).append(" ");
    buffer.append(PlatformCode.getMyPlatform().myGetVersionString()).append(" ");
    buffer.append(API_VERSION).append(" ").append(getApiVersionString());

    return buffer.toString();
  }
}
