package blackboard.platform.integration.service.impl;

import blackboard.data.BbObjectDef;

/**
 * The attribute defs for the course_lms_int table
 *
 */
public interface CourseLmsIntegrationDef extends BbObjectDef
{
  /** Attribute constant for CourseId */
  public static final String COURSE_ID = "courseId";
  
  /** Attribute constant for IntegrationId */
  public static final String LMS_INTEGRATION_ID = "lmsIntegrationId";
  
  /** Attribute constant for SourcedidId */
  public static final String SOURCEDID_ID = "sourcedidId";
  
  /** Attribute constant for SourcedidSource */
  public static final String SOURCEDID_SOURCE = "sourcedidSource";
  
  /** Attribute constant for IsProxyIndicator */
  public static final String IS_PROXY = "isProxyIndicator";
  
  /** Attribute constant for IsInConversionIndicator */
  public static final String IN_CONVERSION = "inConversionIndicator";
  
}
