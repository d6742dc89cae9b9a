/*
 * Holds one XssFilterServiceImpl, created in a static initializer when the class loads, and
 * getInstance returns that same shared object to every caller.
 */
package blackboard.platform.security;

import blackboard.platform.security.impl.XssFilterServiceImpl;

/**
 * Factory for {@link blackboard.platform.security.XssFilterService}
 */
public class XssFilterServiceFactory
{
  private static final XssFilterService INSTANCE;

  public static final XssFilterService getInstance()
  {
    return INSTANCE;
  }

  static
  {
    INSTANCE = new XssFilterServiceImpl();
  }
}
