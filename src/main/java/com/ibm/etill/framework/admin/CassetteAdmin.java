/*
 * Abstract admin state for one payment cassette: its name, company package name, fully qualified
 * name and the Cassette instance it wraps, plus merchant and protocol-thread data that subclasses
 * fill in. The name getters trace entry and exit when tracing is on, then return the stored field
 * unchanged. cassetteCollection, uninitializedCassetteCollection and initialized are static, so
 * every cassette object shares them.
 */
package com.ibm.etill.framework.admin;

import com.ibm.etill.framework.cassette.Cassette;
import com.ibm.etill.framework.log.Trace;

import java.util.Hashtable;
import java.util.Vector;

public abstract class CassetteAdmin extends AdminObject
{
	protected static String Copyright() {
        return " Licensed Materials - Property of Northwind (c) Copyright Northwind Software 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Northwind Software.";
    }

	protected String companyPkgName = null;
    protected String cassetteName = null;
    protected String fullyQualifiedName = null;
    protected static boolean initialized = false;
    protected Cassette cassette = null;
    protected static Hashtable cassetteCollection = new Hashtable();
    protected static Vector uninitializedCassetteCollection = new Vector();
    protected Hashtable configuredMerchants = null;
	protected ThreadGroup protocolThreadGroup = null;
	/**
	 * This field is package-private, unlike the others, so only code in this package can reach it.
	 */
	Vector	protocolComPoints = null;
    protected boolean batchesInitialized = false;

    protected CassetteAdmin()
    {
    }

    /**
     * Produces two lines, each ended by the platform separator. For example, cassette name "X"
     * with no package name gives "PAYMENTSYSTEMNAME = X" followed by "COMPANYPKGNAME = null".
     */
    public String toString()
    {
		if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry ("MPF", "CassetteAdmin.toString");

        String s;

		String lineSeparator =	System.getProperty("line.separator");            
        s = new StringBuffer("PAYMENTSYSTEMNAME").append(" = ").append
        (cassetteName).append(lineSeparator).append
        ("COMPANYPKGNAME").append(" = ").append
        (companyPkgName).append(lineSeparator).toString();

        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit ("MPF", "CassetteAdmin.toString");

        return s;
    }

    public String getCompanyPackageName()
    {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry ("MPF", "CassetteAdmin.getCompanyPackageName");

        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit ("MPF", "CassetteAdmin.getCompanyPackageName");

        return companyPkgName;
    }

    public String getFullyQualifiedCassetteName()
    {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry ("MPF", "CassetteAdmin.getFullyQualifiedCassetteName");

        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit ("MPF", "CassetteAdmin.getFullyQualifiedCassetteName");

        return fullyQualifiedName;
    }

    public String getCassetteName()
    {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry ("MPF", "CassetteAdmin.getCassetteName");

        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit ("MPF", "CassetteAdmin.getCassetteName");

        return cassetteName;
    }

	/**
	 * Returns 0 for every cassette, whatever its state.
	 */
	public int getTraceSetting()	{ return 0; }//dummy

	/**
	 * Returns null until a subclass assigns the cassette field.
	 */
	public Cassette getCassette()	{ return cassette; }

}
