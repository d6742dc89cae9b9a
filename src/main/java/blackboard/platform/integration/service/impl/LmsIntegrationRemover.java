/*
 * Removes an LMS integration in three ordered stages: it handles the integration's users, then its
 * courses, then deletes the integration record itself inside a database transaction. execute
 * stores the manager, the integration id and the two removal options in fields, and every later
 * step reads them. Each stage first sorts its records into lists by category and then hands each
 * list to its own handler. The users and courses options decide whether remaining integrated users
 * and courses block the removal, are deleted or are converted. Any failure that is not already an
 * IntegrationException reaches the caller wrapped in one.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseManager;
import blackboard.data.course.CourseManagerFactory;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.impl.CourseDbLoaderImpl;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.role.PortalRoleDbPersister;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.provider.SupportProvider;
import blackboard.platform.integration.service.CourseIntegrationManagerEx;
import blackboard.platform.integration.service.CourseIntegrationManagerEx.CourseConversionOption;
import blackboard.platform.integration.service.CourseIntegrationManagerExFactory;
import blackboard.platform.integration.service.IntegrationEventListener;
import blackboard.platform.integration.service.LmsIntegrationDbLoader;
import blackboard.platform.integration.service.LmsIntegrationDbPersister;
import blackboard.platform.integration.service.LmsIntegrationManagerEx;
import blackboard.platform.integration.service.LmsIntegrationManagerEx.RemoveIntegrationCourses;
import blackboard.platform.integration.service.LmsIntegrationManagerEx.RemoveIntegrationUsers;
import blackboard.platform.integration.service.LmsProviderFactory;
import blackboard.platform.integration.service.LmsTabModuleManager;
import blackboard.platform.integration.service.LmsTabModuleManagerFactory;
import blackboard.platform.integration.service.UserIntegrationManager;
import blackboard.platform.integration.service.UserIntegrationManagerEx;
import blackboard.platform.integration.service.UserIntegrationManagerExFactory;
import blackboard.platform.integration.service.UserLmsIntegrationDbLoader;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.user.UserManager;
import blackboard.platform.user.UserManagerFactory;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LmsIntegrationRemover
{
  /**
   * Runs the stages strictly in order, and each stage throws on failure, so a failure in user
   * handling leaves courses untouched and the integration row is only deleted after both user and
   * course handling returned normally. An IntegrationException is rethrown unchanged to keep its
   * own message; any other exception, checked or runtime, is wrapped with the message "Unexpected
   * exception".
   */
  void execute(LmsIntegrationManagerEx lmsIntMgr, Id integrationId, RemoveIntegrationUsers usersOption, RemoveIntegrationCourses coursesOption)
  {
    // These fields must be set before any handler runs, because every handler and
    // getSupportProvider read them instead of taking parameters.
    _lmsIntMgr = lmsIntMgr;
    _integrationId = integrationId;
    _usersOption = usersOption;
    _coursesOption = coursesOption;
    try
    {
      handleUsers();
      handleCourses();
      removeIntegration();
    }
    catch (IntegrationException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new IntegrationException("Unexpected exception", e);
    }
  }

  /**
   * Single-integration users are handled first, so under IgnoreUsers a remaining
   * single-integration user throws before any multiple-integration or disabled user is detached.
   */
  private void handleUsers() throws Exception
  {
    List<Id> singleIntegrationUsers = new ArrayList<Id>();
    List<Id> multipleIntegrationUsers = new ArrayList<Id>();
    List<Id> disabledIntegrationUsers = new ArrayList<Id>();
    getIntegrationUsers(singleIntegrationUsers, multipleIntegrationUsers, disabledIntegrationUsers);
    handleSingleIntegrationUsers(singleIntegrationUsers);
    handleMultipleIntegrationUsers(multipleIntegrationUsers);
    handleDisabledUsers(disabledIntegrationUsers);
  }

  /**
   * A disabled user always lands in the disabled list whatever its count. Otherwise a user goes to
   * the single list only when its count is at most 1 and the provider supports ConvertUser; every
   * other user goes to the multiple list. Example: count 1 with a provider lacking ConvertUser
   * lands in the multiple list and is only detached. Only users present in the count map are
   * classified at all.
   */
  private void getIntegrationUsers(List<Id> singleIntegrationUsers, List<Id> multipleIntegrationUsers, List<Id> disabledIntegrationUsers) throws PersistenceException
  {
    SupportProvider supportProvider = getSupportProvider();
    boolean canConvertUsers = supportProvider.isFeatureSupported(SupportProvider.Feature.ConvertUser);

    UserLmsIntegrationDbLoader userLmsLoader = UserLmsIntegrationDbLoader.Default.getInstance();
    List<Id> disabledUsers = userLmsLoader.getDisabledIntegrationUsers(_integrationId);
    Map<Id, Integer> integrationCounts = userLmsLoader.getUserIntegrationCount(_integrationId);
    for (Map.Entry<Id, Integer> integrationCount : integrationCounts.entrySet())
    {
      Id userId = integrationCount.getKey();
      if (disabledUsers.contains(userId))
      {
        disabledIntegrationUsers.add(userId);
      }
      else if ((integrationCount.getValue() <= 1) && canConvertUsers)
      {
        singleIntegrationUsers.add(userId);
      }
      else
      {
        multipleIntegrationUsers.add(userId);
      }
    }
  }

  /**
   * Under IgnoreUsers an empty list passes and a non-empty one aborts the removal with a
   * PersistenceException. Any option not listed does nothing.
   */
  private void handleSingleIntegrationUsers(List<Id> singleIntegrationUsers) throws PersistenceException
  {
    switch (_usersOption)
    {
      case IgnoreUsers:
        if (singleIntegrationUsers.size() > 0)
        {
          throw new PersistenceException("Attempting to remove an integration that still has users");
        }
        break;

      case DeleteUsers:
        deleteSingleIntegrationUsers(singleIntegrationUsers);
        break;

      case ConvertUsers:
        convertSingleIntegrationUsers(singleIntegrationUsers);
        break;

      default:
        break;
    }
  }

  /**
   * The feature check repeats the condition getIntegrationUsers already applied, so for lists
   * built there it always passes and the users are removed together in one call.
   */
  private void deleteSingleIntegrationUsers(List<Id> singleIntegrationUsers) throws PersistenceException, KeyNotFoundException
  {
    SupportProvider supportProvider = getSupportProvider();
    if (supportProvider.isFeatureSupported(SupportProvider.Feature.ConvertUser))
    {
      UserManager userManager = UserManagerFactory.getInstance();
      userManager.removeUsers(singleIntegrationUsers);
    }
  }

  /**
   * User ids are turned into user names because convertUsers works on names; the set also
   * collapses duplicate names. The first result reporting no conversion throws with that user's
   * name and log message. Each converted name is struck from the set, so a leftover name means no
   * result came back for it. Example: three names and two converted results leave one name and
   * throw "Some users were not converted".
   */
  private void convertSingleIntegrationUsers(List<Id> singleIntegrationUsers) throws PersistenceException
  {
    UserIntegrationManagerEx userIntMgr = getUserIntegrationManager();
    UserDbLoader userLoader = UserDbLoader.Default.getInstance();
    Set<String> usersToConvert = new HashSet<String>();
    for (Id userId : singleIntegrationUsers)
    {
      User user = userLoader.loadById(userId);
      usersToConvert.add(user.getUserName());
    }
    Log auditLog = LogServiceFactory.getInstance();
    Set<LmsUserConversionResult> conversionResult = userIntMgr.convertUsers(usersToConvert, auditLog, false);
    /**
     * If this doesn't convert ALL the users, then this is a failure
     */
    for (LmsUserConversionResult userResult : conversionResult)
    {
      if (!userResult.isConverted())
      {
        throw new IntegrationException("Failed to convert " + userResult.getUserName() + ": " + userResult.getLogMessage());
      }
      usersToConvert.remove(userResult.getUserName());
    }
    // Any user name left over had no conversion result
    if (usersToConvert.size() > 0)
    {
      throw new IntegrationException("Some users were not converted");
    }
  }

  /**
   * These users keep their accounts; they are only detached from this integration, whatever the
   * users option says.
   */
  private void handleMultipleIntegrationUsers(List<Id> multipleIntegrationUsers)
  {
    UserIntegrationManager userIntMgr = getUserIntegrationManager();
    for (Id userId : multipleIntegrationUsers)
    {
      userIntMgr.removeUserFromLmsIntegration(userId, _integrationId, false);
    }
  }
  
  /**
   * Disabled users are detached the same way regardless of the users option, with one warning
   * logged per user naming both external ids.
   */
  private void handleDisabledUsers(List<Id> disabledIntegrationUsers)
  {
    UserIntegrationManager userIntMgr = getUserIntegrationManager();
    Log log = LogServiceFactory.getInstance();
    for (Id userId : disabledIntegrationUsers)
    {
      log.logWarning("Disabled user " + userId.toExternalString() + " has been disconnected from integration " + _integrationId.toExternalString() + " during integration deletion");
      userIntMgr.removeUserFromLmsIntegration(userId, _integrationId, false);
    }
  }

  /**
   * Native courses are handled first, then integrated ones; under IgnoreCourses native link
   * records are already deleted before the remaining integrated courses cause the throw.
   */
  private void handleCourses() throws Exception
  {
    List<CourseLmsIntegration> nativeCourses = new ArrayList<CourseLmsIntegration>();
    List<CourseLmsIntegration> integratedCourses = new ArrayList<CourseLmsIntegration>();
    List<CourseLmsIntegration> disabledCourses = new ArrayList<CourseLmsIntegration>();
    getNativeAndIntegratedCourses(nativeCourses, integratedCourses, disabledCourses);
    handleNativeCourses(nativeCourses);
    handleIntegratedCourses(integratedCourses);
    handleDisabledCourses(disabledCourses);
  }

  /**
   * A converted record is native whether or not its course is disabled; only unconverted records
   * are split between disabled and integrated by the disabled course id list.
   */
  private void getNativeAndIntegratedCourses(List<CourseLmsIntegration> nativeCourses, List<CourseLmsIntegration> integratedCourses,
      List<CourseLmsIntegration> disabledCourses)
  {
    CourseLmsIntegrationDAO courseLmsDao = CourseLmsIntegrationDAO.get();
    List<Id> integrationDisabledCourses = courseLmsDao.getDisabledIntegrationCourses(_integrationId);
    List<CourseLmsIntegration> courseLmsList = courseLmsDao.loadByIntegrationId(_integrationId);
    for (CourseLmsIntegration courseLmsInt : courseLmsList)
    {
      if (courseLmsInt.isConverted())
      {
        nativeCourses.add(courseLmsInt);
      }
      else
      {
        // need to special handle if the course has been disabled
        if (integrationDisabledCourses.contains(courseLmsInt.getCourseId()))
        {
          disabledCourses.add(courseLmsInt);
        }
        else
        {
          integratedCourses.add(courseLmsInt);
        }
      }
    }
  }

  /**
   * The course itself stays; only its link to this integration goes.
   */
  private void handleNativeCourses(List<CourseLmsIntegration> nativeCourses)
  {
    CourseLmsIntegrationDAO courseLmsDao = CourseLmsIntegrationDAO.get();
    for (CourseLmsIntegration courseLmsInt : nativeCourses)
    {
      // Native courses just get the course lms record deleted
      courseLmsDao.deleteById(courseLmsInt.getId());
    }
  }

  /**
   * The check covers only integrated courses, so disabled courses never block the removal under
   * IgnoreCourses. Any option not listed does nothing.
   */
  private void handleIntegratedCourses(List<CourseLmsIntegration> integratedCourses) throws Exception
  {
    switch (_coursesOption)
    {
      case IgnoreCourses:
        if (integratedCourses.size() > 0)
        {
          throw new PersistenceException("Attempting to remove an integration that still has courses");
        }
        break;

      case DeleteCourses:
        deleteIntegratedCourses(integratedCourses);
        break;

      case ConvertCourses:
        convertedIntegratedCourses(integratedCourses);
        break;

      default:
        break;
    }
  }

  /**
   * Each whole course is removed through the course manager; IO and file system exceptions from it
   * propagate and are wrapped by execute.
   */
  private void deleteIntegratedCourses(List<CourseLmsIntegration> integratedCourses) throws KeyNotFoundException, PersistenceException, IOException, FileSystemException
  {
    CourseManager courseMgr = CourseManagerFactory.getInstance();
    for (CourseLmsIntegration courseLmsInt : integratedCourses)
    {
      courseMgr.remove(courseLmsInt.getCourseId());
    }
  }

  /**
   * skipContent is always false here, so course content is converted along with the course.
   */
  private void convertedIntegratedCourses(List<CourseLmsIntegration> integratedCourses) throws KeyNotFoundException, PersistenceException
  {
    Log auditLog = LogServiceFactory.getInstance();
    for (CourseLmsIntegration courseLmsInt : integratedCourses)
    {
      runConversion(courseLmsInt.getCourseId(), auditLog, false);
    }
  }
  
  /**
   * Disabled courses skip the conversion routine: the link record is marked converted and saved
   * directly, then the record's sourcedid source is copied onto the course's "SourcedidSource"
   * attribute and the course is persisted. The warning is logged for each course before any change
   * is made to it.
   */
  private void handleDisabledCourses(List<CourseLmsIntegration> disabledCourses) throws Exception
  {
    Log auditLog = LogServiceFactory.getInstance();
    for (CourseLmsIntegration courseLmsInt : disabledCourses)
    {
      Id courseId = courseLmsInt.getCourseId();
      auditLog.logWarning("Disabled course " + courseId.toExternalString() + " has been disconnected from integration " +
                          _integrationId.toExternalString() + " during integration deletion");
      
      // Mark the CourseLmsIntegration record as converted and store the
      // data source key on the course
      courseLmsInt.setInConversion(false);
      courseLmsInt.setConverted(true);

      getCourseIntegrationManager().saveCourseIntegration(courseLmsInt);

      CourseDbPersister coursePersister = CourseDbPersister.Default.getInstance();
      CourseDbLoader courseLoader = CourseDbLoader.Default.getInstance();
      // The cast to CourseDbLoaderImpl is needed to reach loadByIdIgnoreRowStatus and assumes the
      // default loader is that implementation.
      Course crs = ((CourseDbLoaderImpl) courseLoader).loadByIdIgnoreRowStatus(courseLmsInt.getCourseId());
      crs.getBbAttributes().setString("SourcedidSource", courseLmsInt.getSourcedidSource());
      coursePersister.persist(crs);      
    }
  }
  
  /**
   * ConvertEpack, ConvertXlist and KeepDataSource are always passed; the fourth option is
   * SkipContent when skipContent is true and null otherwise. Example: the false passed by
   * convertedIntegratedCourses gives null in that slot.
   */
  private void runConversion(Id courseId, Log auditLog, boolean skipContent) throws PersistenceException
  {
    CourseIntegrationManagerEx courseIntMgr = getCourseIntegrationManager();
    courseIntMgr.convertCourse(courseId, auditLog, CourseConversionOption.ConvertEpack, CourseConversionOption.ConvertXlist,
                               CourseConversionOption.KeepDataSource, (skipContent ? CourseConversionOption.SkipContent : null));
  }

  /**
   * All steps run inside one transaction. Listeners are told of the deletion first, so an
   * exception from any listener leaves the role, modules, integration row and tab untouched. The
   * tab id is read from the integration object loaded before the row is deleted, which is why the
   * tab can still be found after deleteById.
   */
  protected void removeIntegration() throws Exception
  {
    ConnectionManager.getDefaultInstance().performTransaction(new DatabaseTransaction(this.getClass().getName()) {
      @Override
      public void run(Connection con) throws PersistenceException
      {
        LmsTabModuleManager tabModuleManager = LmsTabModuleManagerFactory.getInstance();
        LmsIntegration integration = LmsIntegrationDbLoader.Default.getInstance().getIntegrationById(_integrationId);

        for (IntegrationEventListener listener : _lmsIntMgr.getEventListeners())
        {
          listener.integrationDeleted(integration.getId());
        }

        // Make sure the role is removable before deleting the integration
        makeIntegrationRoleRemovable(integration);
        
        // Delete the tab modules before removing the integration
        tabModuleManager.deleteModules(integration.getId());
        // Remove the integration
        LmsIntegrationDbPersister.Default.getInstance().deleteById(_integrationId);
        // Remove the tab
        tabModuleManager.deleteTab(integration.getTabId());
      }
    }, true);
  }

  /**
   * A null role returns without change. A missing key is only logged, so deletion carries on. A
   * validation failure is rethrown as PersistenceException because that is the only checked
   * exception the transaction body may throw.
   */
  private void makeIntegrationRoleRemovable(LmsIntegration integration) throws PersistenceException
  {
    try
    {
      PortalRole role = PortalRoleDbLoader.Default.getInstance().loadById(integration.getRoleId());
      if (null == role)
      {
        return;
      }
      role.setIsRemovable(true);
      PortalRoleDbPersister.Default.getInstance().persist(role);
    }
    catch (KeyNotFoundException e)
    {
      // Shouldn't happen
      LogServiceFactory.getInstance().logError("Unexpected exception", e);
    }
    catch (ValidationException e)
    {
      throw new PersistenceException(e);
    }
  }

  /**
   * Protected factory lookups let a subclass supply other managers or providers.
   */
  protected CourseIntegrationManagerEx getCourseIntegrationManager()
  {
    return CourseIntegrationManagerExFactory.getInstance();
  }

  protected UserIntegrationManagerEx getUserIntegrationManager()
  {
    return UserIntegrationManagerExFactory.getInstance();
  }

  /**
   * The provider is looked up on each call from _integrationId, so it only works after execute has
   * set that field.
   */
  protected SupportProvider getSupportProvider()
  {
    SupportProvider supportProvider = LmsProviderFactory.getSupportProvider(_integrationId);
    return supportProvider;
  }
  
  /**
   * Supplies the event listeners notified in removeIntegration.
   */
  private LmsIntegrationManagerEx _lmsIntMgr;
  protected Id _integrationId;
  private RemoveIntegrationUsers _usersOption;
  private RemoveIntegrationCourses _coursesOption;
}
