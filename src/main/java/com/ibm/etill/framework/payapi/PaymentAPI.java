package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.ETill;
import com.ibm.etill.framework.admin.AccountAdmin;
import com.ibm.etill.framework.admin.Admin;
import com.ibm.etill.framework.admin.CassetteAdmin;
import com.ibm.etill.framework.admin.FrameworkAccountAdmin;
import com.ibm.etill.framework.admin.FrameworkCassetteAdmin;
import com.ibm.etill.framework.admin.FrameworkMerchantAdmin;
import com.ibm.etill.framework.admin.FrameworkPayServer;
import com.ibm.etill.framework.admin.FrameworkPaySystemAdmin;
import com.ibm.etill.framework.admin.FrameworkUserAdmin;
import com.ibm.etill.framework.admin.MerchantAdmin;
import com.ibm.etill.framework.admin.PayServer;
import com.ibm.etill.framework.admin.PaySystemAdmin;
import com.ibm.etill.framework.archive.FrameworkETillArchive;
import com.ibm.etill.framework.cassette.APIRequest;
import com.ibm.etill.framework.cassette.APIResponse;
import com.ibm.etill.framework.cassette.AcceptPaymentRequest;
import com.ibm.etill.framework.cassette.AdminRequest;
import com.ibm.etill.framework.cassette.ApproveRequest;
import com.ibm.etill.framework.cassette.ApproveReversalRequest;
import com.ibm.etill.framework.cassette.BatchCloseRequest;
import com.ibm.etill.framework.cassette.BatchOpenRequest;
import com.ibm.etill.framework.cassette.BatchPurgeRequest;
import com.ibm.etill.framework.cassette.BatchRequest;
import com.ibm.etill.framework.cassette.CancelOrderRequest;
import com.ibm.etill.framework.cassette.Cassette;
import com.ibm.etill.framework.cassette.CassetteRequest;
import com.ibm.etill.framework.cassette.CassetteResponse;
import com.ibm.etill.framework.cassette.CloseOrderRequest;
import com.ibm.etill.framework.cassette.DeleteBatchRequest;
import com.ibm.etill.framework.cassette.DepositRequest;
import com.ibm.etill.framework.cassette.DepositReversalRequest;
import com.ibm.etill.framework.cassette.OrderRequest;
import com.ibm.etill.framework.cassette.PaymentTransactionRequest;
import com.ibm.etill.framework.cassette.ReceivePaymentRequest;
import com.ibm.etill.framework.cassette.RefundRequest;
import com.ibm.etill.framework.cassette.RefundReversalRequest;
import com.ibm.etill.framework.eventmgr.EventConstants;
import com.ibm.etill.framework.eventmgr.EventListener;
import com.ibm.etill.framework.io.FrameworkDataStream;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.ETillRuntimeException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.log.Version;
import com.ibm.etill.framework.payapi.validation.BooleanValidator;
import com.ibm.etill.framework.payapi.validation.ByteArrayValidator;
import com.ibm.etill.framework.payapi.validation.IParameterValidator;
import com.ibm.etill.framework.payapi.validation.IntegerValidator;
import com.ibm.etill.framework.payapi.validation.NumericStringValidator;
import com.ibm.etill.framework.payapi.validation.NumericTokenValidator;
import com.ibm.etill.framework.payapi.validation.NumericTokensValidator;
import com.ibm.etill.framework.payapi.validation.StringValidator;
import com.ibm.etill.framework.platform.PlatformCode;
import com.ibm.etill.framework.supervisor.FrameworkSupervisor;
import com.ibm.etill.framework.supervisor.PaymentServerThread;
import com.ibm.etill.framework.supervisor.ServiceThread;
import com.ibm.etill.framework.supervisor.Supervisor;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class represents the source program for PAYAPI module.
 */
public class PaymentAPI implements PaymentAPIConstants 
{
   private static String Copyright ()
   {
      String msg = " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1997, 2001.  All Rights Reserved. " +
                   "  US Government Users Restricted Rights - Use, duplication or " +
                   " disclosure restricted by GSA ADP Schedule Contract with Example Vendor Co.";
      return (msg);
   }

   /**
    * This one stream is given to every request and response built for the payment commands. Admin
    * responses are given null instead.
    */
   FrameworkDataStream fds = new FrameworkDataStream();
   Map keywords;
   Map protocolKeywords;
   protected ParameterTable frameworkDataTable;
   ParameterTable protocolDataTable;
   /**
    * Used in error log inserts, and by checkAmount to recognise the reversal commands by name.
    */
   protected String command;
   /**
    * A Java encoding name accepted by String.getBytes. Each character from U+0000 to U+00FF
    * becomes one byte.
    */
   private static String ISO8859_1 = "ISO8859_1";

   /**
    * This method is the main entry point into the Framework. The processServletCommand is called with
    * a command string and a map containing the keywords and parms. Based on the input command string,
    * a method within PaymentAPI is called to process the command. The result of the command
    * (if not a fatal error resulting in an exception), is a ReturnCodeStructure object that represents
    * the return code from the command. This ReturnCodeStructure is then returned to the caller.
    *
    * @param command the command to be processed by the Framework.
    * @param keywords map containing all keywords and parms for the command.
    * @return ReturnCodeStructure The result of performing the command is reflected in this object.
    */
   public ReturnCodeStructure processServletCommand(String command, Hashtable keywords)
   {
      if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "PaymentAPI.processServletCommand");
      ReturnCodeStructure rc = null;
      // The fields set here hold the state of one command and are overwritten on every call, so an
      // instance can process only one command at a time.
      this.keywords = keywords;
      this.command = command;
      frameworkDataTable = new ParameterTable();
      protocolKeywords = new HashMap(20);
      protocolDataTable = new ParameterTable();
      try            
      {
         // First we will loop through parameters looking for framework parms and for protocol parms and
         // divide them into
         // collections of each, converting as necessary.
         // Then we will process the framework parameters with each command resulting in 1 or more
         // calls to the associated cassette.

         Map frameworkKeywords = new HashMap(20);

         // Protocol keywords must be split out before any handler runs, because
         // generateProtocolDataTable reads the protocolKeywords field. They are validated later
         // against the chosen cassette's own validation table, not against typeMapping.
         splitFrameworkProtocolKeywords(keywords, frameworkKeywords, protocolKeywords);

         frameworkDataTable = processKeywords(typeMapping, frameworkKeywords);

         if (Trace.isAnyoneTracing()) traceCommand(frameworkDataTable,protocolKeywords);

         // Call the proper function to process the payment server command

         Integer token = (Integer)commandMapping.get(command);
         if (token == null)
         {
            // An unknown command name is logged and returned to the caller as an abort return
            // code. It is not thrown further.
            ErrorLog.logError("PMFramework","0100",null,command);
            throw new ETillAbortOperation((short) 10, (short) 3);
         }

         // Dispatch the command to the method that handles it.
         switch(token.intValue())
         {
            case 1200:
            // RECEIVEPAYMENT and ACCEPTPAYMENT share one handler. The token is passed on so it can
            // tell them apart.
            case 1209:
            {
               rc = beginPayment(token.intValue());
               break;
            }
            case 1201:
            case 1202:
            case 1203:
            case 1204:
            case 1205:
            case 1206:
            {
               rc = performAPICommand(token.intValue());
               break;
            }
            case 1207:
            case 1208:
            case 1223:
            case 1224:
            {
               rc = performBATCHCommand(token.intValue());
               break;
            }
            case 1219:
            {
               rc = performControlFunction(token.intValue());
               break;
            }
            case 1222:
            case 1221:
            {
               rc = processOrder(token.intValue());
               break;
            }
            case 1251:
            case 1252:
            case 1253:
            case 1254:
            case 1255:
            case 1256:
            case 1257:
            case 1258:
            case 1259:
            case 1260:
            case 1261:
            case 1265:
            case 1266:
            case 1267:
            case 1262:
            case 1263:
            case 1264:
            case 1268:
            case 1269:
            case 1270:
            case 1306:
            case 1307:
            case 1308:
            case 1277:
            case 1278:
            case 1279:
            case 1280:
            case 1281:
            case 1311:
            {
               rc = performAdminCommand(token.intValue());
               break;
            }
            default:
            {
               // log error - invalid token
               if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "The token: "+token.intValue() + " is not a valid token.");
               throw new ETillFrameworkException();
            }
         }
      }
      catch (ETillCassetteException e)
      {
         //This means that some cassette threw an unexpected RunTime exception.
         ErrorLog.printStackTrace(e);
         // The exception carries the cassette only when it came from a cassette's
         // ETillRuntimeException (see cassetteService). Only then is the cassette scheduled to be
         // stopped.
         Cassette cassette = e.getCassette();
         if (cassette != null)
         {
            String cassetteName = e.getCassette().getPaymentSystemName();
            //Log that the cassette dropped.
            ErrorLog.printStackTrace(e);
            Object[] parms = {cassetteName};
            ErrorLog.logInfo("PMFramework","0731",parms);
            // The caller gets (57, 601), the same code checkActiveObjects returns for an inactive
            // cassette.
            rc = new ReturnCodeStructure((short) 57, (short) 601);
            //Schedule the cassette to be stopped.
            FrameworkCassetteAdmin cassetteAdmin = FrameworkCassetteAdmin.obtainObject(cassetteName);
            try
            {
               // The stop runs later on the service thread, not inside this request.
               if (cassetteAdmin!= null) ServiceThread.addItemToList(new StopCassetteWorkItem(cassetteAdmin));  
            }
            catch (ETillAbortOperation ab)
            {
               //This should never happen.
               throw new ETillFrameworkException();
            }
         }
      }
      catch (ETillAbortOperation e)
      {
         // Return the RC to the calling application.
         return e.getReturnCodeStructure();
      }
      finally
      {
         // Release any objects that were locked.
         PaymentServerThread.releaseResources();
      }
      if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "PaymentAPI.processServletCommand");
      return rc;
   }


   /**
    * Takes a map of keywords and splits into two maps. The first contains those keywords required by the framework
    * and the second contains the keywords starting with '$' that should only be passed to cassettes.
    *
    * @param keywords A Map which contains all keywords supplied by the user.
    * @param frameworkMap A Map that will be filled with only the "framework"  keywords.
    * @param protocolMap A Map that will be filled with only the protocol parameters.
    */
   private void splitFrameworkProtocolKeywords(Map keywords, Map frameworkMap, Map protocolMap)
      throws ETillAbortOperation
   {
      if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "PaymentAPI.splitFrameworkProtocolKeywords");
      // Keys starting with "$" go to the cassette map, all others to the framework map. A key
      // listed in compatibilityMapping is also copied, same value array, into the other map under
      // its paired name. If both forms are supplied, whichever is iterated last wins in each map,
      // since put overwrites.
      for (Iterator it = keywords.keySet().iterator(); it.hasNext(); )
      {
         String key = (String)it.next();
         String[] values = (String[])keywords.get(key);
         if (key.startsWith("$"))
         {
            //The parameter keyword is a cassette only keyword.
            protocolMap.put(key,values);
            // For example, "$SUCCESSURL" is also put into the framework map as "SUCCESSURL", so
            // the framework can read it.
            String compatibilityKeyword = (String)compatibilityMapping.get(key);
            if (compatibilityKeyword!= null) frameworkMap.put(compatibilityKeyword, values);
         }
         else
         {
            //its a normal keyword which should be passed to the framework
            frameworkMap.put(key, values);
            String compatibilityKeyword = (String)compatibilityMapping.get(key);
            // For example, "SUCCESSURL" is also put into the cassette map as "$SUCCESSURL", so the
            // cassette sees it too.
            if (compatibilityKeyword!= null) protocolMap.put(compatibilityKeyword, values);
         }
      }
      if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "PaymentAPI.splitFrameworkProtocolKeywords");
   }


   /**
    * Takes a keyword map and ensures that the values are
    * of the correct type by using a validation table. Validation happens here.
    *
    * @param validationTable A Map of keywords to their validators.
    * @param parameters A Map which contains the keywords supplied by the user.
    * @return A ParameterTable of keywords and their validated values.
    */
   private ParameterTable processKeywords(Map validationTable, Map parameters)
      throws ETillAbortOperation
   {
      if (Trace.isAnyoneTracing())  Trace.traceFunctionEntry("MPF", "PaymentAPI.processKeywords");
      if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "parms: " + parameters);
      // A cassette that has no validation table aborts the command here with a framework
      // exception.
      if (validationTable == null) throw new ETillFrameworkException();
      ParameterTable result = new ParameterTable();
      for (Iterator it = parameters.keySet().iterator(); it.hasNext(); )
      {
         String key = (String)it.next();
         String[] values = (String[])parameters.get(key);
         // The lookup uses the trimmed key, but any pass-through entry further down is stored
         // under the key exactly as received.
         IParameterValidator mapping =
            (IParameterValidator)validationTable.get(key.trim());
         if (mapping != null)
         {
            // An alias entry maps an old keyword name to the current one. The value is validated
            // with the current keyword's validator, not with the alias entry.
            if (mapping instanceof AliasValidationItem)
            {
               // The parameter name received matched an "old" parameter name. We need to get
               // the data for the actual key associated with this parameter.

               String aliasKey = ((AliasValidationItem)mapping).getAliasKey();
               ParameterValidationItem aliasMapping =
                  (ParameterValidationItem)validationTable.get(aliasKey);
               aliasMapping.validateAndInsert(values, result, null);
            }
            else
            {
               //There was an exact match on the key
               mapping.validateAndInsert(values, result, null);
            }
         }
         else //See if the request was for the indexed version
         {
            boolean validate = true;
            // An indexed keyword ends in ".n". For example, "ITEM.2" gives suffix "2" and base
            // keyword "ITEM".
            int index = key.lastIndexOf(".");
            String suffix = key.substring(index+1, key.length());
            //See if the suffix is a valid integer
            try
            {
               // The parsed number is thrown away. Parsing only decides whether the suffix is an
               // integer.
               new Integer(suffix);
            }
            catch (NumberFormatException nfe)
            {
               validate = false;
            }
            if (validate)
            {
               String repeatingKey = key.substring(0,index);
               IParameterValidator repeatingValidator =
                  (IParameterValidator)validationTable.get(repeatingKey);
               if (repeatingValidator != null)
               {
                  // In this case we must validated the value in the array and then store the
                  // value at the appropriate index in an array of values.
                  repeatingValidator.validateAndInsert(values, result, key);
               }
               else validate = false;
            }

            // A keyword that matches neither an exact, alias or indexed entry is stored without
            // any validation.
            if (!validate)
            {
               // The user supplied a parameter name that doesn't match anything we expected.
               // Just add it to the result and pass it through without any validation.
               if (values.length == 0)
                  result.put(key, null);
               else
               {
                  try
                  {
                     // Only the first value is kept. Any further values supplied for the same
                     // keyword are dropped.
                     result.put(key, values[0].getBytes(PaymentAPI.ISO8859_1));
                  }
                  catch (UnsupportedEncodingException ignored)
                  {
                  }
               }
            }
         }
      }
      if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "PaymentAPI.processKeywords");
      return result;
   }

   /**
    * Dump the command to the trace file. Note: password values and protocol data values are not traced.
    *
    */
   private void traceCommand(ParameterTable fwTable, Map ptMap)
   {
      if (Trace.isAnyoneTracing())
      {
         Trace.traceFunctionEntry("MPF", "PaymentAPI.traceCommand");
         Enumeration enumeration = fwTable.keys();
         StringBuffer buffer = new StringBuffer(0);
         while (enumeration.hasMoreElements())
         {
            String key = (String)enumeration.nextElement();
            Object value = fwTable.get(key);
            // Password values are masked, but the class name of the value is still traced.
            if (key.equals("PASSWORD") || key.equals("NEWPASSWORD"))
            {
               buffer.append(key + "=********" + ((value == null) ? "\n":(" (" + value.getClass().getName() + ")\n")));
            }
            else
            {
               buffer.append(key + "=" + value + ((value == null) ? "\n":(" (" + value.getClass().getName() + ")\n")));
            }
         }
         //Now go through and print a message showing that protocol parameters exist but not printing data
         for (Iterator it = ptMap.keySet().iterator(); it.hasNext(); )
         {
            String key = (String)it.next();
            buffer.append(key+"= <protocoldata> (");
            buffer.append(")\n");
         }
         Trace.traceApiCommand("MPF", "\n"+command+"\n", "\n"+buffer.toString());
         Trace.traceFunctionExit("MPF", "PaymentAPI.traceCommand");
      }
   }

   /**
    * Performs the service() call of a cassette and catches exceptions and decides what
    * to do based on the result.
    * @param cassette
    * @param request
    * @param response
    */
   private void cassetteService(Cassette cassette, CassetteRequest request, CassetteResponse response)
   throws ETillAbortOperation
   {
      try
      {
         // An ETillAbortOperation from the cassette is an expected result and is passed up
         // unchanged. Other exceptions are turned into ETillCassetteException.
         cassette.service(request, response);
      }
      catch (ETillAbortOperation e)
      {
         // Pass the exception up. The aborting is controlled by the calling application.
         throw e;
      }
      catch (ETillRuntimeException re)
      {
         //This means that some cassette threw an unexpected RunTime exception.
         ErrorLog.printStackTrace(re);
         // The cassette is attached so processServletCommand can schedule that cassette to be
         // stopped.
         throw new ETillCassetteException(re.toString(), re.getSecondaryErrorCode(), cassette);
      }         
      catch (Exception e)
      {
         //This means that some cassette threw an unexpected Exception.
         ErrorLog.printStackTrace(e);
         // No cassette is attached here, so processServletCommand logs the failure but stops no
         // cassette.
         throw new ETillCassetteException();
      }        
   }

   /**
    * Handles RECEIVEPAYMENT (1200) and ACCEPTPAYMENT (1209). It validates the parameters, creates
    * the order, and passes a request for it to the order's cassette. If an abort happens after the
    * order was created, the order is removed again.
    */
   private ReturnCodeStructure beginPayment(int tokenType)
      throws ETillAbortOperation 
   {
      String iorderURL;
      String orderNumber;
      String amountExp10;
      String iamount;
      int useApproveFlag;
      boolean useDepositFlag;
      boolean useSplitAllowed;
      String paymentType;
      String ipayment;
      String ipaymentAmount;
      String charSet;
      String merchantNumber;
      String isuccessURL;
      String ifailureURL;
      String icancelURL;
      String iserviceURL;
      byte[] bOrderDescription = null;
      String currency;
      String orderData1;
      String orderData2;
      String orderData3;
      byte[] orderData4 = null;
      byte[] orderData5 = null;      
      FrameworkOrder newOrder;
      String batchnumber;
      String transactionID;

      if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "PaymentAPI.beginPayment");
      ReturnCodeStructure rc = null;

      merchantNumber = (String)frameworkDataTable.get("MERCHANTNUMBER");
      orderNumber = (String)frameworkDataTable.get("ORDERNUMBER");
      paymentType = (String)frameworkDataTable.get("PAYMENTTYPE");
      currency = (String)frameworkDataTable.get("CURRENCY");
      iamount = (String)frameworkDataTable.get("AMOUNT");
      amountExp10 = (String)frameworkDataTable.get("AMOUNTEXP10");
      bOrderDescription = (byte[])frameworkDataTable.get("ORDERDESCRIPTION");
      charSet = (String)frameworkDataTable.get("CHARSET");
      iorderURL = (String)frameworkDataTable.get("ORDERURL");
      isuccessURL = (String)frameworkDataTable.get("SUCCESSURL");
      ifailureURL = (String)frameworkDataTable.get("FAILUREURL");
      icancelURL = (String)frameworkDataTable.get("CANCELURL");
      iserviceURL = (String)frameworkDataTable.get("SERVICEURL");

      ipayment = (String)frameworkDataTable.get("PAYMENTNUMBER");
      ipaymentAmount = (String)frameworkDataTable.get("PAYMENTAMOUNT");
      batchnumber = (String)frameworkDataTable.get("BATCHNUMBER");
      // BATCHID is an alternative name for BATCHNUMBER. It is copied into the table under
      // BATCHNUMBER so that the request objects, which get the whole table, see one name.
      if (batchnumber == null)
      {
         batchnumber = (String)frameworkDataTable.get("BATCHID");
         if (batchnumber != null) frameworkDataTable.put("BATCHNUMBER", batchnumber);
      }

      Integer approveFlag = (Integer)frameworkDataTable.get("APPROVEFLAG");
      Boolean bdepositFlag = (Boolean)frameworkDataTable.get("DEPOSITFLAG");
      Boolean bsplitAllowed = (Boolean)frameworkDataTable.get("SPLITALLOWED");
      transactionID = (String)frameworkDataTable.get("TRANSACTIONID");
      orderData1 = (String)frameworkDataTable.get("ORDERDATA1");
      orderData2 = (String)frameworkDataTable.get("ORDERDATA2");
      orderData3 = (String)frameworkDataTable.get("ORDERDATA3");
      orderData4 = (byte[])frameworkDataTable.get("ORDERDATA4");
      orderData5 = (byte[])frameworkDataTable.get("ORDERDATA5");
        
      // The order of these checks decides which missing or invalid parameter is reported first.
      checkParameterSpecified("MERCHANTNUMBER", merchantNumber, (short) 110);
      checkParameterSpecified("ORDERNUMBER", orderNumber, (short) 111);
      checkPaymentType(paymentType, 1512);
      checkParameterSpecified("CURRENCY", currency, (short) 119);    
      // AMOUNT is required and must be non-zero for these commands.
      checkAmount(iamount, true, false);
      // If AMOUNTEXP10 is absent, the exponent implied by the currency is used. If it is given and
      // differs from the implied one, the command is aborted.
      amountExp10 = checkAmountExponent(amountExp10, true, currency);
      checkContentTypeCharSet(charSet);          
      // The merchant must have the payment system defined before the cassette is asked whether it
      // supports the command.
      isMerchantAndPaymentSystemDefined(merchantNumber, paymentType);
      isCommandSupportedByCassette(paymentType, tokenType);
      // The approve flag will only contain 0, 1 or 2.
      if (approveFlag != null && approveFlag.intValue() != 0 )
      {
         // Approving payments, make sure the payment number has been passed.
         checkParameterSpecified("PAYMENTNUMBER", ipayment, (short) 112);
         checkParameterSpecified("PAYMENTAMOUNT", ipaymentAmount, (short) 126);
         // With approval requested, the platform decides whether the given DEPOSITFLAG is allowed.
         // A refusal aborts with (23, 128).
         if(!PlatformCode.getMyPlatform().myCanDeposit(bdepositFlag))
            throw new ETillAbortOperation((short) 23, (short) 128);
      }
      // checkPaymentType above has already confirmed that the cassette for paymentType exists.
      protocolDataTable = generateProtocolDataTable(Supervisor.getCassette(paymentType));
      // Defaults when the keyword is absent: approve flag 0, deposit flag false, split allowed
      // true.
      useApproveFlag = (approveFlag != null)? approveFlag.intValue():0;
      useDepositFlag = (bdepositFlag != null)? bdepositFlag.booleanValue() : false;
      useSplitAllowed = (bsplitAllowed != null)? bsplitAllowed.booleanValue(): true;

      //Make sure the pay server, cassette and merchant are active.
      checkActiveObjects(paymentType, merchantNumber, null);
      APIRequest request = null;
      newOrder = null;
      try
      {
         // Create the order.
         newOrder = FrameworkSupervisor.createOrder(merchantNumber, orderNumber, paymentType,
                                     currency, iamount, amountExp10, bOrderDescription,
                                     charSet, (tokenType==1209),
                                     iorderURL, isuccessURL,
                                     ifailureURL, icancelURL, iserviceURL,
                                     useApproveFlag, ipayment, ipaymentAmount,
                                     useDepositFlag, useSplitAllowed, batchnumber,
                                     protocolDataTable, transactionID, orderData1, orderData2,
                                     orderData3, orderData4, orderData5);     

         String accountNumber = null;
         switch(tokenType)
         {
            case 1200:
            {
               request = new ReceivePaymentRequest(fds,newOrder, frameworkDataTable, protocolDataTable);
               if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "service() for RECEIVEPAYMENT");
               break;
            }
            case 1209:
            {
               // ACCEPTPAYMENT needs the account the order was placed with, so that the account's
               // settings can adjust the order's automatic approve and deposit flags.
               accountNumber = ((Order)newOrder).getAccountNumber();
               if (accountNumber == null)
               {
                  throw new ETillCassetteException();
               }
               AccountAdmin account = (AccountAdmin) FrameworkAccountAdmin.obtainObject(((Order)newOrder).getPaymentSystemName(), ((Order)newOrder).getMerchantNumber(), accountNumber);
               ((Order)newOrder).adjustAutoFlagsBasedOnAccountSettings(account, true);
               request = new AcceptPaymentRequest(fds,newOrder, frameworkDataTable, protocolDataTable);
               if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "service() for ACCEPTPAYMENT");
               break;
            }
            default:
            {
               // Bad coding if we get here.  Should never enter this switch with a token outside of the above cases.
               throw new ETillRuntimeException();
            }
         }
         ((Order)newOrder).setOrderRequestObject((OrderRequest)request);
         // Locks are taken only after the request exists. The finally block releases them on every
         // path.
         request.obtainLocks();
         //Check whether the objects are still active
         checkActiveObjects(paymentType, merchantNumber, accountNumber);
         APIResponse response = new APIResponse(fds);

         cassetteService(((Order)newOrder).getCassetteOrder().cassette(), request, response);
         rc = response.getReturnCodeStructure();
         if (rc == null)
         {
            // log error - return code was not set properly.
            Vector inserts = new Vector();
            inserts.addElement(command);
            ErrorLog.log("PMFramework", "0358", inserts);
            throw new ETillAbortOperation();
         }
         rc.setCassetteName(paymentType);
         // A non-zero primary return code from the cassette is treated like an abort, so the order
         // created above is removed.
         if (response.getPrimaryRC() != 0)
         {
            throw new ETillAbortOperation(rc);
         }
         // Check if anything more needs to be done.
         if (((Order)newOrder).getApproveFlag() == 2 && tokenType == 1209)
         {
            // Schedule the asynchronous approval.
            FrameworkSupervisor.scheduleAsynchronousApprove(newOrder,
               ((Order)newOrder).getCassetteOrder().cassette(),
               frameworkDataTable, protocolDataTable);
         }
      }
      catch (ETillAbortOperation e)
      {
         //there is something wrong with the user's input - clean up, throw it back.
         //remove the order from the payment server order table.
         if (newOrder != null)
            FrameworkSupervisor.removeOrder(newOrder);
         throw e;
      }
      finally
      {
         // Any commit point left open by this command is cleared before locks are released.
         PaymentServerThread.getCommitPoint().noCommit();
         if (request !=null) 
         {            
            request.releaseLocks();
         }
      }
      if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "PaymentAPI.beginPayment");
      return rc;
   }

   /*
    * CANCELORDER and CLOSEORDER are processed here.
    *
    */
   private ReturnCodeStructure processOrder(int tokenType)
   throws ETillAbortOperation, ETillRuntimeException
   {
      if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "PaymentAPI.processOrder");
      ReturnCodeStructure rc = null;
      // get the keywords
      String merchantNumber = (String)frameworkDataTable.get("MERCHANTNUMBER");
      String orderNumber = (String)frameworkDataTable.get("ORDERNUMBER");
      boolean deleteOrder = false;
      Boolean passedDeleteOrder = (Boolean)frameworkDataTable.get("DELETEORDER");
      
      if (passedDeleteOrder != null) deleteOrder = passedDeleteOrder.booleanValue();
      checkParameterSpecified("MERCHANTNUMBER", merchantNumber, (short) 110);
      checkParameterSpecified("ORDERNUMBER",orderNumber, (short) 111);

      OrderRequest request = null;
      FrameworkOrder order = null;
      Cassette cassette = null;
      try
      {
         // The order is looked up through the platform, not created. A missing order aborts with
         // (2, 204).
         order = PlatformCode.getMyPlatform().myRetrieveOrder(merchantNumber, orderNumber);
         //Fail if the order does not exist.
         if (order == null)
         {
            //send a message out to the log something like no such order
            Vector inserts = new Vector();
            inserts.addElement(merchantNumber);
            inserts.addElement(orderNumber);
            inserts.addElement("");
            ErrorLog.log("PMFramework", "0344", inserts);
            throw new ETillAbortOperation((short) 2, (short) 204);
         }
         cassette = ((Order)order).getCassetteOrder().cassette();
         // The protocol data is validated against the cassette that owns the order, not one named
         // in the request.
         protocolDataTable = generateProtocolDataTable(cassette);
         
         if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "*PayAPI: ("+orderNumber+") - "+tokenType);
         switch(tokenType)
         {
            case 1221:
            {
               //Create the request object to send the operation to the cassette
               request = new CloseOrderRequest(fds, order, deleteOrder, frameworkDataTable, protocolDataTable);
               break;
            }
            case 1222:
            {
               request =
                 new CancelOrderRequest(fds, order, deleteOrder, frameworkDataTable, protocolDataTable);
               break;
            }
         }
         
         //Check if the request object was set.
         if (request == null)
            { //If not, somehow other mechanisms didn't catch the problem.  A coding problem
            throw new ETillFrameworkException();
         }
         request.obtainLocks();
         //Do an extra check that the current objects are still active
         checkActiveObjects(((Order)order).getPaymentSystemName(), merchantNumber, null);
         if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "calling processToken: input "+tokenType+" for order ("+merchantNumber+","+orderNumber+")");
         APIResponse response = new APIResponse(fds);
         cassetteService(cassette, request, response);
         rc = response.getReturnCodeStructure();
         if (rc == null)
         {
            // log error - return code was not set properly.
            Vector inserts = new Vector();
            inserts.addElement(command);
            ErrorLog.log("PMFramework", "0358", inserts);
            throw new ETillAbortOperation();
         }
         rc.setCassetteName(cassette.getName());
         if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "Command " + command + " on cassette " + cassette.getPaymentSystemName() +
            " returned (" + rc.getPrimaryRC().getReturnCode() +"," +
            rc.getSecondaryRC().getReturnCode() + ")");
      }
      catch (ETillAbortOperation e)
      {
         //there is something wrong with the user's input - clean up, throw it back.
         throw e;
      }
      catch (Exception e2)
      {
         // Runtime exceptions, including those raised by cassetteService, keep their type so
         // processServletCommand can react to them. Any other exception becomes a framework
         // exception.
         if (e2 instanceof ETillRuntimeException)
            throw (ETillRuntimeException)e2;
         else
            throw new ETillFrameworkException();
      }
      finally
      {
         PaymentServerThread.getCommitPoint().noCommit();
         if (request != null)
         { 
            request.releaseLocks();
         }
      }
      if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "PaymentAPI.processOrder");
      return rc;
   }

   // Performs the API and transaction commands by sending requests to cassettes
   private ReturnCodeStructure performAPICommand(int tokenType)
   throws ETillAbortOperation, ETillRuntimeException
   {
      if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "PaymentAPI.performAPICommand");
      ReturnCodeStructure rc = null;

      // First collect the keywords. Data validation has already been done.
      String merchantNumber = (String)frameworkDataTable.get("MERCHANTNUMBER");
      String orderNumber = (String)frameworkDataTable.get("ORDERNUMBER");
      String paymentNumber = (String)frameworkDataTable.get("PAYMENTNUMBER");
      String creditNumber = (String)frameworkDataTable.get("CREDITNUMBER");
      String currency = (String)frameworkDataTable.get("CURRENCY");
      String iamount = (String)frameworkDataTable.get("AMOUNT");
      String amountExp10 = (String)frameworkDataTable.get("AMOUNTEXP10");
      String batchNumber = (String)frameworkDataTable.get("BATCHNUMBER");
      if (batchNumber == null)
      {
         batchNumber = (String)frameworkDataTable.get("BATCHID");
         if (batchNumber != null) frameworkDataTable.put("BATCHNUMBER", batchNumber);
      }
      Boolean bAutoDeposit = (Boolean)frameworkDataTable.get("DEPOSITFLAG");
      Boolean bSplitAllowed = (Boolean)frameworkDataTable.get("SPLITALLOWED");
      checkParameterSpecified("MERCHANTNUMBER", merchantNumber, (short) 110);
      checkParameterSpecified("ORDERNUMBER", orderNumber, (short) 111);

      //Check if API commands are supported.
      if (!PlatformCode.getMyPlatform().myCheckAPICommand())
         throw new ETillAbortOperation((short) 61, (short) 0);

      // Now the boolean parameters.
      boolean useSplitAllowed =
         (bSplitAllowed == null || bSplitAllowed.booleanValue()) ?
            true : false; // true gets passed on to cassette.
      boolean useAutoDeposit =
         (bAutoDeposit == null || !bAutoDeposit.booleanValue()) ?
            false : true; // false gets passed on to cassette.

      Amount amount = null;

      switch(tokenType)
      {
         case 1201:
         case 1202:
         case 1203:
         case 1204:
         {
            // AMOUNT is required here, but checkAmount still accepts 0 for APPROVEREVERSAL because
            // it checks the command name.
            checkAmount(iamount, true, false);
            checkAmountExponent(amountExp10, false, null);
            break;
         }
         case 1205:
         case 1206:
         {
            // Deposit and refund reversals take no amount. Only an absent amount or 0 passes.
            checkAmount(iamount, false, true);
            checkAmountExponent(amountExp10, false, null);
            // The reversal is always built with a zero amount, whether AMOUNT was left out or
            // given as 0.
            iamount = new String("0");
            break;
         }
      }
      switch(tokenType)
      {
         // Commands that act on a payment need PAYMENTNUMBER. Refund and refund reversal need
         // CREDITNUMBER instead.
         case 1201:
         case 1202:
         case 1204:
         case 1205:

         {
            checkParameterSpecified("PAYMENTNUMBER", paymentNumber, (short) 112);
            break;
         }
         case 1203:
         case 1206:
         {
            checkParameterSpecified("CREDITNUMBER", creditNumber, (short) 113);
            break;
         }
      }
      
      // Protocol keywords are never checked/converted here, they are passed on to the cassette.

      PaymentTransactionRequest request = null;
      //Local variables for start payment
      Payment payment = null;
      Credit credit = null;
      boolean transactionCreated = false;
      FrameworkOrder order = null;
      Account account = null;
      Cassette cassette = null;
      try
      {
            // If there is a problem with the transaction object capabilities the whole 'payment' needs to be aborted.
            // However, if the transaction object was created , then it needs to be removed as well.
            order = PlatformCode.getMyPlatform().myRetrieveOrder(merchantNumber, orderNumber);
            //Fail if the order does not exist.
            if (order == null)
            {
               //send a message out to the log something like no such order
               Vector inserts = new Vector();
               inserts.addElement(merchantNumber);
               inserts.addElement(orderNumber);
               inserts.addElement("");
               ErrorLog.log("PMFramework", "0344", inserts);
               throw new ETillAbortOperation((short) 2, (short) 204);
            }
            //overlay currency and amount exponent with order values if they are not defined
            if (currency == null)
            {
               // The order stores its currency as a short, so it is turned back into the string
               // form that Amount takes.
               currency = Short.toString(((Order)order).getAmount().getCurrency());
            }
            if (amountExp10 == null)
            {
               amountExp10 = Integer.toString(((Order)order).getAmount().getAmountExp10());
            }
            amount = new Amount(currency, iamount, amountExp10);
            verifyCurrency(order, amount, command);
            switch(tokenType)
            {
               case 1201:
               case 1202:
               case 1203:
               case 1204:
               {
                  checkAmount(iamount, true, false);
                  checkAmountExponent(amountExp10, false, null);
                  break;
               }
               case 1205:
               case 1206:
               {
                  checkAmount(iamount, false, true);
                  checkAmountExponent(amountExp10, false, null);
                  break;
               }
            }
            amount = new Amount(currency, iamount, amountExp10);
            verifyCurrency(order, amount, command);

            //The cassette should be in the order object
            cassette = ((Order)order).getCassetteOrder().cassette();
            // A transaction needs the account recorded on the order. An order without one aborts
            // with (11, 204).
            String accountnumber = ((Order)order).getCassetteOrder().accountNumber();
            if (accountnumber == null)
            {
               // log error - the order has no account.
               Vector inserts = new Vector();
               inserts.addElement(command);
               inserts.addElement(merchantNumber);
               inserts.addElement(orderNumber);
               ErrorLog.log("PMFramework", "0150", inserts);
               throw new ETillAbortOperation((short) 11, (short) 204);
            }
            //Build the protocol buffer.
            protocolDataTable = generateProtocolDataTable(cassette);
            // Make sure the objects are active before the cassette is invoked.

            checkActiveObjects(cassette.getPaymentSystemName(), merchantNumber, accountnumber);
            if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "*PayAPI: ("+orderNumber+","+ (paymentNumber != null ? paymentNumber : creditNumber) +") - "+tokenType);
            switch(tokenType)
            {
               case 1201:
               {
                  // APPROVE creates the payment. transactionCreated records whether this call made
                  // it, so an abort only deletes a payment made here.
                  payment = FrameworkSupervisor.createPayment(order, paymentNumber, amount, protocolDataTable);
                  transactionCreated = ((Transaction)payment).isNewTransaction();
                  request = new ApproveRequest(fds, payment, amount, useSplitAllowed, useAutoDeposit, batchNumber, frameworkDataTable, protocolDataTable);
                  break;
               }
               case 1202:
               {
                  // DEPOSIT, APPROVEREVERSAL and DEPOSITREVERSAL act on a payment that must
                  // already exist. A missing one aborts with (2, 205).
                  payment = ((Order)order).getPayment(paymentNumber);
                  if (payment == null)
                  {
                     Vector inserts = new Vector();
                     inserts.addElement(command);
                     ErrorLog.log("PMFramework", "0151", inserts);
                     throw new ETillAbortOperation((short) 2, (short) 205);
                  }
                  request = new DepositRequest(fds,payment, amount, batchNumber, frameworkDataTable, protocolDataTable);
                  break;
               }
               case 1203:
               {
                  // REFUND creates the credit. As with APPROVE, only a credit reported as new is
                  // deleted on abort.
                  credit = FrameworkSupervisor.createCredit(order, creditNumber, amount, protocolDataTable);
                  transactionCreated = ((Transaction)credit).isNewTransaction();
                  request = new RefundRequest(fds, credit, amount, batchNumber, frameworkDataTable, protocolDataTable);
                  break;
               }
               case 1204:
               {
                  payment = ((Order)order).getPayment(paymentNumber);
                  if (payment == null)
                  {
                     Vector inserts = new Vector();
                     inserts.addElement(command);
                     ErrorLog.log("PMFramework", "0151", inserts);
                     throw new ETillAbortOperation((short) 2, (short) 205);
                  }
                  request = new ApproveReversalRequest(fds,payment, amount, useSplitAllowed, frameworkDataTable, protocolDataTable);
                  break;
               }
               case 1205:
               {
                  payment = ((Order)order).getPayment(paymentNumber);
                  if (payment == null)
                  {
                     Vector inserts = new Vector();
                     inserts.addElement(command);
                     ErrorLog.log("PMFramework", "0151", inserts);
                     throw new ETillAbortOperation((short) 2, (short) 205);
                  }
                  request = new DepositReversalRequest(fds,payment, frameworkDataTable, protocolDataTable);
                  break;
               }
               case 1206:
               {
                  // REFUNDREVERSAL needs an existing credit. A missing one aborts with (2, 206).
                  credit = ((Order)order).getCredit(creditNumber);
                  if (credit == null)
                  {
                     Vector inserts = new Vector();
                     inserts.addElement(command);
                     ErrorLog.log("PMFramework", "0152", inserts);
                     throw new ETillAbortOperation((short) 2, (short) 206);
                  }
                  request = new RefundReversalRequest(fds, credit, frameworkDataTable, protocolDataTable);
                  break;
               }
            }
            //Check if the payment and credit object both don't exist
            if (payment == null && credit == null)
               { //should never happen
               throw new ETillFrameworkException();
            }
            //Check if the request object was set.
            if (request == null)
               { //If not, somehow other mechanisms didn't catch the problem.  A coding problem
               throw new ETillFrameworkException();
            }
            request.obtainLocks();
            //Do an extra check that the current objects are still active
            checkActiveObjects(cassette.getPaymentSystemName(), merchantNumber, accountnumber);
            if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "calling processToken: input "+tokenType+" for order ("+merchantNumber+","+orderNumber+")");
            APIResponse response = new APIResponse(fds);
            cassetteService(cassette, request, response);
            rc = response.getReturnCodeStructure();
            if (rc == null)
            {
               // log error - return code was not set properly.
               Vector inserts = new Vector();
               inserts.addElement(command);
               ErrorLog.log("PMFramework", "0358", inserts);
               throw new ETillAbortOperation();
            }
            if (cassette != null) rc.setCassetteName(cassette.getName());
            if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "Command " + command + " on cassette " + cassette.getPaymentSystemName() +
               " returned (" + rc.getPrimaryRC().getReturnCode() +"," +
               rc.getSecondaryRC().getReturnCode() + ")");
      }
      catch (ETillAbortOperation e)
      {
         //there is something wrong with the user's input - clean up, throw it back.
         //Only if the transaction object was created does it need to be removed
         if (transactionCreated)
         {
            //remove an existing payment object
            if (payment != null)
            {
               ((Order)order).deletePayment(payment);
            }
            //remove an existing credit object
            if (credit != null)
            {
               ((Order)order).deleteCredit(credit);
            }
         }
         throw e;
      }
      catch (Exception e2)
      {
         ErrorLog.printStackTrace(e2);
         if (e2 instanceof ETillRuntimeException)
            throw (ETillRuntimeException)e2;
         else
            throw new ETillFrameworkException();
      }
      finally
      {
         PaymentServerThread.getCommitPoint().noCommit();
         if (request!= null) 
         {           
            request.releaseLocks();
         }
      }
      if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "PaymentAPI.performAPICommand");
      return rc;
   }

   // Performs the batch commands by sending requests to cassettes
   private ReturnCodeStructure performBATCHCommand(int tokenType)
   throws ETillAbortOperation, ETillRuntimeException
   {
      if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "PaymentAPI.performBATCHCommand");
      ReturnCodeStructure rc = null;

      // get the keywords
      String batchNumber = (String)frameworkDataTable.get("BATCHNUMBER");
      if (batchNumber == null)
      {
         batchNumber = (String)frameworkDataTable.get("BATCHID");
         if (batchNumber != null) frameworkDataTable.put("BATCHNUMBER", batchNumber);
      }
      String merchantNumber = (String)frameworkDataTable.get("MERCHANTNUMBER");
      String accountNumber = (String)frameworkDataTable.get("ACCOUNTNUMBER");
      String paymentType = (String)frameworkDataTable.get("PAYMENTTYPE");
      checkParameterSpecified("BATCHNUMBER", batchNumber, (short) 114);

      // The merchant must exist for every batch command.
      checkMerchantNumber(merchantNumber, true);
      FrameworkBatch batch = null;
      switch(tokenType)
      {
         case 1207:
         {
            // Only BATCHOPEN needs an account and payment type, because it creates the batch under
            // them. The account must already exist.
            checkParameterSpecified("ACCOUNTNUMBER", accountNumber, (short) 115);
            checkPaymentType(paymentType, 1512);
            isMerchantAndPaymentSystemDefined(merchantNumber, paymentType);
            AccountAdmin account = Admin.getAccountAdminObject(paymentType, merchantNumber, accountNumber);
            if (account == null)
            {
               ErrorLog.logError("PMFramework", "0154", null, accountNumber, merchantNumber);
               if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "account not found: " + " merchantnumber " + merchantNumber + ", accountnumber " + accountNumber);
               //log error - no active record
               throw new ETillAbortOperation((short) 2, (short) 203);
            }
            break;
         }
         case 1208:
         {
            batch = FrameworkSupervisor.retrieveBatch(merchantNumber, batchNumber);
            // For the other batch commands the payment type comes from the batch's cassette, not
            // from the request. If the batch is missing, it stays as supplied and the batch check
            // below aborts.
            if (batch != null)  paymentType = batch.cassette().getPaymentSystemName();
            break;
         }
         case 1223:
         {
            batch = FrameworkSupervisor.retrieveBatch(merchantNumber, batchNumber);
            if (batch != null)  paymentType = batch.cassette().getPaymentSystemName();
            break;
         }
         case 1224:
         {
            batch = FrameworkSupervisor.retrieveBatch(merchantNumber, batchNumber);
            if (batch != null)  paymentType = batch.cassette().getPaymentSystemName();
            break;
         }
      }

      if (paymentType != null)
         protocolDataTable = generateProtocolDataTable(Supervisor.getCassette(paymentType));

      if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "PaymentAPI Batch "+command+" parms are valid");


      BatchRequest request = null;
      //The newly created batch, removed again on failure
      FrameworkBatch newBatch = null;
      Cassette cassette = null;
      try
      {
         switch(tokenType)
         {
            case 1207:
            {
               // This check runs before the batch is created. It is repeated after locking.
               checkActiveObjects(paymentType, merchantNumber, accountNumber);
               batch = FrameworkSupervisor.createBatch(merchantNumber, accountNumber, batchNumber, paymentType, protocolDataTable);
               newBatch = batch;
               // If no batch could be created, no request is built. The null-batch check below
               // then aborts with (2, 207).
               if(batch != null)
                  request = new BatchOpenRequest(fds,batch, frameworkDataTable, protocolDataTable);
               break;
            }
            case 1208:
            {
               if(batch != null)
               {
                  isMerchantAndPaymentSystemDefined(merchantNumber, paymentType);
                  accountNumber = batch.getAccountNumber();
                  request = new BatchCloseRequest(fds,batch, frameworkDataTable, protocolDataTable);
               }
               break;
            }
            case 1223:
            {
               if(batch != null)
               {
                  isMerchantAndPaymentSystemDefined(merchantNumber, batch.cassette().getPaymentSystemName());
                  accountNumber = batch.getAccountNumber();
                  request = new DeleteBatchRequest(fds, batch, frameworkDataTable, protocolDataTable);
               }
               break;
            }
            case 1224:
            {
               if(batch != null)
               {
                  isMerchantAndPaymentSystemDefined(merchantNumber, batch.cassette().getPaymentSystemName());
                  accountNumber = batch.getAccountNumber();
                  request = new BatchPurgeRequest(fds,batch, frameworkDataTable, protocolDataTable);
               }
               break;
            }
            default :
            {
               //this should never happen
               throw new ETillFrameworkException();
            }
         } // Switch

         //Check to see if there is a active record.
         Vector v = new Vector();
         // This one check covers both a batch that was not found and a batch that could not be
         // created.
         if(batch == null)
         {
            // log error - invalid batch id
            v.addElement(batchNumber);
            v.addElement(merchantNumber);
            ErrorLog.log("PMFramework", "0153", v);
            if (Trace.isAnyoneTracing())  Trace.traceDebug("MPF", "batch not found: "+" merchantnumber "+merchantNumber+", accountnumber "+accountNumber+", batchNumber "+batchNumber);
            //log error - no active record
            throw new ETillAbortOperation((short) 2, (short) 207);
         }

         cassette = batch.cassette();
         if (protocolDataTable == null) protocolDataTable = generateProtocolDataTable(cassette);
         request.obtainLocks();

         //The command is now verified, and the cassette is OK, and the batch is OK
         checkActiveObjects(paymentType, merchantNumber, accountNumber);
         APIResponse response = new APIResponse(fds);
         cassetteService(cassette, request, response);
         rc = response.getReturnCodeStructure();
         if (rc == null)
         {
            // log error - return code was not set properly.
            Vector inserts = new Vector();
            inserts.addElement(command);
            ErrorLog.log("PMFramework", "0358", inserts);
            throw new ETillAbortOperation();
         }
         rc.setCassetteName(cassette.getName());
         // A batch opened by this call is removed when the cassette returns a non-zero primary
         // code. Existing batches are left alone.
         if (rc.getPrimaryRC().getReturnCode() != 0 && newBatch != null)
         {
            Supervisor.removeBatch(newBatch);
         }
         // Simple trace for returns from service calls
         if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "Command " + command + " on cassette " + cassette.getPaymentSystemName() +
            " returned (" + rc.getPrimaryRC().getReturnCode() +"," +
            rc.getSecondaryRC().getReturnCode() + ")");
      }
      catch (ETillAbortOperation e)
      {
         //there is something wrong with the user's input - clean up, throw it back.
         if (newBatch != null)
         {
            // Only a batch created by this call is removed. Batches that were only retrieved stay
            // in place.
            Supervisor.removeBatch(newBatch);
         }
         throw e;
      }
      catch (Exception e2)
      {
         if (newBatch != null)
         {
            Supervisor.removeBatch(newBatch);
         }
         ErrorLog.printStackTrace(e2);
         if (e2 instanceof ETillRuntimeException)
            throw (ETillRuntimeException)e2;
         else
            throw new ETillFrameworkException();
      }
      finally
      {
         PaymentServerThread.getCommitPoint().noCommit();
         if (request!=null) 
         {
            request.releaseLocks();
         }
      }
      if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "PaymentAPI.performBATCHCommand");
      return rc;
   }

   //performAdminCommand

   protected ReturnCodeStructure performAdminCommand(int tokenType)
   throws ETillAbortOperation, ETillRuntimeException
   {
      if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "PaymentAPI.performAdminCommand");

      Cassette cassette = null;
      AdminRequest request = null;
      ReturnCodeStructure rc = null;
      // Get the keywords.
      String merchantNumber = (String)frameworkDataTable.get("MERCHANTNUMBER");
      Vector merchantNumbers = (Vector)frameworkDataTable.get("MERCHANTNUMBERS");
      String cassetteName = (String)frameworkDataTable.get("CASSETTENAME");
      String accountNumber = (String)frameworkDataTable.get("ACCOUNTNUMBER");
      String eTillHostname = (String)frameworkDataTable.get("ETILLHOSTNAME");
      String merchantTitle = (String)frameworkDataTable.get("MERCHANTTITLE");
      String accountTitle = (String)frameworkDataTable.get("ACCOUNTTITLE");
      String financialInstitution = (String)frameworkDataTable.get("FINANCIALINSTITUTION");
      String objectName = (String)frameworkDataTable.get("OBJECTNAME");
      Boolean enabled = (Boolean)frameworkDataTable.get("ENABLED");
      Integer eventType = (Integer)frameworkDataTable.get("EVENTTYPE");
      String listenerURL = (String)frameworkDataTable.get("LISTENERURL");
      Integer socksPort = (Integer)frameworkDataTable.get("SOCKSPORT");
      String socksHost = (String)frameworkDataTable.get("SOCKSHOST");
      String userName = (String)frameworkDataTable.get("USER");
      String roles = (String)frameworkDataTable.get("ROLES");
      String rootPassword = (String)frameworkDataTable.get("PASSWORD");

      // obtain the objects. Do verification as needed.
      if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "PaymentAPI.validate parameters token=" + tokenType);
      switch(tokenType)
      {
         case 1251:
         {
            checkOldTraceKeywords(tokenType, frameworkDataTable);
            break;
         }
         case 1252:
         {
            checkOldTraceKeywords(tokenType, frameworkDataTable);
            checkPaymentType(cassetteName, 1527);
            break;
         }
         case 1253:
         case 1254:
         case 1255:
         {
            // CREATEMERCHANT (1253) only needs MERCHANTNUMBER to be present. Modify and delete
            // also need the merchant to exist.
            checkMerchantNumber(merchantNumber, (tokenType != 1253));
            break;
         }
         case 1256:
         case 1257:
         case 1258:
         {
            checkMerchantNumber(merchantNumber, true);
            checkPaymentType(cassetteName, 1527);
            break;
         }
         case 1259:
         case 1260:
         case 1261:
         {
            checkMerchantNumber(merchantNumber, true);
            checkPaymentType(cassetteName, 1527);
            checkParameterSpecified("ACCOUNTNUMBER", accountNumber, (short) 115);
            break;
         }
         case 1262:
         case 1263:
         case 1264:
         {
            //No account keyword.
            checkPaymentType(cassetteName, 1527);
            checkParameterSpecified("OBJECTNAME", objectName, (short) 619);
            break;
         }
         case 1265:
         case 1266:
         case 1267:
         {
            checkMerchantNumber(merchantNumber, true);
            checkPaymentType(cassetteName, 1527);
            break;
         }
         case 1268:
         case 1269:
         case 1270:
         {
            // Merchant listeners (1268 to 1270) take event type 1 or 2 only.
            checkEventType("EVENTTYPE", eventType, (short) 134, EventConstants.MERCHANT_EVENT);
            checkMerchantNumber(merchantNumber, true);
            listenerURL = checkListenerURL(listenerURL);
            // checkEventType has ensured eventType is non-null. Type 2 listens on one cassette,
            // which must exist. Type 1 is merchant-wide, so any cassette name supplied is dropped.
            if(eventType.intValue() == EventConstants.CASSETTE_EVENT) checkPaymentType(cassetteName, 1527);
            if(eventType.intValue() == EventConstants.STATE_CHANGE_EVENT) cassetteName = null;
            // A socks host without a port gets 1080. A port without a host aborts.
            socksPort = checkSocksPort(socksHost, socksPort);
            break;
         }
         case 1277:
         case 1278:
         case 1279:
         {
            // MERCHANTNUMBERS is optional. When given, every merchant in it must exist.
            if (merchantNumbers != null && merchantNumbers.size() != 0)
               for (int i=0; i<merchantNumbers.size(); i++)
                  checkMerchantNumber((String)merchantNumbers.elementAt(i), true);       
            checkParameterSpecified("USER", userName, (short) 625);
            break;
         }
         case 1306:
         case 1307:
         case 1308:
         {
            // System listeners (1306 to 1308) take event type 3 only, and never belong to a
            // merchant or cassette.
            checkEventType("EVENTTYPE", eventType, (short) 134, EventConstants.NETMGR_EVENT);
            merchantNumber = null;
            cassetteName = null;
            listenerURL = checkListenerURL(listenerURL);
            socksPort = checkSocksPort(socksHost, socksPort);
            break;
         }
      } //end switch

      // Only commands bound to a cassette get protocol data. For all others protocolDataTable
      // stays empty.
      switch(tokenType)
      {
         case 1265:
         case 1266:
         case 1267:
         case 1262:
         case 1263:
         case 1264:
         case 1252:
         case 1256:
         case 1257:
         case 1258:
         case 1259:
         case 1260:
         case 1261:
         {
            // cassetteName has been checked by checkPaymentType for every token in this group, so
            // the cassette exists.
            protocolDataTable = generateProtocolDataTable(Supervisor.getCassette(cassetteName));
            break;
         }
      }

      try
      {
         switch(tokenType)
         {
            case 1251:
            case 1253:
            case 1255:
            case 1277:
            case 1278:
            case 1279:
            case 1306:
            case 1307:
            case 1308:
            case 1311:
            {
               request = new AdminRequest(tokenType, null, null, frameworkDataTable, protocolDataTable);
               break;
            }
            case 1252:
            case 1262:
            case 1263:
            case 1264:
            {
               request = new AdminRequest(tokenType, cassetteName, null, frameworkDataTable, protocolDataTable);
               break;
            }
            case 1254:
            case 1269:
            case 1268:
            case 1270:
            {
               request = new AdminRequest(tokenType, null, merchantNumber, frameworkDataTable, protocolDataTable);
               break;
            }
            case 1256:
            case 1257:
            case 1258:
            {
               request = new AdminRequest(tokenType, cassetteName, merchantNumber, frameworkDataTable, protocolDataTable);
               break;
            }
            case 1259:
            case 1260:
            case 1261:
            case 1265:
            case 1266:
            case 1267:
            {
               request = new AdminRequest(tokenType, cassetteName, merchantNumber, frameworkDataTable, protocolDataTable);
               break;
            }
            case 1280:
            case 1281:
            {
               // no verification required.
               request = new AdminRequest(tokenType, null, null,frameworkDataTable, protocolDataTable);
               break;
            }
            default :
            {
               //this should never happen
               throw new ETillFrameworkException();
            }
         }

         // Every command path takes the request's locks before it acts. The finally block releases
         // them.
         request.obtainLocks();

         // Now perform the necessary commands here.
         // Perform the command:
         switch(tokenType)
         {
            case 1251:
            {
               rc = FrameworkPayServer.modifyObject(request);
               break;
            }
            case 1252:
            {
               rc = FrameworkCassetteAdmin.modifyObject(request, enabled);
               break;
            }
            case 1253:
            {
               rc = FrameworkMerchantAdmin.createObject(merchantNumber, request);
               break;
            }
            case 1254:
            {
               rc = FrameworkMerchantAdmin.modifyObject(merchantNumber, request);
               break;
            }
            case 1255:
            {
               rc = FrameworkMerchantAdmin.deleteObject(merchantNumber);
               break;
            }
            case 1256:
            {
               rc = FrameworkPaySystemAdmin.createObject(request, enabled);
               break;
            }
            case 1257:
            {
               rc = FrameworkPaySystemAdmin.modifyObject(request, enabled);
               break;
            }
            case 1258:
            {
               rc = FrameworkPaySystemAdmin.deleteObject(request);
               break;
            }
            case 1259:
            {
               rc = FrameworkAccountAdmin.createObject(request);
               break;
            }
            case 1260:
            {
               rc = FrameworkAccountAdmin.modifyObject(request);
               break;
            }
            case 1261:
            {
               rc = FrameworkAccountAdmin.deleteObject(request, accountNumber);
               break;
            }
            case 1265:
            case 1266:
            case 1267:
            case 1262:
            case 1263:
            case 1264:
            {
               //All this work was done so that we can cassette.service the request
               APIResponse response = new APIResponse(null);
               // These cassette object commands are passed straight to the cassette, which sets
               // the return code in the response.
               cassette =
                  FrameworkCassetteAdmin.obtainObject(cassetteName).getCassette();
               cassetteService(cassette, request, response);
               rc = response.getReturnCodeStructure();
               break;
            }
            case 1268:
            case 1306:
            {
               // With no socks host, socksPort is null here, because checkSocksPort forbids a port
               // without a host. So 1080 is passed in its place.
               if (socksHost != null)
               {
                  rc = EventListener.createObject(eventType, merchantNumber, cassetteName, socksHost, socksPort, listenerURL);
               }
               else rc = EventListener.createObject(eventType, merchantNumber, cassetteName, socksHost, 1080, listenerURL);
               break;
            }
            case 1269:
            case 1307:
            {
               rc = EventListener.modifyObject(eventType, merchantNumber, cassetteName, listenerURL, enabled);
               break;
            }
            case 1270:
            case 1308:
            {
               rc = EventListener.deleteObject(eventType, merchantNumber, cassetteName, listenerURL);
               break;
            }
            case 1277:
            {
               rc = FrameworkUserAdmin.setUserAccessRights(userName, merchantNumbers,roles);
               break;
            }
            case 1278:
            {
               rc = FrameworkUserAdmin.deleteObject(userName);
               break;
            }
            case 1279:
            {
               rc = FrameworkUserAdmin.modifyObject(userName, enabled);
               break;
            }
            case 1280:
            {
               // ABOUT returns the product name string as ISO8859_1 bytes in the message of return
               // code (0, 1).
               rc = new ReturnCodeStructure((short) 0, (short) 1);
               try
               {
                  rc.message = Version.getProductNameString().getBytes(ISO8859_1);
               }
               catch (UnsupportedEncodingException uee)
               {
                  throw new ETillFrameworkException();
               }
               break;
            }
            case 1281:
            {
               String suppliedPassword = (String)request.getValue("PASSWORD");
               // STOP proceeds only when PASSWORD matches the value from
               // FrameworkETillArchive.getRrMod(). Any other value, or no value, aborts with (7,
               // 515).
               if (suppliedPassword != null && suppliedPassword.equals(FrameworkETillArchive.getRrMod()))
               {
                  FrameworkPayServer payServer = FrameworkPayServer.obtainObject();
                  payServer.stopObject();
                  //Finally, set the replyCode
                  PaymentServerThread.getCommitPoint().commit();
                  rc = new ReturnCodeStructure((short) 0, (short) 0);
               }
               else throw new ETillAbortOperation((short) 7, (short) 515);

               break;
            }
            case 1311:
            {
               rc = PlatformCode.getMyPlatform().myModifyFrameworkSysplexAdmin(request);
               break;
            }
            default :
            {
               //this should never happen
               throw new ETillFrameworkException();
            }
         }
      }
      finally
      {
         PaymentServerThread.getCommitPoint().noCommit();
         if (request != null)
         {
            request.releaseLocks();
         }
      }
      if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "PaymentAPI.performAdminCommand");
      return rc;
   }

   /**
    * Passes a CASSETTECOMMAND to the named cassette as an AdminRequest. A missing return code is a
    * framework error, not an abort.
    */
   private ReturnCodeStructure performControlFunction(int tokenType)
   // performControlFunction
   throws ETillAbortOperation, ETillRuntimeException
   {
      if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "PaymentAPI.performControlFunction");
      ReturnCodeStructure rc = null;
      Cassette cassette = null;
      // First collect the keywords. Data validation has already been done.
      String paymentType = (String)frameworkDataTable.get("PAYMENTTYPE");
      String cassetteCommand = (String)frameworkDataTable.get("CASSETTECOMMAND");
      checkPaymentType(paymentType, 1512);
      checkParameterSpecified("CASSETTECOMMAND", cassetteCommand, (short) 132);
      protocolDataTable = generateProtocolDataTable(Supervisor.getCassette(paymentType));

      AdminRequest request = null;
      try
      {
         request = new AdminRequest(tokenType, paymentType, null,frameworkDataTable, protocolDataTable);
         // In compliance mode the request is neither locked nor unlocked. Both calls use the same
         // flag, so they always stay paired.
         if (!ETill.complianceMode) request.obtainLocks();
         APIResponse response = new APIResponse(null);
         cassette = FrameworkCassetteAdmin.obtainObject(paymentType).getCassette();
         cassetteService(cassette, request, response);
         rc = response.getReturnCodeStructure();
         if (rc == null)
            throw new ETillFrameworkException();
         rc.setCassetteName(cassette.getName());
      }
      finally
      {
         PaymentServerThread.getCommitPoint().noCommit();
         if (request!= null) 
         {
            if (!ETill.complianceMode) request.releaseLocks();
         }

      }
      if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "PaymentAPI.performControlFunction");
      return rc;
   }


   /**
    * Verifies that the parameter passed in is not null and optionally verifies that the object is present.
    * @param merchantNumber   Value to check.
    * @param checkExistence   If true, will verify that the merchant is present.
    */
   private void checkMerchantNumber(String merchantNumber, boolean checkExistence)
   throws ETillAbortOperation
   {
      if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "PaymentAPI.checkMerchantNumber");
      checkParameterSpecified("MERCHANTNUMBER", merchantNumber, (short) 110);
      if (checkExistence && FrameworkMerchantAdmin.obtainObject(merchantNumber) == null)
      {
         throw new ETillAbortOperation((short) 2, (short) 602);
      }
      if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "PaymentAPI.checkMerchantNumber");
   }


   /**
    * Verifies that the PaymentType passed in is not null and checks that the cassette exists.
    * @param paymentType   Value to check.
    * @param token   The keyword token (PAYMENTTYPE or CASSETTENAME) the value was supplied with.
    */
   private void checkPaymentType(String paymentType, int token)
   throws ETillAbortOperation
   {
      if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "PaymentAPI.checkPaymentType");
      short src = -1;
      String parm = null;
      switch(token)
      {
         case 1512:
         {
            src = 116;
            parm = "PAYMENTTYPE";
            break;
         }
         case 1527:
         {
            src = 615;
            parm = "CASSETTENAME";
            break;
         }
         default :
         {
            //this should never happen
            throw new ETillFrameworkException();
         }
      }
      if (paymentType == null)
      {
         ErrorLog.logError("PMFramework", "0103", null, parm, command);
         throw new ETillAbortOperation((short) 3, src);
      }
      //Check if the cassette is present
      if (FrameworkCassetteAdmin.obtainObject(paymentType) == null)
      {
         throw new ETillAbortOperation((short) 2, (short) 601);
      }
      if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "PaymentAPI.checkPaymentType");
   }

   /**
    * Checks if old trace keywords are being used with the admin commands and
    * if so, warns.
    * @param tokenType int - The command type.
    * @param fwTable ParameterTable - The parameters.
    */
   private void checkOldTraceKeywords(int tokenType, ParameterTable fwTable)
   {
      // Check if the old keywords are being used and if so, send a message saying that this is only supported for compatability.
      if (tokenType ==1252 && fwTable.containsKey("TRACESETTING"))
         ErrorLog.logWarn("PMFramework","0832", null);
      else if (tokenType ==1251 && (fwTable.containsKey("TRACESETTING")
                                                     || fwTable.containsKey("TRACEFILESIZE")
                                                     || fwTable.containsKey("LOGPATH")))
         ErrorLog.logWarn("PMFramework","0832", null);
   }

   //isCommandSupportedByCassette
   // Check the flags on the cassette get operation and if not correct return an error.
   private void isCommandSupportedByCassette(String paymentType, int token)
      throws ETillAbortOperation
   {
      if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "PaymentAPI.isCommandSupportedByCassette.");
      Cassette cassette = FrameworkSupervisor.cassette(paymentType);
      switch(token)
      {
         case (1200):
         {
            if (!cassette.isReceivePaymentSupported())
               throw new ETillAbortOperation((short) 55, (short) 0);
            break;
         }
         case (1209):
         {
            if (!cassette.isAcceptPaymentSupported())
               throw new ETillAbortOperation((short) 55, (short) 0);
            break;
         }
         default :
         {
            //this should never happen
            throw new ETillFrameworkException();
         }
      }
      if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "PaymentAPI.isCommandSupportedByCassette");
   }

   /**
    * Verifies that the amount passed in is non-zero (except for reversal commands), or zero if required.
    * @param amount   The value to check
    * @param required  true to verify that a value was actually specified.
    * @param mustBeZero  true to verify that the value is zero.
    */
   private void checkAmount(String amount, boolean required, boolean mustBeZero)
   throws ETillAbortOperation
   {
      if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "PaymentAPI.checkAmount");
      // An absent amount passes only when it is not required. When it is required, the command
      // aborts with (3, 117).
      if (amount == null && !required)
         return;
      else if (amount == null)
      {
         ErrorLog.logError("PMFramework", "0103", null, "AMOUNT", command);
         throw new ETillAbortOperation((short) 3, (short) 117);
      }
      int amt;
      try
      {
         // The AMOUNT validator has already limited the value to at most 10 digits and the range 0
         // to 2147483647. A value that parseInt cannot handle is therefore a framework error, not
         // bad input.
         amt = Integer.parseInt(amount);
      }
      catch (NumberFormatException nfe)
      {
         throw new ETillFrameworkException();
      }

      // Zero is refused except for the three reversal commands, which are recognised by command
      // name. For example, AMOUNT=0 on REFUND aborts with (7, 117).
      if (amt==0
         && !command.equals("APPROVEREVERSAL")
         && !command.equals("DEPOSITREVERSAL")
         && !command.equals("REFUNDREVERSAL"))
      {
         ErrorLog.logError("PMFramework", "0126", null, amount, command);
         throw new ETillAbortOperation((short) 7, (short) 117);
      }
      else if (amt!=0 && mustBeZero)
      {
         throw new ETillAbortOperation((short) 7, (short) 117);
      }
      if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "PaymentAPI.checkAmount");
   }


   /**
    * Verifies that the amountExponent is correct for the specified currency.
    * @param amountExp10    The amount exponent value to check.
    * @param required          Set to true to ensure AmountExp10 was specified.
    * @param currency           An optional currency to be used to verify the amount exponent value.
    * @return           The amount exponent to be used.
    */
   private String checkAmountExponent(String amountExp10, boolean required, String currency)
      throws ETillAbortOperation
   {
      if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "PaymentAPI.checkAmountExponent");
      // When the exponent is optional and absent, null is returned and the caller keeps its own
      // default.
      if (amountExp10 == null && !required)
         return null;
      String impliedExponent = null;
      if (currency != null)
         impliedExponent = Supervisor.getExponentForCurrency(currency);

      // A given exponent must match the one the currency implies. For example, "3" given where the
      // currency implies "2" aborts with (7, 118).
      if (amountExp10 != null && impliedExponent != null && !amountExp10.equals(impliedExponent))
      {
         ErrorLog.logError("PMFramework", "0107", null, amountExp10, impliedExponent, currency);
         throw new ETillAbortOperation((short) 7, (short) 118);
      }
      // A required exponent that is absent is taken from the currency. If no currency, or no
      // implied exponent, is available, it aborts with (3, 118).
      if (amountExp10 == null)
      {
         if (impliedExponent == null)
            {
            ErrorLog.logError("PMFramework", "0103", null, "AMOUNTEXP10", command);
            throw new ETillAbortOperation((short) 3, (short) 118);
         }
         amountExp10 = impliedExponent;
      }
      if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "PaymentAPI.checkAmountExponent");
      return amountExp10;
   }

   /**
    * Ensures that the contentTypeCharSet parm was set correctly.
    * @param contentTypeCharSet String  String in format of "text/html; charset=KOI8-R"
    */
   private void checkContentTypeCharSet(String contentTypeCharSet)
      throws ETillAbortOperation
   {
      String contentType = null;
      String charset = null;
      if (contentTypeCharSet == null) return;

      // Example: "text/html; charset=KOI8-R" gives the media type "text/html". Only that part is
      // checked, and anything after ";" is not checked.
      StringTokenizer tokenizer = new StringTokenizer(contentTypeCharSet, ";");
      if (tokenizer.hasMoreTokens())
         contentType = tokenizer.nextToken();
      else
         contentType = contentTypeCharSet;

      if (tokenizer.hasMoreTokens())
         charset = tokenizer.nextToken();

      // A value that holds only ";" yields no tokens. It is then tested whole and fails here for
      // lack of a "/".
      if (contentType.indexOf("/") == -1)  //no "/" in contentType, which should be a media type
      {
         ErrorLog.logError("PMFramework", "0127", null, contentTypeCharSet);
         throw new ETillAbortOperation((short) 7, (short) 121);
      }

      String contentSubtype = contentType.substring(contentType.indexOf("/") + 1);
      contentType = contentType.substring(0, contentType.indexOf("/"));

      // Only the top-level type is compared against this list, ignoring case. The subtype may be
      // anything that is not empty.
      if (contentType.equalsIgnoreCase("text")
            || contentType.equalsIgnoreCase("multipart")
            || contentType.equalsIgnoreCase("message")
            || contentType.equalsIgnoreCase("application")
            || contentType.equalsIgnoreCase("image")
            || contentType.equalsIgnoreCase("audio")
            || contentType.equalsIgnoreCase("video"))
      {
         //okay
      }
      else    // bogus contentType, not recognized
      {
         ErrorLog.logError("PMFramework", "0127", null, contentTypeCharSet);
         throw new ETillAbortOperation((short) 7, (short) 121);
      }

      // "text/" passes the type check but is refused here, because the subtype is empty.
      if (contentSubtype.equals("")) // subtype not specified, which is required. Bad contenttype.
      {
         ErrorLog.logError("PMFramework", "0127", null, contentTypeCharSet);
         throw new ETillAbortOperation((short) 7, (short) 121);
      }
   }

   /**
    * Checks that a given merchant and payment system are correctly specified in the Framework
    * @param aMerchant      String   The merchant number of the subject merchant
    * @param aPaymentSystem         String  The name of the subject payment system
    */
   private void isMerchantAndPaymentSystemDefined(String aMerchant, String aPaymentSystem)
   throws ETillAbortOperation
   {
      if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "PaymentAPI.isMerchantAndPaymentSystemDefined");
      FrameworkPaySystemAdmin paymentSystem = FrameworkPaySystemAdmin.obtainObject(aPaymentSystem, aMerchant);
      if (paymentSystem == null)
      {
         ErrorLog.logError("PMFramework", "0106", null, aMerchant, aPaymentSystem);
         throw new ETillAbortOperation((short) 2, (short) 202);
      }
      if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "PaymentAPI.isMerchantAndPaymentSystemDefined");
   }


   /**
    * Compares the currency and amount exponent of the specified amount with the specified order. If any of these are not equal,
    * an error is thrown.
    * @param order Order  The order containing the 'correct' currency and exponent for the comparison
    * @param amount Amount The Amount to be compared with the passed in order.
    * @param command  String  The command being processed - used in the error log.
    */
   private void verifyCurrency(Order order, Amount amount, String command)
   throws ETillAbortOperation
   {
      if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "PaymentAPI.verifyCurrency");
      // Both currency and exponent must equal the order's values. A mismatch in either aborts with
      // primary 9.
      if (amount.getCurrency() != order.getAmount().getCurrency())
      {
         ErrorLog.logError("PMFramework", "0105", null, Integer.toString(amount.getCurrency()),
            command, order.getMerchantName(), order.getOrderNumber(), Integer.toString(order.getAmount().getCurrency()));
         throw new ETillAbortOperation((short) 9, (short) 119);
      }

      if (amount.getAmountExp10() !=  order.getAmount().getAmountExp10())
      {
         ErrorLog.logError("PMFramework", "0123", null, command, order.getMerchantName(), order.getOrderNumber(),
            Integer.toString(order.getAmount().getAmountExp10()),
            Integer.toString(amount.getAmountExp10()));
         throw new ETillAbortOperation((short) 9, (short) 118);
      }
      if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "PaymentAPI.verifyCurrency");
   }


   /**
    * Validates the format of the Listener URL which is specified on Create/Modify Event Listener APIs.
    * @param listenerURL   URL to be validated.
    */
   private String checkListenerURL(String listenerURL)
   throws ETillAbortOperation
   {
      if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "PaymentAPI.checkListenerURL");
      if (listenerURL == null)
      {
         ErrorLog.logError("PMFramework", "0103", null, "LISTENERURL", command);
         throw new ETillAbortOperation((short) 3, (short) 622);
      }
      URL url = null;
      try
      {
         // The URL is decoded only so that it can be parsed. The platform check below is given the
         // value as it was received.
         url = new URL(URLDecoder.decode(listenerURL));
      }
      catch (Exception e)
      {
         throw new ETillAbortOperation((short) 6, (short) 622);
      }
      // Do additional checks to verify that the protocol to be used is supported
      if (!PlatformCode.getMyPlatform().validURL(listenerURL))
         throw new ETillAbortOperation((short) 6, (short) 622);
      // Set port number and host name to a known good value if it is not specified.
      int portNumber = 80;
      if (url.getPort() != -1) portNumber = url.getPort();
      String hostName = "localhost";
      String fileName = url.getFile();
      if (url.getHost() == null || url.getHost().equals(""))
         fileName = "/" + fileName;
      else
         hostName = url.getHost();
      try
      {
         url = new URL(url.getProtocol(), hostName, portNumber, fileName);
      }
      catch (MalformedURLException mue)
      {
         throw new ETillAbortOperation((short) 6, (short) 622);
      }
      if (portNumber > 65535)
         throw new ETillAbortOperation((short) 6, (short) 622);
      if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "PaymentAPI.checkListenerURL");
      return url.toString();
   }

   /**
    * Verifies that the event type keyword is present and is valid.
    * @param keyword The keyword name used in the error log.
    * @param value The event type value.
    * @param returnCode Secondary return code if the value is missing or invalid.
    * @param eventTypeConstant 10 for merchant listeners (type 1 or 2), 3 for SNM listeners (type 3).
    */
   private void checkEventType(String keyword, Integer value, short returnCode, int eventTypeConstant)
   throws ETillAbortOperation
   {
      checkParameterSpecified(keyword, value, returnCode);

      // Event type 10 accepts only 1 or 2, and event type 3 accepts only 3. The EVENTTYPE
      // validator has already limited the value to 1 to 3.
      if (eventTypeConstant == EventConstants.MERCHANT_EVENT && (value.intValue() < EventConstants.STATE_CHANGE_EVENT || value.intValue() > EventConstants.CASSETTE_EVENT))
         throw new ETillAbortOperation((short) 7, returnCode);
      if (eventTypeConstant == EventConstants.NETMGR_EVENT &&  (value.intValue() != EventConstants.NETMGR_EVENT))
         throw new ETillAbortOperation((short) 7, returnCode);
   }

   /**
    * Verifies that socks host and port are specified as a pair. If socks host is passed but socks port is not,
    * then socks port is set to 1080 (default value).
    * @param socksHost String - The socks host value. Host name or IP address.
    * @param socksPort Integer. The socks port.
    *
    */
   private Integer checkSocksPort(String socksHost, Integer socksPort)
   throws ETillAbortOperation
   {
      if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "PaymentAPI.checkSocksPort");
      // Host and port must come as a pair. A host alone gets 1080. A port alone aborts with (31,
      // 630).
      if (socksHost != null && socksPort == null) socksPort = new Integer(1080);
      if (socksHost == null && socksPort != null)
         throw new ETillAbortOperation((short) 31, (short) 630);
      if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "PaymentAPI.checkSocksPort");
      return socksPort;
   }

   /**
    * Checks to see if a parameter value is null and if so throws an error.
    * @param keyword    The keyword name used in the error log.
    * @param value    The value to check.
    * @param returnCode  Secondary return code if the value is missing.
    * @throws ETillAbortOperation if the value is missing.
    */
   private void checkParameterSpecified(String keyword, Object value, short returnCode)
   throws ETillAbortOperation
   {
      // Only null counts as missing. Whether the value is empty or blank is left to the keyword
      // validators.
      if (value == null)
      {
         ErrorLog.logError("PMFramework", "0103", null, keyword, command);
         throw new ETillAbortOperation((short) 3, returnCode);
      }
   }

   /**
    * This method takes the protocol keyword map, retrieves the validation table for the specific cassette
    * and does a processKeywords().
    *
    * @param cassette The cassette for which the protocolDataTable is to be generated.
    * @return ProtocolDataTable
    * @throws ETillAbortOperation
    */
   private ParameterTable generateProtocolDataTable(Cassette cassette)
      throws ETillAbortOperation
   {
      // The protocol keywords are validated against the cassette's own table. If that table is
      // null, processKeywords raises a framework error.
      return processKeywords(cassette.getParameterValidationTable(), protocolKeywords);
   }

   /**
    * Throws exceptions if the pay server is not active, if the specified cassette, merchant and payment system
    * are not defined or not active, or if the specified account is not defined or not active.
    * @param cassetteName   String   The name of the cassette object to be verified
    * @param merchantNumber String   The merchant to be verified
    * @param accountNumber  String   The account to be verified
    * @throws ETillAbortOperation - if any of the specified objects are not defined or active.
    */
   private void checkActiveObjects(String cassetteName, String merchantNumber, String accountNumber)
   throws ETillAbortOperation
   {
      // A missing pay server object is a framework error. An inactive one aborts with (57, 600).
      PayServer payServer = FrameworkPayServer.obtainObject();
      if (payServer == null) throw new ETillFrameworkException();
      if (!payServer.getActive())
         throw new ETillAbortOperation((short) 57, (short) 600);

      // Checks run in this order: pay server, cassette, merchant, payment system, account. The
      // first failure decides the return code: primary 2 for a missing object, 57 for an inactive
      // one, with secondary codes 600 to 604.
      if (cassetteName != null)
      {
         CassetteAdmin cassette = (CassetteAdmin)FrameworkCassetteAdmin.obtainObject(cassetteName);
         if (cassette == null)
            throw new ETillAbortOperation((short) 2, (short) 601);
         if (!cassette.getActive())
            throw new ETillAbortOperation((short) 57, (short) 601);
      }

      if (merchantNumber != null)
      {
         MerchantAdmin merchant = FrameworkMerchantAdmin.obtainObject(merchantNumber);
         if (merchant == null)
            throw new ETillAbortOperation((short) 2, (short) 602);
         if (!merchant.getActive())
            throw new ETillAbortOperation((short) 57, (short) 602);
      }

      // The payment system is checked only when both cassette and merchant are given. The account
      // is checked only within that same condition, so an account number alone is never checked.
      if (merchantNumber != null && cassetteName != null)
      {
         PaySystemAdmin paySystem = FrameworkPaySystemAdmin.obtainObject(cassetteName, merchantNumber);
         if (paySystem == null)
            throw new ETillAbortOperation((short) 2, (short) 603);
         if (!paySystem.getActive())
            throw new ETillAbortOperation((short) 57, (short) 603);
         if (accountNumber != null)
         {
            AccountAdmin account = FrameworkAccountAdmin.obtainObject(cassetteName, merchantNumber, accountNumber);
            if (account == null)
               throw new ETillAbortOperation((short) 2, (short) 604);
            if (!account.getActive())
               throw new ETillAbortOperation((short) 57, (short) 604);
         }
      }
   }


   // This map lists the mapping between each of the commands that can be processed and its associated token value.
   protected static HashMap commandMapping = new HashMap(50);
   /**
    * Each keyword's numeric id. checkPaymentType takes the ids of PAYMENTTYPE (1512) and
    * CASSETTENAME (1527) as its token.
    */
   static HashMap keywordMapping = new HashMap(50);

   // This map pairs each framework keyword with its $-prefixed protocol keyword and back. If either
   // form is specified in the parms, a copy is added under the other form, so the framework and
   // the cassette both see it.

   static HashMap compatibilityMapping = new HashMap(8);

   // This map is used for mapping the keywords to their validators.
   static HashMap typeMapping = new HashMap(50);

   static
   {
      // The token values here must match the case labels in processServletCommand. A command
      // mapped to a token without a case reaches the default branch and raises a framework
      // exception.
      commandMapping.put("RECEIVEPAYMENT", new Integer(1200));
      commandMapping.put("ACCEPTPAYMENT", new Integer(1209));
      commandMapping.put("APPROVE", new Integer(1201));
      commandMapping.put("APPROVEREVERSAL", new Integer(1204));
      commandMapping.put("DEPOSIT", new Integer(1202));
      commandMapping.put("DEPOSITREVERSAL", new Integer(1205));
      commandMapping.put("REFUND", new Integer(1203));
      commandMapping.put("REFUNDREVERSAL", new Integer(1206));
      commandMapping.put("BATCHOPEN", new Integer(1207));
      commandMapping.put("BATCHCLOSE", new Integer(1208));
      commandMapping.put("DELETEBATCH", new Integer(1223));
      commandMapping.put("BATCHPURGE", new Integer(1224));
      commandMapping.put("CLOSEORDER", new Integer(1221));
      commandMapping.put("CANCELORDER", new Integer(1222));
      commandMapping.put("CASSETTECONTROL", new Integer(1219));
      commandMapping.put("ABOUT", new Integer(1280));
      commandMapping.put("STOP", new Integer(1281));
      commandMapping.put("MODIFYPAYSERVER", new Integer(1251));
      commandMapping.put("MODIFYCASSETTE", new Integer(1252));
      commandMapping.put("CREATEMERCHANT", new Integer(1253));
      commandMapping.put("MODIFYMERCHANT", new Integer(1254));
      commandMapping.put("DELETEMERCHANT", new Integer(1255));
      commandMapping.put("CREATEPAYSYSTEM", new Integer(1256));
      commandMapping.put("MODIFYPAYSYSTEM", new Integer(1257));
      commandMapping.put("DELETEPAYSYSTEM", new Integer(1258));
      commandMapping.put("CREATEACCOUNT", new Integer(1259));
      commandMapping.put("MODIFYACCOUNT", new Integer(1260));
      commandMapping.put("DELETEACCOUNT", new Integer(1261));
      commandMapping.put("CREATESYSTEMCASSETTEOBJECT", new Integer(1262));
      commandMapping.put("MODIFYSYSTEMCASSETTEOBJECT", new Integer(1263));
      commandMapping.put("DELETESYSTEMCASSETTEOBJECT", new Integer(1264));
      commandMapping.put("CREATEMERCHANTCASSETTEOBJECT", new Integer(1265));
      commandMapping.put("MODIFYMERCHANTCASSETTEOBJECT", new Integer(1266));
      commandMapping.put("DELETEMERCHANTCASSETTEOBJECT", new Integer(1267));
      commandMapping.put("CREATEMEREVENTLISTENER", new Integer(1268));
      commandMapping.put("MODIFYMEREVENTLISTENER", new Integer(1269));
      commandMapping.put("DELETEMEREVENTLISTENER", new Integer(1270));
      commandMapping.put("CREATESNMEVENTLISTENER", new Integer(1306));
      commandMapping.put("MODIFYSNMEVENTLISTENER", new Integer(1307));
      commandMapping.put("DELETESNMEVENTLISTENER", new Integer(1308));
      commandMapping.put("SETUSERACCESSRIGHTS", new Integer(1277));
      commandMapping.put("DELETE_USER", new Integer(1278));
      commandMapping.put("MODIFYUSERSTATUS", new Integer(1279));
      commandMapping.put("MODIFYSYSPLEX", new Integer(1311));

      // Build the compatibility map.
      compatibilityMapping.put("SUCCESSURL", "$SUCCESSURL");
      compatibilityMapping.put("FAILUREURL", "$FAILUREURL");
      compatibilityMapping.put("CANCELURL", "$CANCELURL");
      compatibilityMapping.put("SERVICEURL", "$SERVICEURL");
      compatibilityMapping.put("ORDERDESCRIPTION", "$ORDERDESCRIPTION");
      compatibilityMapping.put("CHARSET", "$CHARSET");
      compatibilityMapping.put("SPLITALLOWED", "$SPLITALLOWED");
      // Build the reverse compatibility map
      compatibilityMapping.put("$SUCCESSURL", "SUCCESSURL");
      compatibilityMapping.put("$FAILUREURL", "FAILUREURL");
      compatibilityMapping.put("$CANCELURL", "CANCELURL");
      compatibilityMapping.put("$SERVICEURL", "SERVICEURL");
      compatibilityMapping.put("$ORDERDESCRIPTION", "ORDERDESCRIPTION");
      compatibilityMapping.put("$CHARSET", "CHARSET");
      compatibilityMapping.put("$SPLITALLOWED", "SPLITALLOWED");


      // Create the keyword map of String (keyword) to Integer (id)

      keywordMapping.put("MERCHANTNUMBER", new Integer(1501));
      keywordMapping.put("ORDERNUMBER", new Integer(1502));
      keywordMapping.put("PAYMENTNUMBER", new Integer(1503));
      keywordMapping.put("CREDITNUMBER", new Integer(1504));
      keywordMapping.put("CURRENCY", new Integer(1505));
      keywordMapping.put("AMOUNT", new Integer(1506));
      keywordMapping.put("PAYMENTAMOUNT", new Integer(1507));
      keywordMapping.put("AMOUNTEXP10", new Integer(1508));
      keywordMapping.put("APPROVEFLAG", new Integer(1509));
      keywordMapping.put("DEPOSITFLAG", new Integer(1510));
      keywordMapping.put("SPLITALLOWED",new Integer(1511));
      keywordMapping.put("PAYMENTTYPE", new Integer(1512));
      keywordMapping.put("ORDERURL", new Integer(1539));
      keywordMapping.put("SUCCESSURL", new Integer(1513));
      keywordMapping.put("FAILUREURL", new Integer(1514));
      keywordMapping.put("CANCELURL", new Integer(1515));
      keywordMapping.put("SERVICEURL", new Integer(1516));
      keywordMapping.put("ORDERDESCRIPTION", new Integer(1517));
      keywordMapping.put("CHARSET", new Integer(1518));
      keywordMapping.put("BATCHNUMBER", new Integer(1519));
      keywordMapping.put("BATCHID", new Integer(1541));
      keywordMapping.put("FORCE", new Integer(1542));
      keywordMapping.put("DELETEORDER", new Integer(1540));
      keywordMapping.put("ACCOUNTNUMBER", new Integer(1520));
      keywordMapping.put("ETAPIVERSION", new Integer(1521));
      keywordMapping.put("CASSETTECOMMAND", new Integer(1522));
      keywordMapping.put("ETILLHOSTNAME", new Integer(1523));
      keywordMapping.put("CASSETTENAME", new Integer(1527));
      keywordMapping.put("MERCHANTTITLE", new Integer(1528));
      keywordMapping.put("ACCOUNTTITLE", new Integer(1529));
      keywordMapping.put("FINANCIALINSTITUTION", new Integer(1530));
      keywordMapping.put("OBJECTNAME", new Integer(1531));
      keywordMapping.put("ENABLED", new Integer(1532));
      keywordMapping.put("USER", new Integer(1537));
      keywordMapping.put("ROLES", new Integer(1538));
      keywordMapping.put("SYSPLEXFLAG", new Integer(1543));
      keywordMapping.put("NDHOSTNAME", new Integer(1546));
      keywordMapping.put("ADMINHOSTNAME", new Integer(1547));
      keywordMapping.put("PLEXNAME", new Integer(1548));
      keywordMapping.put("PAYMENTGROUPNAME", new Integer(1545)); 
      keywordMapping.put("COMMTYPE", new Integer(1544));
      keywordMapping.put("APAPPROVEFLAG", new Integer(1549));
      keywordMapping.put("APDEPOSITFLAG", new Integer(1550));
      keywordMapping.put("RPAPPROVEFLAG", new Integer(1551));
      keywordMapping.put("RPDEPOSITFLAG", new Integer(1552));
      keywordMapping.put("APPROVALEXPIRATION", new Integer(1553));
      keywordMapping.put("PASSWORD", new Integer(1554));
      keywordMapping.put("NEWPASSWORD", new Integer(1555));
      keywordMapping.put("TRANSACTIONID", new Integer(1556));
      keywordMapping.put("ORDERDATA1", new Integer(1557));
      keywordMapping.put("ORDERDATA2", new Integer(1558));
      keywordMapping.put("ORDERDATA3", new Integer(1559));
      keywordMapping.put("ORDERDATA4", new Integer(1560));
      keywordMapping.put("ORDERDATA5", new Integer(1561));

      // Map each keyword to its validator.
      typeMapping.put("ACCOUNTNUMBER",
         new NumericTokenValidator("ACCOUNTNUMBER",(short) 115));
      // The maximum length is the digit count of Integer.MAX_VALUE, that is 10 for "2147483647".
      // The upper bound is the same value, so checkAmount can parse AMOUNT with Integer.parseInt.
      typeMapping.put("AMOUNT",
         new NumericStringValidator("AMOUNT",(short) 117,
            false, 1, Integer.toString(Integer.MAX_VALUE).length(), new Long(0L), new Long(2147483647L)));
      typeMapping.put("AMOUNTEXP10",
         new NumericStringValidator("AMOUNTEXP10",(short) 118,
            false, 1, 10, new Long(-10L), new Long(10L)));
      typeMapping.put("BATCHNUMBER",
         new NumericTokenValidator("BATCHNUMBER",(short) 114));
      // BATCHID uses the BATCHNUMBER name and code, so errors name BATCHNUMBER either way.
      typeMapping.put("BATCHID",
         new NumericTokenValidator("BATCHNUMBER",(short) 114));
      typeMapping.put("CANCELURL",
         new StringValidator("CANCELURL"/*name*/,(short) 124 /*primary*/,false /*cannot be all blank*/,1,254,ISO8859_1));
      typeMapping.put("CASSETTECOMMAND",
         new StringValidator("CASSETTECOMMAND"/*name*/,(short) 132 /*primary*/,false /*cannot be all blank*/,1,1000,ISO8859_1));
      typeMapping.put("CHARSET",
         new StringValidator("CHARSET"/*name*/,(short) 121 /*primary*/,false /*cannot be all blank*/,1,1000,ISO8859_1));
      typeMapping.put("CREDITNUMBER",
         new NumericTokenValidator("CREDITNUMBER",(short) 113));
      typeMapping.put("CURRENCY",
         new NumericStringValidator("CURRENCY",(short) 119,
            false,1,3,new Long(1L),new Long(999L)));
      typeMapping.put("ETAPIVERSION",
         new IntegerValidator("ETAPIVERSION",(short) 531,false, new Integer(1), new Integer(3)));
      typeMapping.put("FAILUREURL",
         new StringValidator("FAILUREURL"/*name*/,(short) 123 /*primary*/,false /*cannot be all blank*/,1,254,ISO8859_1));
      typeMapping.put("MERCHANTNUMBER",
         new NumericTokenValidator("MERCHANTNUMBER",(short) 110));
      // The handlers read MERCHANTNUMBERS back as a Vector of merchant numbers.
      typeMapping.put("MERCHANTNUMBERS",
         new NumericTokensValidator("MERCHANTNUMBERS",(short) 110));
      typeMapping.put("ORDERDESCRIPTION",
         new ByteArrayValidator("ORDERDESCRIPTION",(short) 120, false, new Integer(16000)));
      typeMapping.put("ORDERNUMBER",
         new NumericTokenValidator("ORDERNUMBER",(short) 111));
      typeMapping.put("PAYMENTAMOUNT",
         new NumericStringValidator("PAYMENTAMOUNT", (short) 126,
            false, 1, Integer.toString(Integer.MAX_VALUE).length(), new Long(0L), new Long(2147483647L)));
      typeMapping.put("PAYMENTNUMBER",
         new NumericTokenValidator("PAYMENTNUMBER",(short) 112));
      typeMapping.put("PAYMENTTYPE",
         new StringValidator("PAYMENTTYPE", (short) 116,false, 1, 64, ISO8859_1));
      typeMapping.put("ORDERURL",
         new StringValidator("ORDERURL"/*name*/,(short) 160 /*primary*/,false /*cannot be all blank*/,1,254,ISO8859_1));
      typeMapping.put("SUCCESSURL",
         new StringValidator("SUCCESSURL"/*name*/,(short) 122 /*primary*/,false /*cannot be all blank*/,1,254,ISO8859_1));
      typeMapping.put("SERVICEURL",
         new StringValidator("SERVICEURL"/*name*/,(short) 131 /*primary*/,false /*cannot be all blank*/,1,254,ISO8859_1));
      // APPROVEFLAG is limited to 0, 1 or 2. beginPayment relies on that range.
      typeMapping.put("APPROVEFLAG",
         new IntegerValidator("APPROVEFLAG",(short) 125,false,new Integer(0), new Integer(2)));
      typeMapping.put("DEPOSITFLAG",
         new BooleanValidator("DEPOSITFLAG",(short) 128,false));
      typeMapping.put("SPLITALLOWED",
         new BooleanValidator("SPLITALLOWED",(short) 127,false));
      typeMapping.put("DELETEORDER",
         new BooleanValidator("DELETEORDER",(short) 165,false));
      typeMapping.put("FORCE",
         new BooleanValidator("FORCE",(short) 172,false));
      typeMapping.put("ETILLHOSTNAME",
         new StringValidator("ETILLHOSTNAME",(short) 611,true/* can be all blank*/,1,254,ISO8859_1));
      typeMapping.put("CASSETTENAME",
         new StringValidator("CASSETTENAME",(short) 615,false,1,64,ISO8859_1));
      typeMapping.put("MERCHANTTITLE",
         new StringValidator("MERCHANTTITLE",(short) 616,true,1,128,"UTF8"));
      typeMapping.put("ACCOUNTTITLE",
         new StringValidator("ACCOUNTTITLE",(short) 617,true,1,255,"UTF8"));
         typeMapping.put("FINANCIALINSTITUTION",
         new StringValidator("FINANCIALINSTITUTION",(short) 618,true,1,255,"UTF8"));
      typeMapping.put("OBJECTNAME",
         new StringValidator("OBJECTNAME",(short) 619,false,1,1000,ISO8859_1));
      typeMapping.put("ENABLED",
         new BooleanValidator("ENABLED",(short) 620,false));
      // The range 1 to 3 covers both listener kinds. checkEventType narrows it per command.
      typeMapping.put("EVENTTYPE",
         new IntegerValidator("EVENTTYPE",(short) 134,false,new Integer(1), new Integer(3)));
      typeMapping.put("SOCKSHOST",
         new StringValidator("SOCKSHOST",(short) 630,true,1,254,ISO8859_1));
      typeMapping.put("SOCKSPORT",
         new IntegerValidator("SOCKSPORT",(short) 623,true,new Integer(1),new Integer(65535)));
      typeMapping.put("LISTENERURL",
         new StringValidator("LISTENERURL",(short) 622,false,1,254,ISO8859_1));
      typeMapping.put("USER",
         new StringValidator("USER",(short) 625,false,1,175,ISO8859_1));
      typeMapping.put("ROLES",
         new StringValidator("ROLES",(short) 624,true,1,16,ISO8859_1));
      typeMapping.put("SYSPLEXFLAG",
         new StringValidator("SYSPLEXFLAG",(short) 214,false,1,256,ISO8859_1));
      typeMapping.put("COMMTYPE",
         new StringValidator("COMMTYPE",(short) 215,true,1,3,ISO8859_1));
      typeMapping.put("PAYMENTGROUPNAME",
         new StringValidator("PAYMENTGROUPNAME",(short) 216,true,1,18,ISO8859_1));   
      typeMapping.put("ADMINHOSTNAME",
         new StringValidator("ADMINHOSTNAME",(short) 217,true,1,255,ISO8859_1));
      typeMapping.put("NDHOSTNAME",
         new StringValidator("NDHOSTNAME",(short) 218,true,1,255,ISO8859_1));
      typeMapping.put("PLEXNAME",
         new StringValidator("PLEXNAME",(short) 219,true,1,18,ISO8859_1));
      typeMapping.put("APAPPROVEFLAG", 
         new IntegerValidator("APAPPROVEFLAG",(short) 1087,false,new Integer(0), new Integer(2))); 
      typeMapping.put("APDEPOSITFLAG", 
         new BooleanValidator("APDEPOSITFLAG",(short) 1088,false));                       
      typeMapping.put("RPAPPROVEFLAG", 
         new IntegerValidator("RPAPPROVEFLAG",(short) 1089,false,new Integer(0), new Integer(2))); 
      typeMapping.put("RPDEPOSITFLAG", 
         new BooleanValidator("RPDEPOSITFLAG",(short) 1090,false));      
      typeMapping.put("APPROVALEXPIRATION",
         new IntegerValidator("APPROVALEXPIRATION",(short) 177,false,new Integer(0), new Integer(365)));

      typeMapping.put("TRANSACTIONID",
         new StringValidator("TRANSACTIONID",(short) 643,false,1, 128, ISO8859_1));
      typeMapping.put("ORDERDATA1",
         new StringValidator("ORDERDATA1",(short) 644,false,1, 254, ISO8859_1));
      typeMapping.put("ORDERDATA2",
         new StringValidator("ORDERDATA2",(short) 645,false,1, 254, "UTF8"));
      typeMapping.put("ORDERDATA3",
         new StringValidator("ORDERDATA3",(short) 646,false,1, 254, "UTF8"));
      typeMapping.put("ORDERDATA4",
         new ByteArrayValidator("ORDERDATA4",(short) 647,false, new Integer(254)));
      typeMapping.put("ORDERDATA5",
         new ByteArrayValidator("ORDERDATA5",(short) 648,false, new Integer(65535)));
      
      // The password values are never traced. traceCommand masks PASSWORD and NEWPASSWORD.
      typeMapping.put("PASSWORD",
         new StringValidator("PASSWORD", (short) 515, false, 1,64, "UTF8"));
      typeMapping.put("NEWPASSWORD",
         new StringValidator("NEWPASSWORD", (short) 518, false, 1,64, "UTF8"));

   }
}
