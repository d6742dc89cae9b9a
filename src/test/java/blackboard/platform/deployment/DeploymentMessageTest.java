/*
 * For one deployment persisted directly, checks message display and the entitlement uid. Message
 * display substitutes the deployment name and appends a link, or shows only the underlined label
 * when no URL is given. The entitlement uid for Start is checked while the deployment has no work
 * context. Last, one e-mail list file is added to the deployment and read back.
 */
package blackboard.platform.deployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.data.BbFile;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.deployment.service.internal.DeploymentDbPersister;
import blackboard.platform.deployment.util.DeploymentEntitlementUtil;
import blackboard.platform.deployment.util.DeploymentFileUtil;
import blackboard.platform.deployment.util.MessageDisplayUtil;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerFactory;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaInstrumentType;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Message variables, the link shown when no URL is known yet (preview), the entitlement key
 * of a deployment, and its e-mail-list files.
 */
public class DeploymentMessageTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void messageEntitlementAndFilesOfADeployment() throws Exception
  {
    EvidenceAreaTemplate template = new EvidenceAreaTemplate();
    template.setTitle("Artifact " + System.nanoTime());
    EvidenceAreaTemplateManagerFactory.getInstance().persist(template);
    Deployment d = new Deployment();
    d.setName("Messages " + System.nanoTime());
    d.setInstrumentType(EvidenceAreaInstrumentType.getInstrumentType().getKey());
    d.setDeploymentCollectionKey(template.getInstrumentKey());
    DeploymentDbPersister.Default.getInstance().persist(d, null);

    // For a deployment named "Messages 42", the result is "Dear user of Messages 42" followed by
    // <br> and an anchor to the given URL with the label "Open".
    String shown = MessageDisplayUtil.displayMessage("Dear user of @X@deployment.name@X@", "Open", "http://localhost/x", d, null);
    assertEquals("Dear user of " + d.getName() + "<br><a href=\"http://localhost/x\">Open</a>", shown);
    // With a null URL the label is underlined but has no anchor.
    assertEquals("<u>Open</u>", MessageDisplayUtil.displayInstrumentLink("Open", null));
    // A deployment without a work context: no component serves the context variable, so it stays;
    // the instrument is named.
    assertEquals("@X@workContextEntitlement.context@X@.evidence_area.deployment.start.EXECUTE",
        DeploymentEntitlementUtil.getEntitlementUid(d.getId(), DeploymentEntitlementUtil.EntitlementType.Start));

    File file = File.createTempFile("p8-list", ".txt");
    file.deleteOnExit();
    FileWriter w = new FileWriter(file);
    w.write("a@example.com\n");
    w.close();
    // The BbFile is given the name "list.txt", and that name, not the temporary file's name, is
    // expected back.
    DeploymentFileUtil.addEmailFiles(d, Arrays.asList(new BbFile(file, "list.txt")));
    List<BbFile> files = DeploymentFileUtil.getBbFiles(d);
    assertEquals(1, files.size());
    assertEquals("list.txt", files.get(0).getFilename());
    // The file holds one address line, so at least one non-empty file is expected.
    assertTrue(DeploymentFileUtil.hasNonEmptyFile(d));
  }
}
