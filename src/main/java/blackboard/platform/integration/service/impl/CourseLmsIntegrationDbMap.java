package blackboard.platform.integration.service.impl;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.integration.CourseLmsIntegration;

/**
 * The DbMap for the course_lms_int table
 *
 */
public class CourseLmsIntegrationDbMap
{

  /** The static instance of the the CourseLmsIntegrationDbMap */
  @SuppressWarnings("rawtypes")
  public static final DbObjectMap MAP = AnnotationMappingFactory.getMap(CourseLmsIntegration.class);

}
