package blackboard.ls.ews;

import java.util.Map;

/**
 * Recomputes the students' statuses for some early warning rules.
 */
public abstract class NotificationRuleUserStatus
{
  /**
   * @return the failures that did not stop the refresh, by rule name; may be null
   */
  public abstract Map<String, Exception> refresh();
}
