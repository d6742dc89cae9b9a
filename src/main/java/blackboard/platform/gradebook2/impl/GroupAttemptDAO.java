/*
 * Reads and writes group attempt records for group assignments. It combines mapped queries, built
 * from the DAO's object map, with hand-written SQL over the group_attempt, attempt,
 * course_content_group and user tables. Saving a group attempt derives its status from the grade
 * text, and it can leave the notes and feedback columns untouched. The load, count and delete
 * methods filter by group assignment, content item, group or course. Several methods share one
 * rule: an attempt counts as finished only when its status is COMPLETED or NEEDS_GRADING, and any
 * other status is unsubmitted or in progress. The nested classes carry rows from the raw SQL
 * queries back to callers.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupAttemptDAO extends SimpleDAO<GroupAttempt>
{
  private GroupAttemptDAO()
  {
    super(GroupAttempt.class, "Grade");
  }

  /**
   * Builds a new DAO on every call rather than handing out a shared one.
   */
  public static GroupAttemptDAO get()
  {
    return new GroupAttemptDAO();
  }

  public void persistGroupAttempt(GroupAttempt groupAttempt,
                                  boolean notesChanged,
                                  boolean commentsChanged)
  {
    // Only persist notes and feedback when they were changed
    DbObjectMap map = (DbObjectMap)getDAOSupport().getMap().clone();
    if(!notesChanged)
    {
      map.removeMapping("instructorNotes");
    }
    if(!commentsChanged)
    {
      map.removeMapping("feedbackToUser");
    }
    final String textInput = groupAttempt.getGrade();
    // A grade of "-" or an empty string resets the attempt to needing grading, with a score of 0
    // and a blank grade. Any other value, including null, marks it COMPLETED. For example, "-" is
    // saved as grade "" with status NEEDS_GRADING and score 0.0.
    if("-".equals(textInput) || "".equals(textInput)) //evaluate empty grade field as equal to "no grade"
    {
      groupAttempt.setStatus(AttemptStatus.NEEDS_GRADING);
      groupAttempt.setScore(0.0);
      groupAttempt.setGrade("");
    }
    else
    {
      groupAttempt.setStatus(AttemptStatus.COMPLETED);
    }
    // Feedback is made visible to the user on every save, whatever the two flags say.
    groupAttempt.setPublicFeedbackToUser(true);
    
    // Persists through a one-off DAOSupport built on the trimmed map. Going through
    // getDAOSupport() would write every mapped column.
    new DAOSupport<GroupAttempt>(map).persist(groupAttempt);

  }

  /**
   * A limit of 0 means unlimited: it returns false without querying. Otherwise it compares the
   * stored count, which includes attempts of every status. With a limit of 3 and 3 rows, it
   * returns true.
   */
  public boolean maxAttemptReached(Id groupAssignmentId, int maxAttemptsAllowed)
  {
    if(maxAttemptsAllowed != 0){
      int numberOfAttempts = getNumberOfAttemptsByGroup(groupAssignmentId);
      if(numberOfAttempts >= maxAttemptsAllowed)
          return true;
    }
    return false;
  }

    /**
     * Counts every group attempt row for the group assignment, whatever its status.
     */
    public int getNumberOfAttemptsByGroup(Id groupAssignmentId)
    {
        JdbcQueryHelper query = new JdbcQueryHelper(
                "select count(1) from group_attempt where "
                        + "course_content_group_pk1"
                        + " = ?");
        query.setId(1, groupAssignmentId);
        query.executeQuery();
        try
        {
            // count(1) yields exactly one row, so next() is called once without checking its
            // result. The helper is closed in finally even if reading fails.
            query.next();
            return query.getInt(1);
        } finally
        {
            query.close();
        }
    }

    /**
     * Inner-joins each attempt (alias ga) to its group assignment (alias g) through
     * groupAssignmentId. Only attempts whose assignment belongs to both the given content item and
     * the given group are returned.
     */
    public List<GroupAttempt> loadByContentAndGroup(Id contentId, Id groupId) throws PersistenceRuntimeException
    {
        SimpleJoinQuery q = new SimpleJoinQuery(getDAOSupport().getMap(), "ga");
        q.setSingleObject(true);
        DAOSupport<GroupAssignment> groupAssignDAOSupport = new DAOSupport<GroupAssignment>(GroupAssignment.class);
        SimpleJoinQuery.Join gAssignJoin = q.addJoin(SimpleJoinQuery.JoinType.Inner, groupAssignDAOSupport.getMap(), "g", "id", "groupAssignmentId", false);
        gAssignJoin.getCriteria().add(gAssignJoin.getCriteria().equal("contentId", contentId));
        gAssignJoin.getCriteria().add(gAssignJoin.getCriteria().equal("groupId", groupId));
        return getDAOSupport().loadList(q);
    }
    
  /**
   * Uses the same join as loadByContentAndGroup but filters only by content item, so attempts of
   * every group on that item are returned.
   */
  public List<GroupAttempt> loadByContent(Id contentId) throws PersistenceRuntimeException
  {
    SimpleJoinQuery q = new SimpleJoinQuery(getDAOSupport().getMap(), "ga");
    q.setSingleObject(true);
    DAOSupport<GroupAssignment> groupAssignDAOSupport = new DAOSupport<GroupAssignment>(GroupAssignment.class);
    SimpleJoinQuery.Join gAssignJoin = q.addJoin(SimpleJoinQuery.JoinType.Inner, groupAssignDAOSupport.getMap(), "g", "id", "groupAssignmentId", false);
    gAssignJoin.getCriteria().add(gAssignJoin.getCriteria().equal("contentId", contentId));
    return getDAOSupport().loadList(q);
  }

  /**
   * Joins to the gradable item through gradableItemId and keeps the attempts whose item belongs to
   * the given course.
   */
  public List<GroupAttempt> loadByCourse(Id courseId)
      throws PersistenceRuntimeException
  {
    SimpleJoinQuery q = new SimpleJoinQuery(getDAOSupport().getMap(), "ga");
    q.setSingleObject(true);
    DAOSupport<GradableItem> gradableItemDAOSupport = new DAOSupport<GradableItem>(GradableItem.class);
    SimpleJoinQuery.Join join = q.addJoin(SimpleJoinQuery.JoinType.Inner, gradableItemDAOSupport.getMap(), "g", "id", "gradableItemId", false);
    join.getCriteria().add(join.getCriteria().equal("courseId", courseId));
    return getDAOSupport().loadList(q);
  }

  /**
   * Unsubmitted means any status other than COMPLETED or NEEDS_GRADING, within the given group
   * assignment.
   */
  public List<GroupAttempt> loadUnsubmittedAttempts(Id groupAssignmentId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(this.getDAOSupport().getMap());
    Criteria c = q.getCriteria();
    c.add(c.createBuilder().equal("groupAssignmentId", groupAssignmentId));
    Criterion needsGradingOrCompleted = c.createBuilder().or(
        c.createBuilder().equal("status",AttemptStatus.COMPLETED),
        c.createBuilder().equal("status",AttemptStatus.NEEDS_GRADING));
    // not(or(...)) keeps only the rows whose status matches neither of the two values.
    c.add(c.createBuilder().not(needsGradingOrCompleted));
    
    return getDAOSupport().loadList(q);
  }

  /**
   * Deletes the same rows that loadUnsubmittedAttempts returns. The two criteria must stay
   * identical, or the delete would reach attempts the load does not show.
   */
  public void removeUnsubmittedAttempts(Id groupAssignmentId)
  {
    DeleteQuery q = new DeleteQuery(this.getDAOSupport().getMap());
    Criteria c = q.getCriteria();
    c.add(c.createBuilder().equal("groupAssignmentId", groupAssignmentId));
    Criterion needsGradingOrCompleted = c.createBuilder().or(
        c.createBuilder().equal("status",AttemptStatus.COMPLETED),
        c.createBuilder().equal("status",AttemptStatus.NEEDS_GRADING));
    c.add(c.createBuilder().not(needsGradingOrCompleted));
        
    getDAOSupport().delete(q);
  }

  public List<GroupAttempt> getAttemptsOrderedBy(Id groupAssignmentId, String orderBy)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(this.getDAOSupport().getMap());
    q.addWhere("groupAssignmentId", groupAssignmentId);
    // Only the exact value "date_added" sorts by creation date; any other value sorts by attempt
    // date. A null orderBy throws NullPointerException, because equals is called on it.
    if(orderBy.equals("date_added"))
    {
      q.addOrderBy("creationDate", true);
    }
    else
    {
      q.addOrderBy("attemptDate", true);
    }
    return getDAOSupport().loadList(q);
  }

  /**
   * Turns a missing key into a null return instead of an exception, so callers must check the
   * result for null.
   */
  @Override
  public GroupAttempt loadById(Id groupAttemptId)
  {
    try
      {
        return super.loadById(groupAttemptId);
      }
    catch (KeyNotFoundException e)
      {
        return null;
      }
  }
  
  /**
   * Returns the id and attempt date of each attempt for the group assignment whose status is one
   * of the two codes in the SQL, newest attempt first. The ids are typed as AttemptDetail ids.
   */
  public List<GroupAttemptViewHelper> getGroupAttemptViews(Id groupAssignmentId)
  {
    String querySql = "SELECT pk1,attempt_date FROM group_attempt "+
            "            WHERE course_content_group_pk1=? and status IN ('6','7') order by attempt_date DESC ";
    JdbcQueryHelper query = new JdbcQueryHelper(querySql);
    query.setId(1, groupAssignmentId);
    query.executeQuery();
    
    List<GroupAttemptViewHelper> attempts = new ArrayList<GroupAttemptViewHelper>();
    try
    {
      while (query.next())
      {
        GroupAttemptViewHelper attemptView = new GroupAttemptViewHelper(query.getId(1, AttemptDetail.DATA_TYPE), query.getCalendar(2));
        attempts.add(attemptView);
      }
    }
    finally
    {
      query.close();
    }
    return attempts;
  }
  
  /**
   * The inner query finds every group assignment that has a group attempt linked to an attempt on
   * the given grade. The outer query then returns all group attempts of those assignments,
   * together with the group name. Rows are counted per assignment. Any row whose status is neither
   * NEEDS_GRADING nor COMPLETED marks that assignment as in progress.
   */
  public Collection<GroupAssignmentIdAndName> getGroupAssignmentWithMaxAttemptsReached(Id gradeId, int maxNumberOfAttempts)
  {
    String querySql = "select status, group_name, ccg.pk1 from group_attempt ga join course_content_group ccg on ga.course_content_group_pk1 = ccg.pk1 where course_content_group_pk1 in "
                      + "(select ga.course_content_group_pk1 from group_attempt ga   "
                      + " left join attempt a on a.group_attempt_pk1 = ga.pk1  "
                      + " where a.gradebook_grade_pk1 = ?)";
    JdbcQueryHelper query = new JdbcQueryHelper(querySql);
    query.setId(1, gradeId);
    query.executeQuery();
    
      Set<GroupAssignmentIdAndName> groupsWithAttemptInProgress = new HashSet<GroupAssignmentIdAndName>();
      Map<GroupAssignmentIdAndName, Integer> numOfAttemptsPerGroup = new HashMap<GroupAssignmentIdAndName, Integer>();
      Collection<GroupAssignmentIdAndName> maxedGroups = new ArrayList<GroupAssignmentIdAndName>();
      try
      {
          while (query.next())
          {
              String status = query.getString(1);
              String name = query.getString(2);
              Id groupAssignmentId = query.getId(3, GroupAssignment.DATA_TYPE);
              // The key compares by id only, so all rows of one assignment merge into a single map
              // entry.
              GroupAssignmentIdAndName ids = new GroupAssignmentIdAndName(groupAssignmentId, name);
              if(!AttemptStatus.NEEDS_GRADING.getDbValue().equals(status) && !AttemptStatus.COMPLETED.getDbValue().equals(status))
              {
                  groupsWithAttemptInProgress.add(ids);
              }
              // A missing entry starts at 0 before this row is added to it.
              int numOfAttempts = numOfAttemptsPerGroup.get(ids) == null ? 0 : numOfAttemptsPerGroup.get(ids);
              numOfAttempts++;
              numOfAttemptsPerGroup.put(ids, numOfAttempts);
          }
          // Example with a maximum of 2: group A has a COMPLETED row and a NEEDS_GRADING row,
          // giving a count of 2 with nothing in progress, so A is returned. Group B has one
          // COMPLETED row and one row of another status; its count is also 2, but B is skipped. A
          // maximum of 0 admits every assignment that has nothing in progress.
          for (Map.Entry<GroupAssignmentIdAndName, Integer> entry : numOfAttemptsPerGroup.entrySet()) {
              if(entry.getValue() >= maxNumberOfAttempts && !groupsWithAttemptInProgress.contains(entry.getKey()))
              {
                  maxedGroups.add(entry.getKey());
              }
          }
          return maxedGroups;
      }
      finally
      {
          query.close();
      }
  }
  
  /**
   * Lists the users whose attempts are linked to the group attempt, following users to course
   * membership to gradebook grade to attempt. It keeps the same two status codes as
   * getGroupAttemptViews. The fifth column is read as a yes/no flag into each Submitter.
   */
  public Collection<GroupAttempt.Submitter> getSubmitters(Id groupAttemptId)
  {
    String querySql = "SELECT u.pk1,firstname, lastname, user_id, a.override_ind FROM users u JOIN course_users cu ON cu.users_pk1 = u.pk1 " +
            "             JOIN gradebook_grade g ON g.course_users_pk1 = cu.pk1 " +
            "             JOIN attempt a ON a.gradebook_grade_pk1 = g.pk1 " +
            "            WHERE a.group_attempt_pk1=? and a.status IN ('6','7')";
    JdbcQueryHelper query = new JdbcQueryHelper(querySql);
    query.setId(1, groupAttemptId);
    query.executeQuery();
    
    Collection<GroupAttempt.Submitter> submitters = new ArrayList<GroupAttempt.Submitter>();
    try
    {
      while (query.next())
      {
        GroupAttempt.Submitter submitter = new GroupAttempt.Submitter(query.getId(1, User.DATA_TYPE), query.getString(2), query.getString(3), query.getString(4), query.getYesNo(5));
        submitters.add(submitter);
      }
    }
    finally
    {
      query.close();
    }
    return submitters;
  }

    /**
     * Pairs a group assignment id with its group name, for the results of
     * getGroupAssignmentWithMaxAttemptsReached.
     */
    public static class GroupAssignmentIdAndName
    {
        private final Id id;
        private final String name;

        public GroupAssignmentIdAndName(Id groupAssignementId, String name)
        {
            this.id = groupAssignementId;
            this.name = name;
        }

        public Id getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        /**
         * Both hashCode and equals use only the id, so the name plays no part in set or map
         * lookups. The two methods must keep using the same field.
         */
        @Override
        public int hashCode()
        {
            return this.id.hashCode();
        }

        @Override
        public boolean equals(Object o)
        {
            if (o != null && o instanceof GroupAssignmentIdAndName)
            {
                GroupAssignmentIdAndName ids = (GroupAssignmentIdAndName) o;
                return ids.id.equals(this.id);
            }
            return false;
        }
    }
  
  /**
   * Mutable holder for one row of getGroupAttemptViews: an attempt id and its attempt date.
   */
  public static class GroupAttemptViewHelper {

    /**
     * @param id
     * @param attemptDate
     */
    public GroupAttemptViewHelper(Id id, Calendar attemptDate)
    {
      this.id = id;
      this.attemptDate = attemptDate;
    }

    Id id;
    Calendar attemptDate;
    
    /**
     * @return the attemptDate
     */
    public Calendar getAttemptDate()
    {
      return attemptDate;
    }
    /**
     * @param attemptDate the attemptDate to set
     */
    public void setAttemptDate(Calendar attemptDate)
    {
      this.attemptDate = attemptDate;
    }
    /**
     * @return the id
     */
    public Id getId()
    {
      return id;
    }
    /**
     * @param id the id to set
     */
    public void setId(Id id)
    {
      this.id = id;
    }

  }
}
