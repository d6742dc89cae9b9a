package blackboard.persist.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.data.datasource.BbDataSource;
import blackboard.persist.BbPersistenceManager;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.datasource.DataSourceManagerFactory;
import blackboard.platform.integration.service.impl.DataSourceDbMap;
import blackboard.platform.persistence.PersistenceServiceFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * P1-8: inserts and deletes through the procedures &lt;table&gt;_cr and &lt;table&gt;_rm, called
 * with the JDBC escape on MySQL.
 */
public class ProcedureQueryTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void insertProcedureReturnsTheKeyAndDeleteProcedureRemovesTheRow() throws Exception
  {
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    BbDataSource ds = new BbDataSource();
    String uid = "p1-proc-" + System.nanoTime();
    ds.setBatchUid(uid);
    ds.setDescription("by procedure");

    InsertProcedureQuery insert = new InsertProcedureQuery(DataSourceDbMap.MAP, ds);
    pm.runDbQuery(insert);
    assertEquals("{call data_source_cr(?, ?, ?)}", insert.getSql());
    assertTrue(ds.getId().isSet());
    assertEquals(uid, DataSourceManagerFactory.getInstance().loadById(ds.getId()).getBatchUid());

    DeleteProcedureQuery delete = new DeleteProcedureQuery(DataSourceDbMap.MAP);
    delete.addParameter("id", ds.getId());
    pm.runDbQuery(delete);
    assertTrue(!DataSourceManagerFactory.getInstance().isExistingDataSource(uid));
  }
}
