/*
 * Declares lookups of notification rules by their own id or by course id, each in a form that
 * takes a caller's JDBC connection and one that does not. Callers get the implementation through
 * Default, the factory built from this interface and TYPE.
 */
package blackboard.ls.ews.service;

import blackboard.ls.ews.NotificationRule;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * Loads early warning rules (table ews_rule).
 */
public interface NotificationRuleDbLoader extends Loader
{
  public static final String TYPE = "NotificationRuleDbLoader";

  /**
   * Shared factory: CourseMembershipRuleStatusDbLoaderImpl takes its instance to list a course's
   * rules before loading their statuses.
   */
  public static final DbLoaderFactory<NotificationRuleDbLoader> Default = 
      DbLoaderFactory.newInstance(NotificationRuleDbLoader.class, TYPE);

  public NotificationRule loadById(Id id) throws KeyNotFoundException, PersistenceException;

  public NotificationRule loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  public List<NotificationRule> loadByCourseId(Id aCourseId) throws KeyNotFoundException, PersistenceException;

  public List<NotificationRule> loadByCourseId(Id aCourseId, Connection aCon)
      throws KeyNotFoundException, PersistenceException;
}
