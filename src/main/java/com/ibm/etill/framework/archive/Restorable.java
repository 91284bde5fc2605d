/*
 * Declares restoreRecord for objects that can restore a record, with failure reported as
 * ETillAbortOperation.
 */
package com.ibm.etill.framework.archive;

import com.ibm.etill.framework.payapi.ETillAbortOperation;

public interface Restorable
{
/**
 *	This method restores the record
 *  
 * @exception	com.ibm.etill.framework.payapi.ETillAbortOperation	Error restoring the information
 */
void restoreRecord() throws ETillAbortOperation;

}
