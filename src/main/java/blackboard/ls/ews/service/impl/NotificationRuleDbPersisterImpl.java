/*
 * Saves notification rules to the database and deletes them by id, after a range check on some
 * numeric rule values. init sets the create, modify and delete permissions under one permission
 * name and then calls the base init. Each one-argument method passes a null connection to its
 * two-argument overload. Saves go through the base doPersist with the rule object map, and deletes
 * run a delete-by-id query built on the same map.
 */
package blackboard.ls.ews.service.impl;

import blackboard.base.AppVersion;
import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.ls.ews.NotificationRule;
import blackboard.ls.ews.impl.NotificationRuleDbObjectMap;
import blackboard.ls.ews.service.NotificationRuleDbPersister;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.ParseException;

public class NotificationRuleDbPersisterImpl
    extends NewBaseDbPersister<Identifiable>
    implements NotificationRuleDbPersister
{
  private static final String permName = "NotificationRule";

  public NotificationRuleDbPersisterImpl()
  {
    super(false);
  }

  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    // The permission fields are assigned before super.init, so they are already set when base
    // initialization runs.
    _createPermission = new PersistPermission(permName, "create");
    _modifyPermission = new PersistPermission(permName, "modify");
    _deletePermission = new PersistPermission(permName, "delete");

    super.init(pm, appVersion);
  }

  public void persist(NotificationRule notificationRule)
                      throws ValidationException, PersistenceException
  {
    persist(notificationRule, null);
  }

  public void persist(NotificationRule notificationRule, Connection con)
                      throws ValidationException, PersistenceException
  {

    //validity check on numbers
    if(notificationRule.getRuleValue()!=null && (notificationRule.getRuleType()==NotificationRule.RuleType.GradebookItemGrade
        || notificationRule.getRuleType()==NotificationRule.RuleType.CourseLastAccess))
    {
      try
      {
        // DecimalFormat uses the default locale, and parse(String) stops at the first character it
        // can't read. For example, "250abc" parses as 250 and passes, while "abc" throws
        // ParseException and becomes a ValidationException.
        DecimalFormat format = new DecimalFormat();
        Number score = format.parse(notificationRule.getRuleValue());
        // Only an upper bound is enforced. For example, 100000.5 is rejected, 100000 is accepted,
        // and a negative value passes.
        if(score.floatValue() > 100000)
        {
          throw new ValidationException("Value too large: " + notificationRule.getRuleValue());
        }
      }
      catch(ParseException pe)
      {
        throw new ValidationException("Invalid value: " + notificationRule.getRuleValue());
      }
    }
    // Only GradebookItemGrade and CourseLastAccess rules with a non-null value are checked before
    // this point; every other rule reaches the save unchecked.
    super.doPersist(NotificationRuleDbObjectMap.MAP, notificationRule, con);
  }

  public void deleteById(Id id)
                         throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con)
                         throws KeyNotFoundException, PersistenceException
  {
    
    // The query matches on the mapped "id" property and runs on con through the base runQuery; con
    // is null when the one-argument overload is used.
    DeleteByIdQuery query = new DeleteByIdQuery(NotificationRuleDbObjectMap.MAP, "id", id);
    super.runQuery(query, con);
  }
}
