package com.ibm.etill.framework.platform;

import com.ibm.etill.framework.archive.DatabaseConnections;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.archive.FrameworkETillArchive;
import com.ibm.etill.framework.log.ETillInitException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.FrameworkOrder;
import com.ibm.etill.framework.payapi.ReturnCodeStructure;
import com.ibm.etill.framework.supervisor.ServiceThread;
import com.ibm.etill.framework.xdm.QueryResponse;
import org.w3c.dom.Element;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

/**
 Class used to interface int two platform-specific subclasses. Class used to access
commonly used methods for eTill and the Payment Server. These methods are platform-dependent and are
specifically related to the version of eTill which processes the payment requests.
*/


public class PlatformCode
{

  private static String Copyright()
  {
    return (" Licensed Materials - Property of Samplesoft (c) Copyright Samplesoft 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Samplesoft.");
  }
  /**
   * The platform instance used by this runtime.
   */
  static PlatformCode myPlatform = null;

  /**
   * Subclasses loaded by InitPlatform through newInstance run their no-argument constructor, which
   * chains to this one.
   */
  public PlatformCode()
  {
    if ( Trace.isAnyoneTracing() )
        Trace.traceFunctionEntry( "MPF", "PlatformCode.PlatformCode" );
    
    if ( Trace.isAnyoneTracing() )
      Trace.traceFunctionExit( "MPF", "PlatformCode.PlatformCode" );
  }


  /*************************************************************************** 
 Method: InitPlatform
 ***************************************************************************/
  public static void InitPlatform()
  {
    if ( Trace.isAnyoneTracing() )
      Trace.traceFunctionEntry( "MPF", "PlatformCode.InitPlatform" );

    // System properties become the defaults here, so getProperty falls back to them for keys not
    // set on props.
    Properties props = new Properties( System.getProperties() );
    String  arch = null;
    String  osname = null;
    
    arch = props.getProperty( "os.arch" );
    osname = props.getProperty( "os.name" );
    
    // The match is exact and case-sensitive, so only "390" selects the OS390 subclass.
    if(arch.equals( "390" ) )
    {
    	try
        {
    		myPlatform = (PlatformCode) (Class.forName("com.ibm.etill.framework.platform.os390.OS390PlatformCode")).newInstance();
        }
    	catch( ClassNotFoundException e)
        {
    		// These three failures only print a message and do not stop the process; myPlatform
    		// keeps whatever value it had, which is null on a first call.
    		System.out.println("COTFW0048E Unable to load eTill Class OS390PlatformCode. Class name is not valid or eTill environment is not configured properly.");
    	}
    	catch( IllegalAccessException e)
        {
    		System.out.println("COTFW0050E Attempted to use class OS390PlatformCode that is not accessible" );
    	}
    	catch( InstantiationException ie)
        {
    		System.out.println("COTFW0051E Attempted to instantiate the interface or abstract class OS390PlatformCode" );
    	}
    }
    else if( arch.equals( "PowerPC" ) && osname.equals( "OS/400" ) )  // AS/400
    {
    	try
        {
    		// Unlike the 390 branch, any failure here ends the process.
    		myPlatform = (PlatformCode) (Class.forName("com.ibm.etill.framework.platform.as400.AS400PlatformCode").newInstance());
    	}
    	catch( Exception e )
  		{
        	System.out.println( e + " trying to load the AS400PlatformCode java class." );
        	// Exit status 2 marks a failed load of the AS400 subclass.
        	System.exit (2);
  		}
    }
    else // By default we will use the PlatformCode class...
    {
    	// Every other architecture and OS gets this base class, with the no-op and default
    	// behaviour of the methods below.
    	myPlatform = new PlatformCode();
    }

    if ( Trace.isAnyoneTracing() )
      Trace.traceFunctionExit( "MPF", "PlatformCode.InitPlatform" );
  }

  public static PlatformCode getMyPlatform()
  {
    if ( Trace.isAnyoneTracing() )
        Trace.traceFunctionEntry( "MPF", "PlatformCode.getMyPlatform" );
    
    // Setup runs on the first call, and again on any later call while myPlatform is still null,
    // such as after a failed 390 load.
    if( myPlatform == null )
    {
      InitPlatform(); 
    }
    
    if ( Trace.isAnyoneTracing() )
      Trace.traceFunctionExit( "MPF", "PlatformCode.getMyPlatform" );
    
    return( myPlatform );
  }
  
  public String myMessageNumber( String mn )
  {
    if ( Trace.isAnyoneTracing() )
      Trace.traceFunctionEntry( "MPF", "PlatformCode.myMessageNumber" );
	
    if ( Trace.isAnyoneTracing() )
      Trace.traceFunctionExit( "MPF", "PlatformCode.myMessageNumber" );
    
    // The base class returns the message number unchanged.
    return( mn );
  }
  
  public void getMyPlatformParms()
    throws ETillAbortOperation
  {
    if ( Trace.isAnyoneTracing() )
      Trace.traceFunctionEntry( "MPF", "PlatformCode.getMyPlatformParms" );
	
    if ( Trace.isAnyoneTracing() )
      Trace.traceFunctionExit( "MPF", "PlatformCode.getMyPlatformParms" );
  }

  public void loadLibrary( String libName )
  {
    if ( Trace.isAnyoneTracing() )
        Trace.traceFunctionEntry( "MPF", "PlatformCode.loadLibrary" );
    
    try
    {
    	if ( Trace.isAnyoneTracing() )
          Trace.traceDebug( "MPF", "loading library "+ libName );
    	// The library name is passed as given; System.loadLibrary maps it to the platform's file
    	// name.
    	System.loadLibrary( libName );
    }
    catch ( Exception e ) 
    {    	
      // This error trace is written even when nobody is tracing. The method then returns normally,
      // so callers cannot tell that the load failed.
      Trace.traceErrorOccurred( "MPF", "PlatformCode.loadLibrary:  Unable to load library " + libName );
      // continue even though the load failed
    }  	
    catch ( UnsatisfiedLinkError e ) 
    {    	
      // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch to be logged
      // and swallowed.
      Trace.traceErrorOccurred( "MPF", "PlatformCode.loadLibrary:  Unable to load library " + libName );
    }  	
    
    if ( Trace.isAnyoneTracing() )
      Trace.traceFunctionExit( "MPF", "PlatformCode.loadLibrary" );
  }

  /*************************************************************************** 
     * This method reports that the eTill started successfully.
     ***************************************************************************/
  public void sendStartedOKMessage()
  {
    if ( Trace.isAnyoneTracing() )
      Trace.traceFunctionEntry( "MPF", "PlatformCode.sendStartedOKMessage" );
    
    if ( Trace.isAnyoneTracing() )
      Trace.traceSystemInfo( "MPF", "Samplesoft Payment Server has started successfully." );
    ErrorLog.logInfo( "PMFramework", "0702", null );
    
    if ( Trace.isAnyoneTracing() )
      Trace.traceFunctionExit( "MPF", "PlatformCode.sendStartedOKMessage" );
  }

  /*************************************************************************** 
 Method: getMyMemoryPtr
 ***************************************************************************/
  public MemoryPtr getMyMemoryPtr()
  {
    if ( Trace.isAnyoneTracing() )
      Trace.traceFunctionEntry( "MPF", "PlatformCode.getMyMemoryPtr" );
		
    if ( Trace.isAnyoneTracing() )
      Trace.traceFunctionExit( "MPF", "PlatformCode.getMyMemoryPtr" );
		
    // Always a fresh pointer holding 0, so isMemoryPtrNull is true for it.
    return( new MemoryPtr() );
  }

  public boolean myAdminCommandProcessor( Hashtable cmdParms, ReturnCodeStructure rcs )
  {
    // false means the base class handles no admin command.
    return( false );
  }

  
  public String myGetDomainName()
  {
		try
		{
			// getLocalHost throws UnknownHostException when the local name cannot be resolved,
			// which gives the null return.
			InetAddress ia = InetAddress.getLocalHost();
			// A reverse lookup by address string gives the name DNS reports for this host. If that
			// lookup fails, getHostName returns the address text instead.
			InetAddress iaGet = InetAddress.getByName( ia.getHostAddress() );
			return (iaGet.getHostName());
		}
		catch ( UnknownHostException e )
		{
			return (null);
		}
  }
  
  public void myInitializeSysplex()
  {
  }
  
  /*************************************************************************** 
     * Wrapper for semaphore P routine
    ***************************************************************************/
  public void myP( com.ibm.etill.framework.io.ServerSocketComPoint cp )
  {
 
  }
  
  /*************************************************************************** 
     * Wrapper for semaphore V routine
    ***************************************************************************/
  public void myV( com.ibm.etill.framework.io.ServerSocketComPoint cp )
  {
  }

  /*************************************************************************** 
     * Wrapper for closing the database connection
    ***************************************************************************/
  public void myCloseConnection()
  {
     DatabaseConnections.closeConnection();
  }

  /*************************************************************************** 
     * Wrapper for releasing the database connection
    ***************************************************************************/
  public void myReleaseConnection()
  {
     DatabaseConnections.releaseConnection();
  }

  /*************************************************************************** 
     * Wrapper for closing the database connection on a failed thread
    ***************************************************************************/
  public void myCloseConnectionOnThreadDeath()
  {
     // Close comes first, then release: the same calls as myCloseConnection and
     // myReleaseConnection, in that order.
     DatabaseConnections.closeConnection();
     DatabaseConnections.releaseConnection();
  }

  /*************************************************************************** 
     * Wrapper for getting a database connection
    ***************************************************************************/
  public Connection myGetConnection()
  throws SQLException
  {
     return( DatabaseConnections.getConnection());
  }
  
  /*************************************************************************** 
   * Wrapper for setting max database connections
   **************************************************************************/
  public void mySetMaxDbConnections(int maxConn)
  {
	  DatabaseConnections.setMaxDbConnections(maxConn);
  }
  
  /*************************************************************************** 
   * Wrapper for initializing the database connection pool
   ***************************************************************************/
  public void myInitializeConnection()
  throws SQLException
  {
     DatabaseConnections.initializePool();
  }
  
  /*************************************************************************** 
   * Check to to see if Connection supports an overloaded version of getString
   * This is for 'Contexts' that can be applied to the jdbc you are using
   * Never needed for jdbc claimed not to support multiple contexts
   ***************************************************************************/
  public void mySetMultiContext( DatabaseMetaData dbmd )
  {

  }

    /*************************************************************************** 
     * Check to to see if Connection supports an overloaded version of getString
     * This is for 'Contexts' that can be applied to the jdbc you are using
     * Never needed for jdbc claimed not to support multiple contexts
     ***************************************************************************/
  public boolean myGetMultiContext()
  {
	return( false );
  }
  
 /*************************************************************************** 
   * Retrieves an order through the supervisor
   ***************************************************************************/
  public com.ibm.etill.framework.payapi.FrameworkOrder myRetrieveOrder( String merchantnumber,  String ordernumber, boolean retain )
    throws ETillAbortOperation
  {
	return(com.ibm.etill.framework.supervisor.FrameworkSupervisor.retrieveOrder( merchantnumber, ordernumber, retain ));
  }
 
  /*************************************************************************** 
   * Retrieves an order through the supervisor, retaining it
   ***************************************************************************/
 public FrameworkOrder myRetrieveOrder( String merchantnumber,  String ordernumber )
   throws ETillAbortOperation
 {
   // Same as the three-argument form with retain fixed to true.
   return(com.ibm.etill.framework.supervisor.FrameworkSupervisor.retrieveOrder( merchantnumber, ordernumber, true ));
 }
  
  /**************************************************************************** 
     * Return Acquirer Tillname
     ****************************************************************************/
    public String myAcqTillName(  )
    {
    	return(null);
    }
    
  public boolean myIsSysplex()
  {
    return(false);
  }
  
  /*************************************************************************** 
     * Sysplex disconnect hook; does nothing here
     ***************************************************************************/
  public void myDisconnectSysplex()
  {
  }
  
  /*************************************************************************** 
     * Returns whether the given I/O exception may be ignored
  **************************************************************************/
  public boolean myIgnoreException(IOException e)
  {
	  // The base class treats every IOException as one that may not be ignored.
	  return false;
  }
  
  /*************************************************************************** 
   * Returns the version string
   **************************************************************************/
  public String myGetVersionString()
  {
    return(com.ibm.etill.framework.log.Version.getVersionString());
  }
  
  /*************************************************************************** 
   * OpenDD wrapper
   **************************************************************************/
  public int myOpenDD( String ddName)
  {
	  return( 0 );
  }
  
  /*************************************************************************** 
   * WriteDD wrapper
   **************************************************************************/
  public int myWriteDD( String ddName, int rc)
  {
	  return( 0 );
  }
  /* ******************************************************************************* 
   * Exits the process with the exception's primary error code
   ******************************************************************************* */
  public void myHandleShutdownCassetteException(com.ibm.etill.framework.log.ETillCassetteException e)
  {
  	// This never returns. The exception's primary error code becomes the process exit status.
  	System.exit( e.getPrimaryErrorCode() );
  }
  
  /* ******************************************************************************* 
   * Hook for running finalizers on exit; does nothing here.
   ******************************************************************************* */
  public void setRunFinalizersOnExit()
  {
  }

  /*************************************************************************** 
   * Reads the database password from the .payment file when none is set.
  **************************************************************************/
  public void getMyDatabasePassword()				
    throws ETillInitException
  {
    // The file is read only when no password is set, or when it is empty. A password that is
    // already set is kept.
    if((ETillArchive.geteTillDatabasePassword() == null) ||
       (ETillArchive.geteTillDatabasePassword().length() == 0))
    {
      // read it from file
      File    datafile = new File( ("." + File.separatorChar + ".payment") );

      // The .payment file is looked up relative to the process's working directory.
      Properties props = null;
      props = new Properties();
      try
      {
        props.load( new BufferedInputStream( new FileInputStream( datafile )));
      }
      catch ( Exception e )
      {
        ErrorLog.logError( "PMFramework", "0438",
                           null, "database" );
        // Any failure to open or parse the file is logged and turned into ETillInitException,
        // which stops initialization.
        throw new ETillInitException( "Could not find or read from the file " + datafile );
      }
      // If the file has no DBPassword key, getProperty returns null and null is stored as the
      // password.
      FrameworkETillArchive.seteTillDatabasePassword( 
          props.getProperty( "DBPassword" ));
    }
  }
  
  /*************************************************************************** 
   * This method Reads a single line from the console input, normally by
   * issuing a read request in a blocking mode.
   * In the usual case this method is not used but needs to be overloaded.
    ***************************************************************************/
  public int readConsoleInput()
  {
    return 0;
  }
  
  public void startAuxThread()
  {
  }
  
  public String getConsoleCommand()
  {
	  return null;
  }
  
  public int getCommandType()
  {
	  return 0;
  }
  
  /*************************************************************************** 
   * Process various commands based on platform. 
    ***************************************************************************/
  public boolean myCheckAPICommand()
  {
    return true;
  }
  
  /*************************************************************************** 
   * Check if PUT or Fund Transfer is allowed based on platform.
   * Allows the platform to disable certain value types of transactions
   * even if the txn status is otherwise valid.
   ***************************************************************************/
  public boolean myCanDeposit( Boolean depositFlag )
  {
    // The base class allows every deposit, whatever depositFlag holds, null included.
    return true;
  }

  /* ******************************************************************************* 
   * Sysplex admin setup hook; does nothing here.
   ***************************************************************************/
  public void myInitializeFrameworkSysplexAdmin()
  {
  }
  
  public Object myCreatePSSysplex( Element dataElement )
  {
    return(null);
  }

  public ReturnCodeStructure myModifyFrameworkSysplexAdmin( com.ibm.etill.framework.cassette.AdminRequest aRequest )
      throws ETillAbortOperation
   {
     return(null);
   }
  
  public QueryResponse myGetSysplexQueryResponse( java.util.Hashtable headerProps, String key )
  {
     return(null);
  }
   
  public Object myGetPSSysplexObjectKey( Object result )
  {
	  return( null );
  }
   
  public boolean myResultIsInstanceOfPSSysplex( Object result )
  {
	  return( false );
  }

  public String myGetFrameworkVersion()
  {
	  return("unknown");
  }
   
  public String myGetCassetteVersion( String packageName )
  {
	  return("unknown");
  }
  
  /* ******************************************************************************* 
   * Wraps the time value in single quotes
   ***************************************************************************/
  public String timeValueToString( String tv )
  {
	  // For example "12:00:00" becomes "'12:00:00'". A null tv gives the text 'null', quotes
	  // included.
	  return("'" + tv + "'" );
  }
  /* ******************************************************************************* 
 * Return true if no result expected
 ***************************************************************************/
  public boolean isDone(com.ibm.etill.framework.io.ComPoint cp)
  {
	  return( false );
  }
  
  /* ******************************************************************************* 
  Return the column list for the order view
  ***************************************************************************/
  public String getOrderViewColumns()
  {
    String result = null;
    String dbName =
        ETillArchive.getDatabaseProductName().trim();
    // The db2j product name is matched after trimming and ignoring case. Only that database gets
    // the unqualified view name.
    if (dbName.equalsIgnoreCase( "DBMS:db2j" ))
    {
      result = "ETORDERVIEW31.*";
    }
    else
    {
        // For example, owner "PAY" gives "PAY.ETORDERVIEW31.*".
        result = ETillArchive.geteTillDatabaseOwner() + "."
                 + "ETORDERVIEW31" + ".*";
    }
     return result;
  }

  /* ******************************************************************************* 
  Return default / test for realms active
  ***************************************************************************/
  public boolean realmsActive()
  {
	  return (true);
  }

  /* ******************************************************************************* 
          * Returns true if the values passed are valid
          *************************************************************************/
  public boolean validateStringList(String keyword,
                                                 String[] vlist)
  {
	  return( true );
  }
  
  /* ******************************************************************************* 
          * Returns true if the values passed are valid
          *************************************************************************/
  public boolean validURL(String input)
  {
      return true;
  }
  
  /* ******************************************************************************* 
          * Returns the order description ResultSet getBytes
          *************************************************************************/
  public byte[] getOrderDescription(ResultSet rs, String columnName) throws java.sql.SQLException
  {
      // Returns the column's raw bytes. By JDBC rules an SQL NULL comes back as null.
      return rs.getBytes(columnName);
  }
  
  /* ******************************************************************************* 
   * Platform hook for a disabled payment server; may throw
   * ETillAbortOperation to abort.
   ***************************************************************************/
  public void handleDisabledPayServer()
     throws ETillAbortOperation
  {
  }
  
  /* ******************************************************************************* 
   * Start threads for the transaction execution service pool.
   *************************************************************************/
  public void startServiceThreads(int spoolsize,
                                  Thread  serviceThreads[],
                                  ThreadGroup serviceThreadGroup
                                  )
  {
    // serviceThreads must hold at least spoolsize slots, or the loop throws
    // ArrayIndexOutOfBoundsException. A spoolsize of 0 or less starts no threads.
    for(int i = 0; i < spoolsize; i++)
     {
       String name = new String("ServiceThread" + i);

       if ( Trace.isAnyoneTracing() )										
         Trace.traceDebug( "MPF", "Creating " + name);	

       // Threads are named ServiceThread0 through ServiceThread(spoolsize-1) and join
       // serviceThreadGroup.
       serviceThreads[i] = new ServiceThread( serviceThreadGroup, "ServiceThread" + i);
       // Each thread starts as soon as it is created, so earlier threads may already be running
       // while later ones are built.
       serviceThreads[i].start();

       if ( Trace.isAnyoneTracing() )										
         Trace.traceDebug( "MPF", "ServiceThread started ...");	
     }  	  	  		
  }

  /* ******************************************************************************* 
   * Notify the worker queue of new work items.
   * Can be overridden if we need to use notifyAll() instead of notify().
   *************************************************************************/
  public void notifyWorkItem( java.util.Vector ServiceQvector )
  {
	  // The caller must hold the vector's monitor, or Object.notify throws
	  // IllegalMonitorStateException. Only one waiting thread is woken.
	  ServiceQvector.notify();
  }
}
