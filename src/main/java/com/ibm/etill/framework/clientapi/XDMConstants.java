package com.ibm.etill.framework.clientapi;

/**
 * The state names of the payment objects, shared by the server and its clients. The numeric state
 * kept in the database is the index into these arrays; the server writes the name into its XML
 * replies and state events, and a query's STATE or BALANCESTATUS names are turned back into the
 * index. Each name must therefore appear once in its array, and an index must keep its meaning.
 */
public interface XDMConstants
{
    /**
     * 0 received, waiting for the buyer's payment; 1 ordered, approvals may follow (the state an
     * asynchronous approve is scheduled in); 2 some payments deposited, refunds possible; 3 closed;
     * 4 canceled.
     */
    String[] orderStates = { "ORDER_REQUESTED", "ORDER_ORDERED", "ORDER_REFUNDABLE",
                             "ORDER_CLOSED", "ORDER_CANCELED" };

    /**
     * 1, 2, 3 and 6 count as approved amount of the order; a payment in 4 or 5 may be created
     * again under the same number.
     */
    String[] paymentStates = { "PAYMENT_REQUESTED", "PAYMENT_APPROVED", "PAYMENT_DEPOSITED",
                               "PAYMENT_APPROVE_PENDING", "PAYMENT_DECLINED", "PAYMENT_VOID",
                               "PAYMENT_DEPOSIT_PENDING", "PAYMENT_CLOSED" };

    /**
     * A credit in 3 or 4 may be created again under the same number.
     */
    String[] creditStates = { "CREDIT_REQUESTED", "CREDIT_REFUND_PENDING", "CREDIT_REFUNDED",
                              "CREDIT_DECLINED", "CREDIT_VOID", "CREDIT_CLOSED" };

    /** The batch states of payapi.Batch; 2 is kept only for older data. */
    String[] batchStates = { "BATCH_OPENING", "BATCH_OPEN", "BATCH_PENDING_DEPRECATED",
                             "BATCH_CLOSING", "BATCH_CLOSED" };

    /** The balance status of a batch, as payapi.Batch numbers it. */
    String[] batchStatusList = { "BATCH_NOT_YET_BALANCED", "BATCH_BALANCED", "BATCH_OUT_OF_BALANCE" };
}
