/*
 * Declares reads of AvailabilityCriteria records by their own id or by their rule id, plus two
 * counts over content ids. Most reads come in three overloads: no connection, the caller's
 * connection, and the caller's connection plus a bHeavy flag. The nested Default class finds the
 * implementation registered under TYPE through the database persistence manager.
 */
package blackboard.persist.content.avlrule;

import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;
import java.util.List;

public interface AvailabilityCriteriaDbLoader extends Loader
{
  public static final String TYPE = "AvailabilityCriteriaDbLoader";

  /**
   * The form without a Connection leaves the choice of connection to the implementation; the
   * Connection form runs on the caller's.
   */
  AvailabilityCriteria loadById(Id id) throws KeyNotFoundException, PersistenceException;

  AvailabilityCriteria loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Adds bHeavy to the connection form; what the flag changes is decided by the implementation.
   */
  AvailabilityCriteria loadById(Id id, boolean bHeavy, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Returns every criterion attached to the rule whose id is given, as a list.
   */
  List<AvailabilityCriteria> loadByRuleId(Id id) throws KeyNotFoundException, PersistenceException;

  List<AvailabilityCriteria> loadByRuleId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Unlike the two shorter loadByRuleId forms, this one declares only PersistenceException, not
   * KeyNotFoundException.
   */
  List<AvailabilityCriteria> loadByRuleId(Id id, boolean bHeavy, Connection con) throws PersistenceException;

  /**
   * Returns a count rather than objects, keyed by a content id; a missing key is reported through
   * the declared KeyNotFoundException.
   */
  int loadCountByReviewedContentId(Id id) throws KeyNotFoundException, PersistenceException;

  int loadCountByReviewedContentId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Counts criteria of one RuleType for a content id, so the same id can give different counts for
   * different rule types.
   */
  int loadCountByContentIdAndType(Id id, AvailabilityCriteria.RuleType ruleType) throws KeyNotFoundException, PersistenceException;

  /**
   * The connection form of the count declares only PersistenceException, unlike the form above it.
   */
  int loadCountByContentIdAndType(Id id, AvailabilityCriteria.RuleType ruleType, Connection con) throws PersistenceException;

  public static final class Default
  {
    /**
     * Fetches the manager on every call and casts whatever the loader registry holds under TYPE,
     * so a wrong binding fails here with ClassCastException.
     */
    public static AvailabilityCriteriaDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (AvailabilityCriteriaDbLoader)bbPm.getLoader(TYPE);
    }
  }
}
