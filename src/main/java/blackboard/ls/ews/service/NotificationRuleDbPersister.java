/*
 * Declares saving and deleting of notification rules, each with and without a caller's connection,
 * so several writes can run on one connection. The instance comes from Default, built from this
 * interface and TYPE.
 */
package blackboard.ls.ews.service;

import blackboard.data.ValidationException;
import blackboard.ls.ews.NotificationRule;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * Stores and deletes early warning rules (table ews_rule).
 */
public interface NotificationRuleDbPersister extends Persister
{
  public static final String TYPE = "NotificationRuleDbPersister";

  public static final DbPersisterFactory<NotificationRuleDbPersister> Default = 
      DbPersisterFactory.newInstance(NotificationRuleDbPersister.class, TYPE);

  /**
   * Besides PersistenceException, saving can reject the rule with ValidationException.
   */
  public void persist(NotificationRule notificationRule) throws ValidationException, PersistenceException;

  public void persist(NotificationRule notificationRule, Connection con)
      throws ValidationException, PersistenceException;

  /**
   * Declares KeyNotFoundException, the exception for an id that matches no stored rule.
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
