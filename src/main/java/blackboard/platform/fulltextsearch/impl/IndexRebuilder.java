/*
 * Singleton operation that rebuilds one named index from scratch. It recreates the index as empty,
 * then asks each handler whose index name matches to queue insert events for all of its rows.
 * Finally it runs IndexUpdateTask so the queued events are processed. It reports a fixed lock id
 * and an interval of zero.
 */
package blackboard.platform.fulltextsearch.impl;

import blackboard.platform.fulltextsearch.DocTypeHandler;
import blackboard.platform.fulltextsearch.FullTextSearchException;
import blackboard.platform.fulltextsearch.FullTextSearchService;
import blackboard.platform.fulltextsearch.FullTextSearchServiceFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.singleton.SingletonOperation;

public class IndexRebuilder
  implements SingletonOperation
{
  private final int _delayInterval = 0;
  private String _indexName;

  public IndexRebuilder(String indexName)
  {
    this._indexName = indexName;
  }

  public void execute() throws Exception
  {
    try {
      FullTextSearchService ftss = FullTextSearchServiceFactory.getInstance();

      ftss.recreateIndex(this._indexName);

      // Matching on index name rather than doc type means every doc type that shares this index is
      // queued again.
      for (DocTypeHandler docHandler : ftss.getDoctypeHandlers()) {
        if (docHandler.getIndexName().equals(this._indexName)) {
          docHandler.doIndexRebuild();
        }
      }
    }
    catch (Exception e)
    {
      // A failure while recreating or queueing is logged and rethrown wrapped, so the update pass
      // is skipped; errors from the update pass itself, outside the try, propagate unwrapped and
      // unlogged here.
      FullTextSearchException fte = new FullTextSearchException(e);

      LogServiceFactory.getInstance().logError("The index " + this._indexName + "cannot be rebuilt due to the error  ", e);

      throw fte;
    }

    new IndexUpdateTask().updateIndexes();
  }

  public int getInterval()
  {
    return 0;
  }

  public String getLockId()
  {
    return "bb.fulltextsearch.indexprocessor";
  }

  public String getIndexName() {
    return this._indexName;
  }

  public void setIndexName(String indexName) {
    this._indexName = indexName;
  }
}
