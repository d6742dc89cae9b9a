package blackboard.platform.context;

import blackboard.data.user.User;
import blackboard.persist.Id;

/**
 * Mirrors CourseContext for the current user; the locale may be absent.
 */
public interface UserContext
{
  /**
   * Identifies the user context.
   */
  public Id getUserId();
  
  /**
   * The user associated with the user context
   */
  public User getUser();
  
  /**
   * Returns the locale for this context, if any.
   */
  public String getLocale();
}
