package blackboard.platform.deployment;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.user.UserDbLoader;

/**
 * A user named as a contact of a deployment; contacts get copies of the deployment's start, stop
 * and reminder notices.
 */
@Table("deployment_contact")
public class DeploymentContact extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(DeploymentContact.class);

  /**
   * Maps to column deployment_pk1, under the property name deploymentId.
   */
  @Column(value="deployment_pk1", def="deploymentId")
  @RefersTo(Deployment.class)
  private Id _deploymentId;

  /**
   * Maps to column users_pk1, under the property name userId.
   */
  @Column(value="users_pk1", def="userId")
  @RefersTo(User.class)
  private Id _userId;

  public Id getDeploymentId()
  {
    return _deploymentId;
  }

  public void setDeploymentId(Id deploymentId)
  {
    _deploymentId = deploymentId;
  }

  public Id getUserId()
  {
    return _userId;
  }

  public void setUserId(Id userId)
  {
    _userId = userId;
  }

  /**
   * Loads the user anew on every call. Nothing is cached on the contact.
   */
  public User getUser() throws PersistenceException
  {
    return UserDbLoader.Default.getInstance().loadById(_userId);
  }

  /**
   * Two contacts are the same when they name the same user for the same deployment, whatever
   * their row ids; the DAO compares saved and wanted contacts this way.
   */
  @Override
  public boolean equals(Object o)
  {
    // Also false for null. A subclass instance can compare equal.
    if (!(o instanceof DeploymentContact))
    {
      return false;
    }
    DeploymentContact other = (DeploymentContact) o;
    return same(_deploymentId, other._deploymentId) && same(_userId, other._userId);
  }

  @Override
  public int hashCode()
  {
    // Uses only the two ids, like equals, so contacts that differ only in row id hash alike. A
    // null id counts as 0.
    return (_deploymentId == null ? 0 : _deploymentId.hashCode()) * 31 + (_userId == null ? 0 : _userId.hashCode());
  }

  private static boolean same(Id a, Id b)
  {
    // Two null ids count as the same.
    return a == null ? b == null : a.equals(b);
  }
}
