package blackboard.data.category;

import blackboard.data.BbObject;
import blackboard.persist.Id;

/**
 * <p> The membership of an item in a category
 */
public abstract class BbCategoryMembership extends BbObject
{

  /**
   * Defaults: no category, no data source, and available. Subclasses add the course or
   * organization id.
   */
  public BbCategoryMembership()
  {
    _bbAttributes.setId(BbCategoryMembershipDef.CATEGORY_ID, Id.UNSET_ID);
    _bbAttributes.setBoolean(BbCategoryMembershipDef.IS_AVAILABLE, true);  //set to true by default
    _bbAttributes.setId(BbCategoryMembershipDef.DATA_SOURCE_ID, Id.UNSET_ID);
  }

  /**
   * Sets the category id
   * @param categoryId The category id after setting.
   */
  public void setCategoryId(Id categoryId)
  {
    // Until set, getCategoryId returns Id.UNSET_ID from the constructor.
    _bbAttributes.setId(BbCategoryMembershipDef.CATEGORY_ID, categoryId);
  }

  /**
   * Gets the category id.
   * @return The category id after getting.
   */
  public Id getCategoryId()
  {
    return _bbAttributes.getSafeId(BbCategoryMembershipDef.CATEGORY_ID);
  }

  /**
   * Gets the data source id.
   * @return The data source id after getting.
   */
  public Id getDataSourceId()
  {
    return _bbAttributes.getSafeId(BbCategoryMembershipDef.DATA_SOURCE_ID);
  }

  /**
   * Sets the data source id of the category membership.
   * @param iDataSourceId The data source id after setting.
   */
  public void setDataSourceId(Id iDataSourceId)
  {
    // The dirty flag is cleared after the set, so a data source id given here is not saved as a
    // change.
    _bbAttributes.setId(BbCategoryMembershipDef.DATA_SOURCE_ID, iDataSourceId);

    // Mark this attribute as not dirty so we don't try to save it
    _bbAttributes.getBbAttribute(BbCategoryMembershipDef.DATA_SOURCE_ID).setIsDirty(false);
  }

  /**
   * Gets the available indicator of the category id.
   * @return The available indicator after getting
   */
  public boolean getIsAvailable()
  {
    // Defaults to true from the constructor.
    return _bbAttributes.getSafeBoolean(BbCategoryMembershipDef.IS_AVAILABLE);
  }

  /**
   * Sets the category id is available.
   * @param bIsAvailable The indicator is available after setting.
   */
  public void setIsAvailable(boolean bIsAvailable)
  {
    _bbAttributes.setBoolean(BbCategoryMembershipDef.IS_AVAILABLE, bIsAvailable);
  }
}
