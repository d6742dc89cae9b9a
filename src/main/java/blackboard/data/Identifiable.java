package blackboard.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Interface for objects that can be uniquely identified within a {@link blackboard.persist.Container Container}.
 */
public interface Identifiable
{
  /**
   * Returns the unique identifier for an object. Note that in some scenarios, this ID may not be associated
   * with any {@link blackboard.persist.Container Container}.
   *
   * @return The {@link Id ID} of this object.
   */
  public Id getId();

  /**
   * Establishes the unique identifier for the object.
   *
   * @param iId ID for this object.
   */
  public void setId(Id iId);

  /**
   * Get the {@link DataType DataType} for this class of objects.
   *
   * @return The specific data type for the class that implements this interface.
   */
  DataType getDataType();
}
