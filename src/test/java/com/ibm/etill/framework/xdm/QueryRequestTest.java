/*
 * Exercises the query request and response classes directly, without a servlet. createRows builds
 * a Derby database through TestDatabase, a realm file with four users, and rows in the
 * configuration, order, payment, credit, batch, listener and user tables. run() turns keyword
 * pairs into a Hashtable of String arrays, respond() picks the request and response pair for the
 * command, and the reply's XML is printed to text. The assertions search that text for return
 * codes, objectCount values and element counts. The realm and database are shared by all tests and
 * closed in dropDatabase.
 */
package com.ibm.etill.framework.xdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.etill.framework.ETill;
import com.ibm.etill.framework.archive.FrameworkETillArchive;
import com.ibm.etill.framework.archive.TestDatabase;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payserverapi.PSDefaultRealm;
import com.ibm.etill.xml.parser.TXDocument;

import java.io.File;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The query commands through the request and response classes on a Derby database holding rows
 * inserted here.
 */
public class QueryRequestTest
{
    /**
     * Used by QUERYPAYMENTSERVER and by the user query, which joins realm users with their
     * ETUSERPERMISSIONS rows.
     */
    private static PSDefaultRealm realm;
    private static File realmFile;

    @BeforeClass
    public static void createRows() throws Exception
    {
        String url = TestDatabase.create();
        // createTempFile only gets a unique name; the file is deleted at once, so the realm starts
        // from no file at that path.
        realmFile = File.createTempFile("PSRealm", null);
        realmFile.delete();
        realm = new PSDefaultRealm();
        realm.init(realmFile.getPath());
        realm.addUser("admin", "a");
        realm.addUser("bob", "b");
        // A user name with a quote, later looked up by USER to check that quoted text keeps
        // working.
        realm.addUser("o'neil", "o");
        realm.addUser("carol", "c");
        // No START runs in this JVM, so these framework statics are set here; QUERYCASSETTES
        // relies on Test being in this list.
        ETill.loadableCassettes = new Vector();
        ETill.loadableCassettes.addElement("Test");
        System.setProperty("wpm.includeDir", realmFile.getParent());

        // Every table name is qualified with the schema owner TestDatabase uses.
        String o = TestDatabase.OWNER + ".";
        Connection c = DriverManager.getConnection(url, FrameworkETillArchive.getConnectionProperties());
        try {
            Statement s = c.createStatement();
            // START writes the server's host name into the row (FrameworkPayServer.updateRecord)
            s.executeUpdate("UPDATE " + o + "ETILLCONFIG SET ETILLHOSTNAME = 'localhost'");
            // Two merchants, so QUERYMERCHANTS returns 2 and bob can be mapped to both.
            s.executeUpdate("INSERT INTO " + o + "ETMERCHANTCFG (MERCHANTNUMBER, MERCHANTTITLE) VALUES ('1001', 'One'), ('1002', 'Two')");
            s.executeUpdate("INSERT INTO " + o + "ETPAYSYSCFG (MERCHANTNAME, PAYMENTSYSTEMNAME) VALUES ('1001', 'Test')");
            s.executeUpdate("INSERT INTO " + o + "ETACCOUNTCFG (CASSETTENAME, MERCHANTNUMBER, ACCOUNTNUMBER) VALUES ('Test', '1001', '7')");
            s.executeUpdate("INSERT INTO " + o + "ETEVENTLISTENER (EVENTTYPE, MERCHANTNAME, LISTENERURL) VALUES (1, '1001', 'http://localhost:80/l')");
            s.executeUpdate("INSERT INTO " + o + "ETBATCH (MERCHANTNAME, ACCOUNTNUMBER, BATCHNUMBER, CURRENTSTATE, STATUS, PAYMENTTYPE, TIMECREATED)"
                            + " VALUES ('1001', '7', '1', 0, 0, 'Test', CURRENT_TIMESTAMP)");
            // In ROLES, bob's Y is in position 1 ('.Y..') and o'neil's in position 3; ROLE 1 later
            // matches bob and admin. carol gets no row and so holds no rights. The doubled quote
            // is SQL for o'neil.
            s.executeUpdate("INSERT INTO " + o + "ETUSERPERMISSIONS (USERNAME, ROLES) VALUES ('bob', '.Y..'), ('o''neil', '...Y')");
            // bob gets two rows, which the user query merges into one merchantNumber list.
            s.executeUpdate("INSERT INTO " + o + "ETUSERMERMAPPINGS (USERNAME, MERCHANTNAME) VALUES ('bob', '1001'), ('bob', '1002'), ('o''neil', '1001')");
            // orders 1..3 of merchant 1001, created one second apart; order 2 has a quote in its TRANSACTIONID
            PreparedStatement order = c.prepareStatement("INSERT INTO " + o + "ETORDER (MERCHANTNAME, ORDERNUMBER, TIMECREATED, TIMEMODIFIED,"
                + " AMOUNT, AMOUNTEXP10, CURRENCY, PAYMENTTYPE, CURRENTSTATE, TRANSACTIONID) VALUES ('1001', ?, ?, ?, 500, 2, 840, 'Test', 1, ?)");
            PreparedStatement payment = c.prepareStatement("INSERT INTO " + o + "ETPAYMENT (MERCHANTNAME, ORDERNUMBER, PAYMENTNUMBER, TIMECREATED,"
                + " TIMEMODIFIED, AMOUNT, CURRENTSTATE, CURRENCY, AMOUNTEXP10, PAYMENTTYPE, ORDERTIMECREATED, REFERENCENUMBER, BATCHNUMBER)"
                + " VALUES ('1001', ?, '1', ?, ?, 500, 1, 840, 2, 'Test', ?, ?, '1')");
            // The timestamps are 1000000001000, 1000000002000 and 1000000003000 ms, so the orders
            // sort by creation as 1, 2, 3, which the RETURNATMOST test relies on.
            for (int i = 1; i <= 3; i++) {
                Timestamp t = new Timestamp(1000000000000L + i * 1000L);
                order.setString(1, String.valueOf(i));
                order.setTimestamp(2, t);
                order.setTimestamp(3, t);
                // Order 2's TRANSACTIONID and payment 3's REFERENCENUMBER contain quotes, for the
                // quoting test at the end.
                order.setString(4, (i == 2) ? "it's" : "t" + i);
                order.executeUpdate();
                payment.setString(1, String.valueOf(i));
                payment.setTimestamp(2, t);
                payment.setTimestamp(3, t);
                payment.setTimestamp(4, t);
                payment.setString(5, (i == 3) ? "o'k" : "r" + i);
                payment.executeUpdate();
            }
            // One credit on order 1, the row QUERYCREDITS finds with ORDERNUMBER 1.
            s.executeUpdate("INSERT INTO " + o + "ETCREDIT (MERCHANTNAME, ORDERNUMBER, CREDITNUMBER, TIMECREATED, AMOUNT, CURRENTSTATE, CURRENCY,"
                            + " AMOUNTEXP10, PAYMENTTYPE) VALUES ('1001', '1', '1', CURRENT_TIMESTAMP, 100, 1, 840, 2, 'Test')");
        } finally {
            c.close();
        }
    }

    @AfterClass
    public static void dropDatabase() throws Exception
    {
        realmFile.delete();
        TestDatabase.close();
    }

    private static Hashtable keywords(String[] pairs)
    {
        Hashtable k = new Hashtable();
        // Repeated keys accumulate into one array in the order given. For example, REFERENCENUMBER
        // twice gives {"o'k", "x') OR ('1'='1"}, and KEYSONLY twice gives a two-element array,
        // which the batch query answers with 54,141.
        for (int i = 0; i < pairs.length; i += 2) {
            String[] old = (String[]) k.get(pairs[i]);
            String[] values = new String[(old == null) ? 1 : old.length + 1];
            if (old != null)
                System.arraycopy(old, 0, values, 0, old.length);
            values[values.length - 1] = pairs[i + 1];
            k.put(pairs[i], values);
        }
        return k;
    }

    /** Runs the command as the servlet does and returns the reply document as text. */
    private static String run(String command, String[] pairs) throws Exception
    {
        Hashtable k = keywords(pairs);
        QueryResponse response;
        try {
            // An ETillAbortOperation from a request's parameter checks becomes a reply that
            // carries its codes, so failures are read from the XML just like successes.
            response = respond(command, k);
        } catch (ETillAbortOperation e) {
            response = new QueryResponse(null, e);
        }
        StringWriter out = new StringWriter();
        TXDocument doc = response.getQueryXMLDocument();
        doc.print(out);
        return out.toString();
    }

    private static QueryResponse respond(String command, Hashtable k) throws ETillAbortOperation
    {
        // Any command not named in this chain, QUERYUSERS included, falls through to the user
        // query at the end.
        if (command.equals("QUERYPAYMENTSERVER")) {
            PayServerQueryRequest r = new PayServerQueryRequest(command, k, realm);
            // The payment-server query's object list is read by its first element, cast to
            // PSServerPayServer.
            return new PayServerQueryResponse(r, (PSServerPayServer) r.getObjects().firstElement());
        } else if (command.equals("QUERYMERCHANTS")) {
            MerchantQueryRequest r = new MerchantQueryRequest(command, k);
            return new MerchantQueryResponse(r, r.getObjects());
        } else if (command.equals("QUERYCASSETTES")) {
            CassetteQueryRequest r = new CassetteQueryRequest(command, k);
            return new CassetteQueryResponse(r, r.getObjects());
        } else if (command.equals("QUERYPAYSYSTEMS")) {
            PaymentSystemQueryRequest r = new PaymentSystemQueryRequest(command, k);
            return new PaymentSystemQueryResponse(r, r.getObjects());
        } else if (command.equals("QUERYACCOUNTS")) {
            AccountQueryRequest r = new AccountQueryRequest(command, k);
            return new AccountQueryResponse(r, r.getObjects());
        } else if (command.equals("QUERYORDERS")) {
            OrderQueryRequest r = new OrderQueryRequest(command, k);
            return new OrderQueryResponse(r, r.getObjects());
        } else if (command.equals("QUERYPAYMENTS")) {
            PaymentQueryRequest r = new PaymentQueryRequest(command, k);
            // With WITHORDERS the order request is built from the payment request, so it fetches
            // the orders of the same page of payments; without it, null is passed for the orders.
            Vector orders = r.getWithOrders() ? new OrderQueryRequest(r).getObjects() : null;
            return new PaymentQueryResponse(r, r.getObjects(), orders);
        } else if (command.equals("QUERYCREDITS")) {
            CreditQueryRequest r = new CreditQueryRequest(command, k);
            // Credits are always queried here without orders.
            return new CreditQueryResponse(r, r.getObjects(), null);
        } else if (command.equals("QUERYBATCHES")) {
            BatchQueryRequest r = new BatchQueryRequest(command, k);
            return new BatchQueryResponse(r, r.getObjects());
        } else if (command.equals("QUERYEVENTLISTENERS")) {
            EventListenerQueryRequest r = new EventListenerQueryRequest(command, k);
            return new EventListenerQueryResponse(r, r.getObjects());
        }
        UserInfoQueryRequest r = new UserInfoQueryRequest(command, k, realm);
        return new UserInfoQueryResponse(r, r.getObjects());
    }

    private static int count(String text, String part)
    {
        int n = 0;
        // Each search starts one past the previous hit, so overlapping occurrences are counted
        // too.
        for (int i = text.indexOf(part); i != -1; i = text.indexOf(part, i + 1))
            n++;
        return n;
    }

    private static void assertResult(String xml, int objects, String element)
    {
        // Checks the printed XML for primary code 0, the objectCount value, and that many opening
        // tags of the element; the trailing space keeps longer element names with the same start
        // from counting.
        assertTrue(xml, xml.indexOf("primaryRC=\"0\"") != -1);
        assertTrue(xml, xml.indexOf("objectCount=\"" + objects + "\"") != -1);
        assertEquals(xml, objects, count(xml, "<" + element + " "));
    }

    @Test
    public void eachQueryReturnsItsRowsAsXml() throws Exception
    {
        // The expected counts follow from createRows: one server, two merchants, one cassette, and
        // one pay system, account, batch and listener for merchant 1001.
        assertResult(run("QUERYPAYMENTSERVER", new String[0]), 1, "PSPaymentServer");
        assertResult(run("QUERYMERCHANTS", new String[0]), 2, "PSMerchant");
        assertResult(run("QUERYCASSETTES", new String[] {"CASSETTENAME", "Test"}), 1, "PSCassette");
        assertResult(run("QUERYPAYSYSTEMS", new String[] {"MERCHANTNUMBER", "1001"}), 1, "PSMerchantCassetteSettings");
        assertResult(run("QUERYACCOUNTS", new String[] {"MERCHANTNUMBER", "1001"}), 1, "PSMerchantAccount");
        // Three orders and three payments belong to merchant 1001; the credit is found by order 1
        // alone.
        assertResult(run("QUERYORDERS", new String[] {"MERCHANTNUMBER", "1001"}), 3, "PSOrder");
        assertResult(run("QUERYPAYMENTS", new String[] {"MERCHANTNUMBER", "1001"}), 3, "PSPayment");
        assertResult(run("QUERYCREDITS", new String[] {"ORDERNUMBER", "1"}), 1, "PSCredit");
        assertResult(run("QUERYBATCHES", new String[] {"MERCHANTNUMBER", "1001"}), 1, "PSBatch");
        assertResult(run("QUERYEVENTLISTENERS", new String[] {"EVENTTYPE", "1"}), 1, "PSEventListener");
    }

    @Test
    public void usersQueryJoinsRealmUsersWithTheirRights() throws Exception
    {
        // every realm user; carol has no rights (configuration 2)
        String all = run("QUERYUSERS", new String[0]);
        assertResult(all, 4, "PSUser");
        assertEquals(all, 1, count(all, "configuration=\"2\""));
        // bob's two rows become one user; the rows are sorted by user only, so either merchant order
        assertEquals(all, 1, count(all, "merchantNumber=\"1001,1002\"") + count(all, "merchantNumber=\"1002,1001\""));
        // narrowed by role (admin and bob), by merchant and by realm filter: only users holding rights
        assertResult(run("QUERYUSERS", new String[] {"ROLE", "1"}), 2, "PSUser");
        assertResult(run("QUERYUSERS", new String[] {"MERCHANTNUMBER", "1002"}), 1, "PSUser");
        // FILTER b narrows merchant 1001's users, bob and o'neil, to bob alone.
        assertResult(run("QUERYUSERS", new String[] {"FILTER", "b", "MERCHANTNUMBER", "1001"}), 1, "PSUser");
    }

    @Test
    public void keysOnlyAndReturnAtMostLimitTheResult() throws Exception
    {
        // KEYSONLY 1 gives OrderKey elements instead of PSOrder, and RETURNATMOST 2 cuts the three
        // orders to two.
        String keys = run("QUERYORDERS", new String[] {"MERCHANTNUMBER", "1001", "KEYSONLY", "1", "RETURNATMOST", "2"});
        assertResult(keys, 2, "OrderKey");
        assertEquals(keys, 0, count(keys, "<PSOrder "));
        // ascending creation time: the first two orders
        assertTrue(keys, keys.indexOf("orderNumber=\"1\"") != -1 && keys.indexOf("orderNumber=\"2\"") != -1);
        // the orders of a limited page of payments are those of the page
        String page = run("QUERYPAYMENTS", new String[] {"MERCHANTNUMBER", "1001", "RETURNATMOST", "1", "WITHORDERS", "1"});
        // RETURNATMOST 1 leaves one payment, and WITHORDERS brings only that payment's order, not
        // all three.
        assertResult(page, 1, "PSPayment");
        assertEquals(page, 1, count(page, "<PSOrder "));
    }

    @Test
    public void badParameterAbortsWithItsCode() throws Exception
    {
        // Each row holds the command, then its keyword pairs, then the expected primary and
        // secondary codes as its last two entries. For example, RETURNATMOST 0 expects 7,140, and
        // MINAMOUNT 9 above MAXAMOUNT 5 expects 7,139.
        String[][] cases = {
            {"QUERYMERCHANTS", "MERCHANTNUMBER", "1x", "6", "110"},
            {"QUERYORDERS", "KEYSONLY", "2", "6", "141"},
            {"QUERYORDERS", "RETURNATMOST", "0", "7", "140"},
            {"QUERYORDERS", "MINAMOUNT", "9", "MAXAMOUNT", "5", "7", "139"},
            {"QUERYPAYMENTS", "CREATEBEGINTIME", "2000", "CREATEENDTIME", "1000", "7", "137"},
            {"QUERYCREDITS", "CURRENCY", "0", "7", "119"},
            {"QUERYBATCHES", "KEYSONLY", "1", "KEYSONLY", "1", "54", "141"},
            {"QUERYUSERS", "ROLE", "4", "7", "624"},
        };
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            // Drops the command at the front and the two codes at the end: a row of 5 entries
            // gives 2 pair entries, and a row of 7 gives 4.
            String[] pairs = new String[c.length - 3];
            System.arraycopy(c, 1, pairs, 0, pairs.length);
            String xml = run(c[0], pairs);
            assertTrue(xml, xml.indexOf("primaryRC=\"" + c[c.length - 2] + "\"") != -1);
            assertTrue(xml, xml.indexOf("secondaryRC=\"" + c[c.length - 1] + "\"") != -1);
        }
    }

    @Test
    public void quoteInTextValueDoesNotBreakTheSql() throws Exception
    {
        // Order 2's TRANSACTIONID "it's" is matched as written, quote included.
        assertResult(run("QUERYORDERS", new String[] {"TRANSACTIONID", "it's"}), 1, "PSOrder");
        // The second value would widen the condition if it were pasted into SQL text. Only payment
        // 3 matches, so both values are taken as plain text.
        assertResult(run("QUERYPAYMENTS", new String[] {"REFERENCENUMBER", "o'k", "REFERENCENUMBER", "x') OR ('1'='1"}), 1, "PSPayment");
        // The quoted name reaches the rights lookup intact and finds exactly one user.
        assertResult(run("QUERYUSERS", new String[] {"USER", "o'neil"}), 1, "PSUser");
    }
}
