package blackboard.platform.contentsystem.service;

import blackboard.platform.BbServiceManager;

/**
 * This factory class generates an appropriate instance of a ContentSystemService
 */
public class ContentSystemServiceFactory
{
  /** Returns a valid instance of a ContentSystemService
   * @return ContentSystemService instance
   */
  public final static ContentSystemService getInstance()
  {
    // Same lookup key as ContentSystemServiceExFactory, which casts the result to the extended
    // interface.
    return (ContentSystemService) BbServiceManager.safeLookupService(ContentSystemService.class);
  }
}
