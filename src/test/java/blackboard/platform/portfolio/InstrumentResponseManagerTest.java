package blackboard.platform.portfolio;

import static org.junit.Assert.assertEquals;

import blackboard.data.user.User;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.service.impl.ResponseImpl;
import blackboard.platform.deployment.service.internal.DeploymentDbPersister;
import blackboard.platform.deployment.service.internal.ResponseDbPersister;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerExFactory;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerFactory;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaInstrumentType;
import blackboard.platform.portfolio.service.InstrumentResponseManagerEx;
import blackboard.platform.portfolio.service.InstrumentResponseManagerExFactory;
import blackboard.platform.portfolio.service.InstrumentResponseQuery;
import blackboard.platform.portfolio.service.InstrumentResponseSearch;
import blackboard.platform.portfolio.service.InstrumentResponseView;
import blackboard.platform.workctx.WorkContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * P8-23: a user's open response to a running evidence-area deployment in a course context, found
 * by the instrument response search, and its deployment. The course context, the user's person
 * row and its link to the response belong to the outcomes module that is not in the tree: the
 * test writes those rows itself.
 */
public class InstrumentResponseManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  private static int insert(String sql, Object... values) throws Exception
  {
    ConnectionManager cm = BbDatabase.getDefaultInstance().getConnectionManager();
    Connection con = cm.getConnection();
    try (PreparedStatement stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS))
    {
      for (int i = 0; i < values.length; i++)
      {
        stmt.setObject(i + 1, values[i]);
      }
      stmt.executeUpdate();
      ResultSet keys = stmt.getGeneratedKeys();
      keys.next();
      return keys.getInt(1);
    }
    finally
    {
      cm.releaseConnection(con);
    }
  }

  private static int pk1(Id id)
  {
    return ((PkId) id).getPk1();
  }

  @Test
  public void openResponseOfUserIsFound() throws Exception
  {
    long n = System.nanoTime();
    User user = new User();
    user.setUserName("p8-responder-" + n);
    user.setGivenName("Pat");
    user.setFamilyName("Eight");
    user.setPassword("secret");
    UserDbPersister.Default.getInstance().persist(user);
    EvidenceAreaTemplate template = new EvidenceAreaTemplate();
    template.setTitle("Open artifact " + n);
    EvidenceAreaTemplateManagerFactory.getInstance().persist(template);

    int workCtx = (int) (n % 1000000) + 7000000;
    Deployment d = new Deployment();
    d.setName("Open " + n);
    d.setInstrumentType(EvidenceAreaInstrumentType.getInstrumentType().getKey());
    d.setContextId(Id.generateId(WorkContext.DATA_TYPE, workCtx));
    d.setStatus(Deployment.Status.Deployed);
    DeploymentDbPersister.Default.getInstance().persist(d, null);
    EvidenceAreaTemplateManagerExFactory.getInstance().addEvidenceAreaDeployment(template.getId(), d.getId(), null);
    ResponseImpl response = new ResponseImpl(d.getId(), null, Response.Status.Pending, user.getEmailAddress());
    ResponseDbPersister.Default.getInstance().persist(response, null);

    insert("INSERT INTO clp_course (work_ctx_pk1, title) VALUES (?, ?)", workCtx, "Course " + n);
    int person = insert("INSERT INTO clp_person (user_pk1) VALUES (?)", pk1(user.getId()));
    insert("INSERT INTO clp_deployment_response (deployment_response_pk1, clp_person_pk1) VALUES (?, ?)", pk1(response.getId()), person);

    InstrumentResponseManagerEx mgr = InstrumentResponseManagerExFactory.getInstance();
    List<InstrumentResponseView> open = mgr.search(new InstrumentResponseSearch(InstrumentResponseQuery.QueryType.ALL, user.getId()));
    assertEquals(1, open.size());
    assertEquals(InstrumentResponseView.InstrumentType.EVIDENCE_AREA, open.get(0).getInstrumentType());
    assertEquals(template.getTitle(), open.get(0).getInstrumentTitle());
    assertEquals("Course " + n, open.get(0).getWorkContextTitle());
    assertEquals(d.getId(), mgr.getDeploymentForResponse(open.get(0).getResponseId()).getId());
  }
}
