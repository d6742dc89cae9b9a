package blackboard.platform.datavalidation.rule;

import org.w3c.dom.Node;

/**
 * A rule of a property definition in the data-validation XML: the rule element's name names the
 * class of this package (e.g. "required" is Required), which reads its settings from the element.
 */
public interface Rule
{
  /**
   * Reads the rule's settings from its own element.
   */
  public void unMarshall(Node node);

  public boolean isValid(Object value);
}
