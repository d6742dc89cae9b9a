package blackboard.platform.deployment;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Links a deployment to an announcement posted for it, in the system, in a course, or in an
 * outside system (then only the outside id is known).
 */
public class DeploymentAnnouncement extends BbObject
{
  /**
   * One DataType shared by every deployment announcement.
   */
  public static final DataType DATA_TYPE = new DataType(DeploymentAnnouncement.class);

  private Id _deploymentId;
  private Id _announcementId;
  /**
   * Set for an announcement in an outside system, whose announcement id is then not known here.
   */
  private String _extAnnouncementId;
  /**
   * Names the course when the announcement was posted in one.
   */
  private Id _courseId;

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getDeploymentId()
  {
    return _deploymentId;
  }

  public void setDeploymentId(Id deploymentId)
  {
    _deploymentId = deploymentId;
  }

  public Id getAnnouncementId()
  {
    return _announcementId;
  }

  public void setAnnouncementId(Id announcementId)
  {
    _announcementId = announcementId;
  }

  public String getExtAnnouncementId()
  {
    return _extAnnouncementId;
  }

  public void setExtAnnouncementId(String extAnnouncementId)
  {
    _extAnnouncementId = extAnnouncementId;
  }

  public Id getCourseId()
  {
    return _courseId;
  }

  public void setCourseId(Id courseId)
  {
    _courseId = courseId;
  }
}
