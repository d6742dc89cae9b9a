/*
 * Loads the RuleStatusDisplay rows for one rule or for one course membership, using a
 * SimpleSelectQuery over the map from RuleStatusDisplayMappingFactory, aliased rsd, with a single
 * equality criterion. Each one-argument method forwards to its Connection overload with a null
 * connection. The overloads wrap any KeyNotFoundException or PersistenceException in
 * NotificationSystemException, so callers face no checked exceptions.
 */
package blackboard.ls.ews.service.impl;

import blackboard.ls.ews.NotificationSystemException;
import blackboard.ls.ews.RuleStatusDisplay;
import blackboard.ls.ews.service.RuleStatusDisplayDbLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.List;

/**
 * Database implementation that loads RuleStatusDisplay objects
 *
 */
public class RuleStatusDisplayDbLoaderImpl extends NewBaseDbLoader<RuleStatusDisplay> implements RuleStatusDisplayDbLoader
{
  
  /* (non-Javadoc)
   * @see blackboard.ls.ews.service.RuleStatusDisplayDbLoader#loadStatusByRuleId(blackboard.persist.Id)
   */
  @Override
  public List<RuleStatusDisplay> loadStatusByRuleId( Id ruleId)
  {
    // Forwards with a null connection to the overload below.
    return loadStatusByRuleId( ruleId, null);
  }
  
  /* (non-Javadoc)
   * @see blackboard.ls.ews.service.RuleStatusDisplayDbLoader#loadStatusByRuleId(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public List<RuleStatusDisplay> loadStatusByRuleId( Id ruleId, Connection con)
  {
    DbObjectMap displayMap = RuleStatusDisplayMappingFactory.getMap();
    SimpleSelectQuery query = new SimpleSelectQuery( displayMap, "rsd");
    Criteria crit = query.getCriteria();
    // Filters on the mapped ruleId property equal to the given id.
    crit.add( crit.equal("ruleId", ruleId));
    
    List<RuleStatusDisplay> results = null;
    try
    {
      results = super.loadList( query, con);
      return results;
    } 
    catch( KeyNotFoundException e)
    {
      // Checked persistence failures, a missing key among them, are rethrown unchecked with the
      // original as the cause.
      throw new NotificationSystemException( e);
    } catch (PersistenceException e)
    {
      throw new NotificationSystemException( e);
    }
  }
  
  /* (non-Javadoc)
   * @see blackboard.ls.ews.service.RuleStatusDisplayDbLoader#loadStatusByCourseMembershipId(blackboard.persist.Id)
   */
  @Override
  public List<RuleStatusDisplay> loadStatusByCourseMembershipId( Id courseMembershipId)
  {
    return loadStatusByCourseMembershipId( courseMembershipId, null);
  }
  
  /* (non-Javadoc)
   * @see blackboard.ls.ews.service.RuleStatusDisplayDbLoader#loadStatusByCourseMembershipId(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public List<RuleStatusDisplay> loadStatusByCourseMembershipId( Id courseMembershipId, Connection con)
  {
    DbObjectMap displayMap = RuleStatusDisplayMappingFactory.getMap();
    SimpleSelectQuery query = new SimpleSelectQuery( displayMap, "rsd");
    Criteria crit = query.getCriteria();
    // Same query as loadStatusByRuleId, but filtered on the courseMembershipId property.
    crit.add( crit.equal("courseMembershipId", courseMembershipId));
    
    List<RuleStatusDisplay> results = null;
    try
    {
      results = super.loadList( query, con);
      return results;
    } 
    catch( KeyNotFoundException e)
    {
      throw new NotificationSystemException( e);
    } catch (PersistenceException e)
    {
      throw new NotificationSystemException( e);
    }
  }
  
}
