package blackboard.persist.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import blackboard.data.content.CourseDocument;
import blackboard.data.course.Course;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.data.navigation.Mask;
import blackboard.data.navigation.NavigationApplication;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.content.impl.ContentEventHandler;
import blackboard.persist.content.impl.NautilusContentModule;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.persist.navigation.CourseNavigationApplicationDbPersister;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.persist.navigation.NavigationApplicationDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.coursecontent.impl.AssignmentEventHandler;
import blackboard.platform.coursecontent.impl.NautilusAssignmentModule;
import blackboard.platform.nautilus.SourceId;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.service.DiscoveryManagerFactory;
import blackboard.platform.nautilus.service.impl.DiscoverableModuleFactory;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.Calendar;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Content and assignment notifications. NautilusContentModule and NautilusAssignmentModule are
 * registered (content-navigation-metadata-module.xml) as the discoverable modules of source types
 * CO and AS, which the notification system needs to take their items, and as the handlers that
 * ContentEventManager and AssignmentEventManager call (points
 * blackboard.platform.contentEventHandler and .assignmentEventHandler, declared in
 * platform-module.xml). The registered modules are called as those managers call their handlers:
 * available content gets its "content available" notification, content made unavailable loses it;
 * in a course whose content tool is off nothing is published.
 */
public class ContentNotificationTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    // Notifications are enabled at admin level before any test, since they are added only while
    // that setting is on.
    PlatformTestSupport.start();
    // notifications on (off by default), and the content tool on for courses
    InternalNotificationStoreManagerFactory.getInstance().saveGeneralSettings(Collections.singletonList(
        new NotificationGeneralSetting(NotificationGeneralSetting.AdminAttribute.NOTIFICATION_ENABLED.getName(), "true",
            NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, false)),
        NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, null);
    // The content tool is created only when the lookup by application name throws, so later runs
    // reuse the existing row.
    try
    {
      NavigationApplicationDbLoader.Default.getInstance().loadByApplication("content");
    }
    catch (KeyNotFoundException e)
    {
      NavigationApplication tool = new NavigationApplication();
      tool.setApplication("content");
      tool.setName("content");
      // Enabled for course scope; each course then turns it on or off with its own course
      // navigation row.
      tool.setIsEnabledMask(new Mask(Mask.COURSE));
      NavigationApplicationDbPersister.Default.getInstance().persist(tool);
    }
  }

  @Test
  public void availableContentIsNotified() throws Exception
  {
    CourseDocument item = item(true);
    // Keyed by the content item id and the "content available" event, the key the content module
    // publishes under.
    SourceId sourceId = new SourceId(null, item.getId(), NautilusContentModule.CONTENT_SOURCE_TYPE, "CO_AVAIL");
    // The registered module is called directly, as ContentEventManager calls its handlers.
    handler().contentUpdated(item);
    assertEquals("Reading list", DiscoveryManagerFactory.getInstance().getNotification(sourceId).getTitle());

    // Same item, same source id: making it unavailable must remove the notification, not leave it
    // in place.
    item.setIsAvailable(false);
    handler().contentUpdated(item);
    assertNull(DiscoveryManagerFactory.getInstance().getNotification(sourceId));
  }

  @Test
  public void contentToolOffPublishesNothing() throws Exception
  {
    // The item itself is available; only the course's content tool is off, so the missing
    // notification is due to the tool.
    CourseDocument item = item(false);
    handler().contentUpdated(item);
    assertNull(DiscoveryManagerFactory.getInstance().getNotification(
        new SourceId(null, item.getId(), NautilusContentModule.CONTENT_SOURCE_TYPE, "CO_AVAIL")));
  }

  /**
   * The assignment module (source type AS, registered beside it) as AssignmentEventManager calls
   * it for a new assignment: an available notification, and with a due date a due notification,
   * both keyed by the outcome definition.
   */
  @Test
  public void newAssignmentWithDueDateIsNotifiedTwice() throws Exception
  {
    CourseDocument item = item(true);
    OutcomeDefinition column = new OutcomeDefinition();
    // A new column id per run, since both assignment notifications are keyed by the column, not by
    // the content item.
    column.setId(Id.generateId(OutcomeDefinition.DATA_TYPE, (int) (System.nanoTime() % 1000000000)));
    Calendar due = Calendar.getInstance();
    // The due date is what yields the second, DUE notification.
    due.add(Calendar.DATE, 7);
    column.setDueDate(due);
    ((AssignmentEventHandler) DiscoverableModuleFactory.getModulesMap().get(NautilusAssignmentModule.NAUTILUS_SOURCE_TYPE))
        .handleAssignmentOperation(AssignmentEventHandler.Operation.ADD, item, column, null, null, false, false);
    String type = NautilusAssignmentModule.NAUTILUS_SOURCE_TYPE;
    // The title comes from the content item, not from the column.
    assertEquals("Reading list", DiscoveryManagerFactory.getInstance().getNotification(
        new SourceId(null, column.getId(), type, NautilusAssignmentModule.ASSIGNMENT_AVAILABLE_EVENT)).getTitle());
    assertNotNull(DiscoveryManagerFactory.getInstance().getNotification(new SourceId(null, column.getId(), type, "DUE")));
  }

  private static ContentEventHandler handler()
  {
    // The same instance the notification system holds for source type CO, cast to its handler
    // interface.
    return (ContentEventHandler) DiscoverableModuleFactory.getModulesMap().get(NautilusContentModule.CONTENT_SOURCE_TYPE);
  }

  /**
   * An available item in a new available course whose content tool is on or off.
   */
  private static CourseDocument item(boolean toolOn) throws Exception
  {
    long run = System.nanoTime();
    Course course = new Course();
    // Course id and batch uid both carry the run's nanoTime, so every call makes a distinct
    // course.
    course.setCourseId("P4-CN-" + run);
    course.setBatchUid("P4-CN-" + run);
    course.setTitle("Content notices");
    // The course is available so that only the item and the tool setting decide the outcome.
    course.setIsAvailable(true);
    CourseDbPersister.Default.getInstance().persist(course);
    CourseNavigationApplication tool = new CourseNavigationApplication();
    tool.setCourseId(course.getId());
    tool.setApplication("content");
    tool.setIsEnabled(toolOn);
    // This course's own tool row decides whether content is published in it.
    CourseNavigationApplicationDbPersister.Default.getInstance().persist(tool);
    CourseDocument item = new CourseDocument();
    item.setCourseId(course.getId());
    item.setTitle("Reading list");
    item.setIsAvailable(true);
    // Written with the content map's insert procedure; the tests then call the handler themselves.
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(
        new InsertProcedureQuery(ContentDbMap.MAP, item));
    return item;
  }
}
