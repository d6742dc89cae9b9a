/*
 * Declares the database reads that tie users to LMS integrations: whether a user is integrated,
 * which integration has the highest priority for a user, per-user link records, sourcedid and
 * username lookups, and per-integration user counts and lists. The Default factory resolves the
 * implementation by the TYPE key. Most list and count queries declare only PersistenceException;
 * getUserLmsIntegrationsBySourcedid is the one exception, declaring KeyNotFoundException like the
 * single-record lookups.
 */
package blackboard.platform.integration.service;

import blackboard.data.user.User;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;

import java.util.List;
import java.util.Map;

public interface UserLmsIntegrationDbLoader extends Loader
{
  public static final String TYPE = "UserLmsIntegrationDbLoader";

  public static final DbLoaderFactory<UserLmsIntegrationDbLoader> Default = DbLoaderFactory.newInstance(UserLmsIntegrationDbLoader.class, TYPE);

  public boolean isIntegrated(Id userId) throws KeyNotFoundException, PersistenceException;

  public LmsIntegration getHighestPriorityLmsIntegration(Id userId) throws KeyNotFoundException, PersistenceException;

  public UserLmsIntegration getIntegrationByUserId(Id userId, Id lmsIntegrationId) throws KeyNotFoundException, PersistenceException;

  /**
   * Takes a connector type alongside the sourcedid, so a match depends on both values.
   */
  public List<LmsIntegration> getIntegrationsBySourcedid(String lmsSourcedid, String connectorType) throws PersistenceException;

  public List<UserLmsIntegration> getUserLmsIntegrationsBySourcedid(String lmsSourcedid, String connectorType) throws KeyNotFoundException, PersistenceException;

  public String getLmsUsername(Id userId, Id lmsIntegrationId) throws KeyNotFoundException, PersistenceException;

  public User getUserByLmsUsername(Id lmsIntegrationId, String lmsUsername) throws KeyNotFoundException, PersistenceException;

  /**
   * The flag is named enabledOnly here, while the manager-level counterpart calls it
   * publishedOnly.
   */
  public List<UserLmsIntegration> getAllIntegrationsByUserId(Id userId, boolean enabledOnly) throws PersistenceException;

  public int getNumberOfIntegratedUsers(Id lmsIntegrationId) throws PersistenceException;

  public List<UserLmsIntegration> getAllIntegratedUsersByIntegration(Id lmsIntegrationId) throws PersistenceException;

  public List<Id> getAllUsersOwnedByIntegration(Id lmsIntegrationId) throws PersistenceException;

  public boolean areUsersOwnedByIntegration(Id lmsIntegrationId) throws PersistenceException;

  /**
   * Returns one entry per user id rather than a single total, unlike getNumberOfIntegratedUsers.
   */
  public Map<Id, Integer> getUserIntegrationCount(Id lmsIntegrationId) throws PersistenceException;

  public List<Id> getDisabledIntegrationUsers(Id lmsIntegrationId) throws PersistenceException;

}
