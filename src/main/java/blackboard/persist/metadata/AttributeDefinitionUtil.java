package blackboard.persist.metadata;

import blackboard.base.FormattedText;

/**
 * Turns the text form of an attribute value (as read from a feed file) into the value the
 * attribute holds.
 */
public class AttributeDefinitionUtil
{
  private AttributeDefinitionUtil()
  {
  }

  /**
   * Converts text to the definition's value type: Boolean, Integer, Long and Float are parsed,
   * FormattedText is wrapped as plain text, an enumerated value is looked up by its external
   * string; string types stay as they are. Null stays null.
   */
  public static Object convertValue(PropertyAttributeDefinition def, String text)
  {
    if (text == null)
    {
      return null;
    }
    // Checked before the value type, so enumerated text is always matched by external string. Text
    // that matches no value throws.
    if (def instanceof EnumeratedAttributeDefinition)
    {
      EnumeratedAttributeDefinition.EnumeratedValue value =
          ((EnumeratedAttributeDefinition) def).fromExternalString(text);
      if (value == null)
      {
        throw new IllegalArgumentException("Value not in set of enumerated values: " + text);
      }
      return value.getEnumValue();
    }
    switch (def.getValueType())
    {
      case Boolean:
        // Not trimmed. Only "true", in any case, gives true, so " true" or "yes" become false.
        return Boolean.valueOf(text);
      case Integer:
        // Surrounding blanks are allowed. Other bad text, such as "1.5" here, throws
        // NumberFormatException.
        return Integer.valueOf(text.trim());
      case Long:
        return Long.valueOf(text.trim());
      case Float:
        return Float.valueOf(text.trim());
      case FormattedText:
        return new FormattedText(text, FormattedText.Type.PLAIN_TEXT);
      default:
        return text;
    }
  }
}
