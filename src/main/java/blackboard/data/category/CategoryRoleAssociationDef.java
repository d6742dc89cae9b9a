package blackboard.data.category;

import blackboard.data.BbObjectDef;

/**
 * Static definitions for fields in the CategoryRoleAssociation bean.
 */
public interface CategoryRoleAssociationDef extends BbObjectDef
{
  /**
   * The category Id.
   */
  static final String CATEGORY_ID = "categoryId";

  /**
   * The portal role Id
   */
  static final String PORTAL_ROLE_ID = "portalRoleId";

  /**
   * The portal role object fetched from the role table.
   */
  static final String PORTAL_ROLE = "portalRole";
}
