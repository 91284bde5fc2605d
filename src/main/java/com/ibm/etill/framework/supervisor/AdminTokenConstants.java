/*
 * Holds RESET_TOKEN, an extra administration command token value for framework use.
 */
package com.ibm.etill.framework.supervisor;

/**
 * Additional Payment Service administration
 * command tokens used only by the
 * Payment Framework.
 *
 */
public interface AdminTokenConstants {

    public static final int RESET_TOKEN = 1300;
}
