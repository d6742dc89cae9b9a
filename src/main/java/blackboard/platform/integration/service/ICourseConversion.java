package blackboard.platform.integration.service;

import blackboard.persist.Id;
import blackboard.platform.integration.exchange.CourseContentPackageXO;
import blackboard.platform.log.Log;

/**
 * One course conversion step. setCloneConfig is expected to be called before execute when cloning
 * options apply.
 */
public interface ICourseConversion
{
  /**
   * Called during a course operation.
   * @param courseId The courseId that CREATED the content package passed to us.
   * @param contentPackage The content package created by the content system.
   * @param logger For output from the conversion to write to the log information about what went on. It may also
   * contain the content package that describes the results from the epack conversion.
   * @throws Exception Any issues.
   */
  void execute(final Id courseId, final CourseContentPackageXO contentPackage, final Log logger)
      throws Exception;
  
  void setCloneConfig(final Object cloneConfig);  
}
