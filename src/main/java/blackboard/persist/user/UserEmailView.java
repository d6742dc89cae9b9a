/*
 * Holds a fixed copy of a User's id, user name, email address, given, family and middle names and
 * title, taken once in the constructor. fromUsersList turns a list of Users into these views in
 * the same order.
 */
package blackboard.persist.user;

import blackboard.data.Identifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.List;

public class UserEmailView implements Identifiable
{
  /**
   * Only _id is not final, so setId can replace it after construction while the name and email
   * fields stay as copied.
   */
  private Id _id;
  private final String _userName;
  private final String _emailAddress;
  private final String _givenName;
  private final String _familyName;
  private final String _middleName;
  private final String _title;

  public UserEmailView(User user)
  {
    _id = user.getId();
    _userName = user.getUserName();
    _emailAddress = user.getEmailAddress();
    _givenName = user.getGivenName();
    _familyName = user.getFamilyName();
    _middleName = user.getMiddleName();
    _title = user.getTitle();
  }

  /**
   * Makes one view per User into a new ArrayList, keeping order; an empty list gives an empty
   * result.
   */
  public static List<UserEmailView> fromUsersList(List<User> users)
  {
    List<UserEmailView> result = new ArrayList<UserEmailView>();
    for (User user : users)
    {
      result.add(new UserEmailView(user));
    }

    return result;
  }


  /**
   * Reports User.DATA_TYPE rather than a type of its own, so code that branches on data type
   * treats the view as a User.
   */
  public DataType getDataType()
  {
    return User.DATA_TYPE;
  }

  public void setId(Id id)
  {
    this._id = id;
  }

  public Id getId()
  {
    return _id;
  }

  public String getUserName()
  {
    return _userName;
  }

  public String getEmailAddress()
  {
    return _emailAddress;
  }

  public String getGivenName()
  {
    return _givenName;
  }

  public String getFamilyName()
  {
    return _familyName;
  }

  public String getMiddleName()
  {
    return _middleName;
  }

  public String getTitle()
  {
    return _title;
  }
}
