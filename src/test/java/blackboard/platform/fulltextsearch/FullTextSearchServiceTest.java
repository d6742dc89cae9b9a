package blackboard.platform.fulltextsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.fulltextsearch.sample.FTSampleObject;
import blackboard.platform.fulltextsearch.sample.impl.FTSampleObjectHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Full-text search (P7-32) through FullTextSearchServiceFactory: events are queued in
 * ft_index_update_event for the index update task, and indexes live under the installation's
 * data folder.
 */
public class FullTextSearchServiceTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void insertEventIsQueued() throws Exception
  {
    // the sample doc type, registered at the start from its extension in part7-module.xml
    String docType = new FTSampleObjectHandler().getDocType();
    assertTrue(FullTextSearchServiceFactory.getInstance().getDocTypeHandler(docType) instanceof FTSampleObjectHandler);
    FullTextSearchServiceFactory.getInstance().registerInsertEvent(docType, Id.generateId(FTSampleObject.DATA_TYPE, 42));

    Connection con = ConnectionManager.getDefaultConnection();
    try (PreparedStatement stmt = con.prepareStatement(
        "select document_id, event_type from ft_index_update_event where document_type = ? and document_id = 42"))
    {
      stmt.setString(1, docType);
      ResultSet rs = stmt.executeQuery();
      assertTrue(rs.next());
      assertEquals(42, rs.getInt(1));
      assertEquals("I", rs.getString(2));
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
    }
  }

  @Test
  public void newIndexIsEmptyAndSearchable() throws Exception
  {
    Index index = FullTextSearchServiceFactory.getInstance().getIndex("test" + System.nanoTime());
    assertEquals(0, index.getDocumentCount());
    assertEquals(0, index.search("anything", 10).size());
  }
}
