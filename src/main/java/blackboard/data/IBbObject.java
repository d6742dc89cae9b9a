package blackboard.data;

import blackboard.persist.DataType;

import java.util.Calendar;

/**
 * Interface for classes that can be persisted. Includes properties common to all persistable objects.
 * <p>
 * <b>Do not</b> implement this interface in mapper classes or view objects.
 * Extend {@link blackboard.data.BbObject} to create a new persisted data type.
 * </p>
 */
public interface IBbObject extends Identifiable
{
  /**
   * Returns the attributes for this object. There may be other attributes defined in the base framework that are not
   * explicitly included in this class.
   *
   * @return The attributes associated with this object.
   */
  public BbAttributes getBbAttributes();

  /**
   * Returns the date and time that this object was created.
   *
   * @return The date that this object was created.
   * @deprecated the getter and setter should be considered unreliable.
   */
  @Deprecated
  public Calendar getCreatedDate();

  /**
   * Sets the date and time that this object was created.
   *
   * @param cDate When the object was created.
   * @deprecated the getter and setter should be considered unreliable.
   */
  @Deprecated
  public void setCreatedDate(Calendar cDate);

  /**
   * Returns the date and time that this object was last persisted.
   *
   * @return The date that this object was last persisted.
   */
  public Calendar getModifiedDate();

  /**
   * Sets the date and time that this object was last persisted.
   *
   * @param cDate Updated modification time.
   */
  public void setModifiedDate(Calendar cDate);

  /**
   * Returns the data type of this object.
   *
   * @return The type for this object.
   */
  @Override
  public DataType getDataType();

  /**
   * Validation before persisting the object.
   *
   * @throws ValidationException Contains a listing of every problem it came across.
   */
  public void validate() throws ValidationException;
} // IBbObject
