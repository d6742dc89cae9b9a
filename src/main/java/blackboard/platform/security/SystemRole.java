package blackboard.platform.security;

import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.persist.SystemRoleDbLoader;
import blackboard.util.StringUtil;

/**
 * This plain old java object represents the data in a blackboard system role.
 */
public class SystemRole extends BbObject implements Entitled
{
  /**
   * Construct an empty system role.
   *
   */
  public SystemRole()
  {
    // Registers every attribute up front. New roles default to removable.
    _bbAttributes.setString(SystemRoleDef.IDENTIFIER, null);
    _bbAttributes.setString(SystemRoleDef.NAME, null);
    _bbAttributes.setString(SystemRoleDef.DESCRIPTION, null);
    _bbAttributes.setBoolean(SystemRoleDef.IS_REMOVABLE, true);
  }

  /**
   * Retrieve the public identifier of this system role.
   * @return a public identifier
   */
  public String getIdentifier()
  {
    return (_bbAttributes.getSafeString(SystemRoleDef.IDENTIFIER));
  }

  /**
   * Set the public identifier for this system role.
   * @param strIdentifier
   */
  public void setIdentifier(String strIdentifier)
  {
    _bbAttributes.setString(SystemRoleDef.IDENTIFIER, strIdentifier);
  }

  /**
   * Retrieve the "persistent" name for this system role.  Guaranteed not
   * null.
   * @return a name
   */
  public String getPersistentName()
  {
    return (_bbAttributes.getSafeString(SystemRoleDef.NAME));
  }

  /**
   * Retrieve the localized name of this system role.
   * @return a bundle value for a name.
   */
  public String getName()
  {
    // The persistent name is used as the key into the system_roles bundle, not shown directly.
    return(LocalizationUtil.getBundleString(RESOURCE_BUNDLE,
                                            getPersistentName()));
  }

  /**
   * Set the name for this system role.
   * @param name
   */
  public void setName(String name)
  {
    _bbAttributes.setString(SystemRoleDef.NAME, name);
  }

  /**
   * Retrieve the "persistent" description for this system role.  Guaranteed not
   * null.
   * @return a description
   */
  public String getPersistentDescription()
  {
    return (_bbAttributes.getSafeString(SystemRoleDef.DESCRIPTION));
  }

  /**
   * Retrieve the localized description for this system role.
   * @return a bundle value for a description.
   */
  public String getDescription()
  {
    return(LocalizationUtil.getBundleString(RESOURCE_BUNDLE,
                                            getPersistentDescription()));
  }

  /**
   * Set the description for this system role.
   * @param strDescription
   */
  public void setDescription(String strDescription)
  {
    _bbAttributes.setString(SystemRoleDef.DESCRIPTION, strDescription);
  }

  /**
   * Indicates if this system role is removable.
   * @return true if this system role can be removed.
   */
  public boolean getIsRemovable()
  {
    return (_bbAttributes.getSafeBoolean(SystemRoleDef.IS_REMOVABLE));
  }


  /**
   * Roles are equal when their identifiers are equal; name, description and id are ignored.
   * hashCode below uses the same field, which keeps the two consistent.
   */
  @Override
  public boolean equals (Object obj)
  {
    if (obj instanceof SystemRole)
    {
      SystemRole role = (SystemRole)obj;
      return (getIdentifier().equals(role.getIdentifier()));
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return (getIdentifier().hashCode());
  }

  /**
   * An enumerated class so that clients can retrieve a constant identifier type.
   */
  public static enum Ident
  {
    /**
     * Each constant carries its stored identifier string. Lengths vary, as with
     * LmsIntegrationAdmin, so no fixed width can be assumed.
     */
    AccountAdmin("A"), 
    CardOfficeAdmin("M"),
    CourseCreator("C"), 
    CourseSupport("R"), 
    ECommerceAdmin("E"), 
    Guest("U"), 
    Integration("X"),
    LmsIntegrationAdmin("BB_LE_ADMIN"),
    Observer("O"),
    Portal("Y"),
    StoreAdmin("V"), 
    SystemAdmin("Z"), 
    SystemSupport("H"), 
    User("N");

    Ident(String identifier) { _identifier = identifier; }
    public String getIdentifier() { return(_identifier); }

    /**
     * @param ident string representation of system role identifier
     * @return the matching enum value, or null if none matches.
     */
    public static Ident fromIdentifier(String ident)
    {
      // Linear, case-sensitive scan. A null or unknown ident returns null.
      for (Ident otherIdent : Ident.values())
      {
        if (otherIdent.getIdentifier().equals(ident))
        {
          return (otherIdent);
        }
      }

      // No role matched -- return null
      return (null);
    }

    /**
     * Check to determine if this system role identifier is at the System
     * Admin level.
     * @param ident the identifier to check
     * @return true if the identifier is at the system admin level.
     */
    public static boolean isSystemAdmin(String ident)
    {
      // Calling equals on the constant's identifier makes a null ident return false instead of
      // throwing.
      if (SystemAdmin.getIdentifier().equals(ident)) return(true);
      return(false);
    }

    /**
     * Check to determine if this system role identifier is at the standard
     * user level.
     * @param ident the identifier to check
     * @return true if the identifier is at the user level.
     */
    public static boolean isUser(String ident)
    {
      if (User.getIdentifier().equals(ident)) return(true);
      return(false);
    }

    /**
     * Check to determine if this system role identifier is at the standard
     * guest level.
     * @param ident the identifier to check
     * @return true if the identifier is at the guest level.
     */
    public static boolean isGuest(String ident)
    {
      if (Guest.getIdentifier().equals(ident)) return(true);
      return(false);
    }

    /**
     * @param ident a system role identifier to check
     * @return true if the identifier is the Integration system role
     */
    public static boolean isIntegration(String ident)
    {
      if (Integration.getIdentifier().equals(ident)) return(true);
      return(false);
    }

    /**
     * @param ident a system role identifier to check
     * @return true if the identifier is the Observer system role
     */
    public static boolean isObserver(String ident)
    {
      if (Observer.getIdentifier().equals(ident)) return(true);
      return(false);
    }

    /**
     * @return the system role for this identifier, or null if it cannot be loaded
     */
    public SystemRole getSystemRole()
    {
      try
      {
        // Hits the database on every call. Any failure is logged and yields null.
        return(SystemRoleDbLoader.Default.getInstance().loadByIdentifier(getIdentifier()));
      }
      catch (Exception exc)
      {
        LogServiceFactory.getInstance().logError("", exc);
        return(null);
      }
    }

    private String _identifier = null;
  }

  @Override
  public DataType getDataType()
  {
    return(DATA_TYPE);
  }

  @Override
  public Entitlements getEntitlements()
  {
    // Loaded once per instance and cached, so later changes to the role's entitlements are not
    // seen. A null result is reloaded on the next call.
    if(null == _entitlements)
    {
      _entitlements = SecurityDbUtil.getEntitlementDbLoader().loadBySystemRole(this);
    }
    return _entitlements;
  }

  @Override
  public void validate()
      throws ValidationException
    {
      ValidationException ve = new ValidationException();

      // Every check runs before throwing, so one exception reports all missing fields.
      if (StringUtil.isEmpty(getIdentifier()))
      {
        ve.addWarning(new ValidationWarning("Required field not set.",
                      "Identifier value must be set."));
      }

      // This checks the localized name from the bundle, not the raw persistent name.
      if (StringUtil.isEmpty(getName()))
      {
        ve.addWarning(new ValidationWarning("Required field not set.",
                      "Name value must be set."));
      }

      // Throw the exception if there are any warnings
      if (ve.getWarnings().size() > 0)
      {
        throw(ve);
      }
    }

  public static final DataType DATA_TYPE = new DataType(SystemRole.class);
  public static final String RESOURCE_BUNDLE = "system_roles";
  private Entitlements _entitlements;
}
