/*
 * Supplies the AS400-specific behavior of the platform layer. Loading the class also loads a
 * native service program. getMyPlatformParms reads the ETNATIVELIBS table into a static map from
 * cassette library name to platform library path, and loadLibrary later loads libraries by looking
 * names up in that map, so the table must be read first. The class also sends startup messages
 * through a native call, adds database connection properties before the base class sets up the
 * connection, and reads framework and cassette version strings from properties resources.
 */
package com.ibm.etill.framework.platform.as400;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.archive.FrameworkETillArchive;
import com.ibm.etill.framework.log.ETillInitException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.platform.MemoryPtr;
import com.ibm.etill.framework.platform.PlatformCode;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

/**
* This class provides a set of functions that allow OS specific code to be
* executed.  AS400-specific initialization tasks get performed here.
*/
public class AS400PlatformCode extends PlatformCode {
	String dbOwner;
	private static String Copyright() {
	    if (Trace.isAnyoneTracing())
	        Trace.traceFunctionEntry("MPF", "AS400PlatformCode.Copyright");
	    if (Trace.isAnyoneTracing())
	        Trace.traceFunctionExit("MPF", "AS400PlatformCode.Copyright");
	    return " Licensed Materials - Property of IBM (c) Copyright IBM Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	}
	/********************************************************************************/
	/*
	* Records the database owner; the configuration records are not read here.
	*/
	public AS400PlatformCode() {
		super();
		if (Trace.isAnyoneTracing())
		    Trace.traceFunctionEntry("MPF", "AS400PlatformCode.AS400PlatformCode");
	    // Set here and again in getMyPlatformParms; the table query reads the owner afresh rather
	    // than using this field.
	    dbOwner = ETillArchive.geteTillDatabaseOwner();
	    
	    if (Trace.isAnyoneTracing())
	        Trace.traceFunctionExit("MPF", "AS400PlatformCode.AS400PlatformCode");

	}
	/********************************************************************************/
	/**
	* Refreshes the database owner and reads the cassette native library
	* names from the ETNATIVELIBS table.
	*/
	public void getMyPlatformParms() throws ETillAbortOperation {
	    if (Trace.isAnyoneTracing())
	        Trace.traceFunctionEntry("MPF", "AS400PlatformCode.getMyPlatformParms");
	    dbOwner = ETillArchive.geteTillDatabaseOwner();
        // Fills the static cassetteNativeLibs map that loadLibrary depends on; a database error
        // ends this method with ETillAbortOperation.
        retrieveConfigRecords();
		if (Trace.isAnyoneTracing())
		    Trace.traceFunctionExit("MPF", "AS400PlatformCode.getMyPlatformParms");
	}
/********************************************************************************/
	/*
	* Load the platform library registered for the given cassette library name.
	*/
	public void loadLibrary(String libName) {
	    if (Trace.isAnyoneTracing())
	        Trace.traceFunctionEntry("MPF", "AS400PlatformCode.loadLibrary");
	    // The lookup gives null for any name absent from ETNATIVELIBS, so the table must have been
	    // read and must contain libName before this call.
	    String libNameString = (String)cassetteNativeLibs.get(libName);
	    System.load(libNameString);
		if (Trace.isAnyoneTracing())
		    Trace.traceFunctionExit("MPF", "AS400PlatformCode.loadLibrary");
	}
	/********************************************************************************/
	/*
	* Log a message indicating that all is OK, and send a message to QHST
	* and to the external message queue that the framework has started.
	*/
	public void sendStartedOKMessage() {
	    if (Trace.isAnyoneTracing())
	        Trace.traceFunctionEntry("MPF", "AS400PlatformCode.sendStartedOKMessage");
	    
		ErrorLog.log("PMFramework", "0702");
		// Stays null if the Cp037 encoding is unavailable, and null is then passed to both native
		// calls.
		byte[] TempBuffer = (byte[]) null;
		try{
		    // Database owner padded to 10 characters, in EBCDIC
			TempBuffer = ETillArchive.geteTillDatabaseOwner()
						    .concat("         ").substring(0, 10).getBytes("Cp037");
		}catch(UnsupportedEncodingException e2){
		    //ignore error
		}
		// The same message ID and owner buffer are sent twice, first as a completion message to
		// QHST and then as an informational message to *EXT.
		sendAS400Message("PYM1101","QMH_MSGT_COMPLETE",TempBuffer,"QHST");
		sendAS400Message("PYM1101","QMH_MSGT_INFO",TempBuffer,"*EXT");
		if (Trace.isAnyoneTracing())
		    Trace.traceFunctionExit("MPF", "AS400PlatformCode.sendStartedOKMessage");
		return;
	}
	/********************************************************************************/
	/**
	* Get the AS400 implementation of the MemoryPtr object
	*/
	public MemoryPtr getMyMemoryPtr() {
	    if (Trace.isAnyoneTracing())
	        Trace.traceFunctionEntry("MPF", "AS400PlatformCode.getMyMemoryPtr");
	    if (Trace.isAnyoneTracing())
	        Trace.traceFunctionExit("MPF", "AS400PlatformCode.getMyMemoryPtr");
	    // Each call returns a new object, which reports itself null until native code sets its
	    // pointer.
	    return new AS400MemoryPtr();
	}
    
    /**
     * Call setErrorLogOwner native method.
     * 
     * @param owner
     */
	protected void mySetErrorLogOwner(String owner){
		// Protected wrapper through which the private native method can be reached.
		setErrorLogOwner(owner);
	}

	private void retrieveConfigRecords() throws ETillAbortOperation {
	    if (Trace.isAnyoneTracing())
	        Trace.traceFunctionEntry("MPF", "AS400PlatformCode.retrieveConfigRecords");
	    
	    ETillArchive database = new ETillArchive();
	  	    
		try {
		  	// The map is static and shared by every instance, so it is emptied before reading;
		  	// otherwise rows deleted from the table would survive a refresh.
		  	cassetteNativeLibs.clear();
			ResultSet rs = database.beginQuery("SELECT * FROM "+ETillArchive.geteTillDatabaseOwner()+".ETNATIVELIBS");
			boolean tableRowExists = rs.next();
			while (tableRowExists){
				String primaryKey = rs.getString("LIBNAME");
				String platformLibName = rs.getString("PLATFORMLIBNAME");
				// If two rows have the same LIBNAME, the later row read replaces the earlier one.
				cassetteNativeLibs.put(primaryKey, platformLibName);
				Trace.traceDebug("MPF", "ETNATIVELIBS database read for PlatformLibName - "+platformLibName);

				tableRowExists = rs.next();
			}
		}catch (SQLException e) { //If an error occurs, abort operation
		    // The SQL failure is logged and turned into an abort with codes 14 and 0; the finally
		    // block still ends the query.
		    ErrorLog.logError("PMFramework", "0413", e, "ETNATIVELIBS", e.toString());
		  	throw new ETillAbortOperation((short)14, (short)0);
		} finally{
		    try{
		        database.endQuery();
	        }catch (Exception e){
			    // An exception thrown here replaces any abort already in flight from the catch
			    // block above.
			    ErrorLog.logError("PMFramework", "0413", e, "ETNATIVELIBS", e.toString());
			  	throw new ETillAbortOperation((short)14, (short)0);
	        }
	    }
 	
	    if (Trace.isAnyoneTracing())
	        Trace.traceFunctionExit("MPF", "AS400PlatformCode.retrieveConfigRecords");
	}
	public int getMyShutdownSleepValue() {
	    if (Trace.isAnyoneTracing())
	        Trace.traceFunctionEntry("MPF", "AS400PlatformCode.getMyShutdownSleepValue");
	    
	    if (Trace.isAnyoneTracing())
	        Trace.traceFunctionExit("MPF", "AS400PlatformCode.getMyShutdownSleepValue");
	    
	    // A static value fixed at 20000 ms, shared by all instances.
	    return exitSleep;
	}


    public void myInitializeConnection() throws SQLException 
    {
        // Initialize connection properties
        Properties properties = FrameworkETillArchive.getConnectionProperties();
        // Set before the base class sets up the connection.
        properties.put("libraries", ETillArchive.geteTillDatabaseOwner());
        
        String userID = ETillArchive.geteTillDatabaseUserID();
        // The LOB threshold is added only when a non-empty user ID is configured; otherwise the
        // property is left as it was.
        if (userID != null && userID.length() != 0)
        {
            // Setting LOB threshold to 32K
            properties.put("lob threshold", "32768");
        }
        super.myInitializeConnection();
    }
    
    /**
     * Overridden as a no-op, so no password lookup occurs and ETillInitException is never thrown
     * here.
     */
    public void getMyDatabasePassword() throws ETillInitException{
        // No password is retrieved on this platform
    }
    
    private native void setErrorLogOwner(String fileName);
    private static native void sendAS400Message (String U_pchMsgID, String U_pchMsgType, byte[] U_pchErrLogPreserve, String U_pchQname);

    // Cassette library name -> platform library name, as listed in the ETNATIVELIBS table.
	static Hashtable cassetteNativeLibs = new Hashtable(7);

    static {
		// Runs once, when the class is first initialized, so the native methods declared above are
		// linked before any of them can be called.
		System.load("/QSYS.LIB/QPYMSVR.LIB/QZETLPLT.SRVPGM");
	}
   	
   /*
    * Time the framework sleeps at shutdown, in milliseconds.
	*/
	private static int exitSleep = 20000;


	/**
	* Return version of the framework.
	*/
	public String myGetFrameworkVersion() {
	    String version = "unknown";
	    Properties p = new Properties();
	    String propFilename = "PMFrameworkVersion.properties";
	    ClassLoader loader = getClass().getClassLoader();
	    InputStream is;
	    // A null class loader means the class came from the bootstrap loader, so the system loader
	    // is asked instead.
	    if (loader != null) {
	        is = loader.getResourceAsStream(propFilename);
	    } else{
	        is = ClassLoader.getSystemResourceAsStream(propFilename);
	    }
	    // A missing resource, a read failure or a missing $FV key each leaves the result
	    // "unknown".
	    if (is != null) {
	        try{
	            p.load(is);
	            version = p.getProperty("$FV", "unknown");
	        }catch (Exception e){}
	    }
	    return version;
	}

	public String myGetCassetteVersion(String cassetteName) {
	    String version = "unknown";
	    Properties p = new Properties();
	    // For a cassette named "Foo" this reads FooVersion.properties and takes its $CV key, with
	    // "unknown" as the fallback.
	    String propFilename = new StringBuffer().append(cassetteName).append("Version.properties").toString(); 
	    ClassLoader loader = getClass().getClassLoader();
	    InputStream is;
	    if (loader != null) {
	        is = loader.getResourceAsStream(propFilename);
	    } else{
	        is = ClassLoader.getSystemResourceAsStream(propFilename);
	    }
	    if (is != null) {
	        try{
	            p.load(is);
	            version = p.getProperty("$CV", "unknown");
	        }catch (Exception e){}
	    }
	    return version;
	}


	
}
