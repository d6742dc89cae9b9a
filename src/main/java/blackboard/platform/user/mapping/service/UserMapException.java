/*
 * Unchecked exception for user map failures, declared by UserMappingManager's mapping, update,
 * delete and lookup methods.
 */
package blackboard.platform.user.mapping.service;

public class UserMapException extends RuntimeException
{
  private static final long serialVersionUID = 8416642440290731518L;

  public UserMapException(String msg)
  {
    super(msg);
  }
  
  public UserMapException(String msg, Exception e)
  {
    super(msg, e);
  }
}
