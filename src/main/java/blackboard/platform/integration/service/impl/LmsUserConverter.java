/*
 * Turns integrated users into native users, in batches of at most 300 names. For each batch,
 * prepareUsersForMigration loads each user and its integration record and groups the users by
 * their current LMS integration. migrateUsers then checks that each integration supports
 * ConvertUser, fetches passwords from its MigrationProvider, rewrites each user and links it to
 * the hidden integration. notifyLmsUserConversionAndCleanup then reports the outcome to the LMS
 * and undoes each user the LMS rejected. Every step reads the fields set by init, so execute must
 * set them first, and all steps add to one result set that is never cleared.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.datasource.DataSourceManagerFactory;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.exchange.UserPasswordXO;
import blackboard.platform.integration.provider.MigrationProvider;
import blackboard.platform.integration.provider.SupportProvider;
import blackboard.platform.integration.service.LmsIntegrationDbLoader;
import blackboard.platform.integration.service.LmsIntegrationManagerFactory;
import blackboard.platform.integration.service.LmsProviderFactory;
import blackboard.platform.integration.service.UserIntegrationManager;
import blackboard.platform.integration.service.UserLmsIntegrationDbPersister;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.Domain;
import blackboard.platform.security.DomainManager;
import blackboard.platform.security.DomainManagerFactory;
import blackboard.platform.security.UserCollection;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class to convert users from integrated to native.
 *
 */

public class LmsUserConverter
{
  /**
   * Resource bundle name.
   */
  private static final String BUNDLE_NAME = "integration";

  // Maximum number of users converted together in one batch
  private static final int CONVERSION_GROUP_SIZE = 300;

  private Set<String> _userNames;
  private Log _auditLog;
  private UserIntegrationManager _userIntegrationMgr;
  /**
   * Filled lazily by getHiddenIntegrationId and then kept for the life of this instance, so the
   * integration manager is asked for the hidden integration only once.
   */
  private Id _hiddenIntegrationId;
  /**
   * When true, each converted user is moved to a data source looked up or created from its
   * sourcedid source, and the saved old data source id is put back if the LMS rejects that user.
   */
  private boolean _changeDataSource;

  /**
   * Collects results across every batch and every execute call on this instance, because nothing
   * ever removes entries.
   */
  private final Set<LmsUserConversionResult> _migrationResults = new HashSet<LmsUserConversionResult>();

  /**
   * Every other method reads these fields, so this must run first; each execute call overwrites
   * the settings of the previous call.
   */
  private void init(UserIntegrationManager userIntegrationMgr, Set<String> userNames, Log auditLog,
      boolean changeDataSource)
  {
    _userIntegrationMgr = userIntegrationMgr;
    _userNames = userNames;
    _auditLog = auditLog;
    _changeDataSource = changeDataSource;
  }

  /**
   * Converts integrated users to native; first by capturing AS user info, then by convert/migrating
   * and finally by notifying the LMS that conversion happened.
   *
   * @return Results of the attempted conversion.
   */
  public Set<LmsUserConversionResult> execute(UserIntegrationManager userIntegrationMgr, Set<String> userNames,
      Log auditLog, boolean changeDataSource)
      throws PersistenceException
  {
    init(userIntegrationMgr, userNames, auditLog, changeDataSource);
    // Example: 650 names give three sets of 300, 300 and 50. Each set gets fresh maps in the loop
    // below, so grouping, password fetches and LMS notifications happen per set, not across the
    // whole request.
    final List<Set<String>> convertingUsersInBatch = divideUserListsToSmallerGroups(_userNames);

    for (Set<String> convertingUsers : convertingUsersInBatch)
    {
      // map of integrationId to list of users within the integration
      Map<Id, List<String>> integrationIdVsUserName = new HashMap<Id, List<String>>();
      // Map containing UserName to migration record
      Map<String, MigrationUserVO> userNameVsMigrationUserVOMap = new HashMap<String, MigrationUserVO>();
      // Capture AS user info
      Map<Id, Set<String>> integrationIdVsLmsUserName = prepareUsersForMigration(convertingUsers,
          userNameVsMigrationUserVOMap, integrationIdVsUserName);
      // perform user migration operation
      migrateUsers(integrationIdVsLmsUserName, integrationIdVsUserName, userNameVsMigrationUserVOMap);
    }
    // Returns the instance's own set rather than a new one, so later execute calls on this object
    // keep adding to the collection the caller already holds.
    return _migrationResults;
  }

  private Id getHiddenIntegrationId()
  {
    // Only the first call reaches the integration manager; later calls return the cached id.
    if (null == _hiddenIntegrationId)
    {
      _hiddenIntegrationId = LmsIntegrationManagerFactory.getInstance().getHiddenIntegration().getId();
    }
    return _hiddenIntegrationId;
  }

  private Log getApplicationLog()
  {
    return LogServiceFactory.getInstance().getDefaultLog();
  }

  private void migrateUsers(Map<Id, Set<String>> integrationIdVsLmsUserName,
      Map<Id, List<String>> integrationIdVsUserName,
      Map<String, MigrationUserVO> userNameVsMigrationUserVOMap) throws PersistenceException
  {
    Set<Id> integrationIds = integrationIdVsLmsUserName.keySet();
    // An empty map means no user in this batch had an integration record, so no LMS is contacted.
    if (integrationIds == null || integrationIds.size() <= 0)
    {
      return;
    }

    for (Id integrationId : integrationIds)
    {
      // An unsupported integration fails every user grouped under it with the
      // feature.not.supported message, and its provider is never asked for passwords.
      if (!isFeatureSupportedForIntegration(integrationId, SupportProvider.Feature.ConvertUser))
      {
        getApplicationLog().logError("migrate_user feature not supported for integration " + integrationId);
        logFailedConversionInBatch(integrationIdVsUserName.get(integrationId), "feature.not.supported");
        continue;
      }

      Set<String> lmsUserNames = integrationIdVsLmsUserName.get(integrationId);
      MigrationProvider provider = getMigrationProvider(integrationId);
      Map<String, UserPasswordXO> lmsUserNameVsPassword = getLmsUserNameVsPasswordMap(provider, lmsUserNames);
      // null means the provider threw while fetching passwords. All users of this integration are
      // then failed with failed.to.contact.lms before any user record is changed.
      if (null == lmsUserNameVsPassword)
      {
        getApplicationLog().logError("failed to retrieve passwords for integration " + integrationId);
        logFailedConversionInBatch(integrationIdVsUserName.get(integrationId), "failed.to.contact.lms");
        continue;
      }
      // Filled by migrateUsersPerIntegration only for users whose records were saved, so the
      // notify step can map each LMS name that the provider reports back to its local user name.
      Map<String, String> lmsUserNameVsUserName = new HashMap<String, String>();

      Set<String> lmsUserNameList = migrateUsersPerIntegration(integrationId,
          integrationIdVsUserName.get(integrationId), userNameVsMigrationUserVOMap, lmsUserNameVsPassword,
          lmsUserNameVsUserName);
      // Only the LMS names of users converted locally are reported. Users that failed in
      // migrateUsersPerIntegration already have a failure result and are never sent to the LMS.
      notifyLmsUserConversionAndCleanup(integrationId, lmsUserNameList, lmsUserNameVsUserName, userNameVsMigrationUserVOMap);
    }
  }

  /**
   * Reports the locally converted users to the LMS and handles each per-user reply: true keeps the
   * conversion, and false restores the user and removes its hidden integration link. Example:
   * replies {a: true, b: false} record a as converted and roll back b, and no roll-back notice is
   * sent because one user succeeded. Replies {a: false, b: false} roll back both users and call
   * markUsersConverted again with status false for the whole set.
   */
  private void notifyLmsUserConversionAndCleanup(Id integrationId,
      Set<String> lmsUserNames, Map<String, String> lmsUserNameVsUserName,
      Map<String, MigrationUserVO> userNameVsMigrationUserVOMap)
  {
    MigrationProvider migrationProvider = getMigrationProvider(integrationId);

    // Notify LMS of user conversion and perform associated roll back if necessary:
    BbResourceBundle bundle = getIntegrationResourceBundle();
    Map<String, Boolean> results = notifyLMSForConversionStatus(migrationProvider, lmsUserNames, true);
    // If any user is successful we no longer need to notify of roll back
    boolean rollbackAll = true;
    for (Map.Entry<String, Boolean> result : results.entrySet())
    {
      final String notifiedUser = result.getKey();
      // Assumes the provider replies only with LMS names passed to it, since the name must be in
      // lmsUserNameVsUserName to find the local user and its MigrationUserVO.
      final String userName = lmsUserNameVsUserName.get(notifiedUser);  // Obtain BB User Name from LMS
      final MigrationUserVO migrationUserVO = userNameVsMigrationUserVOMap.get(userName);
      final User reportUserVO = migrationUserVO.getThisUser();

      if (result.getValue().booleanValue())   // if success
      {
        rollbackAll = false;
        _migrationResults.add(new LmsUserConversionResult(userName, true,
              bundle.getString("action.conversion.success.msg", userName)));
        _auditLog.logAudit("Success " + reportUserVO.getUserName());
      }
      else    // if failure
      {
        try
        {
          if (_changeDataSource)
          {
            // Puts back the data source id captured in migrateUsersPerIntegration before the user
            // was moved.
            reportUserVO.setDataSourceId(migrationUserVO.getOldDataSourceId());
          }
          // Persists the user and deletes its hidden integration link in the same transaction. It
          // throws IntegrationException when no link exists, which lands in the catch below.
          undoConversionForConvertedUser(reportUserVO, migrationUserVO);
          _migrationResults.add(new LmsUserConversionResult(reportUserVO.getUserName(), false, bundle
              .getString("rollback.because.of.notification.failure")));
          _auditLog.logAudit("Successfully roll back user conversion for: " + reportUserVO.getUserName());
        }
        catch (Exception e)
        {
          _auditLog.logAudit("Fail to roll back conversion for user: " + userName, e);
          // A failed undo leaves the user converted locally, so the result is recorded as
          // converted (true) with the cannot.rollback.converted.user message.
          _migrationResults.add(new LmsUserConversionResult(reportUserVO.getUserName(), true, bundle
              .getString("cannot.rollback.converted.user")));
          getApplicationLog().logError(
              "Fail to roll back conversion for: " + userName + ":" + " Unable to undo conversion. ", e);
        }
      }
    }
    // If no user succeeded, notify the LMS of the roll back
    if (rollbackAll)
    {
      // rollbackAll also stays true when the provider returns no replies at all, so the false
      // notice is then sent for the whole set.
      notifyLMSForConversionStatus(migrationProvider, lmsUserNames, false);
    }
  }

  /**
   * Writes the rewritten User and a new link to the hidden integration, with the LMS user name and
   * sourcedid copied from the VO, in the same DatabaseTransaction. Any exception propagates to
   * migrateUsersPerIntegration, which records the user as failed.
   */
  private void addMigratedUserToLmsIntegration(final User thisUser, final MigrationUserVO migrationUserVO)
      throws ValidationException, PersistenceException
  {
    LogServiceFactory.getInstance().logDebug("Migrating users to AS: " + migrationUserVO.getUserId());
    ConnectionManager.getDefaultInstance().performTransaction(new DatabaseTransaction(
        "LmsIntegrationManager.addMigratedUsersToLmsIntegration")
    {
      @Override
      public void run(Connection con) throws PersistenceException, ValidationException
      {
        UserDbPersister.Default.getInstance().persist(thisUser);
        UserLmsIntegration userLmsIntegration = new UserLmsIntegration();
        userLmsIntegration.setUserId(migrationUserVO.getUserId());
        userLmsIntegration.setLmsIntegrationId(migrationUserVO.getHiddenLmsIntegrationId());
        userLmsIntegration.setLmsUsername(migrationUserVO.getLmsUserName());
        userLmsIntegration.setSourcedidSource(migrationUserVO.getSourcedIdSource());
        userLmsIntegration.setSourcedidId(migrationUserVO.getSourcedIdId());
        _userIntegrationMgr.saveUserIntegration(userLmsIntegration);
      }
    }, true);
  }

  /**
   * Reverses addMigratedUserToLmsIntegration: it persists the User object as the caller prepared
   * it and removes the hidden integration link, both in one DatabaseTransaction.
   */
  private void undoConversionForConvertedUser(final User thisUser, final MigrationUserVO migrationUserVO)
      throws ValidationException, PersistenceException
  {
    LogServiceFactory.getInstance().logDebug("Migrating users to AS: " + migrationUserVO.getUserId());
    ConnectionManager.getDefaultInstance().performTransaction(new DatabaseTransaction(
        "LmsIntegrationManager.addMigratedUsersToLmsIntegration")
    {
      @Override
      public void run(Connection con) throws PersistenceException, ValidationException
      {
        UserDbPersister.Default.getInstance().persist(thisUser);
        removeHiddenASIntegration(migrationUserVO);
      }
    }, true);
  }

  private void removeHiddenASIntegration(MigrationUserVO migrationVO) throws PersistenceException
  {
    // Looks the link up by user id under the hidden integration. A missing link raises
    // IntegrationException so the caller reports the roll-back as failed.
    UserLmsIntegration userLmsIntegration = _userIntegrationMgr.getUserLmsIntegrationByUserId(getHiddenIntegrationId(),
        migrationVO.getUserId());
    if (null == userLmsIntegration)
    {
      throw new IntegrationException("Could not find user");
    }
    UserLmsIntegrationDbPersister.Default.getInstance().deleteById(userLmsIntegration.getId());
  }

  /**
   * Converts each user of one integration, fills lmsUserNameVsUserNameMap for the users that were
   * saved, and returns their LMS names. A failure of one user is caught and recorded, and the loop
   * goes on with the next user.
   */
  private Set<String> migrateUsersPerIntegration(Id integrationId, List<String> userNames,
      Map<String, MigrationUserVO> userNameVsMigrationUserVO, Map<String, UserPasswordXO> lmsUserNameVsPassword,
      Map<String, String> lmsUserNameVsUserNameMap) throws PersistenceException
  {
    final BbResourceBundle bundle = getIntegrationResourceBundle();
    Map<String, Id> sourcedIdSourceVsDataSrcIdMap = new HashMap<String, Id>();
    Set<String> lmsUserNamesForSuccessfulConversion = new HashSet<String>();

    LmsIntegration lmsInt = LmsIntegrationManagerFactory.getInstance().getIntegrationById(integrationId);
    DomainManager domainMgr = DomainManagerFactory.getInstance();
    // The integration's institution glcid is used as a domain batch uid. When no domain matches,
    // conversion still runs, but converted users are not added to any domain user collection.
    Domain domain = domainMgr.getDomainByBatchUid(lmsInt.getInstitutionGlcid());

    UserCollection userCollection = null;
    if (null != domain)
    {
      userCollection = domain.getUserCollection();
    }
    else
    {
      _auditLog.logWarning("Could not find domain with batch_uid" + lmsInt.getInstitutionGlcid());
    }

    for (String userName : userNames)
    {
      MigrationUserVO migrationUserVO = userNameVsMigrationUserVO.get(userName);
      User user = migrationUserVO.getThisUser();
      String lmsUserName = migrationUserVO.getLmsUserName();
      // A name missing from the password map gives a null password, which is passed on as it is to
      // UserPasswordHelper.
      migrationUserVO.setPassword(lmsUserNameVsPassword.get(lmsUserName));
      // Save the AS id and original datasource id
      migrationUserVO.setHiddenLmsIntegrationId(getHiddenIntegrationId());
      // Captured before the data source may change below, so a later roll-back can restore it.
      migrationUserVO.setOldDataSourceId(user.getDataSourceId());

      try
      {
        // Transfer the password
        user.setPassword(UserPasswordHelper.convertUserPassword(migrationUserVO.getPassword()));

        if (_changeDataSource)
        {
          // Lookup id using unique identifier. Create one if not found
          String sourcedIdSourceKey = migrationUserVO.getSourcedIdSource();
          // Caches one data source id per sourcedid source within this call. For example, 300
          // users that share two source keys cause two lookups, not 300.
          Id dataSrcId = sourcedIdSourceVsDataSrcIdMap.get(sourcedIdSourceKey);
          if (dataSrcId == null)
          {
            dataSrcId = loadOrCreateDataSource(sourcedIdSourceKey);
            sourcedIdSourceVsDataSrcIdMap.put(sourcedIdSourceKey, dataSrcId);
          }
          user.setDataSourceId(dataSrcId);
        }

        // A user is counted as converted, and later sent to the LMS, only after this save
        // succeeds.
        addMigratedUserToLmsIntegration(user, migrationUserVO);
        lmsUserNameVsUserNameMap.put(lmsUserName, userName);
        lmsUserNamesForSuccessfulConversion.add(lmsUserName);

        if (null != userCollection)
        {
          // Users join the domain's collection only after a successful save; the domain itself is
          // saved once, after the loop.
          userCollection.addUser(user.getUserName());
          userCollection.setCheckList(true);
        }
      }
      catch (Exception e)
      {
        // Any exception for this user is recorded with cannot.update.user.record in the results,
        // the audit log and the application log, and is not passed on.
        _migrationResults.add(new LmsUserConversionResult(user.getUserName(), false, bundle
            .getString("cannot.update.user.record")));
        _auditLog.logAudit("Conversion failed for: " + user.getUserName() + ": "
            + "Unable to update user record for this user.", e);
        getApplicationLog().logError("Conversion failed for: " + user.getUserName() + ": "
            + "Unable to update user record for this user.", e);
      }
    }
    if (null != domain)
    {
      // Saved even when no user converted, so all collection changes made in the loop are written
      // in one call.
      domainMgr.saveDomain(domain);
    }
    return lmsUserNamesForSuccessfulConversion;
  }

  private Id loadOrCreateDataSource(String sourcedIdSourceKey)
  {
    try
    {
      return DataSourceManagerFactory.getInstance().loadOrCreateDataSourceForBatchUid(sourcedIdSourceKey);
    }
    catch (Exception e)
    {
      // Any exception from the data source lookup is wrapped as IntegrationException, which
      // migrateUsersPerIntegration records as a failure of that one user.
      throw new IntegrationException("Unexpected exception for data source " + sourcedIdSourceKey, e);
    }
  }

  /**
   * Asks the integration's SupportProvider, which comes from the overridable getSupportProvider.
   */
  private boolean isFeatureSupportedForIntegration(Id integrationId, SupportProvider.Feature feature)
  {
    SupportProvider provider = getSupportProvider(integrationId);
    return provider.isFeatureSupported(feature);
  }

  private void logFailedConversionInBatch(List<String> userNameList, String errorMsg)
  {
    // Gives every listed user a failed result whose message is the bundle text for errorMsg, which
    // is used as a key.
    for (String userName : userNameList)
    {
      _auditLog.logAudit("Failed to convert " + userName);
      _migrationResults.add(new LmsUserConversionResult(userName, false, getIntegrationResourceBundle().getString(
          errorMsg)));
    }
  }

  private Map<String, UserPasswordXO> getLmsUserNameVsPasswordMap(MigrationProvider provider,
      Set<String> lmsUserName)
  {
    try
    {
      // Any exception from the provider is swallowed and turned into null, which migrateUsers
      // treats as an unreachable LMS.
      Map<String, UserPasswordXO> lmsUserNameVsPassword = provider.getUserPasswords(lmsUserName, _auditLog);
      return lmsUserNameVsPassword;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  private BbResourceBundle getIntegrationResourceBundle()
  {
    return BundleManagerFactory.getInstance().getBundle(BUNDLE_NAME);
  }

  /**
   * Loads each named user and its integration record, and records a result for each user that
   * cannot go on. It groups the remaining users by current integration id into two parallel maps:
   * LMS user names as a set, which is returned, and local user names as a list, which is written
   * into integrationIdVsUserName.
   */
  private Map<Id, Set<String>> prepareUsersForMigration(Set<String> convertingUsers,
      Map<String, MigrationUserVO> userNameVsMigrationUserVOMap, Map<Id, List<String>> integrationIdVsUserName)
      throws PersistenceException
  {
    Map<Id, Set<String>> integrationIdVsLmsUserName = new HashMap<Id, Set<String>>();
    UserLmsIntegration userLmsIntegrationVO = null;

    int index = 0;
    for (String userName : convertingUsers)
    {
      User convertingUser = null;
      try
      {
        convertingUser = UserDbLoader.Default.getInstance().loadByUserName(userName);
        userLmsIntegrationVO = LmsIntegrationDbLoader.Default.getInstance().getMigrationUserVOByUserId(
            convertingUser.getId());
      }
      catch (KeyNotFoundException e)
      {
        // A KeyNotFoundException is told apart by whether the user loaded. No user gives a failed
        // result, while a user without an integration record is treated as already native and
        // reported as converted.
        if (convertingUser == null)
        {
          _migrationResults.add(new LmsUserConversionResult(userName, false, getIntegrationResourceBundle().getString(
              "cannot.retrieve.user.record")));
          _auditLog
              .logAudit("Fail to convert " + userName + "  - Unable to retrieve user record from the users table", e);
          continue;
        }
        else
        {
          _migrationResults.add(new LmsUserConversionResult(userName, true, getIntegrationResourceBundle().getString(
              "action.conversion.success.msg", userName)));
          _auditLog.logAudit("Success: " + userName + "  may have already been converted or "
              + "this user is not an integrated user");
          continue;
        }
      }

      // A null record is skipped without adding any result for this user.
      if (userLmsIntegrationVO == null)
      {
        continue;
      }

      // Only the stored identifiers are copied here; the password, hidden integration id and old
      // data source id are set later in migrateUsersPerIntegration.
      MigrationUserVO migrationUserVO = new MigrationUserVO(userLmsIntegrationVO.getUserId(),
          userLmsIntegrationVO.getLmsIntegrationId(), userLmsIntegrationVO.getLmsUsername(),
          userLmsIntegrationVO.getSourcedidSource(), userLmsIntegrationVO.getSourcedidId());
      migrationUserVO.setThisUser(convertingUser);
      // Example: users u1 and u2 under integration I, with LMS names x and y, give {I: {x, y}}
      // here and {I: [u1, u2]} below.
      if (integrationIdVsLmsUserName.containsKey(migrationUserVO.getCurrLmsIntegrationsId()))
      {
        integrationIdVsLmsUserName.get(migrationUserVO.getCurrLmsIntegrationsId())
            .add(migrationUserVO.getLmsUserName());
      }
      else
      {
        Set<String> subsetLmsUserNames = new HashSet<String>();
        subsetLmsUserNames.add(migrationUserVO.getLmsUserName());
        integrationIdVsLmsUserName.put(migrationUserVO.getCurrLmsIntegrationsId(), subsetLmsUserNames);
      }

      if (integrationIdVsUserName.containsKey(migrationUserVO.getCurrLmsIntegrationsId()))
      {
        integrationIdVsUserName.get(migrationUserVO.getCurrLmsIntegrationsId()).add(userName);
      }
      else
      {
        List<String> subsetUserNames = new ArrayList<String>();
        subsetUserNames.add(userName);
        integrationIdVsUserName.put(migrationUserVO.getCurrLmsIntegrationsId(), subsetUserNames);
      }

      // here we map the user name to the migration user vo object
      userNameVsMigrationUserVOMap.put(userName, migrationUserVO);
      index++;
    }

    if ((integrationIdVsUserName == null || integrationIdVsUserName.size() <= 0)
        && userNameVsMigrationUserVOMap.size() > 0)
    {
      for (String resultUser : convertingUsers)
      {
        _migrationResults.add(new LmsUserConversionResult(resultUser, true, getIntegrationResourceBundle()
            .getString("action.conversion.success.msg", resultUser)));
        _auditLog.logAudit("Success: " + resultUser + " appears to be a native user");
      }
    }
    return integrationIdVsLmsUserName;
  }

  private List<Set<String>> divideUserListsToSmallerGroups(Set<String> userNames)
  {
    List<Set<String>> groups = new ArrayList<Set<String>>();
    Set<String> currentGroup = null;
    int userIndex = 0;
    for (String userName : userNames)
    {
      // The index test starts a new set at positions 0, 300, 600 and so on. An empty input yields
      // an empty list, so execute returns without contacting any LMS.
      if ((userIndex++ % CONVERSION_GROUP_SIZE) == 0 || null == currentGroup)
      {
        currentGroup = new HashSet<String>();
        groups.add(currentGroup);
      }
      currentGroup.add(userName);
    }
    return groups;
  }

  /**
   * Notifies the LMS of all user conversion information.
   * Status = true is for notifying of all converted users, false if roll back is necessary
   */
  private Map<String, Boolean> notifyLMSForConversionStatus(MigrationProvider migrationProvider,
      Set<String> lmsUserNames, boolean status)
  {
    Map<String, Boolean> results;
    try
    {
      // Only IntegrationException is caught here; other exception types from the provider are not
      // caught by this method.
      results = migrationProvider.markUsersConverted(lmsUserNames, status, _auditLog);
    }
    catch (IntegrationException ie)
    {
      // An exception the provider did not handle marks every user as failed
      _auditLog.logAudit(
          "Unexpected exception while notifying LMS of user conversion: all conversion must roll back", ie);

      results = new HashMap<String, Boolean>();
      for (String user : lmsUserNames)
      {
        results.put(user, Boolean.FALSE);
      }
      getApplicationLog().logError("Unexpected exception while notifying LMS of user conversion", ie);
    }

    return results;
  }

  /**
   * Protected, so a subclass can supply a different provider. It is called once per integration in
   * migrateUsers and again in notifyLmsUserConversionAndCleanup.
   */
  protected MigrationProvider getMigrationProvider(Id integrationId)
  {
    return LmsProviderFactory.getMigrationProvider(integrationId);
  }

  protected SupportProvider getSupportProvider(Id integrationId)
  {
    return LmsProviderFactory.getSupportProvider(integrationId);
  }
}
