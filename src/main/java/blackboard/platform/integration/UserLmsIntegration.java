package blackboard.platform.integration;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.Objects;

/**
 * Class representing a UserLmsIntegration data object
 *
 */
@Table("user_lms_integration")
public class UserLmsIntegration extends AbstractIdentifiable
{
  /**
   * Links a user to an LMS integration, along with the user's LMS username and sourcedid.
   */
  public final static DataType DATA_TYPE = new DataType(UserLmsIntegration.class);

  public UserLmsIntegration()
  {
    super();
  }

  @Column(value = "lms_integrations_pk1", def = "lmsIntegrationId")
  @RefersTo(LmsIntegration.class)
  private Id _integrationId = Id.UNSET_ID;
  
  @Column(value = "users_pk1", def = "userId")
  @RefersTo(User.class)
  private Id _userId = Id.UNSET_ID;
  
  @Column(value = "lms_username", def = "lmsUsername", multiByte = true)
  private String _lmsUsername = null;
  
  @Column(value = "sourcedid_id", def = "sourcedidId", multiByte = true)
  private String _sourcedidId = null;

  @Column(value = "sourcedid_source", def = "sourcedidSource", multiByte = true)
  private String _sourcedidSource = null;

  /**
   * Returns the id from the sourcedid identifier (generally an id characteristic of the 
   * source system).
   * @return string representation of the id
   *
   */
  public String getSourcedidId()
  {
    return _sourcedidId;
  }

  /**
   * Sets the id from the sourcedid identifier (generally an id characteristic of the
   * source system).
   * @param sourcedidId the id representation
   *
   */
  public void setSourcedidId(String sourcedidId)
  {
    _sourcedidId = sourcedidId;
  }

  /**
   * Returns the source from the sourcedid identifier (generally an id of the source system).
   * @return string representation of the source
   *
   */
  public String getSourcedidSource()
  {
    return _sourcedidSource;
  }

  /**
   * Sets the source from the sourcedid identifier (generally an id of the source system).
   * @param sourcedidSource the source representation
   *
   */
  public void setSourcedidSource(String sourcedidSource)
  {
    _sourcedidSource = sourcedidSource;
  }

  /**
   * Returns the username reference for the LMS user
   * @return the username
   *
   */
  public String getLmsUsername()
  {
    return _lmsUsername;
  }

  /**
   * Sets the username reference for the LMS user, if one exists
   * @param lmsUsername the username
   *
   */
  public void setLmsUsername(String lmsUsername)
  {
    _lmsUsername = lmsUsername;
  }

  /**
   * Returns the association between the LMS integration and this user
   * @return the integration id
   *
   */
  public Id getLmsIntegrationId()
  {
    return _integrationId;
  }

  /**
   * Sets the association between the LMS integration and this user
   * @param integrationId the integration id
   *
   */
  public void setLmsIntegrationId(Id integrationId)
  {
    _integrationId = integrationId;
  }
  
  /**
   * Returns the id of the user object this association is for
   * @return the user id
   *
   */
  public Id getUserId()
  {
    return _userId;
  }

  /**
   * Sets the id of the user object this association is for
   * @param userId the user id
   *
   */
  public void setUserId(Id userId)
  {
    _userId = userId;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    final int prime = 31;
    // Starts from the identity hash so that it stays consistent with equals, which also calls
    // super.equals.
    int result = super.hashCode();
    result = prime * result + ((_integrationId == null) ? 0 : _integrationId.hashCode());
    result = prime * result + ((_lmsUsername == null) ? 0 : _lmsUsername.hashCode());
    result = prime * result + ((_sourcedidId == null) ? 0 : _sourcedidId.hashCode());
    result = prime * result + ((_sourcedidSource == null) ? 0 : _sourcedidSource.hashCode());
    // All five fields join the hash, and a null field contributes 0.
    result = prime * result + ((_userId == null) ? 0 : _userId.hashCode());
    return result;
  }

  /* (non-Javadoc)
   * @see blackboard.data.AbstractIdentifiable#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // super.equals runs before the type check, so its result decides first for objects of other
    // types.
    if (!super.equals(obj))
    {
      return false;
    }
    if (!(obj instanceof UserLmsIntegration))
    {
      return false;
    }
    
    // We have guaranteed that it's a UserLmsIntegration via the line above
    UserLmsIntegration other = (UserLmsIntegration) obj;
    // Repeats the comparison already made above, so the result is the same.
    if (!super.equals(other))
    {
      return false;
    }

    // Objects.equals treats two nulls as equal, matching the hash, which uses 0 for null.
    if (!Objects.equals(_integrationId, other._integrationId))
    {
      return false;
    }
    if (!Objects.equals(_lmsUsername, other._lmsUsername))
    {
      return false;
    }
    if (!Objects.equals(_sourcedidId, other._sourcedidId))
    {
      return false;
    }
    if (!Objects.equals(_sourcedidSource, other._sourcedidSource))
    {
      return false;
    }
    if (!Objects.equals(_userId, other._userId))
    {
      return false;
    }

    // All of em are equal.
    return true;
  }

}
