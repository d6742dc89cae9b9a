/*
 * Loads course membership rule statuses by status id, membership or rule, each through a select
 * over the status object map with one equality criterion, and builds course-level results from
 * those. A course's statuses are gathered rule by rule, using the rule loader to find the course's
 * rules. The warned counts tally, per membership, the statuses whose rule is satisfied. The count
 * methods declare no checked exceptions and wrap persistence failures in
 * NotificationSystemException.
 */
package blackboard.ls.ews.service.impl;

import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.ls.ews.CourseMembershipWarnedCount;
import blackboard.ls.ews.NotificationRule;
import blackboard.ls.ews.NotificationSystemException;
import blackboard.ls.ews.impl.CourseMembershipRuleStatusDbObjectMap;
import blackboard.ls.ews.service.CourseMembershipRuleStatusDbLoader;
import blackboard.ls.ews.service.NotificationRuleDbLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads students' rule statuses (table ews_status).
 */
public class CourseMembershipRuleStatusDbLoaderImpl extends NewBaseDbLoader<CourseMembershipRuleStatus>
    implements CourseMembershipRuleStatusDbLoader
{
  /**
   * Passes a null connection to the two-argument form, as every single-argument method in this
   * class does.
   */
  @Override
  public CourseMembershipRuleStatus loadById(Id ruleStatusId) throws KeyNotFoundException, PersistenceException
  {
    return loadById(ruleStatusId, null);
  }

  @Override
  public CourseMembershipRuleStatus loadById(Id ruleStatusId, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    return super.loadObject(queryBy("id", ruleStatusId), connection);
  }

  @Override
  public List<CourseMembershipRuleStatus> loadByCourseMembershipId(Id courseMembershipId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseMembershipId(courseMembershipId, null);
  }

  @Override
  public List<CourseMembershipRuleStatus> loadByCourseMembershipId(Id courseMembershipId, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    return super.loadList(queryBy("courseMembershipId", courseMembershipId), connection);
  }

  @Override
  public List<CourseMembershipRuleStatus> loadByRuleId(Id ruleId) throws KeyNotFoundException, PersistenceException
  {
    return loadByRuleId(ruleId, null);
  }

  @Override
  public List<CourseMembershipRuleStatus> loadByRuleId(Id ruleId, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    return super.loadList(queryBy("ruleId", ruleId), connection);
  }

  @Override
  public List<CourseMembershipRuleStatus> loadByCourseId(Id courseId) throws KeyNotFoundException,
      PersistenceException
  {
    return loadByCourseId(courseId, null);
  }

  /**
   * The statuses of all rules of the course.
   */
  @Override
  public List<CourseMembershipRuleStatus> loadByCourseId(Id courseId, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    // Runs one rule query, then one status query per rule, all on the same connection. Statuses
    // come grouped in the order the rules were loaded, and a course with no rules gives an empty
    // list.
    List<CourseMembershipRuleStatus> result = new ArrayList<CourseMembershipRuleStatus>();
    for (NotificationRule rule : NotificationRuleDbLoader.Default.getInstance().loadByCourseId(courseId, connection))
    {
      result.addAll(loadByRuleId(rule.getId(), connection));
    }
    return result;
  }

  @Override
  public List<CourseMembershipWarnedCount> loadWarnedCountsByCourseId(Id courseId)
  {
    return loadWarnedCountsByCourseId(courseId, null);
  }

  /**
   * For each student of the course with a status, how many of its rules warn the student.
   */
  @Override
  public List<CourseMembershipWarnedCount> loadWarnedCountsByCourseId(Id courseId, Connection connection)
  {
    // LinkedHashMap keeps memberships in the order of their first status, which follows the
    // rule-then-status order of loadByCourseId.
    Map<Id, CourseMembershipWarnedCount> counts = new LinkedHashMap<Id, CourseMembershipWarnedCount>();
    try
    {
      for (CourseMembershipRuleStatus status : loadByCourseId(courseId, connection))
      {
        CourseMembershipWarnedCount count = counts.get(status.getCourseMembershipId());
        // A membership gets an entry at its first status, starting at zero, so a student with
        // statuses but no warnings is still listed.
        if (count == null)
        {
          count = new CourseMembershipWarnedCount();
          count.setCourseMembershipId(status.getCourseMembershipId());
          count.setWarnedCount(0);
          counts.put(status.getCourseMembershipId(), count);
        }
        // Only YES counts as warned. For example, statuses YES, NO, YES for one membership give 2,
        // and a membership whose statuses are all NO stays at 0.
        if (status.getRuleSatisfied() == CourseMembershipRuleStatus.RuleSatisfied.YES)
        {
          count.setWarnedCount(count.getWarnedCount() + 1);
        }
      }
    }
    catch (PersistenceException e)
    {
      // The method declares no checked exceptions, so NotificationSystemException must be
      // unchecked. KeyNotFoundException is a PersistenceException and is wrapped here too.
      throw new NotificationSystemException(e);
    }
    return new ArrayList<CourseMembershipWarnedCount>(counts.values());
  }

  @Override
  public int loadRuleCountByCourseId(Id courseId)
  {
    return loadRuleCountByCourseId(courseId, null);
  }

  @Override
  public int loadRuleCountByCourseId(Id courseId, Connection connection)
  {
    try
    {
      // Counts by loading the full rule objects and taking the list size, the same rule query that
      // loadByCourseId runs.
      return NotificationRuleDbLoader.Default.getInstance().loadByCourseId(courseId, connection).size();
    }
    catch (PersistenceException e)
    {
      throw new NotificationSystemException(e);
    }
  }

  /**
   * Builds a select over the status object map with one equality criterion on the given mapped
   * property name. This class uses the names id, courseMembershipId and ruleId.
   */
  private SimpleSelectQuery queryBy(String mapping, Id id)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipRuleStatusDbObjectMap.MAP);
    Criteria criteria = query.getCriteria();
    criteria.add(criteria.equal(mapping, id));
    return query;
  }
}
