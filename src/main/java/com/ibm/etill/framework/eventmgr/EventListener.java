/*
 * Models one registered event listener, a destination URL that receives one event type, keyed by
 * merchant, cassette and URL in a way that depends on that type. The synchronized static
 * createObject, modifyObject and deleteObject methods each write the change to the ETEVENTLISTENER
 * table through the thread's CommitPoint before touching memory. In memory, enabled listeners are
 * registered with the event dispatcher and disabled ones sit in the static disabledEventListeners
 * vector. obtainObject and removeObject search that vector first and then the dispatcher.
 * retrieveListeners rebuilds both sets from the table, while createRecord, updateRecord and
 * deleteRecord pick their SQL by event type.
 */
package com.ibm.etill.framework.eventmgr;

import com.ibm.etill.framework.admin.AdminObject;
import com.ibm.etill.framework.archive.CommitPoint;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.log.ETillInitException;
import com.ibm.etill.framework.log.ETillRuntimeException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.ReturnCodeStructure;
import com.ibm.etill.framework.supervisor.FrameworkSupervisor;
import com.ibm.etill.framework.supervisor.PaymentServerThread;
import com.ibm.etill.framework.xdm.PSServerEventListenerConstants;

import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

/**
 * Stores the listener's configuration and the host, port and path parsed from its URL. The
 * inherited enabled flag decides which in-memory set holds the object.
 */
public class EventListener extends AdminObject
  implements EventConstants,
       PSServerEventListenerConstants {

  private static final String COPYRIGHT =
    " Licensed Materials - Property of Acme Payments (c) Copyright Acme Payments Corporation"
    + " 1997, 2001.  All Rights Reserved.   US Government Users Restricted "
    + "Rights - Use, duplication or  disclosure restricted by GSA ADP "
    + "Schedule Contract with Acme Payments Corp.";

  /**
   * Selects the matching key and the SQL used for this listener. STATE_CHANGE_EVENT matches on
   * merchant and URL, CASSETTE_EVENT also on cassette name, and NETMGR_EVENT on URL alone. In
   * updateRecord and deleteRecord, any other value takes the NETMGR statements.
   */
  private int eventType;
  private String merchantNumber;
  private String cassetteName;
  private String hostName;
  /**
   * Stays 80 unless the listener URL names a port explicitly.
   */
  private int portNumber = 80;
  private String socksHost;
  private int socksPort = 1080;
  /**
   * Path plus any query string of the decoded URL, taken from URL.getFile.
   */
  private String listenerURI;
  /**
   * Kept exactly as passed in, possibly still percent-encoded. This string, not the decoded form,
   * is what lookups compare and what the table stores.
   */
  private String listenerURL;
  /**
   * Milliseconds since the epoch. It is -1 for a row loaded without any timestamp seen so far (see
   * retrieveListeners).
   */
  private long timeRegistered;
  /**
   * Holds only listeners whose enabled flag is false; enabled ones are registered with the
   * dispatcher instead. It starts with capacity 10 and grows by 5. Entries are added and removed
   * by the static methods below.
   */
  public static Vector disabledEventListeners = new Vector(10, 5);

  /**
   * Constructor for EventListener
   */
  public EventListener( int eType,
			 String mNumber,
			 String cName,
			 String sHost,
			 int sPort,
			 String uString,
			long tr) throws ETillAbortOperation {
    
    // Only fills fields from the arguments. Nothing is written to the database or registered, so
    // callers must do both.
    super();
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "EventListener.EventListener()");  
    }

    eventType = eType;
    merchantNumber = mNumber;
    cassetteName = cName;
    listenerURL = uString;

    URL url = null;
    try {
      url = new URL(URLDecoder.decode(uString));
    }
    catch (Exception e) {
      // A URL that cannot be decoded or parsed gets the code of a malformed listener URL.
      throw new ETillAbortOperation((short) 6, (short) 622);
    }
    hostName = url.getHost();
    // URL.getPort returns -1 when no port is written, which leaves the default of 80 in place.
    if (url.getPort() != -1) {
      portNumber = url.getPort();
    }
    listenerURI = url.getFile();
    
    socksHost = sHost;
    socksPort = sPort;
    timeRegistered = tr;

      if (Trace.isAnyoneTracing()) {
	  Trace.traceFunctionExit("MPF", "EventListener.EventListener()");  
      }

  }

  /**
   * There is nothing to start or stop, because the object only holds configuration and delivery is
   * left to the dispatcher it is registered with.
   */
  public void startObject() throws ETillRuntimeException {}

  public void stopObject() throws ETillRuntimeException {}

  /**
   * Add a new event listener object to the model. Add it to the data model
   * and the database.
   * 
   * @param eventType - The listenerType.
   *
   */
  public static synchronized ReturnCodeStructure createObject( int eventType,
                                                               String merchantNumber,
                                                               String cassetteName,
                                                               String socksHost,
                                                               int socksPort,
                                                               String listenerURL)
    throws ETillAbortOperation {
      
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "EventListener.CreateObject");  
    }

    // A 0/0 code means success. Any ETillAbortOperation raised in the try block replaces it, so
    // those failures reach the caller as a return value rather than as an exception.
    ReturnCodeStructure rc = new ReturnCodeStructure( (short)0, (short)0 );

    try {
      // The duplicate check covers both disabled and enabled listeners, using the same
      // type-dependent key that obtainObject applies.
      EventListener eventListener = obtainObject(eventType,
                                                  merchantNumber,
                                                  cassetteName,
                                                  listenerURL);

      if ( eventListener != null ) { //already exist?
        Vector inserts = new Vector();
        inserts.addElement(
         "CreateMerEventListener or CreateSNMEventListener");
        inserts.addElement("EventListener");
        ErrorLog.log("PMFramework", "0500",inserts);
        throw new ETillAbortOperation( (short)8,
						 (short)621);
      }
      // The registration time is taken here and later stored as a timestamp by createRecord.
      long tr = System.currentTimeMillis();
      eventListener = new EventListener(  eventType,
					    merchantNumber,
					    cassetteName,
					    socksHost,
					    socksPort,
					    listenerURL,
					    tr);

      // A new listener always starts enabled, which is why it is registered with the dispatcher
      // below and never added to the disabled vector.
      eventListener.setEnabled(true);

      //issue Create to CommitPoint
      CommitPoint commitPoint = PaymentServerThread.getCommitPoint();
      // The row is committed before the listener goes into memory. If the commit throws
      // ETillAbortOperation, the listener is never registered and rc carries the failure.
      commitPoint.addToCreateList(eventListener);
      commitPoint.commit();
      //put it in memory
      EventManager.getEventDispatcherThread().registerListener(eventListener);

    } //end try
    catch (ETillAbortOperation e) {
	rc = e.getReturnCodeStructure();
    }

    //Perform additional checking
    if ((rc.getPrimaryRC().getReturnCode() == 0) &&
          !connectToUrlOK(listenerURL)) {

      rc.setSecondaryRC((short)622);
    }

  if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF", "EventListener.CreateObject");  
  }

    return rc;
  }

  /**
   * Change the enabled status.
   * 
   */
  public static synchronized ReturnCodeStructure modifyObject( int eventType,
                                                               String merchantNumber,
                                                               String cassetteName,
                                                               String listenerURL,
                                                               Boolean enabled)
    throws ETillAbortOperation {

	if (Trace.isAnyoneTracing()) {
	    Trace.traceFunctionEntry("MPF", "EventListener.Modify");  
	}

    ReturnCodeStructure rc = new ReturnCodeStructure( (short)0, (short)0 );

    try {

      // A null flag is rejected before any lookup, which also keeps the unboxing of enabled below
      // from meeting null.
      if ( enabled == null ) {
        throw new ETillAbortOperation( (short)6,
						 (short)620);
      }

      EventListener eventListener = obtainObject(eventType,
                                                  merchantNumber,
                                                  cassetteName,
                                                  listenerURL);

      if ( eventListener == null ) { //doesn't exist
	Vector inserts = new Vector();
	inserts.addElement
	  ("ModifyMerEventListener or ModifySNMEventListener");
	inserts.addElement("modify");
	inserts.addElement("EventListener");
	ErrorLog.log("PMFramework", "0501",
		     inserts);
	 throw new ETillAbortOperation( (short)2,
						 (short)621);
      }
      
      // When the requested state equals the current one, nothing is written or moved and rc stays
      // 0/0.
      if ( eventListener.enabled != enabled.booleanValue() ) {

        //Update the database first.
        eventListener.setEnabled( enabled.booleanValue() );

        CommitPoint commitPoint = PaymentServerThread.getCommitPoint();
	commitPoint.addToUpdateList(eventListener);
        try {
          commitPoint.commit();
        } catch (ETillRuntimeException e) {
          // When the commit throws ETillRuntimeException, the flag is put back so the object in
          // memory matches the unchanged row, and the exception is rethrown.
          eventListener.setEnabled( !enabled.booleanValue() );
          throw e;
        }

        //remove from memory.
        removeObject( eventListener.getEventType(),
                      eventListener.getMerchantNumber(),
                      eventListener.getCassetteName(),
                      eventListener.getListenerURL() );

        //add to enabled or disabled list in memory
        if ( enabled ) {
          EventManager.getEventDispatcherThread().registerListener(eventListener);
        } else {
          disabledEventListeners.addElement(eventListener);
        }
      }

    }
    catch (ETillAbortOperation e) {
	rc = e.getReturnCodeStructure();
    }

     if (Trace.isAnyoneTracing()) {
	 Trace.traceFunctionExit("MPF", "EventListener.ModifyObject");
     }

   return rc;
  }

  /**
   * Delete an event listener from the database and the data model
   * 
   * @param eventType - The listenerType.
   */
  public static synchronized ReturnCodeStructure deleteObject( int eventType,
                                                                String merchantNumber,
                                                                String cassetteName,
                                                                String listenerURL)
    throws ETillAbortOperation {

     if (Trace.isAnyoneTracing()) {
	 Trace.traceFunctionEntry("MPF", "EventListener.DeleteObject");  
     }

    ReturnCodeStructure rc = new ReturnCodeStructure( (short)0, (short)0 );

    try { 
      //obtain the object
      EventListener eventListener = obtainObject(eventType,
                                                  merchantNumber,
                                                  cassetteName,
                                                  listenerURL);
      // A missing listener is reported through rc, not by throwing, because the catch below
      // converts the abort into the return code.
      if ( eventListener == null ) { //doesn't exist
	Vector inserts = new Vector();
	inserts.addElement
	  ("DeleteMerEventListener or DeleteSNMEventListener");
	inserts.addElement("delete");
	inserts.addElement("EventListener");
	ErrorLog.log("PMFramework", "0501",
		     inserts);
         throw new ETillAbortOperation( (short)2,
						 (short)621);
      }
      
      //put the object on commitpoint delete list to delete it from database
      CommitPoint commitPoint = PaymentServerThread.getCommitPoint();
      // The row is deleted first. The in-memory copy is removed only after the commit succeeds, so
      // a failed commit leaves the listener registered.
      commitPoint.addToDeleteList(eventListener);
      commitPoint.commit();
      //remove from memory
      removeObject( eventListener.getEventType(),
                    eventListener.getMerchantNumber(),
                    eventListener.getCassetteName(),
                    eventListener.getListenerURL() );
    } //end try
    catch (ETillAbortOperation e) {
	rc = e.getReturnCodeStructure();
    }
	
	if (Trace.isAnyoneTracing()) {
	    Trace.traceFunctionExit("MPF", "EventListener.DeleteObject");
	}

  return rc;
  }

  /**
   * Not synchronized itself; it runs under the class lock when called from the three static
   * mutators. It returns the first matching disabled listener, or else whatever the dispatcher
   * finds for the same key. For an event type not covered by the switch, every disabled entry is
   * skipped.
   */
  public static EventListener obtainObject( int eventType,
                                             String merchantNumber,
                                             String cassetteName,
                                             String listenerURL ) {

	if (Trace.isAnyoneTracing()) {
	    Trace.traceFunctionEntry("MPF", "EventListener.ObtainObject");
	}

    //search disabled list first
    for ( int i=0; i<disabledEventListeners.size(); i++ ) {
      EventListener eventListener = (EventListener)
                                      disabledEventListeners.elementAt(i);

      switch (eventType) {
        case STATE_CHANGE_EVENT:
          // The event type is compared first, so stored listeners of another type are never asked
          // for their merchant or cassette, which may be null. A state-change lookup ignores the
          // cassette argument entirely.
          if (eventListener.getEventType() == eventType &&
                eventListener.getMerchantNumber().equals(merchantNumber) &&
                eventListener.getListenerURL().equals(listenerURL)) {
            return eventListener;
          }
          break;
        case CASSETTE_EVENT:
          // For example, a lookup for merchant "m1", cassette "c1" and URL u matches only an entry
          // where all three values and the type are equal. An entry for cassette "c2" under the
          // same merchant and URL does not match.
          if (eventListener.getEventType() == eventType &&
                eventListener.getMerchantNumber().equals(merchantNumber) &&
                eventListener.getListenerURL().equals(listenerURL) &&
                eventListener.getCassetteName().equals(cassetteName) ) {
            return eventListener;
          }
          break;
        case NETMGR_EVENT:
          // Network manager listeners are global, so merchant and cassette arguments play no part
          // here.
          if (eventListener.getEventType() == eventType &&
                eventListener.getListenerURL().equals(listenerURL)) {
            return eventListener;
          }
          break;
        default:
          break;
      } //end switch
    } //end for

    if (Trace.isAnyoneTracing()) {
	Trace.traceFunctionExit("MPF", "EventListener.ObtainObject");
    }

    return EventDispatcher.obtainEventListenerObject( eventType,
                                                      merchantNumber,
                                                      cassetteName,
                                                      listenerURL);
  }

  /**
   * Removes at most one disabled entry. The dispatcher is asked to remove the listener only when
   * no disabled entry matched the key.
   */
  public static void removeObject( int eventType,
                                    String merchantNumber,
                                    String cassetteName,
                                    String listenerURL )
                              throws ETillAbortOperation {

     if (Trace.isAnyoneTracing()) {
	 Trace.traceFunctionEntry("MPF", "EventListener.removeObject");
     }

   //search disabled list first
    for ( int i=0; i<disabledEventListeners.size(); i++ ) {
      EventListener eventListener = (EventListener)
                                      disabledEventListeners.elementAt(i);

      switch (eventType) {
        case STATE_CHANGE_EVENT:
          if (eventListener.getEventType() == eventType &&
                eventListener.getMerchantNumber().equals(merchantNumber) &&
                eventListener.getListenerURL().equals(listenerURL)) {
            // Returning right after removeElementAt means the loop never continues over the
            // shifted indices.
            disabledEventListeners.removeElementAt(i);

	    if (Trace.isAnyoneTracing()) {
		Trace.traceFunctionExit("MPF", "EventListener.removeObject");
	    }

            return;
          }
          break;
        case CASSETTE_EVENT:
          if (eventListener.getEventType() == eventType &&
                eventListener.getMerchantNumber().equals(merchantNumber) &&
                eventListener.getListenerURL().equals(listenerURL) &&
                eventListener.getCassetteName().equals(cassetteName)) {
            disabledEventListeners.removeElementAt(i);

	    if (Trace.isAnyoneTracing()) {
		Trace.traceFunctionExit("MPF", "EventListener.removeObject");
	    }

            return;
          }
          break;
        case NETMGR_EVENT:
          if (eventListener.getEventType() == eventType &&
                eventListener.getListenerURL().equals(listenerURL)) {
            disabledEventListeners.removeElementAt(i);

	    if (Trace.isAnyoneTracing()) {
		Trace.traceFunctionExit("MPF", "EventListener.removeObject");
	    }

            return;
          }
          break;
        default:
          break;
      } //end switch
    } //end for

   if (Trace.isAnyoneTracing()) {
	Trace.traceFunctionExit("MPF", "EventListener.removeObject");
    }

     // Reached only when the disabled vector held no match. The exit trace is written before this
     // call rather than after it.
     EventDispatcher.removeEventListenerObject
                                       ( eventType,
                                         merchantNumber,
                                         cassetteName,
                                         listenerURL );
  }


  //Statements for database operations
  //ETEVENTLISTENER table columns
  protected static final String sqlCreate = (new StringBuffer ()).
      append("INSERT INTO ").append(ETillArchive.geteTillDatabaseOwner()).
      append(".").append("ETEVENTLISTENER").append(" ( ").
      append("EVENTTYPE").append(",").append("MERCHANTNAME").append(",").
      append("CASSETTENAME").append(",").append("SOCKSHOST").append(",").
      append("SOCKSPORT").append(",").append("LISTENERURL").append(",").
      append("TIMEREGISTERED").append(",").
      append("ENABLED").append(",").append("ACTIVE").append(",").
      append("VALID").append(",").append("PENDING").append(",").
      append("MESSAGESKEY").append(" ) ").
      append("VALUES (?,?,?,?,?,?,?,").
      append("?,?,?,?,?").append(")").toString();

  /**
   * The SQL text, including the database owner used as schema prefix, is built once when the class
   * initializes. Placeholders 1 to 5 are the common SET columns, followed by merchant, event type
   * and URL, the same order updateRecord binds them in.
   */
  protected static final String sqlUpdateStateChange = (new StringBuffer ()).
      append("UPDATE ").append(ETillArchive.geteTillDatabaseOwner()).
      append(".").append("ETEVENTLISTENER").
      append(" SET ").append("ENABLED").append("=?, ").append("ACTIVE").
      append("=?, ").append("VALID").append("=?, ").append("PENDING").
      append("=?, ").append("MESSAGESKEY").append("=? ").
      append(" WHERE ").
      append("MERCHANTNAME").append(" = ? AND ").append("EVENTTYPE").      append(" = ? AND ").append("LISTENERURL").append(" = ?").toString();

  //There is a column CassetteName for events related to merchant and his cassettes
  protected static final String sqlUpdateCassette = (new StringBuffer ()).
      append("UPDATE ").append(ETillArchive.geteTillDatabaseOwner()).
      append(".").append("ETEVENTLISTENER").append(" SET ").
      append("ENABLED").append("=?, ").
      append("ACTIVE").append("=?, ").
      append("VALID").append("=?, ").
      append("PENDING").append("=?, ").
      append("MESSAGESKEY").append("=? ").
      append(" WHERE ").
      append("MERCHANTNAME").append(" = ? AND ").
      append("EVENTTYPE").append(" = ? AND ").
      append("LISTENERURL").append(" = ? AND ").
      append("CASSETTENAME").append(" = ?").
      toString();

  /**
   * Has no MERCHANTNAME condition, so a network manager row is identified by event type and URL
   * alone. updateRecord also uses this statement for any unrecognized type.
   */
  protected static final String sqlUpdateNetMgr = (new StringBuffer ()).
      append("UPDATE ").append(ETillArchive.geteTillDatabaseOwner()).
      append(".").append("ETEVENTLISTENER").append(" SET ").
      append("ENABLED").append("=?, ").
      append("ACTIVE").append("=?, ").
      append("VALID").append("=?, ").
      append("PENDING").append("=?, ").
      append("MESSAGESKEY").append("=? ").
      append(" WHERE ").
      append("EVENTTYPE").append(" = ? AND ").
      append("LISTENERURL").append(" = ?").
      toString();

  /**
   * The WHERE clause is the same as in sqlUpdateStateChange, so deleteRecord binds merchant, type
   * and URL at positions 1 to 3.
   */
  protected static final String sqlDeleteStateChange = (new StringBuffer ()).
      append("DELETE FROM ").append(ETillArchive.geteTillDatabaseOwner()).
      append(".").append("ETEVENTLISTENER").append(" WHERE ").
      append("MERCHANTNAME").append(" = ? AND ").
      append("EVENTTYPE").append(" = ? AND ").
      append("LISTENERURL").append(" = ?").
      toString();

  /**
   * The cassette variant adds CASSETTENAME as a fourth condition, bound last.
   */
  protected static final String sqlDeleteCassette = (new StringBuffer ()).
      append("DELETE FROM ").append(ETillArchive.geteTillDatabaseOwner()).
      append(".").append("ETEVENTLISTENER").append(" WHERE ").
      append("MERCHANTNAME").append(" = ? AND ").
      append("EVENTTYPE").append(" = ? AND ").
      append("LISTENERURL").append(" = ? AND ").
      append("CASSETTENAME").append(" = ?").
      toString();

  /**
   * Only the type and URL are bound, at positions 1 and 2.
   */
  protected static final String sqlDeleteNetMgr = (new StringBuffer ()).
      append("DELETE FROM ").append(ETillArchive.geteTillDatabaseOwner()).
      append(".").append("ETEVENTLISTENER").append(" WHERE ").
      append("EVENTTYPE").append(" = ? AND ").
      append("LISTENERURL").append(" = ?").
      toString();

  /**
   * Retrieves all of the event listeners from the
   * database and adds an instance of this class for each one
   * to the data model.
   */
  public static void retrieveListeners() throws ETillInitException {

    if (Trace.isAnyoneTracing()) {
	Trace.traceFunctionEntry("MPF", "EventListener.retrieveListener");
    }

    // Declared outside the row loop and not reset per row. A row whose TIMEREGISTERED is null
    // therefore takes the value from the latest earlier row that had one, or -1 if none did.
    long timeRegistered = -1;
    String sqlQuery = (new StringBuffer ()).append("SELECT * FROM ").
      append(ETillArchive.geteTillDatabaseOwner()).append(".").
        append("ETEVENTLISTENER").toString();

    // A fresh archive object per call, whose query is always ended in the finally block below.
    ETillArchive database = new ETillArchive();

    try {
      // Opens up a connection and prepares for a select, returning
      // an SQL ResultSet.
      ResultSet rs = database.beginQuery(sqlQuery);

      while (rs.next()) {

        int eventType = rs.getInt("EVENTTYPE");
	String merchantNumber = rs.getString("MERCHANTNAME");
	String cassetteName = rs.getString("CASSETTENAME");
	String socksHostname = rs.getString("SOCKSHOST");
        // JDBC getInt returns 0 for SQL NULL, so a row without a SOCKS host yields a SOCKS port of
        // 0 rather than 1080.
        int socksPort = rs.getInt("SOCKSPORT");
	String listenerURL = rs.getString("LISTENERURL");
        Timestamp ts = rs.getTimestamp("TIMEREGISTERED");
        if ( ts != null ) {
            timeRegistered = ts.getTime();
        }

        // A stored URL that cannot be decoded or parsed throws here. That aborts the whole load,
        // and listeners registered from earlier rows stay registered.
        EventListener eventListener = new EventListener(eventType,
                                                         merchantNumber,
                                                         cassetteName,
                                                         socksHostname,
                                                         socksPort,
                                                         listenerURL,
                                                         timeRegistered);

        // Must run before the enabled test below, since it loads the inherited common columns of
        // the current row.
        eventListener.initializeCommon(rs);

        if (Trace.isAnyoneTracing()) {
	    Trace.traceDebug("MPF",
			     "Event listeners read from the database: \n"
			     + eventListener.toString());
	}

        // Uses the same enabled-or-disabled routing as modifyObject, so both in-memory sets are
        // rebuilt from the table.
        if ( eventListener.enabled ) {
          EventManager.getEventDispatcherThread().registerListener(eventListener);
        } else {
          disabledEventListeners.addElement(eventListener);
        }
      } // end while

    } catch (SQLException e) {
        Vector inserts = new Vector();
        inserts.addElement("EVENTLISTENER");
        inserts.addElement(e.toString ());
        ErrorLog.log("PMFramework",
                     "0469",
                     inserts);

        // The SQL error is logged under message 0469 and then surfaced as an initialization
        // failure with code 0.
        throw new ETillInitException ("SQL exception while reading "
                                      + "ETEVENTLISTENER",
                                      0);

    } catch ( ETillAbortOperation e ) {
        Vector inserts = new Vector();
        inserts.addElement("EVENTLISTENER");
        inserts.addElement(e.toString ());

        // The failure is rethrown with the secondary code of the abort, such as 622 for a
        // malformed URL.
        throw new ETillInitException ("EventType value error while reading "
                                      + "ETEVENTLISTENER",
                                      e.getReturnCodeStructure().getSecondaryRC().getReturnCode());  
    } finally {
      // Runs on success and on failure alike. An exception thrown from this finally block replaces
      // any exception already leaving the try block.
      try {
        // Clean up after reading all the listeners.
        database.endQuery();

      } catch (Exception e) {
        Vector inserts = new Vector();
        inserts.addElement("EVENTLISTENER");
        inserts.addElement(e.toString ());
        ErrorLog.log("PMFramework",
                     "0469",
                     inserts);

        throw new ETillInitException ("SQL exception while reading "
                                      + "ETEVENTLISTENER",
                                      0);
      }
    }

  if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF", "EventListener.retrieveListener");
  }

  }

  /**
   * Binds the seven listener-specific columns of sqlCreate in order. setCommonDatabaseFields then
   * fills the remaining five.
   */
  public void createRecord(Connection conn)
    throws ETillAbortOperation {

	if (Trace.isAnyoneTracing()) {
	    Trace.traceFunctionEntry("MPF", "EventListener.CreateRecord");
	}

    try {

      PreparedStatement pstmt = conn.prepareStatement( sqlCreate );
      int index = 1;

      pstmt.clearParameters();
      pstmt.setInt( index++, eventType );
      // Null merchant and cassette values are stored as SQL NULL, which is what network manager
      // listeners and non-cassette listeners need.
      if (merchantNumber != null) {
        pstmt.setString( index++, merchantNumber );
      } else {
        pstmt.setNull( index++, Types.VARCHAR );
      }
      if (cassetteName != null) {
        pstmt.setString( index++, cassetteName );
      } else {
        pstmt.setNull( index++, Types.VARCHAR );
      }
      // Without a SOCKS host, both SOCKS columns are stored as NULL and socksPort is not written.
      if (socksHost != null) {
        pstmt.setString( index++, socksHost );
        pstmt.setInt( index++, socksPort );
      } else {
        pstmt.setNull( index++, Types.VARCHAR );
        pstmt.setNull( index++, Types.INTEGER );
      }

      // The URL is stored as registered, the same string that lookups and the WHERE clauses of
      // update and delete compare against.
      pstmt.setString( index++, listenerURL );
      pstmt.setTimestamp( index++, FrameworkSupervisor.getTimestamp( timeRegistered ) );

      // Positions 8 to 12 remain, for ENABLED, ACTIVE, VALID, PENDING and MESSAGESKEY. The
      // returned value is the next unused position.
      index = setCommonDatabaseFields( conn, pstmt, index );

      pstmt.executeUpdate();
      pstmt.close();

    } catch (SQLException e) {
      // Every SQL error maps to the same abort code, and the SQLException itself is not kept.
      throw new ETillAbortOperation( (short)14,
                                 (short)0);
    } 

    if (Trace.isAnyoneTracing()) {
	Trace.traceFunctionExit("MPF", "EventListener.CreateRecord");
    }

  }

  /**
   * The common fields come first because the SET clause precedes the WHERE clause. For a cassette
   * listener, the common fields bind at 1 to 5, merchant at 6, type at 7, URL at 8 and cassette at
   * 9. For a network manager listener, they bind at 1 to 5, type at 6 and URL at 7.
   */
  public void updateRecord(Connection conn)
    throws ETillAbortOperation {

	if (Trace.isAnyoneTracing()) {
	    Trace.traceFunctionEntry("MPF", "EventListener.updateRecord");
	}

    try {

      PreparedStatement pstmt;
      if ( eventType == STATE_CHANGE_EVENT ) {
        pstmt = conn.prepareStatement( sqlUpdateStateChange );
      } else if ( eventType == CASSETTE_EVENT ) {
        pstmt = conn.prepareStatement( sqlUpdateCassette );
      } else {
        pstmt = conn.prepareStatement( sqlUpdateNetMgr );
      }

      pstmt.clearParameters();
      int index = 1;

      index = setCommonDatabaseFields(conn, pstmt, index);
      // Network manager statements have no MERCHANTNAME placeholder, so skipping it keeps the
      // later positions aligned.
      if ( eventType != NETMGR_EVENT ) {
        pstmt.setString(index++, merchantNumber);
      }
      pstmt.setInt(index++, eventType);
      pstmt.setString(index++, listenerURL);
      if ( eventType == CASSETTE_EVENT ) {
        pstmt.setString( index++, cassetteName );
      }

      pstmt.executeUpdate();
      pstmt.close();

    } catch (SQLException e) {
      throw new ETillAbortOperation( (short)14,
                                 (short)0);
    } 

  if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF", "EventListener.updateRecord");
  }

  }

/**
 * This method deletes an existing record in the database.
 * 
 * @param conn - The connection of the database.
 * 
 * @exception ETillAbortOperation - An encapsulatation of an SQL exception.
 */
  public void deleteRecord(Connection conn)
    throws ETillAbortOperation {

	if (Trace.isAnyoneTracing()) {
	    Trace.traceFunctionEntry("MPF", "EventListener.deleteRecord");
	}

    try {

      PreparedStatement pstmt;
      if ( eventType == STATE_CHANGE_EVENT ) {
        pstmt = conn.prepareStatement( sqlDeleteStateChange );
      } else if ( eventType == CASSETTE_EVENT ) {
        pstmt = conn.prepareStatement( sqlDeleteCassette );
      } else {
        pstmt = conn.prepareStatement( sqlDeleteNetMgr );
      }

      pstmt.clearParameters();
      int index = 1;
      if ( eventType != NETMGR_EVENT ) {
        pstmt.setString(index++, merchantNumber);
      }
      pstmt.setInt(index++, eventType);
      pstmt.setString(index++, listenerURL);
      if ( eventType == CASSETTE_EVENT ) {
        pstmt.setString( index++, cassetteName );
      }

                                        
      pstmt.executeUpdate();
      pstmt.close();

    } catch (SQLException e) {

	// Unlike create and update, the SQL error text is traced before it is mapped to the generic
	// abort code.
	if (Trace.isAnyoneTracing()) {
	    Trace.traceDebug("MPF", "EventListener.deleteRecord SQLError=" + e.toString());
	}

      throw new ETillAbortOperation( (short)14,
                                 (short)0);
    } 

	if (Trace.isAnyoneTracing()) {
	    Trace.traceFunctionExit("MPF", "EventListener.deleteRecord");
	}

  }

  public int getEventType() {
    return eventType;
  }

  public String getMerchantNumber() {
    return merchantNumber;
  }

  /**
   * Returns the decoded path and query. getListenerURL returns the raw registered string used as a
   * key.
   */
  public String getListenerURI() {
    return listenerURI;
  }
  public String getListenerURL() {
    return listenerURL;
  }

  public String getHostName() {
    return hostName;
  }

  public int getPortNumber() {
    return portNumber;
  }

  public String getSocksHost() {
    return socksHost;
  }

  public int getSocksPort() {
    return socksPort;
  }


  public long getTimeRegistered() {
    return timeRegistered;
  }

  public String getCassetteName() {
    return cassetteName;
  }

  /**
   * Lists the parsed host, port and path but not the raw listener URL. It feeds the debug trace in
   * retrieveListeners.
   */
  public String toString() {

	if (Trace.isAnyoneTracing()) {
	    Trace.traceFunctionEntry("MPF", "EventListener.toString");
	}

    StringBuffer ps = new StringBuffer();

    ps.append( "EVENTTYPE=" + eventType + SEPARATOR );
    ps.append( "MERCHANTNUMBER=" + merchantNumber + SEPARATOR );
    ps.append( "CASSETTENAME=" + cassetteName + SEPARATOR );
    ps.append( "SOCKSHOST=" + socksHost + SEPARATOR );
    ps.append( "SOCKSPORT=" + socksPort + SEPARATOR );
    ps.append( "HOSTNAME=" + hostName + SEPARATOR );
    ps.append( "PORTNUMBER=" + portNumber + SEPARATOR );
    ps.append( "LISTENERURI=" + listenerURI + SEPARATOR );
    ps.append( "TIMEREGISTERED=" + timeRegistered + SEPARATOR );
    ps.append( "ENABLED=" + enabled + SEPARATOR );

	if (Trace.isAnyoneTracing()) {
	    Trace.traceFunctionExit("MPF", "EventListener.toString");
	}

    return ps.toString();

  }
  
  
  /*
   * Perform some additional checking during registrations.
   *
   * Return true if a socket connection can be opened to the host
   * and port of the listener URL.
   * Failure of this test does not result in EventListener not being
   * created.
   */

  private static boolean connectToUrlOK(String listenerURL) {

    // Only a reachability probe. Any exception, from a malformed URL to an unknown host or a
    // refused connection, ends as false.
    boolean connected = false;

    Socket socket = null;
    try {

      // Parses the URL as given, without the decoding that the constructor applies.
      URL url = new URL(listenerURL);
      // fall back to the same default port the constructor uses
      int port = (url.getPort() != -1) ? url.getPort() : 80;
      // The two-argument Socket constructor connects at once with no explicit timeout.
      // createObject waits here while holding the class lock.
      socket = new Socket(url.getHost(), port);

      if (socket != null) {
        connected = true;
      }
    } 
    catch (Exception e) {
      ;
    } 
    finally {
      // always close the socket
      try {
        // The probe connection is always closed, and errors from closing are ignored.
        if (socket != null) {
         socket.close();
        }
      }
      catch (Exception e)
      {;}
    }

    return connected;
  } 

} // end EventListener class
