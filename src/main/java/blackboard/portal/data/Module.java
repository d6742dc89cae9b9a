/*
 * Holds one module's fields as named attributes of the inherited store. The constructor seeds each
 * attribute with null, false, zero, an empty FormattedText or an unset id, and every getter and
 * setter pair then uses that same key. The PortalExtraInfo attribute holds a BbObject rather than
 * a plain value and is read and written only through its own pair of accessors.
 * getDescriptionFormatted is a second name for getDescription and adds no state.
 */
package blackboard.portal.data;

import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A portal module (a row of the module table); its PortalExtraInfo is carried in memory only.
 */
public class Module extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(Module.class);

  public Module()
  {
    super();
    _bbAttributes.setString("ExtRef", null);
    _bbAttributes.setString("Title", null);
    // Description starts as an empty FormattedText rather than null, so a new module already has a
    // description object.
    _bbAttributes.setFormattedText("Description", new FormattedText());
    _bbAttributes.setString("ModuleTypeExtRef", null);
    // PlugInId starts as Id.UNSET_ID until setPlugInId is called, and getPlugInId reads it back
    // with getSafeId.
    _bbAttributes.setId("PlugInId", Id.UNSET_ID);
    // Every boolean attribute from here to AvailableOrgInd starts false until its setter is
    // called; each is a separate key with no link to the others in this class.
    _bbAttributes.setBoolean("EnabledInd", false);
    _bbAttributes.setBoolean("InstallAvailable", false);
    _bbAttributes.setBoolean("ManageableInd", false);
    _bbAttributes.setBoolean("AdminInd", false);
    _bbAttributes.setBoolean("AsyncInd", false);
    _bbAttributes.setBoolean("DetachableInd", false);
    _bbAttributes.setBoolean("DeletableInd", false);
    _bbAttributes.setBoolean("HideTitleInd", false);
    _bbAttributes.setBoolean("UserAddableInd", false);
    _bbAttributes.setBoolean("AllowPersonalization", false);
    _bbAttributes.setBoolean("AvailableCourseInd", false);
    _bbAttributes.setBoolean("AvailableOrgInd", false);
    // SortPriority starts at zero; this class stores it but orders nothing by it.
    _bbAttributes.setInteger("SortPriority", 0);
    // Filled by the heavy loads (a nested mapping), so the attribute must exist beforehand.
    _bbAttributes.setBbObject("PortalExtraInfo", null);
  }

  public String getExtRef()
  {
    return _bbAttributes.getString("ExtRef");
  }

  public void setExtRef(String value)
  {
    _bbAttributes.setString("ExtRef", value);
  }

  public String getTitle()
  {
    return _bbAttributes.getString("Title");
  }

  public void setTitle(String value)
  {
    _bbAttributes.setString("Title", value);
  }

  public FormattedText getDescription()
  {
    // Read with getSafeFormattedText, unlike the string attributes, which use plain getString.
    return _bbAttributes.getSafeFormattedText("Description");
  }

  public FormattedText getDescriptionFormatted()
  {
    // Delegates to getDescription, so both methods return the same attribute.
    return getDescription();
  }

  public void setDescription(FormattedText value)
  {
    _bbAttributes.setFormattedText("Description", value);
  }

  public String getModuleTypeExtRef()
  {
    return _bbAttributes.getString("ModuleTypeExtRef");
  }

  public void setModuleTypeExtRef(String value)
  {
    _bbAttributes.setString("ModuleTypeExtRef", value);
  }

  public Id getPlugInId()
  {
    return _bbAttributes.getSafeId("PlugInId");
  }

  public void setPlugInId(Id value)
  {
    _bbAttributes.setId("PlugInId", value);
  }

  public boolean getEnabledInd()
  {
    return _bbAttributes.getSafeBoolean("EnabledInd");
  }

  public void setEnabledInd(boolean value)
  {
    _bbAttributes.setBoolean("EnabledInd", value);
  }

  public boolean getInstallAvailable()
  {
    return _bbAttributes.getSafeBoolean("InstallAvailable");
  }

  public void setInstallAvailable(boolean value)
  {
    _bbAttributes.setBoolean("InstallAvailable", value);
  }

  public boolean getManageableInd()
  {
    return _bbAttributes.getSafeBoolean("ManageableInd");
  }

  public void setManageableInd(boolean value)
  {
    _bbAttributes.setBoolean("ManageableInd", value);
  }

  public boolean getAdminInd()
  {
    return _bbAttributes.getSafeBoolean("AdminInd");
  }

  public void setAdminInd(boolean value)
  {
    _bbAttributes.setBoolean("AdminInd", value);
  }

  public boolean getAsyncInd()
  {
    return _bbAttributes.getSafeBoolean("AsyncInd");
  }

  public void setAsyncInd(boolean value)
  {
    _bbAttributes.setBoolean("AsyncInd", value);
  }

  public boolean getDetachableInd()
  {
    return _bbAttributes.getSafeBoolean("DetachableInd");
  }

  public void setDetachableInd(boolean value)
  {
    _bbAttributes.setBoolean("DetachableInd", value);
  }

  public boolean getDeletableInd()
  {
    return _bbAttributes.getSafeBoolean("DeletableInd");
  }

  public void setDeletableInd(boolean value)
  {
    _bbAttributes.setBoolean("DeletableInd", value);
  }

  public boolean getHideTitleInd()
  {
    return _bbAttributes.getSafeBoolean("HideTitleInd");
  }

  public void setHideTitleInd(boolean value)
  {
    _bbAttributes.setBoolean("HideTitleInd", value);
  }

  public boolean getUserAddableInd()
  {
    return _bbAttributes.getSafeBoolean("UserAddableInd");
  }

  public void setUserAddableInd(boolean value)
  {
    _bbAttributes.setBoolean("UserAddableInd", value);
  }

  public boolean getAllowPersonalization()
  {
    return _bbAttributes.getSafeBoolean("AllowPersonalization");
  }

  public void setAllowPersonalization(boolean value)
  {
    _bbAttributes.setBoolean("AllowPersonalization", value);
  }

  public boolean getAvailableCourseInd()
  {
    return _bbAttributes.getSafeBoolean("AvailableCourseInd");
  }

  public void setAvailableCourseInd(boolean value)
  {
    _bbAttributes.setBoolean("AvailableCourseInd", value);
  }

  public boolean getAvailableOrgInd()
  {
    return _bbAttributes.getSafeBoolean("AvailableOrgInd");
  }

  public void setAvailableOrgInd(boolean value)
  {
    _bbAttributes.setBoolean("AvailableOrgInd", value);
  }

  public int getSortPriority()
  {
    return _bbAttributes.getSafeInteger("SortPriority");
  }

  public void setSortPriority(int value)
  {
    _bbAttributes.setInteger("SortPriority", value);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public PortalExtraInfo getPortalExtraInfo()
  {
    // The cast holds because setPortalExtraInfo accepts only a PortalExtraInfo; the constructor
    // seeds this key with null.
    return (PortalExtraInfo) _bbAttributes.getBbObject("PortalExtraInfo");
  }

  public void setPortalExtraInfo(PortalExtraInfo info)
  {
    // Passing null puts the attribute back to the value the constructor seeded.
    _bbAttributes.setBbObject("PortalExtraInfo", info);
  }

}
