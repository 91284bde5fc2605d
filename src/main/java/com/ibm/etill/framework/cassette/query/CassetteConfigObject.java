package com.ibm.etill.framework.cassette.query;

/**
 * Cassette configuration data attached to an admin query result (cassette, account, pay system,
 * event listener, user). An object may carry several; they are written in the order added.
 */
public abstract class CassetteConfigObject extends CassetteObject
{
}
