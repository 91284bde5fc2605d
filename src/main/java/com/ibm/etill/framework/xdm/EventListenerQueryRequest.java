package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.util.Hashtable;

/**
 * Query over event listeners. The keyword constructor parses the filters, checks them, rewrites
 * listener URLs in place, and then runs query().
 */
public class EventListenerQueryRequest extends QueryRequest
                                       implements PSServerEventListenerConstants {

  static final private String COPYRIGHT =
  " Licensed Materials - Property of Example Vendor " +
      "(c) Copyright Example Vendor Inc. 1997, 2001.  All Rights Reserved. " +
      "  US Government Users Restricted Rights - Use, duplication or " +
      " disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

  /**
   * The merchant numbers selected by the user.
   */
  private String[] merchantNumbers = null;

  /**
   * The cassette names selected by the user.
   */
  private String[] cassetteNames = null;

  /**
   * The event types selected by the user.
   */
  private Integer[] eventTypes = null;

  /**
   * The listener URLs selected by the user.
   */
  private String[] listenerURL = null;

  //
  // parametersKeywords initialization
  //

  private static Hashtable eventListenerSrcMapping = new Hashtable();

  static {

    eventListenerSrcMapping.put("MERCHANTNUMBER", new Short((short) 110));
    eventListenerSrcMapping.put("CASSETTENAME", new Short((short) 615));
    eventListenerSrcMapping.put("EVENTTYPE", new Short((short) 134));
    eventListenerSrcMapping.put("LISTENERURL", new Short((short) 622));

    QueryRequest.initializeSrcMapping(eventListenerSrcMapping);
  }

  /**
   * Constructor
   *
   * @param command  Command buffer as received from client.
   * @param parametersKeywords  The query parameters keyed by keyword.
   */
  public EventListenerQueryRequest(String command,
                            Hashtable parametersKeywords) throws ETillAbortOperation {
    super(command, parametersKeywords, eventListenerSrcMapping);

    merchantNumbers = getNumericTokenListParameter("MERCHANTNUMBER");
    cassetteNames = getCassetteListParameter("CASSETTENAME");
    eventTypes = getIntegerListParameter("EVENTTYPE");
    listenerURL = getStringListParameter("LISTENERURL");
    // Both validators loop over their arrays directly, so a null array here throws
    // NullPointerException.
    validateEventType("EVENTTYPE", eventTypes);
    validateListenerURL("LISTENERURL", listenerURL);
  
    // query() runs after the URLs are rewritten, so the condition uses the normalised form.
    query();
  }

  /**
   * Get the merchant numbers selected by the user as an array of Strings.
   *
   * @return An array with the merchant numbers selected.
   */
  public String[] getMerchantNumbers() {
    return merchantNumbers;
  }

  /**
   * Get the cassette names selected by the user as an array of Strings.
   *
   * @return An array with the cassette names selected.
   */
  public String[] getCassetteNames() {
    return cassetteNames;
  }

  /**
   * Get the event types selected by the user as an array of Integers.
   *
   * @return An array with the event types requested.
   */
  public Integer[] getEventTypes() {
    return eventTypes;
  }

  /**
   * Get the EventListener URL selected by the user as an array of Strings.
   *
   * @return An array with the EventListener URLs requested.
   */
  public String[] getListenerURL() {
    return listenerURL;
  }


  /**
   * Constructor
   *
   * Queries all event listeners without any selection.
   */
  public EventListenerQueryRequest() throws ETillAbortOperation {
    // No filters are parsed on this path, so all four filter arrays stay null.
    super(0);
    query();
  }


  /**
   * Accepts event types 0 to 3 inclusive. Anything else aborts with the same codes, and only a
   * negative value is logged first.
   */
  private void validateEventType(String keyword,
                                Integer[] eventTypes) throws ETillAbortOperation {
    int eventTypeValue;

    for (int i=0; i<eventTypes.length; i++) {
      eventTypeValue = eventTypes[i].intValue();
      if (eventTypeValue < 0) {
        ErrorLog.logError("PMFramework", "0110", null, keyword, eventTypes[i].toString(), "0");
	throw new ETillAbortOperation((short) 7, (short) 134);
	}
      if (eventTypeValue > 3)
	throw new ETillAbortOperation((short) 7, (short) 134);
    }
  }


  /**
   * Each URL must be 1 to 254 characters long, measured before decoding. It is then decoded,
   * parsed and rebuilt with an explicit host and port, and the array entry is replaced.
   */
  private void validateListenerURL(String keyword,
                                String[] listenerURL) throws ETillAbortOperation {
    String listenerURLValue;
    for (int i=0; i<listenerURL.length; i++) {
      listenerURLValue = listenerURL[i];
      if (listenerURLValue.length() == 0) {
	ErrorLog.logError("PMFramework", "0104" , null,keyword, 
	Integer.toString(listenerURLValue.length()),
	Integer.toString(1));
        throw new ETillAbortOperation((short) 4,
                                      (short) 622);
      }
      if (listenerURLValue.length() > 254) {
        ErrorLog.logError("PMFramework", "0108", null, keyword,
	Integer.toString(listenerURLValue.length()),
	Integer.toString(254));
	throw new ETillAbortOperation((short) 5,
                                      (short) 622);
	}
      // decode the url string and form a valid url
      URL url = null;
      try {
        // The one-argument decode uses the platform default charset. An unknown protocol, bad
        // syntax or a bad escape ends in the same abort as a rebuild failure.
        url = new URL(URLDecoder.decode(listenerURLValue));
      } catch (Exception e) {
	throw new ETillAbortOperation((short) 6, (short) 622);
      }
      int portNumber = 80;
      if (url.getPort() != -1) portNumber = url.getPort();
      String hostName = "localhost";
      if (url.getHost() != null && !url.getHost().equals(""))
        hostName = url.getHost();
      try {
         url = new URL(url.getProtocol(), hostName, portNumber, url.getFile());
      } catch (MalformedURLException e) {
        throw new ETillAbortOperation((short) 6, (short) 622);
      }
      // The normalised string replaces the client's value, and the LISTENERURL term is matched
      // against this form.
      listenerURL[i] = url.toString();
    }
  }


  //---------------------------------------------------------------------
  // HELPER METHODS USED ONLY BY query() METHOD inherited from QueryRequest
  //---------------------------------------------------------------------

  /**
   * Specify which table and columns to select from the table.
   *
   * Always returns all columns.
   *
   * @return The columns to retrieve from the table in this query/request.
   */
  protected String selectStatement() {
    return "*";
  }

  /**
   * Return the table to query against.
   *
   * @return The name of the table and owner to query against.
   */
  protected String tableName() {
    // For example, owner "OWN" gives "OWN.ETEVENTLISTENER".
    String tableName = "ETEVENTLISTENER";
    return new StringBuffer(String.valueOf(ETillArchive.geteTillDatabaseOwner())).
                       append(".").append(tableName).toString();
  }

  /**
   * Return the portion of the SQL string specifying the FROM clause and
   * the table to query against.
   *
   * @return The table and other objects to construct the query.
   */
  protected String fromClause() {
    return tableName();
  }

  /**
   * Return the WHERE condition for this request.
   *
   * @return The WHERE condition for this request.
   */
  public String whereCondition() {
    QueryRequest.QueryCondition cond = new QueryRequest.QueryCondition();
    cond.addTerm("MERCHANTNAME", getMerchantNumbers());
    cond.addTerm("CASSETTENAME", getCassetteNames());
    cond.addTerm("EVENTTYPE", getEventTypes());
    cond.addTerm("LISTENERURL", getListenerURL());
    return  cond.getCondition();
   }

  /**
   * Process the collection of objects contained in the result set by
   * creating the collection of objects requested.
   * 
   * @param rs The ResultSet from the query.
   * 
   * @return The number of objects received.
   */
  protected int processQueryResults(ResultSet rs)
                                          throws ETillAbortOperation {
    // Replaces any earlier objects with this result. The count returned is the size of the new
    // vector.
    objects = PSServerEventListener.query(this, rs);
    return objects.size();
  }

}
