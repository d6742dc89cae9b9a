/*
 * Writes and deletes availability rules in the database through the shared base persister. The
 * single-argument persist and deleteById forward to their Connection overloads with a null
 * connection, so each operation has one real implementation. persist hands the rule and the
 * AvailabilityRuleDbMap mapping to doPersist. Deletion first passes a permission check and then
 * runs a delete procedure keyed only by the rule's id.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.avlrule.AvailabilityRuleDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

/**
 * Db Persister for {@link AvailabilityRule}
 * 
 */

public class AvailabilityRuleDbPersisterImpl extends NewBaseDbPersister<AvailabilityRule> implements AvailabilityRuleDbPersister
{  
  // ---------------------------- METHODS ---------------------------------- //
  /**
   * @see blackboard.persist.impl.NewBaseDbPersister#init(blackboard.persist.BbPersistenceManager,
   * blackboard.base.AppVersion)
   *
   */  
  @Override
  public void init( BbPersistenceManager pm, 
                    AppVersion appVersion )
  {    
    // Adds no setup of its own beyond the base initialisation.
    super.init( pm, appVersion );    
  }

  /**
   * @see blackboard.persist.content.avlrule.AvailabilityRuleDbPersister#persist(blackboard.data.content.avlrule.AvailabilityRule)
   *
   */  
  public void persist( AvailabilityRule target )
    throws ValidationException,
           PersistenceException
  {
    // Passing null leaves the choice of connection to the two-argument overload and the base class
    // it calls.
    this.persist( target, null ); 
  }

  /**
   * @see blackboard.persist.content.avlrule.AvailabilityRuleDbPersister#persist(blackboard.data.content.avlrule.AvailabilityRule,
   * java.sql.Connection)
   *
   */  
  public void persist( AvailabilityRule target,
                       Connection con )
    throws ValidationException,
           PersistenceException
  {
    // AvailabilityRuleDbMap.MAP decides how the rule's fields map to storage; doPersist applies
    // that mapping on the given connection.
    super.doPersist( AvailabilityRuleDbMap.MAP, target, con );
  }
  
  /**
   * @see blackboard.persist.content.avlrule.AvailabilityRuleDbPersister#deleteById(blackboard.persist.Id)
   *
   */  
  public void deleteById( Id id )
                  throws KeyNotFoundException,
                         PersistenceException
  {
    this.deleteById( id, null );
  }

  /**
   * @see blackboard.persist.content.avlrule.AvailabilityRuleDbPersister#deleteById(blackboard.persist.Id,
   * java.sql.Connection)
   *
   */  
  public void deleteById( Id id,
                          Connection con )
    throws KeyNotFoundException,
           PersistenceException    
  {
    // The permission check comes before the query is built, so a caller without _deletePermission
    // stops here and nothing is run.
    SecurityUtil.checkPermission( _deletePermission );
    DeleteProcedureQuery query = new DeleteProcedureQuery( AvailabilityRuleDbMap.MAP );
    // The rule is picked out by its id alone; no other field is passed to the delete procedure.
    query.addParameter( "id", id );    
    super.runQuery( query, con );    
  }
}
