package blackboard.data;

/**
 * Interface for objects that carry "extended data".
 *
 */
public interface HasExtendedData
{

  /**
   * Returns the ExtendedData that was set on this object.
   *
   * @return the ExtendedData that was set on this object.
   */
  public ExtendedData getExtendedData();

  /**
   * Sets the extended data for this object.
   *
   * @param extData the extended data to set.
   */
  public void setExtendedData(ExtendedData extData);

}
