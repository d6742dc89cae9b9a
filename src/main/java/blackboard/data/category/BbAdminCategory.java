package blackboard.data.category;

import blackboard.data.BbObject;
import blackboard.data.role.PortalRole;
import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * All state is kept in _bbAttributes. Course and organization categories differ only in the data
 * type they return.
 */
public abstract class BbAdminCategory extends BbObject
{
  /**
   * Defaults: available, not on the front page, not restricted, row status 0, ids unset, dates
   * null and no portal roles.
   */
  protected BbAdminCategory()
  {
    _bbAttributes.setString(BbAdminCategoryDef.BATCH_UID, null);
    _bbAttributes.setString(BbAdminCategoryDef.TITLE, null);
    // No accessor in this class reads or writes the row status after this default.
    _bbAttributes.setInteger(BbAdminCategoryDef.ROW_STATUS, 0);
    _bbAttributes.setBoolean(BbAdminCategoryDef.FRONTPAGE_IND, false);
    _bbAttributes.setBoolean(BbAdminCategoryDef.IS_AVAILABLE, true); // set to true by default
    _bbAttributes.setId(BbAdminCategoryDef.DATA_SOURCE_ID, Id.UNSET_ID);
    // The modified and created dates use literal keys, not constants. The getters and setters
    // below must use exactly these strings.
    _bbAttributes.setCalendar("modifiedDate", null);
    _bbAttributes.setCalendar("createdDate", null);
    _bbAttributes.setId(BbAdminCategoryDef.PARENT_ID, Id.UNSET_ID);
    _bbAttributes.setString(BbAdminCategoryDef.DESCRIPTION, null);
    // No setter exists here for portal roles. Whatever is stored must be a List of PortalRole for
    // the cast in getPortalRoles to hold.
    _bbAttributes.setObject(BbAdminCategoryDef.PORTAL_ROLES, new ArrayList());
    _bbAttributes.setBoolean(BbAdminCategoryDef.IS_RESTRICTED, false);    
  }

  /**
   * Gets the batch uid.
   * @return The batch uid.
   */
  public String getBatchUid()
  {
    return _bbAttributes.getSafeString(BbAdminCategoryDef.BATCH_UID);
  }

  /**
   * Sets the batch uid.
   * @param batchUid The batch uid to set.
   */
  public void setBatchUid(String batchUid)
  {
    _bbAttributes.setString(BbAdminCategoryDef.BATCH_UID, batchUid);
  }

  /**
   * Gets the parent course category Id.
   * @return The parent course category Id.
   */
  public Id getParentId()
  {
    return _bbAttributes.getSafeId(BbAdminCategoryDef.PARENT_ID);
  }

  /**
   * Sets the parent course category Id.
   * @param id The parent course category Id.
   */
  public void setParentId(Id id)
  {
    _bbAttributes.setId(BbAdminCategoryDef.PARENT_ID, id);
  }

  /**
   * Gets the title of the category.
   * @return title The title to get.
   */
  public String getTitle()
  {
    return _bbAttributes.getSafeString(BbAdminCategoryDef.TITLE);
  }

  /**
   * Sets the title to the course category
   * @param title The title after setting.
   */
  public void setTitle(String title)
  {
    _bbAttributes.setString(BbAdminCategoryDef.TITLE, title);
  }

  /**
   * Gets the available indicator of the course category
   * @return The available indicator after getting
   */
  public boolean getIsAvailable()
  {
    return _bbAttributes.getSafeBoolean(BbAdminCategoryDef.IS_AVAILABLE);
  }

  /**
   * Sets the available indicator
   * @param bIsAvailable The available indicator after setting.
   */
  public void setIsAvailable(boolean bIsAvailable)
  {
    _bbAttributes.setBoolean(BbAdminCategoryDef.IS_AVAILABLE, bIsAvailable);
  }

  /**
   * Gets the front page indicator of the category.
   * @return The front page indicator after getting.
   */
  public boolean getFrontPageInd()
  {
    return _bbAttributes.getSafeBoolean(BbAdminCategoryDef.FRONTPAGE_IND);
  }

  /**
   * Sets the front page indicator.
   * @param bFrontPageIndicator The front page indicator after setting.
   */
  public void setFrontPageInd(boolean bFrontPageIndicator)
  {
    _bbAttributes.setBoolean(BbAdminCategoryDef.FRONTPAGE_IND, bFrontPageIndicator);
  }

  /**
   * Gets the datasource ID
   * @return The data source id of the item after getting.
   */
  public Id getDataSourceId()
  {
    return _bbAttributes.getSafeId(BbAdminCategoryDef.DATA_SOURCE_ID);
  }

  /**
   * Sets the data source id of the course category
   * @param iDataSourceId The data source id after setting.
   */
  public void setDataSourceId(Id iDataSourceId)
  {
    // The dirty flag is reset after the set, so the value is not saved as a change. This order
    // must stay as it is.
    _bbAttributes.setId(BbAdminCategoryDef.DATA_SOURCE_ID, iDataSourceId);

    // Mark this attribute as not dirty so we don't try to save it
    _bbAttributes.getBbAttribute(BbAdminCategoryDef.DATA_SOURCE_ID).setIsDirty(false);
  }

  /**
   * Gets the modified date of the course category.
   * @return The modified date after getting.
   */
  @Override
  public Calendar getModifiedDate()
  {
    // Same literal key as in the constructor and setModifiedDate.
    return _bbAttributes.getCalendar("modifiedDate");
  }

  /**
   * Sets the modified date
   * @param modDate The modified date to modify.
   */
  @Override
  public void setModifiedDate(Calendar modDate)
  {
    _bbAttributes.setCalendar("modifiedDate", modDate);
  }

  /**
   * Gets the creation date of the course category.
   * @return The creation Date after getting.
   */
  @Override
  public Calendar getCreatedDate()
  {
    // Same literal key as in the constructor and setCreatedDate.
    return _bbAttributes.getCalendar("createdDate");
  }

  /**
   * Sets the creation date 
   * @param crDate The creation date after setting.
   */
  @Override
  public void setCreatedDate(Calendar crDate)
  {
    _bbAttributes.setCalendar("createdDate", crDate);
  }

    /**
   * Gets the description of the category.
   * @return description The description to get.
   */

  public String getDescription()
  {
    return _bbAttributes.getSafeString(BbAdminCategoryDef.DESCRIPTION);
  }

  /**
   * Sets the description to the course category.
   * @param value A value after setting.
   */

  public void setDescription(String value)
  {
    _bbAttributes.setString(BbAdminCategoryDef.DESCRIPTION, value);
  }

  /**
   * Gets the PortalRoles list.
   * @return The PortalRoles list.
   */
  @SuppressWarnings("unchecked")
  public List<PortalRole> getPortalRoles()
  {
    // The cast is unchecked, so a list holding other element types would fail only when an element
    // is read.
    return (List<PortalRole>)_bbAttributes.getObject(BbAdminCategoryDef.PORTAL_ROLES);
  }

  /**
   * Gets the restriction flag.
   * @return The restriction flag.
   */
  public boolean getIsRestricted()
  {
    return _bbAttributes.getSafeBoolean(BbAdminCategoryDef.IS_RESTRICTED);
  }

  /**
   * Sets the restriction flag.
   * @param bIsRestricted The restriction flag to set.
   */
  public void setIsRestricted(boolean bIsRestricted)
  {
    _bbAttributes.setBoolean(BbAdminCategoryDef.IS_RESTRICTED, bIsRestricted);
  }

}
