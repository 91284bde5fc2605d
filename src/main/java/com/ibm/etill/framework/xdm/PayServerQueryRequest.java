package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.realm.PaymentServletRealm;

import java.sql.ResultSet;
import java.util.Hashtable;

/**
 * This class represents a query request for servlet configuration data.
 * 
 * <br>This is an adminstration object.  Please consult the adminstration framework documentation for additional information. 
 *
 */

public class PayServerQueryRequest extends QueryRequest implements PSServerPayServerConstants
{

   private static String Copyright() {
      return " Licensed Materials - Property of Acme "
            + "(c) Copyright Acme Corporation 1997, 2001.  "
            + "All Rights Reserved.   "
            + "US Government Users Restricted Rights - Use, duplication or  "
            + "disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";
    }




   private PaymentServletRealm realm;
   /**
    * Shared by every request of this class and filled once when the class loads.
    */
   private static Hashtable    payServerSrcMapping = new Hashtable();
   static {
      QueryRequest.initializeSrcMapping( payServerSrcMapping );
   }  // static{}




   //******  constructors */
   /** Constructs a query with the parameters passed in.
    * @param realm the <code>PaymentServletRealm</code> of the servlet
    */
   public PayServerQueryRequest( String command, Hashtable parameters, PaymentServletRealm realm )
      throws ETillAbortOperation
   {
      super(command, parameters, payServerSrcMapping );

      // Must be set before query(), because processQueryResults passes realm on to
      // PSServerPayServer.query.
      this.realm = realm;

      // Validation runs first, so rejected requests never reach the database.
      validate();
      query();
   }  // PayServerQueryRequest( command, Hashtable, realm )




   /** Constructs a default query request.
    */
   public PayServerQueryRequest() throws ETillAbortOperation
   {
      // Realm stays null here and is passed as null to PSServerPayServer.query.
      super( 0 );
      query();
   }  // PayServerQueryRequest()




   private void validate() throws ETillAbortOperation
   {
      // Since there are restrictions in the type of query, test and
      // throw if there are any exceptions.

      if ( getKeysOnly() )
         throw new ETillAbortOperation((short) 7, (short) 141);
      if ( getReturnAtMost() != null )
         throw new ETillAbortOperation((short) 7, (short) 140);

   }  // validate




   protected String selectStatement()
   {
      return "*";
   }  // selectStatement




   protected String tableName()
   {
      // Table name qualified by the configured database owner.
      return ETillArchive.geteTillDatabaseOwner() + "." + "ETillConfig";
   }  // tableName




   protected String fromClause(){
      return tableName();
   } // fromClause




   public String whereCondition(){
      return null;
   }




   protected int processQueryResults( ResultSet resultSet )
      throws ETillAbortOperation
   {
      // Results go into the inherited objects vector; the count returned is its size.
      super.objects = PSServerPayServer.query( this, resultSet, realm );

      return super.objects.size();
   }  // processQueryResults


}  // class PayServerQueryRequest
