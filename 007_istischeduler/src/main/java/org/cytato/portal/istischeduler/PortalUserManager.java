package org.cytato.portal.istischeduler;

import java.util.List;

import org.cytato.portal.istischeduler.ex.UserManagementSystemException;
import org.cytato.portal.istischeduler.ex.UserRetrievalFault;
import org.cytato.portal.istischeduler.model.PortalUserModel;

/**
 * Contract for portal accounts. Update, deactivate and delete identify the user by fiscal code.
 * Lookups return null when no user matches instead of throwing.
 */
public interface PortalUserManager {

	/**
	 * Create a new user from data
	 * @param user
	 * @return
	 */

	public boolean createUser(PortalUserModel user) throws UserManagementSystemException,UserRetrievalFault;

	/**
	 * Update an existing user by fiscal code.
	 * @param user
	 * @return
	 */

	public boolean updateUser(PortalUserModel user) throws UserManagementSystemException,UserRetrievalFault;

	/**
	 * Deactivates an existing user by fiscal code.
	 * @param fiscalCode
	 * @return
	 */
	public boolean deactivateUser(String fiscalCode) throws UserManagementSystemException,UserRetrievalFault;

	/**
	 * Deletes an existing user by fiscal code.
	 * @param fiscalCode
	 * @return
	 */

	public boolean deleteUser(String fiscalCode) throws UserManagementSystemException,UserRetrievalFault;


	/**
	 * Retrieves a user from the portal by screenname
	 * @param screenName
	 * @return null if no user
	 */
	public PortalUserModel getUserByUsername (String screenName) throws UserManagementSystemException;
	
	/**
	 * Retrieves a user from the portal by codice fiscale
	 * @param fiscalCode
	 * @return null if no user
	 */
	public PortalUserModel getUserByFiscalCode (String fiscalCode) throws UserManagementSystemException;
	

	/** 
	 * Returns a List of PortalUserModel for each user of Portal
	 * @return List of PortalUserModel
	 */

	public List<PortalUserModel> listPortalUsers() throws UserManagementSystemException;

}
