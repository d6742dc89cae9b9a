/*
 * Sets up two users, an evidence-area template and an email deployment of it into a course work
 * context, points the deployment at an advanced list that matches both users by family name,
 * starts it, and then searches responses one user at a time. Order matters: the deployment must
 * exist before it is tied to the template and to the materialized list, and the recipient mapping
 * is in place before startDeployment, which the check of one response per user relies on. The
 * course row for the work context is inserted after the start but before the searches that report
 * its title.
 */
package blackboard.platform.portfolio;

import static blackboard.platform.PlatformTestSupport.insert;
import static org.junit.Assert.assertEquals;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.InternalResponseManagerFactory;
import blackboard.platform.deployment.service.internal.InternalDeploymentManagerFactory;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerExFactory;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerFactory;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaInstrumentType;
import blackboard.platform.listmanager.AdvancedListDefinition;
import blackboard.platform.listmanager.ListCriterion;
import blackboard.platform.listmanager.MaterializedList;
import blackboard.platform.listmanager.RecipientListMapping;
import blackboard.platform.listmanager.service.ListDefinitionManagerFactory;
import blackboard.platform.listmanager.service.RecipientListMappingDbPersister;
import blackboard.platform.listmanager.service.impl.AdvancedMLMemberManagerImpl;
import blackboard.platform.portfolio.service.InstrumentResponseManagerEx;
import blackboard.platform.portfolio.service.InstrumentResponseManagerExFactory;
import blackboard.platform.portfolio.service.InstrumentResponseQuery;
import blackboard.platform.portfolio.service.InstrumentResponseSearch;
import blackboard.platform.portfolio.service.InstrumentResponseView;
import blackboard.platform.workctx.WorkContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An evidence-area deployment in a course context, to an advanced list of two users, is
 * started (a pending response each); each user's open response is found by the instrument response
 * search for that user, with its deployment. The course context belongs to the outcomes module
 * that is not in the tree: the test writes that row itself.
 */
public class InstrumentResponseManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void openResponseOfUserIsFound() throws Exception
  {
    long n = System.nanoTime();
    User[] users = new User[2];
    for (int i = 0; i < users.length; i++)
    {
      users[i] = new User();
      users[i].setUserName("p8-responder-" + i + "-" + n);
      users[i].setGivenName("Pat");
      // Both users share the family name Eight plus n, which the list criterion below selects on,
      // and n keeps users from other runs out.
      users[i].setFamilyName("Eight " + n);
      users[i].setEmailAddress("p8-responder-" + i + "-" + n + "@example.com");
      users[i].setPassword("secret");
      // persist assigns each user's id, which the searches and the response check use later.
      UserDbPersister.Default.getInstance().persist(users[i]);
    }
    EvidenceAreaTemplate template = new EvidenceAreaTemplate();
    template.setTitle("Open artifact " + n);
    template.setAvailable(true);
    EvidenceAreaTemplateManagerFactory.getInstance().persist(template);

    // Derived from the clock into the range 7000000 to 7999999: with n = 123456789, n % 1000000 is
    // 456789 and the id is 7456789, well within int.
    int workCtx = (int) (n % 1000000) + 7000000;
    Deployment d = new Deployment();
    d.setName("Open " + n);
    d.setInstrumentType(EvidenceAreaInstrumentType.getInstrumentType().getKey());
    d.setDeploymentCollectionKey(template.getInstrumentKey());
    d.setContextId(Id.generateId(WorkContext.DATA_TYPE, workCtx));
    d.setIsEmailDeployment(true);
    d.setEmailFrom("deployer@example.com");
    InternalDeploymentManagerFactory.getInstance().createDeployment(d);
    // Ties the deployment to the template by id, so both must already be persisted.
    EvidenceAreaTemplateManagerExFactory.getInstance().addEvidenceAreaDeployment(template.getId(), d.getId(), null);
    AdvancedListDefinition def = new AdvancedListDefinition("Responders " + n, null,
        AdvancedMLMemberManagerImpl.ADVANCED_TYPE_KEY, true, false);
    // Clears the criteria first so that the family-name criterion is the only one that applies.
    def.clearCriteria();
    def.addCriterion(User.DATA_TYPE, "FamilyName", ListCriterion.Operator.EQUAL, "Eight " + n, null);
    ListDefinitionManagerFactory.getInstance().persistAdvancedList(def, new ArrayList<Id>(), new ArrayList<Id>(), false, null);
    // The materialized list's id is what the recipient mapping on the next line points at.
    MaterializedList list = def.materialize("v1", null, null);
    RecipientListMappingDbPersister.Default.getInstance().persist(new RecipientListMapping(list.getId(), d.getId()), null);
    // Started only after the mapping exists, so each listed user is expected to have exactly one
    // pending response.
    InternalDeploymentManagerFactory.getInstance().startDeployment(d.getId());

    // The searches below report this row's title as the work context title.
    insert("INSERT INTO clp_course (work_ctx_pk1, title) VALUES (?, ?)", workCtx, "Course " + n);

    InstrumentResponseManagerEx mgr = InstrumentResponseManagerExFactory.getInstance();
    for (int i = 0; i < users.length; i++)
    {
      // The search is scoped to one user, so exactly one result shows that the other user's
      // response is kept out.
      List<InstrumentResponseView> open = mgr.search(new InstrumentResponseSearch(InstrumentResponseQuery.QueryType.ALL, users[i].getId()));
      assertEquals(1, open.size());
      // Cross-checks through the CALIPER_SUBSYSTEM response manager that the response really
      // belongs to this user.
      assertEquals(users[i].getId(), InternalResponseManagerFactory.getInstance(InternalResponseManagerFactory.CALIPER_SUBSYSTEM)
          .getResponse(open.get(0).getResponseId()).getUserId());
      assertEquals(InstrumentResponseView.InstrumentType.EVIDENCE_AREA, open.get(0).getInstrumentType());
      assertEquals(template.getTitle(), open.get(0).getInstrumentTitle());
      assertEquals("Course " + n, open.get(0).getWorkContextTitle());
      // The deployment found from the response id must be the one created above.
      assertEquals(d.getId(), mgr.getDeploymentForResponse(open.get(0).getResponseId()).getId());
    }
  }
}
