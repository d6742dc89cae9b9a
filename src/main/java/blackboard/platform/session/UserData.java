/*
 * Mutable holder pairing a string key and value with a UserDataService.Scope and an optional
 * course Id; every field has a plain getter and setter, and none of them checks for null.
 */
package blackboard.platform.session;

import blackboard.persist.Id;

/** 
 * An intermediary class to be used to wrap the user data.
 * 
 *
 */
public class UserData
{
  private String _key;
  private String _value;
  /**
   * The constructor does not set this field, so it stays null until setCourseId is called.
   */
  private Id _courseId;
  private UserDataService.Scope _scope;

  public UserData(String key, String value, UserDataService.Scope scope )
  {
    _key = key;
    _value = value;
    _scope = scope;
  }
  
  public String getKey()
  {
    return _key;
  }

  public void setKey(String key)
  {
    _key = key;
  }

  public String getValue()
  {
    return _value;
  }

  public void setValue(String value)
  {
    _value = value;
  }

  public Id getCourseId()
  {
    return _courseId;
  }

  public void setCourseId(Id courseId)
  {
    _courseId = courseId;
  }

  public UserDataService.Scope getScope()
  {
    return _scope;
  }

  public void setScope(UserDataService.Scope scope)
  {
    _scope = scope;
  }
  
}
