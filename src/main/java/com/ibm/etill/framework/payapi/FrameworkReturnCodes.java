package com.ibm.etill.framework.payapi;

/**
 * Return codes of the framework. The codes are written as literals where they are used, so no
 * constant is declared here.
 */
public interface FrameworkReturnCodes
{
}
