package blackboard.data.user;

import blackboard.base.BbEnum;
import blackboard.data.AttributePermission;
import blackboard.data.Available;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.data.registry.Registry;
import blackboard.data.role.PortalRole;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.Entitled;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.SecurityDbUtil;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.persist.SystemRoleDbLoader;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.constraints.Length;
import blackboard.platform.validation.service.ValidatorFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class User extends UserInfo implements Available
{
  /**
   * The DataType of this object
   */
  @SuppressWarnings("deprecation")
  public static final DataType DATA_TYPE = new DataType(User.class);

  /**
	 * The DataType of this object
	 * 
	 * @deprecated use {@link #DATA_TYPE} instead.
	 */
  @Deprecated
  public static final DataType USER_DATA_TYPE = DATA_TYPE;

  /**
   * Characters that must not appear in a user name.
   */
  public static final String USER_NAME_BAD_CHARS_LIST = " &#+<>%=\\/";

  /**
   * Every attribute key has to be registered before reset() so that it exists with its default.
   * Registry and PortalRole are registered as object slots without a value.
   */
  public User()
  {
    _checkPerms = true;

    // BbAttributes keys and default values

    _bbAttributes.setId("DataSourceId", Id.UNSET_ID);
    _bbAttributes.setId("PortalRoleId", Id.UNSET_ID);
    _bbAttributes.setInteger("RowStatus", 0);
    _bbAttributes.setString("BatchUid", null);
    _bbAttributes.setString("UserName", null);
    _bbAttributes.setString("Password", null);
    _bbAttributes.setBoolean("IsInfoPublic", false);
    _bbAttributes.setBoolean("ShowWorkInfo", false);
    _bbAttributes.setBoolean("ShowEmailInfo", false);
    _bbAttributes.setBoolean("ShowAddressInfo", false);
    _bbAttributes.setBoolean("ShowAddContactInfo", false);
    _bbAttributes.setBoolean("IsAvailable", true);
    // The default system role is stored as an identifier string, not as the enum itself.
    _bbAttributes.setString("SystemRole", SystemRole.DEFAULT.getIdentifier());
    _bbAttributes.setBbEnum("Gender", Gender.UNKNOWN);
    _bbAttributes.setBbEnum("EducationLevel", EducationLevel.DEFAULT);
    _bbAttributes.setCalendar("BirthDate", null);
    _bbAttributes.setString("StudentId", null);
    _bbAttributes.setString("Settings", null);
    _bbAttributes.setString("Locale", null);
    _bbAttributes.setString("CDRomDriveMac", null);
    _bbAttributes.setString("CDRomDrivePC", null);
    _bbAttributes.setCalendar("LastLoginDate", null);
    _bbAttributes.setString("CardNumber", null);

    _bbAttributes.setObject("Registry");
    _bbAttributes.setObject("PortalRole");

    // reset() runs after all defaults are set; moving it earlier would leave the later keys out of
    // whatever state it records.
    _bbAttributes.reset();
  }

  // Permissions

  protected AttributePermission _getAuthInfo = new AttributePermission("User.AuthInfo", "get");

  protected AttributePermission _setAuthInfo = new AttributePermission("User.AuthInfo", "set");

  protected AttributePermission _getCardNumber = new AttributePermission("User.CardNumber", "get");

  protected AttributePermission _setCardNumber = new AttributePermission("User.CardNumber", "set");

  static Log _logger = LogServiceFactory.getInstance().getDefaultLog();

  /**
	 * Gets the datasource that this object was imported from, if any, otherwise
	 * Id.UNSET_ID
	 * 
	 * @return datasource
	 */
  public Id getDataSourceId()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    return _bbAttributes.getSafeId("DataSourceId");
  }

  /**
	 * Sets the datasource that this data was imported from
	 * 
	 * @param iDataSourceId
	 *          datasource
	 */
  public void setDataSourceId(Id iDataSourceId)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setId("DataSourceId", iDataSourceId);
  }

  /**
	 * Always returns Id.UNSET_ID.
	 * 
	 * @return domain
   * @deprecated
	 */
  @Deprecated
  public Id getDomainId()
  {
    // Always returns UNSET_ID; setDomainId stores nothing.
    return Id.UNSET_ID;
  }

  /**
	 * Does nothing.
	 * 
	 * @param iDomainId
	 *          domain
   * @deprecated
	 */
  @Deprecated
  public void setDomainId(Id iDomainId)
  {
  }

  /**
	 * Institution Role.
	 * 
	 * @deprecated
	 */
  @Deprecated
  public static final class InstRole extends BbEnum
  {
    public InstRole(String enumFieldName, String displayName)
    {
      super(enumFieldName);
      _displayName = displayName;
    }

    public String getDefaultDisplayName()
    {
      return _displayName;
    }
    
    /**
     * Gets the display name for the role.
     * 
     * @returns display name
     */
    public String getDisplayName()
    {
      
      String title = null;

      // The display name always comes from the database by role ID, not from _displayName. Any
      // failure is rethrown as a RuntimeException with a localized message.
      try
      {
        String roleId = toFieldName();
        title = PortalRoleDbLoader.Default.getInstance().loadByRoleId(roleId).getRoleName();
      }
      catch (Exception e)
      {
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("user");
        throw new RuntimeException(bundle.getString("error.loading.role.display.name"));
      }

      return title;
    }

    /**
     * Gets all roles.
     * 
     * @return an array containing the fixed roles plus any removable portal roles.
     */
    public static InstRole[] getValues()
    {
      InstRole[] fixedRoles = null;
      InstRole[] allRoles = new InstRole[0];
      ArrayList<InstRole> roleArray = new ArrayList<InstRole>();

      @SuppressWarnings("unchecked")
      
      InstRole[] newArray = (InstRole[])BbEnum.getValues(InstRole.class);
      fixedRoles = newArray;
      
      for (int i = 0; i < fixedRoles.length; i++)
      {
        roleArray.add(fixedRoles[i]);
      }

      PortalRoleDbLoader loader = null;
      List<PortalRole> additionalRoles = null;

      try
      {
        loader = PortalRoleDbLoader.Default.getInstance();
        additionalRoles = loader.loadRemovable();
      }
      catch (PersistenceException pe)
      {
        _logger.logError("Error loading PortalRole object:" + pe);
        pe.printStackTrace();
      }

      if (additionalRoles != null && !additionalRoles.isEmpty())
      {
        Iterator<PortalRole> itr = additionalRoles.iterator();
        while (itr.hasNext())
        {
          PortalRole pRole = (PortalRole)itr.next();
          InstRole instRole = new InstRole(pRole.getRoleID(), pRole.getRoleName());
          roleArray.add(instRole);
        }
        // The returned array holds the fixed roles first, then the removable roles in loader
        // order.
        allRoles = roleArray.toArray(allRoles);
        return allRoles;
      }
      else
      {
        return fixedRoles;
      }
    }
    
    /**
     * Calls for InstRole are routed to the overload below so they get the portal-role-name
     * fallback. Any other enum class goes straight to BbEnum.
     */
    public static BbEnum fromExternalString(String externalString, Class<?> enumClass)
    {
      if (enumClass.getName().equals(InstRole.class.getName()))
      {
        return fromExternalString(externalString);
      }
      
      return BbEnum.fromExternalString(externalString, enumClass);
    }

    /**
     * Get an instance of InstRole by its external string, falling back to a
     * lookup of the portal role by role name.
     * 
     * @param externalString
     *          value to convert to enum
     * @return InstRole constant matching the given string.
     * @throws IllegalArgumentException
     */
    public static InstRole fromExternalString(String externalString) throws IllegalArgumentException
    {
      try
      {
        InstRole instRole = (InstRole)BbEnum.fromExternalString(externalString, InstRole.class);
        return instRole;
      }
      catch (IllegalArgumentException ie)
      {
        PortalRole pRole = null;
        try
        {
          pRole = PortalRoleDbLoader.Default.getInstance().loadByRoleName(externalString);
        }
        catch (KeyNotFoundException e)
        {
          _logger.logError("KeyNotFoundException loading PortalRole object by RoleName:" + e);
          e.printStackTrace();
          throw ie;
        }
        catch (PersistenceException e)
        {
          _logger.logError("PersistenceException loading PortalRole object by RoleName:" + e);
          e.printStackTrace();
        }
        return new InstRole(pRole.getRoleID(), pRole.getRoleName());
      }

    }

    public static BbEnum fromFieldName(String fieldName, Class<?> enumClass) throws IllegalArgumentException
    {
      return fromFieldName(fieldName, enumClass, false);
    }

    public static BbEnum fromFieldName(String fieldName, Class<?> enumClass, boolean returnDefault) throws IllegalArgumentException
    {
      return BbEnum.fromFieldName(fieldName, enumClass, returnDefault);
    }

    private Id getPortalRoleId()
    {
      return mapToPortalRoleId(this);
    }

    /**
     * Equality goes by mapped portal role id, not by field name. This lets a database-built
     * InstRole equal a constant when both map to the same id. Comparing a custom role can run a
     * database query.
     */
    public boolean equals(Object obj)
    {
      if (obj == null || !(obj instanceof InstRole))
      {
        return false;
      }

      InstRole target = (InstRole)obj;
      Id pRoleId = mapToPortalRoleId(target);
      return getPortalRoleId().equals(pRoleId);
    }

    /**
     * Ordering is by portal role id, which keeps it consistent with equals.
     */
    public int compareTo(Object obj)
    {
      InstRole target = (InstRole)obj;
      if (!(obj instanceof InstRole))
        return -1;

      return getPortalRoleId().compareTo(target.getPortalRoleId());
    }

    /**
     * The hash uses the same portal role id as equals, so equal roles always hash alike.
     */
    public int hashCode()
    {
      return getPortalRoleId().hashCode();
    }

    /**
     * This is the reverse of mapToPortalRoleId. Only pk1 is read, so the id must be a PkId or the
     * cast fails. Unmatched ids start at DEFAULT (STUDENT), but in that case the value comes from
     * the database load.
     */
    public static InstRole mapToInstRole(Id portalRoleId)
    {
      InstRole role = DEFAULT;
      int pk1 = ((PkId)portalRoleId).getPk1();
      switch (pk1)
      {
        case 1:
          role = STUDENT;
          break;
        case 2:
          role = FACULTY;
          break;
        case 3:
          role = STAFF;
          break;
        case 4:
          role = ALUMNI;
          break;
        case 5:
          role = PROSPECTIVE_STUDENT;
          break;
        case 6:
          role = GUEST;
          break;
        case 7:
          role = OTHER;
          break;
        case 8:
          role = OBSERVER;
          break;
        case 9:
          role = ROLE_9;
          break;
        case 10:
          role = ROLE_10;
          break;
        case 11:
          role = ROLE_11;
          break;
        case 12:
          role = ROLE_12;
          break;
        case 13:
          role = ROLE_13;
          break;
        case 14:
          role = ROLE_14;
          break;
        case 15:
          role = ROLE_15;
          break;
        case 16:
          role = ROLE_16;
          break;
        case 17:
          role = ROLE_17;
          break;
        case 18:
          role = ROLE_18;
          break;
        case 19:
          role = ROLE_19;
          break;
        case 20:
          role = ROLE_20;
          break;
        // Any pk1 outside 1 to 20 is treated as a custom portal role and turned into a fresh
        // InstRole built from the role ID and role name.
        default:
          PortalRole pRole = null;
          try
          {
            PortalRoleDbLoader pRoleLoader = PortalRoleDbLoader.Default.getInstance();
            pRole = pRoleLoader.loadById(portalRoleId);
          }
          catch (KeyNotFoundException e)
          {
            _logger.logError("KeyNotFoundException loading PortalRole object by Id:" + e);
            e.printStackTrace();
          }
          catch (PersistenceException e)
          {
            _logger.logError("PersistenceException loading PortalRole object by Id:" + e);
            e.printStackTrace();
          }
          role = new InstRole(pRole.getRoleID(), pRole.getRoleName());
      }
      return role;
    }

    /**
     * Converts a role to a PkId of the form "_<pk1>_1"; for example, FACULTY gives "_2_1" and
     * ROLE_20 gives "_20_1". The built-in constants are matched by identity (==), so a separately
     * built InstRole with the same field name falls through to the database lookup.
     */
    public static Id mapToPortalRoleId(InstRole role)
    {
      int pk1 = 1;

      if (role == STUDENT)
      {
        pk1 = 1;
      }
      else if (role == FACULTY)
      {
        pk1 = 2;
      }
      else if (role == STAFF)
      {
        pk1 = 3;
      }
      else if (role == ALUMNI)
      {
        pk1 = 4;
      }
      else if (role == PROSPECTIVE_STUDENT)
      {
        pk1 = 5;
      }
      else if (role == GUEST)
      {
        pk1 = 6;
      }
      else if (role == OTHER)
      {
        pk1 = 7;
      }
      else if (role == OBSERVER)
      {
        pk1 = 8;
      }
      else if (role == ROLE_9)
      {
        pk1 = 9;
      }
      else if (role == ROLE_10)
      {
        pk1 = 10;
      }
      else if (role == ROLE_11)
      {
        pk1 = 11;
      }
      else if (role == ROLE_12)
      {
        pk1 = 12;
      }
      else if (role == ROLE_13)
      {
        pk1 = 13;
      }
      else if (role == ROLE_14)
      {
        pk1 = 14;
      }
      else if (role == ROLE_15)
      {
        pk1 = 15;
      }
      else if (role == ROLE_16)
      {
        pk1 = 16;
      }
      else if (role == ROLE_17)
      {
        pk1 = 17;
      }
      else if (role == ROLE_18)
      {
        pk1 = 18;
      }
      else if (role == ROLE_19)
      {
        pk1 = 19;
      }
      else if (role == ROLE_20)
      {
        pk1 = 20;
      }
      else
      {
        // if there is an exception, use pk1 = 1
        try
        {
          // Not one of the default roles: load by the role ID (field name).
          PortalRole portalRole = PortalRoleDbLoader.Default.getInstance().loadByRoleId(role.toFieldName());
          return portalRole.getId();
        }
        catch (Exception e)
        {
          pk1 = 1;
        }
      }

      // This string format must stay in step with the pk1 cases in mapToInstRole, or ids will not
      // round-trip.
      String strPk = "_" + pk1 + "_1";

      Id portalRoleId = new PkId(PersistenceServiceFactory.getInstance().getDbPersistenceManager().getContainer(), PortalRole.DATA_TYPE, strPk);

      return portalRoleId;
    }
  
   
   
    public static final InstRole STUDENT = new InstRole("STUDENT", "Student");

    public static final InstRole FACULTY = new InstRole("FACULTY", "Faculty");

    public static final InstRole STAFF = new InstRole("STAFF", "Staff");
    
    public static final InstRole ALUMNI = new InstRole("ALUMNI", "Alumni");
    
    public static final InstRole PROSPECTIVE_STUDENT = new InstRole("PROSPECTIVE_STUDENT", "Prospective Student");

    public static final InstRole GUEST = new InstRole("GUEST", "Guest");

    public static final InstRole OTHER = new InstRole("OTHER", "Other");

    public static final InstRole OBSERVER = new InstRole("OBSERVER", "Observer");
    
    public static final InstRole ROLE_9 = new InstRole("ROLE_9", "Role 9");

    public static final InstRole ROLE_10 = new InstRole("ROLE_10", "Role 10");

    public static final InstRole ROLE_11 = new InstRole("ROLE_11", "Role 11");

    public static final InstRole ROLE_12 = new InstRole("ROLE_12", "Role 12");

    public static final InstRole ROLE_13 = new InstRole("ROLE_13", "Role 13");
    
    public static final InstRole ROLE_14 = new InstRole("ROLE_14", "Role 14");

    public static final InstRole ROLE_15 = new InstRole("ROLE_15", "Role 15");

    public static final InstRole ROLE_16 = new InstRole("ROLE_16", "Role 16");

    public static final InstRole ROLE_17 = new InstRole("ROLE_17", "Role 17");

    public static final InstRole ROLE_18 = new InstRole("ROLE_18", "Role 18");
    
    public static final InstRole ROLE_19 = new InstRole("ROLE_19", "Role 19");

    public static final InstRole ROLE_20 = new InstRole("ROLE_20", "Role 20");

    /**
     * defineDefault has to come after STUDENT is built, because static fields initialise in source
     * order.
     */
    public static final InstRole DEFAULT = (InstRole)defineDefault(STUDENT);


    private final String _displayName;
  }

  /**
	 * Gets the institution role for this user
	 * 
	 * @return institution role
   * @deprecated Replace with getPortalRole() instead
	 */
  @Deprecated
  public InstRole getInstitutionRole()
  {
    // Each read of the institution role goes through mapToInstRole. Portal role ids with pk1 from
    // 1 to 20 resolve to constants without touching the database; any other id is loaded.
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }

    return InstRole.mapToInstRole(getPortalRoleId());
  }

  /**
	 * Sets the institution role for this user
	 * 
	 * @param eInstRole
	 *          institution role
   *  @deprecated Replace with setPortalRole() instead
	 */
  @Deprecated
  public void setInstitutionRole(InstRole eInstRole)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    // The portal role id is the only thing stored. The InstRole is always rebuilt from it, so
    // setting ROLE_9 stores the id "_9_1" and nothing else.
    setPortalRoleId(InstRole.mapToPortalRoleId(eInstRole));
  }

  /**
   * Gets the id of this user's portal role
   * 
   * @return portal role id
   */
  public Id getPortalRoleId()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    return _bbAttributes.getSafeId("PortalRoleId");
  }

  /**
   * Sets the id of this user's portal role
   * 
   * @param iPortalRoleId
   *          portal role id
   */
  public void setPortalRoleId(Id iPortalRoleId)
  {
    // Unlike most setters here, this one has no permission check. setInstitutionRole and
    // setPortalRole both rely on it.
    _bbAttributes.setId("PortalRoleId", iPortalRoleId);
  }

  /**
	 * Get the user identifier when imported from a batch file.
	 * 
	 * @return The batch UID string
	 */
  @Length(message = "user.column.batchuid.length", max = 256)
  public String getBatchUid()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    return _bbAttributes.getSafeString("BatchUid");
  }

  /**
	 * Sets the user identifier when imported from a batch file.
	 * 
	 * @param strBatchUid
	 *          The batch UID string
	 */
  public void setBatchUid(String strBatchUid)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setString("BatchUid", strBatchUid);
  }

  /**
	 * Gets the user's user name
	 * 
	 * @return user name
	 */
  @Length(message="user.column.username.length", max=50)
  public String getUserName()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getAuthInfo);
    }
    return _bbAttributes.getSafeString("UserName");
  }

  /**
	 * Sets the user's user name
	 * 
	 * @param strUserName
	 *          user name
	 */
  public void setUserName(String strUserName)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setAuthInfo);
    }

    // User names are stored lowercased, so "JSmith" and "jsmith" end up as the same stored value.
    // Null stays null.
    _bbAttributes.setString("UserName", strUserName != null ? strUserName.toLowerCase() : null);
  }

  /**
	 * Gets the user's password
	 * 
	 * @return password
	 */
  @Length(message="user.column.password.length", max=50)
  public String getPassword()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getAuthInfo);
    }
    return _bbAttributes.getSafeString("Password");
  }

  /**
	 * Sets the user's password
	 * 
	 * @param strPassword
	 *          password
	 */
  public void setPassword(String strPassword)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setAuthInfo);
    }
    _bbAttributes.setString("Password", strPassword);
  }

  /**
	 * Gets whether or not the user's information is public
	 * 
	 * @return is information public
	 */
  public boolean getIsInfoPublic()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    return _bbAttributes.getSafeBoolean("IsInfoPublic");
  }

  /**
	 * Sets whether or not the user's information is public
	 * 
	 * @param bIsInfoPublic
	 *          is information public
	 */
  public void setIsInfoPublic(boolean bIsInfoPublic)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setBoolean("IsInfoPublic", bIsInfoPublic);
  }

  /**
	 * Gets whether or not the work information should be shown.
	 * 
	 * @return show work information
	 */
  public boolean getShowWorkInfo()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    return _bbAttributes.getSafeBoolean("ShowWorkInfo");
  }

  /**
	 * Sets whether or not the work information should be shown.
	 * 
	 * @param bShowWorkInfo
	 *          show work information
	 */
  public void setShowWorkInfo(boolean bShowWorkInfo)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setBoolean("ShowWorkInfo", bShowWorkInfo);
  }

  /**
	 * Gets whether or not the email information should be shown.
	 * 
	 * @return show email information
	 */
  public boolean getShowEmailInfo()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    return _bbAttributes.getSafeBoolean("ShowEmailInfo");
  }

  /**
	 * Sets whether or not the email information should be shown.
	 * 
	 * @param bShowEmailInfo
	 *          show email information
	 */
  public void setShowEmailInfo(boolean bShowEmailInfo)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setBoolean("ShowEmailInfo", bShowEmailInfo);
  }

  /**
	 * Gets whether or not the address information should be shown.
	 * 
	 * @return show address information
	 */
  public boolean getShowAddressInfo()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    return _bbAttributes.getSafeBoolean("ShowAddressInfo");
  }

  /**
	 * Sets whether or not the address information should be shown.
	 * 
	 * @param bShowAddressInfo
	 *          show address information
	 */
  public void setShowAddressInfo(boolean bShowAddressInfo)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setBoolean("ShowAddressInfo", bShowAddressInfo);
  }

  /**
	 * Gets whether or not the contact information should be shown.
	 * 
	 * @return show contact information
	 */
  public boolean getShowAddContactInfo()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    return _bbAttributes.getSafeBoolean("ShowAddContactInfo");
  }

  /**
	 * Sets whether or not the contact information should be shown.
	 * 
	 * @param bShowAddContactInfo
	 *          show contact information
	 */
  public void setShowAddContactInfo(boolean bShowAddContactInfo)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setBoolean("ShowAddContactInfo", bShowAddContactInfo);
  }

  /**
	 * Gets whether or not the user is available
	 * 
	 * @return is available
	 */
  public boolean getIsAvailable()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    return _bbAttributes.getSafeBoolean("IsAvailable");
  }

  /**
	 * Sets whether or not the user is available
	 * 
	 * @param bIsAvailable
	 *          is available
	 */
  public void setIsAvailable(boolean bIsAvailable)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setBoolean("IsAvailable", bIsAvailable);
  }

  /**
     * Gets the user's system role
     * 
     * @return system role
     */
  public SystemRole getSystemRole()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getAuthInfo);
    }

    return SystemRole.mapToUserSystemRole(getSystemRoleIdentifier());
  }

  /**
   * Sets the user system role
   * 
   * @param eSystemRole system role
   */
  public void setSystemRole(SystemRole eSystemRole)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setAuthInfo);
    }
    // Only the identifier is stored. For a built-in role that is the platform Ident's identifier,
    // not the enum field name.
    setSystemRoleIdentifier(eSystemRole.getIdentifier());
  }

  /**
     * Gets the string representation of the user's system role
     * 
     * @return system role string identifier
     */
  @Length(message="user.column.systemroleidentifier.length", max=50)
  public String getSystemRoleIdentifier()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getAuthInfo);
    }

    // The raw identifier string is returned here. getSystemRole turns it into an enum and never
    // fails on an unknown identifier.
    return _bbAttributes.getString("SystemRole");
  }

  /**
   * Sets the user system role
   * 
   * @param identifier system role string identifier
   */
  public void setSystemRoleIdentifier(String identifier)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setAuthInfo);
    }
    _bbAttributes.setString("SystemRole", identifier);
  }

  /**
	 * Gets the user's gender
	 * 
	 * @return gender
	 */
  public Gender getGender()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    return (Gender) _bbAttributes.getBbEnum("Gender");
  }

  /**
	 * Sets the user's gender
	 * 
	 * @param eGender
	 *          gender
	 */
  public void setGender(Gender eGender)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setBbEnum("Gender", eGender);
  }

  /**
	 * Gets the user's education level
	 * 
	 * @return education level
	 */
  public EducationLevel getEducationLevel()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    return (EducationLevel) _bbAttributes.getBbEnum("EducationLevel");
  }

  /**
	 * Sets the user's education level
	 * 
	 * @param eEducationLevel
	 *          education level
	 */
  public void setEducationLevel(EducationLevel eEducationLevel)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setBbEnum("EducationLevel", eEducationLevel);
  }

  /**
	 * Gets the user's date of birth
	 * 
	 * @return date of birth
	 */
  public Calendar getBirthDate()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    return _bbAttributes.getCalendar("BirthDate");
  }

  /**
	 * Sets the user's date of birth
	 * 
	 * @param cBirthDate
	 *          date of birth
	 */
  public void setBirthDate(Calendar cBirthDate)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setCalendar("BirthDate", cBirthDate);
  }

  /**
	 * Gets the user's last login date
	 * 
	 * @return last login date
	 */
  public Calendar getLastLoginDate()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getAuthInfo);
    }
    return _bbAttributes.getCalendar("LastLoginDate");
  }

  /**
	 * Sets the user's last login date
	 * 
	 * @param cLastLoginDate
	 *          last login date
	 */
  public void setLastLoginDate(Calendar cLastLoginDate)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setAuthInfo);
    }
    _bbAttributes.setCalendar("LastLoginDate", cLastLoginDate);
  }

  /**
	 * Gets the user's student id
	 * 
	 * @return student id
	 */
  @Length(message="user.column.studentid.length", max=100)
  public String getStudentId()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    return _bbAttributes.getSafeString("StudentId");
  }

  /**
	 * Sets the user's student id
	 * 
	 * @param strStudentId
	 *          student id
	 */
  public void setStudentId(String strStudentId)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setString("StudentId", strStudentId);
  }

  /**
	 * Gets the user's settings
	 * 
	 * @return settings
	 */
  public String getSettings()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    return _bbAttributes.getSafeString("Settings");
  }

  /**
	 * Sets the user's settings
	 * 
	 * @param strSettings
	 *          settings
	 */
  public void setSettings(String strSettings)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setString("Settings", strSettings);
  }

  /**
	 * Gets the user's locale
	 * 
	 * @return locale
	 */
  @Length(message="user.column.locale.length", max=20)
  public String getLocale()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    // This uses getString rather than getSafeString, like getSystemRoleIdentifier, so the raw
    // stored value comes back.
    return _bbAttributes.getString("Locale");
  }

  /**
	 * Sets the user's locale
	 * 
	 * @param strLocale
	 *          locale
	 */
  public void setLocale(String strLocale)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }

    // Normalises locales of the form language_country: the language is lowercased, the country
    // uppercased, and anything after the second "_" is kept as written. For example, "EN_us"
    // becomes "en_US", and "en_us_Var_X" becomes "en_US_Var_X". A value with no "_", or a null, is
    // stored unchanged.
    if (strLocale != null && strLocale.indexOf("_") >= 0)
    {
      StringTokenizer tkn = new StringTokenizer(strLocale, "_");
      String lang = tkn.nextToken().toLowerCase();
      String country = tkn.nextToken().toUpperCase();
      String subTag = null;
      int subTagIndex = -1;

      if (tkn.hasMoreTokens())
      {
        subTag = tkn.nextToken();
        // The remainder is cut from the original string rather than rebuilt from tokens, so any
        // further underscores inside the subtag are kept.
        subTagIndex = strLocale.indexOf(subTag);
        subTag = strLocale.substring(subTagIndex, strLocale.length());
      }
      strLocale = lang + "_" + country;
      if (subTag != null)
      {
        strLocale += "_" + subTag;
      }
    }
    _bbAttributes.setString("Locale", strLocale);
  }

  /**
	 * Gets the name of the CDROM Drive for this computer (on Macs)
	 * 
	 * @return CDROM Drive
	 */
  @Length(message="user.column.cdrom.mac.length", max=20)
  public String getCDRomDriveMac()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    return _bbAttributes.getSafeString("CDRomDriveMac");
  }

  /**
	 * Sets the name of the CDROM Drive for this computer (on Macs)
	 * 
	 * @param strCDRomDriveMac
	 *          CDROM Drive
	 */
  public void setCDRomDriveMac(String strCDRomDriveMac)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setString("CDRomDriveMac", strCDRomDriveMac);
  }

  /**
	 * Gets the name of the CDROM Drive letter for this computer (on PCs).
	 * 
	 * @return CDROM Drive letter
	 */
  @Length(message="user.column.cdrom.pc.length", max=1)
  public String getCDRomDrivePC()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    return _bbAttributes.getSafeString("CDRomDrivePC");
  }

  /**
	 * Sets the name of the CDROM Drive letter for this computer (on PCs).
	 * 
	 * @param strCDRomDrivePC
	 *          CDROM Drive letter
	 */
  public void setCDRomDrivePC(String strCDRomDrivePC)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setString("CDRomDrivePC", strCDRomDrivePC);
  }

  /**
   * Registry access has no permission check.
   */
  public Registry getRegistry()
  {
    return (Registry) _bbAttributes.getObject("Registry");
  }

  public void setRegistry(Registry reg)
  {
    _bbAttributes.setObject("Registry", reg);
  }

 /**
  * Gets the PortalRole object associated to this user.
  */
  public PortalRole getPortalRole()
  {
   return (PortalRole) _bbAttributes.getObject("PortalRole");
  }

 /**
  * Sets the PortalRole associated to this user.
  */
  public void setPortalRole(PortalRole role)
  {
    // The id and the cached PortalRole object are set together so getPortalRoleId and
    // getPortalRole agree. role must not be null.
    setPortalRoleId(role.getId());
    _bbAttributes.setObject("PortalRole", role);
  }

  /**
   * Gets the user's card number
   * 
   * @return card number
   */
  @Length(message="user.column.cardnumber.length", max=100)
  public String getCardNumber()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getCardNumber);
    }
    return _bbAttributes.getSafeString("CardNumber");
  }

  /**
   * Sets the user's card number
   * 
   * @param cardNumber
   *          card number
   */
  public void setCardNumber(String cardNumber)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setCardNumber);
    }
    _bbAttributes.setString("CardNumber", cardNumber);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

	
  public static final class Gender extends BbEnum
  {
    private Gender(String enumFieldName)
    {
      super(enumFieldName);
    }

    // Public methods

    public static Gender[] getValues()
    {
      @SuppressWarnings("unchecked")
      Gender[] newArray = (Gender[])BbEnum.getValues(Gender.class);
      return newArray;
    }

    public static Gender fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (Gender)BbEnum.fromExternalString(externalString, Gender.class);
    }

    // Field definitions

    public static final Gender FEMALE = new Gender("FEMALE");

    public static final Gender MALE = new Gender("MALE");

    public static final Gender UNKNOWN = new Gender("UNKNOWN");

    // Static enum
    public static final Gender DEFAULT = (Gender) defineDefault(UNKNOWN);
  }

  public static final class EducationLevel extends BbEnum
  {
    private EducationLevel(String enumFieldName)
    {
      super(enumFieldName);
    }

    // Public methods

    public static EducationLevel[] getValues()
    {
      @SuppressWarnings("unchecked")
      EducationLevel[] newArray = (EducationLevel[])BbEnum.getValues(EducationLevel.class);
      return newArray;
    }

    public static EducationLevel fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (EducationLevel)BbEnum.fromExternalString(externalString, EducationLevel.class);
    }

    // Field definitions

    public static final EducationLevel K_8 = new EducationLevel("K_8");

    public static final EducationLevel HIGH_SCHOOL = new EducationLevel("HIGH_SCHOOL");

    public static final EducationLevel FRESHMAN = new EducationLevel("FRESHMAN");

    public static final EducationLevel SOPHOMORE = new EducationLevel("SOPHOMORE");

    public static final EducationLevel JUNIOR = new EducationLevel("JUNIOR");

    public static final EducationLevel SENIOR = new EducationLevel("SENIOR");

    public static final EducationLevel GRADUATE_SCHOOL = new EducationLevel("GRADUATE_SCHOOL");

    public static final EducationLevel POST_GRADUATE_SCHOOL = new EducationLevel("POST_GRADUATE_SCHOOL");

    public static final EducationLevel UNKNOWN = new EducationLevel("UNKNOWN");

    // Static enum
    public static final EducationLevel DEFAULT = (EducationLevel) defineDefault(UNKNOWN);

  }
  
  /**
   * SystemRole defines the well-known sytem roles...
   */
  public static final class SystemRole extends BbEnum implements Entitled
  {
    private SystemRole(String enumName, blackboard.platform.security.SystemRole.Ident ident)
    {
      super(enumName);
      _ident = ident;
    }

    // Field definitions

    public static final SystemRole SYSTEM_ADMIN = new SystemRole("SYSTEM_ADMIN",
        blackboard.platform.security.SystemRole.Ident.SystemAdmin);

    public static final SystemRole SYSTEM_SUPPORT = new SystemRole("SYSTEM_SUPPORT",
        blackboard.platform.security.SystemRole.Ident.SystemSupport);

    public static final SystemRole COURSE_CREATOR = new SystemRole("COURSE_CREATOR",
        blackboard.platform.security.SystemRole.Ident.CourseCreator);

    public static final SystemRole COURSE_SUPPORT = new SystemRole("COURSE_SUPPORT",
        blackboard.platform.security.SystemRole.Ident.CourseSupport);

    public static final SystemRole ACCOUNT_ADMIN = new SystemRole("ACCOUNT_ADMIN",
        blackboard.platform.security.SystemRole.Ident.AccountAdmin);

    public static final SystemRole GUEST = new SystemRole("GUEST", blackboard.platform.security.SystemRole.Ident.Guest);

    public static final SystemRole USER = new SystemRole("USER", blackboard.platform.security.SystemRole.Ident.User);

    public static final SystemRole OBSERVER = new SystemRole("OBSERVER",
        blackboard.platform.security.SystemRole.Ident.Observer);

    public static final SystemRole INTEGRATION = new SystemRole("INTEGRATION",
        blackboard.platform.security.SystemRole.Ident.Integration);

    public static final SystemRole PORTAL = new SystemRole("PORTAL", blackboard.platform.security.SystemRole.Ident.Portal);
    
    public static final SystemRole ECOMMERCE_ADMIN = new SystemRole("ECOMMERCE_ADMIN", blackboard.platform.security.SystemRole.Ident.ECommerceAdmin);
    
    public static final SystemRole CARD_OFFICE_ADMIN = new SystemRole("CARD_OFFICE_ADMIN", blackboard.platform.security.SystemRole.Ident.CardOfficeAdmin);
    
    public static final SystemRole STORE_ADMIN = new SystemRole("STORE_ADMIN", blackboard.platform.security.SystemRole.Ident.StoreAdmin);

    public static final SystemRole LMS_INTEGRATION_ADMIN = new SystemRole("LMS_INTEGRATION_ADMIN", blackboard.platform.security.SystemRole.Ident.LmsIntegrationAdmin);

    /**
     * NONE is an alias of USER, not a separate role.
     */
    public static final SystemRole NONE = (SystemRole)defineAlias(USER);

    /**
     * The constructor's default identifier comes from this value, so it is USER's identifier.
     */
    public static final SystemRole DEFAULT = (SystemRole)defineDefault(USER);

    /* Entitled implementation */
    public Entitlements getEntitlements()
    {
	  return SecurityDbUtil.getEntitlementDbLoader().loadBySystemRole(this);
    }

    /**
     * Returns the built-in roles, followed by the removable roles from the database, each wrapped
     * with a null Ident. If the load fails or finds nothing, only the built-in roles are returned.
     */
    public static SystemRole[] getValues()
    {
	SystemRole[] fixedRoles = (SystemRole[])BbEnum.getValues(SystemRole.class);

      // load additional SystemRole objects from the database.
      List<blackboard.platform.security.SystemRole> newRoles = null;
      try
      {
        newRoles = SystemRoleDbLoader.Default.getInstance().loadRemovable();
      }
      catch(PersistenceException pe)
      {
        _logger.logError("Error loading additional SystemRole objects", pe);
      }

      if((newRoles == null) || newRoles.isEmpty())
      {
        return fixedRoles;
      }

      ArrayList<SystemRole> roles = new ArrayList<SystemRole>();
      for(SystemRole role : fixedRoles)
      {
        roles.add(role);
      }
      for(blackboard.platform.security.SystemRole role : newRoles)
      {
        roles.add(new SystemRole(role.getIdentifier(), null));
      }

      return roles.toArray(new SystemRole[roles.size()]);        
    }

    /**
     * Lookup by enum name comes first. On failure, the text after the last ':' is used as the
     * identifier. For example, "role:FOO" gives "FOO", and a string without ':' is used whole,
     * since lastIndexOf gives -1 and +1 makes 0.
     */
    public static SystemRole fromExternalString(String externalString) throws IllegalArgumentException
    {
      try
      {
        // First, try and look up the enum by name
	  return (SystemRole)BbEnum.fromExternalString(externalString, SystemRole.class);
      }
      catch(IllegalArgumentException iae)
      {
        // Could not find the enum by name, so use the value
        // following the colon, if any.
        String fieldName = externalString.substring(externalString.lastIndexOf(':') + 1);
        return mapToUserSystemRole(fieldName);
      }
    }

    public static SystemRole fromFieldName(String fieldName) throws IllegalArgumentException
    {
	return (SystemRole)fromFieldName(fieldName, SystemRole.class);
    }

    public static BbEnum fromFieldName(String fieldName, Class<?> enumClass) throws IllegalArgumentException
    {
      return fromFieldName(fieldName, enumClass, false);
    }

    /**
     * If the field name is not a built-in constant, the result is a SystemRole mapped by
     * identifier rather than an exception.
     */
    public static BbEnum fromFieldName(String fieldName, Class<?> enumClass, boolean returnDefault)
        throws IllegalArgumentException
    {
      try
      {
        return BbEnum.fromFieldName(fieldName, enumClass, returnDefault);
      }
      catch(IllegalArgumentException ie)
      {
        return mapToUserSystemRole(fieldName);
      }
    }

    /**
     * Never returns null. A built-in role matches when its identifier equals the argument.
     * Anything else becomes a new SystemRole with no Ident, whose identifier is then its field
     * name, so "X" maps back to "X".
     */
    public static SystemRole mapToUserSystemRole(String identifier)
    {
      // Look for built-in roles whose identifier matches.
      SystemRole builtinRoles[] = (SystemRole[])BbEnum.getValues(SystemRole.class);
      for(SystemRole role : builtinRoles)
      {
        if(role.getIdentifier().equals(identifier))
        {
          return role;
        }
      }

      // We do not have a built-in UserSystemRole which matches.. so create one
      return new SystemRole(identifier, null);
    }

    public String getIdentifier()
    {
      if(_ident != null)
      {
        return _ident.getIdentifier();
      }

      return toFieldName();
    }

    /**
     * The name is always loaded from the database by identifier. Failures are logged and rethrown
     * as a RuntimeException.
     */
    public String getDisplayName()
    {
      try
      {
        blackboard.platform.security.SystemRole systemRole = SystemRoleDbLoader.Default.getInstance()
            .loadByIdentifier(getIdentifier());
        return systemRole.getName();
      }
      catch(Exception e)
      {
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("user");
        String error = bundle.getString("error.loading.sysrole.display.name");
        LogServiceFactory.getInstance().logError(error, e);
        throw new RuntimeException(error);
      }
    }

    /* java.lang.Object implementation */
    public boolean equals(Object obj)
    {
      if(obj == null || !(obj instanceof SystemRole))
      {
        return false;
      }

      return ((SystemRole)obj).toFieldName().equals(toFieldName());
    }

    /**
     * Null sorts before every role. The ordering is alphabetical by field name.
     */
    public int compareTo(Object obj)
    {
      if(obj == null)
      {
        return 1;
      }
      else
      {
        SystemRole target = (SystemRole)obj;
        return toFieldName().compareTo(target.toFieldName());
      }
    }

    public int hashCode()
    {
      return toFieldName().hashCode();
    }

    private blackboard.platform.security.SystemRole.Ident _ident = null;
  }
  
   /**
    * Length constraints are checked through the annotated getters, and the user name is searched
    * for characters from USER_NAME_BAD_CHARS_LIST. The exception is thrown only when at least one
    * warning has been added.
    */
   public void validate() throws ValidationException
   {
     ValidationException ve = new ValidationException();
     ConstraintViolation[] violations = ValidatorFactory.getInstance().validate(this);
     
     ve.addConstraintViolations("maxlength", violations, BundleManagerFactory.getInstance().getBundle("user"));
     
     // Just doing a plain vanilla warning. Just telling them to fix it
     // as opposed to taking an action
     Pattern p = Pattern.compile("[" + USER_NAME_BAD_CHARS_LIST + "]");
     // getUserName must not be null here; it returns the stored value, which is already lowercased
     // by setUserName.
     Matcher m = p.matcher(getUserName());
     if(m.find())
     {     
       ve.addWarning(new ValidationWarning("Invalid value provided", "User name should not contain '" + m.group() + "'"));
     }
     
     if(ve.getWarnings().size()>0)
     {
       throw ve;
     }
   }
 
}
