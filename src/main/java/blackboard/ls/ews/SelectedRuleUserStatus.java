package blackboard.ls.ews;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Refreshes the given rules one by one; a rule that fails is reported under its name and the
 * others still run.
 */
public class SelectedRuleUserStatus extends NotificationRuleUserStatus
{
  private final List<RuleDef> _ruleDefs;

  public SelectedRuleUserStatus(List<RuleDef> aRuleDefList)
  {
    _ruleDefs = aRuleDefList;
  }

  @Override
  public Map<String, Exception> refresh()
  {
    Map<String, Exception> exceptionMap = new HashMap<String, Exception>();
    // Each rule is refreshed inside its own try, so one failure is recorded and the loop still
    // goes on to the next rule.
    for (RuleDef ruleDef : _ruleDefs)
    {
      try
      {
        new SingleRuleUserStatus(ruleDef).refresh();
      }
      catch (Exception e)
      {
        // Keyed by rule name, so two failing rules that share a name keep only the later
        // exception. An empty map means every rule refreshed.
        exceptionMap.put(ruleDef.getNotificationRule().getName(), e);
      }
    }
    return exceptionMap;
  }
}
