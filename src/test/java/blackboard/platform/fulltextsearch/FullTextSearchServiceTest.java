package blackboard.platform.fulltextsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.fulltextsearch.impl.IndexImpl;
import blackboard.platform.fulltextsearch.impl.IndexUpdateTask;
import blackboard.platform.fulltextsearch.sample.FTSampleObject;
import blackboard.platform.fulltextsearch.sample.impl.FTSampleObjectDAO;
import blackboard.platform.fulltextsearch.sample.impl.FTSampleObjectHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Full-text search through FullTextSearchServiceFactory: events are queued in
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
    // the sample doc type, registered at the start from its extension in portal-integration-reporting-module.xml
    String docType = new FTSampleObjectHandler().getDocType();
    assertTrue(FullTextSearchServiceFactory.getInstance().getDocTypeHandler(docType) instanceof FTSampleObjectHandler);
    // The fixed id 42 is what the query below matches on document_id.
    FullTextSearchServiceFactory.getInstance().registerInsertEvent(docType, Id.generateId(FTSampleObject.DATA_TYPE, 42));

    Connection con = ConnectionManager.getDefaultConnection();
    try (PreparedStatement stmt = con.prepareStatement(
        "select document_id, event_type from ft_index_update_event where document_type = ? and document_id = 42"))
    {
      stmt.setString(1, docType);
      ResultSet rs = stmt.executeQuery();
      assertTrue(rs.next());
      assertEquals(42, rs.getInt(1));
      // "I" marks an insert event.
      assertEquals("I", rs.getString(2));
    }
    finally
    {
      // The connection is released even when an assertion fails.
      ConnectionManager.releaseDefaultConnection(con);
    }
  }

  @Test
  public void newIndexIsEmptyAndSearchable() throws Exception
  {
    // A name new to this run, so the index starts with no documents.
    Index index = FullTextSearchServiceFactory.getInstance().getIndex("test" + System.nanoTime());
    assertEquals(0, index.getDocumentCount());
    assertEquals(0, index.search("anything", 10).size());
  }

  /**
   * The timed index update reads the queued events through its updatable cursor, deletes
   * each one through it and indexes the document with its doc type's handler.
   */
  @Test
  public void indexUpdateTaskIndexesQueuedDocument() throws Exception
  {
    String runKey = "u" + System.nanoTime();
    String word = "okapi" + System.nanoTime();
    FTSampleObjectDAO dao = new FTSampleObjectDAO();
    FTSampleObject obj = new FTSampleObject("Queued", "an " + word + " grazing", 1, runKey);
    dao.persist(obj);
    FTSampleObjectHandler handler = new FTSampleObjectHandler();
    // This queues the event that the update task reads and deletes.
    FullTextSearchServiceFactory.getInstance().registerInsertEvent(handler.getDocType(), obj.getId());

    // Every queued event is processed, including the one for this object.
    new IndexUpdateTask().updateIndexes();

    // The task retires the index's searcher through the cache listener of the last index made:
    // IndexSearcherCacheListener registers under its class name, so each new index replaces the
    // listener of the one before. Retired here, so that other tests' indexes don't matter.
    IndexImpl index = (IndexImpl) FullTextSearchServiceFactory.getInstance().getIndex(handler.getIndexName());
    index.retireIndexSearcherRef();
    assertEquals(1, index.search(word, 10).size());
    Connection con = ConnectionManager.getDefaultConnection();
    try (PreparedStatement stmt = con.prepareStatement(
        "select 1 from ft_index_update_event where document_type = ? and document_id = ?"))
    {
      stmt.setString(1, handler.getDocType());
      // The document id is written the way the handler formats it, the same form the event was
      // queued under.
      stmt.setString(2, handler.getIdString(obj.getId()));
      // No row is left, because the task deleted the event once the document was indexed.
      assertFalse(stmt.executeQuery().next());
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
      // The sample rows are removed even when the checks fail.
      dao.deleteByTestRunKey(runKey);
    }
  }
}
