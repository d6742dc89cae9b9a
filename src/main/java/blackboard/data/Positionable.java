package blackboard.data;

/**
 * Represent an object with an ordinal position.
 *
 */
public interface Positionable
{
  /**
   * Value indicating that the position is undefined.
   */
  public static final int POS_UNDEFINED = -1;

  /**
   * Returns the ordinal position.
   *
   * @return the ordinal position or {@link #POS_UNDEFINED} if not defined.
   */
  public int getPosition();

  /**
   * Sets the ordinal position.
   *
   * @param ordinal new abstract position
   */
  public void setPosition(int ordinal);
}
