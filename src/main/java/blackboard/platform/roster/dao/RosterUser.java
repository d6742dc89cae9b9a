/*
 * Plain holder of one roster row: strings for the user's key, id, names, email and role, and a
 * flag for whether the email may be shown. It does no checks; each getter returns what its setter
 * stored.
 */
package blackboard.platform.roster.dao;

/**
 * One member of a course roster, as the roster query lists it.
 */
public class RosterUser
{
  /**
   * The user's key is held as a string, not as an Id.
   */
  private String userPk1;
  private String userId;
  private String userFirstName;
  private String userLastName;
  private String userEmail;
  private String userRole;
  /**
   * False until set; its getter is named getShowEmail, not isShowEmail.
   */
  private boolean showEmail;

  public String getUserPk1()
  {
    return userPk1;
  }

  public void setUserPk1(String userPk1)
  {
    this.userPk1 = userPk1;
  }

  public String getUserId()
  {
    return userId;
  }

  public void setUserId(String userId)
  {
    this.userId = userId;
  }

  public String getUserFirstName()
  {
    return userFirstName;
  }

  public void setUserFirstName(String userFirstName)
  {
    this.userFirstName = userFirstName;
  }

  public String getUserLastName()
  {
    return userLastName;
  }

  public void setUserLastName(String userLastName)
  {
    this.userLastName = userLastName;
  }

  public String getUserEmail()
  {
    return userEmail;
  }

  public void setUserEmail(String userEmail)
  {
    this.userEmail = userEmail;
  }

  public String getUserRole()
  {
    return userRole;
  }

  public void setUserRole(String userRole)
  {
    this.userRole = userRole;
  }

  public boolean getShowEmail()
  {
    return showEmail;
  }

  public void setShowEmail(boolean showEmail)
  {
    this.showEmail = showEmail;
  }
}
