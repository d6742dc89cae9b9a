package blackboard.persist;

/**
 * An id that has not yet been set.
 *
 */
public class UnsetId extends Id {
  /**
   * A string representation of this class.
   */
  public static final String TO_STR = "{unset id}";

  /**
   * Default constructor.
   */
  public UnsetId() {
    // Every UnsetId has the null data type, and the setters below keep it that way.
    super(DataType.NULL_DATA_TYPE);
  }

  /**
   * @see blackboard.persist.Id#isSet()
   */
  @Override
  public boolean isSet() {
    return false;
  }

  /**
   * @see blackboard.persist.Id#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if(this == obj) {
      return true;
    } else if(obj instanceof UnsetId) {
      // All UnsetIds are equal to one another. That matches the constant hashCode of -1 and
      // compareTo returning 0.
      return true;
    } else {
      return false;
    }
  }

  /**
   * @see blackboard.persist.Id#compareTo(blackboard.persist.Id)
   */
  @Override
  public int compareTo(Id obj) throws ClassCastException {
    // This cast exists only to throw ClassCastException when the argument is not an UnsetId.
    UnsetId target = (UnsetId) obj;
    // DO NOT change the semantics of this.
    return 0;
  }

  /**
   * @see blackboard.persist.Id#hashCode()
   */
  @Override
  public int hashCode() {
    return -1;
  }

  /**
   * @see blackboard.persist.Id#toExternalString()
   */
  @Override
  public String toExternalString() {
    return TO_STR;
  }

  /**
   * @see blackboard.persist.Id#toString()
   */
  @Override
  public String toString() {
    return TO_STR;
  }

  /**
   * Can't set the container on an unset id
   * @see blackboard.persist.Id#setContainer(blackboard.persist.Container)
   */
  @Override
  public void setContainer(Container container) {
    throw new RuntimeException("Can't set container on UnsetId");
  }

  /**
   * Can't set the data type on an unset id
   * @see blackboard.persist.Id#setDataType(blackboard.persist.DataType)
   */
  @Override
  public void setDataType(DataType dataType) {
    throw new RuntimeException("Can't set data type on UnsetId");
  }

}
