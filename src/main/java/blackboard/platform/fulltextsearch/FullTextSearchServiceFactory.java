/*
 * Returns the full-text search service found through the service manager, cast to its interface.
 */
package blackboard.platform.fulltextsearch;

import blackboard.platform.BbServiceManager;

public class FullTextSearchServiceFactory
{
  public static final FullTextSearchService getInstance()
  {
    return (FullTextSearchService) BbServiceManager.safeLookupService(FullTextSearchService.class);
  }
}
