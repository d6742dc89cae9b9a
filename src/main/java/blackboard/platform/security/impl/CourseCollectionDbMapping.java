/*
 * Maps course collections by adding, on top of the admin object columns, an enrollment check flag,
 * an enrollment value column and a categories check flag, all named from the inherited _prefix.
 */
package blackboard.platform.security.impl;

import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.platform.security.DomainCollection;

/**
 * Database mapping for course collections.
 */
public class CourseCollectionDbMapping extends AdminObjectCollectionDbMapping
{
  /**
   * Creates the mapping.
   * @param name
   * @param type
   */
  public CourseCollectionDbMapping(String name,
                                   DomainCollection.Type type)
  {
    // Adds the three admin object mappings first, so the course mappings follow them in
    // _mappingList.
    super(name, type);

    _mappingList.add(new DbBooleanMapping("checkEnrollment",
                                          _prefix + "_check_enrollment_ind",
                                          DbMapping.Use.INPUT,
                                          DbMapping.Use.INPUT,
                                          false));

    // Cloned so that renaming it below leaves the shared static ENROLLMENT_TYPE_MAPPING unchanged
    // for CourseDbMap and other users.
    DbBbEnumMapping enrollmentMapping =
        (DbBbEnumMapping) CourseDbMap.ENROLLMENT_TYPE_MAPPING.clone();
    enrollmentMapping.setName("enrollmentValue");
    // With a prefix of "abc" the column becomes "abc_check_enrollment_val"; the enum conversion
    // comes from the cloned mapping.
    enrollmentMapping.setColumnName(_prefix + "_check_enrollment_val");
    _mappingList.add(enrollmentMapping);

    // The last mapping added, after the enrollment pair.
    _mappingList.add(new DbBooleanMapping("checkCategories",
                                          _prefix + "_check_categories_ind",
                                          DbMapping.Use.INPUT,
                                          DbMapping.Use.INPUT,
                                          false));
    
    
  }
}
