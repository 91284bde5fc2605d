package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.query.CassetteConfigObject;
import com.ibm.etill.framework.cassette.query.CassetteExtensionObject;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.xml.parser.TXElement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This file implements the PSServerMerchant class.
 * It takes care of creating a PSServerMerchant object to hold all the relevant merchant data to send to
 * the client.  In addition, it encapsulates all the conversion information.
 */
public final class PSServerMerchant extends PSServerAdminObject implements PSServerMerchantConstants
{
   private String merchantNumber = null;
   private String merchantTitle = null;

/**
 * Constructor.  Creates an empty merchant object.
 */
   public PSServerMerchant()
   {
   }

/**
 * Private Constructor.
 *
 * @param rs: the result set parameter
 *
 * @exception ETillAbortOperation: This is a problem with the database,
 * such as when the data is in use by another user.
 */
   private PSServerMerchant(java.sql.ResultSet rs) throws ETillAbortOperation
   {
      // Any SQLException from the column reads or initializeAdminObject becomes
      // ETillAbortOperation (14, 512). The SQL exception text reaches only the trace.
      try
      {
         merchantNumber = rs.getString(COL_MERCHANTNUMBER);
         // The title is read through ETillArchive.readUTF8String, unlike the merchant number,
         // which is a plain getString.
         merchantTitle = ETillArchive.readUTF8String(rs, COL_MERCHANTTITLE);

         initializeAdminObject(rs);
      }
      catch (SQLException e)
      {
         if (Trace.isAnyoneTracing())
            Trace.traceDebug("MPF", "PSServerMerchant.PSServerMerchant(ResultSet): " + e + " received while constructing new PSServerMerchant object");
         ETillAbortOperation abort = new ETillAbortOperation((short) 14, (short) 512);
         throw abort;
      }
   }

   public String getMerchantNumber()
   {
      return merchantNumber;
   }

   public String getMerchantTitle()
   {
      return merchantTitle;
   }

   /**
    * Merchants carry no payment type, so this is always null.
    */
   public String getPaymentType()
   {
      return null;
   }

/**
 * Creates a vector of PSServerMerchant objects. This vector is obtained by parsing the result
 * from the result set and iterating through it creating a new object for each record.
 *
 * @param rs: the result set parameter
 *
 * @return Vector containing PSServerMerchant Objects
 *
 * @exception ETillAbortOperation: This is a problem with the database,
 *  such as when the data is in use by another user.
 */
   public static Vector query(MerchantQueryRequest request, ResultSet rs) throws ETillAbortOperation
   {
      // One merchant is built per row, in cursor order. An empty result set gives an empty Vector,
      // never null. The constructor turns its own SQL errors into ETillAbortOperation, so this
      // catch sees only failures from rs.next(), and no partial list is returned.
      Vector result = new Vector();
      try
      {
         while (rs.next())
         {
            PSServerMerchant newMerchant = new PSServerMerchant(rs);
            result.addElement(newMerchant);
         }
      }
      catch (SQLException e)
      {
         ETillAbortOperation abort = new ETillAbortOperation((short) 14, (short) 512);
         throw abort;
      }
      return result;
   }

   /**
    * A merchant never accepts a cassette extension; every call throws.
    */
   public void setCassetteExtensionObject(CassetteExtensionObject extension)
   {
      throw new ETillCassetteException();
   }
   
   /**
    * A merchant never accepts a cassette config object; every call throws.
    */
   public void addCassetteConfigObject(CassetteConfigObject object)
   {
      throw new ETillCassetteException();
   }

/**
 * Creates an XML element from the merchant data.
 *
 * @return TXElement containing the XML for the merchant data
 */
   public TXElement toXml()
   {

      if (Trace.isAnyoneTracing())
         Trace.traceFunctionEntry("MPF", "PSServerMerchant.toXml");


      TXElement xml = new TXElement("PSMerchant");

      // A null merchant number makes toXml throw ETillFrameworkException. A null title just omits
      // merchantName.
      setRequiredAttribute(xml, "merchantNumber", getMerchantNumber());
      setOptionalAttribute(xml, "merchantName", getMerchantTitle());
      super.toXml(xml);

      if (Trace.isAnyoneTracing())
         Trace.traceFunctionExit("MPF", "PSServerMerchant.toXml");

      return xml;
   }

/**
 * Get a TXElement representing all the merchants in the enumeration
 *
 */
   public static TXElement toXMLMerchantCollection(Enumeration merchants)
   {
      // Every element must be a PSServerMerchant or the cast fails. An empty enumeration gives an
      // empty MerchantCollection, which, unlike the order collections, has no size attribute.
      TXElement collection = new TXElement("MerchantCollection");

      while (merchants.hasMoreElements())
      {
         PSServerMerchant merchant = (PSServerMerchant) merchants.nextElement();
         TXElement xmlMerchant = merchant.toXml();
         collection.appendChild(xmlMerchant);
      }

      return collection;
   }


   /**
    * Queries the database to retrieve all PSServerMerchant records, and creates a
    * vector of all PSServerMerchant objects.
    * @return vector of all PSServerMerchant objects
    * @throws ETillAbortOperation
    */
   public static Vector retrieveAllRecords() throws ETillAbortOperation
   {
      MerchantQueryRequest queryRequest = new MerchantQueryRequest();
      return queryRequest.getObjects();
   }


   /**
    * Returns approximate byte size of this object when converted to XDM.
    *
    * Reasonable ball park estimates should achieve inexact but still interesting results.
    *
    * @return approximate byte size of this object when converted to XDM.
    */
   protected int getApproximateXDMObjectSize()
   {
      // Fixed estimate for every merchant, whatever its field lengths.
      return APPROXIMATE_XDM_OBJECT_SIZE;
   }
}
