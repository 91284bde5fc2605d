package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.archive.Archivable;

/**
 * Cassette-specific part of a batch.
 */
public interface CassetteBatch extends Archivable
{
	/**
	 * Get the cassette which owns this batch.
	 * 
	 * @return cassette object.
	 */
	public Cassette cassette();
	
}
