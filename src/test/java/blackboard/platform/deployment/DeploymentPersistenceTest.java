/*
 * newDeployment persists a deployment directly, with a given status, anonymity, plain-text
 * feedback and a start two days ago. One test reads it back with its response counts. Another
 * checks that a contact update keeps the row of a user present in both lists and replaces the
 * rest. The last checks which reminders getActiveReminders returns.
 */
package blackboard.platform.deployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.base.FormattedText;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.deployment.service.impl.DeploymentContactDAO;
import blackboard.platform.deployment.service.impl.DeploymentReminderDAO;
import blackboard.platform.deployment.service.impl.ResponseImpl;
import blackboard.platform.deployment.service.internal.DeploymentDbLoader;
import blackboard.platform.deployment.service.internal.DeploymentDbPersister;
import blackboard.platform.deployment.service.internal.ResponseDbPersister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** Deployment rows, contacts and the due-reminder query. */
public class DeploymentPersistenceTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  private static Deployment newDeployment(Deployment.Status status) throws Exception
  {
    Deployment d = new Deployment();
    d.setName("Deployment " + System.nanoTime());
    // A fixed instrument type and collection key; no template is created for them.
    d.setInstrumentType("blackboard.caliper.evidenceAreaInstrumentManager");
    d.setDeploymentCollectionKey("p8-test");
    d.setStatus(status);
    d.setIsAnonymous(true);
    d.setSubmittedFeedback(new FormattedText("Thanks", FormattedText.Type.PLAIN_TEXT));
    Calendar start = Calendar.getInstance();
    // A start two days back makes a one-day reminder due and a five-day reminder not yet due.
    start.add(Calendar.DAY_OF_MONTH, -2);
    d.setStartDate(start);
    DeploymentDbPersister.Default.getInstance().persist(d, null);
    return d;
  }

  private static Id userId(int pk1) throws Exception
  {
    // Ids come from the persistence manager for User.DATA_TYPE; no user rows are created.
    return PersistenceServiceFactory.getInstance().getDbPersistenceManager().generateId(User.DATA_TYPE, pk1);
  }

  @Test
  public void deploymentIsReadBackWithItsResponseCounts() throws Exception
  {
    Deployment d = newDeployment(Deployment.Status.Created);
    ResponseDbPersister rp = ResponseDbPersister.Default.getInstance();
    rp.persist(new ResponseImpl(d.getId(), null, Response.Status.Pending, "a@example.com"), null);
    // One pending and one received response: the test expects a response count of 1 (received) and
    // a recipient count of 2 (all responses).
    rp.persist(new ResponseImpl(d.getId(), null, Response.Status.Received, "b@example.com"), null);

    Deployment loaded = DeploymentDbLoader.Default.getInstance().loadById(d.getId());
    assertEquals(d.getName(), loaded.getName());
    assertEquals(Deployment.Status.Created, loaded.getStatus());
    assertTrue(loaded.getIsAnonymous());
    assertEquals("Thanks", loaded.getSubmittedFeedback().getText());
    assertEquals(1, loaded.getResponseCount());
    assertEquals(2, loaded.getRecipientCount());
  }

  @Test
  public void contactUpdateKeepsSameUserAndReplacesOthers() throws Exception
  {
    Deployment d = newDeployment(Deployment.Status.Created);
    DeploymentContactDAO dao = DeploymentContactDAO.get();
    // The first update sets users 1 and 2; the row id of user 2 is kept to compare against later.
    dao.updateByDeployment(d, Arrays.asList(contact(d, 1), contact(d, 2)));
    Id keptRow = null;
    for (DeploymentContact c : dao.loadByDeployment(d))
    {
      if (c.getUserId().equals(userId(2)))
      {
        keptRow = c.getId();
      }
    }

    // The second update lists users 2 and 3, so user 1 is dropped and user 3 added. User 2 must
    // keep the same row id.
    dao.updateByDeployment(d, Arrays.asList(contact(d, 2), contact(d, 3)));
    Set<Id> users = new HashSet<Id>();
    for (DeploymentContact c : dao.loadByDeployment(d))
    {
      users.add(c.getUserId());
      if (c.getUserId().equals(userId(2)))
      {
        assertEquals(keptRow, c.getId());
      }
    }
    assertEquals(new HashSet<Id>(Arrays.asList(userId(2), userId(3))), users);
  }

  private static DeploymentContact contact(Deployment d, int userPk1) throws Exception
  {
    DeploymentContact c = new DeploymentContact();
    c.setDeploymentId(d.getId());
    c.setUserId(userId(userPk1));
    return c;
  }

  @Test
  public void onlyDueRemindersOfRunningDeploymentsAreActive() throws Exception
  {
    Deployment running = newDeployment(Deployment.Status.Deployed);
    Deployment created = newDeployment(Deployment.Status.Created);
    DeploymentReminderDAO dao = DeploymentReminderDAO.get();
    // Four cases on a deployment started two days ago. due is one day after start on a running
    // deployment. notYet is five days after start. notRunning belongs to a Created deployment.
    // sent is due but already has lastSent.
    DeploymentReminder due = reminder(running, 1);
    DeploymentReminder notYet = reminder(running, 5);
    DeploymentReminder notRunning = reminder(created, 1);
    DeploymentReminder sent = reminder(running, 1);
    sent.setLastSent(Calendar.getInstance());
    for (DeploymentReminder r : Arrays.asList(due, notYet, notRunning, sent))
    {
      dao.persist(r);
    }

    List<Id> active = new ArrayList<Id>();
    for (DeploymentReminder r : dao.getActiveReminders())
    {
      active.add(r.getId());
    }
    assertTrue(active.contains(due.getId()));
    // Only the due reminder qualifies; the other three must each be absent.
    assertTrue(!active.contains(notYet.getId()) && !active.contains(notRunning.getId()) && !active.contains(sent.getId()));
  }

  /**
   * Builds a reminder without persisting it and with no lastSent, relative to the deployment's
   * start in days.
   */
  private static DeploymentReminder reminder(Deployment d, int daysAfterStart)
  {
    DeploymentReminder r = new DeploymentReminder();
    r.setDeploymentId(d.getId());
    r.setSendTimeBase(DeploymentReminder.TimeBase.AfterDeploymentStart);
    r.setSendTimeUnits(DeploymentReminder.TimeUnits.Day);
    r.setSendTimeRelative(daysAfterStart);
    r.setSubject("Reminder");
    r.setMessage("Please answer");
    return r;
  }
}
