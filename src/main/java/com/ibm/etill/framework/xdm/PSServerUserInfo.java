/*
 * Builds per-user permission objects from database rows, reconciles them with the users of a
 * servlet security realm, and renders them as XML. processQueryResults is the entry point. It
 * first calls query, which merges consecutive rows of the same user into one object holding that
 * user's merchant numbers. The request's query method index then sends the list to addRealmUsers,
 * which appends realm users missing from the database with NOACCESSRIGHTS, or to
 * checkUsersWithRealm, which keeps only users the realm knows that match the requested merchants.
 * toXml writes the resulting flags, and toXMLUserInfoCollection wraps the objects in a
 * UserCollection element.
 */
package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payserverapi.AccessControl;
import com.ibm.etill.framework.realm.PaymentServletRealm;
import com.ibm.etill.framework.realm.RealmException;
import com.ibm.etill.xml.parser.TXElement;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class represents the table that deals with the permissions
 * users have on the system (actually, to merchants).
 * 
 * <br>This is an administration object.  Please consult the administration framework documentation for additional information.
 *
 */
public final class PSServerUserInfo extends PSServerAdminObject
                                    implements PSServerUserInfoConstants
{
   private static String Copyright() {
      return " Licensed Materials - Property of Acme "
            + "(c) Copyright Acme Corporation 1997, 2001.  "
            + "All Rights Reserved.   "
            + "US Government Users Restricted Rights - Use, duplication or  "
            + "disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";
    }




   private String userName;
   /**
    * Holds the merchant numbers gathered from all of this user's rows; toXml joins them with
    * commas.
    */
   private Vector merchantNumbers = null;
   /**
    * Role flag string whose first four characters are read by roleXMLFormat, one per role index.
    */
   private String roles = null;
   /**
    * Set to NOACCESSRIGHTS or PROPERLYCONFIGURED by the realm steps; otherwise it keeps the int
    * default of zero.
    */
   private int    configurationFlag;




   public PSServerUserInfo()
   {
      super();
   }  // PSServerUserInfo constructor




   /**
    * Only the admin base fields come from the row here; query fills the user name, merchant
    * numbers and roles later, through initializePSServerUserInfo, once it has seen all rows of
    * that user.
    */
   private PSServerUserInfo( ResultSet rs )
      throws ETillAbortOperation
   {
      // constructor
      super();
      try
      {
         // Fill in the admin object fields from the result set
         initializeAdminObject( rs );

      } catch( SQLException e )
      {
         if ( Trace.isAnyoneTracing() ) {
            Trace.traceDebug("MPF", new StringBuffer("PSServerUserInfo.PSServerUserInfo(ResultSet): ").append(e).append(" received while constructing new PSServerUserInfo object").toString() );
         }
         throw new ETillAbortOperation( (short) 14, (short) 512 );
      }

   }  // PSServerUserInfo( ResultSet ) constructor




   /**
    * Stores the given Vector itself, so query starts a fresh Vector for each following user.
    */
   private void initializePSServerUserInfo( String userName, Vector merchantNumbers, String roles )
   {
      this.userName = userName;
      this.merchantNumbers = merchantNumbers;
      this.roles = roles;

   }  // initializePSServerUserInfo




   public String getUserName()
   {
         return userName;
   }




   public Vector getMerchantNumbers()
   {
      return merchantNumbers;
   }




   public String getRoles()
   {
      return roles;
   }




   public String getXDMRoles()
   {
      return roleXMLFormat( roles );
   }




   public int getConfigurationFlag()
   {
      return configurationFlag;
   }




   public String getPaymentType()
   {
      return null;
   }  // getPaymentType




   public void setRoles( String rolesString )
   {
      roles = rolesString;
   }




   public void setMerchantNumbers( Vector merchantNumbers )
   {
      this.merchantNumbers = merchantNumbers;
   }




   public void setUserName( String userName )
   {
      this.userName = userName;
   }




   public void setConfigurationFlag( int configFlag )
   {
      configurationFlag = configFlag;
   }




   /**
    * Method index 1 or 3 routes to addRealmUsers and 2 or 4 to checkUsersWithRealm; any other
    * index returns an empty Vector. A null result set counts as no database users, so the realm
    * step still runs.
    */
   public static Vector processQueryResults( UserInfoQueryRequest request, ResultSet rs )
      throws ETillAbortOperation
   {
      if ( Trace.isAnyoneTracing() )
        Trace.traceFunctionEntry("MPF", "PSServerUserInfo.processQueryResults" );

      Vector databaseUsers;

      if ( rs == null )
         databaseUsers = new Vector();
      else
         databaseUsers = query( rs, request.getPartialQueryResults() );

      Vector results = new Vector();
      if ( request.getQueryMethodIndex() == 1 ||
           request.getQueryMethodIndex() == 3 )
         results = addRealmUsers( databaseUsers, request );
      else if ( request.getQueryMethodIndex() == 2 ||
                request.getQueryMethodIndex() == 4 )
         results = checkUsersWithRealm( databaseUsers, request );

      if ( Trace.isAnyoneTracing() )
         Trace.traceFunctionExit("MPF", "PSServerUserInfo.processQueryResults" );

      return results;
   }




   /**
    * Rows must arrive ordered by user so that all rows of one user are adjacent; a user whose rows
    * are split into two runs becomes two objects.
    */
   public static Vector query( ResultSet rs, Vector partialQueryResults )
      throws ETillAbortOperation
   {
      if ( Trace.isAnyoneTracing() )
        Trace.traceFunctionEntry("MPF", "PSServerUserInfo.query" );

      Vector result = new Vector();
      // When partial results are passed in, new users are appended to that same Vector, and that
      // Vector is returned.
      if ( partialQueryResults != null )
         result = partialQueryResults;
      String previousUser = null;
      String userName = null;
      Vector merchantNumbers = new Vector();
      String merchantNumber = null;
      String roles = null;

      try
      {
         boolean resultSetNotEmpty = false;
         PSServerUserInfo psServerUserInfo = null;
         if ( rs.next() ) {
            // Users are grouped by the mapped name returned by dbUseridToRealUserid, not by the
            // stored value.
            userName = AccessControl.dbUseridToRealUserid( rs.getString( COL_USERNAME ) );
            merchantNumber = rs.getString( COL_MERCHANTNUMBER );
            if ( merchantNumber != null )
               merchantNumbers.addElement( merchantNumber );
            roles = rs.getString( COL_USERROLES );
            previousUser = userName;
            resultSetNotEmpty = true;
            psServerUserInfo = new PSServerUserInfo( rs );
         }

         // Rows of the same user are merged into one object with all merchant numbers
         if ( resultSetNotEmpty ) {
            while ( rs.next() ) {
               userName = AccessControl.dbUseridToRealUserid( rs.getString( COL_USERNAME ) );
               // A new object starts when the name changes, or when the first row of the current
               // group had a null merchant number. Example: rows (alice,M1),(alice,M2),(bob,M3)
               // give alice with [M1,M2] and bob with [M3]. Rows (carol,null),(carol,M4) give two
               // carol objects, the first with no merchant numbers.
               if ( !userName.equals( previousUser ) || merchantNumber == null ) {
                  psServerUserInfo.initializePSServerUserInfo( previousUser, merchantNumbers, roles );
                  result.addElement( psServerUserInfo );
                  psServerUserInfo = new PSServerUserInfo( rs );
                  merchantNumbers = new Vector();
                  merchantNumber = rs.getString( COL_MERCHANTNUMBER );
                  if ( merchantNumber != null )
                     merchantNumbers.addElement( merchantNumber );
                  roles = rs.getString( COL_USERROLES );
                  previousUser = userName;
               } else
                  merchantNumbers.addElement( rs.getString( COL_MERCHANTNUMBER ) );
            }
            // The last group is never closed inside the loop, so it is finished and added here.
            psServerUserInfo.initializePSServerUserInfo( previousUser, merchantNumbers, roles );

            result.addElement( psServerUserInfo );
         }
      } catch( SQLException e )
      {
         // Objects already appended to a passed-in partial results Vector stay there when this
         // abort is thrown.
         throw new ETillAbortOperation( (short) 14, (short) 512 );
      }

      if ( Trace.isAnyoneTracing() )
         Trace.traceFunctionExit("MPF", "PSServerUserInfo.query" );
      return result;
   }  // query




   public TXElement toXml()
   {
      TXElement xml = new TXElement( "PSUser" );

      setRequiredAttribute( xml, "userName", getUserName() );
      // The flag is written as a decimal string, for example "0" when no realm step set it.
      setRequiredAttribute( xml, "configuration", new Integer( getConfigurationFlag() ).toString() );

      String merchantNumbersString = null;
      int size;
      // Example: merchant numbers [M1,M2,M3] give "M1,M2,M3", and a single number gives "M1"
      // because i stays 0. A null or empty Vector leaves the string null, which is handed to
      // setOptionalAttribute.
      if ( getMerchantNumbers() != null &&
           (size = getMerchantNumbers().size() ) != 0 ) {
         merchantNumbersString = "";
         int i = 0;
         if ( size > 1 ) {
            for ( i = 0; i < size - 1; i++ )
               merchantNumbersString = new StringBuffer(String.valueOf(merchantNumbersString)).append(getMerchantNumbers().elementAt(i)).append(",").toString();
         }
         merchantNumbersString = new StringBuffer(String.valueOf(merchantNumbersString)).append(getMerchantNumbers().elementAt(i)).toString();
      }

      setOptionalAttribute( xml, "merchantNumber", merchantNumbersString );

      setOptionalAttribute( xml, "roleIDs", getXDMRoles() );

      super.toXml( xml );   // fill in the admin Info Attributes
       
      return xml;
   }  // toXml




   public static TXElement toXMLUserInfoCollection( Enumeration userInfos )
   {
      TXElement collection = new TXElement( "UserCollection" );

      // Generate a nice DOM of XML
      while ( userInfos.hasMoreElements() )
      {
         PSServerUserInfo userInfo = (PSServerUserInfo) userInfos.nextElement();
         TXElement xmlUserInfo = userInfo.toXml();
         collection.appendChild( xmlUserInfo );
      }
      return collection;
   }  // toXMLUserInfoCollection




   /**
    * Reads only the first four characters, so a non-null roles string must have at least four, or
    * substring throws. Each "Y" adds its index: "YNYY" builds ",0,2,3", and the leading comma is
    * cut to give "0,2,3". "NNNN" returns the empty string, and null returns null.
    */
   public String roleXMLFormat( String roles )
   {
      if ( roles != null ) {
         String rolesXML = "";
         for ( int i = 0; i < 4; i++ )
            if ( roles.substring( i, i + 1 ).equals( "Y" ) )
               rolesXML = new StringBuffer(String.valueOf(rolesXML)).append(",").append(new Integer(i).toString()).toString();

         if ( rolesXML.length() == 0 )
            return rolesXML;
         return rolesXML.substring( 1, rolesXML.length() );
      }

      return roles;
   }  // roleXMLFormat




   /**
    * Changes databaseUsers in place and returns that same Vector. For any index but 3, each realm
    * user name in the request not yet present is appended with NOACCESSRIGHTS and null roles;
    * names are compared according to the realm's case sensitivity. For index 3, only the requested
    * user counts: if the realm knows that name, an empty list gets a NOACCESSRIGHTS entry for it,
    * and a non-empty list has its first entry marked PROPERLYCONFIGURED.
    */
   public static Vector addRealmUsers( Vector databaseUsers, UserInfoQueryRequest request )
      throws ETillAbortOperation
   {
      if ( Trace.isAnyoneTracing() )
         Trace.traceFunctionEntry("MPF", "PSServerUserInfo.addRealmUsers" );

      Vector users = databaseUsers;
      PaymentServletRealm realm = request.getRealm();
      try {
         if ( request.getQueryMethodIndex() != 3 )
         {
            for ( int i = 0; i < request.getRealmUsers().size(); i++ ) {
               String userName = (String) request.getRealmUsers().elementAt( i );
               if ( !containsUser( users, userName, request ) ) {
                  // The userName was not found in the users retrieved from the
                  // database so we just add it onto the users.
                  PSServerUserInfo unauthorizedUser = new PSServerUserInfo();
                  unauthorizedUser.setUserName( userName );
                  unauthorizedUser.setConfigurationFlag( PSServerUserInfo.NOACCESSRIGHTS );
                  unauthorizedUser.setRoles( null );
                  users.addElement( unauthorizedUser );
               }
            }
         } else {
            if ( realm.isUserInRealm( request.getUserName(), null ) ) {
               if ( users == null || users.size() == 0 ) {
                  PSServerUserInfo unauthorizedUser = new PSServerUserInfo();
                  unauthorizedUser.setUserName( request.getUserName() );
                  unauthorizedUser.setConfigurationFlag( PSServerUserInfo.NOACCESSRIGHTS );
                  unauthorizedUser.setRoles( null );
                  users.addElement( unauthorizedUser );
               } else {
                  PSServerUserInfo authorizedUser = (PSServerUserInfo) users.elementAt( 0 );
                  authorizedUser.setConfigurationFlag( PSServerUserInfo.PROPERLYCONFIGURED );
               }
            }
         }
      } catch ( RealmException ea ) {
         // A RealmException maps to its own abort code. Any other Throwable has its stack trace
         // written to the debug trace and maps to a separate code.
         throw new ETillAbortOperation( (short) 62, (short) 1069 );
      } catch ( Throwable t ) {
         StringWriter sw = new StringWriter();
         t.printStackTrace( new PrintWriter( sw ) );
         if ( Trace.isAnyoneTracing() )
            Trace.traceDebug( "MPF", new StringBuffer("Programming error in Realm code: \n").append(sw.toString()).toString() );
         throw new ETillAbortOperation( (short) 53, (short) 0 );
      }

      if ( Trace.isAnyoneTracing() )
         Trace.traceFunctionExit("MPF", "PSServerUserInfo.addRealmUsers" );

      return users;

   }  // addRealmUsers




   /**
    * Builds a new Vector holding only the database users that pass both the realm lookup and the
    * merchant check. Each kept user object is marked PROPERLYCONFIGURED in place, and the others
    * are dropped, not flagged. Index 4 passes the request's filter to the realm lookup; any other
    * index passes null.
    */
   public static Vector checkUsersWithRealm( Vector databaseUsers, UserInfoQueryRequest request )
      throws ETillAbortOperation
   {
      if ( Trace.isAnyoneTracing() )
         Trace.traceFunctionEntry("MPF", "PSServerUserInfo.checkUsersWithRealm" );

      Vector users = new Vector();
      PaymentServletRealm realm = request.getRealm();
      try {
         for ( int i = 0; i < databaseUsers.size(); i++ ) {
            PSServerUserInfo user = (PSServerUserInfo) databaseUsers.elementAt( i );
            String currentUserName = user.getUserName();
            // If using the filtered query, then the user was found in the
            // security realm, but does the username match the filter
            // for the name.
            if ( ( ( request.getQueryMethodIndex() == 4 &&
                     realm.isUserInRealm( currentUserName, request.getFilter() ) ) ||
                   ( request.getQueryMethodIndex() != 4 &&
                     realm.isUserInRealm( currentUserName, null ) ) ) &&
                 userMatchesMerchants( user, request ) ) {
               user.setConfigurationFlag( PSServerUserInfo.PROPERLYCONFIGURED );
               users.addElement( user );
            }
         }
      } catch ( RealmException ea ) {
         throw new ETillAbortOperation( (short) 62, (short) 1069 );
      } catch ( Throwable t ) {
         StringWriter sw = new StringWriter();
         t.printStackTrace( new PrintWriter( sw ) );
         if ( Trace.isAnyoneTracing() )
            Trace.traceDebug( "MPF", new StringBuffer("Programming error in Realm code: \n").append(sw.toString()).toString() );
         throw new ETillAbortOperation( (short) 53, (short) 0 );
      }

      if ( Trace.isAnyoneTracing() )
         Trace.traceFunctionExit("MPF", "PSServerUserInfo.checkUsersWithRealm" );

      return users;
   }




   /**
    * Compares exactly and with case. minus and plus call it, and the names they pass come from
    * setB's Strings or from user objects.
    */
   private static boolean containsUser( Vector users, String userName )
   {
      for ( int i = 0; i < users.size(); i++ ) {
         PSServerUserInfo user = (PSServerUserInfo) users.elementAt( i );
         if ( userName.equals( user.getUserName() ) )
            return true;
      }

      return false;
   }  // containsUser




   /**
    * Follows the realm's case sensitivity, so under a case-insensitive realm "Bob" matches a
    * stored "bob".
    */
   private static boolean containsUser( Vector users, String userName, UserInfoQueryRequest request )
   {
      PaymentServletRealm realm = request.getRealm();
      for ( int i = 0; i < users.size(); i++ ) {
         PSServerUserInfo user = (PSServerUserInfo) users.elementAt( i );
         if ( realm.isCaseSensitiveRealm() )
         {
            if ( userName.equals( user.getUserName() ) )
               return true;
         }
         else
         {
            if ( userName.equalsIgnoreCase( user.getUserName() ) )
               return true;
         }
      }

      return false;
   }  // containsUser




   /**
    * A request with no merchant numbers matches every user; otherwise one shared number is enough.
    * Example: request [M2,M9] and user [M1,M2] match on M2. When the request lists numbers, the
    * user's merchant number Vector must be non-null.
    */
   private static boolean userMatchesMerchants( PSServerUserInfo user, UserInfoQueryRequest userInfoRequest )
   {
      String [] merchNumbers = userInfoRequest.getMerchantNumbers();
      if ( merchNumbers == null || merchNumbers.length == 0 )
         return true;
      for ( int i = 0; i < merchNumbers.length; i++ )
         for ( int j = 0; j < user.getMerchantNumbers().size(); j++ )
            if ( merchNumbers[i].equals( user.getMerchantNumbers().elementAt( j ) ) )
               return true;
      return false;
   }  // userMatchesMerchants




   protected int getApproximateXDMObjectSize() {
      return APPROXIMATE_XDM_OBJECT_SIZE;
   }  // getApproximateXDMObjectSize




   // Subtracts setC from setB and then unions the result with setA.
   private static Vector setBminusSetCplusSetA( Vector setA, Vector setB, Vector setC )
   {
      Vector temp = minus( setB, setC );
      return plus( setA, temp );
   }  // setBminusSetCplusSetA




   /**
    * Turns each name String in setB that setC's user objects lack into a new NOACCESSRIGHTS user
    * with null roles. Example: setB [a,b] and setC holding user a give one new user b.
    */
   private static Vector minus( Vector setB, Vector setC )
   {
      Vector results = new Vector();

      for ( int i = 0; i < setB.size(); i++ )
      {
         if ( !containsUser( setC, (String) setB.elementAt( i ) ) )
         {
            // The userName was not found in the SetC so we just add it onto the users.
            PSServerUserInfo unauthorizedUser = new PSServerUserInfo();
            unauthorizedUser.setUserName( (String) setB.elementAt( i ) );
            unauthorizedUser.setConfigurationFlag( PSServerUserInfo.NOACCESSRIGHTS );
            unauthorizedUser.setRoles( null );
            results.addElement( unauthorizedUser );
         }
      }
      return results;
   }  // minus




   /**
    * Appends to setA itself, not to a copy. Because the checks also see entries added in this
    * loop, a name repeated in temp is added only once.
    */
   private static Vector plus( Vector setA, Vector temp )
   {
      Vector results = setA;
      for ( int i = 0; i < temp.size(); i++ )
         if ( !containsUser( results, ((PSServerUserInfo)temp.elementAt( i )).getUserName() ) )
            results.addElement( temp.elementAt( i ) );
      return results;
   }  // plus




}  // class PSServerUserInfo
