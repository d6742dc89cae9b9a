package blackboard.persist.impl.mapping;

import blackboard.data.user.User;
import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.impl.Bb5Util;
import blackboard.platform.context.ContextManagerFactory;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * User Id mapping for the modifying user.
 */
public class ModifyingUserIdMapping extends DbIdMapping
{
  public static final String DEFAULT_COLUMN_NAME = "modifying_user_pk1";

  /**
   * Constructs with the default column name.
   */
  public ModifyingUserIdMapping()
  {
    this(DEFAULT_COLUMN_NAME);
  }

  /**
   * @param strColumnName column name
   */
  public ModifyingUserIdMapping(String strColumnName)
  {
    // Used on insert and update but never a key; the logical name is fixed to "modifyingUserId".
    super("modifyingUserId", User.DATA_TYPE, strColumnName, Use.INPUT, Use.INPUT, false);
  }

  /** {@inheritDoc} */
  public int marshall(Container container, PreparedStatement stmt, int nStartPos,
                      Object obj)
                      throws SQLException
  {
    // Get the id of the user
    Id userId = ContextManagerFactory.getInstance().getContext().getUserId();

    // Set it
    Bb5Util.setId(stmt, nStartPos, userId);

    // We've marshalled 1 parameter
    return 1;
  }
}
