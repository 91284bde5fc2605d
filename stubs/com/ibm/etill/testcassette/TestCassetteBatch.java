package com.ibm.etill.testcassette;

// Stand-in for a payment network's cassette (the cassette named Test): the cassette part of a
// batch. It is not the code of any real network.

import com.ibm.etill.framework.cassette.Cassette;
import com.ibm.etill.framework.cassette.CassetteBatch;

import java.sql.Connection;

/**
 * The network keeps nothing of a batch beyond the framework's own batch row and totals.
 */
public class TestCassetteBatch implements CassetteBatch
{
	private Cassette cassette;

	TestCassetteBatch(Cassette cassette)
	{
		this.cassette = cassette;
	}

	public Cassette cassette() { return cassette; }

	public void createRecord(Connection conn) {}

	public void updateRecord(Connection conn) {}

	public void deleteRecord(Connection conn) {}
}
