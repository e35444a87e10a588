package org.cytato.portal.istischeduler.model;

/**
 * A portal account, as PortalUserManager hands it in and out.
 */
public class PortalUserModel {
}
