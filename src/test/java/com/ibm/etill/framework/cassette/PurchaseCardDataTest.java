/*
 * Checks that PurchaseCardData keeps only the purchase card and line item keywords of a protocol
 * data map, counts line items, and survives Java serialization. protocolData builds the shared
 * input for the first and third tests. That input mixes matching keys with a near-miss key and an
 * unrelated card key.
 */
package com.ibm.etill.framework.cassette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The purchase card and line item keywords a cassette takes out of the protocol data. */
public class PurchaseCardDataTest {

    /**
     * A raw Map, as the constructor takes it. $PCARDX begins like $PCARD yet must be left out, and
     * $CARDNUMBER must never leak into the result.
     */
    private static Map protocolData() {
        Map m = new HashMap();
        m.put("$PCARD.TAXAMOUNT", "150");
        m.put("$ITEM.QTY.1", "2");
        m.put("$ITEM.QTY.3", "1");
        m.put("$ITEM.DESC.1", "pens");
        m.put("$PCARDX", "not purchase card data");
        m.put("$CARDNUMBER", "4111111111111111");
        return m;
    }

    @Test
    public void extractsPurchaseCardKeys() {
        Map m = protocolData();
        assertTrue(PurchaseCardData.containsPurchaseCardData(m));
        PurchaseCardData data = new PurchaseCardData(m);
        assertFalse(data.isEmpty());
        assertEquals("150", data.getValue("$PCARD.TAXAMOUNT"));
        assertEquals("pens", data.getValue("$ITEM.DESC.1"));
        assertNull(data.getValue("$PCARDX"));
        assertNull(data.getValue("$CARDNUMBER"));
        // Items 1 and 3 are present, giving three line items overall and two for $ITEM.QTY, which
        // has entries 1 and 3.
        assertEquals(3, data.getNumberOfLineItems());
        assertEquals(2, data.getNumberOfLineItems("$ITEM.QTY"));
    }

    @Test
    public void noPurchaseCardKeys() {
        Map m = new HashMap();
        m.put("$CARDNUMBER", "4111111111111111");
        assertFalse(PurchaseCardData.containsPurchaseCardData(m));
        assertTrue(new PurchaseCardData(m).isEmpty());
        // A null map is accepted and gives empty data instead of throwing.
        assertTrue(new PurchaseCardData(null).isEmpty());
    }

    @Test
    public void keepsItsDataWhenSerialized() throws Exception {
        // Round-trips the object through an in-memory stream. The copy must still answer values
        // and the item count, so the fields that hold them must survive serialization.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(new PurchaseCardData(protocolData()));
        out.close();
        PurchaseCardData copy = (PurchaseCardData) new ObjectInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("150", copy.getValue("$PCARD.TAXAMOUNT"));
        assertEquals(3, copy.getNumberOfLineItems());
    }
}
