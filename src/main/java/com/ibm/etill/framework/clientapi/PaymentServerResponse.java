/*
 * Checks the parsed reply once, in the constructor, and keeps its return codes and object count in
 * fields; the message getters read the root element again on each call. Only code in this package
 * can create one, as PaymentServerClient does after parsing.
 */
package com.ibm.etill.framework.clientapi;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The reply to one command: the PSApiResult document and the codes on its root element.
 */
public class PaymentServerResponse
{
    private String xml;
    private Document document;
    private short primaryRC;
    private short secondaryRC;
    private int objectCount;

    /**
     * Reads the codes from the root element. A reply whose root is not PSApiResult, or whose codes
     * are missing or not numbers, is not a reply of the server.
     */
    PaymentServerResponse(String xml, Document document) throws PaymentServerClientException
    {
        this.xml = xml;
        this.document = document;
        Element root = document.getDocumentElement();
        // A document without a root, or with a different root, is refused before any attribute is
        // read.
        if (root == null || !root.getTagName().equals("PSApiResult")) {
            throw new PaymentServerClientException("The reply is not a PSApiResult document");
        }
        try {
            // DOM gives "" for a missing attribute, so a missing code fails parseShort too; so
            // does one outside -32768..32767, e.g. "40000".
            primaryRC = Short.parseShort(root.getAttribute("primaryRC"));
            secondaryRC = Short.parseShort(root.getAttribute("secondaryRC"));
            // objectCount is optional and reads as 0 when absent, but a present non-number is
            // refused.
            objectCount = root.hasAttribute("objectCount") ?
                          Integer.parseInt(root.getAttribute("objectCount")) : 0;
        } catch (NumberFormatException e) {
            throw new PaymentServerClientException("The reply has no valid return codes: " + e.getMessage());
        }
    }

    public short getPrimaryRC()
    {
        return primaryRC;
    }

    public short getSecondaryRC()
    {
        return secondaryRC;
    }

    /** The number of objects a query returned. */
    public int getObjectCount()
    {
        return objectCount;
    }

    /** The buyer message of the reply, or null when it has none. */
    public String getBuyerMessage()
    {
        return getRootAttribute("buyerMessage");
    }

    /** The merchant message of the reply, or null when it has none. */
    public String getMerchantMessage()
    {
        return getRootAttribute("merchantMessage");
    }

    /** The reply document as the server sent it. */
    public String getXML()
    {
        return xml;
    }

    /** The parsed reply; a query's collection is the child of the root element. */
    public Document getDocument()
    {
        return document;
    }

    private String getRootAttribute(String name)
    {
        Element root = document.getDocumentElement();
        // getAttribute alone would give "" for an absent attribute; the hasAttribute test keeps
        // absent (null) apart from empty ("").
        return root.hasAttribute(name) ? root.getAttribute(name) : null;
    }
}
