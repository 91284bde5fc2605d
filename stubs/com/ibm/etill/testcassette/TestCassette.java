package com.ibm.etill.testcassette;

// Stand-in for a payment network's cassette: the cassette named Test (the PAYMENTTYPE of the
// samples). It is not the code of any real network. It approves or declines from the card data it
// is given and keeps its books through the framework's own orders, payments, credits and batches.

import com.ibm.etill.framework.ETill;
import com.ibm.etill.framework.admin.Admin;
import com.ibm.etill.framework.admin.AccountAdmin;
import com.ibm.etill.framework.archive.Archivable;
import com.ibm.etill.framework.archive.CommitPoint;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.*;
import com.ibm.etill.framework.cassette.util.CreditCardUtil;
import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.io.HTTPInputStream;
import com.ibm.etill.framework.io.HTTPOutputStream;
import com.ibm.etill.framework.io.MimeInputStream;
import com.ibm.etill.framework.io.ServerSocketComPoint;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.*;
import com.ibm.etill.framework.supervisor.Supervisor;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The Test cassette. Card data comes as the protocol keywords $PAN, $EXPIRY (YYYYMM) and
 * optionally $BRAND; $ACCOUNTNUMBER picks the merchant's account (else the lowest numbered one).
 * A card is approved when its number is of a known brand (matching $BRAND if given) and it has not
 * expired; else the payment is declined (primary code 34, a code chosen here, secondary 205).
 * Buyers' wallets pay RECEIVEPAYMENT orders by an HTTP POST to the protocol port: the setting
 * TestCassettePort (system property first, then the framework settings; default 8611, 0 = any free
 * port, which CASSETTECONTROL STATUS reports), bound on 127.0.0.1. The POST carries a
 * Content-Length and a form body (application/x-www-form-urlencoded, UTF-8) with MERCHANTNUMBER,
 * ORDERNUMBER, $PAN, $EXPIRY and optionally $BRAND; the answer is HTTP 200 (processed, also when
 * declined), 400 or 404 with the body PRIMARYRC=n&amp;SECONDARYRC=n.
 */
public class TestCassette extends Cassette
{
	public static final String PORT_SETTING = "TestCassettePort";
	static final int DEFAULT_PORT = 8611;

	/** Primary return code of a payment the network declined. */
	static final short RC_DECLINED = 34;
	/** Secondary return codes of the cassette's keywords and objects. */
	static final short SRC_PAN = 2001, SRC_EXPIRY = 2002, SRC_ACCOUNT = 2004,
		SRC_OBJECTNAME = 2005, SRC_OBJECTVALUE = 2006, SRC_OBJECT = 2007;

	// States, as indexes of clientapi.XDMConstants' arrays and payapi.Batch's constants.
	static final int ORDER_REQUESTED = 0, ORDER_ORDERED = 1, ORDER_REFUNDABLE = 2,
		ORDER_CLOSED = 3, ORDER_CANCELED = 4;
	static final int PAY_REQUESTED = 0, PAY_APPROVED = 1, PAY_DEPOSITED = 2, PAY_DECLINED = 4, PAY_VOID = 5;
	static final int CREDIT_REQUESTED = 0, CREDIT_REFUND_PENDING = 1, CREDIT_REFUNDED = 2, CREDIT_VOID = 4;
	static final int BATCH_OPENING = 0, BATCH_OPEN = 1, BATCH_CLOSED = 4;
	static final short BATCH_BALANCED = 1, BATCH_OUT_OF_BALANCE = 2;

	private int port = DEFAULT_PORT;
	private ServerSocketComPoint comPoint = null;
	private String messageID = null;
	/** System and merchant cassette objects, by binary-field key. */
	private Hashtable objectStores = new Hashtable();

	public TestCassette() {}

	public boolean isApprovalExpirationSupported() { return true; }

	public void initializeCassette() throws ETillAbortOperation {}

	public void readCassetteConfig() throws ETillAbortOperation
	{
		String value = System.getProperty(PORT_SETTING);
		if (value == null)
			value = ETill.getProperties().getProperty(PORT_SETTING);
		try {
			port = (value == null) ? DEFAULT_PORT : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			port = -1;
		}
	}

	public void verifyConfig() throws ETillAbortOperation
	{
		if (port < 0 || port > 65535)
			throw new ETillAbortOperation((short) 7, (short) 0, PORT_SETTING);
	}

	public Vector createComPoints() throws ETillAbortOperation
	{
		try {
			comPoint = new ServerSocketComPoint(port);
		} catch (IOException e) {
			if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("MPF", "TestCassette: port " + port + ": " + e);
			throw new ETillAbortOperation((short) 14, (short) 0, PORT_SETTING);
		}
		Vector v = new Vector();
		v.addElement(comPoint);
		return v;
	}

	public void destroyComPoints() throws ETillAbortOperation
	{
		if (comPoint != null)
			comPoint.close();
		comPoint = null;
	}

	public void setMessageID(String messageID) { this.messageID = messageID; }

	public void start() {}

	public void shutdown()
	{
		objectStores.clear();
	}

	// ------------------------------------------------------------------ cassette objects

	public CassetteOrder newCassetteOrder(Order order, ParameterTable protocolData) throws ETillAbortOperation
	{
		String account = text(protocolData, "$ACCOUNTNUMBER");
		if (account != null) {
			if (Admin.getAccountAdminObject(paymentSystem, order.getMerchantNumber(), account) == null)
				throw new ETillAbortOperation((short) 2, SRC_ACCOUNT);
		} else {
			Enumeration e = Admin.getAccountAdminObjects(paymentSystem, order.getMerchantNumber());
			while (e.hasMoreElements()) {
				String n = ((AccountAdmin) e.nextElement()).getAccountNumber();
				if (account == null || n.length() < account.length()
					|| (n.length() == account.length() && n.compareTo(account) < 0))
					account = n;
			}
			if (account == null)
				throw new ETillAbortOperation((short) 2, (short) 604);
		}
		return new TestCassetteOrder(this, order, account);
	}

	public CassetteOrder resurrectCassetteOrder(Order order) throws ETillAbortOperation
	{
		TestCassetteOrder co = new TestCassetteOrder(this, order, null);
		co.load();
		return co;
	}

	public CassetteTransaction newCassettePayment(Payment aPayment, ParameterTable protocolData)
	{
		return new TestCassetteTransaction(protocolData);
	}

	public CassetteTransaction resurrectCassettePayment(Payment aPayment)
	{
		return new TestCassetteTransaction(null);
	}

	public CassetteTransaction newCassetteCredit(Credit aCredit, ParameterTable protocolData)
	{
		return new TestCassetteTransaction(protocolData);
	}

	public CassetteTransaction resurrectCassetteCredit(Credit aCredit)
	{
		return new TestCassetteTransaction(null);
	}

	public CassetteBatch newCassetteBatch(Batch aBatch, ParameterTable protocolData)
	{
		return new TestCassetteBatch(this);
	}

	public CassetteBatch resurrectCassetteBatch(Batch aBatch)
	{
		return new TestCassetteBatch(this);
	}

	// ------------------------------------------------------------------ requests

	public void service(CassetteRequest aRequest, CassetteResponse aResponse) throws ETillAbortOperation
	{
		if (aRequest instanceof WalletRequest) {
			serviceWallet((WalletRequest) aRequest, aResponse);
			return;
		}
		APIResponse response = (APIResponse) aResponse;
		short rc = 0;
		if (aRequest instanceof AdminRequest) {
			// Other admin requests come in the midst of the framework's own unit of work, which
			// it commits itself.
			if (serviceAdmin((AdminRequest) aRequest, response))
				commitPoint().commit();
			response.setReturnCodes((short) 0, (short) 0);
			return;
		} else if (aRequest instanceof BatchRequest) {
			serviceBatch((BatchRequest) aRequest);
		} else if (aRequest instanceof PaymentTransactionRequest) {
			rc = serviceTransaction((PaymentTransactionRequest) aRequest);
		} else if (aRequest instanceof OrderRequest) {
			serviceOrder((OrderRequest) aRequest);
		} else {
			throw new ETillAbortOperation((short) 10, (short) 3);
		}
		commitPoint().commit();
		response.setReturnCodes(rc, (short) (rc == 0 ? 0 : 205));
	}

	/** ACCEPTPAYMENT, RECEIVEPAYMENT, CLOSEORDER, CANCELORDER and approval expiration. */
	private void serviceOrder(OrderRequest req) throws ETillAbortOperation
	{
		Order order = req.getOrder();
		int state = order.getCurrentState();
		switch (req.getToken()) {
		case 1200: // RECEIVEPAYMENT: the order waits for the buyer's wallet
			commitPoint().addToCreateList(order);
			break;
		case 1209: { // ACCEPTPAYMENT: the merchant passes the buyer's card
			AcceptPaymentRequest ap = (AcceptPaymentRequest) req;
			takeCard(order, req.getProtocolData());
			order.setCurrentState(ORDER_ORDERED);
			commitPoint().addToCreateList(order);
			if (ap.getApproveFlag()) {
				Payment payment = Supervisor.createPayment(order, order.getInitialPaymentNumber(),
					initialAmount(order), req.getProtocolData());
				// A declined card leaves no order behind: the framework drops it on this code.
				if (!approve(order, payment, ap.getSplitsAllowed(), ap.getDepositFlag(), order.getBatchNumber()))
					throw new ETillAbortOperation(RC_DECLINED, (short) 205);
			}
			break;
		}
		case 1221: // CLOSEORDER
			if (state != ORDER_ORDERED && state != ORDER_REFUNDABLE)
				throw new ETillAbortOperation((short) 11, (short) 204);
			endOrder(order, ORDER_CLOSED, ((CloseOrderRequest) req).getDeleteOrder());
			break;
		case 1222: { // CANCELORDER: only while nothing is approved
			boolean cancelable = (state == ORDER_REQUESTED || state == ORDER_ORDERED);
			Enumeration e = order.allPayments();
			while (e.hasMoreElements()) {
				int s = ((Payment) e.nextElement()).getCurrentState();
				if (s == PAY_APPROVED || s == PAY_DEPOSITED)
					cancelable = false;
			}
			if (!cancelable)
				throw new ETillAbortOperation((short) 11, (short) 204);
			endOrder(order, ORDER_CANCELED, ((CancelOrderRequest) req).getDeleteOrder());
			break;
		}
		case 1553: { // the approval of a payment expired
			Payment payment = ((ApprovalExpirationRequest) req).getPayment();
			long expiry = payment.getAuthorizationExpiry();
			if (expiry > 0 && expiry <= System.currentTimeMillis()) {
				if (payment.getCurrentState() == PAY_APPROVED)
					payment.setCurrentState(PAY_VOID);
				payment.setAuthorizationExpiry(0);
				store(order, payment);
			}
			break;
		}
		default:
			throw new ETillAbortOperation((short) 10, (short) 3);
		}
	}

	private void endOrder(Order order, int state, boolean delete) throws ETillAbortOperation
	{
		if (delete) {
			Supervisor.pruneOrder(order);
		} else {
			order.setCurrentState(state);
			commitPoint().addToUpdateList(order);
		}
	}

	/** APPROVE, DEPOSIT, REFUND and the three reversals. Returns the primary return code. */
	private short serviceTransaction(PaymentTransactionRequest req) throws ETillAbortOperation
	{
		Order order = req.getOrder();
		int amount = req.getAmount().getAmount();
		Payment payment = (req.getTransaction() instanceof Payment) ? (Payment) req.getTransaction() : null;
		Credit credit = (req.getTransaction() instanceof Credit) ? (Credit) req.getTransaction() : null;
		if (order.getCurrentState() == ORDER_CLOSED || order.getCurrentState() == ORDER_CANCELED)
			throw new ETillAbortOperation((short) 11, (short) 204);
		switch (req.getToken()) {
		case 1201: { // APPROVE
			ApproveRequest ar = (ApproveRequest) req;
			boolean ok = approve(order, payment, ar.getSplitsAllowed(), ar.getDepositFlag(), ar.getBatchNumber());
			// An asynchronous approve has no caller to tell; the decline is in the payment's state.
			return (ok || req.getConnection() == null) ? 0 : RC_DECLINED;
		}
		case 1202: // DEPOSIT
			deposit(order, payment, amount, req.getBatchNumber());
			break;
		case 1203: { // REFUND: at most what was deposited and not yet refunded
			if (order.getCurrentState() != ORDER_REFUNDABLE)
				throw new ETillAbortOperation((short) 11, (short) 204);
			if (credit.getCurrentState() != CREDIT_REQUESTED)
				throw new ETillAbortOperation((short) 11, (short) 206);
			int refundable = 0;
			Enumeration e = order.allPayments();
			while (e.hasMoreElements()) {
				Payment p = (Payment) e.nextElement();
				if (p.getCurrentState() == PAY_DEPOSITED)
					refundable += p.getDepositAmount();
			}
			e = order.allCredits();
			while (e.hasMoreElements()) {
				Credit c = (Credit) e.nextElement();
				if (c.getCurrentState() == CREDIT_REFUND_PENDING || c.getCurrentState() == CREDIT_REFUNDED)
					refundable -= c.getAmount();
			}
			if (amount > refundable)
				throw new ETillAbortOperation((short) 7, (short) 117);
			Batch batch = openBatch(order, req.getBatchNumber());
			credit.setReferenceNumber(Supervisor.getUniqueKey());
			credit.setCurrentState(CREDIT_REFUNDED);
			batch.addCredit(credit);
			break;
		}
		case 1204: // APPROVEREVERSAL: lowers the approved amount; 0 voids the payment
			if (payment.getCurrentState() != PAY_APPROVED)
				throw new ETillAbortOperation((short) 11, (short) 205);
			if (amount >= payment.getAmount())
				throw new ETillAbortOperation((short) 7, (short) 117);
			if (amount == 0) {
				payment.setCurrentState(PAY_VOID);
				payment.setAuthorizationExpiry(0);
			} else {
				payment.setAmount(amount);
			}
			break;
		case 1205: { // DEPOSITREVERSAL: while its batch is open
			if (payment.getCurrentState() != PAY_DEPOSITED)
				throw new ETillAbortOperation((short) 11, (short) 205);
			Batch batch = batchOf(order, payment);
			batch.removePayment(payment);
			payment.setDepositAmount(0);
			payment.setCurrentState(PAY_APPROVED);
			settleOrderState(order);
			break;
		}
		case 1206: { // REFUNDREVERSAL: while its batch is open
			if (credit.getCurrentState() != CREDIT_REFUNDED)
				throw new ETillAbortOperation((short) 11, (short) 206);
			Batch batch = batchOf(order, credit);
			batch.removeCredit(credit);
			credit.setCurrentState(CREDIT_VOID);
			break;
		}
		default:
			throw new ETillAbortOperation((short) 10, (short) 3);
		}
		store(order, (payment != null) ? (Transaction) payment : credit);
		return 0;
	}

	/**
	 * Approves the payment if the order's card is good, else declines it. With autoDeposit an
	 * approved payment is deposited at once. The caller commits.
	 */
	private boolean approve(Order order, Payment payment, boolean splitsAllowed, boolean autoDeposit,
		String batchNumber) throws ETillAbortOperation
	{
		if (order.getCurrentState() != ORDER_ORDERED && order.getCurrentState() != ORDER_REFUNDABLE)
			throw new ETillAbortOperation((short) 11, (short) 204);
		if (payment.getCurrentState() != PAY_REQUESTED)
			throw new ETillAbortOperation((short) 11, (short) 205);
		int unapproved = order.getUnapprovedAmount();
		if (payment.getAmount() > unapproved || (!splitsAllowed && payment.getAmount() != unapproved))
			throw new ETillAbortOperation((short) 7, (short) 117);
		TestCassetteOrder co = (TestCassetteOrder) order.getCassetteOrder();
		boolean ok = co.cardOk && co.expiry != null
			&& co.expiry.compareTo(new SimpleDateFormat("yyyyMM").format(new Date())) >= 0;
		if (ok) {
			payment.setReferenceNumber(Supervisor.getUniqueKey());
			payment.setApproveTime(System.currentTimeMillis(), false);
			payment.setCurrentState(PAY_APPROVED);
			if (autoDeposit)
				deposit(order, payment, payment.getAmount(), batchNumber);
		} else {
			payment.setCurrentState(PAY_DECLINED);
		}
		store(order, payment);
		return ok;
	}

	private void deposit(Order order, Payment payment, int amount, String batchNumber) throws ETillAbortOperation
	{
		if (payment.getCurrentState() != PAY_APPROVED)
			throw new ETillAbortOperation((short) 11, (short) 205);
		if (amount > payment.getAmount())
			throw new ETillAbortOperation((short) 7, (short) 117);
		Batch batch = openBatch(order, batchNumber);
		payment.setDepositAmount(amount);
		payment.setAuthorizationExpiry(0);
		payment.setCurrentState(PAY_DEPOSITED);
		batch.addPayment(payment);
		order.setCurrentState(ORDER_REFUNDABLE);
	}

	/** An order still in business is refundable while one of its payments is deposited. */
	private void settleOrderState(Order order)
	{
		if (order.getCurrentState() != ORDER_ORDERED && order.getCurrentState() != ORDER_REFUNDABLE)
			return;
		int state = ORDER_ORDERED;
		Enumeration e = order.allPayments();
		while (e.hasMoreElements())
			if (((Payment) e.nextElement()).getCurrentState() == PAY_DEPOSITED)
				state = ORDER_REFUNDABLE;
		order.setCurrentState(state);
	}

	/**
	 * The open batch of the order's account that a deposit or refund goes into: the one named, or
	 * else an open one, or else a new one.
	 */
	private Batch openBatch(Order order, String batchNumber) throws ETillAbortOperation
	{
		String merchant = order.getMerchantNumber();
		String account = order.getAccountNumber();
		Batch batch = null;
		if (batchNumber != null) {
			batch = Supervisor.retrieveBatch(merchant, batchNumber);
			if (batch == null)
				throw new ETillAbortOperation((short) 2, (short) 207);
		} else {
			Enumeration e = Supervisor.batchesForAccount(merchant, paymentSystem, account).elements();
			while (batch == null && e.hasMoreElements()) {
				Batch b = (Batch) e.nextElement();
				if (b.getCurrentState() == BATCH_OPEN)
					batch = b;
			}
			if (batch == null) {
				batch = Supervisor.createBatch(merchant, account, paymentSystem);
				if (batch == null)
					throw new ETillAbortOperation((short) 2, (short) 207);
				openNewBatch(batch);
			}
		}
		if (batch.getCurrentState() != BATCH_OPEN || !account.equals(batch.getAccountNumber())
			|| !paymentSystem.equals(batch.getPaymentSystemName()))
			throw new ETillAbortOperation((short) 11, (short) 207);
		commitPoint().addToUpdateList(batch);
		return batch;
	}

	/** The batch a deposit or refund went into, which must still be open. */
	private Batch batchOf(Order order, Transaction t) throws ETillAbortOperation
	{
		Batch batch = (t.getBatchNumber() == null) ? null
			: Supervisor.retrieveBatch(order.getMerchantNumber(), t.getBatchNumber());
		if (batch == null || batch.getCurrentState() != BATCH_OPEN)
			throw new ETillAbortOperation((short) 11, (short) 207);
		commitPoint().addToUpdateList(batch);
		return batch;
	}

	private void openNewBatch(Batch batch)
	{
		batch.setCurrentState(BATCH_OPEN);
		batch.setCloseAllowed(true);
		batch.setPurgeAllowed(true);
		commitPoint().addToCreateList(batch);
	}

	/** BATCHOPEN, BATCHCLOSE, DELETEBATCH, BATCHPURGE. */
	private void serviceBatch(BatchRequest req) throws ETillAbortOperation
	{
		Batch batch = req.getBatch();
		String merchant = batch.getMerchantNumber();
		switch (req.getToken()) {
		case 1207: // BATCHOPEN
			if (batch.getCurrentState() != BATCH_OPENING)
				throw new ETillAbortOperation((short) 11, (short) 207);
			openNewBatch(batch);
			return;
		case 1208: { // BATCHCLOSE: the batch is balanced when its totals match what it holds
			if (batch.getCurrentState() != BATCH_OPEN || !batch.getCloseAllowed())
				throw new ETillAbortOperation((short) 11, (short) 207);
			Hashtable sums = new Hashtable();
			Enumeration e = batch.getPaymentList();
			while (e.hasMoreElements()) {
				TransactionKey key = (TransactionKey) e.nextElement();
				Order o = Supervisor.retrieveOrder(merchant, key.getOrderNumber());
				Payment p = (o == null) ? null : o.getPayment(key.getTransactionNumber());
				if (p != null && p.getCurrentState() == PAY_DEPOSITED)
					addSum(sums, o.getAmount(), 0, p.getDepositAmount());
			}
			e = batch.getCreditList();
			while (e.hasMoreElements()) {
				TransactionKey key = (TransactionKey) e.nextElement();
				Order o = Supervisor.retrieveOrder(merchant, key.getOrderNumber());
				Credit c = (o == null) ? null : o.getCredit(key.getTransactionNumber());
				if (c != null && c.getCurrentState() == CREDIT_REFUNDED)
					addSum(sums, o.getAmount(), 2, c.getAmount());
			}
			boolean balanced = true;
			int items = 0;
			e = batch.getTotals();
			while (e.hasMoreElements()) {
				BatchTotalsItem t = (BatchTotalsItem) e.nextElement();
				int[] s = (int[]) sums.get(t.getCurrency() + "/" + t.getAmountExp10());
				items++;
				if (s == null || s[0] != t.getNumberOfPayments() || s[1] != t.getPaymentTotal()
					|| s[2] != t.getNumberOfCredits() || s[3] != t.getCreditTotal())
					balanced = false;
			}
			batch.setBatchStatus((balanced && items == sums.size()) ? BATCH_BALANCED : BATCH_OUT_OF_BALANCE);
			batch.setCloseAllowed(false);
			batch.setTimeClosed(Supervisor.getTimestamp(System.currentTimeMillis()));
			batch.setCurrentState(BATCH_CLOSED);
			break;
		}
		case 1223: // DELETEBATCH: only an empty batch
			if (batch.getPaymentList().hasMoreElements() || batch.getCreditList().hasMoreElements())
				throw new ETillAbortOperation((short) 11, (short) 207);
			Supervisor.removeBatch(batch);
			commitPoint().addToDeleteList(batch);
			return;
		case 1224: { // BATCHPURGE: takes the deposits and refunds out of an open batch again
			if (batch.getCurrentState() != BATCH_OPEN || !batch.getPurgeAllowed())
				throw new ETillAbortOperation((short) 11, (short) 207);
			Enumeration e = batch.getPaymentList();
			while (e.hasMoreElements()) {
				TransactionKey key = (TransactionKey) e.nextElement();
				Order o = Supervisor.retrieveOrder(merchant, key.getOrderNumber());
				Payment p = (o == null) ? null : o.getPayment(key.getTransactionNumber());
				if (p == null)
					continue;
				batch.removePayment(p);
				p.setDepositAmount(0);
				p.setCurrentState(PAY_APPROVED);
				settleOrderState(o);
				commitPoint().addToUpdateList(o);
			}
			e = batch.getCreditList();
			while (e.hasMoreElements()) {
				TransactionKey key = (TransactionKey) e.nextElement();
				Order o = Supervisor.retrieveOrder(merchant, key.getOrderNumber());
				Credit c = (o == null) ? null : o.getCredit(key.getTransactionNumber());
				if (c == null)
					continue;
				batch.removeCredit(c);
				c.setCurrentState(CREDIT_VOID);
				commitPoint().addToUpdateList(o);
			}
			break;
		}
		default:
			throw new ETillAbortOperation((short) 10, (short) 3);
		}
		commitPoint().addToUpdateList(batch);
	}

	/** Counts and sums per currency and exponent: payments at index 0, credits at index 2. */
	private static void addSum(Hashtable sums, Amount orderAmount, int index, int amount)
	{
		String key = orderAmount.getCurrency() + "/" + orderAmount.getAmountExp10();
		int[] s = (int[]) sums.get(key);
		if (s == null)
			sums.put(key, s = new int[4]);
		s[index]++;
		s[index + 1] += amount;
	}

	/**
	 * CASSETTECONTROL (STATUS answers PORT=n, the protocol port), the system and merchant cassette
	 * objects; the other admin requests need nothing of this network. True when there is
	 * something to commit.
	 */
	private boolean serviceAdmin(AdminRequest req, APIResponse response) throws ETillAbortOperation
	{
		int token = req.getToken();
		if (token == 1219) {
			if (!"STATUS".equalsIgnoreCase((String) req.getValue("CASSETTECOMMAND")))
				throw new ETillAbortOperation((short) 7, (short) 132);
			response.setReturnMessage(bytes("PORT=" + (comPoint != null ? comPoint.getLocalPort() : port)));
		} else if (token >= 1262 && token <= 1267) {
			ParameterTable pd = req.getProtocolData();
			String name = (String) req.getValue("OBJECTNAME");
			String value = text(pd, "$OBJECTVALUE");
			if (name == null)
				throw new ETillAbortOperation((short) 3, SRC_OBJECTNAME);
			int op = (token - 1262) % 3; // 0 create, 1 modify, 2 delete
			if (value == null && op != 2)
				throw new ETillAbortOperation((short) 3, SRC_OBJECTVALUE);
			if (token >= 1265 && req.getMerchant() == null)
				throw new ETillAbortOperation((short) 3, (short) 110);
			ObjectStore store = objectStore(token < 1265 ? "TC.SYSTEM"
				: "TC.M." + req.getMerchant().getMerchantNumber());
			if (store.objects.containsKey(name) != (op != 0))
				throw new ETillAbortOperation((short) (op == 0 ? 8 : 2), SRC_OBJECT);
			if (op == 2)
				store.objects.remove(name);
			else
				store.objects.put(name, value);
			commitPoint().addToUpdateList(store);
			return true;
		}
		return false;
	}

	private ObjectStore objectStore(String key) throws ETillAbortOperation
	{
		ObjectStore store = (ObjectStore) objectStores.get(key);
		if (store == null) {
			store = new ObjectStore(key);
			Hashtable t = (Hashtable) ETillArchive.readSerializedObject(ETillArchive.readBinaryField(key));
			if (t != null)
				store.objects = t;
			objectStores.put(key, store);
		}
		return store;
	}

	/** The named cassette objects of the system or of one merchant, archived as one binary field. */
	private static final class ObjectStore implements Archivable
	{
		private String key;
		Hashtable objects = new Hashtable();

		ObjectStore(String key) { this.key = key; }

		public void createRecord(Connection conn) throws ETillAbortOperation { updateRecord(conn); }

		public void updateRecord(Connection conn) throws ETillAbortOperation
		{
			try {
				ETillArchive.deleteBinaryField(key, conn);
				ETillArchive.createBinaryField(ETillArchive.serializeObject(objects), key, conn);
			} catch (SQLException e) {
				throw new ETillAbortOperation((short) 14, (short) 0);
			}
		}

		public void deleteRecord(Connection conn) throws ETillAbortOperation
		{
			try {
				ETillArchive.deleteBinaryField(key, conn);
			} catch (SQLException e) {
				throw new ETillAbortOperation((short) 14, (short) 0);
			}
		}
	}

	// ------------------------------------------------------------------ the buyer's wallet

	/**
	 * A wallet's payment for a RECEIVEPAYMENT order: an HTTP POST whose form body names
	 * MERCHANTNUMBER and ORDERNUMBER and carries the card keywords.
	 */
	static final class WalletRequest extends ProtocolRequest
	{
		static final long serialVersionUID = 1L;
		Hashtable form;

		WalletRequest(ETillConnection connection, Hashtable form) throws ETillAbortOperation
		{
			super(1200, connection, (String) form.get("MERCHANTNUMBER"), (String) form.get("ORDERNUMBER"));
			this.form = form;
		}
	}

	public ProtocolRequest createProtocolRequest(ETillConnection connection) throws ETillAbortOperation
	{
		Hashtable form = new Hashtable();
		try {
			HTTPInputStream http = new HTTPInputStream(connection.getInputStream());
			http.readRequest();
			MimeInputStream mime = new MimeInputStream(connection.getInputStream());
			mime.readMime();
			if (!"POST".equals(http.getRequestMethod()) || mime.getMessage() == null)
				throw new IOException("not a POST with a body");
			StringTokenizer pairs = new StringTokenizer(new String(mime.getMessage(), "ISO8859_1"), "&");
			while (pairs.hasMoreTokens()) {
				String pair = pairs.nextToken();
				int eq = pair.indexOf('=');
				if (eq > 0)
					form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		} catch (Exception e) {
			if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "TestCassette: bad wallet request: " + e);
			reply(connection, 400, (short) 3, (short) 0);
			throw new ETillAbortOperation((short) 3, (short) 0);
		}
		short missing = !form.containsKey("MERCHANTNUMBER") ? (short) 110
			: !form.containsKey("ORDERNUMBER") ? (short) 111 : 0;
		try {
			if (missing != 0)
				throw new ETillAbortOperation((short) 3, missing);
			return new WalletRequest(connection, form);
		} catch (ETillAbortOperation e) {
			reply(connection, (e.getPrimaryRC() == 2) ? 404 : 400, e.getPrimaryRC(), e.getSecondaryRC());
			throw e;
		}
	}

	/**
	 * Takes the card of a RECEIVEPAYMENT order and approves at once if the order asks so. The card
	 * is kept even when the approval fails.
	 */
	private void serviceWallet(WalletRequest req, CassetteResponse response)
	{
		short rc1 = 0, rc2 = 0;
		Order order = req.getOrder();
		try {
			if (!(order.getCassetteOrder() instanceof TestCassetteOrder))
				throw new ETillAbortOperation((short) 2, (short) 204);
			if (order.getMerchantOriginated() || order.getCurrentState() != ORDER_REQUESTED)
				throw new ETillAbortOperation((short) 11, (short) 204);
			takeCard(order, req.form);
			order.setCurrentState(ORDER_ORDERED);
			commitPoint().addToUpdateList(order);
		} catch (ETillAbortOperation e) {
			reply(response.getConnection(), (e.getPrimaryRC() == 2) ? 404 : 400, e.getPrimaryRC(), e.getSecondaryRC());
			return;
		}
		if (order.getApproveFlag() == 1) {
			Payment payment = null;
			try {
				payment = Supervisor.createPayment(order, order.getInitialPaymentNumber(), initialAmount(order), null);
				if (!approve(order, payment, order.getSplitsAllowed(), order.getDepositFlag(), order.getBatchNumber())) {
					rc1 = RC_DECLINED;
					rc2 = 205;
				}
			} catch (ETillAbortOperation e) {
				if (payment != null && payment.isNewTransaction())
					order.deletePayment(payment);
				rc1 = e.getPrimaryRC();
				rc2 = e.getSecondaryRC();
			}
		}
		commitPoint().commit();
		reply(response.getConnection(), (rc1 == 0 || rc1 == RC_DECLINED) ? 200 : 400, rc1, rc2);
	}

	/** Answers the wallet: an HTTP status line and a form body PRIMARYRC=n&amp;SECONDARYRC=n. */
	private static void reply(ETillConnection connection, int status, short rc1, short rc2)
	{
		try {
			byte[] body = bytes("PRIMARYRC=" + rc1 + "&SECONDARYRC=" + rc2);
			OutputStream os = connection.getOutputStream();
			DataOutputStream out = (os instanceof DataOutputStream) ? (DataOutputStream) os : new DataOutputStream(os);
			new HTTPOutputStream(out).writeResponse(status);
			out.write(bytes("Content-Type: application/x-www-form-urlencoded\r\nContent-Length: "
				+ body.length + "\r\n\r\n"));
			out.write(body);
			out.flush();
		} catch (IOException e) {
			if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "TestCassette: reply not sent: " + e);
		}
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * Records the buyer's card on the order: its brand (by the number's brand checks), whether the
	 * number fits $BRAND, and its expiry.
	 */
	private void takeCard(Order order, Map card) throws ETillAbortOperation
	{
		String pan = text(card, "$PAN");
		String expiry = text(card, "$EXPIRY");
		String brand = text(card, "$BRAND");
		if (pan == null)
			throw new ETillAbortOperation((short) 3, SRC_PAN);
		if (expiry == null)
			throw new ETillAbortOperation((short) 3, SRC_EXPIRY);
		if (!digits(pan) || pan.length() < 12 || pan.length() > 19)
			throw new ETillAbortOperation((short) 7, SRC_PAN);
		if (!digits(expiry) || expiry.length() != 6 || Integer.parseInt(expiry.substring(4)) < 1
			|| Integer.parseInt(expiry.substring(4)) > 12)
			throw new ETillAbortOperation((short) 7, SRC_EXPIRY);
		String brandName = CreditCardUtil.getBrandName(pan);
		boolean ok;
		if (brand == null)
			ok = !CreditCardUtil.BRANDNAME_UNKNOWN.equals(brandName);
		else if (brand.equalsIgnoreCase(CreditCardUtil.BRANDNAME_VISA))
			ok = CreditCardUtil.isVisa(pan);
		else if (brand.equalsIgnoreCase(CreditCardUtil.BRANDNAME_MASTERCARD))
			ok = CreditCardUtil.isMasterCard(pan);
		else if (brand.equalsIgnoreCase(CreditCardUtil.BRANDNAME_DISCOVER))
			ok = CreditCardUtil.isDiscover(pan);
		else if (brand.equalsIgnoreCase(CreditCardUtil.BRANDNAME_AMEX) || brand.equalsIgnoreCase("AMEX"))
			ok = CreditCardUtil.isAMEX(pan);
		else
			ok = false;
		TestCassetteOrder co = (TestCassetteOrder) order.getCassetteOrder();
		co.cardOk = ok;
		co.expiry = expiry;
		order.setCardholderID(brandName);
	}

	private static boolean digits(String s)
	{
		for (int i = 0; i < s.length(); i++)
			if (!Character.isDigit(s.charAt(i)))
				return false;
		return true;
	}

	private static Amount initialAmount(Order order)
	{
		return new Amount(order.getAmount().getCurrency(), order.getInitialPaymentAmount(),
			order.getAmount().getAmountExp10());
	}

	/** Queues the order for update and a new transaction for creation. */
	private static void store(Order order, Transaction t)
	{
		if (t != null && t.isNewTransaction()) {
			commitPoint().addToCreateList(t);
			t.setNewTransaction(false);
		}
		commitPoint().addToUpdateList(order);
	}

	private static CommitPoint commitPoint()
	{
		return Supervisor.getThreadCommitPoint();
	}

	/** A keyword's value: validated keywords are Strings, the others ISO-8859-1 bytes. */
	static String text(Map table, String key)
	{
		Object v = (table == null) ? null : table.get(key);
		if (v instanceof byte[])
			return new String((byte[]) v, StandardCharsets.ISO_8859_1);
		return (v == null) ? null : v.toString();
	}

	private static byte[] bytes(String s)
	{
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}
}
