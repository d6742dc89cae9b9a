package blackboard.platform.portfolio;

import static blackboard.platform.PlatformTestSupport.insert;
import static blackboard.platform.PlatformTestSupport.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.SearchOperator;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.DeploymentManager;
import blackboard.platform.deployment.service.DeploymentManagerFactory;
import blackboard.platform.deployment.service.internal.InternalDeploymentManagerFactory;
import blackboard.platform.deployment.util.DeploymentEntitlementUtil;
import blackboard.platform.deployment.util.MessageDisplayUtil;
import blackboard.platform.portfolio.service.ContextDiscoveryQuery;
import blackboard.platform.portfolio.service.EPortfolioTemplateManagerEx;
import blackboard.platform.portfolio.service.EPortfolioTemplateManagerExFactory;
import blackboard.platform.portfolio.service.EPortfolioTemplateSearch;
import blackboard.platform.portfolio.service.EPortfolioTemplateView;
import blackboard.platform.portfolio.service.PortfolioHasProxiesException;
import blackboard.platform.portfolio.service.impl.EPortfolioInstrumentType;
import blackboard.platform.workctx.WorkContext;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.platform.workctx.service.WorkContextInfoDbLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An e-portfolio template saved in an outcomes course context is found by a user's
 * discovery search and by the search of the course's parent context (CHILD), with the context it
 * belongs to (a title with a colon kept whole), its reports link and its manage-deployments link
 * (the "Caliper" URL manager of the extension registry); a template deployed into another context
 * (a proxy) cannot be removed, and removing it then removes its own deployments. The work
 * contexts and the course context belong to the outcomes module that is not in the tree: the test
 * writes those rows itself (the reports navigation item is seeded). A deployment of the template
 * resolves the context owner variable of its messages to the context's title.
 */
public class EPortfolioTemplateTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void templateIsDiscoveredWithItsContext() throws Exception
  {
    long n = System.nanoTime();
    int parentCtx = insert("INSERT INTO work_ctx (dtmodified) VALUES (NOW())");
    int courseCtx = insert("INSERT INTO work_ctx (dtmodified) VALUES (NOW())");
    insert("INSERT INTO x_work_ctx (ancestor_pk1, descendant_pk1, distance) VALUES (?, ?, 1)", parentCtx, courseCtx);
    int course = insert("INSERT INTO clp_course (work_ctx_pk1, title) VALUES (?, ?)", courseCtx, "Intro: Course " + n);
    int unit = insert("INSERT INTO clp_operating_unit (work_ctx_pk1, title) VALUES (?, ?)", parentCtx, "Unit " + n);

    EPortfolioTemplateManagerEx mgr = EPortfolioTemplateManagerExFactory.getInstance();
    EPortfolioTemplate template = new EPortfolioTemplate();
    template.setTitle("Capstone " + n);
    template.setName("capstone-" + n);
    template.setWorkContextId(Id.generateId(WorkContext.DATA_TYPE, courseCtx));
    mgr.persist(template);
    assertFalse(mgr.hasDeployments(template));

    EPortfolioTemplateSearch discovery = EPortfolioTemplateSearch.newDiscoveryInstance(Id.generateId(User.DATA_TYPE, 1));
    discovery.addCriteria(EPortfolioTemplateSearch.SearchField.NAME, SearchOperator.Equals, template.getName());
    List<EPortfolioTemplateView> found = mgr.search(discovery);
    assertEquals(1, found.size());
    EPortfolioTemplateView view = found.get(0);
    assertEquals(template.getId(), view.getTemplate().getId());
    assertEquals("Intro: Course " + n, view.getWorkContextTitle());
    assertEquals("clp_crs_id", view.getWorkContextParameterName());
    assertEquals("/webapps/caliper/execute/reporting/displayDefinitions?prtfl_template_id="
        + template.getId().toExternalString(), view.getReportsUrl());
    assertTrue(view.getDeploymentUrl().contains("instrumentKey=" + template.getInstrumentKey()));

    EPortfolioTemplateSearch child = EPortfolioTemplateSearch.newContextInstance(
        Id.generateId(WorkContext.DATA_TYPE, unit), "Unit " + n, ContextDiscoveryQuery.ContextType.OPERATING_UNIT,
        Id.generateId(WorkContext.DATA_TYPE, parentCtx), Id.generateId(User.DATA_TYPE, 1),
        ContextDiscoveryQuery.HierarchyType.CHILD);
    child.addCriteria(EPortfolioTemplateSearch.SearchField.NAME, SearchOperator.Equals, template.getName());
    found = mgr.search(child);
    assertEquals(1, found.size());
    assertTrue(found.get(0).isChild());
    assertEquals(0, found.get(0).getDeploymentCount());
    assertEquals(course, found.get(0).getOwnerId());

    // The instrument_context.owner variable of a deployment's message resolves to the title of
    // the template's work context (WorkContextInfoDbLoader, view work_ctx_info).
    Deployment d = deploy(template, courseCtx);
    assertEquals("Owner: Intro: Course " + n,
                 MessageDisplayUtil.resolveVariables("Owner: @X@instrument_context.owner@X@", null, null, d, null));
    // Entitlement uids (the registered EntitlementResolverBuilder): a deployment's name its work
    // context's owner type and its instrument, a template entitlement the given context's type.
    assertEquals("course.portfolio.deployment.VIEW",
                 DeploymentEntitlementUtil.getEntitlementUid(d.getId(), DeploymentEntitlementUtil.EntitlementType.View));
    assertEquals("operating_unit.portfolio.deployment.CREATE", EPortfolioTemplateManagerEx.Entitlement.DEPLOYMENT_CREATE
        .getUid(Id.generateId(WorkContext.DATA_TYPE, parentCtx)));

    mgr.deleteById(template.getId());
  }

  /** A work context loaded again after its course was renamed is the same entry of a set. */
  @Test
  public void renamedWorkContextIsFoundInASet() throws Exception
  {
    int ctx = insert("INSERT INTO work_ctx (dtmodified) VALUES (NOW())");
    insert("INSERT INTO clp_course (work_ctx_pk1, title) VALUES (?, ?)", ctx, "Before rename");
    Id id = Id.generateId(WorkContext.DATA_TYPE, ctx);
    Set<WorkContextInfo> seen = new HashSet<WorkContextInfo>();
    seen.add(WorkContextInfoDbLoader.Default.getInstance().loadById(id));
    update("UPDATE clp_course SET title = ? WHERE work_ctx_pk1 = ?", "After rename", ctx);
    assertTrue(seen.contains(WorkContextInfoDbLoader.Default.getInstance().loadById(id)));
  }

  private static Deployment deploy(EPortfolioTemplate template, int workCtx) throws Exception
  {
    Deployment d = new Deployment();
    d.setName("Portfolio deployment " + System.nanoTime());
    d.setInstrumentType(EPortfolioInstrumentType.getInstrumentType().getKey());
    d.setDeploymentCollectionKey(template.getInstrumentKey());
    d.setContextId(Id.generateId(WorkContext.DATA_TYPE, workCtx));
    InternalDeploymentManagerFactory.getInstance().createDeployment(d);
    EPortfolioTemplateManagerExFactory.getInstance().addPortfolioDeployment(template.getId(), d.getId(), null);
    return d;
  }

  @Test
  public void templateWithProxyDeploymentIsNotRemoved() throws Exception
  {
    int ownCtx = insert("INSERT INTO work_ctx (dtmodified) VALUES (NOW())");
    int otherCtx = insert("INSERT INTO work_ctx (dtmodified) VALUES (NOW())");
    EPortfolioTemplateManagerEx mgr = EPortfolioTemplateManagerExFactory.getInstance();
    EPortfolioTemplate template = new EPortfolioTemplate();
    template.setTitle("Proxied " + System.nanoTime());
    template.setWorkContextId(Id.generateId(WorkContext.DATA_TYPE, ownCtx));
    mgr.persist(template);
    Deployment own = deploy(template, ownCtx);
    assertFalse(mgr.hasProxyDeployments(template));
    Deployment proxy = deploy(template, otherCtx);
    assertTrue(mgr.hasProxyDeployments(template));

    try
    {
      mgr.deleteById(template.getId());
      fail("template with a proxy deployment removed");
    }
    catch (PortfolioHasProxiesException expected)
    {
    }
    assertEquals(template.getId(), mgr.loadById(template.getId()).getId());

    DeploymentManager deployments = DeploymentManagerFactory.getInstance();
    deployments.removeDeployment(proxy.getId());
    mgr.deleteById(template.getId());
    assertNull(deployments.getDeployment(own.getId()));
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
