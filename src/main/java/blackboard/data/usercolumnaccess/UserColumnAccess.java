package blackboard.data.usercolumnaccess;

import blackboard.data.user.UserColumnMapping;

/**
 * Names of the users columns whose display the administrator controls (rows of USER_COLUMN_ACCESS).
 */
public final class UserColumnAccess
{
  /**
   * Each constant is the name of a UserColumnMapping constant, so renaming one of those constants
   * changes the column name matched here.
   */
  public static final String FIRST_NAME = UserColumnMapping.firstname.name();

  public static final String LAST_NAME = UserColumnMapping.lastname.name();

  public static final String USER_ID = UserColumnMapping.user_id.name();

  public static final String STUDENT_ID = UserColumnMapping.student_id.name();

  private UserColumnAccess()
  {
  }
}
