/*
 * Holds one shared constant, the fixed key string "userIdentificationParameter", as a public
 * static final field.
 */
package org.cytato.portal.mailing.message;

public class Constants {

	public static final String USER_PROFILE_OID = "userIdentificationParameter";

}
