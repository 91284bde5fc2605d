package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.xml.parser.TXElement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Contains information about a Cassette.
 * Objects of this class will be instantiated as the XDM query objects returned for cassette info.
 */

public final class PSServerCassette extends PSServerAdminObject implements PSServerCassetteConstants {


  private static String Copyright() { return " Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Sample Vendor."; }

  private String    cassetteName         = null;          // e.g. "SET"
  private String    companyPkgName       = null;          // e.g. "IBM"
  private String    fullyQualifiedName   = null;          // the java full package.class name of the cassette itself
  private String    fullyQualifiedQueryClassName = null;  // the java package.class name of the cassette's query class
  /**
   * Stays "unknown" when GROWTH3 is null, because getCassetteVersion(String) then returns this
   * field, which the initializer has already set.
   */
  private String    cassetteVersion      = "unknown";     // the PS cassette specification version number


  /**
   * Construct an "empty" PSServerCassette object. This requires no parms and should
   * only be used where the user intends to <b>do a query</b>.
   */
  public PSServerCassette() {
  }


  /**
   * Construct the PSServerCassette object from ResultSet argument returned by dals code.
   *
   * @param rs The ResultSet returned by the dals retrieveXXX method
   * @exception com.ibm.etill.framework.payapi.ETillAbortOperation abort processing and pass back the error code
   */
  private PSServerCassette (ResultSet rs) throws ETillAbortOperation {
    // Any SQLException from a column read or from initializeAdminObject becomes
    // ETillAbortOperation (14, 512), so no partly filled cassette is returned.
    try {
      cassetteName = rs.getString(COL_CASSETTENAME);
      companyPkgName = rs.getString(COL_COMPANYPKGNAME);
      // GROWTH3 holds the cassette version. A stored value longer than MAX_CASSETTE_VERSION_LENGTH
      // aborts construction with ETillAbortOperation (5, 1064).
      cassetteVersion = getCassetteVersion( rs.getString(COL_GROWTH3) );

      // Both derived names call toLowerCase on cassetteName and companyPkgName, so the row must
      // supply both columns.
      fullyQualifiedName = buildFullyQualifiedName(cassetteName, companyPkgName);
      fullyQualifiedQueryClassName = buildFullyQualifiedQueryClassName(cassetteName, companyPkgName);
      initializeAdminObject(rs);
    }
    catch (SQLException e) {
      if (Trace.isAnyoneTracing())
        Trace.traceDebug("MPF", "PSServerCassette.PSServerCassette(ResultSet): "+e+" received while constructing new PSServerCassette object");
      throw new ETillAbortOperation((short) 14, (short) 512);
    }
  }
  /**
   * Get the name of this cassette
   */
  public String getCassetteName() {
    return cassetteName;
  }
  /**
   * Get the name of this cassette's specifier
   */
  public String getCompanyPkgName() {
    return companyPkgName;
  }
  /**
   * Get the fully qualified name of the cassette, i.e., pk1.pk2.pk3.xxxCassette
   */
  public String getFullyQualifiedName() {
    return fullyQualifiedName;
  }
  /**
   * Get the fully qualified name of the cassette's external query class, i.e., pk1.pk2.pk3.xxxCassetteQuery
   */
  public String getFullyQualifiedQueryClassName() {
    return fullyQualifiedQueryClassName;
  }
  /**
   * Not implemented yet; always returns 0.
   */
  public int getTraceSetting() {
    return 0;
  }
  /**
   * Get the payment type for this cassette. This is just the cassette name (e.g. "SET")
   */
  public String getPaymentType() {
    // The payment type is the cassette name itself, so the two getters always return the same
    // value.
    return cassetteName;
  }
  /** Get and validate the cassette version.
   * If invalid, throw an exception
   * If no version was put in the database, return the cassetteVersion variable itself
   *
   *@return String cassette version number
   *@exception  com.ibm.etill.framework.payapi.ETillAbortOperation
   */
  private String getCassetteVersion(String GROWTH3_field) throws ETillAbortOperation {

    // no version number in the DB
    if ( GROWTH3_field == null ) {
      // Returns the field as it stands, which during construction is still the "unknown" default.
      return cassetteVersion;
    }

    // reject versions that are too long
    if ( GROWTH3_field.length() > MAX_CASSETTE_VERSION_LENGTH) {
      // The limit applies to the whole stored string, including the four leading characters
      // dropped below. For example, a 36-character value is rejected even though only 32
      // characters would be returned.
      throw new ETillAbortOperation((short) 5, (short) 1064);
    }

    // the version starts after the first four characters
    return GROWTH3_field.substring(4, GROWTH3_field.length());
  }
  /**
   * Get the version of this cassette.
   *
   *@return String Cassette version number (unvalidated)
   */
  public String getCassetteVersion() {
    return cassetteVersion;
  }
  /**
   * Given a Cassette name and its Company Package (specifier) name, this method constructs the fully
   *  qualified package name for that cassette, i.e., com.acme.ibmetill
   * <p>
   * @param cassetteName The name of a Cassette, i.e., MONDEX
   * @param companyPkgName The name of the specifying company package, i.e., IBM
   * @return the fully qualified name of the cassette package, i.e., com.acme.ibmetill
   */
  private String buildFullyQualifiedPackageName(String cassetteName, String companyPkgName) {
    // cassetteName is not used here, and the package depends only on companyPkgName. The "ibm"
    // match ignores case, so "IBM" maps to com.ibm.etill, while "Acme" becomes com.acme.ibmetill.
    String companyPackage;
    // Did we specify a special case?
    if (companyPkgName.toLowerCase().equals("ibm"))
      companyPackage = "com.ibm.etill";
    else
      // use our template
      companyPackage = "com."+companyPkgName.toLowerCase()+".ibmetill";

    return companyPackage;
  }

  /**
   * Given a Cassette name and its Company Package (specifier) name, this method constructs the fully
   *  qualified type name for that cassette, i.e., com.acme.ibmetill.setcassette.SETCassette
   * <p>
   * @param cassetteName The name of a Cassette, i.e., MONDEX
   * @param companyPkgName The name of the specifying company package, i.e., IBM
   * @return the fully qualified type name of the cassette, i.e., com.acme.ibmetill.setcassette.SETCassette
   */
  private String buildFullyQualifiedName(String cassetteName, String companyPkgName) {
    // First construct the package name
    String companyPackage = buildFullyQualifiedPackageName(cassetteName,companyPkgName);

    // Lowercase the cassette name for our package structure
    String cassettePackage = cassetteName.toLowerCase()+"cassette";

    // Construct the Cassette class name
    String className = cassetteName+"Cassette";
    // Contruct the complete path
    String fullyQualifiedName = companyPackage + "."+cassettePackage+"."+className;

    // For cassette "SET" and company "IBM" this gives com.ibm.etill.setcassette.SETCassette. The
    // package segment is lowercased, but the class segment keeps the cassette name's case.
    return fullyQualifiedName;
  }
  /**
   * Given a Cassette name and its Company Package (specifier) name, this method constructs the fully
   *  qualified query class name for that cassette, i.e., com.acme.ibmetill.setcassette.SETCassetteQuery
   * <p>
   * @param cassetteName The name of a Cassette, i.e., MONDEX
   * @param companyPkgName The name of the specifying company package, i.e., IBM
   * @return the fully qualified type name of the cassette, i.e., com.acme.ibmetill.setcassette.SETCassetteQuery
   */
  private String buildFullyQualifiedQueryClassName(String cassetteName, String companyPkgName) {
    // First construct the package name
    String companyPackage = buildFullyQualifiedPackageName(cassetteName,companyPkgName);

    // Lowercase the cassette name for our package structure
    String cassettePackage = cassetteName.toLowerCase()+"cassette";

    // Construct the Cassette query class name
    String className = cassetteName+"CassetteQuery";

    // Contruct the complete path
    String fullyQualifiedName = companyPackage + "."+cassettePackage+"."+className;

    // Uses the same package as buildFullyQualifiedName with a "CassetteQuery" suffix, e.g.
    // com.ibm.etill.setcassette.SETCassetteQuery for "SET" and "IBM".
    return fullyQualifiedName;
  }
  /**
   * Public static method to generate Cassette objects from a ResultSet by issuing PSServerCassette constructors.
   *
   *@return Vector of PSServerCassetteObjects
   *@param request The query request that caused this ResultSet to be produced.
   *@param rs The ResultSet produced by the query
   *@exception  com.ibm.etill.framework.payapi.ETillAbortOperation
   */
  public static Vector query(CassetteQueryRequest request, ResultSet rs) throws ETillAbortOperation {
    // request is not used. Objects are built one per row in ResultSet order, and an empty
    // ResultSet gives an empty Vector. An SQLException from next() aborts with (14, 512), and rows
    // already built are discarded.
    Vector result = new Vector();

    try {
      // For each row in the ResultSet, instantiate an object with the data.
      while(rs.next()) {
        PSServerCassette newCassette = new PSServerCassette(rs);
        result.addElement(newCassette);
      }

      return result;
    }
    catch (SQLException e) {
      throw new ETillAbortOperation((short) 14, (short) 512);
    }
  }


  /**
   * Construct an XML element for this object and its key-dependent, designated sub fields
   */
  public TXElement toXml() {
    if(Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "PSServerCassette.toXml");

    // Only cassette and companyPkgName are written. The version and the derived class names never
    // appear in the XML.
    TXElement xml = new TXElement("PSCassette");
    PSServerObject.setRequiredAttribute(xml, "cassette", getCassetteName());
    PSServerObject.setRequiredAttribute(xml, "companyPkgName", getCompanyPkgName());

    // insert the common admin fields
    super.toXml(xml);

    if(Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "PSServerCassette.toXml");

    return xml;
  }




  /**
   * Construct an XML collection of Cassette objects.
   *
   *@return TXElement xml representation of cassette objects
   *@param cassettes contains PSServerCassette objects
   */
  public static TXElement toXMLCassetteCollection(Enumeration cassettes) {
    // Construct the CassetteCollection XML representation
    TXElement collection = new TXElement("CassetteCollection");
    // For each Cassette in the Enumeration, construct its XML representation,
    // and then append it to the Collection
    while(cassettes.hasMoreElements()) {
      // Every element must be a PSServerCassette, or the cast throws ClassCastException. An empty
      // Enumeration yields an empty CassetteCollection.
      PSServerCassette cassette = (PSServerCassette)cassettes.nextElement();
      TXElement xmlCassette = cassette.toXml();
      collection.appendChild(xmlCassette);
    }
    return collection;
  }
  /**
   * Retreive all of the Cassette objects from the database, and return the result.
   * <p>
   *@return Vector contains PSServerCassette objects
   *@exception com.ibm.etill.framework.payapi.ETillAbortOperation
   */
  public static Vector retrieveAllRecords() throws ETillAbortOperation
  {
    CassetteQueryRequest queryRequest = new CassetteQueryRequest();
    return(queryRequest.getObjects());
  }
  
  /**
   * Resolves to PSServerCassetteConstants.APPROXIMATE_XDM_OBJECT_SIZE, which is 75.
   */
  protected int getApproximateXDMObjectSize()
  {
    return APPROXIMATE_XDM_OBJECT_SIZE;
  }


}
