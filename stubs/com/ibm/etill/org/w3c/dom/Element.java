/*
 * Stand-in for the DOM Element interface (com.ibm.etill.org.w3c.dom.Element) of the XML parser
 * library the product shipped with. The project uses it only as a parameter type
 * (PlatformCode.myCreatePSSysplex), so it declares no member.
 */
package com.ibm.etill.org.w3c.dom;

public interface Element {
}
