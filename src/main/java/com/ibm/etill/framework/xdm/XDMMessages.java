/*
 * Keeps two separate ordered lists of message strings, framework and cassette. The add methods
 * append to them, and they are read back either as enumerations or as one string joined with the
 * separator.
 */
package com.ibm.etill.framework.xdm;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The extended messages that the framework and a cassette attach to an admin object. Kept
 * serialized with the object (AdminObject) and shown in its XML (PSServerAdminObject).
 */
public class XDMMessages implements Serializable
{
    /**
     * A fixed serialVersionUID keeps stored serialized forms readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /** Separates the messages in the strings returned below. */
    private static final String SEPARATOR = "; ";

    /**
     * Vector keeps insertion order and is serializable, which serialized storage with the object
     * needs. A null message is kept, and join appends it as the text "null".
     */
    private Vector frameworkMessages = new Vector();
    private Vector cassetteMessages = new Vector();

    public XDMMessages()
    {
    }

    public void addFrameworkMessage(String message)
    {
        frameworkMessages.addElement(message);
    }

    public void addCassetteMessage(String message)
    {
        cassetteMessages.addElement(message);
    }

    public Enumeration getFrameworkMessages()
    {
        return frameworkMessages.elements();
    }

    public Enumeration getCassetteMessages()
    {
        return cassetteMessages.elements();
    }

    /** The framework messages joined in one string; "" when there are none. */
    public String getFrameworkMessagesString()
    {
        return join(frameworkMessages);
    }

    /** The cassette messages joined in one string; "" when there are none. */
    public String getCassetteMessagesString()
    {
        return join(cassetteMessages);
    }

    private static String join(Vector messages)
    {
        StringBuffer sb = new StringBuffer();
        // The separator goes only between messages: ["a", "b"] gives "a; b", a single message
        // gives just that message, and an empty list gives "".
        for (int i = 0; i < messages.size(); i++) {
            if (i > 0)
                sb.append(SEPARATOR);
            sb.append(messages.elementAt(i));
        }
        return sb.toString();
    }
}
