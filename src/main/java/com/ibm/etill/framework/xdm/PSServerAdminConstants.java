/*
 * Column names for the ENABLED, ACTIVE, VALID, PENDING and MESSAGESKEY admin columns.
 */
package com.ibm.etill.framework.xdm;

public interface PSServerAdminConstants {
    
    // Admin XDM column names
    public final static String COL_ENABLED = "ENABLED", COL_ACTIVE = "ACTIVE";
    public final static String COL_VALID = "VALID", COL_PENDING = "PENDING";
    public static final String COL_MESSAGESKEY = "MESSAGESKEY";
	
}
