/*
 * Holds one viewer's settings for one module as a persistable object whose fields all live in the
 * inherited attribute map under string keys. The constructor seeds every key: both ids unset,
 * folder name null and an empty ExtraInfo. Each getter and setter then reads or writes that same
 * key, so the key strings in the constructor and the accessors must match exactly.
 */
package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Settings of a module for a portal viewer (a row of portal_extra_info).
 */
public class PortalExtraInfo extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(PortalExtraInfo.class);

  public PortalExtraInfo()
  {
    super();
    _bbAttributes.setId("PortalViewerId", Id.UNSET_ID);
    _bbAttributes.setId("ModuleId", Id.UNSET_ID);
    _bbAttributes.setString("FolderName", null);
    // Starts with a fresh ExtraInfo rather than null, so getExtraInfo on a new object returns that
    // object until setExtraInfo replaces it.
    _bbAttributes.setObject("ExtraInfo", new ExtraInfo());
  }

  public Id getPortalViewerId()
  {
    return _bbAttributes.getSafeId("PortalViewerId");
  }

  public void setPortalViewerId(Id value)
  {
    _bbAttributes.setId("PortalViewerId", value);
  }

  public Id getModuleId()
  {
    return _bbAttributes.getSafeId("ModuleId");
  }

  public void setModuleId(Id value)
  {
    _bbAttributes.setId("ModuleId", value);
  }

  public String getFolderName()
  {
    return _bbAttributes.getString("FolderName");
  }

  public void setFolderName(String value)
  {
    _bbAttributes.setString("FolderName", value);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public ExtraInfo getExtraInfo()
  {
    return (ExtraInfo) _bbAttributes.getObject("ExtraInfo");
  }

  public void setExtraInfo(ExtraInfo extraInfo)
  {
    _bbAttributes.setObject("ExtraInfo", extraInfo);
  }

}
