/*
 * Command-line tool that takes a start or stop verb plus options, reads the current password (and
 * optionally a new one) from standard input, and sends a START or STOP command with them to a
 * payment server through PaymentServerClient, exiting 0 on success and 1 otherwise. main parses
 * the arguments, prompts, then calls startPM or stopPM; both go through issueCommand and turn the
 * response's return codes into console messages. Prompts and messages come from the PMFramework
 * resource bundle, which main loads first. While a prompt waits for input, an InitPM instance on
 * its own thread keeps redrawing it until told to stop.
 */
package com.ibm.etill.framework;

import com.ibm.etill.framework.admin.PSNewUtil;
import com.ibm.etill.framework.xdm.Base64utils;
import com.ibm.etill.framework.clientapi.PaymentCommandConstants;
import com.ibm.etill.framework.clientapi.PaymentServerAuthorizationException;
import com.ibm.etill.framework.clientapi.PaymentServerClient;
import com.ibm.etill.framework.clientapi.PaymentServerClientException;
import com.ibm.etill.framework.clientapi.PaymentServerCommunicationException;
import com.ibm.etill.framework.clientapi.PaymentServerResponse;
import com.ibm.etill.framework.payapi.PaymentAPIConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Starts and stops the Multi Payment Framework from the command line.
 */
public class InitPM 
                     implements PaymentCommandConstants, 
					                    PaymentAPIConstants,
                              Runnable
{
    static private final String COPYRIGHT = " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Inc. 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";
    
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");      
    private static final String LANG = Locale.getDefault().getLanguage();
    private static final String PLATFORM = System.getProperty("os.name");
    private static final String COMPONENT = "MultiPaymentFramework";
    
    /**
     * States of the option parser: each one names which option the next plain argument fills, and
     * S_RESET means a plain argument is ignored.
     */
    private static final int S_RESET = 0;
    private static final int S_WASUID = 1;
    private static final int S_WASPW = 2;
    private static final int S_PMHOST = 3;
    private static final int S_PMPORT = 4;

    /**
     * Set at the start of main; getPasswordFromStdIn and println read it and fail with a
     * NullPointerException if called before that.
     */
    static private ResourceBundle bundle;
    // One reader for every prompt, so that a line it has read ahead from stdin is not lost.
    static private final BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
    // Set once standard input has reached end of stream.
    static private boolean stdinClosed = false;

    public static void main(String[] args) 
    {
        boolean success = false;
        bundle = ResourceBundle.getBundle("PMFramework");

        // The verb is required and must come first; options are scanned only from index 1.
        if (args.length == 0 ||
           (!args[0].equalsIgnoreCase("start") && !args[0].equalsIgnoreCase("stop"))) 
        {
            System.err.println("usage: java com.ibm.etill.framework.InitPM  ( start | stop )");
            System.err.println("                                            [ -changepassword ]");
            System.err.println("                                            [ -wasuid <userid> ]");
            System.err.println("                                            [ -waspw <password> ]");
            System.err.println("                                            [ -pmhost <hostname> ]");
            System.err.println("                                            [ -pmport <port> ]");

            System.exit(1);
        }

        boolean changepw = false;
        String password = null;
		      String newpassword = null;
		      String wasuserid = null;
		      String waspassword = null;
		      String pmhost = "localhost";
		      // Defaults used when -pmhost or -pmport is not given.
		      int pmport = 80;
		
		      // Loop through the arguments and handle them.
		      int state = S_RESET; 
		      // A flag sets state and the next plain argument fills that value, e.g. start -pmhost
		      // h1 -pmport 9090 gives pmhost h1 and pmport 9090; a plain argument with no flag
		      // before it is skipped, and a later repeat of a flag overwrites the earlier value.
		      for (int i=1; i<args.length; i++) {
			    if(args[i].equalsIgnoreCase("-WASUID")) 
			    {
			      state = S_WASUID;
			    }
			    else if(args[i].equalsIgnoreCase("-WASPW"))
			    {
			      state = S_WASPW;
			    }
			    else if(args[i].equalsIgnoreCase("-PMHOST"))
			    {
			      state = S_PMHOST;
			    }
			    else if(args[i].equalsIgnoreCase("-PMPORT"))
			    {
			      state = S_PMPORT;
			    }
			    else if(args[i].equalsIgnoreCase("-CHANGEPASSWORD"))
			    {
			      changepw = true;		   
			      state = S_RESET;
			    }
      else if(args[i].equalsIgnoreCase("-PIP"))
      {
        // -PIP bypasses start and stop: it encodes the following argument, or reports an error if
        // there is none, and exits 0 in both cases.
        encodePIP(i + 1 < args.length ? args[i+1] : null);
        System.exit(0);
      }
			    else
			    {
			      switch( state )
			      {
				    case S_WASUID:
				      wasuserid = args[i];
				      state = S_RESET;
				      break;
				    case S_WASPW:
				      waspassword = args[i];
				      state = S_RESET;
				      break;
				    case S_PMHOST:
				      pmhost = args[i];
				      state = S_RESET;
				      break;
			      case S_PMPORT:
				  try {
				    // A non-numeric port leaves pmport at its previous value, 80 unless set
				    // earlier.
				    pmport = Integer.parseInt(args[i]);
				  } catch(NumberFormatException e) {}
				  state = S_RESET;
				  break;
				  default:
			      }
			    }
		      }
   
		      // Don't advance past this point unless there is a password.
		      while( password == null ) 
		      {
			    // Get it from stdin.
			    password = getPasswordFromStdIn( (changepw ? "0829" : "0827") );
			    // An empty line returns null with stdinClosed still false, so the loop prompts
			    // again; only end of input stops the program here.
			    if (password == null && stdinClosed)
			    {
			      System.exit(1);
			    }
		      }
		
		      if (args[0].equalsIgnoreCase("START")) 
		      { // start command
			    if (changepw) 
			    {
			      // An empty new password cancels the change, so newpassword stays null and
			      // startPM sends no NEWPASSWORD.
			      newpassword = getPasswordFromStdIn("0828");
			      if( newpassword == null ) 
			      {
					  changepw = false;
			      }
			    }
			    success =startPM(password, newpassword, wasuserid, waspassword, pmhost, pmport);
		      } 
		      else 
		      { // stop command
			    success =stopPM(password, wasuserid, waspassword, pmhost, pmport);
		      }
 
		      if (success) 
		      {
			      System.exit(0);
		      }
		      else 
		      {
		        System.exit(1);
		      }
    }

    /**
     * Starts the Multi Payment Framework.
     */
    public static boolean startPM(String password, String newpassword, 
                                  String wasuserid, String waspassword,
                                  String pmhost, int pmport) 
    {
        boolean success = false;
        
    	Hashtable pairs = new Hashtable();
    	// Hashtable rejects null values, so password must be non-null, which main's prompt loop
    	// ensures; NEWPASSWORD is added only when one was entered.
    	pairs.put("PASSWORD", password);		
    	if (newpassword != null)
    		pairs.put("NEWPASSWORD", newpassword);
    	
        PaymentServerResponse response = issueCommand("START",pairs,
                                                      wasuserid, waspassword,
                                                      pmhost, pmport);
		// A null response means issueCommand has already printed the error, so nothing more is
		// shown and false is returned.
		if (response != null) 
		{
		      // Only primary code 0 counts as success; each listed primary/secondary pair has its
		      // own message, and any other pair is reported through message 0821 with both numbers
		      // as arguments.
		      if (response.getPrimaryRC() == 0) 		
		      {
		        println("0702");
		        success = true;
		      } 
		      else if (response.getPrimaryRC() == 50 &&
		               response.getSecondaryRC() == 512) 
		      {
		        println("0818");		      
		      } 
		      else if (response.getPrimaryRC() == 7 &&
		               response.getSecondaryRC() == 515) 
		      {
		        println("0818");
		      } 
		      else if (response.getPrimaryRC() == 56 &&
		               response.getSecondaryRC() == 632)
		      {
		    	  println("0826");  	  	    	  
		      }
		      else 
		      {
		        Object[] objs = new Object[] { new Short(response.getPrimaryRC()), 
		                                       new Short(response.getSecondaryRC()) };
		        println("0821", objs);	
		      }
		}        
        return success;
    }

    /** Stops the Multi Payment Framework */
    public static boolean stopPM(String password, String wasuserid, String waspassword, String pmhost, int pmport) 
    {
        boolean success = false;
        Hashtable pairs = new Hashtable();
        pairs.put("PASSWORD", password);

        PaymentServerResponse response = issueCommand("STOP", pairs,
                                                      wasuserid, waspassword, 
                                                      pmhost, pmport);
        
        // Same scheme as startPM with stop's own code pairs; an unmatched pair is reported through
        // message 0822 with both numbers.
        if (response != null) 
        {
          if (response.getPrimaryRC() == 0) 
          {
            println("0703");
            success = true;
          }
		  else if (response.getPrimaryRC() == 50 &&
		           response.getSecondaryRC() == 600)
		  {
		    println("0830");		    	  
		  }
		  else if (response.getPrimaryRC() == 7 &&
		           response.getSecondaryRC() == 515) 
		  {
		    println("0818"); 
		  }
		  else 
		  {
            Object[] objs = new Object[] { new Short(response.getPrimaryRC()), 
                                           new Short(response.getSecondaryRC()) };
		    println("0822", objs);		    		    	  		    
          }
        }
        return success;
    }


    /** Issues a command to the framework */
    public static PaymentServerResponse issueCommand(String command,
                                                     Hashtable pairs,
                                                     String wasuserid,
                                                     String waspassword,
                                                     String pmhost,
                                                     int pmport) 
    {
        boolean success = false;
        PaymentServerClient server = null;
        PaymentServerResponse response = null;
        
        // Authorization and communication failures print a specific message naming the user or the
        // host and port; any other client exception prints its stack trace; in every failure case
        // null is returned.
        try 
        {
            server = new PaymentServerClient("include/IBMPaymentServer.dtd", 
                                             pmhost, pmport);
            response = server.issueCommand(command, pairs, wasuserid, waspassword);
        } 
        catch (PaymentServerAuthorizationException e) 
        {
            Object[] objs = new Object[] { wasuserid };
            println("0620",objs);
        } 
        catch (PaymentServerCommunicationException e) 
        {
            Object[] objs = new Object[] { pmhost,new Integer(pmport) };
            println("0819",objs);
        } 
        catch (PaymentServerClientException e) 
        {
            // all other exceptions just say what they are
            System.err.println(e.toString());
            e.printStackTrace();
        } 
        finally 
        {
            // The client is closed whether or not the command succeeded; an IOException while
            // closing is ignored and does not change the returned response.
            try 
            {
                if (server != null) 
                {
                    server.close();
                }
            } 
            catch(java.io.IOException e) {}
        }
        return response;        
    }
    
    /** Formats and routes a message code. */

    private static void println(String msgCode)
    {
        println(msgCode, null);
    }
    
    /** Get the password.
    * Obtain a password from STDIN.
    * @param promptCode The message code of the prompt to display.
    * @return The password entered or null if one wasn't.
    */
    public static String getPasswordFromStdIn(String promptCode) {
        String line = null;
        String prompt = bundle.getString(promptCode);
        InitPM promptDisplayer = null;
        // Returns the trimmed line, or null for an empty line, for end of input (which also sets
        // stdinClosed) or for a read error; every path through the try stops the prompt thread
        // before returning.
        try {
            promptDisplayer = new InitPM(prompt);
            Thread promptDisplayerThread = new Thread(promptDisplayer);
            // The prompt is redrawn on this thread while the calling thread blocks in readLine.
            promptDisplayerThread.start();
            String read = stdin.readLine();
            if (read == null) {stdinClosed = true; promptDisplayer.indicateStop(); return null;}
            line = read.trim();
            if (line.equals("")) {promptDisplayer.indicateStop(); return null;}
            promptDisplayer.indicateStop();
        } catch (Exception e) {
            if (promptDisplayer != null) promptDisplayer.indicateStop();
            System.err.println("**Exception thrown reading STDIN**");
            e.printStackTrace();
        }
        return line;
    }
    
    private String prompt;
    private InitPM(String prompt) {
        // The leading \r returns to the start of the line on each redraw, so the prompt is
        // rewritten in place; the three spaces blank the columns after it and the two backspaces
        // step the cursor back, overwriting whatever typing was echoed there.
        this.prompt = new StringBuffer("\r").append(prompt).append("   \b\b").toString();
    }

    public void run() {
        // Runs until indicateStop clears prompt from the other thread, redrawing roughly every 10
        // ms.
        while (prompt != null) {
            display(prompt);
            try {Thread.sleep(10);} catch (Exception e) {}
        }
    }
    
    public void indicateStop() {
        prompt = null;
    }


    /** Formats and routes a message code. */
    private static void println(String msgCode, Object[] args)
    {
      // Example: code 0821 with two Shorts fills the bundle pattern through MessageFormat and
      // shows CEPFW0821: followed by the text and the platform line separator.
      String bundleText = bundle.getString( msgCode );
      String text = "**Unknown message code: " + msgCode + "**";

      if(bundleText != null) {
            text = MessageFormat.format( bundleText, args);
      }

      display("CEPFW" + msgCode + ": " + text + LINE_SEPARATOR);
    }

    /**
     * Languages whose console output on Windows is encoded as Cp850; any other language or
     * platform goes through System.out's default encoding.
     */
    private static Properties codepages = new Properties();
    static {
        codepages.put("fr", "Cp850");
        codepages.put("de", "Cp850");
        codepages.put("it", "Cp850");
        codepages.put("es", "Cp850");
        codepages.put("pt", "Cp850");
        codepages.put("nl", "Cp850");
    }
    
    // Puts a string out to the console, using the codepage of the current
    // language on Windows platforms.
    private static void display(String text) {
        String codepage = codepages.getProperty(LANG);
        // LANG is the default locale's language, fixed when the class loads.
        if (PLATFORM.startsWith("Windows") && codepage != null) {
            try {
                System.out.write(text.getBytes(codepage));
            } catch (IOException ioe) {
                // Go straight to printing it if it doesn't work.
                System.out.print(text);
            }
        } else {
            System.out.print(text);
        }
    }
    
    private static void encodePIP(String pip)
    {
      if(pip == null)
      {
        System.err.println("***Error.  You did not correctly enter a pip.***");
        return;
      }
      
      char[] OSName = new char[COMPONENT.length()];
  
      // The key name is the component name reversed.
      for(int slot = 0; slot < COMPONENT.length(); slot++)
      {
        // For example MultiPaymentFramework becomes krowemarFtnemyaPitluM.
        OSName[slot] = COMPONENT.charAt(COMPONENT.length() - 1 - slot);
      }
  
      String platformName = new String(OSName);
      
      try
      {
        String language = null;
        
        try
        {
          // Encrypt the PIP.
          PSNewUtil util = new PSNewUtil(platformName);
          // A failure here is printed and leaves language null, which the check below turns into
          // an error message and an early return.
          language = util.encrypt(pip);
        }
        catch(Exception ioe)
        {
          StringWriter sw = new StringWriter();
          ioe.printStackTrace(new PrintWriter(sw));
          System.out.println("Error occurred: " + sw.toString() );
        }
                
        if(language == null)
        {
          System.err.println("***Error.  Something bad happened.***");
          return;
        }
        
        // The encrypted text is UTF-8 encoded and then Base64 encoded; Base64 output is plain
        // ASCII, so reading it as ISO8859_1 keeps each byte as one character.
        byte[] pipBytes = Base64utils.base64encode(language.getBytes("UTF8"));
        String pipValue = new String(pipBytes,"ISO8859_1");
  
        // The result goes to standard error, not standard output.
        System.err.println("etill.pip = " + pipValue);
      }
      catch(SecurityException se)
      {
        StringWriter sw = new StringWriter();
        se.printStackTrace(new PrintWriter(sw));
        System.err.println("***Security error while storing pip in system properties: " + sw.toString());
      }
      catch(UnsupportedEncodingException uee) 
      {
        StringWriter sw = new StringWriter();
        uee.printStackTrace(new PrintWriter(sw));
        System.err.println("***Encoding error while storing pip in system properties: " + sw.toString());
      }
    }
    
    
}
