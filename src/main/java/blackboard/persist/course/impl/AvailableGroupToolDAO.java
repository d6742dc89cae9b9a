package blackboard.persist.course.impl;

import blackboard.data.course.AvailableGroupTool;
import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.query.Criteria;

import java.util.List;

/**
 *
 * Database Access Object for {@link AvailableGroupTool}.
 *
 */
public final class AvailableGroupToolDAO extends SimpleDAO<AvailableGroupTool>
{
  /**
   * Private so that instances come only from get().
   */
  private AvailableGroupToolDAO()
  {
    // Binds the DAO to the "AvailableGroupTool" mapping name used for all queries below.
    super(AvailableGroupTool.class, "AvailableGroupTool");
  }

  /**
   * Returns a new instance on every call; the DAO keeps no per-call state, so callers need not
   * share one.
   */
  public static AvailableGroupToolDAO get()
  {
    return new AvailableGroupToolDAO();
  }

  /**
   * Loads the tools available to a group.
   *
   * @param groupId
   * @return the tools available to the group
   */
  public List<AvailableGroupTool> loadByGroupId
    (
    		Id groupId
    )
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getMap());
    query.addWhere("groupId", groupId);
    return getDAOSupport().loadList(query);
  }
  
  /**
   * Loads the tool entry for a group and application.
   *
   * @param groupId
   * @param appHandle
   * @return the matching entry, or null if none exists
   */
  public AvailableGroupTool loadByGroupIdAndApplication
    (
    		final Id groupId, final String appHandle
    )
  {
    final SimpleSelectQuery query = new SimpleSelectQuery(getMap());
    query.addWhere("groupId", groupId);
    query.addWhere("applicationHandle", appHandle);

    AvailableGroupTool groupTool = null;
    try {
    	// A missing row surfaces as KeyNotFoundException; it is turned into a null result so
    	// callers can test for absence.
    	groupTool = getDAOSupport().load(query);
    } catch (KeyNotFoundException e)
    {
    	groupTool = null;
    }
    return( groupTool );
  }

  /* (non-javadoc)
   * @see blackboard.persist.dao.impl.SimpleDAO#getMap()
   */
  public DbObjectMap getMap()
  {
    return getDAOSupport().getMap();
  }

  /**
   * Deletes the tool entry for a group and application.
   *
   * @param groupId
   * @param appHandle
   */
  public void deleteByGroupIdAndApplication
    ( 
    		final Id groupId, final String appHandle
    )
  {
    final DeleteQuery deleteByGroupId = new DeleteQuery(getMap());
    final Criteria c = deleteByGroupId.getCriteria();
    c.add(c.createBuilder().equal("groupId", groupId));
    c.add(c.createBuilder().equal("applicationHandle", appHandle));
    // Deletes every row matching both group and application; if no row matches, nothing is
    // removed.
    getDAOSupport().delete(deleteByGroupId);
  }
  
  /**
   * Deletes all tool entries of a group.
   *
   * @param groupId
   */
  public void deleteByGroupId
    ( 
    		final Id groupId
    )
  {
    final DeleteQuery deleteByGroupId = new DeleteQuery(getMap());
    final Criteria c = deleteByGroupId.getCriteria();
    c.add(c.createBuilder().equal("groupId", groupId));
    // Removes all application entries for the group in one statement.
    getDAOSupport().delete(deleteByGroupId);
  }

  /**
   * Checks whether an application is available to a group.
   *
   * @param groupId
   * @param appToken
   * @return true if an entry exists for the group and application
   */
  public boolean isAvailableToGroup
    ( final Id groupId, final String appToken )
  {
    // True only when a row exists for both the group and the application handle.
    return(( null != loadByGroupIdAndApplication( groupId, appToken ) ));
  }

  /**
   * Loads the tool entries of all groups in a course.
   *
   * @param courseId
   * @return the tool entries of the course's groups
   */
  public List<AvailableGroupTool> loadByCourseId(Id courseId)
  {
    SimpleJoinQuery query  = new SimpleJoinQuery(getMap(), "ga");
    // Only the tool object is built from each row; the joined group columns serve only to filter
    // by course.
    query.setSingleObject(true);
    DbObjectMap groupMap = new DAOSupport<Group>(Group.class).getMap();
    // Inner join on group.id = tool.groupId, so tool rows whose group is missing are left out.
    SimpleJoinQuery.Join groupJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, groupMap, "g", "id", "groupId", false);
    // The course filter sits on the join, not the main query, because courseId is a group column.
    groupJoin.getCriteria().add(groupJoin.getCriteria().equal("courseId", courseId));
    return getDAOSupport().loadList(query);
  }
}
