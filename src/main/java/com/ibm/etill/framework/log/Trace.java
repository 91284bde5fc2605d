package com.ibm.etill.framework.log;

import com.ibm.commerce.ras.WASTrace;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class provides a small set of trace methods.
 * All trace output goes to WAS trace under a logger named
 * "payments." followed by the component identifier.
 */
public final class Trace
{
    /**
     * Component identifiers are appended to LOGGER_PREFIX. FRAMEWORK therefore names the logger
     * "payments.MPF", and USER_INTERFACE names "payments.MPFUI".
     */
    public static final String FRAMEWORK = "MPF";
    /**
     * The one-argument trace method writes to "payments.MPF1.2".
     */
    public static final String V1R2_COMPATABILITY_TRACE_NAME = "MPF1.2";
   	public static final String USER_INTERFACE = "MPFUI";
   	
   	private static final String LOGGER_PREFIX = "payments.";
   	private static final int INITIAL_LOGGER_SIZE = 10;

	private static String Copyright() {
	    		return " Licensed Materials - Property of Examplesoft (c) Copyright Examplesoft 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";
	};

    /**
     * Holds the names registered through setTraceSettings for the life of the class.
     * isAnyoneTracing scans this set.
     */
    private static Set loggerNames = new HashSet(INITIAL_LOGGER_SIZE);
    
    /**
     * Tracing requested for TCP connections established functions.
     */
    public static final int TCP_CONN_EST = 0x0001;

    /**
     * Tracing requested for TCP connection dropped functions.
     */
    public static final int TCP_CONN_DROP = 0x0002;

    /**
     * Tracing requested for TCP read functions.
     */
    public static final int TCP_READ = 0x0004;

    /**
     * Tracing requested for TCP read data functions.
     */
    public static final int TCP_READ_DATA = 0x0008;

    /**
     * Tracing requested for TCP write functions.
     */
    public static final int TCP_WRITE = 0x0010;

    /**
     * Tracing requested for TCP write data functions.
     */
    public static final int TCP_WRITE_DATA = 0x0020;

    /**
     * Tracing requested for function entry.
     */
    public static final int FUNC_ENTRY = 0x0040;

    /**
     * Tracing requested for function exit.
     */
    public static final int FUNC_EXIT = 0x0080;

    /**
     * Tracing requested for API command calls.
     */
    public static final int API_COMMAND = 0x0100;

    /**
     * Tracing requested for reading from the database.
     */
    public static final int DB_READ = 0x0200;

    /**
     * Tracing requested for writing to the database.
     */
    public static final int DB_WRITE = 0x0400;

    /**
     * Tracing requested for committing database transactions.
     */
    public static final int DB_COMMIT = 0x0800;

    /**
     * Tracing requested for general debug tracing.
     */
    public static final int DEBUG = 0x1000;

    /**
     * Tracing requested for object states.
     */
    public static final int OBJECT_STATE = 0x2000;

    /**
     * Tracing requested for error occurred tracing.
     */
    public static final int ERROR_OCCURRED = 0x4000;

    /**
     * Tracing requested for start work item tracing.
     */
    public static final int START_WORK_ITEM = 0x8000;

    /**
     * Tracing requested for informational traces.
     */
    public static final int TRACE_INFO = 0x10000;

    /**
     * Tracing requested for system information traces.
     */
    public static final int SYSTEM_INFO = 0x20000;

   /**
     * Tracing requested for performance traces.
     */
    public static final int PERFORMANCE = 0x40000;

   /**
     * Tracing requested for realm traces.
     */
    public static final int REALM = 0x80000;

	/**
		* Cassette specific trace flag 1.
		*/
	public static final int  CASSETTE_FLAG_1    	 = 0x80000000;

	/**
		* Cassette specific trace flag 2.
		*/
	public static final int CASSETTE_FLAG_2   	 	= 0x40000000;

	/**
		  * Cassette specific trace flag 3.
		  */
	public static final int CASSETTE_FLAG_3	 		= 0x20000000;

	/**
		* Cassette specific trace flag 4.
		*/
	public static final int CASSETTE_FLAG_4     	         = 0x10000000;

	/**
		* Tracing requested for TCP communication
		*/
	public static final int COMMUNICATION    	     =(TCP_CONN_EST | TCP_CONN_DROP | TCP_READ | TCP_WRITE);

	/**
		* Tracing requested for TCP communication including the data
		*/
	public static final int COMM_WITH_DATA   	      =(TCP_CONN_EST | TCP_CONN_DROP | TCP_READ_DATA | TCP_WRITE_DATA);

	/**
		* Tracing requested for database reads and writes
		*/
	public static final int DB_ACCESS    	       	  =(DB_READ | DB_WRITE | DB_COMMIT);

	/**
		* Tracing requested for function calls
		*/
	public static final int FUNC_ENTRY_EXIT           =(FUNC_ENTRY | FUNC_EXIT);

	/**
     * Tracing requested for all available trace types.
     */
    public static final int TRACE_ALL = 0xFFFFFFFF;

    /**
     * Tracing NOT requested for all available trace types.
     */
    public static final int TRACE_NONE = 0x00000000;
    
    /**
     * Symbolic constant for the order object.
     */
    public static final int OBJ_ORDER = 1;
    /**
     * Symbolic constant for the Batch object.
     */
    public static final int OBJ_BATCH = 2;
    /**
     * Symbolic constant for the Payment object.
     */
    public static final int OBJ_PAYMENT = 3;
    /**
     * Symbolic constant for the Credit object.
     */
    public static final int OBJ_CREDIT = 4;


   //--------------------------- public methods -------------------------------------
    /**
     * 
     * Return the current trace properties.
     * @param strComponentID Component ID of which to return trace properties.
     * @return always zero.
     */
    static public int
    getTraceSettings ( 
                String strComponentID         // Component ID of which we set trace.
                )
    {
    	// No flag mask is kept. Callers that test bits against this result find every category
    	// off, the same as TRACE_NONE.
    	return 0;
    }		
	/**
	 *
	 * Registers the component for tracing; the trace settings and
	 * trace string are ignored.<BR>
	 *
	 * @param strComponentID Component ID to register.
	 * @see #setTraceSettings(String)
	 */
	static public void
	setTraceSettings (
	   			String strComponentID,		// Component ID of which we set trace.
				int nTraceSettings,			// Trace settings (ignored).
				String strTraceString		// Trace string (ignored).
				)
	{
		// The settings value and trace string are dropped; only the component name is recorded.
		setTraceSettings(strComponentID);
	}
		
	/**
	 *
	 * Registers the component for tracing; the trace settings are ignored.<BR>
	 *
	 * @param strComponentID Component ID to register.
	 * @see #setTraceSettings(String)
	 */
	static public void
	setTraceSettings (
					String strComponentID,		// Component ID of which we set trace.
					int  nTraceSettings			// Trace settings (ignored).
					)
	{
	    // The settings value is dropped, just as in the three-argument form.
	    setTraceSettings(strComponentID);
	}
	/**
	 *
	 * Registers the component ID whose logger is checked by
	 * isAnyoneTracing.<BR>
	 *
	 * @param strComponentID Component ID to register.
	 */ 	
	static public void
	setTraceSettings (
				String strComponentID
				)
	{
	    // Because this is a set, registering the same component twice leaves one entry. Names are
	    // never removed.
	    loggerNames.add(strComponentID);
	}
	
	static public final boolean isAnyoneTracing()
	{
	    // Returns false when nothing has been registered. Otherwise it stops at the first
	    // registered component whose logger is enabled.
	    boolean result = false;
	    for(Iterator i = loggerNames.iterator(); i.hasNext();) {	        
	        if(isTracing((String)i.next())) {
	            result = true;
	            break;
	        }	        
	    }
	    return result;
	}
	
	static public final boolean isTracing(String component) 
	{
		// Checks the logger "payments." plus the component, so "MPF" becomes "payments.MPF". Any
		// name can be checked, registered or not.
		return WASTrace.isTracing(LOGGER_PREFIX + component);
	}
	
	static public final boolean tracing() 
	{
		// Gives the same result as isAnyoneTracing.
		return isAnyoneTracing();
	}
	
	/**
	 * Traces the given text as a debug message.
	 * Same as calling <pre><code>traceDebug(Trace.V1R2_COMPATABILITY_TRACE_NAME, strMessageText)</code></pre>.
	 * @param strMessageText the text to write as a debug trace.
	 */
	static public void trace(String strMessageText)
	{
	    // Writes at debug level to the "MPF1.2" component, not to FRAMEWORK.
	    traceDebug(V1R2_COMPATABILITY_TRACE_NAME, strMessageText);
	}
	
	/**
	 * Traces an established TCP connection.
	 * @param strComponentID string component identifier.
	 * @param sourceAddress source address for the connection.
	 * @param nSourcePort source port for the connection.
	 * @param destAddress destination address for the connection.
	 * @param nDestPort destination port for the connection.
	 * @param nConnectionID connection identifier for the socket.
	 */
	static public void
		   traceTcpConnectionEstablished (
	              String strComponentID,	// Component ID of which we set trace.
		          InetAddress sourceAddress,	// Trace source address.
				  int nSourcePort,			// Trace source port.
				  InetAddress destAddress,	// Trace destination address.
				  int nDestPort,			// Trace destination port.
				  int nConnectionID		    // Connection ID.
				  )
	{
        // The parameter order is fixed: source address, source port, destination address,
        // destination port, connection ID. The ints are boxed because the trace call takes an
        // Object array.
        final Object[] parms = new Object[5];
        parms[0] = sourceAddress;
        parms[1] = new Integer(nSourcePort);
        parms[2] = destAddress;
        parms[3] = new Integer(nDestPort);
        parms[4] = new Integer(nConnectionID);

		// The class and method arguments are left empty, so only the logger name identifies where
		// the record came from.
		WASTrace.debug(LOGGER_PREFIX + strComponentID, "", "", "Connection established", parms);
	}

	/**
	 * Traces a dropped TCP connection.
	 * @param strComponentID string component identifier.
	 * @param sourceAddress source address for the connection.
	 * @param nSourcePort source port for the connection.
	 * @param destAddress destination address for the connection.
	 * @param nDestPort destination port for the connection.
	 * @param nConnectionID connection identifier for the socket. 
	 */
    static public void
    traceTcpConnectionDropped (
              String strComponentID,	// Component ID of which we set trace.
	          InetAddress sourceAddress,// Trace source address.
			  int nSourcePort,			// Trace source port.
			  InetAddress destAddress,	// Trace destination address.
			  int nDestPort,			// Trace destination port.
			  int nConnectionID			// Connection ID.
			  )
    {
        // Uses the same five-parameter layout as traceTcpConnectionEstablished, so established and
        // dropped records line up field for field.
        final Object[] parms = new Object[5];
        parms[0] = sourceAddress;
        parms[1] = new Integer(nSourcePort);
        parms[2] = destAddress;
        parms[3] = new Integer(nDestPort);
        parms[4] = new Integer(nConnectionID);

		WASTrace.debug(LOGGER_PREFIX + strComponentID, "", "", "Connection dropped", parms);
    }

	/**
	 * Traces client connection ID and data string for a Read request.
	 * @param strComponentID string component identifier.
     * @param nConnectionID connection identifier for the socket.
     * @param nDataLength length of data in buffer.
	 * @param strData string data for method.
	 */
    static public void
    traceTcpRead (
		  String strComponentID,	// Component ID of which we set trace.
          int nConnectionID,		// Connection ID.
          int nDataLength,			// Length of data in buffer.
          String strData			// Data string.
          )
    {
        // The order is connection ID, data length, data. The length is passed as given and is not
        // checked against the data string.
        final Object[] parms = new Object[3];
        parms[0] = new Integer(nConnectionID);
        parms[1] = new Integer(nDataLength);
        parms[2] = strData;

		WASTrace.debug(LOGGER_PREFIX + strComponentID, "", "", "TCP read", parms);
    }
    
    /**
	 * Traces client connection ID and data string for a Write request.
	 * @param strComponentID string component identifier.
     * @param nConnectionID integer connection identifier.
     * @param nDataLength integer length of data being written.
	 * @param strData string containing the data written.
	 */
    static public void
    traceTcpWrite (
				  String strComponentID,	// Component ID of which we set trace.
		          int nConnectionID,		// Connection ID.
		          int nDataLength,			// Length of data in buffer.
		          String strData			// Data string.
		          )
    {
        // Uses the same three-parameter layout as traceTcpRead.
        final Object[] parms = new Object[3];
        parms[0] = new Integer(nConnectionID);
        parms[1] = new Integer(nDataLength);
        parms[2] = strData;

		WASTrace.debug(LOGGER_PREFIX + strComponentID, "", "", "TCP write", parms);
    }
    
    /**
     * Traces function enter events.
	 * @param strComponentID string component identifier.
	 * @param strFunctionName the name of the entering function.
	 */
    static public void
    traceFunctionEntry (
	    		  String strComponentID,	// Component ID of which we set trace.
			      String strFunctionName   // Name of the function.
			      )
    {
        String className = "";
        String methodName = "";
        
        // Splits at the first dot only. "Order.process" gives class "Order" and method "process",
        // while "pkg.Order.process" gives class "pkg" and method "Order.process". A name with no
        // dot is sent with both parts empty, and a null name throws NullPointerException.
        final int pos = strFunctionName.indexOf(".");

        if (pos != -1) {
            className =  strFunctionName.substring(0, pos);
            methodName = strFunctionName.substring(pos + 1);
        }
        WASTrace.entry(LOGGER_PREFIX + strComponentID, className, methodName);
    }

    /**
     * Traces function exit events.
     * @param strComponentID string component identifier.
     * @param strFunctionName the name of the exiting function.
     */
    static public void
    traceFunctionExit (
	    		  String strComponentID,	// Component ID of which we set trace.
			      String strFunctionName   // Name of the function.
			      )
    {
        String className = "";
        String methodName = "";
        
        // Splits the same way as traceFunctionEntry, so entry and exit records for one name carry
        // the same class and method.
        final int pos = strFunctionName.indexOf(".");

        if (pos != -1) {
            className =  strFunctionName.substring(0, pos);
            methodName = strFunctionName.substring(pos + 1);
        }
        WASTrace.exit(LOGGER_PREFIX + strComponentID, className, methodName);
    }

    /**
	 * Traces API Commands.
	 * @param strComponentID string component identifier.
	 * @param strCommandName string name of the API executed.
	 * @param strParameters string of parameters for the API command.
	 */
    static public void
    traceApiCommand (
				  String strComponentID,	// Component ID of which we set trace.
		          String strCommandName,	// API command name.
		          String strParameters	    // API parameters.
		          )
    {
        final Object[] parms = new Object[2];
        parms[0] = strCommandName;
        parms[1] = strParameters;

		// Logged as an event rather than debug. API calls, object state, errors, information,
		// system information and level-1 cassette messages use event level; every other method
		// here uses debug.
		WASTrace.event(LOGGER_PREFIX + strComponentID, "", "", "API call", parms);
    }

    /**
     * Traces DB reads.
     * @param strComponentID string component identifier.
     * @param strSqlStatement the sql statement for the data read.
     */
    static public void
	traceDatabaseRead (
				 String strComponentID,		// Component ID of which we set trace.
				 String strSqlStatement      // SQL statement.
			 	 )
    {
		// The SQL text is joined into the message exactly as given.
		WASTrace.debug(LOGGER_PREFIX + strComponentID, "", "", "DB read: " + strSqlStatement);
    }

    /**
     * Traces DB writes.
     * @param strComponentID string component identifier.
     * @param strSqlStatement the sql statement for the data written.
     */
    static public void
	traceDatabaseWrite (
				 String strComponentID,		// Component ID of which we set trace.
				 String strSqlStatement      // SQL statement.
				 )
    {
		// Shares the message shape of traceDatabaseRead; only the "DB write: " prefix differs.
		WASTrace.debug(LOGGER_PREFIX + strComponentID, "", "", "DB write: " + strSqlStatement);
    }

    /**
     * Traces DB commits.
     * @param strComponentID string component identifier.
     */
    static public void
    traceDatabaseCommit (
				 String strComponentID      // Component ID of which we set trace.
				 )
    {
		// Records a bare commit marker with no statement text.
		WASTrace.debug(LOGGER_PREFIX + strComponentID, "", "", "DB commit");
    }

    /**
     * Traces debug info.
     * @param strComponentID string component identifier.
     * @param strDebugMessage the message to appear in the trace.
     */
    static public void
    traceDebug (
				  String strComponentID,	// Component ID of which we set trace.
				  String strDebugMessage    // Message to trace.
				  )
    {
		WASTrace.debug(LOGGER_PREFIX + strComponentID, "", "", "Debug: " + strDebugMessage);
    }
    
	/**
	 * Traces realm info.
	 * @param strComponentID string component identifier.
	 * @param strRealmMessage the message to appear in the trace.
	 */
	static public void
	traceRealm (
				  String strComponentID,	// Component ID of which we set trace.
				  String strRealmMessage    // Message to trace.
				  ) 
    {
		WASTrace.debug(LOGGER_PREFIX + strComponentID, "", "", "Realm: " + strRealmMessage);
    }
    
    /**
     * Traces performance messages.
     * @param strComponentID string component identifier.
     * @param strPerformanceMessage the message to appear in the trace.
     */
    static public void
	tracePerformance (
				  String strComponentID,	// Component ID of which we set trace.
				  String strPerformanceMessage	// Message to trace.
				  )
    {
		WASTrace.debug(LOGGER_PREFIX + strComponentID, "", "", "Performance: " + strPerformanceMessage);
    }

    /**
     * Traces object state.
     * @param strComponentID string component identifier.
     * @param nObjectType integer object type.
     * @param nObjectID integer object identifier
     * @param strObjectState string describing state of object.
     */
    static public void
	traceObjectState (
				  String strComponentID,	// Component ID of which we set trace.
		          int nObjectType,			// Object type ( e.g., order, batch, payment)
		          int nObjectID,			// Order, batch, or payment ID
		          String strObjectState		// Description of the object state.	
		          )
    {	
        String type = null;
        // Unrecognised types are traced as "unknown" rather than rejected, so any int is accepted.
        switch (nObjectType) {
            case OBJ_ORDER:
                type = "Order";
                break;
            case OBJ_BATCH:
                type = "Batch";
                break;
            case OBJ_PAYMENT:
                type = "Payment";
                break;
            case OBJ_CREDIT:
                type = "Credit";
                break;
            default:
                type = "unknown";
                break;
        }
        final Object[] parms = new Object[3];
        parms[0] = type;
        parms[1] = new Integer(nObjectID);
        parms[2] = strObjectState;

		// The order is type name, object ID, state text.
		WASTrace.event(LOGGER_PREFIX + strComponentID, "", "", "Object state", parms);
    }

    /**
     * Traces a simple error message.
     * @param strComponentID string component identifier.
     * @param strMessage string containing trace message.
     */
	static void
	traceErrorMessage ( 
		String strComponentID,      //  Component ID of which we set trace.
		String strMessage			// String of error message.
		)
	{
		// Writes the same "Error: " event as traceErrorOccurred, but can be called only from
		// within this package.
		WASTrace.event(LOGGER_PREFIX + strComponentID, "", "", "Error: " + strMessage);
	}
	
    /**
     * Traces error occurred events.
     * @param strComponentID string component identifier.
     * @param strMessage string containing trace message.
     */
    static public void
    traceErrorOccurred (
			      String strComponentID,	// Component ID of which we set trace.
		          String strMessage         // String of error message.
		          )
    {
		WASTrace.event(LOGGER_PREFIX + strComponentID, "", "", "Error: " + strMessage);
    }
        
    /**
     * Traces work items being started.
     * @param strComponentID string component identifier.
     * @param strWorkItemID string work item identifier.
     */
    static public void
    traceStartWorkItem (
				  String strComponentID,	// Component ID of which we set trace.
				  String strWorkItemID		// Work item
				  )
	{
		WASTrace.debug(LOGGER_PREFIX + strComponentID, "", "", "Start work item: " + strWorkItemID);
    }

	/**
	 * Traces an informational message for the framework component.
	 * @param strTraceInfoMessage string containing trace message.
	 */
    static protected void
    traceInfo ( 
			   String strTraceInfoMessage
		       )
    {
		// Always logs under the framework logger "payments.MPF", whichever component is calling.
		WASTrace.event(LOGGER_PREFIX + FRAMEWORK, "", "", "Information: " + strTraceInfoMessage);
    }
    


	/**
     * Traces system information messages.
     * @param strComponentID string component identifier.
     * @param strSystemInfo string containing trace message.
     */
    static public void
	traceSystemInfo ( 
						String strComponentID,	// Component ID of which we set trace
						String strSystemInfo
						)
    {
		// Logged as an event, so it appears with the error and object state records rather than
		// with debug output.
		WASTrace.event(LOGGER_PREFIX + strComponentID, "", "", "System information: " + strSystemInfo);
    }

	/**
	 * Traces Cassette specific messages as events.
	 * @param strComponentID string component identifier.
	 * @param strDebugMessage string containing trace message.
	 */
	static public void
	traceCassetteMessage1 ( 
						String strComponentID,		// Component ID of which we set trace
						String strDebugMessage  	// Trace message to append as info.	
						)
	{
		// Level 1 is an event. Levels 2 to 4 below are debug records that differ only in their
		// prefix.
		WASTrace.event(LOGGER_PREFIX + strComponentID, "", "", "Cassette L1: " + strDebugMessage);
	}

	/**
	 * Traces Cassette specific debug messages.
	 * @param strComponentID string component identifier.
	 * @param strDebugMessage string containing trace message.
	 */
	 static public void
	 traceCassetteMessage2 ( 
							String strComponentID,		// Component ID of which we set trace
							String strDebugMessage  	// Trace message to append as info.	
							)
	{
		WASTrace.debug(LOGGER_PREFIX + strComponentID, "", "", "Cassette L2: " + strDebugMessage);
	}

	
	/**
	 * Traces Cassette specific debug messages.
	 * @param strComponentID string component identifier.
	 * @param strDebugMessage string containing trace message.
	 */
    static public void
	traceCassetteMessage3 ( 
						String strComponentID,		// Component ID of which we set trace
						String strDebugMessage  	// Trace message to append as info.	
						)
    {
		WASTrace.debug(LOGGER_PREFIX + strComponentID, "", "", "Cassette L3: " + strDebugMessage);
    }
	
	
	/**
	 * Traces Cassette specific debug messages.
	 * @param strComponentID string component identifier.
	 * @param strDebugMessage string containing trace message.
	 */
    static public void
	traceCassetteMessage4 ( 
						String strComponentID,		// Component ID of which we set trace
						String strDebugMessage  	// Trace message to append as info.	
						)
    {
		WASTrace.debug(LOGGER_PREFIX + strComponentID, "", "", "Cassette L4: " + strDebugMessage);
    }
}
