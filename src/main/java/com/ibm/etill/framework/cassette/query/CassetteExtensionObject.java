package com.ibm.etill.framework.cassette.query;

/**
 * The one cassette extension of a query result object; it is written before the other cassette
 * objects of that result.
 */
public abstract class CassetteExtensionObject extends CassetteObject
{
}
