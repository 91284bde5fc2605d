/*
 * Names the event-listener table and its columns, which the PSServerEventListener ResultSet
 * constructor reads by label, plus the size estimate its getApproximateXDMObjectSize returns.
 */
package com.ibm.etill.framework.xdm;

public interface PSServerEventListenerConstants{
	/** Name of the event listener table */
        public static final String EVENTLISTENERTABLE = "ETEVENTLISTENER";
        public static final String COL_EVENTTYPE = "EVENTTYPE";
        /**
         * The constant is called merchant number, but the column label it reads is MERCHANTNAME.
         */
        public static final String COL_MERCHANTNUMBER = "MERCHANTNAME";
        public static final String COL_CASSETTENAME = "CASSETTENAME";
        public static final String COL_SOCKSHOST = "SOCKSHOST";
        public static final String COL_SOCKSPORT = "SOCKSPORT";
        public static final String COL_LISTENERURL = "LISTENERURL";
        public static final String COL_TIMEREGISTERED = "TIMEREGISTERED";

  final static int APPROXIMATE_XDM_OBJECT_SIZE = 225;
        
}
