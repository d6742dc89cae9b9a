package blackboard.platform.reporting.prompt;

/**
 * Supplies the form field name and the preselected value that a prompt renders with.
 */
public interface RenderHelper 
{
  String getFieldName();  // By default Prompt NAME 

  String getDefaultValue();
}
