/*
 * Counts how often each order and batch has been obtained, in two tables keyed by the object
 * itself, and later gives all of those references back through FrameworkSupervisor. obtainOrder
 * and obtainBatch either add an entry with count 1 or raise its count. releaseObjects calls
 * releaseOrder or releaseBatch once per counted reference and then clears the entry. All access is
 * synchronized on the list.
 */
package com.ibm.etill.framework.supervisor;

import com.ibm.etill.framework.payapi.FrameworkBatch;
import com.ibm.etill.framework.payapi.FrameworkOrder;

import java.util.Enumeration;
import java.util.Hashtable;

class BoundObjectList {

    private static String Copyright() {
        return " Licensed Materials - Property of Acme (c) Copyright Acme 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme.";
    }

    private class ListItem {
        private Object object;
        /**
         * Starts at 1 because an item is created only on the first obtain of its object.
         */
        private int referenceCount = 1;

        ListItem(Object object) {
            this.object = object;
        }

        void incrementReferenceCount() {
            referenceCount++;
        }

        Object getObject() {
            return object;
        }

        int getReferenceCount() {
            return referenceCount;
        }

    }

    private Hashtable boundOrders = new Hashtable();
    private Hashtable boundBatches = new Hashtable();

    BoundObjectList() {
    }

    synchronized void obtainOrder(FrameworkOrder order) {
        obtainObject(boundOrders, order);
    }

    synchronized void obtainBatch(FrameworkBatch batch) {
        obtainObject(boundBatches, batch);
    }

    private void obtainObject(Hashtable boundObjects, Object object) {
        // Lookup is by the object itself, so the order's or batch's own equals and hashCode decide
        // whether two obtains count as the same entry.
        ListItem item = (ListItem) boundObjects.get(object);
        if (item == null)
            {
            item = new ListItem(object);
            boundObjects.put(object, item);
        } else {
            item.incrementReferenceCount();
        }
    }

    /**
     * Releases every reference held on the bound order and batch objects
     * and removes them from this list.
     */
    public synchronized void releaseObjects() {
        Enumeration orders = boundOrders.elements();
        while (orders.hasMoreElements()) {
            ListItem item = (ListItem) orders.nextElement();
            FrameworkOrder order = (FrameworkOrder) item.getObject();
            // An order obtained three times gets releaseOrder called three times.
            for (int i = 0; i < item.getReferenceCount(); i++) { // Deduct all references
            	FrameworkSupervisor.releaseOrder(order);
            }
            // Removed after its references are released, so a later releaseObjects call does not
            // release it again.
            boundOrders.remove(order);
        }

        Enumeration batches = boundBatches.elements();
        while (batches.hasMoreElements()) {
            ListItem item = (ListItem) batches.nextElement();
            FrameworkBatch batch = (FrameworkBatch) item.getObject();
            // Batches are released the same way, once per counted obtain, after all orders have
            // been handled.
            for (int i = 0; i < item.getReferenceCount(); i++) { // Deduct all references
            	FrameworkSupervisor.releaseBatch(batch);
            }
            boundBatches.remove(batch);
        }
    }

}
