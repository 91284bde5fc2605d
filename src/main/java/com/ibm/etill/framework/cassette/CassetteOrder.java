package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.archive.Archivable;

/**
 * Cassette-specific part of an order, archived with it. It links the order to its cassette, its
 * account and its batching requirement.
 */
public interface CassetteOrder extends Archivable
{
	/**
	 * Get the cassette object which contains this order.
	 * 
	 * @return cassette object.
	 */
	public Cassette cassette();

	/**
	 * Get the account that this order is linked to.
	 * 
	 * @return String containing the account number
	 */
	public String  accountNumber();

	/**
	 * Check if batches are required to process payments for this order.
	 * 
	 * @return Short indicating the batching requirement.
	 */
	public short batchRequired();
	
}
