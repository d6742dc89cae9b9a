/*
 * Exercises the evidence-area template manager on the platform PlatformTestSupport.start prepares.
 * The tests cover a persist, load and delete round trip, a public instant-evaluation template
 * checked against a user's listing, and a discovery search. The search finds a template placed in
 * a course context whose rows are written with raw SQL inserts. Titles carry System.nanoTime, so
 * templates of earlier runs never match.
 */
package blackboard.platform.evidencearea;

import static blackboard.platform.PlatformTestSupport.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.SearchOperator;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManager;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerExFactory;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerFactory;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateSearch;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateView;
import blackboard.platform.workctx.WorkContext;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An evidence-area template is saved, read back and removed through its manager; one in
 * a course context (rows of the outcomes module, written by the test) is found by a user's
 * discovery search with its context and the seeded reports link.
 */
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
    // Persisting sets the id that the load and delete below use.
    mgr.persist(template);

    EvidenceAreaTemplate loaded = mgr.loadById(template.getId());
    assertEquals(template.getTitle(), loaded.getTitle());
    assertTrue(loaded.isAvailable());

    mgr.deleteById(template.getId());
    // After the delete, loading must throw KeyNotFoundException; fail is reached only if it still
    // returns a template.
    try
    {
      mgr.loadById(template.getId());
      fail("removed template still loads");
    }
    catch (KeyNotFoundException expected)
    {
    }
  }

  @Test
  public void instantEvaluationTemplateIsLeftOutWithoutASearchField() throws Exception
  {
    EvidenceAreaTemplateManager mgr = EvidenceAreaTemplateManagerFactory.getInstance();
    EvidenceAreaTemplate template = new EvidenceAreaTemplate();
    template.setTitle("Instant " + System.nanoTime());
    template.setPublic(true);
    template.setInstantEvalInd(true);
    mgr.persist(template);

    // Passes when the new template is absent from the results, including when the results are
    // empty.
    for (Instrument found : mgr.loadByUserIdAndInstantEvaInd(Id.generateId(User.DATA_TYPE, 1), null, null, null))
    {
      assertFalse(template.getId().equals(found.getId()));
    }
    // Reached, and the template deleted, only if the loop found no match.
    mgr.deleteById(template.getId());
  }

  @Test
  public void templateInCourseContextIsDiscovered() throws Exception
  {
    long n = System.nanoTime();
    // insert returns the generated key, which becomes the work context id of the course row and of
    // the template.
    int courseCtx = insert("INSERT INTO work_ctx (dtmodified) VALUES (NOW())");
    // This course row gives the work context title that the search view reports below.
    insert("INSERT INTO clp_course (work_ctx_pk1, title) VALUES (?, ?)", courseCtx, "Course " + n);
    EvidenceAreaTemplate template = new EvidenceAreaTemplate();
    template.setTitle("Artifact " + n);
    template.setWorkContextId(Id.generateId(WorkContext.DATA_TYPE, courseCtx));
    EvidenceAreaTemplateManagerFactory.getInstance().persist(template);

    EvidenceAreaTemplateSearch discovery = EvidenceAreaTemplateSearch.newDiscoverySearch(Id.generateId(User.DATA_TYPE, 1));
    // Equals on the run's unique title, so exactly one template matches.
    discovery.addCriteria(EvidenceAreaTemplateSearch.SearchField.TITLE, SearchOperator.Equals, template.getTitle());
    List<EvidenceAreaTemplateView> found = EvidenceAreaTemplateManagerExFactory.getInstance().search(discovery);
    assertEquals(1, found.size());
    assertEquals("Course " + n, found.get(0).getWorkContextTitle());
    // The reports link ends with the template's external id string.
    assertEquals("/webapps/caliper/execute/reporting/displayDefinitions?clp_evidencearea_template_id="
        + template.getId().toExternalString(), found.get(0).getReportsUrl());
    // Deleted only after every assertion passes; the SQL-inserted context and course rows stay.
    EvidenceAreaTemplateManagerFactory.getInstance().deleteById(template.getId());
  }
}
