/*
 * Checks CreditCardUtil's brand decisions on three kinds of input: whole card numbers, six-digit
 * prefixes given as ints at each range edge, and strings that are too short, null or non-numeric.
 * Unreadable strings must give no brand instead of throwing.
 */
package com.ibm.etill.framework.cassette.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The brand rules a cassette applies to a card number (its first six digits). */
public class CreditCardUtilTest {

    @Test
    public void brandOfCardNumber() {
        assertEquals(CreditCardUtil.BRANDNAME_VISA, CreditCardUtil.getBrandName("4111111111111111"));
        assertEquals(CreditCardUtil.BRANDNAME_MASTERCARD, CreditCardUtil.getBrandName("5500000000000004"));
        assertEquals(CreditCardUtil.BRANDNAME_DISCOVER, CreditCardUtil.getBrandName("6011000000000004"));
        assertEquals(CreditCardUtil.BRANDNAME_AMEX, CreditCardUtil.getBrandName("378282246310005"));
        assertEquals(CreditCardUtil.BRANDNAME_AMEX, CreditCardUtil.getBrandName("341111111111111"));
        // A number that matches none of the brands tested here maps to BRANDNAME_UNKNOWN.
        assertEquals(CreditCardUtil.BRANDNAME_UNKNOWN, CreditCardUtil.getBrandName("3530111333300000"));
    }

    @Test
    public void rangeEdges() {
        // MasterCard takes 510000 through 559999 inclusive: both ends pass and the neighbours just
        // outside fail. The Discover, AMEX and Visa checks below probe one edge each in the same
        // way.
        assertTrue(CreditCardUtil.isMasterCard(510000));
        assertTrue(CreditCardUtil.isMasterCard(559999));
        assertFalse(CreditCardUtil.isMasterCard(560000));
        assertFalse(CreditCardUtil.isMasterCard(509999));
        assertTrue(CreditCardUtil.isDiscover(601199));
        assertFalse(CreditCardUtil.isDiscover(601200));
        assertFalse(CreditCardUtil.isAMEX(350000));
        assertFalse(CreditCardUtil.isVisa(399999));
    }

    @Test
    public void numbersThatCannotBeRead() {
        // Five digits is fewer than the six-digit prefix needs, and a hyphen inside the first six
        // digits makes the prefix unreadable, so both give no brand.
        assertFalse(CreditCardUtil.isVisa("41111"));
        assertFalse(CreditCardUtil.isVisa((String) null));
        assertFalse(CreditCardUtil.isMasterCard("55-000000"));
        assertEquals(CreditCardUtil.BRANDNAME_UNKNOWN, CreditCardUtil.getBrandName("4x1111111111"));
    }
}
