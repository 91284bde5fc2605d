/*
 * Starts the framework once for the whole class on a new Derby database. run() sends admin
 * commands through PaymentAPI and returns their primary and secondary codes as a two-element
 * array. The tests create merchants, pay systems and accounts to check that parents are required
 * and duplicates refused. They then give a user merchant-admin rights and call
 * AccessControl.checkAccess directly on that user. All tests share one database, so each uses its
 * own merchant numbers.
 */
package com.ibm.etill.framework.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.etill.framework.ETill;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.payapi.PaymentAPI;
import com.ibm.etill.framework.payapi.ReturnCodeStructure;
import com.ibm.etill.framework.payserverapi.AccessControl;
import com.ibm.etill.framework.payserverapi.EasyAbort;
import com.ibm.etill.framework.payserverapi.ReturnCodes;
import com.ibm.etill.framework.payserverapi.UserInfo;
import com.ibm.etill.framework.supervisor.PaymentServerThread;

import java.io.File;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The admin commands through PaymentAPI on a framework started by ETill on a new Derby
 * database, and the role check of AccessControl on the rights they store.
 */
public class AdminCommandsTest
{
    private static File dir;

    @BeforeClass
    public static void startFramework() throws Exception
    {
        // The temporary file gives a unique name and is then deleted, freeing the path for the
        // Derby database directory beneath it.
        dir = File.createTempFile("admintest", "");
        dir.delete();
        Properties settings = new Properties();
        settings.setProperty(ETill.DB_DRIVER, "org.apache.derby.jdbc.EmbeddedDriver");
        settings.setProperty(ETill.DB_URL, "jdbc:derby:" + new File(dir, "db").getPath() + ";create=true");
        // Admin classes read the owner when they load; keep the one already in use in this JVM.
        settings.setProperty(ETill.DB_OWNER, ETillArchive.geteTillDatabaseOwner());
        settings.setProperty(ETill.DB_USERID, "etill");
        settings.setProperty(ETill.DB_MAX_CONNECTIONS, "4");
        settings.setProperty(ETill.SERVICE_THREADS, "1");
        // Every test depends on this start succeeding with a primary code of 0.
        ReturnCodes rc = ETill.start(settings, "secret", null);
        assertEquals(0, rc.rc1);
    }

    @AfterClass
    public static void stopFramework()
    {
        ETill.shutdown();
    }

    private static short[] run(String command, String[][] pairs)
    {
        Hashtable keywords = new Hashtable();
        for (int i = 0; i < pairs.length; i++)
            keywords.put(pairs[i][0], new String[] { pairs[i][1] });
        try {
            ReturnCodeStructure rc = new PaymentAPI().processServletCommand(command, keywords);
            return new short[] { rc.getPrimaryRC().getReturnCode(), rc.getSecondaryRC().getReturnCode() };
        } finally {
            // Released in finally, so the per-thread resources of each command are freed even when
            // it throws.
            PaymentServerThread.releaseResources();
        }
    }

    @Test
    public void createMerchantThenDuplicateIsRefused()
    {
        String[][] merchant = { { "MERCHANTNUMBER", "1001" }, { "MERCHANTTITLE", "One" } };
        assertArrayEquals(new short[] { 0, 0 }, run("CREATEMERCHANT", merchant));
        assertNotNull(FrameworkMerchantAdmin.obtainObject("1001"));
        // The second create with the same number is refused with nonzero codes.
        assertArrayEquals(new short[] { 8, 602 }, run("CREATEMERCHANT", merchant));
    }

    @Test
    public void paySystemAndAccountNeedTheirParents()
    {
        String[][] paySystem = { { "MERCHANTNUMBER", "2002" }, { "CASSETTENAME", "Test" } };
        String[][] account = { { "MERCHANTNUMBER", "2002" }, { "CASSETTENAME", "Test" }, { "ACCOUNTNUMBER", "7" } };
        // A pay system before its merchant, and an account before its pay system, are both
        // refused, and no account object is left behind.
        assertArrayEquals(new short[] { 2, 602 }, run("CREATEPAYSYSTEM", paySystem));
        assertArrayEquals(new short[] { 0, 0 }, run("CREATEMERCHANT", new String[][] { { "MERCHANTNUMBER", "2002" } }));
        assertArrayEquals(new short[] { 2, 603 }, run("CREATEACCOUNT", account));
        assertNull(FrameworkAccountAdmin.obtainObject("Test", "2002", "7"));

        assertArrayEquals(new short[] { 0, 0 }, run("CREATEPAYSYSTEM", paySystem));
        assertArrayEquals(new short[] { 0, 0 }, run("CREATEACCOUNT", account));
        assertNotNull(FrameworkAccountAdmin.obtainObject("Test", "2002", "7"));
    }

    @Test
    public void merchantAdminActsOnOwnMerchantOnly() throws Exception
    {
        run("CREATEMERCHANT", new String[][] { { "MERCHANTNUMBER", "3003" } });
        run("CREATEMERCHANT", new String[][] { { "MERCHANTNUMBER", "3004" } });
        assertArrayEquals(new short[] { 0, 0 }, run("SETUSERACCESSRIGHTS",
            new String[][] { { "USER", "ma" }, { "ROLES", "1" }, { "MERCHANTNUMBERS", "3003" } }));

        UserInfo ma = AccessControl.getUserInfo("ma");
        assertTrue(ma.m_Roles.hasRole(1) && !ma.m_Roles.hasRole(0));
        assertArrayEquals(new String[] { "3003" }, ma.m_MerchantNumbers);

        // checkAccess returns normally when the command is allowed. A refusal is an EasyAbort, as
        // assertDenied expects.
        AccessControl.checkAccess(ma, "MODIFYMERCHANT", keywords("MERCHANTNUMBER", "3003"));
        assertDenied(ma, "MODIFYMERCHANT", keywords("MERCHANTNUMBER", "3004"));
        assertDenied(ma, "DELETEMERCHANT", keywords("MERCHANTNUMBER", "3003"));
        // 'a': a clerk of the caller's merchant may be set up; rights on a merchant the caller
        // does not hold, or on the all-roles admin, may not
        Hashtable clerk = keywords("USER", "clerk");
        clerk.put("ROLES", new String[] { "3" });
        clerk.put("MERCHANTNUMBERS", new String[] { "3003" });
        AccessControl.checkAccess(ma, "SETUSERACCESSRIGHTS", clerk);
        assertDenied(ma, "SETUSERACCESSRIGHTS", keywords("MERCHANTNUMBERS", "3004"));
        assertDenied(ma, "DELETE_USER", keywords("USER", "admin"));

        // 'm': the user query is limited to the caller's merchants
        Hashtable query = keywords("MERCHANTNUMBER", "3004");
        // checkAccess rewrites the MERCHANTNUMBER keyword in place: 3004 is replaced by the
        // caller's own merchant list, {3003}.
        AccessControl.checkAccess(ma, "QUERYUSERS", query);
        assertArrayEquals(new String[] { "3003" }, (String[]) query.get("MERCHANTNUMBER"));

        // a merchant with users cannot be deleted; a disabled user is refused everything
        assertArrayEquals(new short[] { 11, 625 }, run("DELETEMERCHANT", new String[][] { { "MERCHANTNUMBER", "3003" } }));
        assertArrayEquals(new short[] { 0, 0 }, run("MODIFYUSERSTATUS", new String[][] { { "USER", "ma" }, { "ENABLED", "0" } }));
        // The user is fetched again, so the check uses what getUserInfo returns after the status
        // change.
        assertDenied(AccessControl.getUserInfo("ma"), "MODIFYMERCHANT", keywords("MERCHANTNUMBER", "3003"));
        assertArrayEquals(new short[] { 0, 0 }, run("DELETE_USER", new String[][] { { "USER", "ma" } }));
        assertNull(AccessControl.getUserInfo("ma"));
    }

    private static Hashtable keywords(String name, String value)
    {
        Hashtable keywords = new Hashtable();
        keywords.put(name, new String[] { value });
        return keywords;
    }

    /**
     * Passes only when checkAccess throws an EasyAbort whose primary code is RC_NOT_AUTHORIZED. If
     * the command is allowed, the test fails.
     */
    private static void assertDenied(UserInfo caller, String command, Hashtable keywords)
    {
        try {
            AccessControl.checkAccess(caller, command, keywords);
            fail(command + " allowed");
        } catch (EasyAbort e) {
            assertEquals(AccessControl.RC_NOT_AUTHORIZED, e.getPrimaryRC());
        }
    }
}
