package blackboard.platform.contentsystem.service;

import blackboard.platform.BbServiceManager;

/**
 * Factory class for instantiating the ContentSystemServiceEx interface
 */
public class ContentSystemServiceExFactory
{
  /**
   * return a valid instance of at ContentSystemServiceEx instance
   * @return ContentSystemServiceEx instance
   */
  public final static ContentSystemServiceEx getInstance()
  {
    // The lookup uses ContentSystemService.class, not the extended interface; the cast fails
    // unless the returned service also implements ContentSystemServiceEx.
    return (ContentSystemServiceEx) BbServiceManager.safeLookupService(ContentSystemService.class);
  }
}
