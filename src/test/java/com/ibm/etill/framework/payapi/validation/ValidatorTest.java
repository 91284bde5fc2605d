/*
 * Checks the payapi validators, each built with a keyword name and that keyword's short code.
 * validateAndInsert either puts the converted value into a ParameterTable under the keyword or
 * throws ETillAbortOperation. The abort's secondary code is the keyword's code and its primary
 * code gives the reason. The helpers run a validator on a fresh table and assert both codes of the
 * abort.
 */
package com.ibm.etill.framework.payapi.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.ParameterTable;

import java.util.Vector;

import org.junit.Test;

/**
 * The keyword rules of the API validators, built as PaymentAPI builds them: a good value goes
 * into the table, a bad one aborts with (reason, the keyword's code).
 */
public class ValidatorTest {

    private static final String ISO8859_1 = "ISO8859_1";

    private static Object insert(IParameterValidator v, String[] values) throws ETillAbortOperation {
        return v.validateAndInsert(values, new ParameterTable(), null);
    }

    /**
     * values[0] serves as the assertion message in the catch, so every caller passes at least one
     * value.
     */
    private static void assertAborts(IParameterValidator v, String[] values, int primary, int secondary) {
        try {
            insert(v, values);
            fail("accepted " + values.length + " value(s): " + (values.length > 0 ? values[0] : ""));
        } catch (ETillAbortOperation e) {
            assertEquals(values[0], primary, e.getPrimaryRC());
            assertEquals(values[0], secondary, e.getSecondaryRC());
        }
    }

    private static String[] one(String value) {
        return new String[] { value };
    }

    @Test
    public void goodValuesAreInserted() throws Exception {
        ParameterTable table = new ParameterTable();
        // Each validator stores a different type. NumericTokenValidator keeps a String,
        // NumericTokensValidator splits on ; into a Vector, IntegerValidator gives an Integer
        // checked against the bounds 1 to 3, and BooleanValidator turns "1" into Boolean.TRUE.
        new NumericTokenValidator("ORDERNUMBER", (short) 111).validateAndInsert(one("17"), table, null);
        new NumericTokensValidator("MERCHANTNUMBERS", (short) 110).validateAndInsert(one("12;34"), table, null);
        new IntegerValidator("ETAPIVERSION", (short) 531, false, new Integer(1), new Integer(3))
            .validateAndInsert(one("3"), table, null);
        new BooleanValidator("DEPOSITFLAG", (short) 128, false).validateAndInsert(one("1"), table, null);
        assertEquals("17", table.get("ORDERNUMBER"));
        Vector merchants = (Vector) table.get("MERCHANTNUMBERS");
        assertEquals(2, merchants.size());
        assertEquals("34", merchants.elementAt(1));
        assertEquals(new Integer(3), table.get("ETAPIVERSION"));
        assertEquals(Boolean.TRUE, table.get("DEPOSITFLAG"));
    }

    @Test
    public void badValuesAbortWithTheKeywordsCode() {
        NumericTokenValidator order = new NumericTokenValidator("ORDERNUMBER", (short) 111);
        // A leading zero and a letter share primary code 6. A minus sign gets 7, ten digits get 5,
        // two values get 54, and an empty string gets 24.
        assertAborts(order, one("017"), 6, 111);
        assertAborts(order, one("12a"), 6, 111);
        assertAborts(order, one("-5"), 7, 111);
        assertAborts(order, one("1234567890"), 5, 111);
        assertAborts(order, new String[] { "1", "2" }, 54, 111);
        assertAborts(order, one(""), 24, 111);

        // CANCELURL allows 1 to 10 characters. The 17-character URL is too long and gets 5; the
        // tab is a refused character and gets 6.
        StringValidator url = new StringValidator("CANCELURL", (short) 124, false, 1, 10, ISO8859_1);
        assertAborts(url, one("http://localhost/"), 5, 124);
        assertAborts(url, one("a\tb"), 6, 124);

        // CURRENCY takes 1 to 3 digits valued 1 to 999. "000" is well formed but below the
        // minimum, so it gets 7; "8x0" has a non-digit, so it gets 6.
        NumericStringValidator currency = new NumericStringValidator("CURRENCY", (short) 119,
            false, 1, 3, new Long(1L), new Long(999L));
        assertAborts(currency, one("000"), 7, 119);
        assertAborts(currency, one("8x0"), 6, 119);

        // An empty token between two semicolons gets 4. Below, 4 is above the maximum of 3 and
        // gets 7, "yes" is not an accepted flag and gets 6, and five bytes exceed the limit of 4
        // and get 5.
        assertAborts(new NumericTokensValidator("MERCHANTNUMBERS", (short) 110), one("12;;34"), 4, 110);
        assertAborts(new IntegerValidator("ETAPIVERSION", (short) 531, false, new Integer(1), new Integer(3)),
            one("4"), 7, 531);
        assertAborts(new BooleanValidator("DEPOSITFLAG", (short) 128, false), one("yes"), 6, 128);
        assertAborts(new ByteArrayValidator("ORDERDESCRIPTION", (short) 120, false, new Integer(4)),
            one("12345"), 5, 120);
    }

    @Test
    public void emptyValueIsNullWhereAllowed() throws Exception {
        ParameterTable table = new ParameterTable();
        // The true flag lets an empty value through as null. The key is then present with a null
        // value, and containsKey tells this apart from a keyword that was never given.
        new StringValidator("MERCHANTTITLE", (short) 616, true, 1, 128, "UTF8")
            .validateAndInsert(one(""), table, null);
        assertEquals(null, table.get("MERCHANTTITLE"));
        assertEquals(true, table.containsKey("MERCHANTTITLE"));
    }
}
