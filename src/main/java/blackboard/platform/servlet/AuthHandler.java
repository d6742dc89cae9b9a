/*
 * A single check that decides whether the current request is authorized.
 */
package blackboard.platform.servlet;

public interface AuthHandler
{
  public boolean isAuthorized();    
}
