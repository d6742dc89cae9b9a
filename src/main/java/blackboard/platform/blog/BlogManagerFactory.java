package blackboard.platform.blog;

import blackboard.platform.blog.impl.BlogManagerImpl;

/**
 * Hands out the blog and journal service.
 */
public final class BlogManagerFactory
{
  /**
   * One instance, created when the class loads and shared by every caller.
   */
  private static final BlogManager _manager = new BlogManagerImpl();

  private BlogManagerFactory() { }

  public static BlogManager getInstance()
  {
    return _manager;
  }
}
