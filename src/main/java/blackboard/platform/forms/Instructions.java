/*
 * Step element that holds formatted instruction text under the TEXT attribute; the text starts as
 * null until it is set.
 */
package blackboard.platform.forms;

import blackboard.base.FormattedText;
import blackboard.persist.DataType;

/**
 * A block of instruction text shown among the fields of a form step.
 */
public class Instructions extends StepElement
{
  public static final DataType DATA_TYPE = new DataType(Instructions.class);

  public static final String TEXT = "Text";

  public Instructions()
  {
    _bbAttributes.setFormattedText(TEXT, null);
  }

  public FormattedText getText()
  {
    return _bbAttributes.getFormattedText(TEXT);
  }

  public void setText(FormattedText text)
  {
    _bbAttributes.setFormattedText(TEXT, text);
  }

  @Override
  public String getType()
  {
    // Kind string that tells this element apart from fields among a step's elements.
    return "INSTRUCTIONS";
  }

  @Override
  public DataType getDataType()
  {
    // Returns the shared DATA_TYPE, the same for every instance.
    return DATA_TYPE;
  }
}
