/*
 * Queues record creates, updates and deletes plus bound orders, then ends the unit of work with
 * commit or noCommit.
 */
package com.ibm.etill.framework.archive;

import com.ibm.etill.framework.payapi.Order;

public interface Commitable {
    void addToCreateList( Archivable newItem );
    void addToUpdateList( Archivable newItem );
    void addToDeleteList( Archivable newItem );
    void commit( );
     void noCommit( );
void addToBoundOrders(Order boundOrder);
}
