package blackboard.platform.contentsystem.data;

import blackboard.data.Identifiable;
import blackboard.data.course.Course;
import blackboard.persist.Id;

/**
 * Wrapper object association a CS resource link to it's parent link tool entity
 * object.
 * 
 */
public interface ICSResourceLinkWrapper
{ 
  /**
   * @return the name of the parent that contains the wrapped resource link.
   */
  public String getParentDisplayName();
  
  /**
   * @return the {@link Course} that contains this {@link ICSResourceLink}
   */
  public Course getCourse();

  /**
   * @return the wrapped {@link ICSResourceLink}.
   */
  public ICSResourceLink getLink();

  /**
   * @return the {@link Identifiable} parent entity of this
   *         {@link ICSResourceLink}.
   */
  public Identifiable getParentEntity();
  
  /**
   * @return the {@link Id} of the {@link Course} in which this LinkWrapper's
   *         ICSResourceLink resides.
   */
  public Id getCourseId();
  
  /**
   * @return the resource id of the resource associated with this Content Item
   */
  public String getResourceId();
}
