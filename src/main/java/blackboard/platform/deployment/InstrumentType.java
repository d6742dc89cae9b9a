package blackboard.platform.deployment;

/**
 * Indicates the type of an instrument.
 */
public interface InstrumentType
{
  /**
   * Returns the instrument type's key.
   */
  String getKey();

  /**
   * Returns a human-readable name for this instrument type, appropriate for using
   * in a listing.
   */
  String getLabel();
}
