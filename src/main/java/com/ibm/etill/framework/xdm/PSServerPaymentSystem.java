/*
 * Maps rows of the payment-system configuration table to admin objects and renders them as XML,
 * with one row per pairing of a merchant and a cassette. The static query method walks a result
 * set and builds one object per row through the private ResultSet constructor. That constructor
 * reads the MERCHANTNAME and PAYMENTSYSTEMNAME columns, then lets the admin base class fill its
 * shared fields from the same row. toXml emits one PSMerchantCassetteSettings element per object,
 * and toXMLPaymentSystemCollection wraps a sequence of them in a
 * MerchantCassetteSettingsCollection element.
 */
package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.xml.parser.TXElement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class represents the table that deals with access to specific
 * payment servers for each merchant so that we know who does what...
 * 
 * <br>This is an adminstration object.  Please consult the adminstration framework documentation for additional information. 
 * 
 */




public final class PSServerPaymentSystem extends PSServerAdminObject
                                         implements PSServerPaymentSystemConstants
{
   private static String Copyright() {
      return " Licensed Materials - Property of Acme "
            + "(c) Copyright Acme Corporation 1997, 2001.  "
            + "All Rights Reserved.   "
            + "US Government Users Restricted Rights - Use, duplication or  "
            + "disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";
    }




   /**
    * Read from the MERCHANTNAME column; it stays null for objects made with the no-argument
    * constructor.
    */
   private String merchantNumber = null;
   /**
    * Read from the PAYMENTSYSTEMNAME column, and also returned as the payment type.
    */
   private String cassetteName = null;



   public PSServerPaymentSystem()
   {
      super();
   }




   /**
    * Reads the current row only, so the caller must already have moved the cursor with next(). An
    * SQLException from the column reads or from the base-class initialization is traced when
    * tracing is on, then turned into an ETillAbortOperation.
    */
   private PSServerPaymentSystem( ResultSet rs )
      throws ETillAbortOperation
   {
      // constructor

      super();
      try
      {
         merchantNumber = rs.getString( COL_MERCHANTNUMBER );
         cassetteName = rs.getString( COL_CASSETTENAME );

         // Fill in the admin object fields from the result set
         initializeAdminObject( rs );
      } catch( SQLException e )
      {
         if ( Trace.isAnyoneTracing() )
            Trace.traceDebug("MPF", new StringBuffer("PSServerPaymentSystem.PSServerPaymentSystem(ResultSet): ").append(e).append(" received while constructing new PSServerPaymentSystem object").toString() );
         throw new ETillAbortOperation( (short) 14, (short) 512 );
      }

   }  // PSServerPaymentSystem




   public String getCassetteName()
   {
      return cassetteName;
   }  // getCassetteName




   public String getMerchantNumber()
   {
      return merchantNumber;
   }  // getMerchantNumber




   /**
    * The cassette name doubles as the payment type, so this returns the same value as
    * getCassetteName.
    */
   public String getPaymentType()
   {
      return cassetteName;
   }  // getPaymentType




   /**
    * The request argument is not consulted. Each remaining row of rs becomes one object in cursor
    * order, so an empty result set yields an empty Vector, not null.
    */
   public static Vector query( PaymentSystemQueryRequest request, ResultSet rs )
      throws ETillAbortOperation
   {
      Vector result = new Vector();
      try
      {
         while ( rs.next() )
         {
            PSServerPaymentSystem newPaymentSystem = new PSServerPaymentSystem( rs );
            result.addElement( newPaymentSystem );
         }
      } catch( SQLException e )
      {
         // A failure while advancing the cursor discards the objects built so far.
         throw new ETillAbortOperation( (short) 14, (short) 512 );
      }
      return result;
   }  // query




   public TXElement toXml()
   {
      if ( Trace.isAnyoneTracing() )
         Trace.traceFunctionEntry("MPF", "PSServerPaymentSystem.toXml" );

      TXElement xml = new TXElement( "PSMerchantCassetteSettings" );

      // Both attributes are set before the base class adds its admin attributes to the same
      // element.
      setRequiredAttribute( xml, "cassette", getCassetteName() );
      setRequiredAttribute( xml, "merchantNumber", getMerchantNumber() );
      super.toXml( xml );   // fill in the admin Info Attributes
      
      if ( Trace.isAnyoneTracing() )
         Trace.traceFunctionExit("MPF", "PSServerPaymentSystem.toXml" );

      return xml;
   }  // toXml




   public static TXElement toXMLPaymentSystemCollection( Enumeration paymentSystems )
   {
      TXElement collection = new TXElement( "MerchantCassetteSettingsCollection" );

      // Generate a nice DOM of XML
      while ( paymentSystems.hasMoreElements() )
      {
         // Each element must be a PSServerPaymentSystem, or the cast throws ClassCastException.
         PSServerPaymentSystem paymentSystem = (PSServerPaymentSystem) paymentSystems.nextElement();
         TXElement xmlPaymentSystem = paymentSystem.toXml();
         collection.appendChild( xmlPaymentSystem );
      }
      return collection;
   }  // toXMLPaymentSystemCollection




   /**
    * Retrieves all payment system records.
    */
   public static Vector retrieveAllRecords()
   throws ETillAbortOperation {
      PaymentSystemQueryRequest queryRequest = new PaymentSystemQueryRequest();
      return queryRequest.getObjects();
   }




   protected int getApproximateXDMObjectSize()
   {
      return APPROXIMATE_XDM_OBJECT_SIZE;
   }  // getApproximateXDMObjectSize




}  // class PSServerPaymentSystem
