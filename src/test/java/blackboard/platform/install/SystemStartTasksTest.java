/*
 * Checks two things that exist once the platform has started. The first is that the task manager
 * has registered the timer task keyed "bb.session.invalidation". The second is that a row written
 * straight into system_history on the administration connection comes back from the system history
 * manager. Both tests depend on the start made once for the class.
 */
package blackboard.platform.install;

import static org.junit.Assert.*;

import blackboard.db.ConnectionManager;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.impl.services.task.TaskManagerServiceFactory;
import blackboard.platform.install.impl.SystemHistoryManagerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Timer tasks of the task file, registered by the task manager at the start; the
 * system history of the administration store.
 */
public class SystemStartTasksTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void tasksOfTheTaskFileAreRegistered()
  {
    boolean found = false;
    for (TaskDescriptor t : TaskManagerServiceFactory.getInstance().getRegisteredTasks())
    {
      // The OR-assignment keeps found true once any registered task has the key, without leaving
      // the loop.
      found |= "bb.session.invalidation".equals(t.getKey());
    }
    assertTrue(found);
  }

  @Test
  public void systemHistoryListsTheInstalls() throws Exception
  {
    // The version is unique to this run, so the check can't pass on a row left by an earlier run.
    String version = "test-" + System.nanoTime();
    Connection con = ConnectionManager.getAdministrationConnection();
    try
    {
      PreparedStatement ps = con.prepareStatement(
          "insert into system_history (install_date, install_type, bbuid, install_version) values (now(), ?, ?, ?)");
      ps.setString(1, "install");
      ps.setString(2, "bb_bb60");
      ps.setString(3, version);
      ps.executeUpdate();
      ps.close();
    }
    finally
    {
      // The connection is released in finally, even when the insert throws.
      ConnectionManager.releaseAdministrationConnection(con);
    }
    boolean found = false;
    for (SystemHistoryEntry e : SystemHistoryManagerFactory.getInstance().getSystemHistory())
    {
      // Entries are matched by version alone; the install type and bbuid written above are not
      // checked.
      found |= version.equals(e.getVersion());
    }
    assertTrue(found);
  }
}
