package blackboard.platform.integration;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.datasource.BbDataSource;
import blackboard.data.navigation.Tab;
import blackboard.data.role.PortalRole;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.InsertUse;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.util.StringUtil;

import java.util.Calendar;

/**
 * A configured LMS integration instance and its settings.
 *
 */
@Table("lms_integrations")
public class LmsIntegration extends AbstractIdentifiable
{
  /**
   * An enumeration for expressing the available return types when assembling a resolution string
   * @see ResolutionStringType#apply
   *
   */
  @EnumValueMapping(values = {"P", "S"})
  public enum ResolutionStringType
  {
    // The declaration order must match the values "P" and "S", which are persisted in that order.
    Prefix,
    Suffix;

    /**
     * This method will apply the resolution
     * @param baseStr the base string that the resolution string will be applied to (as a prefix or suffix, per the enum value)
     * @param resolutionStr the resolution string
     * @return The assembled resolution string; if the resolution string is empty, then the baseStr will be returned.
     */
    public String apply(String baseStr, String resolutionStr)
    {
      // A null or empty resolution string leaves baseStr unchanged. For example,
      // Prefix.apply("jdoe", "X_") gives "X_jdoe", and Suffix gives "jdoeX_".
      if (StringUtil.notEmpty(resolutionStr))
      {
        switch(this)
        {
        case Prefix: 
          return (resolutionStr + baseStr); 
        case Suffix: 
          return (baseStr + resolutionStr); 
        default:
          // Only reached if a constant is added without a case here.
          throw new IntegrationException("Invalid resolution string type encountered.");
        }
      }
      else
      {
        return baseStr;
      }
    }

  }

  /**
   * An enumeration for expressing how the resolution string should be used when assembling
   * data values
   *
   */
  @EnumValueMapping(values = {"A", "C", "N"})
  public enum ResolutionUseCase
  {
    // The order must match "A", "C" and "N", the codes stored in resolution_use_case.
    Always,   // apply a resolution string to all values
    OnCollision,  // only apply a resolution string if the incoming value is already present in the Bb database
    Never   // do not apply a resolution string
  }

  public final static DataType DATA_TYPE = new DataType(LmsIntegration.class);

  /**
   * The connector type of this integration.
   */
  @Column(value = "target_system", def = "targetSystem", multiByte = true)
  private String _targetSystem = null;

  /**
   * Never written on insert or update, so only the database sets it. It is null on objects not
   * loaded from storage.
   */
  @Column(value = "dtcreated", def = "createdDate")
  @InsertUse(Use.None)
  @UpdateUse(Use.None)
  private final Calendar _createdDate = null;

  @Column(value = "long_name", def = "longName", multiByte = true)
  private String _longName = null;

  @Column(value = "short_name", def = "shortName", multiByte = true)
  private String _shortName = null;

  @Column(value = "institution_roles_pk1", def = "roleId")
  @RefersTo(PortalRole.class)
  private Id _roleId = Id.UNSET_ID;

  @Column(value = "tab_pk1", def = "tabId")
  @RefersTo(Tab.class)
  private Id _tabId = Id.UNSET_ID;

  @Column(value = "data_src_pk1", def = "dataSourceId")
  @RefersTo(BbDataSource.class)
  private Id _dataSourceId = Id.UNSET_ID; 

  @Column(value = "institution_glcid", def = "institutionGlcid", multiByte = true)
  private String _institutionGlcid = null;

  @Column(value = "sso_properties", def = "ssoSettings", multiByte = true)
  private String _ssoSettings = null;

  @Column(value = "auth_properties", def = "authSettings", multiByte = true)
  private String _authSettings = null;

  /**
   * The value -1 marks a hidden integration, as checked by isHiddenIntegration.
   */
  @Column(value = "delegation_priority", def = "delegationPriority")
  private int _delegationPriority = 0;

  @Column(value = "connector_version", def = "connectorVersion")
  private int _connectorVersion = 0;

  @Column(value = "integration_active_ind", def = "integrationActive")
  private boolean _integrationActive = false;

  @Column(value = "resolution_str", def = "resolutionString", multiByte = true)
  private String _resolutionStr = null;

  /**
   * Defaults to Prefix, but the Never use case below means nothing is applied unless the use case
   * is changed.
   */
  @Column(value = "resolution_str_type", def = "resolutionStringType")
  private ResolutionStringType _resolutionStrType = ResolutionStringType.Prefix;

  @Column(value = "resolution_use_case", def = "resolutionUseCase")
  private ResolutionUseCase _resolutionUseCase = ResolutionUseCase.Never;

  @Column(value = "auto_convert_users_ind", def = "autoConvertUsers")
  private boolean _autoConvertUsers = false;

  @Column(value = "can_edit_converted_ind", def = "canEditConverted")
  private boolean _canEditConverted = false;

  @Column(value = "delete_pending_ind", def = "deletePending")
  private boolean _deletePending = false;

  private String _roleName = null;

  private String _dataSourceBatchUid = null;
  private String _dataSourceDescription = null;

  public Id getDataSourceId()
  {
    return _dataSourceId;
  }

  public void setDataSourceId(Id dataSourceId)
  {
    _dataSourceId = dataSourceId;
  }

  /**
   * Returns the data source batch uid value that feeds this integration.
   * @return the value as an unencoded string
   */
  public String getDataSourceBatchUid()
  {
    return _dataSourceBatchUid;
  }

  /**
   * Sets the data source batch uid value that feeds this integration.
   * @param sourceBatchUid the value to set
   */
  public void setDataSourceBatchUid(String sourceBatchUid)
  {
    _dataSourceBatchUid = sourceBatchUid;
  }

  /**
   * Returns the description value for the data source that feeds this integration.
   * @return the value as an unencoded string
   */
  public String getDataSourceDescription()
  {
    return _dataSourceDescription;
  }

  /**
   * Sets the description value for the data source that feeds this integration.
   * @param sourceDescription the value to set
   */
  public void setDataSourceDescription(String sourceDescription)
  {
    _dataSourceDescription = sourceDescription;
  }

  /**
   * Returns the settings values associated with the authentication chain.
   * @return the value as an unencoded string
   */
  public String getAuthSettings()
  {
    return _authSettings;
  }

  /**
   * Sets the settings values associated with the authentication chain.
   * @param authSettings the value to set
   */
  public void setAuthSettings(String authSettings)
  {
    _authSettings = authSettings;
  }

  public int getDelegationPriority()
  {
    return _delegationPriority;
  }

  public void setDelegationPriority(int delegationPriority)
  {
    _delegationPriority = delegationPriority;
  }

  public void setConnectorVersion(int connectorVersion) {
    _connectorVersion = connectorVersion;
  }

  public int getConnectorVersion() {
    return _connectorVersion;
  }

  /**
   * Get the institution GLCID set for this Blackboard Integration.
   * @return the GLCID as an unencoded string
   */
  public String getInstitutionGlcid()
  {
    return _institutionGlcid;
  }

  /**
   * Set the GLCID for the Blackboard Integration.
   * @param glcid the glcid
   */
  public void setInstitutionGlcid(String glcid)
  {
    _institutionGlcid = glcid;
  }

  /**
   * Returns the type for this instance.
   *
   */
  public String getConnectorType()
  {
    // Backed by the target_system column.
    return _targetSystem;
  }

  /**
   * Sets this instance's type
   * @param connectorType
   *
   */
  public void setConnectorType(String connectorType)
  {
    _targetSystem = connectorType;
  }

  /**
   * Returns the date that the instance was created on.
   *
   */
  public Calendar getCreatedDate()
  {
    return _createdDate;
  }

  /**
   * Returns this instance's user-defined name.
   *
   */
  public String getLongName()
  {
    return _longName;
  }

  /**
   * Sets this instance's user-defined name.
   * @param longName
   *
   */
  public void setLongName(String longName)
  {
    _longName = longName;
  }

  /**
   * Returns the id of the Blackboard role that is to be provisioned with this
   * Blackboard Integration instance.
   *
   */
  public Id getRoleId()
  {
    return _roleId;
  }

  /**
   * Sets the id of the Blackboard role that is to be provisioned with this
   * Blackboard Integration instance.
   * @param roleId
   *
   */
  public void setRoleId(Id roleId)
  {
    _roleId = roleId;
  }

  /**
   * Returns the name of the role as a convenience method. By default this isn't
   * populated.
   *
   */
  public String getRoleName()
  {
    return _roleName;
  }

  /**
   * Sets the name of the Blackboard role instance
   * @param name
   *
   */
  public void setRoleName(String name)
  {
    _roleName = name;
  }

  /**
   * Returns the id of the Blackboard tab.
   *
   */
  public Id getTabId()
  {
    return _tabId;
  }

  /**
   * Sets the id of the tab.
   * @param tabId
   *
   */
  public void setTabId(Id tabId)
  {
    _tabId = tabId;
  }

  /**
   * Returns the short name of this instance's type
   *
   */
  public String getShortName()
  {
    return _shortName;
  }

  /**
   * Sets the short name for this instance's type
   * @param shortName
   *
   */
  public void setShortName(String shortName)
  {
    _shortName = shortName;
  }

  /**
   * Returns the settings string associated with this instance
   *
   */
  public String getSsoSettings()
  {
    return _ssoSettings;
  }

  /**
   * Sets this instance's settings string.
   * @param ssoSettings
   *
   */
  public void setSsoSettings(String ssoSettings)
  {
    _ssoSettings = ssoSettings;
  }

  /**
   * Returns an indication of whether this Blackboard Integration is active.
   *
   */
  public boolean isIntegrationActive() {
    return _integrationActive;
  }

  /**
   * Set whether this integration is active or not
   * @param integrationActive
   *
   */
  public void setIntegrationActive(boolean integrationActive) {
    _integrationActive = integrationActive;
  }

  /**
   * Get the string to be used in shared name spaces to disambiguate the source system
   * @return the resolution as a String
   *
   */
  public String getResolutionString() {
    return _resolutionStr;
  }

  /**
   * Set the resolution string to be used in shared name spaces to disambiguate the source system
   * @param resolutionStr the string
   *
   */
  public void setResolutionString(String resolutionStr) {
    _resolutionStr = resolutionStr;
  }

  /**
   * Get the string type of the resolution string {@link ResolutionStringType}
   * @return the resolution string type
   *
   */
  public ResolutionStringType getResolutionStringType() {
    return _resolutionStrType;
  }

  /**
   * Set the resolution string type {@link ResolutionStringType}
   * @param resolutionStrType the enumerated type
   *
   */
  public void setResolutionStringType(ResolutionStringType resolutionStrType) {
    _resolutionStrType = resolutionStrType;
  }

  /**
   * Get the use case for the resolution string applied on the values
   * @return the enumerated value
   *
   */
  public ResolutionUseCase getResolutionUseCase() {
    return _resolutionUseCase;
  }

  /**
   * Sets the use case for the resolution string using the {@link ResolutionUseCase} enumeration
   * @param resolutionUseCase the enumerated type
   *
   */
  public void setResolutionUseCase(ResolutionUseCase resolutionUseCase) {
    _resolutionUseCase = resolutionUseCase;
  }

  /**
   * Get whether the integration is auto-converting users or not
   * @return the indicator value
   *
   */
  public boolean isAutoConvertUsers() {
    return _autoConvertUsers;
  }

  /**
   * Set whether the integration is auto-converting users or not
   * @param autoConvertUsers
   *
   */
  public void setAutoConvertUsers(boolean autoConvertUsers) {
    _autoConvertUsers = autoConvertUsers;
  }

  /**
   * This value indicates whether the LIS clients can edit the data of converted objects;
   * this value is default to false.
   *
   * @return the indicator value
   *
   */
  public boolean getCanEditConverted() {
    // Uses the get prefix, not is, even though the value is a boolean.
    return _canEditConverted;
  }

  public void setCanEditConverted(boolean canEditConverted) {
    _canEditConverted = canEditConverted;
  }

  public boolean isDeletePending()
  {
    return _deletePending;
  }

  public void setDeletePending(boolean deletePending)
  {
    _deletePending = deletePending;
  }

  /**
   * Special hidden integrations have a delegation priority value of -1, so this is just a simple check to return
   * true or false if this instance is a hidden one.
   *
   */
  public boolean isHiddenIntegration()
  {
    // For example, a delegation priority of -1 returns true, while 0 or any other value returns
    // false.
    return (getDelegationPriority() == -1);
  }
}
