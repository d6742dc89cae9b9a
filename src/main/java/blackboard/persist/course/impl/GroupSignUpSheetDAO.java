/*
 * Reads and removes group sign-up sheets keyed by their group. Lookups go through SimpleDAO's
 * mapped query support, and deletes run a direct SQL statement against the group_signup_sheet
 * table.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.GroupSignUpSheet;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleSelectQuery;

public final class GroupSignUpSheetDAO extends SimpleDAO<GroupSignUpSheet>
{

  private GroupSignUpSheetDAO()
  {
    super(GroupSignUpSheet.class);
  }

  /**
   * Each call builds a new DAO; no instance is cached or shared.
   */
  public static GroupSignUpSheetDAO get()
  {
    return new GroupSignUpSheetDAO();
  }

  /**
   * Returns null rather than throwing when no sheet has the given group id; callers must check for
   * it.
   */
  public GroupSignUpSheet loadByGroupId(Id groupId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    q.addWhere("groupId", groupId);

    try
    {
      return (GroupSignUpSheet) getDAOSupport().load(q);
    }
    catch(KeyNotFoundException e)
    {
      return null;
    }
  }

  public void deleteByGroupId(Id groupId)
  {
    // Deletes every row whose groups_pk1 column holds the given group id.
    JdbcQueryHelper delete = new JdbcQueryHelper("delete from group_signup_sheet where groups_pk1 = ?");
    delete.setId(1, groupId);
    delete.executeUpdate();
  }
}
