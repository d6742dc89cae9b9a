/*
 * Declares the lookups that read LMS integration records, each by one key: internal id,
 * course-link id, data source id, tab id, delegation priority, or user. Implementations come from
 * the Default factory, which is registered under the TYPE key, so that key and this interface must
 * stay paired. Every lookup here declares KeyNotFoundException alongside PersistenceException.
 */
package blackboard.platform.integration.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;

import java.util.List;

public interface LmsIntegrationDbLoader extends Loader
{
  /**
   * Registry key under which the Default factory finds the implementation.
   */
  public static final String TYPE = "LmsIntegrationDbLoader";

  public static final DbLoaderFactory<LmsIntegrationDbLoader> Default = DbLoaderFactory.newInstance(LmsIntegrationDbLoader.class, TYPE);

  public LmsIntegration getIntegrationById(Id integrationId) throws KeyNotFoundException, PersistenceException;

  public LmsIntegration getIntegrationByGlcId(String glcId) throws KeyNotFoundException, PersistenceException;

  public LmsIntegration getIntegrationByDataSourceId(Id dataSourceId) throws KeyNotFoundException, PersistenceException;

  public LmsIntegration getIntegrationByTabId(Id tabId) throws KeyNotFoundException, PersistenceException;

  /**
   * A single integration is returned for a priority value, so callers expect at most one match per
   * value.
   */
  public LmsIntegration getIntegrationByDelegationPriority(int delegationPriority) throws KeyNotFoundException,
                                                                                         PersistenceException;

  public List<LmsIntegration> getAllIntegrations() throws KeyNotFoundException, PersistenceException;

  public UserLmsIntegration getMigrationUserVOByUserId(Id userId) throws KeyNotFoundException, PersistenceException;

  /**
   * The flag decides whether disabled integrations are kept in the returned list.
   */
  public List<LmsIntegration> loadByUserId(Id userId, boolean includeDisabled) throws KeyNotFoundException,
          PersistenceException;
}
