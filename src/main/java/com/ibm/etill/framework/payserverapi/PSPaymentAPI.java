/*
 * Runs a servlet command through a new PaymentAPI and turns the resulting return code structure
 * into the servlet's ReturnCodes, carrying over the message and cassette name. A framework
 * exception is traced and converted into ReturnCodes built from its primary and secondary error
 * codes, so callers get codes rather than an exception.
 */
package com.ibm.etill.framework.payserverapi;

import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.PaymentAPI;
import com.ibm.etill.framework.payapi.PaymentAPIConstants;
import com.ibm.etill.framework.payapi.ReturnCodeStructure;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

/**
 * This object encapsulates the PaymentApi for the Payment Servlet Framework.
 */
public class PSPaymentAPI implements PaymentAPIConstants, PaymentServletConstants {

  public ReturnCodes doCommand(String cmdString, Hashtable nvPairs) {

    if (Trace.isAnyoneTracing()) { Trace.traceFunctionEntry("MPF", "PSPaymentAPI.doCommand"); }

    ReturnCodes newrc = null;
    try {

    	PaymentAPI payAPI = new PaymentAPI();

      ReturnCodeStructure rc = payAPI.processServletCommand(cmdString, nvPairs);  
      newrc = convertRC(rc);

    } catch (ETillFrameworkException efe) {

    	//log the exception
      if (Trace.isAnyoneTracing()) { 
        StringWriter sw = new StringWriter();
        efe.printStackTrace(new PrintWriter(sw));
        Trace.traceErrorOccurred("MPF", "Error calling PaymentAPI.processServletCommand(): " + sw.toString());       
      }

      //create a new return code structure from the information in the operations error structure
      newrc = new ReturnCodes((short) efe.getPrimaryErrorCode(), (short) efe.getSecondaryErrorCode());

		}

    if (Trace.isAnyoneTracing()) { 
      // Builds the exit trace text, for example 3, 12,<message>; a null result is traced as null.
      StringBuffer rcString = new StringBuffer(8);
      if (newrc == null) 
        rcString.append("null");
      else {
        rcString.append(newrc.rc1).append(", ").append(newrc.rc2);
    	  if (newrc.message != null)
    		  rcString.append(",<message>");
      }
    	Trace.traceFunctionExit("MPF", "PSPaymentAPI.doCommand - rc is " + rcString.toString());
    }
    
    return newrc;
  }

  private ReturnCodes convertRC(ReturnCodeStructure rc) {
    // A null structure passes through as null, and doCommand returns it to its caller unchanged.
    if (rc == null)
      return null;
    ReturnCodes newrc = new ReturnCodes(rc.getPrimaryRC().getReturnCode(), rc.getSecondaryRC().getReturnCode());
    newrc.message = rc.message;
    newrc.cassetteName = rc.getCassetteName();
    return newrc;
	}
}
