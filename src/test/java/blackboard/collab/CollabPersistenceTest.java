/*
 * Writes virtual classroom rows through the persisters and reads them back through the loaders
 * against the test database. One test chains a server, a session and an archive by their ids and
 * checks that the archive is gone once the session is deleted. The other saves two available
 * sessions of one course and checks that the date range alone decides which one the
 * available-sessions loader returns. Each test deletes the rows it made.
 */
package blackboard.collab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import blackboard.collab.data.CollabArchiveDescriptor;
import blackboard.collab.data.CollabSession;
import blackboard.collab.persist.CollabArchiveDescriptorDbLoader;
import blackboard.collab.persist.CollabArchiveDescriptorDbPersister;
import blackboard.collab.persist.CollabSessionDbLoader;
import blackboard.collab.persist.CollabSessionDbPersister;
import blackboard.collab.vc.data.VcServer;
import blackboard.collab.vc.persist.VcServerDbPersister;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;

/**
 * Virtual classroom rows: a server, a session on it and the session's archive, through the bound
 * persisters and the archive loader; deleting the session takes its archives (collab_session_rm).
 */
public class CollabPersistenceTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void sessionWithArchive() throws Exception
  {
    VcServer server = new VcServer();
    server.setHost("localhost");
    server.setTcpPort(8010);
    // Persisting fills in the server's id, which the session then refers to.
    VcServerDbPersister.Default.getInstance().persist(server);
    assertTrue(server.getId().isSet());

    CollabSession session = new CollabSession();
    session.setTitle("Office hours");
    // The course id is built from a number only; no course row is created for it.
    session.setCourseId(Id.generateId(Course.DATA_TYPE, 990002));
    session.setVcServerId(server.getId());
    session.setStartDate(Calendar.getInstance());
    CollabSessionDbPersister.Default.getInstance().persist(session);

    CollabArchiveDescriptor archive = new CollabArchiveDescriptor();
    archive.setCollabSessionId(session.getId());
    archive.setTitle("Recording 1");
    archive.setCreateDate(Calendar.getInstance());
    CollabArchiveDescriptorDbPersister.Default.getInstance().persist(archive);
    assertEquals("Recording 1",
        CollabArchiveDescriptorDbLoader.Default.getInstance().loadBySessionId(session.getId()).get(0).getTitle());

    CollabSessionDbPersister.Default.getInstance().deleteById(session.getId());
    assertEquals(0, CollabArchiveDescriptorDbLoader.Default.getInstance().loadBySessionId(session.getId()).size());
    // The server goes last, after the session that referred to it.
    VcServerDbPersister.Default.getInstance().deleteById(server.getId());
  }

  /**
   * Available course sessions are those whose scheduled range holds the database's current time
   * (DateCheck: the function dbo.is_date_in_range); an ended one is left out.
   */
  @Test
  public void availableOnlyWithinScheduledRange() throws Exception
  {
    // The assertion counts every available session of the course, so the id varies between runs to
    // keep rows of an earlier run out; for example a clock reading of 12345 ms gives 12345 % 9000
    // = 3345 and course 993345.
    Id courseId = Id.generateId(Course.DATA_TYPE, 990000 + (int) (System.currentTimeMillis() % 9000));
    Calendar yesterday = Calendar.getInstance();
    yesterday.add(Calendar.DATE, -1);
    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DATE, 1);
    // The open session gets a copy of yesterday as its start, since the same yesterday object
    // becomes the ended session's end.
    CollabSession open = session(courseId, "Open", (Calendar) yesterday.clone(), tomorrow);
    // before is cloned so that moving it back a day leaves yesterday alone; the ended session runs
    // from two days ago to yesterday.
    Calendar before = (Calendar) yesterday.clone();
    before.add(Calendar.DATE, -1);
    CollabSession ended = session(courseId, "Ended", before, yesterday);

    List<CollabSession> available = CollabSessionDbLoader.Default.getInstance().loadAvailableByCourseId(courseId, false);
    // Only the open session, whose range spans now, is returned.
    assertEquals(1, available.size());
    assertEquals("Open", available.get(0).getTitle());
    CollabSessionDbPersister.Default.getInstance().deleteById(open.getId());
    CollabSessionDbPersister.Default.getInstance().deleteById(ended.getId());
  }

  private static CollabSession session(Id courseId, String title, Calendar start, Calendar end) throws Exception
  {
    CollabSession session = new CollabSession();
    session.setTitle(title);
    session.setCourseId(courseId);
    // Every session made here is available, so only its dates separate the two.
    session.setIsAvailable(true);
    session.setStartDate(start);
    session.setEndDate(end);
    CollabSessionDbPersister.Default.getInstance().persist(session);
    return session;
  }
}
