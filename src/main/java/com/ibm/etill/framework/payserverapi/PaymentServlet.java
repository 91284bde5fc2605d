/*
 * Receives payment commands over HTTP POST, authenticates each caller through a realm loaded by
 * class name, and always answers with an XML document encoded as UTF-8. init reads the settings
 * file, points wpm.includeDir at the DTD directories and builds the realm. doPost turns the extra
 * path into a command name and the form fields into a keyword table. runCommand then picks a route
 * from the static command-type table: START goes to ETill.start, queries go to runQuery and its
 * request/response pairs, and the rest go to PSPaymentAPI after the access check. Failures at each
 * stage become return codes in the reply rather than exceptions, and the settings and realm fields
 * are set once in init and then read by every request.
 */
package com.ibm.etill.framework.payserverapi;

import com.ibm.etill.framework.ETill;
import com.ibm.etill.framework.log.ETillRuntimeException;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.realm.PaymentServletRealm;
import com.ibm.etill.framework.realm.RealmException;
import com.ibm.etill.framework.supervisor.PaymentServerThread;
import com.ibm.etill.framework.xdm.AccountQueryRequest;
import com.ibm.etill.framework.xdm.AccountQueryResponse;
import com.ibm.etill.framework.xdm.BatchQueryRequest;
import com.ibm.etill.framework.xdm.BatchQueryResponse;
import com.ibm.etill.framework.xdm.CassetteQueryRequest;
import com.ibm.etill.framework.xdm.CassetteQueryResponse;
import com.ibm.etill.framework.xdm.CreditQueryRequest;
import com.ibm.etill.framework.xdm.CreditQueryResponse;
import com.ibm.etill.framework.xdm.ErrorQueryRequest;
import com.ibm.etill.framework.xdm.EventListenerQueryRequest;
import com.ibm.etill.framework.xdm.EventListenerQueryResponse;
import com.ibm.etill.framework.xdm.MerchantQueryRequest;
import com.ibm.etill.framework.xdm.MerchantQueryResponse;
import com.ibm.etill.framework.xdm.OrderQueryRequest;
import com.ibm.etill.framework.xdm.OrderQueryResponse;
import com.ibm.etill.framework.xdm.PSServerBatch;
import com.ibm.etill.framework.xdm.PSServerOrder;
import com.ibm.etill.framework.xdm.PSServerPayServer;
import com.ibm.etill.framework.xdm.PayServerQueryRequest;
import com.ibm.etill.framework.xdm.PayServerQueryResponse;
import com.ibm.etill.framework.xdm.PaymentQueryRequest;
import com.ibm.etill.framework.xdm.PaymentQueryResponse;
import com.ibm.etill.framework.xdm.PaymentSystemQueryRequest;
import com.ibm.etill.framework.xdm.PaymentSystemQueryResponse;
import com.ibm.etill.framework.xdm.QueryRequest;
import com.ibm.etill.framework.xdm.QueryResponse;
import com.ibm.etill.framework.xdm.UserInfoQueryRequest;
import com.ibm.etill.framework.xdm.UserInfoQueryResponse;
import com.ibm.etill.xml.parser.TXDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The payment servlet: the HTTP front of the framework.
 * <P>
 * A command is posted to <code>/PaymentServlet/&lt;COMMAND&gt;</code> with its keywords as form
 * fields. The caller is authenticated by the realm named in PaymentServlet.properties, START is
 * answered here, every other command is checked against the caller's roles and run through the
 * PaymentAPI or the query classes. The reply is a PSApiResult XML document.
 */
public class PaymentServlet extends HttpServlet implements PaymentServletConstants
{
  /** Servlet init-param naming the settings file; default WEB-INF/PaymentServlet.properties. */
  public static final String SETTINGS_PARAM = "PaymentServletProperties";
  /** Settings key: class of the realm (a PaymentServletRealm). */
  public static final String REALM_CLASS = "RealmClass";
  /** Settings key: directories holding IBMPaymentServer.dtd (becomes wpm.includeDir). */
  public static final String INCLUDE_DIR = "IncludeDir";

  /**
   * Filled once by the static block below and not written after class loading. A command missing
   * from it is answered with codes 10/3 in runCommand.
   */
  private static final Hashtable htCommand_Type = new Hashtable();

  static
  {
    // The keys are upper case because doPost upper-cases the command before the lookup, so a name
    // added here in lower case would never match.
    String[] order = { "RECEIVEPAYMENT", "ACCEPTPAYMENT", "CLOSEORDER", "CANCELORDER" };
    String[] payment = { "APPROVE", "DEPOSIT", "REFUND", "APPROVEREVERSAL", "DEPOSITREVERSAL",
                         "REFUNDREVERSAL", "BATCHOPEN", "BATCHCLOSE", "DELETEBATCH", "BATCHPURGE",
                         "CASSETTECONTROL" };
    String[] admin = { "ABOUT", "STOP", "MODIFYPAYSERVER", "MODIFYCASSETTE",
                       "CREATEMERCHANT", "MODIFYMERCHANT", "DELETEMERCHANT",
                       "CREATEPAYSYSTEM", "MODIFYPAYSYSTEM", "DELETEPAYSYSTEM",
                       "CREATEACCOUNT", "MODIFYACCOUNT", "DELETEACCOUNT",
                       "CREATESYSTEMCASSETTEOBJECT", "MODIFYSYSTEMCASSETTEOBJECT", "DELETESYSTEMCASSETTEOBJECT",
                       "CREATEMERCHANTCASSETTEOBJECT", "MODIFYMERCHANTCASSETTEOBJECT", "DELETEMERCHANTCASSETTEOBJECT",
                       "CREATEMEREVENTLISTENER", "MODIFYMEREVENTLISTENER", "DELETEMEREVENTLISTENER",
                       "CREATESNMEVENTLISTENER", "MODIFYSNMEVENTLISTENER", "DELETESNMEVENTLISTENER",
                       "SETUSERACCESSRIGHTS", "DELETE_USER", "MODIFYUSERSTATUS", "MODIFYSYSPLEX" };
    String[] query = { "QUERYUSERS", "QUERYPAYMENTSERVER", "QUERYMERCHANTS", "QUERYCASSETTES",
                       "QUERYPAYSYSTEMS", "QUERYACCOUNTS", "QUERYORDERS", "QUERYPAYMENTS",
                       "QUERYCREDITS", "QUERYBATCHES", "QUERYEVENTLISTENERS" };
    // Each group is stored with put, so a name listed in two arrays keeps the type from the later
    // loop.
    for (int i = 0; i < order.length; i++)
      htCommand_Type.put(order[i], "PE_O");
    for (int i = 0; i < payment.length; i++)
      htCommand_Type.put(payment[i], "PE_P");
    for (int i = 0; i < admin.length; i++)
      htCommand_Type.put(admin[i], "PE_A");
    for (int i = 0; i < query.length; i++)
      htCommand_Type.put(query[i], "XDM");
    // START is the only SERVLET command, and runCommand answers it before checking whether the
    // framework is started or what access the caller has.
    htCommand_Type.put("START", "SERVLET");
  }

  /**
   * Loaded in init and passed whole to ETill.start when START arrives.
   */
  private Properties settings = null;
  /**
   * Created in init. doPost uses it to authenticate every request, and the QUERYPAYMENTSERVER and
   * user queries also receive it.
   */
  private PaymentServletRealm realm = null;

  /**
   * Command name -> type: PE_O (orders), PE_P (payments, credits, batches), PE_A (admin),
   * XDM (queries), SERVLET (START).
   */
  public static Hashtable getHtCommand_Type()
  {
    return htCommand_Type;
  }

  /**
   * Reads the settings, sets wpm.includeDir and creates the realm. Relative paths in the
   * settings (IncludeDir, RealmFile) are taken from the directory of the settings file.
   */
  public void init() throws ServletException
  {
    // An explicit init-param wins. Otherwise the file under WEB-INF is used; getRealPath can
    // return null when the application is not unpacked to disk, and then start-up ends here.
    String path = getInitParameter(SETTINGS_PARAM);
    if (path == null)
      path = getServletContext().getRealPath("/WEB-INF/PaymentServlet.properties");
    if (path == null)
      throw new UnavailableException("PaymentServlet.properties not found");
    File file = new File(path);
    // Base for every relative path in the settings. For example, settings at
    // /app/WEB-INF/PaymentServlet.properties make IncludeDir=dtd resolve to /app/WEB-INF/dtd.
    File base = file.getAbsoluteFile().getParentFile();
    settings = new Properties();
    InputStream in = null;
    try
    {
      in = new FileInputStream(file);
      settings.load(in);
    }
    catch (IOException e)
    {
      // Only the path is reported; the IOException is not chained, and every init failure leaves
      // the servlet unavailable instead of half-configured.
      throw new UnavailableException("cannot read " + file.getAbsolutePath());
    }
    finally
    {
      // A failing close is ignored because by then the properties are either loaded or the read
      // has already failed.
      try { if (in != null) in.close(); } catch (IOException e) { }
    }

    // Without IncludeDir, an existing wpm.includeDir is kept; only when none is set does it
    // default to the include directory beside the settings file.
    String includeDir = settings.getProperty(INCLUDE_DIR);
    if (includeDir != null)
    {
      StringBuffer dirs = new StringBuffer();
      // IncludeDir may list several directories separated by the platform path separator. Each one
      // is trimmed and resolved, and the list is rejoined; for example, dtd:/opt/x with base /app
      // becomes /app/dtd:/opt/x. Empty entries are dropped by the tokenizer.
      StringTokenizer st = new StringTokenizer(includeDir, File.pathSeparator);
      while (st.hasMoreTokens())
      {
        if (dirs.length() > 0)
          dirs.append(File.pathSeparator);
        dirs.append(resolve(base, st.nextToken().trim()));
      }
      // A JVM-wide system property, so every class in the process that reads wpm.includeDir sees
      // this value.
      System.setProperty("wpm.includeDir", dirs.toString());
    }
    else if (System.getProperty("wpm.includeDir") == null)
      System.setProperty("wpm.includeDir", resolve(base, "include"));

    // The realm gets its own copy of the settings, so rewriting RealmFile to an absolute path here
    // leaves the settings later passed to ETill.start unchanged.
    Properties realmProperties = new Properties();
    realmProperties.putAll(settings);
    String realmFile = settings.getProperty("RealmFile");
    if (realmFile != null)
      realmProperties.setProperty("RealmFile", resolve(base, realmFile.trim()));
    // PSDefaultRealm is used when RealmClass is absent. The name is trimmed because trailing
    // blanks in a properties file stay in the value.
    String realmClass = settings.getProperty(REALM_CLASS, PSDefaultRealm.class.getName()).trim();
    try
    {
      // The class needs a public no-argument constructor and must implement PaymentServletRealm;
      // otherwise the generic catch below reports it.
      realm = (PaymentServletRealm) Class.forName(realmClass).newInstance();
      realm.init(realmProperties);
    }
    catch (RealmException e)
    {
      // Caught before Exception, so a realm that rejects its properties is reported separately
      // from a class that cannot be loaded or created.
      throw new UnavailableException("realm " + realmClass + " cannot be used");
    }
    catch (Exception e)
    {
      throw new UnavailableException("realm class " + realmClass + " cannot be created: " + e);
    }
  }

  /**
   * Absolute paths are kept as given, and relative ones are taken against base rather than the
   * process's working directory.
   */
  private static String resolve(File base, String path)
  {
    File f = new File(path);
    return f.isAbsolute() ? f.getPath() : new File(base, path).getPath();
  }

  /** Stops the framework when the web application stops. */
  public void destroy()
  {
    // Called whether or not START ever succeeded.
    ETill.shutdown();
  }

  /**
   * Only POST runs commands. Authentication comes before the command lookup, so even an unknown
   * command from an unauthenticated caller gets the Basic challenge.
   */
  protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    // Form values arrive as percent-encoded UTF-8 bytes with no charset: keep them one char per
    // byte (ISO-8859-1), which is how the framework's validators decode them.
    if (request.getCharacterEncoding() == null)
      request.setCharacterEncoding("ISO-8859-1");

    // The command is the extra path after the servlet mapping; for example, /approve becomes
    // APPROVE. All leading slashes are stripped, and a missing path gives the empty string, which
    // runCommand answers as unknown.
    String command = request.getPathInfo();
    while (command != null && command.startsWith("/"))
      command = command.substring(1);
    command = (command == null) ? "" : command.trim().toUpperCase();

    // The container's value arrays are cloned, and a null array becomes an empty one, so the
    // getters further on never meet null and edits to the table cannot reach the request's
    // parameter map.
    Hashtable keywords = new Hashtable();
    Map parameters = request.getParameterMap();
    for (java.util.Iterator it = parameters.keySet().iterator(); it.hasNext(); )
    {
      String key = (String) it.next();
      String[] values = (String[]) parameters.get(key);
      keywords.put(key, (values == null) ? new String[0] : (String[]) values.clone());
    }

    String user = null;
    ReturnCodes rc = null;
    try
    {
      // A RealmException answers with 62/1069 and any other runtime failure of the realm with
      // 53/0; in both cases no command runs, but a PSApiResult is still returned.
      user = realm.getAuthenticatedUser(request);
    }
    catch (RealmException e)
    {
      rc = new ReturnCodes((short) 62, (short) 1069);
    }
    catch (RuntimeException e)
    {
      rc = new ReturnCodes((short) 53, (short) 0);
    }
    // rc is set only by the catches, so the 401 challenge goes out only when the realm returned
    // null without throwing.
    if (rc == null && user == null)
    {
      response.setHeader("WWW-Authenticate", "Basic realm=\"PaymentServlet\"");
      response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
      return;
    }
    // The realm has read its credentials; they go no further.
    keywords.remove("PMAUTHOBJECT");

    // Read before the command runs, so even an error reply carries the caller's DTD path.
    String dtdPath = firstValue(keywords, "DTDPATH");
    TXDocument doc = null;
    try
    {
      // The finally block releases the per-thread resources even when the command throws a runtime
      // exception that then propagates out of doPost.
      if (rc == null)
        doc = runCommand(command, keywords, user, dtdPath);
    }
    finally
    {
      PaymentServerThread.releaseResources();
    }
    // runCommand returns a document from each of its paths, so this branch serves the
    // authentication failures that left rc set.
    if (doc == null)
      doc = new PSAPIResponse(rc, command, dtdPath).getXMLDocument();

    response.setContentType("text/xml; charset=UTF-8");
    // The writer encodes UTF-8 to match the declared charset. It is flushed but not closed,
    // leaving the response stream to the container.
    Writer out = new OutputStreamWriter(response.getOutputStream(), "UTF-8");
    doc.print(out);
    out.flush();
  }

  /**
   * The order of the checks decides which error wins: an unknown command (10/3), then START, then
   * a framework that is not started (50/600), then access, then execution. So START needs no
   * access check, and an unknown command is reported even before the framework is started.
   */
  private TXDocument runCommand(String command, Hashtable keywords, String user, String dtdPath)
  {
    String type = (String) htCommand_Type.get(command);
    if (Trace.isAnyoneTracing())
      Trace.traceDebug("MPF", "PaymentServlet: command " + command + " (" + type + ") from " + user);
    if (type == null)
      return replyFor(new ReturnCodes((short) 10, (short) 3), command, dtdPath);

    // Only the first PASSWORD and NEWPASSWORD values are passed, and either is null when the field
    // was not sent.
    if (type.equals("SERVLET"))
      return replyFor(ETill.start(settings, firstValue(keywords, "PASSWORD"),
                                  firstValue(keywords, "NEWPASSWORD")), command, dtdPath);

    if (!ETill.isStarted())
      return replyFor(new ReturnCodes((short) 50, (short) 600), command, dtdPath);

    try
    {
      // Both abort types carry two codes that become the reply unchanged; after a refusal, neither
      // the query nor the payment command runs.
      AccessControl.checkAccess(AccessControl.getUserInfo(user), command, keywords);
    }
    catch (EasyAbort e)
    {
      return replyFor(new ReturnCodes(e.getPrimaryRC(), e.getSecondaryRC()), command, dtdPath);
    }
    catch (ETillAbortOperation e)
    {
      return replyFor(new ReturnCodes(e.getPrimaryRC(), e.getSecondaryRC()), command, dtdPath);
    }

    // Queries skip PSPaymentAPI, and their document is built by the query response classes instead
    // of PSAPIResponse.
    if (type.equals("XDM"))
      return runQuery(command, keywords);

    ReturnCodes rc = null;
    try
    {
      // A new PSPaymentAPI is created per request, and the int codes of an ETillRuntimeException
      // are narrowed to short for the reply.
      rc = new PSPaymentAPI().doCommand(command, keywords);
    }
    catch (ETillRuntimeException e)
    {
      rc = new ReturnCodes((short) e.getPrimaryErrorCode(), (short) e.getSecondaryErrorCode());
    }
    // No return code (e.g. a command the platform does not handle) is a framework error.
    if (rc == null)
      rc = new ReturnCodes((short) ETillRuntimeException.RE_FRAMEWORK_ERROR, (short) 0);
    String message = null;
    // The cassette's message bytes are read one char per byte, the same ISO-8859-1 view used for
    // the form values; if decoding throws, the reply goes out without a message.
    if (rc.message != null)
    {
      try
      {
        message = new String(rc.message, "ISO8859_1");
      }
      catch (IOException e)
      {
      }
    }
    return new PSAPIResponse(rc, command, dtdPath, null, message).getXMLDocument();
  }

  /**
   * Shared by the early exits that have only return codes to report.
   */
  private TXDocument replyFor(ReturnCodes rc, String command, String dtdPath)
  {
    return new PSAPIResponse(rc, command, dtdPath).getXMLDocument();
  }

  // Runs a QUERY* command through its request and response classes.
  private TXDocument runQuery(String command, Hashtable keywords)
  {
    // Each request class parses and checks its keywords in its constructor, so getObjects is read
    // straight after construction. An abort during parsing or fetching becomes an error document
    // in the query format.
    QueryResponse response = null;
    try
    {
      // Only XDM commands reach here, and whatever is not matched below falls to the last branch,
      // which leaves QUERYUSERS.
      if (command.equals("QUERYPAYMENTSERVER"))
      {
        PayServerQueryRequest req = new PayServerQueryRequest(command, keywords, realm);
        // The pay-server query answers with a single object, the first element of its results.
        response = new PayServerQueryResponse(req, (PSServerPayServer) req.getObjects().firstElement());
      }
      else if (command.equals("QUERYMERCHANTS"))
      {
        MerchantQueryRequest req = new MerchantQueryRequest(command, keywords);
        response = new MerchantQueryResponse(req, req.getObjects());
      }
      else if (command.equals("QUERYCASSETTES"))
      {
        CassetteQueryRequest req = new CassetteQueryRequest(command, keywords);
        response = new CassetteQueryResponse(req, req.getObjects());
      }
      else if (command.equals("QUERYPAYSYSTEMS"))
      {
        PaymentSystemQueryRequest req = new PaymentSystemQueryRequest(command, keywords);
        response = new PaymentSystemQueryResponse(req, req.getObjects());
      }
      else if (command.equals("QUERYACCOUNTS"))
      {
        AccountQueryRequest req = new AccountQueryRequest(command, keywords);
        response = new AccountQueryResponse(req, req.getObjects());
      }
      else if (command.equals("QUERYORDERS"))
      {
        OrderQueryRequest req = new OrderQueryRequest(command, keywords);
        // When payments or credits are asked for, derived requests fetch them and
        // combineQueryResults attaches them to the order objects before the response is built. A
        // side that was not asked for gets an empty Vector.
        if (req.getWithPayments() || req.getWithCredits())
          PSServerOrder.combineQueryResults(req.getObjects(), transactions(req, true, req.getWithPayments()),
                                            transactions(req, false, req.getWithCredits()));
        response = new OrderQueryResponse(req, req.getObjects());
      }
      else if (command.equals("QUERYPAYMENTS"))
      {
        PaymentQueryRequest req = new PaymentQueryRequest(command, keywords);
        // Related orders are fetched only on request, through an OrderQueryRequest built from this
        // payment request; otherwise the response receives null.
        Vector orders = req.getWithOrders() ? new OrderQueryRequest(req).getObjects() : null;
        response = new PaymentQueryResponse(req, req.getObjects(), orders);
      }
      else if (command.equals("QUERYCREDITS"))
      {
        CreditQueryRequest req = new CreditQueryRequest(command, keywords);
        Vector orders = req.getWithOrders() ? new OrderQueryRequest(req).getObjects() : null;
        response = new CreditQueryResponse(req, req.getObjects(), orders);
      }
      else if (command.equals("QUERYBATCHES"))
      {
        BatchQueryRequest req = new BatchQueryRequest(command, keywords);
        if (req.getWithPayments() || req.getWithCredits())
          PSServerBatch.combineQueryResults(req.getObjects(), transactions(req, true, req.getWithPayments()),
                                            transactions(req, false, req.getWithCredits()));
        response = new BatchQueryResponse(req, req.getObjects());
      }
      else if (command.equals("QUERYEVENTLISTENERS"))
      {
        EventListenerQueryRequest req = new EventListenerQueryRequest(command, keywords);
        response = new EventListenerQueryResponse(req, req.getObjects());
      }
      else
      {
        // QUERYUSERS ends up here and, like QUERYPAYMENTSERVER, it receives the realm.
        UserInfoQueryRequest req = new UserInfoQueryRequest(command, keywords, realm);
        response = new UserInfoQueryResponse(req, req.getObjects());
      }
      return response.getQueryXMLDocument();
    }
    catch (ETillAbortOperation e)
    {
      // The error reply is still a query document, so a query caller always receives the query
      // format.
      return errorResponse(command, keywords, e).getQueryXMLDocument();
    }
    catch (ETillRuntimeException e)
    {
      // Runtime errors are wrapped in an ETillAbortOperation carrying the same two codes, so one
      // error path serves both kinds.
      return errorResponse(command, keywords, new ETillAbortOperation((short) e.getPrimaryErrorCode(),
                                                                      (short) e.getSecondaryErrorCode())).getQueryXMLDocument();
    }
  }

  // The payments or credits of an order or batch query's results, when asked for.
  private static Vector transactions(QueryRequest req, boolean payments, boolean wanted) throws ETillAbortOperation
  {
    // An unwanted side becomes an empty Vector, so both arguments of combineQueryResults are
    // always Vectors.
    if (!wanted)
      return new Vector();
    // Built from the order or batch request, so it reuses that request's keywords and code map.
    return payments ? new PaymentQueryRequest(req).getObjects() : new CreditQueryRequest(req).getObjects();
  }

  private QueryResponse errorResponse(String command, Hashtable keywords, ETillAbortOperation e)
  {
    try
    {
      // ErrorQueryRequest parses the keywords again. If they are themselves invalid, the response
      // is built without a request, but it always carries the original error e, not the keyword
      // error.
      return new QueryResponse(new ErrorQueryRequest(command, keywords), e);
    }
    catch (ETillAbortOperation keywordError)
    {
      return new QueryResponse(null, e);
    }
  }

  /**
   * Only the first value of a repeated field is used, and an absent or empty field gives null.
   */
  private static String firstValue(Hashtable keywords, String key)
  {
    String[] values = (String[]) keywords.get(key);
    return (values == null || values.length == 0) ? null : values[0];
  }
}
