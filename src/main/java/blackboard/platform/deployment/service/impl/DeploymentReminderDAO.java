package blackboard.platform.deployment.service.impl;

import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.DeploymentReminder;

import java.util.List;

/**
 * DAO for deployment reminders.
 */
public final class DeploymentReminderDAO extends SimpleDAO<DeploymentReminder>
{
  /**
   * Hands out a new instance on every call rather than a shared one.
   */
  public static DeploymentReminderDAO get()
  {
    return new DeploymentReminderDAO();
  }

  private DeploymentReminderDAO()
  {
    super (DeploymentReminder.class);
  }

  /**
   * Load reminders for a particular deployment.
   * 
   * @param dep The deployment.
   * @return The reminders for the deployment.
   */
  public List<DeploymentReminder> loadByDeployment(Deployment dep)
  {
    DAOSupport<DeploymentReminder> dao =  getDAOSupport();
    SimpleSelectQuery q = new SimpleSelectQuery(dao.getMap(), "o");
    // The criteria use the property name from DeploymentReminderDef, not the column name. A null
    // deployment fails here when its id is read.
    q.getCriteria().add(q.getCriteria().equal(DeploymentReminderDef.DEPLOYMENT_ID, dep.getId()));
    return dao.loadList(q);
  }

  /**
   * Load reminders that are active for sending.
   * 
   * @return The active reminders.
   */
  @SuppressWarnings({"unchecked" , "rawtypes"})
  public List<DeploymentReminder> getActiveReminders()
  {
    DAOSupport<DeploymentReminder> dao = getDAOSupport();
    
    // Which reminders are due is decided entirely by this named external query, so the rules live
    // in the query definition rather than in Java.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("deployment/deployment_reminder_db_specific/load.available.reminders");
    // The DAO's own map is attached so each query row is built into a DeploymentReminder.
    query.addMap(dao.getMap());
    
    return dao.loadList(query);
  }
}
