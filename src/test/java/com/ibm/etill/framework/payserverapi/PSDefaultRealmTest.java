/*
 * Drives the PSDefaultRealm command-line tool in child JVMs against a realm file in a JUnit
 * temporary folder. run() launches one invocation and returns its combined output, while entries()
 * decodes the file directly, so the test can compare what the tool says with what it wrote. The
 * runs depend on order, since each reads the file the previous one left.
 */
package com.ibm.etill.framework.payserverapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.etill.framework.xdm.Base64utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The realm tool as an operator runs it: `PSDefaultRealm <file> add|remove|list`, each run a
 * program of its own (the realm keeps a static cache, so every run gets its own JVM).
 */
public class PSDefaultRealmTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds "java -cp <test class path> PSDefaultRealm <args>"; the four fixed slots come first,
     * so args are copied in from index 4.
     */
    private static String run(String[] args) throws Exception {
        String[] command = new String[args.length + 4];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = PSDefaultRealm.class.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        // stderr is merged into stdout so a message printed on either stream appears in the
        // returned text; the stream is read to its end before waitFor is called.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        assertTrue("PSDefaultRealm did not end", p.waitFor(60, TimeUnit.SECONDS));
        // The captured output is the assertion message, so an unexpected exit status shows what
        // the tool printed; even the refused colon password below must still exit with 0.
        assertEquals(out.toString(), 0, p.exitValue());
        return out.toString();
    }

    /** The user:password pairs the realm file holds (one Base64 line each). */
    private static Vector entries(File file) throws Exception {
        Vector v = new Vector();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        for (String line; (line = reader.readLine()) != null; )
            v.addElement(new String(Base64utils.base64decode(line.getBytes("ISO8859_1")), "UTF8"));
        reader.close();
        return v;
    }

    @Test
    public void addRemoveAndListUsers() throws Exception {
        File realm = new File(folder.getRoot(), "PSRealm");
        String file = realm.getPath();

        run(new String[] { file, "add", "admin", "admin" });
        // Upper-case ADD works as well, so the command word is matched without regard to case.
        run(new String[] { file, "ADD", "clerk", "secret" });
        String refused = run(new String[] { file, "add", "buyer", "pa:ss" });
        assertTrue(refused, refused.indexOf("can not contain a colon") != -1);
        run(new String[] { file, "remove", "admin" });

        Vector users = entries(realm);
        assertEquals(1, users.size());
        // After admin's removal only clerk's line is left in the file, decoded back to
        // "clerk:secret".
        assertEquals("clerk:secret", users.firstElement());
        String nl = System.getProperty("line.separator");
        // list numbers users from 1 and quotes each name, ending each entry with the platform line
        // separator.
        assertEquals("1: 'clerk'" + nl, run(new String[] { file, "list" }));
    }
}
