package com.ibm.etill.testcassette;

// Stand-in for a payment network's cassette (the cassette named Test): the cassette part of a
// payment or credit. It is not the code of any real network.

import com.ibm.etill.framework.cassette.CassetteTransaction;
import com.ibm.etill.framework.cassette.PurchaseCardData;

import java.sql.Connection;
import java.util.Map;

/**
 * Holds the purchase card data ($PCARD.* and $ITEM.* keywords) given with a payment or credit,
 * while the transaction is in memory. The network's answer (approval code as the reference number,
 * amounts, states) is kept in the transaction's own row, so nothing of this is archived.
 */
public class TestCassetteTransaction implements CassetteTransaction
{
	PurchaseCardData purchaseCardData = null;

	TestCassetteTransaction(Map protocolData)
	{
		if (PurchaseCardData.containsPurchaseCardData(protocolData))
			purchaseCardData = new PurchaseCardData(protocolData);
	}

	public void resetTransaction()
	{
		purchaseCardData = null;
	}

	public void createRecord(Connection conn) {}

	public void updateRecord(Connection conn) {}

	public void deleteRecord(Connection conn) {}
}
