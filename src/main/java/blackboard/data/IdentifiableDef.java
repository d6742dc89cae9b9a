package blackboard.data;

/**
 * This interface defines protected attribute names for the blackboard.data.Identifiable class.
 *
 * @see blackboard.data.Identifiable
 */
public interface IdentifiableDef
{
  /**
   * Attribute name for getting protected attributes of type ID.
   */
  String ID = "id";
}
