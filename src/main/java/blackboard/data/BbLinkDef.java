package blackboard.data;

/**
 * This interface defines protected attribute names for the blackboard.data.BbLink class.
 *
 */
public interface BbLinkDef
{

  /**
   * Attribute name for the name of the link.
   */
  String NAME = "Name";
  /**
   * Attribute name for the URL of the link.
   */
  String URL = "Url";
  /**
   * Attribute name for the description of the link.
   */
  String DESCRIPTION = "Description";
}
