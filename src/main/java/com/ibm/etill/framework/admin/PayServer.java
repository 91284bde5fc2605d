/*
 * Abstract base for the payment server's admin object. The static initialized flag and payServer
 * hold its single FrameworkPayServer, and toString prints the host name in use on one line.
 */
package com.ibm.etill.framework.admin;

/**
 * Admin state of the payment server itself (the one ETILLCONFIG row).
 */
public abstract class PayServer extends AdminObject
{
    /**
     * This class's own flag and the single instance.
     */
    protected static boolean initialized = false;
    protected static FrameworkPayServer payServer = null;

    /**
     * The host name in use; a changed name waits in the subclass until the next start.
     */
    protected String eTillHostname = null;

    protected PayServer()
    {
    }

    public String toString()
    {
        return new StringBuffer("ETILLHOSTNAME = ").append(eTillHostname).append
            (System.getProperty("line.separator")).toString();
    }
}
