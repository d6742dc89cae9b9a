/*
 * deployToEmailList creates an available template and a Created e-mail deployment. It also
 * generates a recipient list from a temporary file of two addresses and maps that list to the
 * deployment. The first test starts, reminds and stops the deployment, checking status and pending
 * responses at each step. The second gives a scheduled start five minutes in the past and leaves
 * the start to the scheduling run. status and pending reload the deployment or its responses on
 * every call, so each assertion sees stored state.
 */
package blackboard.platform.deployment;

import static org.junit.Assert.assertEquals;

import blackboard.data.BbFile;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.deployment.service.DeploymentListAutoGeneratorFactory;
import blackboard.platform.deployment.service.DeploymentManagerFactory;
import blackboard.platform.deployment.service.DeploymentReminderManagerFactory;
import blackboard.platform.deployment.service.DeploymentReminderResult;
import blackboard.platform.deployment.service.DeploymentSchedulingManagerFactory;
import blackboard.platform.deployment.service.InternalResponseManagerFactory;
import blackboard.platform.deployment.service.internal.InternalDeploymentManager;
import blackboard.platform.deployment.service.internal.InternalDeploymentManagerFactory;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerFactory;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaInstrumentType;
import blackboard.platform.listmanager.MaterializedList;
import blackboard.platform.listmanager.RecipientListMapping;
import blackboard.platform.listmanager.service.RecipientListMappingDbPersister;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A deployment of an evidence-area template to an e-mail list is created, started
 * (one pending response per address) and stopped (complete, unanswered responses dropped);
 * a deployment whose scheduled start has passed is started by the scheduling run; an
 * on-demand reminder goes to the pending responses of a running deployment only.
 */
public class DeploymentLifecycleTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  /** A created deployment of a new template, sent by e-mail to a list of two addresses. */
  private static Deployment deployToEmailList(Calendar scheduledStart) throws Exception
  {
    EvidenceAreaTemplate template = new EvidenceAreaTemplate();
    template.setTitle("Deployed artifact " + System.nanoTime());
    template.setAvailable(true);
    EvidenceAreaTemplateManagerFactory.getInstance().persist(template);

    Deployment d = new Deployment();
    d.setName("Lifecycle " + System.nanoTime());
    d.setInstrumentType(EvidenceAreaInstrumentType.getInstrumentType().getKey());
    d.setDeploymentCollectionKey(template.getInstrumentKey());
    d.setIsEmailDeployment(true);
    d.setEmailFrom("deployer@example.com");
    // A null start means no schedule, so the first test must start the deployment itself.
    d.setScheduledStartDate(scheduledStart);
    InternalDeploymentManagerFactory.getInstance().createDeployment(d);

    // The file is removed when the JVM exits; its name only labels the BbFile.
    File file = File.createTempFile("p8-recipients", ".txt");
    file.deleteOnExit();
    FileWriter w = new FileWriter(file);
    // Two lines give two addresses, which the tests expect to become two pending responses once
    // the deployment starts.
    w.write("x@example.com\ny@example.com\n");
    w.close();
    MaterializedList list = DeploymentListAutoGeneratorFactory.getInstance()
        .generateEmailList(d.getName(), Arrays.asList(new BbFile(file, file.getName())), null);
    // Links the generated list to the deployment, so the list is the one the start works from.
    RecipientListMappingDbPersister.Default.getInstance().persist(new RecipientListMapping(list.getId(), d.getId()), null);
    return d;
  }

  private static Deployment.Status status(Deployment d)
  {
    return DeploymentManagerFactory.getInstance().getDeployment(d.getId()).getStatus();
  }

  private static int pending(Deployment d)
  {
    // Counts the deployment's Pending responses in the CALIPER_SUBSYSTEM response manager.
    return InternalResponseManagerFactory.getInstance(InternalResponseManagerFactory.CALIPER_SUBSYSTEM)
        .getResponses(d.getId(), Response.Status.Pending, null).size();
  }

  @Test
  public void deploymentIsCreatedStartedAndStopped() throws Exception
  {
    Deployment d = deployToEmailList(null);
    assertEquals(Deployment.Status.Created, status(d));

    InternalDeploymentManager mgr = InternalDeploymentManagerFactory.getInstance();
    mgr.startDeployment(d.getId());
    assertEquals(Deployment.Status.Deployed, status(d));
    assertEquals(2, pending(d));

    DeploymentReminderResult reminded = DeploymentReminderManagerFactory.getInstance().sendReminders(
        Arrays.asList(d.getId()), new OneTimeReminder("deployer@example.com", "Reminder", "Please answer", "Open")).get(0);
    assertEquals(DeploymentReminderResult.Status.Success, reminded.getStatus());
    // Both pending responses are expected as recipients of the reminder.
    assertEquals(2, reminded.getRecipientCount());

    mgr.stopDeployment(d.getId());
    // After the stop the same reminder must come back NotDeployed, since reminders go to running
    // deployments only.
    assertEquals(DeploymentReminderResult.Status.NotDeployed, DeploymentReminderManagerFactory.getInstance().sendReminders(
        Arrays.asList(d.getId()), new OneTimeReminder("deployer@example.com", "Reminder", "Please answer", "Open")).get(0).getStatus());
    assertEquals(Deployment.Status.Complete, status(d));
    // Stopping is expected to drop the unanswered responses, so none stay pending.
    assertEquals(0, pending(d));
  }

  @Test
  public void scheduledDeploymentIsStartedByTheSchedulingRun() throws Exception
  {
    Calendar past = Calendar.getInstance();
    // Five minutes before now, so the start time has already passed when the scheduling run checks
    // it.
    past.add(Calendar.MINUTE, -5);
    Deployment d = deployToEmailList(past);

    DeploymentSchedulingManagerFactory.getInstance().runScheduledDeployments();
    assertEquals(Deployment.Status.Deployed, status(d));
    assertEquals(2, pending(d));
  }
}
