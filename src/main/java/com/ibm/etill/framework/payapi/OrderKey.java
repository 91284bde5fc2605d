/*
 * Builds a key for one order, made of a merchant number and an order number. Both values go into
 * the inherited keys vector in a fixed order, and the getters and toString read them back by
 * position. The constructor computes the hash code once, after the vector is filled. Each method
 * except toString records trace entry and exit, but only when Trace.isAnyoneTracing() reports that
 * tracing is on.
 */
package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.supervisor.GenericKey;

import java.util.Vector;

	 public final class OrderKey extends GenericKey
	    {
	    static final long serialVersionUID =
	        -8665977192396433969L;

	        /**
	         * Returns the constant vendor notice; its trace entry and exit calls run back to back
	         * because there is no other work between them.
	         */
	        private static String Copyright()
	        {
	            if (Trace.isAnyoneTracing())
	            {
	                Trace.traceFunctionEntry("MPF", "OrderKey.Copyright");
	            }

	            if (Trace.isAnyoneTracing())
	            {
	                Trace.traceFunctionExit("MPF", "OrderKey.Copyright");
	            }
	            return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor."  ;
	        }

	        /**
	         *  The class constructor.
	         *
	         *  @param  merchantNumber    The merchant number
	         *  @param  orderNumber   The order number
	         */
	        public OrderKey ( String merchantNumber, String orderNumber)
	        {
	            if (Trace.isAnyoneTracing())
	            {
	                Trace.traceFunctionEntry("MPF", "OrderKey.OrderKey");
	            }

	            // The order of the two addElement calls fixes the positions: merchant number at
	            // index 0 and order number at index 1. getMerchantNumber, getOrderNumber and
	            // toString all rely on these indexes.
	            keys = new Vector(2);
	            keys.addElement(merchantNumber);
	            keys.addElement(orderNumber);
	            // Runs only after both elements are in the vector, so the stored hash covers the
	            // whole two-part key.
	            hashcodeValue = calculateHashCode();
	            if (Trace.isAnyoneTracing())
	            {
	                Trace.traceFunctionExit("MPF", "OrderKey.OrderKey");
	            }
	        }

	        /**
	         *  Get the merchant number.
	         *
	         *  @return    The merchant number
	         */
	        public String getMerchantNumber()
	        {
	            if (Trace.isAnyoneTracing())
	            {
	                Trace.traceFunctionEntry(
	                    "MPF",
	                    "OrderKey.getMerchantNumber");
	            }

	            if (Trace.isAnyoneTracing())
	            {
	                Trace.traceFunctionExit(
	                    "MPF",
	                    "OrderKey.getMerchantNumber");
	            }

	            // Index 0 holds the merchant number, as added first by the constructor.
	            return elementAt(0);
	        }

	        /**
	         *  Get the order number.
	         *
	         *  @return    The order number
	         */
	        public String getOrderNumber()
	        {
	            if (Trace.isAnyoneTracing())
	            {
	                Trace.traceFunctionEntry("MPF", "OrderKey.getOrderNumber");
	            }

	            if (Trace.isAnyoneTracing())
	            {
	                Trace.traceFunctionExit("MPF", "OrderKey.getOrderNumber");
	            }

	            // Index 1 holds the order number, as added second by the constructor.
	            return elementAt(1);
	        }

	        /**
	         *  Create a simple string.
	         *
	         *  @return    The string
	         */

	        public String toString()
	        {
	            // For OrderKey("M1", "O7") this builds "OrderKey: OrderNumber= O7" + SEPARATOR +
	            // "MerchantName= M1" + SEPARATOR. The order number is printed first, and the value
	            // labelled MerchantName is the merchant number from index 0.
	            String s = new String("OrderKey: ");

	            s += "OrderNumber= " + elementAt(1) + SEPARATOR;
	            s += "MerchantName= " + elementAt(0) + SEPARATOR;

	            return s;
	        }
	    }
