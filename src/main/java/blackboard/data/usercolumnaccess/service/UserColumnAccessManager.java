package blackboard.data.usercolumnaccess.service;

import blackboard.data.system.PersonalInformationAccess;
import blackboard.platform.user.PersonalInformationAccessManagerFactory;

/**
 * Display texts of the users columns, as set in USER_COLUMN_ACCESS.
 */
public class UserColumnAccessManager
{
  /**
   * The display title set for the column, or the column name when it has no row.
   */
  public String getDisplayText(String columnName)
  {
    // A column with no entry in the mappings is shown under its own name rather than as null.
    PersonalInformationAccess access = PersonalInformationAccessManagerFactory.getInstance().getColumnNameMappings()
        .get(columnName);
    return access == null ? columnName : access.getDisplayTitle();
  }
}
