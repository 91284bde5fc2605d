package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.PaymentAPIConstants;
import com.ibm.etill.framework.payserverapi.PSAPIResponse;
import com.ibm.etill.xml.parser.TXElement;

/**
 * Query Response for a Payment Server configuration object.
 * 
 * <br>This is an adminstration object.  Please consult the adminstration framework documentation for additional information. 
 * 
 */

public class PayServerQueryResponse extends QueryResponse implements PaymentAPIConstants{
   private static final String COPYRIGHT = " Licensed Materials - Property of Acme "
      + "(c) Copyright Acme Corporation 1997, 2001.  "
      + "All Rights Reserved.   "
      + "US Government Users Restricted Rights - Use, duplication or  "
      + "disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

   // Instance data
    PSServerPayServer payServer;




   /** Constructs a new response given a query request and the payment server object.
    * @param request the query request that invoked this class
    * @param payServer the payment server configuration object returned
    */
   public PayServerQueryResponse(PayServerQueryRequest request, PSServerPayServer payServer) throws ETillAbortOperation
   {
      super( request );
      payServer.setPerfData( PSAPIResponse.orderCmdCounter,
                             PSAPIResponse.paymentCmdCounter,
                             PSAPIResponse.adminCmdCounter,
                             PSAPIResponse.queryCmdCounter );
      this.payServer = payServer;
   } // constructor




   /*******  helper function */
   /** Each extending class must map the contents of its objects to a standard XML collection. 
   * @return a proper XML collection type
   */
   protected TXElement getXMLCollection(){
      return PSServerPayServer.toXMLPayServer( payServer );
   }




} // class PayServerQueryResponse
