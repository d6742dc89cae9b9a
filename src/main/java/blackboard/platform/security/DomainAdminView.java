package blackboard.platform.security;

import blackboard.data.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * A view object for listing domain administrators,
 * along with their system role, and any additional system roles granted
 * to the domain administrator.
 */
public class DomainAdminView
{
  /**
   * Default constructor
   */
  public DomainAdminView()
  {
  }

  /**
   * Get the list of system roles associated with this domain administrator object
   *
   * @return The list of system roles associated with this domain administrator object
   */
  public List<SystemRole> getSystemRoles()
  {
    // Returns the live list, not a copy, so changes made by the caller show up in this view.
    return _systemRoles;
  }

  /**
   * Set the list of system roles associated with this domain administrator object
   *
   * @param systemRoles A list of system roles associated with this domain administrator object
   */
  public void setSystemRoles(List<SystemRole> systemRoles)
  {
    _systemRoles = systemRoles;
  }

  /**
   * Add the system role to the list of system roles for this domain administrator object
   *
   * @param role A system role associated with this domain administrator object
   */
  public void addSystemRole(SystemRole role)
  {
    // Appends to whatever list is current, including one passed to setSystemRoles. That list must
    // be modifiable and not null.
    _systemRoles.add(role);
  }

  /**
   * Get the user associated with this domain administrator object
   *
   * @return The user associated with this domain administrator object
   */
  public User getAdminUser()
  {
    return _adminUser;
  }

  /**
   * Set the user associated with this domain administrator object
   *
   * @param adminUser A user associated with this domain administrator object
   */
  public void setAdminUser(User adminUser)
  {
    _adminUser = adminUser;
  }

  /**
   * Get the primary system role associated with this domain administrator object
   *
   * @return The primary system role associated with this domain administrator object
   */
  public SystemRole getPrimarySystemRole()
  {
    return _primarySystemRole;
  }

  /**
   * Set the primary system role associated with this domain administrator object
   *
   * @param role The primary system role associated with this domain administrator object
   */
  public void setPrimarySystemRole(SystemRole role)
  {
    _primarySystemRole = role;
  }

  private User _adminUser = null;
  private SystemRole _primarySystemRole = null;
  /**
   * Starts as an empty, modifiable list, so addSystemRole works without first calling
   * setSystemRoles.
   */
  private List<SystemRole> _systemRoles = new ArrayList<SystemRole>();
}
