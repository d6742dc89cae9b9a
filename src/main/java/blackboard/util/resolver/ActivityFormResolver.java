/*
 * Reuses every FormResolver lookup but registers them under the key activityform instead of form.
 */
package blackboard.util.resolver;

import blackboard.platform.forms.Form;

public class ActivityFormResolver extends FormResolver
{
  public ActivityFormResolver(Form form)
  {
    super(form);
  }

  @Override
  public String[] getKeys()
  {
    return new String[] { "activityform" };
  }
}
