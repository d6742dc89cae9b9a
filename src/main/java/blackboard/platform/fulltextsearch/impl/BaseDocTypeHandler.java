/*
 * Abstract base for handlers that keep a full-text index in step with one database table per doc
 * type. An update is a delete of every index document whose "docId" term equals the id, followed
 * by the subclass's insert. A full rebuild runs inside one named database transaction. It first
 * clears this doc type's queued rows in ft_index_update_event and then queues one insert event for
 * each pk1 of the subclass's base table.
 */
package blackboard.platform.fulltextsearch.impl;

import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.fulltextsearch.DocTypeHandler;
import blackboard.platform.fulltextsearch.FullTextSearchException;
import blackboard.platform.fulltextsearch.IndexUpdater;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.lucene.index.Term;

public abstract class BaseDocTypeHandler
  implements DocTypeHandler
{
  /**
   * Matches the id exactly as a single term in the "docId" field; any exception, checked or not,
   * is rethrown wrapped in FullTextSearchException.
   */
  public void doDelete(String docId, IndexUpdater indexUpdater)
  {
    Term idTerm = new Term("docId", docId);
    try {
      indexUpdater.deleteDocuments(idTerm);
    } catch (Exception e) {
      throw new FullTextSearchException(e);
    }
  }

  public abstract void doInsert(String paramString, IndexUpdater paramIndexUpdater);

  /**
   * Deleting before inserting keeps one id from ending up with two index documents; if doInsert
   * then fails, the old document stays removed.
   */
  public void doUpdate(String docId, IndexUpdater indexUpdater)
  {
    doDelete(docId, indexUpdater);
    doInsert(docId, indexUpdater);
  }

  public abstract String getDocType();

  protected abstract String getBaseTableName();

  /**
   * By default an index is named after its doc type; IndexRebuilder picks the handlers to rebuild
   * by comparing this value with the index name.
   */
  public String getIndexName()
  {
    return getDocType();
  }

  public void doIndexRebuild()
    throws FullTextSearchException, SQLException
  {
    String txName = "BaseDocTypeHandler.doIndexRebuild( )";
    try
    {
      // Both statements run on the one connection handed to run, cleanup before repopulation.
      ConnectionManager.getDefaultInstance().performTransaction(new DatabaseTransaction(txName)
      {
        public void run(Connection con)
          throws PersistenceException
        {
          // Deleting first leaves only the freshly queued insert events for this doc type in the
          // table.
          String eventsCleanupStmt = "delete from ft_index_update_event where document_type = ? ";
          PreparedStatement eventsCleanuppreparedStmt = null;

          // The table name is concatenated rather than bound because a JDBC placeholder cannot
          // stand for an identifier; the select writes one 'I' row (the Insert code) per pk1, all
          // with the same date.
          String eventsPopulateStmt = "insert into ft_index_update_event( document_type,  document_id, event_type,  event_date )  select ?, pk1, 'I', ? from " + BaseDocTypeHandler.this.getBaseTableName();

          PreparedStatement eventsPopulatePreparedStmt = null;
          try
          {
            eventsCleanuppreparedStmt = con.prepareStatement(eventsCleanupStmt);
            eventsCleanuppreparedStmt.setString(1, BaseDocTypeHandler.this.getDocType());
            eventsCleanuppreparedStmt.executeUpdate();

            eventsPopulatePreparedStmt = con.prepareStatement(eventsPopulateStmt);
            eventsPopulatePreparedStmt.setString(1, BaseDocTypeHandler.this.getDocType());
            eventsPopulatePreparedStmt.setDate(2, new Date(System.currentTimeMillis()));
            eventsPopulatePreparedStmt.executeUpdate();
          }
          catch (SQLException e)
          {
            // run declares only PersistenceException, so SQL errors are wrapped here; the outer
            // catch wraps them again as FullTextSearchException.
            throw new PersistenceException("Unable to clean up and/or repopulate full text search events for " + BaseDocTypeHandler.this.getDocType(), e);
          }
        }
      }
      , true);
    } catch (Exception e) {
      throw new FullTextSearchException(e);
    }
  }

  /**
   * The result is what registerEvent stores as document_id; it is derived from the Id's hashCode,
   * not from its own string form.
   */
  public String getIdString(Id id)
  {
    return String.valueOf(id.hashCode());
  }
}
