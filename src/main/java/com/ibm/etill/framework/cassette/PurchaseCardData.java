package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Inbound Purchase Card data holder class.
 * 
 * Holds the purchase card and line item keywords of the protocol data.
 */
public final class PurchaseCardData implements Serializable {
    static final long serialVersionUID = -5887630142365830355L;
    /**
     * Both prefixes include the trailing dot, so a key such as "$PCARDX" is not purchase card
     * data.
     */
    private static final String PCARD_PREFIX = "$PCARD.";
    private static final String LINEITEM_PREFIX = "$ITEM.";

    private static String Copyright() {
        return " Licensed Materials - Property of Acme (c) Copyright Acme Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";
    }

    /**
     * Constructor.
     */
    public PurchaseCardData(Map aMap) {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF",
                "PurchaseCardData.PurchaseCardData");

        // extract the purchase card data
        if (aMap != null)
            extractPCardData(aMap); 

        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF",
                "PurchaseCardData.PurchaseCardData");
    }

    /**
     * Does this instance contain no purchase card data.
     * @return true if this instance contains no purchase card data.
     */
    public boolean isEmpty() {
        // A null map means no purchase card key was found, and it counts as empty just like an
        // empty map.
        return (pCardData != null) ? 
            pCardData.isEmpty() :
            true;
    }

    /**
     * Does this input contain purchase card data.
     * @param aMap input collection.
     * @return true if this collection contains purchase card data.
     */
    public static boolean containsPurchaseCardData(Map aMap) {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF",
                "PurchaseCardData.containsPurchaseCardData");

        boolean       flag = false;
        Set           aSet = (aMap != null) ? aMap.keySet() : null;

        if ((aSet != null) && (!aSet.isEmpty())) {
            Iterator it = aSet.iterator();
            String   key = null;

            while (it.hasNext()) {
                // Every key must be a String; any other key type throws ClassCastException.
                key = (String)it.next();
                // The scan stops at the first key with either prefix.
                if (key.startsWith(PCARD_PREFIX) ||
                    key.startsWith(LINEITEM_PREFIX)) {

                    flag = true;
                    break;
                }
            }
        }

        if (Trace.isAnyoneTracing()) {
            Trace.traceDebug("MPF",
                "Collection contains purchase card protocol data="+flag);
            Trace.traceFunctionExit("MPF",
                "PurchaseCardData.containsPurchaseCardData");
        }

        return(flag);
    }

    /**
     * How many line items occur in this collection.
     * @param aMap input collection.
     * @return The highest numeric suffix of the "$ITEM" keys.
     */
    public static int getNumberOfLineItems(Map aMap) {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF",
                "PurchaseCardData.getNumberOfLineItems(Map)");

        int numItems = 0;
        Set aSet = (aMap != null) ? aMap.keySet() : null;

        if ((aSet != null) && (!aSet.isEmpty())) {
            Iterator it = aSet.iterator();
            String   key = null;

            while (it.hasNext()) {
                key = (String)it.next();

                // This test omits the dot, so it also matches keys like "$ITEMS.4" that
                // extractPCardData would not keep.
                if (key.startsWith("$ITEM")) {
                    int i = 0;
                    // The suffix is whatever follows the last dot. A key without a dot parses the
                    // whole key, which fails and counts as 0.
                    int index = key.lastIndexOf(".");
                    String suffix = key.substring(index+1, key.length());

                    try {
                        i = Integer.parseInt(suffix);
                    } catch (NumberFormatException aExc) {
                        i = 0;
                    }

                    // The result is the largest suffix, not the number of keys: suffixes 1 and 5
                    // give 5. "$ITEM.3.QTY" gives 0 because "QTY" is not a number.
                    if (i > numItems) {
                        numItems = i;
                    }
                }
            }
        }

        if (Trace.isAnyoneTracing()) {
            Trace.traceDebug("MPF",
                "This PurchaseCardData instance contains "+numItems+" line items");
            Trace.traceFunctionExit("MPF",
                "PurchaseCardData.getNumberOfLineItems(Map)");
        }

        return(numItems);
    }

    /**
     * How many line items occur in the data that this object instance holds.
     * @return The highest numeric suffix of the "$ITEM" keys.
     */
    public int getNumberOfLineItems() {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF",
                "PurchaseCardData.getNumberOfLineItems()");

        int numItems = 0;

        if ((pCardData != null) && (!pCardData.isEmpty())) {

            Set aSet = pCardData.keySet();
            if ((aSet != null) && (!aSet.isEmpty())) {

                Iterator    it = aSet.iterator();
                String   key = null;

                while (it.hasNext()) {
                    key = (String)it.next();

                    // Same rule as the static version, applied to the keys kept by this instance.
                    if (key.startsWith("$ITEM")) {
                        int i = 0;
                        int index = key.lastIndexOf(".");
                        String suffix = key.substring(index+1, key.length());

                        try {
                            i = Integer.parseInt(suffix);
                        } catch (NumberFormatException aExc) {
                            i = 0;
                        }

                        if (i > numItems) {
                            numItems = i;
                        }
                    }
                }
            }
        }

        if (Trace.isAnyoneTracing()) {
            Trace.traceDebug("MPF",
                "This PurchaseCardData instance contains "+numItems+" line items");
            Trace.traceFunctionExit("MPF",
                "PurchaseCardData.getNumberOfLineItems()");
        }

        return(numItems);
    }

    /**
     * Return the number of occurrances of this protocol data type. 
     * This current instance is examined.
     * @param aValue the protocol data type.
     * @return how many times this occurred.
     */
    public int getNumberOfLineItems(String aValue) {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF",
                "PurchaseCardData.getNumberOfLineItems(String)");

        int count = 0;

        if ((pCardData != null) && (!pCardData.isEmpty())) {

            Set aSet = pCardData.keySet();
            if ((aSet != null) && (!aSet.isEmpty())) {

                Iterator    it = aSet.iterator();
                String   key = null;

                while (it.hasNext()) {
                    key = (String)it.next();

                    // Counts matching keys, not distinct items: with aValue "$ITEM.QTY", keys
                    // "$ITEM.QTY.1" and "$ITEM.QTY.2" give 2.
                    if (key.startsWith(aValue)) {
                        ++count;
                    }
                }
            }
        }

        if (Trace.isAnyoneTracing()) {
            Trace.traceDebug("MPF",
                "This PurchaseCardData instance contains "+count+
                " "+aValue+" line items");
            Trace.traceFunctionExit("MPF",
                "PurchaseCardData.getNumberOfLineItems(String)");
        }

        return(count);
    }

    /**
     * Return the value contained in this instance for the given
     * protocol data key.
     * @param aKey the protocol data key.
     * @return The protocol data value.
     */
    public Object getValue(String aKey) {
        // Returns null both for an absent key and when no data was extracted.
        return ((pCardData != null) ? pCardData.get(aKey) : null);
    }

// Private methods

    /**
     * Examine the given collection for any Purchase Card
     * data.  When such data is discovered, extract it and store it here.
     * @param aMap input collection.
     */
    private void extractPCardData(Map aMap) {
        Set aSet = (aMap != null) ? aMap.keySet() : null;

        if ((aSet != null) && (!aSet.isEmpty())) {
            Iterator it = aSet.iterator();
            String   key = null;

            while (it.hasNext()) {
                key = (String)it.next();

                if (key.startsWith(PCARD_PREFIX) ||
                    key.startsWith(LINEITEM_PREFIX)) {

                    // The map is created only on the first matching key, so pCardData stays null
                    // when nothing matches.
                    if (pCardData == null)
                        pCardData = new HashMap();

                    // Only the key and the value reference are copied; later changes to aMap do
                    // not add or remove entries here.
                    pCardData.put(key, aMap.get(key));
                }
            }
        }
    }

    /**
     * Serialize this object.
     */
    private void writeObject(ObjectOutputStream out)
                    throws ETillAbortOperation {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF",
                "PurchaseCardData.writeObject");

          try {
              // An empty map is written the same as none, so it reads back as null; isEmpty
              // returns true either way.
              if ((pCardData == null) ||

                  (pCardData.isEmpty())) {
                out.writeBoolean(false);      // no data
              } else {
                out.writeBoolean(true);       // exists
                out.writeObject(pCardData);
              }
          } catch (IOException aExc) {
              if (Trace.isAnyoneTracing())
                  Trace.traceErrorOccurred("MPF",
                      "PurchaseCardData.writeObject: Exception: "+aExc.toString());
              // IOException is turned into ETillAbortOperation, the only exception this method
              // declares.
              throw new ETillAbortOperation();
          }

        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF",
                "PurchaseCardData.writeObject");
    }

    /**
     * Deserialize this object.
     */
    private void readObject(ObjectInputStream in)
                    throws ETillAbortOperation {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF",
                "PurchaseCardData.readObject");

          try {
              if (in.readBoolean()) {
                // The stored map is cast back to HashMap, matching the field type that writeObject
                // wrote.
                pCardData = (HashMap)in.readObject();
              } else {
                pCardData = null;
              }
          } catch (IOException aExc) {
              if (Trace.isAnyoneTracing())
                  Trace.traceErrorOccurred("MPF",
                      "PurchaseCardData.readObject: Exception: "+aExc.toString());
              throw new ETillAbortOperation();
          } catch (ClassNotFoundException aExc) {
              if (Trace.isAnyoneTracing())
                  Trace.traceErrorOccurred("MPF",
                      "PurchaseCardData.readObject: Exception: "+aExc.toString());
              throw new ETillAbortOperation();
          }

        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF",
                "PurchaseCardData.readObject");
    }


// Private data

      private HashMap pCardData = null;
}
