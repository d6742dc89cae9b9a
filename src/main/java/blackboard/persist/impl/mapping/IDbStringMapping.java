package blackboard.persist.impl.mapping;

/**
 * Marker interface for string mappings.
 * Signals whether the strings are multi-byte and need to be set as an NString.
 */
public interface IDbStringMapping {
  /**
   * True when values must be bound as national-character strings.
   */
  public boolean isNString();
}
