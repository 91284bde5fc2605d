package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.Credit;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Payment;
import com.ibm.etill.framework.payapi.Transaction;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Request to MPF Server to perform a payment transaction.
 */
public class PaymentTransactionRequest extends OrderRequest {
    static final long serialVersionUID = 8273586332962927677L;

    private static String Copyright() {
        return " Licensed Materials - Property of Acme (c) Copyright Acme Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";
    }

    /**
     * Constructor for requests from MPF client to the MPF server.
     *
     * Objects of this type represent a complete request to the MPF server
     * to perform a payment transaction. A request contains 
     * all that is needed to process it, independent of prior requests.
     *
     * @param requestType The type of the request.
     * @param connection The object representing the I/O connection with the
     *        MPF client.
     * @param transaction The object representing the transaction to be 
     *        processed.
     * @param amount The amount of the transaction
     * @param batchOperation Indicates if the request represents a batch 
     *        operation
     * @param batchNumber The batch to be associated with the request
     * @param frameworkKeywords A table containing the keywords and associated values
     *        that the MPF needs.
     * @param protocolData A table containing the keywords and associated values
     *        that the cassette needs.
     *
     * @exception ETillAbortOperation Thrown if the request could not be created.
     */
    protected PaymentTransactionRequest(int requestType, 
                         ETillConnection   connection,
                         Transaction       transaction,
                         Amount            amount,
                         boolean           batchOperation,
                         String            batchNumber,
                         ParameterTable    frameworkKeywords,
                         ParameterTable    protocolData)
            throws ETillAbortOperation {
        // The order passed up is taken from the transaction, so transaction must be non-null here.
        // The superclass then holds the order that readObject later searches for the transaction.
        super(requestType, connection, transaction.getOrder(),
              batchOperation, batchNumber, frameworkKeywords, protocolData);
        this.transaction = transaction;
        this.amount = amount;
    }


    /////////////// data

    private Transaction transaction = null;     // Serialized by transaction number
    /**
     * Written behind a presence flag, so a null amount survives a round trip.
     */
    private Amount      amount      = null;     // Serialized with normal Java method


    /////////////// methods

    /**
     * Get the payment transaction amount.
     * @return Get the payment transaction amount 
     */
    public final Amount getAmount() {
        return amount;
    }

    /**
     * Get the payment transaction.
     * @return Get the payment transaction 
     */
    public final Transaction getTransaction() {
        return transaction;
    }


    /**
     * Transaction types
     */
    private final int TRANSACTION_TYPE_NONE    = 0;
    /**
     * These values are the wire format written by writeObject and tested by readObject; changing
     * them makes streams written earlier unreadable.
     */
    private final int TRANSACTION_TYPE_PAYMENT = 1;
    private final int TRANSACTION_TYPE_CREDIT  = 2;


    /**
     * Serialize this object.
     * The Transaction is written as its type followed by its transaction
     * number; the Amount, if present, with the standard Java method.
     */
    private void writeObject(ObjectOutputStream out) 
                    throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) 
            Trace.traceFunctionEntry("MPF", "PaymentTransactionRequest.writeObject");

        try {
            if (transaction == null) {
                out.writeInt(TRANSACTION_TYPE_NONE);
            }

            // Only a Payment or a Credit can be written; any other transaction aborts
            // serialization with an exception.
            if (transaction instanceof Payment) {
                out.writeInt(TRANSACTION_TYPE_PAYMENT);
            } else if (transaction instanceof Credit) {
                out.writeInt(TRANSACTION_TYPE_CREDIT);
            } else {
                throw new ETillFrameworkException(
                    "PaymentTransactionRequest.writeObject: invalid Transaction type");
            }

            // The number is the only part of the transaction that is written. The reader resolves
            // it against the order, so the Payment or Credit must still be in that order when
            // read.
            if (transaction != null) {
                out.writeUTF(transaction.getTransactionNumber());
            }
            
            // A leading boolean marks whether an Amount object follows; readObject reads the same
            // flag before reading the object.
            if (amount != null) {
                out.writeBoolean(true);
                out.writeObject(amount);
            } else {
                out.writeBoolean(false);
            }

        } catch (IOException e) {
            if (Trace.isAnyoneTracing()) 
                Trace.traceErrorOccurred("MPF", 
                    "PaymentTransactionRequest.writeObject: Exception: "+e.toString());
            // IOException is reported as ETillAbortOperation, the only exception this method
            // declares.
            throw new ETillAbortOperation();
        }
        if (Trace.isAnyoneTracing()) 
            Trace.traceFunctionExit("MPF", "PaymentTransactionRequest.writeObject");
    }


    /**
     * Deserialize this object.
     * The Amount is read with the standard Java method.
     * Once we have the transaction number we look up the Transaction in our Order.
     */
    private void readObject(ObjectInputStream in) 
                    throws ETillAbortOperation {
        if (Trace.isAnyoneTracing()) 
            Trace.traceFunctionEntry("MPF", "PaymentTransactionRequest.readObject");
        try {
            // Fields are read in exactly the order writeObject wrote them: type, number, amount
            // flag, amount.
            int trxType = in.readInt();

            // The order comes from superclass state restored before this method runs; without it
            // the transaction number cannot be resolved.
            if (getOrder() == null) {
                throw new ETillFrameworkException(
                    "PaymentTransactionRequest.readObject: missing Order object");
            }

            String trxNumber = null;
            // A NONE type has no number after it, matching the writer, which writes the number
            // only for a non-null transaction.
            if (trxType != TRANSACTION_TYPE_NONE) {
                trxNumber = in.readUTF();
                if (trxType == TRANSACTION_TYPE_PAYMENT) {
                    // The Payment or Credit is looked up by number in the order rather than read
                    // from the stream.
                    transaction = getOrder().getPayment(trxNumber);
                } else if (trxType == TRANSACTION_TYPE_CREDIT) {
                    transaction = getOrder().getCredit(trxNumber);
                } else {
                    throw new ETillFrameworkException(
                        "PaymentTransactionRequest.readObject: invalid Transaction type: "+trxType);
                }
            }

            if (in.readBoolean()) {
                amount = (Amount)in.readObject();
            }
        } catch (IOException e) {
            if (Trace.isAnyoneTracing()) 
                Trace.traceErrorOccurred("MPF", 
                    "PaymentTransactionRequest.readObject: Exception: "+e.toString());
            throw new ETillAbortOperation();
        } catch (ClassNotFoundException e) {
            if (Trace.isAnyoneTracing()) 
                Trace.traceErrorOccurred("MPF", 
                    "PaymentTransactionRequest.readObject: Exception: "+e.toString());
            throw new ETillAbortOperation();
        }
        if (Trace.isAnyoneTracing()) 
            Trace.traceFunctionExit("MPF", "PaymentTransactionRequest.readObject");
    }
}
