/*
 * Declares reads of AvailabilityRule records by rule id, by content id and by course id, each in
 * three overloads: no connection, the caller's connection, and the caller's connection plus
 * bHeavy. A further pair returns only the ids of content under a container that have rules. The
 * nested Default class finds the registered implementation by TYPE.
 */
package blackboard.persist.content.avlrule;

import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;
import java.util.List;

public interface AvailabilityRuleDbLoader extends Loader
{
  public static final String TYPE = "AvailabilityRuleDbLoader";

  /**
   * Without a Connection the implementation picks the connection; the next overload runs on the
   * caller's.
   */
  AvailabilityRule loadById(Id id) throws KeyNotFoundException, PersistenceException;

  AvailabilityRule loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Adds the bHeavy flag; its effect is set by the implementation, and the lighter overloads do
   * not expose it.
   */
  AvailabilityRule loadById(Id id, boolean bHeavy, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a list, so one content item may carry several rules.
   */
  List<AvailabilityRule> loadByContentId(Id id) throws KeyNotFoundException, PersistenceException;

  List<AvailabilityRule> loadByContentId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  List<AvailabilityRule> loadByContentId(Id id, boolean bHeavy, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Returns the rules found for the course with this id, as a list.
   */
  List<AvailabilityRule> loadByCourseId(Id id) throws KeyNotFoundException, PersistenceException;

  List<AvailabilityRule> loadByCourseId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  List<AvailabilityRule> loadByCourseId(Id id, boolean bHeavy, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Returns content ids, not rules, for items under containerId that have rules, so callers can
   * test membership without loading each rule.
   */
  List<Id> loadContentIdsWithRulesByParentId(Id containerId) throws KeyNotFoundException, PersistenceException;

  /**
   * Same lookup as above, run on the caller's connection.
   */
  List<Id> loadContentIdsWithRulesByParentId(Id containerId, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static AvailabilityRuleDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Casts what the loader registry holds under TYPE; a wrong binding surfaces here as
      // ClassCastException.
      return (AvailabilityRuleDbLoader)bbPm.getLoader(TYPE);
    }
  }
}
