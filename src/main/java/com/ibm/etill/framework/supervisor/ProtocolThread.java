package com.ibm.etill.framework.supervisor;

import com.ibm.etill.framework.admin.AccountAdmin;
import com.ibm.etill.framework.admin.FrameworkAccountAdmin;
import com.ibm.etill.framework.admin.FrameworkCassetteAdmin;
import com.ibm.etill.framework.cassette.APIRequest;
import com.ibm.etill.framework.cassette.Cassette;
import com.ibm.etill.framework.cassette.ProtocolRequest;
import com.ibm.etill.framework.cassette.ProtocolResponse;
import com.ibm.etill.framework.io.ComPoint;
import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.ETillRuntimeException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.FrameworkOrder;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.StopCassetteWorkItem;
import com.ibm.etill.framework.platform.PlatformCode;

import java.io.IOException;
import java.util.Vector;

/**
 * This class handles requests from registered cassettes on a registered ComPoint.
 */

public final class ProtocolThread extends PaymentServerThread
{
  private static String Copyright()
  {
    return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
  }

  /**
   * Volatile so that a safeStop call from another thread is seen by the run loop without locking.
   */
  private volatile boolean shouldStop; // a boolean that allows the thread to stop
  private Cassette cassette = null; // the cassette that this thread has been assigned to
  private ComPoint comPoint; // the compoint that this thread is listening to

  private String myName; // the name of this thread

  private static Object localHostMonitor = new Object();

  /**
   * Constructor for new protocol thread.
   * @param threadGroup is the threadGroup within which this thread will exist
   * @param aComPoint is the ComPoint that this thread will listen on.
   * @param cassette is the cassette that this thread has been assigned to.
   * @param name is the name for this thread.
   */

  public ProtocolThread(ThreadGroup threadGroup, ComPoint aComPoint, 
			Cassette cassette, String name) {
    super(threadGroup, name);
    if (Trace.isAnyoneTracing()) 
      Trace.traceFunctionEntry("MPF", "ProtocolThread.ProtocolThread");
    comPoint = aComPoint;
    this.cassette = cassette;
    myName = name;
    shouldStop = false;
    if (Trace.isAnyoneTracing()) 
      Trace.traceFunctionExit("MPF","ProtocolThread.ProtocolThread");
  }

  /**
   * The thread begins in run().
   */
  public void run() {
    if (Trace.isAnyoneTracing()) 
      Trace.traceFunctionEntry("MPF", "ProtocolThread.run");
    boolean done = false;
    
    if (Trace.isAnyoneTracing()) 
      Trace.traceDebug("MPF", myName + " ENTER: ProtocolThread.run().");

    try {
      // Each pass serves one connection. It waits for the connection, lets the cassette build and
      // service a request, then post-processes the order. The loop ends on safeStop, when the
      // platform reports the ComPoint done, or when a runtime error escapes.
      while (!done && !shouldStop) {
	ETillConnection etds = null;
	ProtocolRequest request = null; 
	ProtocolResponse response = null; 

	try {
	  // wait to get network connection to be ready.
	  etds = comPoint.establishConnection();
	  if (Trace.isAnyoneTracing()) 
	    Trace.traceStartWorkItem("MPF", "Start work item on protocol thread");
	  if (Trace.isAnyoneTracing()) 
	    Trace.traceDebug("MPF", "ComPoint Connection Established." + etds.toString() + "");
	
	  try {
	    request = cassette.createProtocolRequest(etds);
	  } catch (ETillAbortOperation aerror) {
	    // Abort is rethrown so it skips the supervisor handling and ends this work item quietly in
	    // the handler below.
	    throw aerror;
	  } catch (Exception e) {
	    FrameworkSupervisor.handleCassetteRuntimeException(cassette, e);
	  }

	  response = new ProtocolResponse(etds);

	  // cassette provides protocol detection and data retrieval 
	  request.obtainLocks();	  
	  try {
	    cassette.service(request, response);
	  } catch (ETillAbortOperation aerror) {
	    throw aerror;
	  } catch (Exception e) {
	    FrameworkSupervisor.handleCassetteRuntimeException(cassette, e);
	  }

	  // Post-processing of order
	  // If we receive an order that is NULL, just trace it
 	  FrameworkOrder order =(FrameworkOrder) request.getOrder();
	  if (order != null) {
	    String accountNumber = ((Order) order).getAccountNumber();
	    if (accountNumber != null) {
              // The settings of the account named by the order may change its auto flags before
              // the approve check below.
              AccountAdmin accountAdmin = FrameworkAccountAdmin.obtainObject(((Order) order).getPaymentSystemName(),
                                                                             ((Order) order).getMerchantNumber(),
                                                                             accountNumber);
	      ((Order) order).adjustAutoFlagsBasedOnAccountSettings(accountAdmin, false);
	    }
	
	    // Approval is scheduled asynchronously only for approve flag 2 together with state 1. Any
	    // other combination leaves the order as the cassette left it.
	    if ((((Order) order).getApproveFlag() == 2) && ((Order) order).getCurrentState() == 1) {
	      FrameworkSupervisor.scheduleAsynchronousApprove(order,((Order)order).getCassetteOrder().cassette(),
	   						      ((APIRequest)((Order)order).getOrderRequestObject()).getFrameworkKeywords(),
	    					        	      ((APIRequest)((Order)order).getOrderRequestObject()).getProtocolData());
	    }
	  } else {
	    if (Trace.isAnyoneTracing()) 
	      Trace.traceDebug("MPF", "Null order received from cassette.");
	  }
	} catch (IOException e1) {
	  // Handle errors caused by cannot connect to COM Point
	  if (Trace.isAnyoneTracing()) 
            Trace.traceDebug("MPF", myName + " inner try:" + e1.toString());
	  // An IOException ends the loop only when the platform says this ComPoint is done. Otherwise
	  // the thread goes back to waiting for the next connection.
	  if (PlatformCode.getMyPlatform().isDone(comPoint))
	    done = true;
	} catch (ETillAbortOperation aborterror) {
	} catch (ETillCassetteException e) {
	  // Stop the failing cassette.
          String paymentSystemName = e.getCassette().getPaymentSystemName();
	  // The failing cassette is stopped by queuing a work item for the service thread, not here.
	  // If queuing is aborted, the failure becomes a framework exception that ends this thread.
	  FrameworkCassetteAdmin admin = FrameworkCassetteAdmin.obtainObject(paymentSystemName);
	  try {
	    if (admin != null) {
	      ServiceThread.addItemToList(new StopCassetteWorkItem(admin));
	    }
	  } catch (ETillAbortOperation aerror) {
	    throw new ETillFrameworkException();
	  }
	  ErrorLog.printStackTrace(e);
	  Object[] parms = new Object[] { paymentSystemName};
	  ErrorLog.logInfo("PMFramework", "0731", parms);
	} catch (Exception e) {
	  // Any other exception is logged with the cassette name and rethrown as a runtime exception.
	  // That leaves the loop and reaches handleRuntimeError.
	  Vector<Object> v = new Vector<Object>();
	  v.addElement(cassette.getPaymentSystemName());
	  v.addElement(e.toString());
	  ErrorLog.log("PMFramework", "0207", v);
	  ErrorLog.printStackTrace(e);
	  if (e instanceof ETillRuntimeException) {
	    throw (ETillRuntimeException) e;
	  }
	  else { 
	      throw new ETillFrameworkException(e.toString());
	  }
	} finally {
	  // Cleanup runs for every outcome: no commit, locks released, connection closed and thread
	  // resources freed, so the next pass starts holding nothing.
	  getCommitPoint().noCommit();
	  if (request != null) { 
	    request.releaseLocks();
	  }
	  if (etds != null) {
	    try {
	      // A close failure is ignored so the remaining cleanup still runs.
	      etds.closeConnection();
	    } catch (IOException e) {
	    } //just try to close, ignore the exception 
	  }

	  releaseResources();
	}

	if (Trace.isAnyoneTracing()) 
	  Trace.traceStartWorkItem("MPF", "Finished work item on protocol thread");
      }
    } catch (ETillRuntimeException el) { 
      FrameworkSupervisor.handleRuntimeError(el);
    }
    catch (ThreadDeath td) {
      // ThreadDeath is rethrown so the thread really terminates after the platform closes its
      // connection.
      PlatformCode.getMyPlatform().myCloseConnectionOnThreadDeath();
      throw new ThreadDeath();
    }

    if (Trace.isAnyoneTracing()) 
      Trace.traceDebug("MPF", "EXIT: " + myName);
    if (Trace.isAnyoneTracing()) 
      Trace.traceFunctionExit("MPF", "ProtocolThread.run");    
  }

  /**
   * This method is used to set the 'shouldStop' boolean to true.
   * In this manner, the thread will stop safely when it is next
   * given control.
   * @throws SecurityException If the current thread cannot modify
   * this thread.
   */

  public void safeStop()  
  {
  // The flag is set only if checkAccess does not throw. The loop sees it only between work items,
  // so a thread blocked in establishConnection stops after that wait ends.
  checkAccess();       
  shouldStop = true;
  }
}
