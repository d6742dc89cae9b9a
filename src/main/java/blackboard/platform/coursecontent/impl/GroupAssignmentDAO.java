package blackboard.platform.coursecontent.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.coursecontent.GroupAssignment;

import java.util.List;

/**
 * DAO for GroupAssignment
 */
public final class GroupAssignmentDAO extends SimpleDAO<GroupAssignment>
{
  private GroupAssignmentDAO()
  {
    super(GroupAssignment.class, "GroupAssignment");
  }

  /**
   * A new instance is built on every call; it holds no state of its own, so instances are
   * interchangeable.
   */
  public static GroupAssignmentDAO get()
  {    
    return new GroupAssignmentDAO(); 
  }
  
  /**
   * Load the GroupAssignment record, based on the group and content id.
   * 
   * @param contentId
   *          The course contentId, this cannot be null.
   * @param groupId
   *          The courseGroupId , this cannot be null.
   * @return the matching GroupAssignment, or null if no record was found
   */
  public GroupAssignment loadByGroupAndContent(Id contentId, Id groupId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    // Both ids are combined with AND, so at most the single record for this pair is expected.
    q.addWhere("groupId", groupId);
    q.addWhere("contentId", contentId);
    try
    {
      // A missing pair is reported as null rather than as an exception, which is why callers test
      // for null.
      return getDAOSupport().load(q);
    }
    catch (KeyNotFoundException knfe)
    {
      return null;
    }
  }

  @Override
  public GroupAssignment loadById(Id groupAssignmentId)
  {
    // A missing id yields null; any other persistence failure is rethrown unchecked and wrapped.
    try
    {
      return super.loadById(groupAssignmentId);
    }
    catch (KeyNotFoundException knfe)
    {
      return null;
    }
    catch (PersistenceRuntimeException pre)
    {
      throw new RuntimeException(pre);
    }
  }

  public List<GroupAssignment> loadByContent(Id contentId, boolean includeUnassigned)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    q.addWhere("contentId", contentId);
    // With includeUnassigned false, rows kept only because they still carry attempts (assigned
    // false) are left out.
    if (!includeUnassigned)
      q.addWhere("assigned", true);

    return getDAOSupport().loadList(q);
  }

  /**
   * Loads a list of group assignments from a group
   * 
   * @param courseGroupId
   *          Group Id
   * @return List of GroupAssignments
   */
  public List<GroupAssignment> loadByGroup(Id courseGroupId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    q.addWhere("groupId", courseGroupId);
    return getDAOSupport().loadList(q);
  }

  /**
   * Unlike the two-argument overload, this one returns assigned and unassigned rows alike.
   */
  public List<GroupAssignment> loadByContent(Id courseContentId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    q.addWhere("contentId", courseContentId);
    return getDAOSupport().loadList(q);

  }

  public List<GroupAssignment> loadByCourse(Id courseId)
  {
    SimpleJoinQuery q = new SimpleJoinQuery(getDAOSupport().getMap(), "ga");
    // Only GroupAssignment columns are read; the content table is joined just to filter by course.
    q.setSingleObject(true);
    SimpleJoinQuery.Join contentJoin = q.addJoin(SimpleJoinQuery.JoinType.Inner, ContentDbMap.MAP, "c", "id", "contentId", false);
    contentJoin.getCriteria().add(contentJoin.getCriteria().equal("CourseId", courseId));

    return getDAOSupport().loadList(q);
  }

  /**
   * If a group is editted make sure the local copy of the group name matches
   * 
   * @param courseGroupId
   *          Group Id
   * @param title
   *          New Group Title
   */
  public void syncGroupName(Id courseGroupId, String title)
  {
    // A null or empty title leaves the stored name untouched, so a group name is never blanked.
    if (title == null || title.length() == 0)
      return;

    // Every assignment row of this group across all content is updated in one statement.
    JdbcQueryHelper update = new JdbcQueryHelper("update course_content_group set group_name = ? where groups_pk1 = ?");
    update.setNString(1, title);
    update.setId(2, courseGroupId);
    update.executeUpdate();
  }

  /**
   * Returns whether or not there is an attempt that is in progress for the
   * specified assignment
   * 
   * @param groupAssignmentId
   *          The group assignment
   * @return true if at least one attempt is in progress
   */
  public boolean hasAttemptInProgress(Id groupAssignmentId)
  {
    // Status 6 and 7 are left out of the count; any other status counts as in progress.
    JdbcQueryHelper query = new JdbcQueryHelper(
        "select count(1) from group_attempt where course_content_group_pk1=? and status<>6 and status<>7");
    query.setId(1, groupAssignmentId);
    try
    {
      query.executeQuery();
      // A count query always returns one row, so next() is not checked.
      query.next();
      return query.getInt(1) > 0;
    }
    finally
    {
      query.close();
    }
  }

  /**
   * Check if user has access to assignment It the student is member of the
   * group allow him to see it. In case the group constaraint is removed make
   * sure the student is participating in the assignment (i.e there is linked
   * group attemot and he's a member of the group that participated in it).
   * 
   * @param groupAssignmentId
   * @param cmId
   * @return true if the user has access to the assignment, otherwise return
   *         false.
   */
  public boolean userHasAccessToAssignment(Id groupAssignmentId, Id cmId)
  {
    // The first branch grants access through current membership of an available, assigned group;
    // the second grants it through a linked attempt in status 6 or 7 graded for this member, even
    // if the group later changed.
    String querySql = " (SELECT ga.course_contents_pk1 FROM course_content_group ga "
        + " JOIN groups g ON g.pk1 = ga.groups_pk1 AND ga.assigned_ind='Y' AND g.available_ind='Y'"
        + " JOIN group_users gu ON gu.groups_pk1 = g.pk1" + " WHERE gu.course_users_pk1 = ? AND ga.pk1 = ? )"
        + " UNION (SELECT ga.course_contents_pk1 FROM course_content_group ga \n"
        + " JOIN group_attempt gat ON ga.pk1 = gat.course_content_group_pk1  AND ga.assigned_ind='Y' AND gat.status IN ('6','7')\n"
        + " JOIN attempt at ON gat.pk1 = at.group_attempt_pk1 \n"
        + " JOIN gradebook_grade g ON g.pk1 = at.gradebook_grade_pk1 \n"
        + " WHERE g.course_users_pk1 = ? AND ga.pk1 = ?)";

    JdbcQueryHelper query = new JdbcQueryHelper(querySql);
    // Parameters follow the order of the question marks: member then assignment in each branch, so
    // 1 and 3 take cmId, 2 and 4 the assignment id.
    query.setId(2, groupAssignmentId);
    query.setId(1, cmId);

    query.setId(4, groupAssignmentId);
    query.setId(3, cmId);

    try
    {
      query.executeQuery();

      // Any returned row means access; an empty result means none.
      return query.next();// at least one record; which means access
    }
    finally
    {
      query.close();
    }

  }
}
