/*
 * Starts and stops the payment framework for the whole process. start and shutdown are
 * synchronized, and each hands its work to runAsDaemon, which runs it on a new daemon thread and
 * waits for it to finish. A first start loads the settings, opens and checks the database, may
 * change the password, initialises the admin classes and the event manager, starts the service
 * threads once per process and then starts the pay server. A later start only goes through
 * restart. Failure paths in firstStart close the pooled connections so that a retry connects anew,
 * and the static fields are shared with the rest of the framework.
 */
package com.ibm.etill.framework;

import com.ibm.etill.framework.admin.FrameworkAccountAdmin;
import com.ibm.etill.framework.admin.FrameworkCassetteAdmin;
import com.ibm.etill.framework.admin.FrameworkMerchantAdmin;
import com.ibm.etill.framework.admin.FrameworkPayServer;
import com.ibm.etill.framework.admin.FrameworkPaySystemAdmin;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.archive.FrameworkETillArchive;
import com.ibm.etill.framework.eventmgr.EventManager;
import com.ibm.etill.framework.log.ETillRuntimeException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.log.Version;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payserverapi.ReturnCodes;
import com.ibm.etill.framework.platform.PlatformCode;
import com.ibm.etill.framework.supervisor.FrameworkSupervisor;
import com.ibm.etill.framework.supervisor.PaymentServerThread;
import com.ibm.etill.framework.supervisor.ReaderWriterMonitor;
import com.ibm.etill.framework.supervisor.TimerThread;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Starts and stops the framework and holds its process-wide objects.
 * <P>
 * The work of start and shutdown runs on a daemon thread of its own. Every thread the framework
 * creates from there (service threads, the timer thread, the event dispatcher, protocol threads)
 * inherits that daemon state, so none of them keeps the process alive once the host has stopped.
 */
public final class ETill
{
  /** Settings keys (PaymentServlet.properties). */
  public static final String DB_DRIVER = "DBDriver";
  public static final String DB_URL = "DBURL";
  public static final String DB_OWNER = "DBOwner";
  public static final String DB_USERID = "DBUserid";
  public static final String DB_MAX_CONNECTIONS = "DBMaxConnections";
  public static final String SERVICE_THREADS = "ServiceThreads";
  public static final String APPROVAL_EXPIRATION_DELAY = "ApprovalExpirationDelayTimeInMins";
  public static final String COMPLIANCE_MODE = "ComplianceMode";

  /** Names of the cassettes that may be loaded; null until the framework starts. */
  public static Vector loadableCassettes = null;
  /** CASSETTECONTROL runs without locks when false. */
  public static boolean complianceMode = false;

  /**
   * One reader/writer monitor for the whole process, handed out by getReaderWriterMonitor; it is
   * created at class load and never replaced.
   */
  private static final ReaderWriterMonitor monitor = new ReaderWriterMonitor("ETill");
  /**
   * Replaced with a fresh instance on every first start, so settings from an earlier start do not
   * linger; getInt and closeConnections read whichever instance is current.
   */
  private static ETillProperties properties = new ETillProperties();
  /**
   * Volatile because isStarted reads it without the class lock that start and shutdown hold. It
   * turns true only after the pay server has started, and false only after the shutdown thread has
   * finished.
   */
  private static volatile boolean started = false;
  /**
   * Guards the service threads, which are started once per process; a start after a shutdown
   * reuses the threads of the first start.
   */
  private static boolean threadsStarted = false;

  private ETill() {}

  public static ReaderWriterMonitor getReaderWriterMonitor()
  {
    return monitor;
  }

  public static TimerThread tillTimerThread()
  {
    // Reads the timer from the pay server admin object, so this works only once
    // FrameworkPayServer.initializeClass has run in firstStart.
    return FrameworkPayServer.obtainObject().getTillTimer();
  }

  public static ETillProperties getProperties()
  {
    return properties;
  }

  public static boolean isStarted()
  {
    return started;
  }

  /**
   * Starts the framework with the given settings. PASSWORD is the framework password and the
   * database password of the configured user; NEWPASSWORD (may be null) replaces both.
   * Once started, a further call only checks the password and activates the pay server again.
   * @return (0,0) when started; (50,512) when the database cannot be used; (7,515) for a wrong
   * password on a started framework; (56,632) when the new password cannot be set.
   */
  public static synchronized ReturnCodes start(final Properties settings, final String password,
                                               final String newPassword)
  {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "ETill.start");
    // A one-element array lets the anonymous Runnable hand its result back. runAsDaemon joins the
    // thread before result[0] is read, so the write is visible here.
    final ReturnCodes[] result = new ReturnCodes[1];
    runAsDaemon("ETillStart", new Runnable() {
      public void run()
      {
        // The started flag chooses the path: on a running framework only the password check and
        // the pay server activation in restart run.
        result[0] = started ? restart(password, newPassword) : firstStart(settings, password, newPassword);
      }
    });
    // Still null when the work threw an unchecked exception on the daemon thread, for instance a
    // NumberFormatException from a non-numeric ApprovalExpirationDelayTimeInMins. Such an
    // exception ends that thread without a result, and the caller then gets RE_RUNTIME_ERROR with
    // secondary code 0.
    if (result[0] == null)
      result[0] = new ReturnCodes((short) ETillRuntimeException.RE_RUNTIME_ERROR, (short) 0);
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "ETill.start rc " + result[0].rc1 + "," + result[0].rc2);
    return result[0];
  }

  /**
   * Stops the pay server, writes its state and closes the database connections.
   */
  public static synchronized void shutdown()
  {
    // A shutdown of a stopped framework does nothing, so any call after the first returns at once.
    if (!started)
      return;
    runAsDaemon("ETillShutdown", new Runnable() {
      public void run()
      {
        try
        {
          FrameworkSupervisor.systemShutdown();
        }
        catch (Throwable t)
        {
          // A failure in the supervisor shutdown is only logged, so the connections below are
          // still closed.
          ErrorLog.printStackTrace(t);
        }
        closeConnections();
      }
    });
    // Cleared only after runAsDaemon has waited for the shutdown thread, so isStarted stays true
    // while the shutdown is still running.
    started = false;
  }

  // Runs the work on a daemon thread and waits for it; its thread state is released at the end.
  private static void runAsDaemon(String name, final Runnable work)
  {
    // The finally releases the per-thread state that PaymentServerThread keeps for this thread,
    // even when the work throws.
    Thread thread = new Thread(name) {
      public void run()
      {
        try
        {
          work.run();
        }
        finally
        {
          PaymentServerThread.releaseResources();
        }
      }
    };
    thread.setDaemon(true);
    thread.start();
    boolean interrupted = false;
    // The loop keeps waiting through interrupts, so the caller never returns while the work still
    // runs. An interrupt is remembered and set again on the calling thread afterwards.
    while (thread.isAlive())
    {
      try
      {
        thread.join();
      }
      catch (InterruptedException e)
      {
        interrupted = true;
      }
    }
    if (interrupted)
      Thread.currentThread().interrupt();
  }

  private static ReturnCodes firstStart(Properties settings, String password, String newPassword)
  {
    PlatformCode platform = null;
    // settings
    properties = new ETillProperties();
    properties.putAll(settings);
    // The value is trimmed and compared without regard to case, so " TRUE " turns compliance mode
    // on, while any other value or a missing key leaves it off.
    complianceMode = "true".equalsIgnoreCase(properties.getProperty(COMPLIANCE_MODE, "false").trim());
    // Derby's own system settings (e.g. derby.stream.error.file) may be given in the same file.
    for (Enumeration e = properties.propertyNames(); e.hasMoreElements(); )
    {
      String key = (String) e.nextElement();
      // Keys already set as system properties are left alone, so a value given on the command line
      // wins over the settings file.
      if (key.startsWith("derby.") && System.getProperty(key) == null)
        System.setProperty(key, properties.getProperty(key));
    }
    // trace, platform
    Trace.setTraceSettings(Trace.FRAMEWORK);
    platform = PlatformCode.getMyPlatform();

    // database
    try
    {
      // A missing or non-numeric DBMaxConnections gives 1, and the same number sizes both the
      // archive and the platform connection pool.
      int maxConnections = getInt(DB_MAX_CONNECTIONS, 1);
      FrameworkETillArchive.initialize(properties.getProperty(DB_DRIVER), properties.getProperty(DB_URL),
                                       properties.getProperty(DB_OWNER), properties.getProperty(DB_USERID),
                                       password, password);
      platform.getMyDatabasePassword();
      FrameworkETillArchive.setMaxConnections(maxConnections);
      platform.mySetMaxDbConnections(maxConnections);
      platform.myInitializeConnection();
      FrameworkETillArchive.setDatabaseProductName();
      ETillArchive.applySchema();
    }
    catch (Throwable t)
    {
      // Any failure while opening the database is reported as (50, 512). traceFailure writes only
      // class names and SQL states, and the connections opened so far are closed.
      traceFailure("ETill.start: database not usable", t);
      closeConnections();
      return new ReturnCodes((short) 50, (short) 512);
    }

    try
    {
      // new password
      if (newPassword != null && !changePassword(newPassword))
      {
        // The password change needs the open database, so it runs only after the block above has
        // succeeded. If it fails, the start is refused with (56, 632) before any admin class is
        // initialised.
        closeConnections();
        return new ReturnCodes((short) 56, (short) 632);
      }
      // platform parameters, versions and cassette names, admin objects
      platform.getMyPlatformParms();
      loadableCassettes = new Vector();
      Version.initializeClass();
      FrameworkPayServer.initializeClass();
      // FrameworkCassetteAdmin builds its SQL from the database owner when the class is first
      // loaded, so the archive must already be initialised above.
      FrameworkCassetteAdmin.initializeClass();
      FrameworkMerchantAdmin.initializeClass();
      FrameworkPaySystemAdmin.initializeClass();
      FrameworkAccountAdmin.initializeClass();
      // events, before the first commit
      EventManager.initialize();
      // service threads (they live as long as the process; started once)
      if (!threadsStarted)
      {
        // A missing or non-numeric ServiceThreads gives 2, and an empty array of that length goes
        // along with the new thread group.
        int n = getInt(SERVICE_THREADS, 2);
        platform.startServiceThreads(n, new Thread[n], new ThreadGroup("ServiceThreads"));
        threadsStarted = true;
      }
      // approval expiration
      String delay = properties.getProperty(APPROVAL_EXPIRATION_DELAY);
      // A blank or missing value leaves the supervisor's delay untouched. The value is trimmed, so
      // " 30 " becomes 30.
      if (delay != null && delay.trim().length() > 0)
        FrameworkSupervisor.setApprovalExpirationDelayTimeInMins(Long.parseLong(delay.trim()));
      // pay server
      startPayServer(platform);
      // Set only after startPayServer has returned, so an exception from it leaves the framework
      // not started; the started message follows.
      started = true;
      // started message
      platform.sendStartedOKMessage();
      return new ReturnCodes((short) 0, (short) 0);
    }
    catch (ETillAbortOperation e)
    {
      // An abort carries its own return codes, which become the result unchanged; the connections
      // are closed so that a later start can begin again.
      ErrorLog.printStackTrace(e);
      closeConnections();
      return new ReturnCodes(e.getPrimaryRC(), e.getSecondaryRC());
    }
    catch (ETillRuntimeException e)
    {
      // A runtime error's primary and secondary error codes, narrowed to short, become the return
      // codes.
      ErrorLog.printStackTrace(e);
      closeConnections();
      return new ReturnCodes((short) e.getPrimaryErrorCode(), (short) e.getSecondaryErrorCode());
    }
  }

  // A START on a started framework: the password must be the framework's; the pay server is
  // activated again if STOP has stopped it.
  private static ReturnCodes restart(String password, String newPassword)
  {
    // The password must equal the value the archive holds, which changePassword also updates. A
    // null or different password is refused with (7, 515) without touching the pay server.
    if (password == null || !password.equals(FrameworkETillArchive.getRrMod()))
      return new ReturnCodes((short) 7, (short) 515);
    try
    {
      if (newPassword != null && !changePassword(newPassword))
        return new ReturnCodes((short) 56, (short) 632);
      startPayServer(PlatformCode.getMyPlatform());
      PlatformCode.getMyPlatform().sendStartedOKMessage();
      return new ReturnCodes((short) 0, (short) 0);
    }
    catch (ETillAbortOperation e)
    {
      return new ReturnCodes(e.getPrimaryRC(), e.getSecondaryRC());
    }
    catch (ETillRuntimeException e)
    {
      ErrorLog.printStackTrace(e);
      return new ReturnCodes((short) e.getPrimaryErrorCode(), (short) e.getSecondaryErrorCode());
    }
  }

  private static void startPayServer(PlatformCode platform) throws ETillAbortOperation
  {
    FrameworkPayServer payServer = FrameworkPayServer.obtainObject();
    // A disabled pay server is left to the platform. An enabled one is started, and the commit of
    // this thread's commit point writes the state changes queued meanwhile, such as the cassette
    // admin objects' active flags.
    if (!payServer.getEnabled())
      platform.handleDisabledPayServer();
    else
    {
      payServer.startObject();
      PaymentServerThread.getCommitPoint().commit();
    }
  }

  /**
   * Sets a new password for the database user (so also the framework password). The schema keeps
   * it in Derby's built-in user property of that user.
   */
  private static boolean changePassword(String newPassword)
  {
    PlatformCode platform = PlatformCode.getMyPlatform();
    try
    {
      Connection conn = platform.myGetConnection();
      try
      {
        // Derby's SYSCS_SET_DATABASE_PROPERTY stores the new password under derby.user. followed
        // by the database user id.
        CallableStatement cs = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY(?, ?)");
        cs.setString(1, "derby.user." + ETillArchive.geteTillDatabaseUserID());
        cs.setString(2, newPassword);
        cs.execute();
        cs.close();
        // The commit is needed only when the connection does not commit each statement by itself.
        if (!conn.getAutoCommit())
          conn.commit();
      }
      finally
      {
        // The connection goes back to the platform whether or not the call failed.
        platform.myReleaseConnection();
      }
    }
    catch (Exception e)
    {
      // Any failure leaves the passwords held in memory unchanged and returns false, which both
      // callers turn into (56, 632).
      traceFailure("ETill.start: new password not set", e);
      return false;
    }
    // Only after the database has accepted the change are the archive's password and the value
    // that restart compares against updated.
    FrameworkETillArchive.seteTillDatabasePassword(newPassword);
    FrameworkETillArchive.setRrMod(newPassword);
    return true;
  }

  // Closes every pooled database connection, so that a later start connects anew.
  private static void closeConnections()
  {
    PlatformCode platform = PlatformCode.getMyPlatform();
    // Takes and closes as many connections as DBMaxConnections allows (default 1); the first
    // failure ends the loop and is swallowed.
    int n = getInt(DB_MAX_CONNECTIONS, 1);
    try
    {
      for (int i = 0; i < n; i++)
      {
        platform.myGetConnection();
        platform.myCloseConnection();
      }
    }
    catch (Throwable t)
    {
      // nothing more to close
    }
  }

  // Names the failure by class and SQL state only, so that no text carrying a password is written.
  private static void traceFailure(String text, Throwable t)
  {
    StringBuffer sb = new StringBuffer(text);
    // Walks the whole cause chain; a SQLException caused by an IOException gives text /
    // java.sql.SQLException SQLState followed by its state / java.io.IOException.
    for (Throwable c = t; c != null; c = c.getCause())
    {
      sb.append(" / ").append(c.getClass().getName());
      if (c instanceof java.sql.SQLException)
        sb.append(" SQLState ").append(((java.sql.SQLException) c).getSQLState());
    }
    Trace.traceErrorOccurred("MPF", sb.toString());
  }

  private static int getInt(String key, int defaultValue)
  {
    String value = properties.getProperty(key);
    try
    {
      // A missing key, or a value that is not an int, gives the default, so " 4 " reads as 4 and
      // "four" as the default.
      return (value == null) ? defaultValue : Integer.parseInt(value.trim());
    }
    catch (NumberFormatException e)
    {
      return defaultValue;
    }
  }
}
