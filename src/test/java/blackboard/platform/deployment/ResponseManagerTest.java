/*
 * Checks the deployment response services against a started platform. It covers three things: the
 * instrument manager for the evidence-area instrument type, responses generated from an uploaded
 * e-mail list, and when a response validates and registers. Each test saves its own deployments
 * through newDeployment and then works through the Caliper internal response manager. Validation
 * results depend on the deployment's status, and registration results depend on whether the
 * response was already registered.
 */
package blackboard.platform.deployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.data.BbFile;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.deployment.service.DeploymentListAutoGeneratorFactory;
import blackboard.platform.deployment.service.InstrumentManagerFactory;
import blackboard.platform.deployment.service.InternalResponseManager;
import blackboard.platform.deployment.service.InternalResponseManagerFactory;
import blackboard.platform.deployment.service.ResponseManager;
import blackboard.platform.deployment.service.impl.ResponseImpl;
import blackboard.platform.deployment.service.internal.DeploymentDbPersister;
import blackboard.platform.deployment.service.internal.ResponseDbPersister;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaInstrumentType;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaTemplateManagerImpl;
import blackboard.platform.listmanager.MaterializedList;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Instrument lookup, e-mail list from an uploaded file, responses for it, and the
 * response registration rules, through the registered "Caliper" managers.
 */
public class ResponseManagerTest
{
  /**
   * Starts the platform once for the class, before any of the persisters and factories below are
   * used.
   */
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  /**
   * Builds and saves a deployment of the evidence-area instrument type in the given status;
   * callers read getId after this returns, so the id comes from the persist call.
   */
  private static Deployment newDeployment(Deployment.Status status) throws Exception
  {
    Deployment d = new Deployment();
    // The nanoTime suffix keeps names distinct between calls, and the name is also passed to
    // generateEmailList as the list's name.
    d.setName("Responses " + System.nanoTime());
    d.setInstrumentType(EvidenceAreaInstrumentType.getInstrumentType().getKey());
    d.setStatus(status);
    DeploymentDbPersister.Default.getInstance().persist(d, null);
    return d;
  }

  @Test
  public void instrumentManagerIsFoundByInstrumentType()
  {
    assertTrue(InstrumentManagerFactory.getInstance(EvidenceAreaInstrumentType.getInstrumentType())
               instanceof EvidenceAreaTemplateManagerImpl);
  }

  @Test
  public void emailListGivesOneResponsePerAddressOnce() throws Exception
  {
    File file = File.createTempFile("p8-emails", ".txt");
    // The temp file is removed when the JVM exits, not when the test ends.
    file.deleteOnExit();
    FileWriter w = new FileWriter(file);
    w.write("a@example.com\nb@example.com\na@example.com\n");
    w.close();
    Deployment d = newDeployment(Deployment.Status.Deployed);

    MaterializedList list = DeploymentListAutoGeneratorFactory.getInstance()
        .generateEmailList(d.getName(), Arrays.asList(new BbFile(file, file.getName())), null);
    // The Caliper subsystem's manager handles both creation and lookup, so the counts below come
    // from the same manager.
    InternalResponseManager mgr = InternalResponseManagerFactory.getInstance(InternalResponseManagerFactory.CALIPER_SUBSYSTEM);
    List<Id> lists = Arrays.asList(list.getId());
    // The first call creates one response per distinct address in the list, giving 2.
    assertEquals(2, mgr.createResponsesForEMailMLs(d, lists, new ArrayList<Id>(), null).size());
    // A second call with the same list and deployment returns an empty collection, so addresses
    // that already have a response get no new one.
    assertEquals(0, mgr.createResponsesForEMailMLs(d, lists, new ArrayList<Id>(), null).size());
    // Both responses from the first call remain Pending, and the repeated call added none, so the
    // total stays at 2.
    assertEquals(2, mgr.getResponses(d.getId(), Response.Status.Pending, null).size());
  }

  @Test
  public void responseIsRegisteredOnceWhileItsDeploymentRuns() throws Exception
  {
    InternalResponseManager mgr = InternalResponseManagerFactory.getInstance(InternalResponseManagerFactory.CALIPER_SUBSYSTEM);
    Deployment created = newDeployment(Deployment.Status.Created);
    // The deployment is only Created, so validating this saved response gives
    // DeploymentUnavailable.
    ResponseImpl early = new ResponseImpl(created.getId(), null, Response.Status.Pending, "c@example.com");
    ResponseDbPersister.Default.getInstance().persist(early, null);
    assertEquals(ResponseManager.ValidationResult.DeploymentUnavailable, mgr.validateResponse(early));

    Deployment running = newDeployment(Deployment.Status.Deployed);
    ResponseImpl response = new ResponseImpl(running.getId(), null, Response.Status.Pending, "d@example.com");
    ResponseDbPersister.Default.getInstance().persist(response, null);
    // The same kind of response on a Deployed deployment validates as Success.
    assertEquals(ResponseManager.ValidationResult.Success, mgr.validateResponse(response));
    // The first registration succeeds, and the second for the same id gets ResponseClosedFailure,
    // so a response registers once.
    assertEquals(ResponseManager.RegistrationResult.Success, mgr.registerResponse(response.getId()));
    assertEquals(ResponseManager.RegistrationResult.ResponseClosedFailure, mgr.registerResponse(response.getId()));
    // The response is loaded again through getResponse, so validation sees the stored state after
    // registration and reports ResponseClosed.
    assertEquals(ResponseManager.ValidationResult.ResponseClosed, mgr.validateResponse(mgr.getResponse(response.getId())));
  }
}
