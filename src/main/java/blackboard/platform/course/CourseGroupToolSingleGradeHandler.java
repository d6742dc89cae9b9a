package blackboard.platform.course;

import blackboard.data.course.Group;
import blackboard.platform.gradebook2.GradableItem;

/**
 * Interface that must be registered for extension in the registry for the extension point
 * "blackboard.platform.courseGroupToolSingleGradeHandler" with a parameter "toolHandle" being a
 * valid toolHandle declared in the plugin.xml of a tool.
 * 
 */
public interface CourseGroupToolSingleGradeHandler
{
  /**
   * @return the handle for the tool associated with this registered handler. This handle must be
   *         one of the handles declared in a plugin.xml definition.
   */
  public String getToolHandle();

  /**
   * @param group
   *          the group under which this tool is associated.
   * @return the {@link GradableItem} associated with a group when the group and the tool is
   *         enrolled for a tool.
   */
  GradableItem getGradableItem(Group group);

  /**
   * Update the grade associated with a given gradable item. This method will be called if a gradable
   * item exist, i.e. method {@link #getGradableItem(Group)} returned a non null gradable item.
   * 
   * @param group
   *          the group for which we are updating the gradebook item.
   * @param newGrade
   *          the grade to persist or null if no grade to update.
   */
  void updateGradableItem(Group group, Double newGrade);
}
