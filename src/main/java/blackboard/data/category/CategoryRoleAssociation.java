package blackboard.data.category;

import blackboard.data.BbObject;
import blackboard.data.role.PortalRole;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A category/role association.
 */
public class CategoryRoleAssociation extends BbObject
{
  /**
   * The data type of this object.
   */
  public static final DataType DATA_TYPE = new DataType(CategoryRoleAssociation.class);

  /*
   * (non-Javadoc)
   * @see blackboard.data.BbObject#getDataType()
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Create an association.
   */
  public CategoryRoleAssociation()
  {
    // Both ids start unset. The category id is read with getId, not getSafeId like the other
    // classes.
    _bbAttributes.setId(CategoryRoleAssociationDef.CATEGORY_ID, Id.UNSET_ID);
    _bbAttributes.setId(CategoryRoleAssociationDef.PORTAL_ROLE_ID, Id.UNSET_ID);
    // The role attribute is registered here without a role object, so getPortalRole has no role
    // until setPortalRole is called.
    _bbAttributes.setBbObject(CategoryRoleAssociationDef.PORTAL_ROLE);
  }

  /**
   * Get the category Id.
   *
   * @return the category Id.
   */
  public Id getCategoryId()
  {
    return _bbAttributes.getId(CategoryRoleAssociationDef.CATEGORY_ID);
  }

  /**
   * Set the category Id.
   *
   * @param id the category Id.
   */
  public void setCategoryId(Id id)
  {
    _bbAttributes.setId(CategoryRoleAssociationDef.CATEGORY_ID, id);
  }

  /**
   * Get the PortalRole associated with this category.
   *
   * @return PortalRole associated with this category.
   */
  public PortalRole getPortalRole()
  {
    return (PortalRole)_bbAttributes.getBbObject(CategoryRoleAssociationDef.PORTAL_ROLE);
  }

  /**
   * Set the PortalRole associated with this category.
   *
   * @param role The portal role object.
   */
  public void setPortalRole(PortalRole role)
  {
    _bbAttributes.setBbObject(CategoryRoleAssociationDef.PORTAL_ROLE, role);
    // Keeps the role id in step with the role object. A null role throws here, after the role
    // attribute has already been replaced.
    setPortalRoleId(role.getId());
  }

  /**
   * Set the role id associated with this category.
   *
   * @param id The portal role Id.
   */
  public void setPortalRoleId(Id id)
  {
    // Changes only the id. The stored PortalRole object is left as it is, so the two can differ.
    _bbAttributes.setId(CategoryRoleAssociationDef.PORTAL_ROLE_ID, id);
  }
}
