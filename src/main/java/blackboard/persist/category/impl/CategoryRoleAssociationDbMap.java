/*
 * Defines two static row maps that turn rows of the course and organization category-role link
 * tables into CategoryRoleAssociation objects. Both maps are filled once, by the static
 * initializer when the class loads, and each binds the same three properties: id, categoryId and
 * portalRoleId. The maps differ only in table name and in the column and data type used for the
 * category key.
 */
package blackboard.persist.category.impl;

import blackboard.data.category.BbCourseCategory;
import blackboard.data.category.BbOrganizationCategory;
import blackboard.data.category.CategoryRoleAssociation;
import blackboard.data.role.PortalRole;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

/**
 * Database Object Maps for transforming a database row to a CategoryRoleAssociation object.
 */
public class CategoryRoleAssociationDbMap {

  /**
   * DbObjectMap for a course (gateway) category role association row.
   */
  public static final DbObjectMap GC_MAP = new DbBbObjectMap(CategoryRoleAssociation.class, "gateway_categories_roles");

  /**
   * DbObjectMap for an organization (community) category role association row.
   */
  public static final DbObjectMap CC_MAP = new DbBbObjectMap(CategoryRoleAssociation.class, "community_categories_roles");

  static {
    // The pk1 column is the only mapping here with the true flag and an OUTPUT first use; the two
    // foreign-key mappings that follow use INPUT for both.
    GC_MAP.addMapping(new DbIdMapping("id", CategoryRoleAssociation.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT,
            DbMapping.Use.INPUT, true));
    // The categoryId property is typed as a course category id and read from the gateway category
    // foreign key, so GC_MAP rows point only at course categories.
    GC_MAP.addMapping(
            new DbIdMapping("categoryId", BbCourseCategory.DATA_TYPE, "gateway_categories_pk1", DbMapping.Use.INPUT,
                    DbMapping.Use.INPUT, false));
    GC_MAP.addMapping(
            new DbIdMapping("portalRoleId", PortalRole.DATA_TYPE, "institution_roles_pk1", DbMapping.Use.INPUT,
                    DbMapping.Use.INPUT, false));

    // CC_MAP repeats the GC_MAP layout against the community table; its categoryId is typed as an
    // organization category id, while portalRoleId uses the same institution_roles_pk1 column.
    CC_MAP.addMapping(new DbIdMapping("id", CategoryRoleAssociation.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.INPUT, true));
    CC_MAP.addMapping(new DbIdMapping("categoryId", BbOrganizationCategory.DATA_TYPE, "community_categories_pk1", DbMapping.Use.INPUT,
            DbMapping.Use.INPUT, false));
    CC_MAP.addMapping(new DbIdMapping("portalRoleId", PortalRole.DATA_TYPE, "institution_roles_pk1", DbMapping.Use.INPUT,
            DbMapping.Use.INPUT, false));
  }
}
