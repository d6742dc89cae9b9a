package blackboard.data.discussionboard.datamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import blackboard.data.course.Course;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.ForumProperties;
import blackboard.data.discussionboard.datamanager.impl.ForumManagerImpl;
import blackboard.persist.Id;
import blackboard.persist.discussionboard.ConferenceDbPersister;
import blackboard.persist.discussionboard.ConferenceOwnerDbPersister;
import blackboard.persist.discussionboard.ForumDbPersister;
import blackboard.platform.PlatformTestSupport;

/**
 * Forum settings kept as forum_registry entries by the forum service: the defaults of a forum
 * without entries (quoting allowed, the rest off), then saved values read back.
 */
public class ForumPropertiesTest
{
  /**
   * Every test needs the platform started once, before any persister or manager is used.
   */
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void defaultsThenSaved() throws Exception
  {
    // A forum needs a conference and a conference needs an owner, so each is persisted before the
    // next can take its id.
    ConferenceOwner owner = new ConferenceOwner();
    owner.setOwnerId(Id.generateId(Course.DATA_TYPE, 990008));
    ConferenceOwnerDbPersister.Default.getInstance().persist(owner);
    Conference conf = new Conference();
    conf.setConferenceOwnerId(owner.getId());
    conf.setTitle("Settings");
    ConferenceDbPersister.Default.getInstance().persist(conf);
    Forum forum = new Forum();
    forum.setConferenceId(conf.getId());
    forum.setTitle("Forum");
    ForumDbPersister.Default.getInstance().persist(forum);
    ForumManager mgr = ForumManagerImpl.getInstance();

    // A forum that was just stored has no registry entries yet, so these values are the defaults.
    ForumProperties fp = mgr.loadPropertiesById(forum.getId());
    assertTrue(fp.getAllowQuote());
    assertFalse(fp.getAllowAnonymous());
    assertEquals("anonymous.label", fp.getAnonymousUser());

    fp.setAllowQuote(false);
    fp.setAllowAnonymous(true);
    mgr.saveProperties(fp);
    // Loading again reads the stored entries, not the object that was just changed.
    fp = mgr.loadPropertiesById(forum.getId());
    assertFalse(fp.getAllowQuote());
    assertTrue(fp.getAllowAnonymous());

    ConferenceDbPersister.Default.getInstance().deleteById(conf.getId());
    ConferenceOwnerDbPersister.Default.getInstance().deleteById(owner.getId());
  }
}
