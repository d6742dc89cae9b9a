/*
 * Links the persistence cache's global refresh to one IndexImpl. It listens on the token
 * "index_searcher:" plus the index name and retires that index's current searcher on refresh.
 */
package blackboard.platform.fulltextsearch.impl;

import blackboard.persist.GlobalCacheListener;

public class IndexSearcherCacheListener
  implements GlobalCacheListener
{
  private final IndexImpl _indexImpl;

  public IndexSearcherCacheListener(IndexImpl indexImpl)
  {
    this._indexImpl = indexImpl;
  }

  /**
   * The token name is ignored because this listener declares only one token.
   */
  public void refresh(String tokenName) {
    this._indexImpl.retireIndexSearcherRef();
  }

  public String[] getTokens()
  {
    String[] tokens = new String[1];
    tokens[0] = ("index_searcher:" + this._indexImpl.getName());

    return tokens;
  }

  public String getName() {
    return getClass().getName();
  }
}
