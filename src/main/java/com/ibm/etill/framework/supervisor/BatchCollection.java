/*
 * Keeps FrameworkBatch objects by BatchKey in a Cache, plus an index by account of batches in
 * states 0 and 1. Every public method is synchronized on the collection. put caches a batch, binds
 * it to the thread's BoundObjectList when it is in state 3 or 4, and indexes it under merchant
 * number, account number and payment system name when it is in state 0 or 1. get binds any batch
 * it finds, and remove forces the batch out of the cache, binds it and drops it from its account
 * table. The batchesForAccount methods read only that index, so batches in other states never
 * appear in their results.
 */
package com.ibm.etill.framework.supervisor;

import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.BatchKey;
import com.ibm.etill.framework.payapi.FrameworkBatch;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class BatchCollection {

    private static final String COPYRIGHT =
    " Licensed Materials - Property of Acme "
        + "(c) Copyright Acme 1997, 2001.  All Rights Reserved.   "
        + "US Government Users Restricted Rights - "
        + "Use, duplication or  disclosure restricted by GSA ADP "
        + "Schedule Contract with Acme.";

    /**
     * Main store: get, release, put and remove all reach batches through it by BatchKey.
     */
    private Cache batchCache = new Cache(20);

    /**
     * Maps a BatchForAccountKey to a Hashtable from batch number to batch. Only put adds entries
     * (states 0 and 1) and only remove deletes them, so a table can stay in place after it becomes
     * empty.
     */
    private Hashtable openBatchForAccountCache = new Hashtable();

    public BatchCollection() {
    }

    /**
     * Obtain a reference to the specified FrameworkBatch from the Batch Collection.
     * <p>
     *
     * @param   batchKey	Key to the batch currently operating.
     *
     * @return	Reference to the FrameworkBatch.
     */
    public synchronized FrameworkBatch get(BatchKey batchKey) {

        Trace.traceDebug(
            "MPF",
            new String(
                "The batch to be obtained by BatchCollection.get():\n"
                    + batchKey.toString()));

        FrameworkBatch returnBatch = (FrameworkBatch) batchCache.get(batchKey);

        // Each non-null result is recorded in the calling thread's bound list, which counts one
        // more reference every time the same batch is obtained.
        if (returnBatch != null) {
            PaymentServerThread.getBoundObjectList().obtainBatch(returnBatch);
        }

        return returnBatch;

    }

    /**
     * Decrement the reference for a specific FrameworkBatch in the Batch Collection.
     * <p>
     *
     * @param   batchKey	Key to the batch currently operating.
     */
    public synchronized void release(BatchKey batchKey) {

        Trace.traceDebug(
            "MPF",
            new String(
                "The batch to be released by BatchCollection.release():\n"
                    + batchKey.toString()));

        // Only forwards to the cache; the account index is not changed, so a released batch stays
        // listed for its account.
        batchCache.release(batchKey);
    }

    /**
     * Remove the specified FrameworkBatch from the Batch Collection.
     * <p>
     *
     * @param   batchKey	Key to the batch currently operating.
     */
    public synchronized void remove(BatchKey batchKey) {

        Trace.traceDebug(
            "MPF",
            new String(
                "The batch to be forced by BatchCollection.remove():\n"
                    + batchKey.toString()));

        FrameworkBatch batch = (FrameworkBatch) batchCache.force(batchKey);

        // The forced batch is bound to the thread. Its account key is then rebuilt from the
        // batch's own fields in the same order put uses, so the lookup finds the table put
        // created.
        PaymentServerThread.getBoundObjectList().obtainBatch(batch);

        BatchForAccountKey batchForAccountKey =
            new BatchForAccountKey(
                batch.getMerchantNumber(),
                batch.getAccountNumber(),
                batch.getPaymentSystemName());

        Hashtable batchForAccountList =
            (Hashtable) openBatchForAccountCache.get(batchForAccountKey);

        // Only the batch entry is removed; the account's table is kept even when it becomes empty.
        if (batchForAccountList != null) {
            batchForAccountList.remove(batch.getBatchNumber());
        }

    }

    /**
     * Place the specified FrameworkBatch in the Batch Collection.
     * <p>
     *
     * @param   batchKey	Key to the batch currently operating.
     * @param   batch		The batch to be stored.
     */
    public synchronized void put(BatchKey batchKey, FrameworkBatch batch) {

        Trace.traceDebug(
            "MPF",
            new String(
                "The new batch to be added by BatchCollection.put():\n"
                    + batchKey.toString()));

        batchCache.put(batchKey, batch);

        // Batches in states 3 and 4 are bound to the current thread.
        switch (batch.getCurrentState()) {
            // Only states 3 and 4 are bound here; a batch in a state other than 0, 1, 3 or 4 is
            // stored in the cache and nothing more.
            case 3 :
            case 4 :
                {
                    PaymentServerThread.getBoundObjectList().obtainBatch(batch);
                }
        }

        // Batches in states 0 and 1 are indexed by account for lookup.
        switch (batch.getCurrentState()) {
            case 0 :
            case 1 :
                {
                    BatchForAccountKey batchForAccountKey =
                        new BatchForAccountKey(
                            batch.getMerchantNumber(),
                            batch.getAccountNumber(),
                            batch.getPaymentSystemName());
                    Hashtable batchForAccountList =
                        (Hashtable) openBatchForAccountCache.get(batchForAccountKey);
                    // The first open batch for an account creates its table and later ones share
                    // it. Putting the same batch number again replaces the earlier batch.
                    if (batchForAccountList == null) {
                        batchForAccountList = new Hashtable();
                        openBatchForAccountCache.put(batchForAccountKey, batchForAccountList);
                    }
                    batchForAccountList.put(batch.getBatchNumber(), batch);
                }
        }
    }

    /**
     * Returns a table of batches for an account.
     * <p>
     *
     * @param   merchantNumber		Identification of the account.
     * @param   paymentSystemName	Payment Server name.
     * @param   accountNumber		Identification of the account.
     *
     * @return						Hashtable of batches that the account has.
     */
    public synchronized Hashtable batchesForAccount(String merchantNumber, String paymentSystemName, String accountNumber) {

        BatchForAccountKey batchForAccountKey;
        Vector batchesForAccountVector = new Vector();
        Hashtable batchesForAccountTable = null;

        // The arguments are reordered to merchant, account, payment system so the key matches the
        // one built in put.
        batchForAccountKey =
            new BatchForAccountKey(merchantNumber, accountNumber, paymentSystemName);
        batchesForAccountTable =
            (Hashtable) openBatchForAccountCache.get(batchForAccountKey);

        // Returns the live index table when there is one, so a caller's changes reach the index.
        // Otherwise it returns a new empty table that is not stored.
        if (batchesForAccountTable == null)
            batchesForAccountTable = new Hashtable(10);

        return batchesForAccountTable;

    }

    /**
     * Returns a list of batches for an account.
     * <p>
     *
     * @param   accountNumber	Identification of the account.
     *
     * @return				Vector of batches that the account has.
     */
    synchronized Vector batchesForAccount(String accountNumber) {

        Vector batchBag = new Vector();
        FrameworkBatch batch;

        // Scans every account table and matches only the account number, so batches from other
        // merchants or payment systems with that number are included too.
        Enumeration accountBatchTables = openBatchForAccountCache.elements();
        while (accountBatchTables.hasMoreElements()) {
            Hashtable accountBatchTable = (Hashtable) accountBatchTables.nextElement();
            Enumeration batches = accountBatchTable.elements();
            while (batches.hasMoreElements()) {
                batch = (FrameworkBatch) batches.nextElement();
                if (batch.getAccountNumber().equals(accountNumber)) {
                    batchBag.addElement(batch);
                }
            }
        }
        return batchBag;
    }

    /**
     * Returns a list of batches for an account.
     * <p>
     *
     * @param   merchantName		Identification of the account.
     * @param   accountNumber		Identification of the account.
     *
     * @return						Vector of batches that the account has.
     */
    synchronized Vector batchesForAccount(String merchantName, String accountNumber) {

        Vector batchBag = new Vector();
        FrameworkBatch batch;

        Enumeration accountBatchTables = openBatchForAccountCache.elements();
        while (accountBatchTables.hasMoreElements()) {
            Hashtable accountBatchTable = (Hashtable) accountBatchTables.nextElement();
            Enumeration batches = accountBatchTable.elements();
            while (batches.hasMoreElements()) {
                batch = (FrameworkBatch) batches.nextElement();
                // Matches getMerchantName, not the merchant number that the index key is built
                // from.
                if (batch.getAccountNumber().equals(accountNumber) && batch.getMerchantName().equals(merchantName)) {
                    batchBag.addElement(batch);
                }
            }
        }
        return batchBag;
    }

    // An internal key class.
    private static final class BatchForAccountKey extends GenericKey {
		static final long serialVersionUID = 9093465980716236005L;

	    public BatchForAccountKey(String merchantNumber, String accountNumber, String paymentSystemName) {
            keys = new Vector(3);
            keys.addElement(merchantNumber);
            keys.addElement(accountNumber);
            keys.addElement(paymentSystemName);
            hashcodeValue = calculateHashCode();
        }
    }
} // *** End of BatchCollection Class ***
