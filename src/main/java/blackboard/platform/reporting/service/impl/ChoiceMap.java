package blackboard.platform.reporting.service.impl;

import java.util.Collection;
import java.util.LinkedHashMap;

import org.eclipse.birt.report.engine.api.IParameterSelectionChoice;

/**
 * The choices of a report parameter, value to label, in the order the report lists them.
 */
public class ChoiceMap extends LinkedHashMap<String, String>
{
  private static final long serialVersionUID = 1L;

  /**
   * @param choices the selection list of a parameter (IParameterSelectionChoice elements); null
   *          gives no choices. A choice without a label is shown by its value.
   */
  public ChoiceMap(Collection<?> choices)
  {
    if (choices == null)
    {
      return;
    }
    for (Object o : choices)
    {
      // Any element that is not an IParameterSelectionChoice fails here with ClassCastException.
      IParameterSelectionChoice choice = (IParameterSelectionChoice) o;
      String value = choice.getValue() == null ? null : String.valueOf(choice.getValue());
      String label = choice.getLabel() == null ? value : choice.getLabel();
      // A repeated value keeps its first position but takes the last label, and a null value is
      // kept as a key.
      put(value, label);
    }
  }
}
