/*
 * Declares the one shared table mapping for organization category memberships, filled once by the
 * static initializer when the class loads. The loader and persister both build their queries from
 * MAP and refer to its entries by mapping name.
 */
package blackboard.persist.category.impl;

import blackboard.data.category.BbOrganizationCategory;
import blackboard.data.category.BbOrganizationCategoryMembership;
import blackboard.data.course.Organization;
import blackboard.data.datasource.BbDataSource;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

public class OrganizationCategoryMembershipDbMap {

    /**
     * Backed by the community_course_categories table.
     */
    public static final DbObjectMap MAP = new DbBbObjectMap(BbOrganizationCategoryMembership.class,
            "community_course_categories");
    static {
        // pk1 is the only mapping declared with OUTPUT, NONE and true. The three link columns
        // below all use INPUT, INPUT and false.
        MAP.addMapping(new DbIdMapping("id", BbOrganizationCategoryMembership.DATA_TYPE,
                "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
        MAP.addMapping(new DbIdMapping("CategoryId", BbOrganizationCategory.DATA_TYPE,
                "commcat_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        // The loader filters organizations on this "CourseId" name, so the name and the loader's
        // query must stay in step.
        MAP.addMapping(new DbIdMapping("CourseId", Organization.DATA_TYPE,
                "crsmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbIdMapping("DataSourceId", BbDataSource.DATA_TYPE,
                "data_src_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    }
}
