package blackboard.data.category;

import blackboard.data.BbObjectDef;

/**
 * COURSE_ID also stores the organization id in BbOrganizationCategoryMembership. There is no
 * separate key for it.
 */
public interface BbCategoryMembershipDef extends BbObjectDef {

  /**
   * The category id.
   */
  public static final String CATEGORY_ID = "CategoryId";

  /**
   * The course id.
   */
  public static final String COURSE_ID = "CourseId";
  
  /**
   * The data source id.
   */
  public static final String DATA_SOURCE_ID = "DataSourceId";

  /**
   * Indicator is available.
   */
  public static final String IS_AVAILABLE = "IsAvailable";

}
