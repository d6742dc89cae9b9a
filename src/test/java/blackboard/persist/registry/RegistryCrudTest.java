/*
 * Runs a store, load, update and delete cycle for each registry type through its own loader and
 * persister. Each test makes its keys unique with RUN, stores an entry, changes it and persists it
 * again, then reads the change back, often through a different lookup than before. Entries that
 * belong to a course, user, forum or file are attached to one stored first, and that owner is
 * deleted at the end. assertGone passes only on KeyNotFoundException.
 */
package blackboard.persist.registry;

import static org.junit.Assert.*;

import blackboard.data.content.Content;
import blackboard.data.content.EntityContentFile;
import blackboard.data.course.Course;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.Forum;
import blackboard.data.registry.AdminSystemRegistryEntry;
import blackboard.data.registry.ApplicationRegistryEntry;
import blackboard.data.registry.CourseRegistryEntry;
import blackboard.data.registry.FileRegistryEntry;
import blackboard.data.registry.ForumRegistryEntry;
import blackboard.data.registry.SystemConfigRegistry;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.data.registry.UserRegistryEntry;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.content.EntityContentFileDbPersister;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.discussionboard.ForumDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The eight registries through their own loaders and persisters: an entry is stored
 * (on a course, user, forum or file the test makes, where it belongs to one), found by the key
 * its loader offers, changed, and removed. SystemRegistryUtilTest already covers the system
 * registry's insert, load by key and delete by key; here only its update, load by id and delete
 * by id.
 */
public class RegistryCrudTest
{
  /**
   * One nanoTime value is shared by every test in the class, so all keys of one run share a suffix
   * that earlier runs did not use.
   */
  private static final String RUN = Long.toString(System.nanoTime());

  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void systemEntryUpdatedAndDeletedById() throws Exception
  {
    SystemRegistryEntryDbLoader loader = SystemRegistryEntryDbLoader.Default.getInstance();
    SystemRegistryEntryDbPersister persister = SystemRegistryEntryDbPersister.Default.getInstance();
    // The constructor takes the key, then the value, as the value check below shows.
    SystemRegistryEntry entry = new SystemRegistryEntry("p3-sys-" + RUN, "a");
    persister.persist(entry);
    // persist has given entry its id, which loadById uses here.
    assertEquals("a", loader.loadById(entry.getId()).getValue());
    entry.setValue("b");
    // A second persist of the same object, now holding an id, updates the row; the change is then
    // read by key rather than by id.
    persister.persist(entry);
    assertEquals("b", loader.loadByKey(entry.getKey()).getValue());
    persister.deleteById(entry.getId());
    // The lambda fits the Load interface; after the delete by id, a load by key must throw.
    assertGone(() -> loader.loadByKey(entry.getKey()));
  }

  @Test
  public void adminSystemEntryInAdminDatabase() throws Exception
  {
    AdminSystemRegistryEntryDbLoader loader = AdminSystemRegistryEntryDbLoader.Default.getInstance();
    AdminSystemRegistryEntryDbPersister persister = AdminSystemRegistryEntryDbPersister.Default.getInstance();
    AdminSystemRegistryEntry entry = new AdminSystemRegistryEntry();
    entry.setKey("p3-admin-" + RUN);
    entry.setValue("a");
    // A canBeModified of false is stored and read back, yet the value is still updated through the
    // persister afterwards.
    entry.setCanBeModified(false);
    persister.persist(entry);
    assertFalse(loader.loadByKey(entry.getKey()).getCanBeModified());
    entry.setValue("b");
    persister.persist(entry);
    assertEquals("b", loader.loadByKey(entry.getKey()).getValue());
    assertEquals("b", loader.loadById(entry.getId()).getValue());
    // Deleted by key here, whereas the system entry test above deletes by id.
    persister.deleteByKey(entry.getKey());
    assertGone(() -> loader.loadByKey(entry.getKey()));
  }

  @Test
  public void applicationEntriesKeyedByApplication() throws Exception
  {
    ApplicationRegistryEntryDbLoader loader = ApplicationRegistryEntryDbLoader.Default.getInstance();
    ApplicationRegistryEntryDbPersister persister = ApplicationRegistryEntryDbPersister.Default.getInstance();
    String key = "p3-app-" + RUN;
    // Two entries share one key under different applications, so loadByKey returns both.
    ApplicationRegistryEntry first = applicationEntry(key, "app-one", "1");
    ApplicationRegistryEntry second = applicationEntry(key, "app-two", "2");
    assertEquals(2, loader.loadByKey(key).size());
    second.setValue("22");
    persister.persist(second);
    assertEquals("22", loader.loadByKeyAndApplication(key, "app-two").getValue());

    // the same key under another application stays
    persister.deleteByKeyAndApplication(key, "app-two");
    // The first entry's id is checked as well as the count, so the surviving row is known to be
    // app-one's.
    assertEquals(first.getId(), loader.loadByKey(key).get(0).getId());
    assertEquals(1, loader.loadByKey(key).size());
    persister.deleteById(first.getId());
    // After the delete by id, loadByKey returns an empty list rather than throwing.
    assertTrue(loader.loadByKey(key).isEmpty());
  }

  @Test
  public void courseEntry() throws Exception
  {
    // A course row is stored first, because the entry is attached to the id that persist gives the
    // course.
    Course course = new Course();
    course.setCourseId("P3-REG-" + RUN);
    course.setTitle("Registry");
    CourseDbPersister.Default.getInstance().persist(course);
    CourseRegistryEntryDbLoader loader = CourseRegistryEntryDbLoader.Default.getInstance();
    CourseRegistryEntryDbPersister persister = CourseRegistryEntryDbPersister.Default.getInstance();
    // The key banner is not unique per run, but the course is, so key plus course id picks out
    // this entry alone.
    CourseRegistryEntry entry = new CourseRegistryEntry("banner", "a");
    entry.setCourseId(course.getId());
    persister.persist(entry);
    CourseRegistryEntry loaded = loader.loadByKeyAndCourseId("banner", course.getId());
    assertEquals(entry.getId(), loaded.getId());
    loaded.setValue("b");
    persister.persist(loaded);
    // loadRegistryByCourseId gathers the course's entries into a Registry, which is read here by
    // key.
    assertEquals("b", loader.loadRegistryByCourseId(course.getId()).getValue("banner"));
    persister.deleteByKeyAndCourseId("banner", course.getId());
    assertGone(() -> loader.loadById(entry.getId()));
    // The course is deleted only after its entry has been removed.
    CourseDbPersister.Default.getInstance().deleteById(course.getId());
  }

  @Test
  public void userEntry() throws Exception
  {
    User user = new User();
    user.setUserName("p3-reg-" + RUN);
    user.setGivenName("Reg");
    user.setFamilyName("Istry");
    UserDbPersister.Default.getInstance().persist(user);
    UserRegistryEntryDbLoader loader = UserRegistryEntryDbLoader.Default.getInstance();
    UserRegistryEntryDbPersister persister = UserRegistryEntryDbPersister.Default.getInstance();
    UserRegistryEntry entry = new UserRegistryEntry("p3-theme-" + RUN, "dark");
    entry.setUserId(user.getId());
    // The required flag and a long value are set so the load below can show that both are stored.
    entry.setIsRequired(true);
    entry.setLongValue("a long value");
    persister.persist(entry);
    UserRegistryEntry loaded = loader.loadByKeyAndUserId(entry.getKey(), user.getId());
    assertTrue(loaded.getIsRequired());
    assertEquals("a long value", loaded.getLongValue());
    loaded.setValue("light");
    persister.persist(loaded);
    // Only this run's key exists, so exactly one entry has the value light.
    assertEquals(1, loader.loadByKeyAndValue(entry.getKey(), "light").size());
    assertEquals("light", loader.loadRegistryByUserId(user.getId()).getValue(entry.getKey()));
    persister.deleteById(entry.getId());
    // As with application entries, a load by key after deletion gives an empty list, not an
    // exception.
    assertTrue(loader.loadByKey(entry.getKey()).isEmpty());
    UserDbPersister.Default.getInstance().deleteById(user.getId());
  }

  @Test
  public void forumEntry() throws Exception
  {
    Forum forum = new Forum();
    forum.setConferenceId(Id.generateId(Conference.DATA_TYPE, 990031));
    forum.setTitle("Registry");
    ForumDbPersister.Default.getInstance().persist(forum);
    ForumRegistryEntryDbLoader loader = ForumRegistryEntryDbLoader.Default.getInstance();
    ForumRegistryEntryDbPersister persister = ForumRegistryEntryDbPersister.Default.getInstance();
    String key = "p3-link-" + RUN;
    // The value ref-1 is the link reference; loadByLinkRefIdAndKey is called with the key first
    // and the reference second.
    ForumRegistryEntry entry = new ForumRegistryEntry(key, "ref-1");
    entry.setForumId(forum.getId());
    persister.persist(entry);
    assertEquals(forum.getId(), loader.loadByLinkRefIdAndKey(key, "ref-1").getForumId());
    // unlike the other loads, a missing link gives null
    assertNull(loader.loadByLinkRefIdAndKey(key, "ref-0"));
    // Changing the value changes the link reference, so the check below reads it by key and forum
    // instead.
    entry.setValue("ref-2");
    persister.persist(entry);
    assertEquals("ref-2", loader.loadByKeyAndForumId(key, forum.getId()).getValue());
    assertEquals(1, loader.loadByKey(key).size());
    persister.deleteById(entry.getId());
    assertGone(() -> loader.loadById(entry.getId()));
    ForumDbPersister.Default.getInstance().deleteById(forum.getId());
  }

  @Test
  public void fileEntry() throws Exception
  {
    // The file is attached to this clock-made content id, between 10001 and 189999, and the
    // cleanup deletes the file through it.
    Id entityId = Id.generateId(Content.DATA_TYPE, 100000 + (int) (System.nanoTime() % 90000));
    EntityContentFile file = new EntityContentFile();
    file.setEntityId(entityId);
    file.setName("reg.txt");
    file.setLinkName("reg.txt");
    file.setXythosId("p3-reg-" + RUN);
    file.setLinkType("EMBED");
    EntityContentFileDbPersister.Default.getInstance().persist(file);
    FileRegistryEntryDbLoader loader = FileRegistryEntryDbLoader.Default.getInstance();
    FileRegistryEntryDbPersister persister = FileRegistryEntryDbPersister.Default.getInstance();
    FileRegistryEntry entry = new FileRegistryEntry("mime", "text/plain");
    entry.setFileId(file.getId());
    // The entry hangs off the id that persist gave the file row.
    persister.persist(entry);
    assertEquals("text/plain", loader.loadById(entry.getId()).getValue());
    entry.setValue("text/html");
    persister.persist(entry);
    assertEquals("text/html", loader.loadByKeyAndFileId("mime", file.getId()).getValue());
    persister.deleteByKeyAndFileId("mime", file.getId());
    // After deleting by key and file, the file's registry is still returned but holds no mime
    // entry, so getEntry gives null.
    assertNull(loader.loadRegistryByFileId(file.getId()).getEntry("mime"));
    EntityContentFileDbPersister.Default.getInstance().deleteByEntityId(entityId);
  }

  @Test
  public void systemConfigInAdminDatabase() throws Exception
  {
    SystemConfigRegistryDbLoader loader = SystemConfigRegistryDbLoader.Default.getInstance();
    SystemConfigRegistryDbPersister persister = SystemConfigRegistryDbPersister.Default.getInstance();
    SystemConfigRegistry config = new SystemConfigRegistry();
    config.setHostName("p3-host-" + RUN);
    // The properties travel as one string and are compared whole.
    config.setBbConfigProps("bbconfig.a=1");
    persister.persist(config);
    assertEquals("bbconfig.a=1", loader.loadByHostName(config.getHostName()).getBbConfigProps());
    config.setBbConfigProps("bbconfig.a=2");
    persister.persist(config);
    assertEquals("bbconfig.a=2", loader.loadById(config.getId()).getBbConfigProps());
    // loadAll must include this host among all stored configurations.
    assertTrue(loader.loadAll().stream().anyMatch(c -> c.getHostName().equals(config.getHostName())));
    persister.deleteById(config.getId());
    assertGone(() -> loader.loadByHostName(config.getHostName()));
  }

  /**
   * Stores and returns the entry; the returned object carries the id persist assigned, which the
   * test uses for the delete by id.
   */
  private static ApplicationRegistryEntry applicationEntry(String key, String application, String value)
      throws Exception
  {
    ApplicationRegistryEntry entry = new ApplicationRegistryEntry();
    entry.setKey(key);
    entry.setApplication(application);
    entry.setValue(value);
    ApplicationRegistryEntryDbPersister.Default.getInstance().persist(entry);
    return entry;
  }

  /**
   * Supplier.get cannot throw checked exceptions, so this interface lets a lambda call a loader
   * that declares them.
   */
  private interface Load
  {
    Object run() throws Exception;
  }

  /**
   * A normal return from load fails the test; KeyNotFoundException passes; any other exception
   * propagates.
   */
  private static void assertGone(Load load) throws Exception
  {
    try
    {
      load.run();
      fail("entry still there");
    }
    catch (KeyNotFoundException e)
    {
      // removed
    }
  }
}
