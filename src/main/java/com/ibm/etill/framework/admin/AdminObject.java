package com.ibm.etill.framework.admin;

import com.ibm.etill.framework.archive.Archivable;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.APIResponse;
import com.ibm.etill.framework.cassette.AdminRequest;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.log.ETillRuntimeException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.supervisor.PaymentServerThread;
import com.ibm.etill.framework.supervisor.Supervisor;
import com.ibm.etill.framework.xdm.PSServerAdminConstants;
import com.ibm.etill.framework.xdm.PSServerAdminObject;
import com.ibm.etill.framework.xdm.XDMMessages;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 *
 * Common base of the admin objects
 *
 */
public abstract class AdminObject implements Archivable, PSServerAdminConstants
{
    private static String Copyright() {
        return " Licensed Materials - Property of Northwind (c) Copyright Northwind Software 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Northwind Software.";
    }

    // Sql statements for creating and updating admin objects

    protected final static String  ADMINCREATESTRING =
         "ENABLED,ACTIVE,VALID,PENDING,MESSAGESKEY";

    /**
     * The column lists and these five placeholders must keep the order and count that
     * setCommonDatabaseFields writes: ENABLED, ACTIVE, VALID, PENDING, MESSAGESKEY.
     */
    protected final static String  ADMINCREATEQUESTIONMARKS =
         "?,?,?,?,?";

    /**
     * Same column order as the create list. Changing one without the other, or without
     * setCommonDatabaseFields, shifts every later parameter.
     */
    protected final static String  ADMINUPDATESTRING =
         "ENABLED=?, ACTIVE=?, VALID=?, " +
        "PENDING=?, MESSAGESKEY=? ";

	/**
	 * Defaults for a new object: enabled, not active, valid, not pending.
	 */
	protected boolean enabled = true;
    protected boolean active = false;
    protected boolean valid = true;
    private boolean pending = false;
                                                              
    private XDMMessages messages;
    private Hashtable invalidList = new Hashtable();
    protected String invalidListKey = null;


    /**************************************************************
    Default constructor.
    **************************************************************/
    protected AdminObject()
    {
        active = false;
    }

	/**************************************************************
    constructor.
    @param enabled : Enabled
    **************************************************************/
    protected AdminObject(Boolean enabled)
	{ this();
	  // A null Boolean keeps the default set by the field initializer.
	  if (enabled !=null) this.enabled = enabled.booleanValue(); }
                        
    /** 
     * initialize the common attributes (enabled, messages) of this 
     * object, using data in the passed query object.
     */
    protected void initializeCommon(PSServerAdminObject queryObject)
    {
    	// Overwrites any messages already held, possibly with null.
    	enabled = queryObject.isEnabled();
    	messages = queryObject.getMessages();
    }   
    

	/******************************************************************
    * Initialize the enabled field using the result set passed
    ******************************************************************/
    protected void initializeCommon(ResultSet rs)
    {
		// Only 1 means enabled. If the read throws SQLException, enabled keeps its previous value.
		try {
		enabled = ( rs.getInt("ENABLED") == 1 );
		} catch (SQLException e)	{}
	}

    /** 
     * deletes an Admin object
     */
    protected void deleteObject() 
    {
    }

	
	/**************************************************************
	For Create and Update, set common fields in database record.
	It always picks up fields in the same order, to facilitate
	use of ADMINCREATESTRING and ADMINUPDATESTRING
	@param conn : Connection to database
	@param pstmt : Prepared statement to fill in fields for
	@param index : Index in prepared statement to start setting from
	@return the next index after the fields set
	**************************************************************/
    protected int setCommonDatabaseFields (
    			Connection          conn,
    			PreparedStatement pstmt,
    			int index)
    throws SQLException, ETillAbortOperation {
		// Flags are written as 1 or 0. Example: index 3 fills parameters 3 to 7 and returns 8.
		int newIndex = index;

		if (enabled)
			pstmt.setInt(newIndex++, 1);
		else
			pstmt.setInt(newIndex++, 0);

		if (active)
			pstmt.setInt(newIndex++, 1);
		else
			pstmt.setInt(newIndex++, 0);

		if (valid)
			pstmt.setInt(newIndex++, 1);
		else
			pstmt.setInt(newIndex++, 0);

		if (pending)
			pstmt.setInt(newIndex++, 1);
		else
			pstmt.setInt(newIndex++, 0);

		// The messages are stored in a separate binary field. Every call makes a new unique key,
		// so each create or update points the record at a newly written copy.
		if (messages != null) {
			byte[] messagesBytes =
			  ETillArchive.serializeObject(messages);
			String messagesKey =
			  Supervisor.getUniqueKey();
			pstmt.setString(newIndex++, messagesKey);
			ETillArchive.createBinaryField(
			  messagesBytes, messagesKey, conn);
		} else {
			// With no messages, MESSAGESKEY is stored as SQL NULL.
			pstmt.setNull(newIndex++, java.sql.Types.VARCHAR);
		}
		return newIndex;

    }

    
    /** 
     * Called when framework configuration parameters change.
     * starts an object that has been enabled but is not active,
     * stops an object that has been disabled but is still active
     */
    public final void processConfigurationChanges()
    	throws ETillAbortOperation
    {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry(
            	"MPF",
                "AdminObject.processConfigurationChanges");
         
        // Only the two mismatched states cause work. Enabled and active, or disabled and inactive,
        // do nothing and commit nothing.
        if (enabled && !active)
        {
            if (Trace.isAnyoneTracing()) 
                Trace.traceDebug ("MPF", 
                    "AdminObject.processConfigurationChanges try to start object");
                
            startObject();
            // Commits at the thread's commit point right after the start, so its effect is
            // persisted before tracing ends.
            PaymentServerThread.getCommitPoint().commit();
        }
        else if (!enabled && active) {
            if (Trace.isAnyoneTracing()) 
                Trace.traceDebug ("MPF", 
                    "AdminObject.processConfigurationChanges try to stop object");
            
            stopObject();
            PaymentServerThread.getCommitPoint().commit();
        }
        
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit ("MPF", "AdminObject.processConfigurationChanges");
    }          
    
    /****************************************************************
    	 * Once operational enabled or disabled,
    	 *	perform any object specific actions
    ****************************************************************/
	public abstract void startObject() throws ETillAbortOperation;
	public abstract void stopObject() throws ETillAbortOperation;
    
    /* This method calls the cassette to process the administrative
     * request in execution mode.
     */
    public static void processExtension(AdminRequest request)
				throws ETillAbortOperation   {

        if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry (
    	                          "MPF",
				               "AdminObject.processExtension");

        APIResponse response = new APIResponse(null);
        // Execution mode must be set before service is called, because the same request type is
        // also used for validation.
        request.setExecutionMode(); // set execution mode


        if (Trace.isAnyoneTracing ()) Trace.traceDebug(
     	              "MPF",
     	              "AdminObject.request="+request.toString());

        try {
            request.getCassette().getCassette().service(request,response);
		} catch (ETillAbortOperation e) {
			throw e;
		} catch (ETillRuntimeException e) {
			ErrorLog.printStackTrace(e);
			throw new ETillCassetteException(e.toString(),
			  e.getSecondaryErrorCode(),
			  request.getCassette().getCassette());
        } catch (Exception e) {
        	ErrorLog.printStackTrace(e);
            throw new ETillCassetteException(e.toString());
        }

        // Any nonzero primary code aborts, whatever the secondary code, as in validateExtension.
        if ((response.getPrimaryRC() != 0))
               throw new ETillAbortOperation(
                      response.getPrimaryRC(),
                      response.getSecondaryRC());

        if (Trace.isAnyoneTracing()) Trace.traceFunctionExit (
		              "MPF",
			          "AdminObject.processExtension" );

    }

    /* This method calls the cassette to validate the administrative
     * request in validation mode, so that cassettes can do
     * context-sensitive validation on objects.
     */
    public static void validateExtension(AdminRequest request)
				throws ETillAbortOperation   {

        APIResponse response = new APIResponse(null);
        request.setValidationMode(); // set validation mode


        try {
            request.getCassette().getCassette().service(request,response);
		} catch (ETillAbortOperation e) {
			throw e;
		} catch (ETillRuntimeException e) { 
			ErrorLog.printStackTrace(e);
			throw new ETillCassetteException(e.toString(),
			  e.getSecondaryErrorCode(),
			  request.getCassette().getCassette());
        } catch (Exception e) {
        	ErrorLog.printStackTrace(e);
            throw new ETillCassetteException(e.toString());
        }

        // Any nonzero primary code aborts, whatever the secondary code.
        if ((response.getPrimaryRC() != 0))
               throw new ETillAbortOperation(
                      response.getPrimaryRC(),
                      response.getSecondaryRC());

    }

    /**
     * toString method to dump an object to a string
     */
    public abstract String toString();

    /**
    * get active
    */
    public boolean getActive() 
    	{ return active; }
    /**
     * set active
     * an active object is also marked valid
     */
    public void setActive(boolean value) 
    	{
    		 active = value;
    		 // Clearing active leaves valid as it was.
    		 if (active) valid = true;
    	}

    /**
    * get enabled
    */
    public boolean getEnabled() 
    	{ return enabled; }

    /**
    * set enabled
    */
    public void setEnabled(boolean value) 
    	{ enabled = value; }

    /**
    * set enabled
    */
    public void setEnabled(Boolean value) 
    	{ if (value != null) enabled = value.booleanValue(); }

    /**
    * get pending
    */
    public boolean getPending() 
    	{ return pending; }

    /**
    * set pending
    */
    public void setPending(boolean value) 
    	{ pending = value; }
    
    /**************************************************************
    Add an extended message from a cassette.
    @param message : Message to add
    @return void
    **************************************************************/    
    public void addCassetteMessage(String message)	{
    	// Messages are created on first use, so messages stays null until something is added.
    	if (messages == null ) messages = new XDMMessages();
        messages.addCassetteMessage(message);
    }

    /************************************************************
    Add an extended message from the framework.
    @param message : Message to add
    @return void
    ************************************************************/
    public void addFrameworkMessage(String message)	{
    	if (messages == null ) messages = new XDMMessages();
		messages.addFrameworkMessage(message);
    }
    
    /**************************************************************
    Clear invalid-field list
    **************************************************************/
    void clearInvalidList() {
        clearList(invalidList);
    }
    /**************************************************************
    Add an invalid field to the list
    **************************************************************/
    void addToInvalidList(String key, Object invalidObject) {
        // A key already present has its invalid value replaced.
        addToList(key, invalidObject, invalidList);
    }
    /**************************************************************
    Get invalid list
    **************************************************************/
    public Hashtable getInvalidList()
	{ return invalidList; }
    private void addToList(String key, Object object, Hashtable list) {
        list.put(key, object);
    }
    private void clearList(Hashtable list) {
        list.clear();
    }
    
    /**************************************************************
    * Create record in database file
    * @param conn : Connection to database
    **************************************************************/
    public abstract void createRecord(Connection conn) 
    	throws ETillAbortOperation;

    /**************************************************************
    * Update record in database file
    * @param conn : Connection to database
    **************************************************************/
    public abstract void updateRecord(Connection conn) 
    	throws ETillAbortOperation;

    /**************************************************************
    * Delete record from database file
    * @param conn : Connection to database
    **************************************************************/
    public abstract void deleteRecord(Connection conn) 
    	throws ETillAbortOperation;
}
