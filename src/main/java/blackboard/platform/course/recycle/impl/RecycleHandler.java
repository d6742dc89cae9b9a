package blackboard.platform.course.recycle.impl;

/**
 * A recycle handler is responsible for deleting a single type of course data.
 */
public interface RecycleHandler
{
  /**
   * Returns a string that identifies this recycle handler.
   * 
   * @return A string that identifies this recycle handler.
   */
  public String getName();

  /**
   * Executes the recycling of its course data.
   */
  public void execute();
}
