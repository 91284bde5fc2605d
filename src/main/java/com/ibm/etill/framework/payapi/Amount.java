package com.ibm.etill.framework.payapi;

import java.io.Serializable;

/**
 * Amount protocol type.
 * <br><br>
 * An amount is an integer value scaled by a power of ten
 * (amountExp10) in a numeric currency code.
 */
public final class Amount
    implements	Serializable
    {
    /**
     * Keep this value fixed so that Amounts serialized earlier still deserialize.
     */
    static final long serialVersionUID = 1615575048852517343L;

    private static String Copyright()
	{
	return
        " Licensed Materials - Property" +
        " of Acme Vendor (c) Copyright Acme Vendor 1997, 2001." + 
        "  All Rights Reserved. " + 
        "  US Government Users Restricted Rights" +
        " - Use, duplication or " +
        " disclosure restricted by GSA ADP Schedule" +
        " Contract with Acme Vendor.";
	}

    
    private short      currency     = 0;
    private int        amount       = 0;
    private int	       amountExp10  = 0;

    
    /**
     * Constructor for an Amount by setting all fields with input
     * information.
     * 
     * @param icurrency		      Currency of the amount
     * @param iamount             Amount of currency
     * @param iamountExp10        Power of 10 of amount
     */
    public Amount(short icurrency, int iamount, int iamountExp10)
	{
	currency = icurrency;
	amount = iamount;
	amountExp10 = iamountExp10;
	}

    
    /**
     * Constructor of an Amount with currency converted
     * from a String to a short.
     * 
     * @param icurrency           currency of the amount
     * @param iamount             amount of currency
     * @param iamountExp10        power of 10 of amount
     */
    public Amount(String icurrency, String iamount, String iamountExp10)
	{
	// Each field is parsed with Integer.parseInt, so a null or non-numeric string throws
	// NumberFormatException. The currency is narrowed to short by a plain cast, so "40000" is
	// stored as -25536 without any error.
	currency = (short) Integer.parseInt(icurrency); 
	amount = Integer.parseInt(iamount);
	amountExp10 = Integer.parseInt(iamountExp10);
	}
	

	
	//
	//  accessor methods
	// 


    
    /**
     * Get the currency.
     * 
     * @return currency
     */
    public short getCurrency() {return currency;}  


    
    /**
     * Get the currency.
     * 
     * @return currency
     */
    public short getcurrency() {return currency;}  


    
    /**
     * Get the amount.
     * 
     * @return amount.
     */
    public int getAmount() {return amount;}  


    
    /**
     * Get the amount.
     * 
     * @return amount.
     */
    public int getamount() {return amount;}  


    
    /**
     * Get the amount exponent.
     * 
     * @return amountExp10.
     */
    public int getAmountExp10( ) {return amountExp10;}  


    
    /**
     * Get the amount exponent.
     * 
     * @return amountExp10.
     */
    public int getamountExp10( ) {return amountExp10;}  

	
	
	//
	//  other methods
	//

    
    /**
     * Currency accessor method.
     * 
     * @return convert Currency to String.
     */
    public String getCurrencyAsString()
    {return currencyAsString(currency);}

    
    /**
     * Currency accessor method.
     * 
     * @return convert Currency to String.
     */
    public String getcurrencyAsString()
    {return currencyAsString(currency);}  

    
    /**
     * Currency accessor method.
     * 
     * @param curr short currency to be converted to String
     *             representation, left padded with zeros to
     *             three digits.
     * @return String representation of curr.
     */
    public static String currencyAsString(short curr) {
        // Pads to three characters only when shorter: 5 gives "005" and 42 gives "042"; 1234 stays
        // "1234".
        String cur = String.valueOf(curr);
        if ( cur.length() < 3 )
            cur = new String("000").substring(0,3-cur.length()) + cur;
        return cur;
    }
    
    /**
     * Compares the currency and amount exponent of two Amounts to determine
     * if the currencies match.
     * 
     * @param arg1		Amount to be compared with this one.
     * 
     * @return true if the currency and the amount exponent of both
     *         Amounts are the same, false otherwise.
     */
    public boolean currencyMatch(Amount arg1)
	{
        boolean retVal=false;
		// Only currency and exponent are compared; the amounts themselves are ignored. The same
		// value at a different scale does not match: (100, -2) and (1, 0) return false. arg1 must
		// not be null.
		if (	arg1.getCurrency() == currency
		&&      arg1.getAmountExp10() == amountExp10     ) {
			retVal=true;
		}
		return retVal;
	}
    
    // *******************************
    // FOR DEBUGGING               --
    // *******************************

    
    /**
     * Return the debugging string for an Amount.
     * 
     * @return debugging string for Amount.
     */
    public String toString()
	{
	String linesepstr = System.getProperty("line.separator");
	// For amount 1999, exponent -2 and currency 123 this gives "AMOUNT = 1999 * (10**-2) 123" plus
	// the line separator. The currency is not zero-padded here.
	return new String( "AMOUNT = "+amount+" * (10**"+amountExp10+") "+currency+linesepstr );}
}
