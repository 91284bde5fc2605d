package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.cassette.APIResponse;
import com.ibm.etill.framework.cassette.ApproveRequest;
import com.ibm.etill.framework.cassette.Cassette;
import com.ibm.etill.framework.cassette.CassetteRequest;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.supervisor.FrameworkSupervisor;
import com.ibm.etill.framework.supervisor.PaymentServerThread;
import com.ibm.etill.framework.supervisor.WorkItem;

/**
 * WorkItem used for asynchronous processing of the Approve
 * command.
 * 
 *  */

public final class AsynchronousApproveWorkItem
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
     * All four fields are set only by the constructor. toString and doYourWork expect order and
     * cassette to be non-null.
     */
    private Cassette                    cassette;    
    private FrameworkOrder     order;
    private ParameterTable                     frameworkKeywords;
    private ParameterTable                     protocolData;
    
    private static final String SEPARATOR
       = System.getProperty("line.separator");

    // *******************************
    // How to call the cassette
    // *******************************

    
    /**
     * Construct an Asynchronous Approve Work Item containing the
     * parameters of the Approve so that they are available
     * when the work is pulled from the queue.
     * 
     * @param order FrameworkOrder for this Approve.
     * @param cassette Cassette that must process the Approve.
     * @param frameworkKeywords Keywords set by the Framework.
     * @param protocolData Data comming on the Framework protocol.
     */
    public AsynchronousApproveWorkItem(FrameworkOrder order,
                                       Cassette cassette,
                                       ParameterTable frameworkKeywords,
                                       ParameterTable protocolData)
        {
        if (Trace.isAnyoneTracing())
                Trace.traceFunctionEntry("MPF", "AsynchronousApproveWorkItem.AsynchronousApproveWorkItem"); 
        
        this.cassette = cassette;
        this.order    = order;
        this.frameworkKeywords = frameworkKeywords;
        this.protocolData = protocolData;

        if (Trace.isAnyoneTracing())
                Trace.traceFunctionExit("MPF", "AsynchronousApproveWorkItem.AsynchronousApproveWorkItem"); 

        }

    
    /**
     * Get the the Cassette for the AsynchronousApprove
     * 
     * @return the Cassette for the AsynchronousApprove
     */
     public Cassette getCassette()
         {
         return cassette;
         }

    
    /**
     * Executes the Asynch Approve.
     * Creates the payment, calls the cassette and checks the
     * returned return codes.
     */
    public void doYourWork() throws ETillAbortOperation
        {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "AsynchronousApproveWorkItem.doYourWork");
        
        
        ApproveRequest  ar             = null; // ApproveRequest to call cassettes
        Payment payment = null;                 // Payment created to contain the 
                                                // processed amount
        try {
 
            // The currency and exponent come from the order's amount, but the value is the initial
            // payment amount. For an order of 5000 at exponent -2 with an initial payment of 2000,
            // this gives (currency, 2000, -2).
            Amount amount = new Amount (order.getAmount().getCurrency(),    
                order.getInitialPaymentAmount(), order.getAmount().getAmountExp10());
                                                                     // get the amount
     
            // Create a new payment for this cassette. 
            payment = FrameworkSupervisor.createPayment(order, 
                                                    order.getInitialPaymentNumber(),
                                                    amount, protocolData);

            // The payment is created before any locks are taken, which is why the abort path may
            // need to delete it.
            ar = new ApproveRequest(null,             
                                        payment, amount, 
                                        order.getSplitsAllowed(),
                                        order.getDepositFlag(),
                                        order.getBatchNumber(),
                                        frameworkKeywords,
                                        protocolData);

            //Try to lock the related components
            ((CassetteRequest)ar).obtainLocks();
            
            // Dependencies are validated only after the locks are held, so they cannot change
            // before the cassette is called.
            FrameworkSupervisor.validateDependencies(order);
                                         
            APIResponse response = new APIResponse(null);
            cassette.service(ar,response);
                                                
            // Check the return code structure first
            ReturnCodeStructure returnCodeStructure
                    = response.getReturnCodeStructure();
    
            // A null structure aborts with no codes; a non-zero primary code aborts with the
            // cassette's codes.
            if (returnCodeStructure == null)
                {
                if (Trace.isAnyoneTracing())
                        Trace.traceDebug("MPF","Asynchronous Approve returns a null returncode at AsynchronousApproveWorkItem.doYourWork"); 
                throw new ETillAbortOperation();
                }
    
            if (response.getPrimaryRC() != 0)
                {
                throw new ETillAbortOperation(returnCodeStructure);
                }

            }
        catch(ETillAbortOperation taborterr)
            {
            if (Trace.isAnyoneTracing())
                Trace.traceDebug("MPF","ETillAbortOperation(" +
                taborterr.getPrimaryRC()+","+taborterr.getSecondaryRC()+") is thrown at AsynchronousApproveWorkItem.doYourWork"); 
            
            // Pending work on this thread's commit point is dropped first, so the failed approve
            // is not committed along with the order update below.
            PaymentServerThread.getCommitPoint().noCommit();
                               
            // Only a payment created by this transaction is deleted; an existing payment is kept.
            if (payment != null && 
                   ((Transaction) payment).isNewTransaction())
                {
                order.deletePayment(payment);

                }

            // When the order has a persistent fields key, its indicator is reset to 0 and that
            // update alone is committed, so the reset survives the failed approve.
            if (order.getPersistentFieldsKey() != null)
                {  // reset the persistent fields key indicator
                order.setPersistentFieldsKeyIndicator(0);
                PaymentServerThread.getCommitPoint().addToUpdateList(order);

                PaymentServerThread.getCommitPoint().commit();  // Commit this work  
                }                      
            // Rethrown after cleanup so the caller still sees the cassette's return codes.
            throw taborterr;
            }
        finally   {
            if (Trace.isAnyoneTracing())
                   Trace.traceDebug("MPF", "ReleaseLocks at AsynchronousApproveWorkItem.doYourWork");
            // ar is null when the failure happened before the request was built; otherwise locks
            // are released on both the success and failure paths.
            if (ar != null )
                ((CassetteRequest)ar).releaseLocks();
            }
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "AsynchronousApproveWorkItem.doYourWork");
        }
        
        
    /**
     * Accessor method to get the merchant number.
     * 
     * @return MerchantNumber.
     */
    public String getMerchantNumber()
        {return order.getMerchantName(); }

    
    /**
     * Accessor method to get the order id field (unique id for merchant).
     * 
     * @return OrderNumber.
     */
    public String getOrderNumber()
        {return order.getOrderNumber(); }

    
    /**
     * Returns a debuggable string for this work item.  Includes the
     * merchant number, order number, payment number and cassette name.
     *
     */
    public String toString()
    {
        StringBuffer ps= new StringBuffer();
        ps.append("MerchantNumber = " + order.getMerchantName() + SEPARATOR);
        ps.append("OrderNumber = " + order.getOrderNumber() + SEPARATOR);
        // Shows the order's initial payment number, which is the number used to create the payment
        // in doYourWork.
        ps.append("PaymentNumber = " + order.getInitialPaymentNumber() + SEPARATOR);
        ps.append("CassetteName = " + cassette.getName() + SEPARATOR);

        return ps.toString();
    }
}
