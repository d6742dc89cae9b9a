/*
 * Holds one plug-in's settings as attributes keyed by PlugInDef names in the inherited
 * _bbAttributes store, with three nested BbEnum types for deploy type, status and default-on
 * state. The constructor seeds every attribute so getters start from known values; setters
 * overwrite them and getters read them back. Name, description and vendor description are
 * localized through the "common" bundle whenever a default locale is set, while the getPersistent
 * variants return the stored text that validate checks. Validation results collect in a warning
 * list that stays until clearValidationWarnings is called, and permissions are held beside a
 * serialized copy in the attributes.
 */
package blackboard.platform.plugin;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.security.PermissionParser;
import blackboard.util.PlatformUtil;
import blackboard.util.StringUtil;

import java.security.Permissions;
import java.util.Vector;

public class PlugIn
  extends BbObject
{
  /**
   * Deploy targets, each stored by its external string; the two-argument constructor marks which
   * of them are Java-based.
   */
  public static class DeployType
    extends BbEnum
  {
    /**
     * JAVA and JAVAEXT are built with isJava true, so getIsJavaBased returns true for them; NET
     * uses the one-argument constructor and keeps the false default.
     */
    public static final DeployType JAVA_WEBAPP = new DeployType("JAVA", true);
    public static final DeployType JAVA_EXT_WEBAPP = new DeployType("JAVAEXT",
        true);
    public static final DeployType NET_WEBAPP  = new DeployType("NET");
    public static final DeployType DEFAULT     = (DeployType) defineDefault( JAVA_WEBAPP);

    private boolean                _IsJavaBased = false;

    private DeployType(String str)
    {
      super(str);
    }

    private DeployType(String str,
                       boolean isJava)
    {
      this(str);

      _IsJavaBased = isJava;
    }

    public static DeployType[] getValues()
    {
      return (DeployType[]) BbEnum.getValues(DeployType.class);
    }

    public boolean getIsJavaBased() { return _IsJavaBased; }

    /**
     * Maps a stored code such as "NET" back to its constant; the declared IllegalArgumentException
     * covers a code with no matching value.
     */
    public static DeployType fromExternalString(String externalString)
        throws IllegalArgumentException
    {
      return (DeployType) BbEnum.fromExternalString(externalString,
          DeployType.class);
    }

  }

  public static class Status
    extends BbEnum
  {
    public static final Status AVAILABLE = new Status("Y");
    public static final Status UNAVAILABLE = new Status("N");
    public static final Status INACTIVE = new Status("I");
    public static final Status CORRUPT = new Status("C");
    /**
     * DEFAULT is built from INACTIVE and is what a new PlugIn stores as its status.
     */
    public static final Status DEFAULT    = (Status) defineDefault( INACTIVE);

    private Status(String str)
    {
      super(str);
    }

    public static Status[] getValues()
    {
      return (Status[]) BbEnum.getValues(Status.class);
    }

    public static Status fromExternalString(String externalString)
        throws IllegalArgumentException
    {
      return (Status) BbEnum.fromExternalString(externalString, Status.class);
    }
  }

  public static class DefaultOn
    extends BbEnum
  {
    public static final DefaultOn AVAILABLE = new DefaultOn("Y");
    public static final DefaultOn UNAVAILABLE = new DefaultOn("N");
    /**
     * DEFAULT is built from AVAILABLE and seeds the DEFAULT_ON attribute of each new PlugIn.
     */
    public static final DefaultOn DEFAULT  = (DefaultOn) defineDefault( AVAILABLE);

    private DefaultOn(String str)
    {
      super(str);
    }

    public static DefaultOn[] getValues()
    {
      return (DefaultOn[]) BbEnum.getValues(DefaultOn.class);
    }

    public static DefaultOn fromExternalString(String externalString)
        throws IllegalArgumentException
    {
      return (DefaultOn) BbEnum.fromExternalString(externalString,
          DefaultOn.class);
    }

  }

  /**
   * Kept as a plain field outside _bbAttributes, so it is not part of the attribute map that the
   * other getters and setters share.
   */
  int                 _rowStatus;
  /**
   * Starts as an empty set; setPermissions replaces the object itself rather than adding to it.
   */
  Permissions         _permissions   = new Permissions();
  /**
   * Filled by validate and emptied only by clearValidationWarnings; getValidationWarnings hands
   * out this same list.
   */
  Vector<ValidationWarning> _warnings      = new Vector<ValidationWarning>();

  static RuntimePermission _managePluginPerm = new RuntimePermission("plugIn.manage");

  /**
   * One DataType for the class, returned by every instance from getDataType.
   */
  public static final DataType  DATA_TYPE = new DataType(PlugIn.class);

  /**
   * Seeds every attribute: empty strings for the text fields, an unset id, available false,
   * version 0.0.0, an empty permissions string, the three enum defaults and legacy UI on. Because
   * DEFAULT_LOCALE starts empty, the localized getters return stored text until a locale is set.
   */
  public PlugIn()
  {
    _bbAttributes.setId( "id", Id.UNSET_ID);

    _bbAttributes.setString( PlugInDef.NAME, "");
    _bbAttributes.setString( PlugInDef.HANDLE, "");

    _bbAttributes.setString( PlugInDef.VENDOR_ID, "");
    _bbAttributes.setString( PlugInDef.VENDOR_NAME, "");
    _bbAttributes.setString( PlugInDef.VENDOR_URL, "");
    _bbAttributes.setString( PlugInDef.VENDOR_DESCRIPTION, "");

    _bbAttributes.setString( PlugInDef.DESCRIPTION, "");
    _bbAttributes.setString( PlugInDef.DEFAULT_LOCALE, "");

    _bbAttributes.setString( PlugInDef.HTTP_ACTION_CONFIG, "");
    _bbAttributes.setString( PlugInDef.HTTP_ACTION_REMOVE, "");

    _bbAttributes.setBoolean( PlugInDef.AVAILABLE, Boolean.FALSE);

    _bbAttributes.setObject( PlugInDef.VERSION, new Version(0, 0, 0));
    _bbAttributes.setString( PlugInDef.PERMISSIONS_STRING, "");

    _bbAttributes.setBbEnum( PlugInDef.STATUS, PlugIn.Status.DEFAULT);
    _bbAttributes.setBbEnum( PlugInDef.DEPLOY_TYPE, PlugIn.DeployType.DEFAULT);
    _bbAttributes.setBbEnum( PlugInDef.DEFAULT_ON,  PlugIn.DefaultOn.DEFAULT);
    
    _bbAttributes.setBoolean( PlugInDef.LEGACY_UI,  true );
  }

  /**
   * With a non-empty default locale the stored name is used as a key into the "common" bundle
   * together with this plug-in's id, and whatever LocalizationUtil.getBundleString gives is
   * returned; with an empty locale the stored name comes back unchanged.
   */
  public String getName()
  {
    if( StringUtil.notEmpty( getDefaultLocale()))
    {
      return LocalizationUtil.getBundleString( "common",
                                               getPersistentName(),
                                               getId());
    }
    return getPersistentName();
  }

  /**
   * Raw stored value, never passed through a bundle; validate, toString's name line via getName
   * and the localized getter all start from it.
   */
  public String getPersistentName()
  {
    return _bbAttributes.getSafeString( PlugInDef.NAME );
  }

  public void setName(String name)
  {
    _bbAttributes.setString( PlugInDef.NAME, name);
  }

  /**
   * Same rule as getName, applied to the stored description.
   */
  public String getDescription()
  {
    if( StringUtil.notEmpty( getDefaultLocale()))
    {
      return LocalizationUtil.getBundleString( "common",
                                               getPersistentDescription(),
                                               getId());
    }
    return getPersistentDescription();
  }

  public String getPersistentDescription()
  {
    return _bbAttributes.getSafeString( PlugInDef.DESCRIPTION );
  }

  public void setDescription(String dscr)
  {
    _bbAttributes.setString( PlugInDef.DESCRIPTION, dscr);
  }

  public String getHandle()
  {
    return _bbAttributes.getSafeString( PlugInDef.HANDLE );
  }

  public void setHandle(String handle)
  {
     _bbAttributes.setString( PlugInDef.HANDLE, handle);
  }

  public String getVendorId()
  {
    return _bbAttributes.getSafeString( PlugInDef.VENDOR_ID );
  }

  public void setVendorId(String vid)
  {
    _bbAttributes.setString( PlugInDef.VENDOR_ID, vid);
  }

  public String getVendorName()
  {
    return _bbAttributes.getSafeString( PlugInDef.VENDOR_NAME );
  }

  public void setVendorName(String vendorName)
  {
    _bbAttributes.setString( PlugInDef.VENDOR_NAME, vendorName);
  }

  /**
   * Same rule as getName, applied to the stored vendor description.
   */
  public String getVendorDescription()
  {
    if( StringUtil.notEmpty( getDefaultLocale()))
    {
      return LocalizationUtil.getBundleString( "common",
                                               getPersistentVendorDescription(),
                                               getId());
    }
    return getPersistentVendorDescription();
  }

  public String getPersistentVendorDescription()
  {
    return _bbAttributes.getSafeString( PlugInDef.VENDOR_DESCRIPTION );
  }

  public void setVendorDescription(String dscr)
  {
    _bbAttributes.setString( PlugInDef.VENDOR_DESCRIPTION, dscr);
  }

  public String getVendorURL()
  {
    return _bbAttributes.getSafeString( PlugInDef.VENDOR_URL );
  }

  public void setVendorURL(String url)
  {
    _bbAttributes.setString( PlugInDef.VENDOR_URL, url);
  }

  /**
   * Any non-empty value, whatever its content, switches the three localized getters to bundle
   * lookup.
   */
  public String getDefaultLocale()
  {
    return _bbAttributes.getSafeString( PlugInDef.DEFAULT_LOCALE );
  }

  public void setDefaultLocale(String locale)
  {
    _bbAttributes.setString( PlugInDef.DEFAULT_LOCALE, locale);
  }

  public String getHttpActionConfig()
  {
    return _bbAttributes.getSafeString( PlugInDef.HTTP_ACTION_CONFIG );
  }

  public void setHttpActionConfig(String actn)
  {
    _bbAttributes.setString( PlugInDef.HTTP_ACTION_CONFIG, actn);
  }

  public String getHttpActionRemove()
  {
    return _bbAttributes.getSafeString( PlugInDef.HTTP_ACTION_REMOVE );
  }

  public void setHttpActionRemove(String actn)
  {
    _bbAttributes.setString( PlugInDef.HTTP_ACTION_REMOVE, actn);
  }
  
  public boolean isLegacyUi()
  {
    return _bbAttributes.getSafeBoolean( PlugInDef.LEGACY_UI);
  }

  public void setLegacyUi( boolean legacyUi )
  {
    _bbAttributes.setBoolean( PlugInDef.LEGACY_UI, legacyUi);
  }

  public boolean isAvailable()
  {
    return _bbAttributes.getSafeBoolean( PlugInDef.AVAILABLE);
  }

  /**
   * Writes the AVAILABLE flag that the no-argument isAvailable reads back.
   */
  public void isAvailable(boolean avail)
  {
    _bbAttributes.setBoolean( PlugInDef.AVAILABLE, avail);
  }

  /**
   * The cast holds as long as STATUS is written only with PlugIn.Status values, as the constructor
   * and setStatus do.
   */
  public PlugIn.Status getStatus()
  {
    return (PlugIn.Status)_bbAttributes.getBbEnum( PlugInDef.STATUS);
  }

  public void setStatus(PlugIn.Status status)
  {
    _bbAttributes.setBbEnum( PlugInDef.STATUS, status);
  }

  public PlugIn.DefaultOn getDefaultOn()
  {
     return (DefaultOn)_bbAttributes.getBbEnum( PlugInDef.DEFAULT_ON );
  }

  public void setDefaultOn(PlugIn.DefaultOn defOn)
  {
    _bbAttributes.setBbEnum( PlugInDef.DEFAULT_ON, defOn);
  }

  public PlugIn.DeployType getDeployType()
  {
    return (PlugIn.DeployType)_bbAttributes.getBbEnum( PlugInDef.DEPLOY_TYPE );
  }

  public void setDeployType(PlugIn.DeployType deployType)
  {
    _bbAttributes.setBbEnum( PlugInDef.DEPLOY_TYPE, deployType);
  }

  /**
   * Returns the stored Version object itself; a new PlugIn holds 0.0.0 from the constructor.
   */
  public Version getVersion()
  {
    return (Version)_bbAttributes.getObject( PlugInDef.VERSION );
  }

  public void setVersion(Version v)
  {
    _bbAttributes.setObject( PlugInDef.VERSION, v);
  }

  /**
   * Not for general use.
   * 
   */
  @Deprecated
  public int getRowStatus()
  {
    return _rowStatus;
  }

  /**
   * Not for general use.
   */
  @Deprecated
  public void setRowStatus(int rs)
  {
    _rowStatus = rs;
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Joins vendor id and handle with a hyphen, so vendor "bb" and handle "poll" give "bb-poll";
   * string concatenation turns a null part into the text "null".
   */
  public static String getUniqueHandle(String vid,
                                       String hndl)
  {
    return vid + "-" + hndl;
  }

  public String getUniqueHandle()
  {
    return getUniqueHandle(getVendorId(), getHandle());
  }

  public Permissions getPermissions()
  {
    return _permissions;
  }

  /**
   * Replaces the permission set, and writes its serialized form from PermissionParser only when
   * the PERMISSIONS_STRING attribute reads as null; if a string is already stored it is kept
   * unchanged.
   */
  void setPermissions(Permissions perms)
  {
    _permissions = perms;

    if ( _bbAttributes.getString( PlugInDef.PERMISSIONS_STRING) == null)
    {
      String permString = PermissionParser.serializePermissions(perms);
      _bbAttributes.setString( PlugInDef.PERMISSIONS_STRING, permString);
    }
  }

  /**
   * Builds a URL for a path relative to this plug-in by passing this object and the path to
   * PlugInUtil.getUri.
   */
  protected String getPlugInURL(String relUrl)
  {
    return PlugInUtil.getUri( this, relUrl);
  }

  /**
   * Returns the live list, so changes a caller makes to it show up in this object.
   */
  public Vector<ValidationWarning> getValidationWarnings()
  {
    return _warnings;
  }

  public void clearValidationWarnings()
  {
    _warnings.clear();
  }

  /**
   * Performs basic validations on this object and adds a
   * ValidationWarning to the validation warnings for each failed validation.
   */
  public void validate()
  {
    // Warnings are appended, not replaced, so calling validate twice without
    // clearValidationWarnings lists each problem twice.
    String strTemp = null;
    BbResourceBundle _bundle = null;

    // Each warning pairs a heading with a detail message from the "plugin" bundle: invalid.plugin
    // for a missing mandatory value, invalid.plugin.def for an over-long one.
    _bundle = BundleManagerFactory.getInstance().getBundle("plugin");

    /* Name validation - Mandatory, max 50 chars */
    strTemp = getPersistentName();
    // Only null or "" counts as missing, so a name of a single space passes this check.
    if ( stringIsEmpty(strTemp) )
    {
      _warnings.add
      (
        new ValidationWarning
        (
          _bundle.getString("plugin.warning.invalid.plugin"),
          _bundle.getString("plugin.warning.name")
        )
      );
    }
    else
    {
      // The limit is checked only for non-empty values: a 51-character name adds one exceed
      // warning, a 50-character name adds none.
      if ( strTemp.length() > 50 )
      {
        _warnings.add
        (
          new ValidationWarning
          (
            _bundle.getString("plugin.warning.invalid.plugin.def"),
            _bundle.getString("plugin.warning.name.exceed")
          )
        );
      }
    }

    /* Description validation - Optional, max 255 chars */
    strTemp = getPersistentDescription();
    // Optional, so an empty description raises nothing and only its length is checked.
    if ( strTemp != null && strTemp.length() > 255 )
    {
      _warnings.add
      (
        new ValidationWarning
        (
          _bundle.getString("plugin.warning.invalid.plugin.def"),
          _bundle.getString("plugin.warning.description.exceed")
        )
      );
    }

    /* Handle validation - Mandatory, max 32 chars */
    strTemp = getHandle();
    if ( stringIsEmpty(strTemp) )
    {
      _warnings.add
      (
        new ValidationWarning
        (
          _bundle.getString("plugin.warning.invalid.plugin"),
          _bundle.getString("plugin.warning.handle")
        )
      );
    }
    else
    {
      if ( strTemp.length() > 32 )
      {
        _warnings.add
        (
          new ValidationWarning
          (
            _bundle.getString("plugin.warning.invalid.plugin.def"),
            _bundle.getString("plugin.warning.handle.exceed")
          )
        );
      }
    }

    /* Vendor ID validation - Mandatory, max 4 chars */
    strTemp = getVendorId();
    if ( stringIsEmpty(strTemp) )
    {
      _warnings.add
      (
        new ValidationWarning
        (
          _bundle.getString("plugin.warning.invalid.plugin"),
          _bundle.getString("plugin.warning.vendor.id")
        )
      );
    }
    else
    {
      // Vendor id "abcd" passes; "abcde", at 5 characters, adds the vendor id exceed warning.
      if ( strTemp.length() > 4 )
      {
        _warnings.add
        (
          new ValidationWarning
          (
            _bundle.getString("plugin.warning.invalid.plugin.def"),
            _bundle.getString("plugin.warning.vendor.id.exceed")
          )
        );
      }
    }

    /* Vendor name validation - Mandatory, max 255 chars */
    strTemp = getVendorName();
    if ( stringIsEmpty(strTemp) )
    {
      _warnings.add
      (
        new ValidationWarning
        (
          _bundle.getString("plugin.warning.invalid.plugin"),
          _bundle.getString("plugin.warning.vendor.name")
        )
      );
    }
    else
    {
      if ( strTemp.length() > 255 )
      {
        _warnings.add
        (
          new ValidationWarning
          (
            _bundle.getString("plugin.warning.invalid.plugin.def"),
            _bundle.getString("plugin.warning.vendor.name.exceed")
          )
        );
      }
    }

    /* Vendor URL validation - Optional, max 255 chars */
    strTemp = getVendorURL();
    // Like the description, an empty URL is accepted and no format check is made, only the length.
    if ( strTemp != null &&
        strTemp.length() > 255 )
    {
      _warnings.add
      (
        new ValidationWarning
        (
          _bundle.getString("plugin.warning.invalid.plugin.def"),
          _bundle.getString("plugin.warning.vendor.url.exceed")
        )
      );
    }
  }

  /**
   * Treats only null and the empty string as empty; whitespace counts as content.
   */
  public static boolean stringIsEmpty(String str)
  {
    return ( str == null || str.equals( "") );
  }

  /**
   * For debugging purpose.
   */
  public String toString()
  {
    StringBuilder strMessage = new StringBuilder( "" );
    // Every line ends with the separator from PlatformUtil.EOL.
    String strLineSep = PlatformUtil.EOL();

    strMessage.append( "Id: "                       + getId()                  + strLineSep);
    // Uses the localized getters, so a plug-in with a default locale shows bundle text rather than
    // the stored keys.
    strMessage.append( "Name: "                     + getName()                + strLineSep);
    strMessage.append( "Description: "              + getDescription()         + strLineSep);
    strMessage.append( "Handle: "                   + getHandle()              + strLineSep);

    strMessage.append( "Vendor Id: "                + getVendorId()            + strLineSep);
    strMessage.append( "Vendor Name: "              + getVendorName()          + strLineSep);
    strMessage.append( "Vendor URL: "               + getVendorURL()           + strLineSep);
    strMessage.append( "Vendor Description: "       + getVendorDescription()   + strLineSep);

    // Status, deploy type, default locale and permissions do not appear in this output.
    strMessage.append( "Version: "                  + getVersion()                                + strLineSep);
    strMessage.append( "HTTP Action Config: "       + getHttpActionConfig()                       + strLineSep);
    strMessage.append( "HTTP Action Remove: "       + getHttpActionRemove()                       + strLineSep);
    strMessage.append( "Available: "                + isAvailable()                               + strLineSep);
    strMessage.append( "Default On: "               + getDefaultOn()                              + strLineSep);
    strMessage.append( "Legacy UI: "                + isLegacyUi()                                + strLineSep);

    return strMessage.toString();
  }
}
