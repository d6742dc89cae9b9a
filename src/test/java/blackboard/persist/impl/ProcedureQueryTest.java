/*
 * Runs the database's create and remove procedures for a table through InsertProcedureQuery and
 * DeleteProcedureQuery and checks both the call text each builds and the rows it leaves behind.
 * The first test inserts a data source, reads the new key back and deletes by that key. The second
 * test seeds users, roles and two user-role links, then removes them with different named values
 * to show which procedure parameters get bound and which are sent as NULL. The platform must be
 * started once before any query runs.
 */
package blackboard.persist.impl;

import static blackboard.platform.PlatformTestSupport.count;
import static blackboard.platform.PlatformTestSupport.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.datasource.BbDataSource;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.datasource.DataSourceManagerFactory;
import blackboard.platform.integration.service.impl.DataSourceDbMap;
import blackboard.persist.user.impl.UserRoleDbMap;
import blackboard.platform.persistence.PersistenceServiceFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Inserts and deletes through the procedures &lt;table&gt;_cr and &lt;table&gt;_rm, called
 * with the JDBC escape on MySQL; each value is bound to the declared parameter of its name.
 */
public class ProcedureQueryTest
{
  /**
   * The platform, with its persistence manager and data source managers, is started once for the
   * class before any test runs.
   */
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void insertProcedureReturnsTheKeyAndDeleteProcedureRemovesTheRow() throws Exception
  {
    // The database persistence manager runs both queries of this test.
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    BbDataSource ds = new BbDataSource();
    // A nanoTime suffix keeps the batch uid distinct across runs, so the load and the existence
    // checks below see only this run's row.
    String uid = "p1-proc-" + System.nanoTime();
    ds.setBatchUid(uid);
    ds.setDescription("by procedure");

    InsertProcedureQuery insert = new InsertProcedureQuery(DataSourceDbMap.MAP, ds);
    pm.runDbQuery(insert);
    // The call has three placeholders, so every parameter of data_source_cr is bound from the
    // mapped object.
    assertEquals("{call data_source_cr(?, ?, ?)}", insert.getSql());
    // The key produced by the procedure is written back onto the data source, so the Id is set
    // only after the query has run.
    assertTrue(ds.getId().isSet());
    assertEquals(uid, DataSourceManagerFactory.getInstance().loadById(ds.getId()).getBatchUid());

    DeleteProcedureQuery delete = new DeleteProcedureQuery(DataSourceDbMap.MAP);
    // The delete takes only the key, bound under the name "id".
    delete.addParameter("id", ds.getId());
    pm.runDbQuery(delete);
    // The row is looked up again by batch uid; it must be gone after the remove procedure runs.
    assertTrue(!DataSourceManagerFactory.getInstance().isExistingDataSource(uid));
  }

  /**
   * Two callers of user_roles_rm(p_p1, p_users_pk1, p_institution_roles_pk1) with other names in
   * another order: each value reaches the parameter of its name, the others are NULL. A name the
   * procedure does not declare fails the call.
   */
  @Test
  public void eachValueIsBoundToTheParameterOfItsName() throws Exception
  {
    // Each insert helper call below yields an int that is later used as the row's pk1 in Ids and
    // counts.
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    int user = insert("INSERT INTO users (user_id) VALUES (?)", "p1-bind-" + System.nanoTime());
    int role1 = insert("INSERT INTO institution_roles (role_id) VALUES (?)", "p1-bind-1-" + System.nanoTime());
    int role2 = insert("INSERT INTO institution_roles (role_id) VALUES (?)", "p1-bind-2-" + System.nanoTime());
    insert("INSERT INTO user_roles (users_pk1, institution_roles_pk1) VALUES (?, ?)", user, role1);
    // This second link is the one left in place by the first delete and removed by key in the
    // second.
    int kept = insert("INSERT INTO user_roles (users_pk1, institution_roles_pk1) VALUES (?, ?)", user, role2);

    DeleteProcedureQuery byRoleAndUser = new DeleteProcedureQuery(UserRoleDbMap.MAP);
    byRoleAndUser.addParameter("PortalRoleId", Id.generateId(PortalRole.DATA_TYPE, role1));
    byRoleAndUser.addParameter("UserId", Id.generateId(User.DATA_TYPE, user));
    pm.runDbQuery(byRoleAndUser);
    // p_p1 gets no value and is sent as a literal NULL; the two ? carry the user and the role.
    assertEquals("{call user_roles_rm(NULL, ?, ?)}", byRoleAndUser.getSql());
    // Only the link to role1 matched both values, so the link to role2 is still there.
    assertEquals(1, count("SELECT COUNT(*) FROM user_roles WHERE users_pk1 = ?", user));

    DeleteProcedureQuery byKey = new DeleteProcedureQuery(UserRoleDbMap.MAP);
    byKey.addParameter("id", Id.generateId(blackboard.data.user.UserRole.DATA_TYPE, kept));
    pm.runDbQuery(byKey);
    // Only p_p1 is bound here; both foreign-key parameters become NULL.
    assertEquals("{call user_roles_rm(?, NULL, NULL)}", byKey.getSql());
    assertEquals(0, count("SELECT COUNT(*) FROM user_roles WHERE users_pk1 = ?", user));

    DeleteProcedureQuery undeclared = new DeleteProcedureQuery(UserRoleDbMap.MAP);
    // "RowStatus" maps to p_row_status, which user_roles_rm does not declare.
    undeclared.addParameter("RowStatus", 0);
    try
    {
      pm.runDbQuery(undeclared);
      fail("user_roles_rm declares no p_row_status");
    }
    catch (PersistenceException e)
    {
      // The cause's text, not the wrapping exception's, must name the undeclared parameter; it is
      // also the failure message if the check fails.
      assertTrue(String.valueOf(e.getCause()), String.valueOf(e.getCause()).contains("p_row_status"));
    }
  }
}
