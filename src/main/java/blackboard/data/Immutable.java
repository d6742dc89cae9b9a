package blackboard.data;

/**
 * Marks objects that can be frozen once complete.
 */
public interface Immutable
{
  /**
   * Marks this object as complete.
   */
   public void setComplete();
}
