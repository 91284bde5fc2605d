package com.ibm.etill.framework.cassette.query;

import com.ibm.etill.xml.parser.TXElement;

/**
 * Cassette-specific data attached to a query result object (order, payment, credit, batch).
 * A cassette's query class supplies the subclasses; the xdm classes append the element that
 * toXml returns to the result element and add getApproximateXDMSize to the result size.
 */
public abstract class CassetteObject
{
	/**
	 * @return the XML element holding this object's data
	 */
	public abstract TXElement toXml();

	/**
	 * @return the approximate size in bytes of this object as XML
	 */
	public abstract int getApproximateXDMSize();
}
