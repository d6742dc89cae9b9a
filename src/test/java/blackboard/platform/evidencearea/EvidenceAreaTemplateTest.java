package blackboard.platform.evidencearea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.persist.KeyNotFoundException;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManager;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/** P8-19/24: an evidence-area template is saved, read back and removed through its manager. */
public class EvidenceAreaTemplateTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void templateIsSavedLoadedAndRemoved() throws Exception
  {
    EvidenceAreaTemplateManager mgr = EvidenceAreaTemplateManagerFactory.getInstance();
    EvidenceAreaTemplate template = new EvidenceAreaTemplate();
    template.setTitle("Artifact " + System.nanoTime());
    template.setDescription("Evidence of practice");
    template.setAvailable(true);
    mgr.persist(template);

    EvidenceAreaTemplate loaded = mgr.loadById(template.getId());
    assertEquals(template.getTitle(), loaded.getTitle());
    assertTrue(loaded.isAvailable());

    mgr.deleteById(template.getId());
    try
    {
      mgr.loadById(template.getId());
      fail("removed template still loads");
    }
    catch (KeyNotFoundException expected)
    {
    }
  }
}
