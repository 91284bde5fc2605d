/*
 * Contract for objects that insert, update or delete their own stored record on a caller-supplied
 * connection.
 */
package com.ibm.etill.framework.archive;

import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.sql.Connection;

public interface Archivable 
{
	void createRecord( Connection conn )
		throws ETillAbortOperation;
	void updateRecord( Connection conn )
		throws ETillAbortOperation;
	void deleteRecord( Connection conn )
		throws ETillAbortOperation;
}
