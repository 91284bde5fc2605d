package com.ibm.etill.testcassette;

// Stand-in for a payment network's cassette (the cassette named Test): the cassette part of an
// order. It is not the code of any real network.

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.Cassette;
import com.ibm.etill.framework.cassette.CassetteOrder;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Order;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * The account an order is booked to and what the network learned of the buyer's card: its expiry
 * (YYYYMM) and whether its number passed the brand checks. The card's brand is kept by the order
 * itself (Order.setCardholderID). Archived as one binary field keyed by merchant and order number.
 */
public class TestCassetteOrder implements CassetteOrder
{
	private TestCassette cassette;
	private Order order;
	String accountNumber;
	String expiry = null;
	boolean cardOk = false;

	TestCassetteOrder(TestCassette cassette, Order order, String accountNumber)
	{
		this.cassette = cassette;
		this.order = order;
		this.accountNumber = accountNumber;
	}

	public Cassette cassette() { return cassette; }

	public String accountNumber() { return accountNumber; }

	/** Deposits and refunds of this network always go into a batch. */
	public short batchRequired() { return 1; }

	private String key()
	{
		return "TC." + order.getMerchantNumber() + "." + order.getOrderNumber();
	}

	/** Reads the record of an order resurrected from the archive. */
	void load() throws ETillAbortOperation
	{
		Hashtable t = (Hashtable) ETillArchive.readSerializedObject(ETillArchive.readBinaryField(key()));
		if (t != null) {
			accountNumber = (String) t.get("ACCOUNT");
			expiry = (String) t.get("EXPIRY");
			cardOk = t.containsKey("CARDOK");
		}
	}

	public void createRecord(Connection conn) throws ETillAbortOperation
	{
		Hashtable t = new Hashtable();
		if (accountNumber != null) t.put("ACCOUNT", accountNumber);
		if (expiry != null) t.put("EXPIRY", expiry);
		if (cardOk) t.put("CARDOK", "1");
		try {
			ETillArchive.createBinaryField(ETillArchive.serializeObject(t), key(), conn);
		} catch (SQLException e) {
			ErrorLog.logError("PMFramework", "0202", e, order.getOrderNumber(), order.getMerchantNumber(), e.toString());
			throw new ETillAbortOperation((short) 14, (short) 0);
		}
	}

	public void updateRecord(Connection conn) throws ETillAbortOperation
	{
		deleteRecord(conn);
		createRecord(conn);
	}

	public void deleteRecord(Connection conn) throws ETillAbortOperation
	{
		try {
			ETillArchive.deleteBinaryField(key(), conn);
		} catch (SQLException e) {
			ErrorLog.logError("PMFramework", "0203", e, order.getOrderNumber(), order.getMerchantNumber(), e.toString());
			throw new ETillAbortOperation((short) 14, (short) 0);
		}
	}
}
