/*
 * Declares how BbOrganizationCategory properties map to columns of the community_categories table.
 * The mapping is built once in a static initializer and shared through MAP with the loader's
 * queries and the persister's writes. Queries refer to columns by the property names given here,
 * such as id, Title, ParentId and FrontPageInd.
 */
package blackboard.persist.category.impl;

import blackboard.data.category.BbOrganizationCategory;
import blackboard.data.datasource.BbDataSource;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class OrganizationCategoryDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(BbOrganizationCategory.class, "community_categories");

  static
  {
    // pk1 is the only mapping whose first use is OUTPUT; the data columns use INPUT for both uses.
    MAP.addMapping(new DbIdMapping("id",BbOrganizationCategory.DATA_TYPE,"pk1",DbMapping.Use.OUTPUT,DbMapping.Use.NONE,true));
    MAP.addMapping(new DbStringMapping("BatchUid","batch_uid",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false,true));
    MAP.addMapping(new DbStringMapping("Title","title",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false,true));
    MAP.addMapping(new DbIntegerMapping("RowStatus","row_status",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
    MAP.addMapping(new DbBooleanMapping("FrontPageInd","frontpage_ind",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
    MAP.addMapping(new DbBooleanMapping("IsAvailable","available_ind",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
    MAP.addMapping(new DbIdMapping("DataSourceId",BbDataSource.DATA_TYPE,"data_src_pk1",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
    // Both date columns use NONE for both uses, unlike every data column.
    MAP.addMapping(new DbCalendarMapping("modifiedDate","dtmodified",DbMapping.Use.NONE,DbMapping.Use.NONE,false));
    MAP.addMapping(new DbCalendarMapping("createdDate","dtcreated",DbMapping.Use.NONE,DbMapping.Use.NONE,false));
    // ParentId refers to another category's pk1 through commcat_pk1, and the loader treats a null
    // value as marking a root category.
    MAP.addMapping(new DbIdMapping("ParentId",BbOrganizationCategory.DATA_TYPE,"commcat_pk1",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
    MAP.addMapping(new DbStringMapping("Description","description",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false,true));
    MAP.addMapping(new DbBooleanMapping("IsRestricted","restrict_ind",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
  }
}
