package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.query.CassetteConfigObject;
import com.ibm.etill.framework.cassette.query.CassetteExtensionObject;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.xml.parser.Parent;
import com.ibm.etill.xml.parser.TXElement;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Base for admin data-model objects. It holds the enabled/active/valid/pending flags and optional
 * messages read from a database row, plus at most one cassette extension and any number of
 * cassette config objects, which are written out as XML children.
 */
public abstract class PSServerAdminObject extends PSServerObject
    implements PSServerAdminConstants {

    private static String Copyright() {
        return " Licensed Materials - Property of Example Corp (c) Copyright Example Corp 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    }
    
    // fields applicable to all data model objects used by Admin.

    // Set from the database.
    private boolean enabled = true;
    private boolean active = false;
    private boolean valid = false;
    private boolean pending = false;
 
    private XDMMessages messages = null;
    private CassetteExtensionObject cassetteExtension = null;
    private Vector cassetteObjects = new Vector();

    private String view_enabled = null;
    private String view_active = null;
    private String view_valid = null;
    private String view_pending = null;
    private String view_messageskey = null;

    /**
     * The column names are used as given in the rs.getInt/getString lookups of
     * initializeAdminObject, so a view with differently named columns can still be read.
     */
    public PSServerAdminObject(String view_enabled, String view_active,
    		                   String view_valid, String view_pending,
    		                   String view_messageskey) {
        this.view_enabled = view_enabled;
        this.view_active = view_active;
        this.view_valid = view_valid;
        this.view_pending = view_pending;
        this.view_messageskey = view_messageskey;
    }

    /**
     * Standard column names, for views that use them.
     */
    public PSServerAdminObject() {
        this.view_enabled = "ENABLED";
        this.view_active = "ACTIVE";
        this.view_valid = "VALID";
        this.view_pending = "PENDING";
        this.view_messageskey = "MESSAGESKEY";
    }

    
    /**
     * Returns null, never "", when there are no framework messages, so callers treat absent and
     * empty messages the same way.
     */
    protected String getFrameworkMessagesString() {
        String result;
        String frameworkMessages = messages != null ?
	    messages.getFrameworkMessagesString() : null;
        
        if (messages == null || frameworkMessages.equals("")) {
	    result = null;
        } else {
	    result = frameworkMessages;
        }
        return result;
    }
    
    /**
     * Never returns null; with no messages loaded, an empty enumeration is returned so callers can
     * loop without a check.
     */
    protected Enumeration getFrameworkMessages() {
        Enumeration result;
        
        if (messages != null) {
	    result = messages.getFrameworkMessages();
        } else {
	    Vector dummy = new Vector();
	    result = dummy.elements();
        }
        return result;
    }

    /**
     * Same rule as the framework messages: null when absent or empty.
     */
    protected String getCassetteMessagesString() {
        String result;
        String cassetteMessages = (messages != null ?
			 messages.getCassetteMessagesString() : null);
        
        if (messages == null || cassetteMessages.equals("")) {
	    result = null;
        } else {
	    result = cassetteMessages;
        }
        return result;	
    }
    
    /**
     * Never null; an empty enumeration when no messages were loaded.
     */
    protected Enumeration getCassetteMessages() {
        Enumeration result;
        
        if (messages != null) {
	    result = messages.getCassetteMessages();
        } else {
	    Vector dummy = new Vector();
	    result = dummy.elements();
        }
        return result;
    }

    /**
     * public methods common to all data model objects used by Admin 
     */

    public boolean isEnabled() { return enabled; }
    public boolean isActive() { return active; }
    public boolean isValid() { return valid; }
    public boolean isPending() { return pending; }
    public XDMMessages getMessages() { return messages; }
    
    /**
     * protected methods common to all data model objects used by Admin
     */
    
    /**
     * called from derived object to initialize the fields
     */
    protected void initializeAdminObject(ResultSet rs)
	throws SQLException, ETillAbortOperation
    {
	// Only the value 1 counts as true; 0, 2, -1 and SQL NULL (read by getInt as 0) all give false.
	enabled = rs.getInt(view_enabled) == 1;
	active = rs.getInt(view_active) == 1;
	valid = rs.getInt(view_valid) == 1;
	pending = rs.getInt(view_pending) == 1;

	// A null key means the row has no stored messages, and messages keeps its current value.
	String messagesKey = rs.getString(view_messageskey);
	
	// Only attempt to read messages if they exist.

	if (messagesKey != null) {

		// A null result from the archive also leaves messages unset rather than failing.
		byte[] serializedData = ETillArchive.readBinaryField(messagesKey);
		
		// Deserialize the object if we get some data.

		if (serializedData != null) {

		    // Any failure to read or cast the archived object becomes ETillAbortOperation(14,
		    // 146), and the original exception is not kept.
		    try {
			ByteArrayInputStream bais = new ByteArrayInputStream(serializedData);
			ObjectInputStream ois = new ObjectInputStream(bais);
			messages = (XDMMessages)ois.readObject();
			if (Trace.isAnyoneTracing())
		           Trace.traceDebug("MPF","PSServerAdminObject.readMessages: key=" + messagesKey +
				               " - frameworkMessages = " + messages.getFrameworkMessagesString() +
			    	               " - cassetteMessages = " + messages.getCassetteMessagesString());
		    } catch (Exception e) {
			throw new
			    ETillAbortOperation((short) 14, (short) 146);
		    }
		}
	}
    }

    /**
     * Once a non-null extension is set, any later call throws ETillCassetteException, even with
     * the same object.
     */
    public void setCassetteExtensionObject(CassetteExtensionObject extension) {
	if (cassetteExtension != null) {
	    throw new ETillCassetteException();
	}
	cassetteExtension = extension;
    }

    /**
     * Config objects are kept and written in the order added, with no duplicate check.
     */
    public void addCassetteConfigObject(CassetteConfigObject object) {
	cassetteObjects.addElement(object);
    }

    /**
     * Derived classes call this method to fill in the common elements
     */

    protected void toXml(TXElement xml)
    {
	// Fill in the common elements:
	setRequiredAttribute(xml, "active", isActive() ? "1" : "0");
	setRequiredAttribute(xml, "enabled", isEnabled() ? "1" : "0");
	setRequiredAttribute(xml, "valid", isValid() ? "1" : "0");
	setRequiredAttribute(xml, "changesPending", isPending() ? "1" : "0");
	// These attributes are optional because the message getters return null when there is nothing
	// to show.
	setOptionalAttribute(xml, "paymentServerMsgs", getFrameworkMessagesString());
	setOptionalAttribute(xml, "cassetteMsgs", getCassetteMessagesString());

	// CassetteExtension
	if (cassetteExtension != null) {
	    ((Parent)xml).appendChild(cassetteExtension.toXml());
	}

	// CassetteConfigObjects
	Enumeration objects = cassetteObjects.elements();
	// Config objects follow the extension, in insertion order.
	while (objects.hasMoreElements()) {
	    CassetteConfigObject cassetteObject =
		(CassetteConfigObject)objects.nextElement();
	    ((Parent)xml).appendChild(cassetteObject.toXml());
	}
    }

    /**
     * return the size (in bytes) of this object as transformed to XML
     * for an XDM
     */
    public int getApproximateXDMSize() {
	// The estimate is the object's own size plus the extension's size plus each config object's
	// size. For example, 300 with no extension and two config objects of 75 each gives 450.
	int size = 0;

	// Add the size of this object
	size += getApproximateXDMObjectSize();
	
	// Add the size of the cassette extension
	if (cassetteExtension != null) {
	    size += cassetteExtension.getApproximateXDMSize();
	}

	// Loop through and add the size of the CassetteConfigObjects
	Enumeration cassetteConfigObjectsEnum = cassetteObjects.elements();
	while (cassetteConfigObjectsEnum.hasMoreElements()) {
	    CassetteConfigObject cassetteConfigObject =
		(CassetteConfigObject)cassetteConfigObjectsEnum.nextElement();
	    // Add the size of this object
	    size += cassetteConfigObject.getApproximateXDMSize();
	}
	return(size);
    }

    /**
     * Override this to get the key size as xml
     */

    protected int getApproximateXDMKeySize() {
	// The base version always throws ETillFrameworkException, so any subclass whose key size is
	// asked for must override it.
	throw new ETillFrameworkException();
    }

    /**
     * Override this to get the object size as xml without the sizes of
     * any extension objects.
     */

    protected int getApproximateXDMObjectSize() {
	// A subclass that does not override this contributes -1 to getApproximateXDMSize.
	return(-1);
    }

}
