/*
 * Classifies card account numbers by brand using their first six digits, read as one integer. Each
 * String method parses that prefix and passes it to the int overload of the same name, so the
 * range tests live only in the int methods. getBrandName(int) tries those tests in turn and maps
 * the first match to one of the BRANDNAME constants. No length or check digit is validated beyond
 * needing six leading characters that parse as an integer.
 */
package com.ibm.etill.framework.cassette.util;

public class CreditCardUtil {
	private static final String COPYRIGHT = " Licensed Materials - Property of IBM (c) Copyright IBM Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	public static final String BRANDNAME_VISA = "Visa";
	public static final String BRANDNAME_MASTERCARD = "MasterCard";
	public static final String BRANDNAME_DISCOVER = "Discover";
	public static final String BRANDNAME_AMEX = "American Express";
	public static final String BRANDNAME_UNKNOWN = "Unknown";

	public CreditCardUtil() {
	}

	/**
	 * Any failure to read the prefix gives false rather than an exception: null input, fewer than
	 * six characters, or characters Integer.parseInt rejects. For example, "3782822463" yields
	 * 378282, which lies in 370000-379999 and so returns true.
	 */
	public static boolean isAMEX(String _cardNumber) {
		int cardPart;
		try{
			cardPart = Integer.parseInt(_cardNumber.substring(0,6));
			return (isAMEX(cardPart));
		}
		catch(Exception ex) {
			return false;
		}
	}
	
	public static boolean isDiscover(String _cardNumber) {
		int cardPart;
		try{
			cardPart = Integer.parseInt(_cardNumber.substring(0,6));
			return (isDiscover(cardPart));
		}
		catch(Exception ex) {
			return false;
		}
	}

	public static boolean isMasterCard(String _cardNumber) {
		int cardPart;
		try{
			cardPart = Integer.parseInt(_cardNumber.substring(0,6));
			return (isMasterCard(cardPart));
		}
		catch(Exception ex) {
			return false;
		}
	}

	public static boolean isVisa(String _cardNumber) {
		int cardPart;
		try{
			cardPart = Integer.parseInt(_cardNumber.substring(0,6));
			return (isVisa(cardPart));
		}
		catch(Exception ex) {
			return false;
		}
	}

// Methods to vet account numbers by their first six digits

	public static boolean isAMEX(int _cardPart) {
		if ((_cardPart >= 340000 && _cardPart <= 349999) || (_cardPart >= 370000 && _cardPart <= 379999)) {
			return true;
		}
		
		return false;
	}
	
	
	public static boolean isDiscover(int _cardPart) {
		if (_cardPart >= 601100 && _cardPart <= 601199) {
			return true;
		}
		
		return false;
	}

	public static boolean isMasterCard(int _cardPart) {
		if (_cardPart >= 510000 && _cardPart <= 559999) {
			return true;
		}
		
		return false;
	}

	public static boolean isVisa(int _cardPart) {
		if (_cardPart >= 400000 && _cardPart <= 499999) {
			return true;
		}
		
		return false;
	}

// Methods to return the brand name for the account number

	public static String getBrandName(String _cardNumber) {
		int cardPart;
		try{
			cardPart = Integer.parseInt(_cardNumber.substring(0,6));
			return getBrandName(cardPart);
		}
		catch(Exception ex) {
			return BRANDNAME_UNKNOWN;
		}
	}

	/**
	 * The four brands' ranges do not overlap, so the order of these tests never changes the
	 * result; a prefix such as 520000 falls only in the MasterCard range.
	 */
	public static String getBrandName(int _cardPart) {
		if (isVisa(_cardPart)) {
			return BRANDNAME_VISA;
		} else if (isMasterCard(_cardPart)) {
			return BRANDNAME_MASTERCARD;
		} else if (isDiscover(_cardPart)) {
			return BRANDNAME_DISCOVER;
		} else if (isAMEX(_cardPart)) {
			return BRANDNAME_AMEX;
		} else {
			return BRANDNAME_UNKNOWN;
		}
	}

}
