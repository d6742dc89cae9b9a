/*
 * Loads display records for notification rules through the view map from
 * NotificationRuleDisplayMappingFactory, filtered by one course, a set of courses or a rule id,
 * and optionally to available rules only. Each query is a SimpleSelectQuery with alias "nrd", run
 * through QueryLoader with this loader passed in, and the overloads without a connection pass
 * null. A KeyNotFoundException turns into a null result, and any other PersistenceException is
 * rethrown wrapped in NotificationSystemException. Callers can therefore get null back instead of
 * a list.
 */
package blackboard.ls.ews.service.impl;

import blackboard.ls.ews.NotificationRuleDisplay;
import blackboard.ls.ews.NotificationSystemException;
import blackboard.ls.ews.service.NotificationRuleDisplayDbLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

public class NotificationRuleDisplayDbLoaderImpl
    extends NotificationRuleDbLoaderImpl
    implements NotificationRuleDisplayDbLoader
{
  
  /**
   * Load a list of NotificationRuleDisplay 
   * 
   * @param courseId          The declared course id
   * @param onlyAvailable     Includes only available rules as of this date
   *                          
   * @return List<NotificationRuleDisplay>
   */
  public List<NotificationRuleDisplay> loadRulesByCourseId(Id courseId, boolean onlyAvailable) 
  {
    return loadRulesByCourseId(courseId, onlyAvailable, null);
  }

  public List<NotificationRuleDisplay> loadRulesByCourseId(Id courseId, boolean onlyAvailable,
                                                Connection con)
  {
    // Criteria refer to the map's property names ("courseId", "available"), not to view column
    // names.
    DbObjectMap displayMap = NotificationRuleDisplayMappingFactory.getMap();
    SimpleSelectQuery query = new SimpleSelectQuery(displayMap, "nrd");
    Criteria crit = query.getCriteria();
    // With onlyAvailable set, both criteria are added to the same query, so a row has to match the
    // course and also be available.
    crit.add(crit.equal("courseId", courseId));
    if(onlyAvailable)
    {
      crit.add(crit.equal("available", Boolean.valueOf(true)));
    }

    List<NotificationRuleDisplay> results = null;
    try
    {
      // loadList returns an untyped list, so this cast is unchecked; the element type depends on
      // the display map's target class.
      results = (List<NotificationRuleDisplay>) new QueryLoader().loadList(this,query,con);
    }
    catch(KeyNotFoundException knf)
    {
      // A missing key gives null here, not an empty list.
      results = null;
    }
    catch(PersistenceException pe) {
      throw new NotificationSystemException(pe);
    }
    return results;
  }

  public List<NotificationRuleDisplay> loadRulesByCourseIds(Set<Id> courseIds, boolean onlyAvailable)
  {
    return loadRulesByCourseIds(courseIds, onlyAvailable, null);
  }

  public List<NotificationRuleDisplay> loadRulesByCourseIds(Set<Id> inCourseIds, boolean onlyAvailable, Connection con)
  {
    // The IN criterion takes an array, so the set is converted first; the set's order does not
    // change which rows match.
    Object courseIds[] = inCourseIds.toArray();

    DbObjectMap displayMap = NotificationRuleDisplayMappingFactory.getMap();
    SimpleSelectQuery query = new SimpleSelectQuery(displayMap, "nrd");
    Criteria criteria = query.getCriteria();
    // Unlike the single-course query, these criteria are built through a builder bound to the
    // "nrd" alias.
    CriterionBuilder builder = criteria.createBuilder("nrd");
    if(onlyAvailable)
    {
      criteria.add(builder.equal("available",  Boolean.valueOf(true)));
    }
    criteria.add(builder.in("courseId", courseIds));

    List<NotificationRuleDisplay> results = null;
    try
    {
      results = (List<NotificationRuleDisplay>) new QueryLoader().loadList(this,query,con);
    }
    catch(KeyNotFoundException knf)
    {
      results = null;
    }
    catch(PersistenceException pe) {
      throw new NotificationSystemException(pe);
    }
    return results;

  }


  /**
   * Loads a single rule display by rule id
   *
   * @param ruleId          Id of the rule
   * @param onlyAvailable   Includes only available rules as of this date
   *
   * @return NotificationRuleDisplay
   */
  public NotificationRuleDisplay loadRuleDisplayByRuleId(Id ruleId, boolean onlyAvailable)
  {
    return loadRuleDisplayByRuleId(ruleId, onlyAvailable, null);
  }

  public NotificationRuleDisplay loadRuleDisplayByRuleId(Id ruleId, boolean onlyAvailable,
                                                          Connection con)
  {

    DbObjectMap displayMap = NotificationRuleDisplayMappingFactory.getMap();
    SimpleSelectQuery query = new SimpleSelectQuery(displayMap, "nrd");
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("id", ruleId));
    if(onlyAvailable)
    {
      crit.add(crit.equal("available", Boolean.valueOf(true)));
    }

    NotificationRuleDisplay result = null;
    try
    {
      // A KeyNotFoundException from loadObject becomes null below, and other persistence failures
      // are rethrown unchecked.
      result = (NotificationRuleDisplay)new QueryLoader().loadObject(this, query, con);
    }
    catch(KeyNotFoundException knf)
    {
      result = null;
    }
    catch(PersistenceException pe) {
      throw new NotificationSystemException(pe);
    }
    return result;
  }



}
