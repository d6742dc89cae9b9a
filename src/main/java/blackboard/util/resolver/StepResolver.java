package blackboard.util.resolver;

import blackboard.platform.forms.Step;

/**
 * Resolves "step" variables of the form step in context.
 */
public class StepResolver implements ResolverComponent
{
  private final Step _step;

  public StepResolver(Step step)
  {
    _step = step;
  }

  public String[] getKeys()
  {
    return new String[] { "step" };
  }

  public String resolve(String method, String[] attributes)
  {
    // title and name both give the step title. Anything else gives null for other "step"
    // components.
    if (method.equalsIgnoreCase("title") || method.equalsIgnoreCase("name"))
    {
      return _step.getTitle();
    }
    else if (method.equalsIgnoreCase("pk_string"))
    {
      return _step.getId().toExternalString();
    }
    return null;
  }
}
