package blackboard.platform.integration;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * Associates a course with an LMS integration.
 *
 */
@Table("course_lms_integrations")
public class CourseLmsIntegration extends AbstractIdentifiable
{
  /**
   * A type tag for this association, which links a course to one LMS integration.
   */
  public final static DataType DATA_TYPE = new DataType(CourseLmsIntegration.class);

  /**
   * Defaults to UNSET_ID until a course is assigned.
   */
  @Column(value = "course_pk1", def = "courseId")
  @RefersTo(Course.class)
  private Id _courseId = Id.UNSET_ID;

  @Column(value = "lms_integrations_pk1", def = "lmsIntegrationId")
  @RefersTo(LmsIntegration.class)
  private Id _lmsIntegrationId = Id.UNSET_ID;

  /**
   * sourcedid_id and sourcedid_source together identify this course in the source system. Both
   * stay null until set.
   */
  @Column(value = "sourcedid_id", def = "sourcedidId", multiByte = true)
  private String _sourcedidId = null;

  @Column(value = "sourcedid_source", def = "sourcedidSource", multiByte = true)
  private String _sourcedidSource = null;

  /**
   * Mapped to is_proxy_ind but exposed as isConverted. The column name and the accessor names
   * differ.
   */
  @Column(value = "is_proxy_ind", def = "isProxyIndicator")
  private boolean _isConvertedInd = Boolean.FALSE;

  /**
   * A primitive field initialised from Boolean.FALSE, so it starts false and can never hold null.
   */
  @Column(value = "in_conversion_ind", def = "inConversionIndicator")
  private boolean _inConversionInd = Boolean.FALSE;

  public Id getCourseId() {
    return _courseId;
  }

  public void setCourseId(Id courseId) {
    _courseId = courseId;
  }

  /**
   * Reads the is_proxy_ind column.
   */
  public boolean isConverted() {
    return _isConvertedInd;
  }

  public void setConverted(boolean isConverted) {
    _isConvertedInd = isConverted;
  }

  public boolean isInConversion() {
    return _inConversionInd;
  }

  public void setInConversion(boolean inConversion) {
    _inConversionInd = inConversion;
  }

  /**
   * Returns the ID of the integration instance this course is associated with.
   * @return id of the integration associated with this course
   *
   */
  public Id getLmsIntegrationId() {
    return _lmsIntegrationId;
  }

  /**
   * Set the ID of the integration instance this course is associated with.
   * @param integrationId
   *
   */
  public void setLmsIntegrationId(Id integrationId) {
    _lmsIntegrationId = integrationId;
  }

  /**
   * Returns the id from the sourcedid identifier (generally an id characteristic of the
   * source system).
   * @return string representation of the id
   *
   */
  public String getSourcedidId()
  {
    return _sourcedidId;
  }

  /**
   * Sets the id from the sourcedid identifier (generally an id characteristic of the
   * source system).
   * @param sourcedidId the id representation
   *
   */
  public void setSourcedidId(String sourcedidId)
  {
    _sourcedidId = sourcedidId;
  }

  /**
   * Returns the source from the sourcedid identifier (generally an id of the source system).
   * @return string representation of the source
   *
   */
  public String getSourcedidSource()
  {
    return _sourcedidSource;
  }

  /**
   * Sets the source from the sourcedid identifier (generally an id of the source system).
   * @param sourcedidSource the source representation
   *
   */
  public void setSourcedidSource(String sourcedidSource)
  {
    _sourcedidSource = sourcedidSource;
  }

}
