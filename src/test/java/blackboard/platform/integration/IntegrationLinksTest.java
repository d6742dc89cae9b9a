package blackboard.platform.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.course.Course;
import blackboard.data.navigation.Tab;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.datasource.DataSourceManagerFactory;
import blackboard.platform.integration.service.CourseIntegrationManager;
import blackboard.platform.integration.service.CourseIntegrationManagerEx;
import blackboard.platform.integration.service.CourseIntegrationManagerExFactory;
import blackboard.platform.integration.service.CourseIntegrationManagerFactory;
import blackboard.platform.integration.service.IntegrationUtils;
import blackboard.platform.integration.service.LmsIntegrationDbPersister;
import blackboard.platform.integration.service.LmsTabModuleManager;
import blackboard.platform.integration.service.LmsTabModuleManagerFactory;
import blackboard.platform.integration.service.ModuleLmsIntegrationDbPersister;
import blackboard.platform.integration.service.UserIntegrationManager;
import blackboard.platform.integration.service.UserIntegrationManagerEx;
import blackboard.platform.integration.service.UserIntegrationManagerExFactory;
import blackboard.platform.integration.service.UserIntegrationManagerFactory;
import blackboard.platform.integration.exchange.UserPasswordXO;
import blackboard.platform.integration.provider.MigrationProvider;
import blackboard.platform.integration.provider.SupportProvider;
import blackboard.platform.integration.service.LmsIntegrationManagerFactory;
import blackboard.platform.integration.service.impl.LmsUserConversionResult;
import blackboard.platform.integration.service.impl.LmsUserConverter;
import blackboard.platform.integration.service.impl.QueuedUserConversionOperation;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.persist.navigation.impl.TabGroupDAO;
import blackboard.persist.navigation.impl.TabTabGroupDAO;
import blackboard.platform.queue.data.QueueTask;
import blackboard.portal.data.Module;
import blackboard.portal.persist.ModuleDbLoader;
import blackboard.portal.persist.ModuleDbPersister;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The links of users and courses to an LMS integration, and the portal tab and
 * modules of an integration, on an integration of the AS connector type that each test
 * makes. The AS connector names no migration or portlet provider: what needs the outside LMS
 * (passwords, course content, portlets) stops there.
 */
public class IntegrationLinksTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  /** An active integration of the AS connector with the FACULTY role, as addIntegration saves it. */
  private static LmsIntegration newIntegration() throws Exception
  {
    LmsIntegration integration = new LmsIntegration();
    integration.setShortName("lms");
    integration.setLongName("Outside LMS");
    integration.setInstitutionGlcid("glc" + System.nanoTime());
    integration.setConnectorType("AS9");
    integration.setIntegrationActive(true);
    integration.setDelegationPriority(1);
    integration.setRoleId(PortalRoleDbLoader.Default.getInstance().loadByRoleId("FACULTY").getId());
    integration.setDataSourceId(DataSourceManagerFactory.getInstance()
        .createDataSource(integration.getInstitutionGlcid(), "Outside LMS users"));
    LmsIntegrationDbPersister.Default.getInstance().persist(integration);
    return integration;
  }

  /** A user of the integration: primary role the integration's, linked under an LMS user name. */
  private static User newIntegratedUser(LmsIntegration integration, String userName) throws Exception
  {
    User user = new User();
    user.setUserName(userName);
    user.setGivenName("Lin");
    user.setFamilyName("Ked");
    user.setPassword("secret");
    user.setPortalRoleId(integration.getRoleId());
    UserDbPersister.Default.getInstance().persist(user);
    UserLmsIntegration link = new UserLmsIntegration();
    link.setUserId(user.getId());
    link.setLmsIntegrationId(integration.getId());
    link.setLmsUsername("lms-" + userName);
    link.setSourcedidSource("src");
    link.setSourcedidId(userName);
    UserIntegrationManagerFactory.getInstance().saveUserIntegration(link);
    return user;
  }

  /**
   * A user linked to an integration is owned by it; removing the link (light) takes the
   * integration's role from the user, who falls back to STUDENT, having no other integration.
   */
  @Test
  public void userLinkIsRemovedWithItsRole() throws Exception
  {
    LmsIntegration integration = newIntegration();
    User user = newIntegratedUser(integration, "p7-linked" + System.nanoTime());
    UserIntegrationManager manager = UserIntegrationManagerFactory.getInstance();
    assertTrue(manager.isUserOwnedByIntegration(user.getId()));
    assertEquals(1, manager.getAllIntegrationsByUserId(user.getId()).size());
    UserIntegrationManagerEx managerEx = UserIntegrationManagerExFactory.getInstance(false);
    assertTrue(managerEx.areUsersOwnedByIntegration(integration.getId()));
    assertEquals(1, managerEx.getNumberOfIntegratedUsers(integration.getId()));
    assertEquals(1, managerEx.getNumberOfIntegrationSpecificUsers(integration.getId()));

    manager.removeUserFromLmsIntegration(user.getId(), integration.getId(), false);

    assertNull(manager.getUserLmsIntegrationByUserId(integration.getId(), user.getId()));
    assertFalse(manager.doesUserHaveIntegrations(user.getId()));
    assertEquals(PortalRoleDbLoader.Default.getInstance().loadByRoleId("STUDENT").getId(),
        UserDbLoader.Default.getInstance().loadById(user.getId()).getPortalRoleId());
  }

  /**
   * The queued conversion of all the users of an integration, run by an administrator,
   * finds the user and asks the integration's connector for the passwords; the AS connector has no
   * migration provider, so the user is reported as not converted and stays owned.
   */
  @Test
  public void queuedUserConversionReportsTheUser() throws Exception
  {
    LmsIntegration integration = newIntegration();
    User user = newIntegratedUser(integration, "p7-convert" + System.nanoTime());
    ContextImpl ctx = (ContextImpl) ContextManagerFactory.getInstance().getContext();
    ctx.setUserId(UserDbLoader.Default.getInstance().loadByUserName("administrator").getId());
    try
    {
      QueueTask task = new QueueTask();
      task.setArguments(QueuedUserConversionOperation.MODE_ALL_USERS + " " + integration.getId().toExternalString());
      QueuedUserConversionOperation op = new QueuedUserConversionOperation();
      op.init(task);
      String result = op.execute();

      assertEquals(result, QueueTask.Status.COMPLETE, op.getStatus());
      // one section (no blank line between successes and failures), a line for the one user
      assertFalse(result, result.contains("\r\n\r\n"));
      assertEquals(result, 1, result.split("\r\n- ").length - 1);
      // not converted: still owned by the integration, not linked to the hidden one
      assertTrue(UserIntegrationManagerFactory.getInstance().isUserOwnedByIntegration(user.getId()));
    }
    finally
    {
      ctx.setUserId(null);
    }
  }

  /**
   * Converting users with a change of data source, through a connector whose migration provider
   * gives every password and accepts every conversion: a user whose link names no sourcedid
   * source (no data source to move to) is reported as not converted, and the other user is still
   * converted and reported so.
   */
  @Test
  public void userWithoutDataSourceDoesNotStopTheConversion() throws Exception
  {
    try
    {
      LmsIntegrationManagerFactory.getInstance().getHiddenIntegration();
    }
    catch (IntegrationException missing)
    {
      LmsIntegration hidden = newIntegration();
      hidden.setInstitutionGlcid("default");
      hidden.setTabId(Id.generateId(Tab.DATA_TYPE, 1));
      LmsIntegrationDbPersister.Default.getInstance().persist(hidden);
    }
    LmsIntegration integration = newIntegration();
    UserIntegrationManager manager = UserIntegrationManagerFactory.getInstance();
    User good = newIntegratedUser(integration, "p7-ds-good" + System.nanoTime());
    User bad = newIntegratedUser(integration, "p7-ds-bad" + System.nanoTime());
    UserLmsIntegration badLink = manager.getUserLmsIntegrationByUserId(integration.getId(), bad.getId());
    badLink.setSourcedidSource(null);
    manager.saveUserIntegration(badLink);
    final Object provider = Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { MigrationProvider.class, SupportProvider.class }, (proxy, method, args) -> {
          if (method.getName().equals("isFeatureSupported"))
            return Boolean.TRUE;
          Map<String, Object> answer = new HashMap<String, Object>();
          for (Object lmsUserName : (Set<?>) args[0])
            answer.put((String) lmsUserName, method.getName().equals("markUsersConverted") ? (Object) Boolean.TRUE
                : new UserPasswordXO("secret", UserPasswordXO.Type.SSHA));
          return answer;
        });
    Set<LmsUserConversionResult> results = new LmsUserConverter()
    {
      @Override
      protected MigrationProvider getMigrationProvider(Id integrationId)
      {
        return (MigrationProvider) provider;
      }

      @Override
      protected SupportProvider getSupportProvider(Id integrationId)
      {
        return (SupportProvider) provider;
      }
    }.execute(manager, new HashSet<String>(Arrays.asList(good.getUserName(), bad.getUserName())),
              IntegrationUtils.getIntegrationLog(), true);

    Map<String, Boolean> converted = new HashMap<String, Boolean>();
    for (LmsUserConversionResult result : results)
      converted.put(result.getUserName(), result.isConverted());
    assertEquals(Boolean.TRUE, converted.get(good.getUserName()));
    assertEquals(Boolean.FALSE, converted.get(bad.getUserName()));
  }

  /**
   * A course linked to an integration is owned by it; converting it without content moves
   * it to the data source of its sourcedid source and marks the link converted, after which the
   * course is no longer owned and its copy from the LMS is refused.
   */
  @Test
  public void courseIsConvertedAndNoLongerOwned() throws Exception
  {
    LmsIntegration integration = newIntegration();
    String run = "P7-CNV-" + System.nanoTime();
    Course course = new Course();
    course.setCourseId(run);
    course.setBatchUid(run);
    course.setTitle("Integrated course");
    CourseDbPersister.Default.getInstance().persist(course);
    CourseLmsIntegration link = new CourseLmsIntegration();
    link.setCourseId(course.getId());
    link.setLmsIntegrationId(integration.getId());
    link.setSourcedidSource("src-" + run);
    link.setSourcedidId(run);
    CourseIntegrationManager manager = CourseIntegrationManagerFactory.getInstance();
    manager.saveCourseIntegration(link);
    assertTrue(manager.isCourseOwnedByIntegration(course.getId()));
    assertEquals(course.getId(), manager.getCourseIntegrationBySourcedId("src-" + run, run).getCourseId());

    CourseIntegrationManagerEx managerEx = CourseIntegrationManagerExFactory.getInstance();
    managerEx.convertCourse(course.getId(), IntegrationUtils.getIntegrationLog(),
        CourseIntegrationManagerEx.CourseConversionOption.SkipContent,
        CourseIntegrationManagerEx.CourseConversionOption.ConvertEpack,
        CourseIntegrationManagerEx.CourseConversionOption.ConvertXlist);

    assertTrue(manager.isCourseIntegrated(course.getId()));
    assertFalse(manager.isCourseOwnedByIntegration(course.getId()));
    assertEquals(DataSourceManagerFactory.getInstance().getDataSourceId("src-" + run),
        CourseDbLoader.Default.getInstance().loadById(course.getId()).getDataSourceId());
    try
    {
      managerEx.cloneCourse(course.getId(), course.getId(), null);
      fail("a converted course was copied from the LMS");
    }
    catch (PersistenceException expected)
    {
      assertTrue(expected.getCause() instanceof KeyNotFoundException);
    }
  }

  /**
   * The integration's tab is made in a tab group of its own and deleted, and the modules
   * linked to the integration are deleted with it. (Making and updating the modules need the
   * connector's portlet provider, which the AS connector does not have.)
   */
  @Test
  public void integrationTabAndModulesAreDeleted() throws Exception
  {
    LmsIntegration integration = newIntegration();
    LmsTabModuleManager manager = LmsTabModuleManagerFactory.getInstance();
    Tab tab = manager.createTab("LMS " + integration.getInstitutionGlcid(), integration.getRoleId(), null);
    assertEquals("integration", TabManagerFactory.getInstance().loadById(tab.getId()).getExtRef());
    assertEquals(1, new TabTabGroupDAO().loadByTabId(tab.getId()).size());
    Module module = new Module();
    module.setTitle("portal/integrationcourselist.title");
    module.setModuleTypeExtRef("portal/integrationcourselist");
    ModuleDbPersister.Default.getInstance().persist(module);
    ModuleLmsIntegration moduleLink = new ModuleLmsIntegration();
    moduleLink.setModuleId(module.getId());
    moduleLink.setLmsIntegrationId(integration.getId());
    ModuleLmsIntegrationDbPersister.Default.getInstance().persist(moduleLink);

    manager.deleteModules(integration.getId());
    manager.deleteTab(tab.getId());

    try
    {
      ModuleDbLoader.Default.getInstance().loadById(module.getId());
      fail("the integration's module is still there");
    }
    catch (KeyNotFoundException expected)
    {
    }
    assertEquals(0, new TabTabGroupDAO().loadByTabId(tab.getId()).size());
    try
    {
      TabManagerFactory.getInstance().loadById(tab.getId());
      fail("the deleted tab is still there");
    }
    catch (Exception expected)
    {
    }
  }

  /**
   * Renaming the integration's tab saves the new label (TabManager.updateTab, which ends by
   * registering the page header's links with the content system, here the stand-in of an
   * uninstalled one); without the portal licence the tab's group takes the label too.
   */
  @Test
  public void integrationTabIsRenamedWithItsGroup() throws Exception
  {
    LmsIntegration integration = newIntegration();
    LmsTabModuleManager manager = LmsTabModuleManagerFactory.getInstance();
    Tab tab = manager.createTab("LMS " + integration.getInstitutionGlcid(), integration.getRoleId(), null);

    manager.renameTab(tab.getId(), "Renamed " + integration.getInstitutionGlcid());

    assertEquals("Renamed " + integration.getInstitutionGlcid(), TabManagerFactory.getInstance().loadById(tab.getId()).getLabel());
    assertEquals("Renamed " + integration.getInstitutionGlcid(),
        TabGroupDAO.get().loadById(new TabTabGroupDAO().loadByTabId(tab.getId()).get(0).getTabGroupId()).getLabel());
  }
}
