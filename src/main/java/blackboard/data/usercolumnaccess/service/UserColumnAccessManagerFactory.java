/*
 * Hands out a new, field-less column access manager on each call.
 */
package blackboard.data.usercolumnaccess.service;

public class UserColumnAccessManagerFactory
{
  public static UserColumnAccessManager getInstance()
  {
    return new UserColumnAccessManager();
  }
}
