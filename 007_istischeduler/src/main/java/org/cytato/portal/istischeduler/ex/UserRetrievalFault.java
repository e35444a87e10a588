package org.cytato.portal.istischeduler.ex;

/**
 * The user could not be retrieved from the portal.
 */
public class UserRetrievalFault extends Exception {
}
