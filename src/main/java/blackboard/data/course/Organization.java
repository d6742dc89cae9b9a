/*
 * A Course whose constructor sets the service level to COMMUNITY.
 */
package blackboard.data.course;

public class Organization extends Course
{
  public Organization()
  {
    this._bbAttributes.setBbEnum("ServiceLevelType", Course.ServiceLevel.COMMUNITY);
  }
}
