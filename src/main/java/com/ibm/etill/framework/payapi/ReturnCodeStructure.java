package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.supervisor.RCItem;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Internal framework class used to write the Return Code Structure back to
 * the order application.
 *
 */
public final class ReturnCodeStructure
{
	private static String Copyright()
	{
		return " Licensed Materials - Property of IBM (c) Copyright IBM Corporation "
		+ "1997, 2001.  All Rights Reserved.   US Government Users Restricted"
		+ " Rights - Use, duplication or  disclosure restricted by GSA ADP "
		+ "Schedule Contract with IBM Corp.";
	}


	/**
	 * Charset name used here only to render the message bytes in trace output.
	 */
	private static String ISO8859_1 = "ISO8859_1";
	
	RCItem      primaryRC = null;
	private RCItem     secondaryRC = null;
	/**
	 * Written to the stream byte for byte; write applies no encoding, so the caller decides the
	 * character set.
	 */
	public byte[] message = null;

	private String cassetteName;

	/**
	 * Constructor for the ReturnCodeStructure object
	 */
	public ReturnCodeStructure()
	{}

	/**
	 * Constructor for the ReturnCodeStructure object
	 *
	 * @param pRC primary return code
	 * @param sRC secondary return code
	 */
	public ReturnCodeStructure(short pRC, short sRC)
	{
		primaryRC = new RCItem(pRC);
		secondaryRC = new RCItem(sRC);
	}

	/**
	 * Constructor for the ReturnCodeStructure object
	 *
	 * @param pRC primary return code
	 * @param sRC secondary return code
	 */
	public ReturnCodeStructure(RCItem pRC, RCItem sRC)
	{
		primaryRC = pRC;
		secondaryRC = sRC;
	}

	/**
	 * Gets the primaryRC attribute of the ReturnCodeStructure object
	 *
	 * @return The primaryRC value
	 */
	public RCItem getPrimaryRC()
	{
		return primaryRC;
	}

	/**
	 * Sets the primaryRC attribute of the ReturnCodeStructure object
	 *
	 * @param pRC The new primaryRC value
	 */
	public final void setPrimaryRC(short pRC)
	{
		primaryRC = new RCItem(pRC);
	}

	/**
	 * Sets the primaryRC attribute of the ReturnCodeStructure object
	 *
	 * @param pRC The new primaryRC value
	 */
	public final void setPrimaryRC(RCItem pRC)
	{
		primaryRC = pRC;
	}

	/**
	 * Gets the secondaryRC attribute of the ReturnCodeStructure object
	 *
	 * @return The secondaryRC value
	 */
	public RCItem getSecondaryRC()
	{
		return secondaryRC;
	}

	/**
	 * Gets the cassetteName attribute of the ReturnCodeStructure object
	 *
	 * @return The cassetteName value
	 */
	public String getCassetteName()
	{
		return cassetteName;
	}

	/**
	 * Sets the secondaryRC attribute of the ReturnCodeStructure object
	 *
	 * @param sRC The new secondaryRC value
	 */
	public final void setSecondaryRC(short sRC)
	{
		secondaryRC = new RCItem(sRC);
	}

	/**
	 * Sets the secondaryRC attribute of the ReturnCodeStructure object
	 *
	 * @param sRC The new secondaryRC value
	 */
	public final void setSecondaryRC(RCItem sRC)
	{
		secondaryRC = sRC;
	}

	/**
	 * Sets the cassetteName attribute of the ReturnCodeStructure object
	 *
	 * @param name The new cassetteName value
	 */
	public final void setCassetteName(String name)
	{
		cassetteName = name;
	}

	/**
	 * Raw write of the return code structure to an OutputStream. This is in turn to
	 * be given to the order application.
	 *
	 * @param dos stream the return codes and message are written to
	 * @exception IOException
	 */
	public void write(DataOutputStream dos)	throws IOException
	{
		if (Trace.isAnyoneTracing())
		{
			Trace.traceFunctionEntry("MPF", "ReturnCodeStructure.write");
		}

		// writes out the primary return code
		if (Trace.isAnyoneTracing())
		{
			Trace.traceTcpWrite("MPF", 14, 2, Short.toString(primaryRC.getReturnCode()));
		}
		// Wire layout is primary code (2 bytes), secondary code (2 bytes), message length (4
		// bytes), then the message bytes. DataOutputStream writes big-endian, so a 10-byte message
		// gives 2 + 2 + 4 + 10 = 18 bytes. Both RCItems must be set before write is called, or it
		// throws NullPointerException.
		dos.writeShort(primaryRC.getReturnCode());

		// writes out the secondary return code
		if (Trace.isAnyoneTracing())
		{
			Trace.traceTcpWrite("MPF", 14, 2, Short.toString(secondaryRC.getReturnCode()));
		}
		// The secondary code must follow the primary code, because the reader takes them in that
		// order.
		dos.writeShort(secondaryRC.getReturnCode());

		// A null or empty message is sent the same way: a zero length with no bytes after it. The
		// reader therefore always finds a length field after the two return codes.
		if (message != null && message.length > 0)
		{
			// write length of message
			if (Trace.isAnyoneTracing())
			{
				Trace.traceTcpWrite("MPF", 15, 4, Integer.toString(message.length));
			}
			dos.writeInt(message.length);

			// write out message
			if (Trace.isAnyoneTracing())
			{
				// ISO8859_1 decoding is used only to make the trace readable; the bytes written
				// below are the raw message.
				Trace.traceTcpWrite("MPF", 15, message.length, new String(message, ISO8859_1));
			}
			dos.write(message, 0, message.length);
		}
		else
		{
			// write 0 as message length
			if (Trace.isAnyoneTracing())
			{
				Trace.traceTcpWrite("MPF", 16, 4, Integer.toString(0));
			}
			dos.writeInt(0);
		}

		if (Trace.isAnyoneTracing())
		{
			Trace.traceSystemInfo("MPF", "Return codes for API command were ("
			+ Short.toString(primaryRC.getReturnCode()) + ", "
			+ Short.toString(secondaryRC.getReturnCode()) + ").");
		}


		if (Trace.isAnyoneTracing())
		{
			Trace.traceFunctionExit("MPF", "ReturnCodeStructure.write");
		}
	}

}
