package blackboard.platform.security;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.util.lang.Prerelease;

import java.sql.Connection;
import java.util.List;

/**
 * Marked prerelease, so its method signatures may still change.
 */
@Prerelease
public interface DomainManager
{
  /**
   * Retrieves all domains.
   * 
   * @return List<Domain>
   * @throws PersistenceException
   */
  List<Domain> getDomains()
    throws PersistenceException;
  
  /**
   * Retrieves all domains.
   * @return List<DomainStatistics>
   */
  List<DomainStatistics> getDomainStatistics()
    throws PersistenceException;

  /**
   * Persist a domain with given name, description, and batch uid.
   * 
   * @param name
   *          Domain - optional
   * @param description
   *          Domian - optional
   * @param batchUid
   *          Domain - required
   * @param isDefault
   *          ("true" | "false") Domain - required
   * @return Domain
   * @throws PersistenceException
   */
  Domain saveDomain(String name, String description, String batchUid, String isDefault)
    throws PersistenceException;

  /**
   * Persist a domain.
   * 
   * @param domain
   * @throws PersistenceException
   */
  void saveDomain(Domain domain)
    throws PersistenceException;

  /**
   * Persist a domain.
   * 
   * @param domain
   * @param con
   * @throws PersistenceException
   */
  void saveDomain(Domain domain, Connection con)
    throws PersistenceException;
  
  /**
   * Deletes a domain if no other domain objects are associated to domain.
   * 
   * @param domain
   * @exception PersistenceException
   */
  void removeDomain(Domain domain)
    throws PersistenceException;
  
  /**
   * Delete domain by batch uid if no domain objects are associated.
   * @param batchUids
   * @throws PersistenceException
   */
  void removeDomains(String[] batchUids)
    throws PersistenceException;

  /**
   * Retrieves a domain object.
   * 
   * @param name
   * @return Domain
   * @throws PersistenceException
   */
  Domain getDomain(String name)
    throws PersistenceException;

  /**
   * Retrieves a domain object.
   * 
   * @param batchUid
   * @return Domain
   * @throws PersistenceException
   */
  Domain getDomainByBatchUid(String batchUid)
    throws PersistenceException;

  /**
   * Retrieves a domain object.
   * 
   * @param batchUid
   * @param con
   * @return Domain
   * @throws PersistenceException
   */
  Domain getDomainByBatchUid(String batchUid, Connection con)
    throws PersistenceException;

  /**
   * Determines if a domain exists.
   * @param batchUid
   * @return
   * @throws PersistenceException
   */
  boolean domainExists(String batchUid)
    throws PersistenceException;
  
  /**
   * Persist a domain course and organization collection.
   * 
   * @param domainBatchUid
   * @param userBatchUids
   * @param systemRoleIds
   * @throws PersistenceException
   */
  void saveDomainAdminView(String domainBatchUid, String[] userBatchUids, String[] systemRoleIds)
    throws PersistenceException;

  /**
   * Persist a domain tab and module collection.
   * 
   * @param domainBatchUid
   * @param batchUids
   * @param tabBatchUid
   * @param moduleBatchUids
   * @throws PersistenceException
   */
  void saveDomainAdminView(String domainBatchUid, String[] batchUids, String tabBatchUid, String[] moduleBatchUids)
    throws PersistenceException;

  /**
   * Retrieves a List of admin views for the specified domain.
   * 
   * @param domainBatchUid
   * @return List<DomainAdminView>}
   * @throws PersistenceException
   */
  List<DomainAdminView> getDomainAdminViewList(String domainBatchUid)
    throws PersistenceException;

  /**
   * Returns the admin view of one user within one domain, both named by batch uid.
   */
  DomainAdminView getDomainAdminView(String domainBatchUid, String userBatchUid)
    throws PersistenceException;

  /**
   * Returns a list of system roles used by a user when a domain has not been associated with a context.
   * 
   * @param user
   * @return List<SystemRole>
   * @throws PersistenceException
   */
  List<SystemRole> getDefaultDomainRolesForUser(String user)
    throws PersistenceException;

  /**
   * Removes DomainAdmin for specified domain and user.
   * 
   * @param domainBatchUid
   * @param userBatchUids
   */
  void removeDomainAdmins(String domainBatchUid, String[] userBatchUids)
    throws PersistenceException, ValidationException;

  /**
   * Gets user domain for specified user Id.
   * 
   * @param userId
   * @return List<DomainAdmin>
   * @throws PersistenceException
   */
  List<DomainAdmin> getUserDomainAdmins(Id userId)
    throws PersistenceException;

  /**
   * Gets domains with this sytem role.
   * 
   * @param systemRole
   * @return List<Domain>
   * @throws PersistenceException
   */
  List<Domain> getDomainsForSystemRole(SystemRole systemRole)
    throws PersistenceException;

  /**
   * Gets domains this object is assigned to.
   * 
   * @param object
   * @return List<Domain>
   * @throws PersistenceException
   */
  List<Domain> getDomainsForObject(Identifiable object)
    throws PersistenceException;

  /**
   * Return list of roles assigned to object for given user and domain admins.
   * 
   * @param userId
   * @param object
   * @return List<SystemRole>
   * @throws PersistenceException
   */
  List<SystemRole> getEffectiveRoles(Id userId, Identifiable object)
    throws PersistenceException;

  /**
   * Return list of roles assigned to object for given domain admins.
   * 
   * @param domainAdminList
   * @param object
   * @return List<SystemRole>
   * @throws PersistenceException
   */
  List<SystemRole> getEffectiveRoles(List<DomainAdmin> domainAdminList, Identifiable object)
    throws PersistenceException;

  /**
   * Retrieve the default domain.
   * 
   * @return Domain
   * @throws PersistenceException
   */
  Domain getDefaultDomain()
    throws PersistenceException;
}
