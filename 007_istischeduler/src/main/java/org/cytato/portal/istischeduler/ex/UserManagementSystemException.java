package org.cytato.portal.istischeduler.ex;

/**
 * The portal's user management failed.
 */
public class UserManagementSystemException extends Exception {
}
