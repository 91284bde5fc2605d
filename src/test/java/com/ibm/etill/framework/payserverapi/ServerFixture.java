/*
 * Builds a per-instance server environment for tests. The constructor copies the web application's
 * settings and realm file into a new temp folder and points the database, include directory and
 * Derby log at it. serve() writes the settings and starts Jetty with PaymentServlet on a free
 * loopback port, and start() also sends START. Calls must go in this order: constructor, then any
 * changes to settings or context, then serve() or start(), then issue() or issueAs(), then stop(),
 * which deletes the folder.
 */
package com.ibm.etill.framework.payserverapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.ibm.etill.framework.clientapi.PaymentServerClient;
import com.ibm.etill.framework.clientapi.PaymentServerResponse;

/**
 * The web application's PaymentServlet in embedded Jetty on a free loopback port, with the shipped
 * settings pointed at a fresh Derby database and a copy of the realm file in a temp folder.
 */
public class ServerFixture
{
	/**
	 * USER and PASSWORD are the realm credentials issue() sends; FRAMEWORK_PASSWORD is what
	 * start() sends with START.
	 */
	public static final String USER = "admin", PASSWORD = "admin", FRAMEWORK_PASSWORD = "secret";

	public final File folder;
	public final File settingsFile;
	/**
	 * Tests may change these until serve() writes them to settingsFile.
	 */
	public final Properties settings = new Properties();
	/** The web context; a test may add other servlets to it before serve(). */
	public final ServletContextHandler context = new ServletContextHandler();
	private Server server;
	private int port;

	/** Prepares the settings; extra pairs (key, value, ...) override the shipped ones. */
	public ServerFixture(String... extra) throws Exception
	{
		folder = Files.createTempDirectory("etillserver").toFile();
		// The path is relative to the working directory, so the tests must run from the project
		// root.
		File webInf = new File("src/main/webapp/WEB-INF");
		FileInputStream in = new FileInputStream(new File(webInf, "PaymentServlet.properties"));
		settings.load(in);
		in.close();
		// The realm file is copied, so users added during a test change only the copy.
		Files.copy(new File(webInf, "PSRealm").toPath(), new File(folder, "PSRealm").toPath());
		settings.setProperty("IncludeDir", new File(webInf, "include").getAbsolutePath());
		// create=true has Derby create the database inside the temp folder on first connect, so
		// each fixture starts with an empty database.
		settings.setProperty("DBURL", "jdbc:derby:" + new File(folder, "db").getPath() + ";create=true");
		settings.setProperty("derby.stream.error.file", new File(folder, "derby.log").getPath());
		// Port 0 leaves the Test cassette's port open; PaymentJobsTest reads the real port back
		// through CASSETTECONTROL STATUS.
		settings.setProperty("TestCassettePort", "0");
		// The pairs are applied after the shipped values, so they override them; a key without a
		// following value is ignored.
		for (int i = 0; i + 1 < extra.length; i += 2)
			settings.setProperty(extra[i], extra[i + 1]);
		settingsFile = new File(folder, "PaymentServlet.properties");
	}

	/** Starts Jetty with the servlet (the framework itself waits for START). */
	public ServerFixture serve() throws Exception
	{
		FileOutputStream out = new FileOutputStream(settingsFile);
		settings.store(out, null);
		out.close();
		server = new Server();
		// No port is set, so the connector binds an ephemeral one, read back with getLocalPort
		// after start.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		context.setContextPath("/");
		ServletHolder holder = context.addServlet(PaymentServlet.class, "/PaymentServlet/*");
		// The servlet finds its settings through this init parameter, which is why the file is
		// written first.
		holder.setInitParameter(PaymentServlet.SETTINGS_PARAM, settingsFile.getPath());
		// Init order 1 loads the servlet when Jetty starts rather than on its first request;
		// SampleBuyPageTest gives its page order 2 so it comes after this one.
		holder.setInitOrder(1);
		server.setHandler(context);
		server.start();
		// Valid only once Jetty has started; before serve(), port() returns 0.
		port = connector.getLocalPort();
		return this;
	}

	/** serve() and START with the framework password; fails unless START answers (0,x). */
	public ServerFixture start() throws Exception
	{
		serve();
		PaymentServerResponse r = issue("START", "PASSWORD", FRAMEWORK_PASSWORD);
		if (r.getPrimaryRC() != 0)
			throw new IllegalStateException("START answered " + r.getPrimaryRC() + "," + r.getSecondaryRC());
		return this;
	}

	public int port()
	{
		return port;
	}

	public PaymentServerClient client()
	{
		return new PaymentServerClient(null, "127.0.0.1", port);
	}

	/** Issues a command as the admin user with the given keyword/value pairs. */
	public PaymentServerResponse issue(String command, String... pairs) throws Exception
	{
		return issueAs(USER, PASSWORD, command, pairs);
	}

	public PaymentServerResponse issueAs(String user, String password, String command, String... pairs) throws Exception
	{
		Hashtable keywords = new Hashtable();
		// Each key maps to a single string value; a key without a following value is dropped.
		for (int i = 0; i + 1 < pairs.length; i += 2)
			keywords.put(pairs[i], pairs[i + 1]);
		return client().issueCommand(command, keywords, user, password);
	}

	/** Stops Jetty (the servlet's destroy shuts the framework down) and deletes the folder. */
	public void stop() throws Exception
	{
		if (server != null)
			server.stop();
		// Cleared so that a second stop() does not stop Jetty again.
		server = null;
		delete(folder);
	}

	private static void delete(File f)
	{
		// listFiles returns null for a plain file or a missing path, which ends the recursion;
		// children are deleted before their directory.
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		f.delete();
	}
}
