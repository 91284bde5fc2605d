/*
 * Command-line entry point that writes the product name string from Version, followed by a
 * newline, to standard output, recording function entry and exit with Trace whenever any tracing
 * is active.
 */
package com.ibm.etill.framework;

import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.log.Version;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
  Prints the eTill product name and version.
 */
public final class eTill_ver {
   
	 /**
	  * Not called by main; returns a fixed notice string and is traced the same way.
	  */
	 private static String Copyright()
	 {
	    if (Trace.isAnyoneTracing())
	    {
	      Trace.traceFunctionEntry
            ( "MPF",
              "eTill_ver.Copyright" );
	    }
	    if (Trace.isAnyoneTracing())
	    {
	      Trace.traceFunctionExit
		    ( "MPF",
              "eTill_ver.Copyright" );
      }
	  return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Inc. 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";
      }
	  
  public static void main(String args[]) 
  {
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionEntry
         ( "MPF",
           "eTill_ver.main" );
    }
    try 
    {
      BufferedWriter msgWriter = new BufferedWriter( new OutputStreamWriter(System.out) );

      msgWriter.write( Version.getProductNameString() );
      msgWriter.newLine();
      // The writer is never closed, so without this flush the buffered text could be lost when
      // main returns.
      msgWriter.flush();
    }
    catch ( IOException ioe ) 
    {
      // A write failure is reported on System.out directly rather than propagated.
      System.out.println( ioe + " attempting to write eTill version" );
    }
    if (Trace.isAnyoneTracing())
    {
      Trace.traceFunctionExit
         ( "MPF",
           "eTill_ver.main" );
    }
  }
}
