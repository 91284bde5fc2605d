package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.admin.FrameworkCassetteAdmin;
import com.ibm.etill.framework.cassette.APIResponse;
import com.ibm.etill.framework.cassette.ApprovalExpirationRequest;
import com.ibm.etill.framework.cassette.Cassette;
import com.ibm.etill.framework.cassette.CassetteRequest;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.supervisor.FrameworkSupervisor;
import com.ibm.etill.framework.supervisor.WorkItem;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * WorkItem used for asynchronous processing of the ApprovalExpiration
 * command, either for one cassette or Framework Wide ('all cassettes').
 *
 * Retrieves the expired Payments of a cassette and sends each to the 
 * underlying cassette via a call to the cassette's
 * ApprovalExpiration service.
 * 
 *  */

public final class ApprovalExpirationWorkItem
    implements WorkItem

    {

    private static final String COPYRIGHT = " Licensed Materials - Property" +
        " of Acme Vendor (c) Copyright Acme Vendor 1997, 2001." + 
        "  All Rights Reserved. " + 
        "  US Government Users Restricted Rights" +
        " - Use, duplication or " +
        " disclosure restricted by GSA ADP Schedule" +
        " Contract with Acme Vendor.";

    
    /**
     * Null marks a framework-wide run over every installed cassette, and is also what gets
     * rescheduled after each run.
     */
    private FrameworkCassetteAdmin cassette             = null;
                                            // Cassette that will process
                                            // the approval expiration
    private static final String SEPARATOR
       = System.getProperty("line.separator");

    // *******************************
    // How to call the cassette
    // *******************************

    
    /**
     * Get the the Cassette that will process the cassette approval expiration.
     * 
     * @return the cassette that will process the approval expiration,
     *         or null for a Framework wide approval expiration.
     */
        public Cassette getCassette()
        {
        // Returns null for a framework-wide item instead of dereferencing the null admin.
        return cassette != null ? cassette.getCassette() : null;
        }

    
    /**
     * Executes the cassette approval expiration processing.
     * Calls the cassette ApprovalExpiration service for each
     * expired payment and then reschedules the approval expiration.
     */
    public void doYourWork() throws ETillAbortOperation
        {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "ApprovalExpirationWorkItem.doYourWork");
        
        if (Trace.isAnyoneTracing())
            Trace.traceDebug("MPF", "Current time = " + 
                             (new Date()).toString());
        
        // If cassette is null, then this is a request for the Framework
        // wide approval expiration, otherwise it is for a particular
        // cassette only

        try {
            if (cassette == null)
                {     // iterate through all installed cassettes
                 if (Trace.isAnyoneTracing())
                        Trace.traceDebug("MPF", "Processing doYourWork for all cassettes");
                Hashtable cassetteAdmins = FrameworkCassetteAdmin.getInstalledCassettes();
                Enumeration e = cassetteAdmins.elements();
                // All cassettes that are active
                while (e.hasMoreElements()) 
                     {
                     FrameworkCassetteAdmin fca = (FrameworkCassetteAdmin )e.nextElement();
                     // Inactive cassettes and cassettes without approval expiration support are
                     // skipped. An abort from one cassette leaves this loop, so the remaining
                     // cassettes wait for the next scheduled run.
                     if (fca.getActive())
                        {
                        if (fca.getCassette().isApprovalExpirationSupported())
                            // Cassette is active so do its payments
                            processCassetteApprovalExpirations(fca);
                             }
                     }               
                 }
            else 
                // process one cassette only
            {
                if (Trace.isAnyoneTracing())
                    Trace.traceDebug("MPF", "Processing doYourWork for " + cassette.getCassette().getName());
                // Only the active flag is checked here; the support check is made inside
                // processCassetteApprovalExpirations.
                if (cassette.getActive())
                    // Cassette is active so do its payments
                   processCassetteApprovalExpirations(cassette);
                 
            }

        } catch(ETillAbortOperation abort)
            {
                                     // Trace/Print this so it is easier
                                     // to figure out what went wrong
            System.out.println(abort);
            // Rethrown after printing. The finally block still runs first, so a failed run is
            // rescheduled like a successful one.
            throw abort; // Pass it on
            }
        finally {
            // Reschedule the approval expiration for the cassette
            try {
            // Reschedules with the same cassette, or null for framework-wide, on every exit. Any
            // exception from rescheduling is printed and dropped so that it cannot replace an
            // abort already propagating.
            FrameworkSupervisor.scheduleApprovalExpiration(cassette, false);
            }
            catch (Exception bigbad) {
                System.out.println(bigbad);
            }
        }
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "ApprovalExpirationWorkItem.doYourWork");
            }        
    // *******************************
    // FOR DEBUGGING               --
    // *******************************
    
    /**
     * Returns a debuggable string for this work item.  Includes the
     * cassette name.
     *
     */
    public String toString()
    {
        // WorkItem is an interface, so super.toString() is Object's class-and-hash prefix.
        return super.toString() + SEPARATOR +
               "ApprovalExpirationWorkItem for " + 
               (cassette != null ? this.getCassette().getName() : "all cassettes");
    }
    
    private static boolean first = true;

    /**
     * Constructor for an ApprovalExpiration work item.
     * 
     * @param cassette The cassette to do Approval Expiration,
     *                 or null for all cassettes
     */
    public ApprovalExpirationWorkItem(FrameworkCassetteAdmin cassette)
        {
        if (Trace.isAnyoneTracing())
                Trace.traceFunctionEntry("MPF", "ApprovalExpirationWorkItem.ApprovalExpirationWorkItem");
        
        this.cassette = cassette;
        
        if (Trace.isAnyoneTracing())
                Trace.traceFunctionExit("MPF", "ApprovalExpirationWorkItem.ApprovalExpirationWorkItem");
        }


    /**
     * Runs the ApprovalExpiration duties for ONE cassette
     * as a background operation on the Work Item
     * Processing Thread.  Retrieves the expired payments for that cassette
     * and, for each such payment, calls that same cassette's approval
     * expiration service.
     * Throws an exception if processing stops due to an error condition.
     * 
     * @param cassette The cassette to do Approval Expiration on
     */
    public void processCassetteApprovalExpirations(FrameworkCassetteAdmin cassette)
        throws ETillAbortOperation
        {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "ApprovalExpirationWorkItem.doYourWork");

        Vector expiredPayments=null;
                                            // expired payments
        ApprovalExpirationRequest er
                    = null;                 // ExpirationRequest to call the APIs
        try {
            // Both conditions are checked again here so that direct callers get the same guard as
            // doYourWork.
            if (cassette.getActive() && cassette.getCassette().isApprovalExpirationSupported())
                {
                    expiredPayments= cassette.getExpiredPaymentsForCassette(cassette.getCassette().getName());
                    // The expired payment list is expected to be non-null, even when empty.
                    for (int i=0; i<expiredPayments.size(); i++)
                        {
                        Payment p=(Payment) expiredPayments.elementAt(i);
                        // A fresh request is built for each payment. Its locks are taken and the
                        // dependencies of the payment's order are validated before the cassette is
                        // called.
                        er = new ApprovalExpirationRequest(null,p);
    
                        ((CassetteRequest)er).obtainLocks();
                            // Try to lock the related components
                        FrameworkSupervisor.validateDependencies(((Transaction)p).getOrder());
                                   
                        APIResponse response = new APIResponse(null);
                        cassette.getCassette().service(er,response);
    
                        ((CassetteRequest)er).releaseLocks();
    
                        // Locks are released before the return codes are examined, so a failing
                        // payment does not keep them. The finally block calls releaseLocks again
                        // on the last request, so it runs twice for that one.
                        ReturnCodeStructure returnCodeStructure
                                = response.getReturnCodeStructure();        
    
                        // A null return code structure or a non-zero primary code stops the loop.
                        // Payments earlier in the list have already been serviced by then.
                        if (returnCodeStructure == null)
                            {
                            if (Trace.isAnyoneTracing())
                                Trace.traceDebug("MPF","Approval Expiration returns a null returncode at ApprovalExpirationWorkItem.doYourWork");
                            throw new ETillAbortOperation();
                            }
    
                        if (response.getPrimaryRC() != 0)
                            {
                            throw new ETillAbortOperation(returnCodeStructure);
                            }
                        if (Trace.isAnyoneTracing())
                            Trace.traceDebug("MPF", "Payment expired: "+((Transaction)p).toString());
                        }               
    
                }
            }
        catch(ETillAbortOperation taborterr)
            {
            if (Trace.isAnyoneTracing())
                Trace.traceDebug("MPF", "ETillAbortOperation(" +
                                 taborterr.getPrimaryRC() + "," +
                                 taborterr.getSecondaryRC() + ") is thrown at ApprovalExpirationWorkItem.doYourWork");
            // Traced with both return codes, then passed on unchanged to doYourWork.
            throw taborterr;
            }
        finally {
            if (Trace.isAnyoneTracing())
                Trace.traceDebug("MPF", "ReleaseLocks at ApprovalExpirationWorkItem.doYourWork");
            // er is still null when the cassette is inactive, unsupported, or has no expired
            // payments.
            if (er != null )
                ((CassetteRequest)er).releaseLocks();
            }
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "ApprovalExpirationWorkItem.doYourWork");
        }
    }
