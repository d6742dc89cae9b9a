package blackboard.platform.security;

/**
 * Extension point for xss filters.  Filters are registered under the
 * "blackboard.platform.xssFilter" extension point.
 */
public interface XssFilter 
{

  /**
   * Returns the filtered form of the input string.
   */
  public abstract String sanitize(String input);
  
}
