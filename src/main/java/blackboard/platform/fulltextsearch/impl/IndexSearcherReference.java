/*
 * Pairs an IndexSearcher with a count of its current users. IndexImpl raises the count on each
 * acquire, lowers it on each release, and closes a retired searcher once canRelease reports zero.
 */
package blackboard.platform.fulltextsearch.impl;

import org.apache.lucene.search.IndexSearcher;

public class IndexSearcherReference
{
  private int _refCount = 0;

  private final IndexSearcher _indexSearcher;

  public IndexSearcherReference(IndexSearcher indexSearcher)
  {
    this._indexSearcher = indexSearcher;
  }

  public IndexSearcher getIndexSearcher() {
    return this._indexSearcher;
  }

  public synchronized void incrementUsage()
  {
    this._refCount += 1;
  }

  public synchronized void decrementUsage()
  {
    this._refCount -= 1;
  }

  public synchronized boolean canRelease() {
    return this._refCount == 0;
  }
}
