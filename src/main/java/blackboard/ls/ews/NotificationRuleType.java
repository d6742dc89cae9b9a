package blackboard.ls.ews;

/**
 * Compares a student's value with a rule's threshold by the rule's operator: the rule is satisfied
 * (the student warned) when "value operator threshold" holds.
 */
public class NotificationRuleType
{
  private final NotificationRule.RuleComparatorType _operator;
  private final Comparable<?> _threshold;
  private Comparable<?> _ruleValue;

  public NotificationRuleType(NotificationRule.RuleComparatorType operator, Comparable<?> threshold)
  {
    _operator = operator;
    _threshold = threshold;
  }

  public void setRuleValue(Comparable<?> ruleValue)
  {
    _ruleValue = ruleValue;
  }

  public boolean isSatified()
  {
    // A missing value or threshold never satisfies the rule, whatever the operator.
    if (_ruleValue == null || _threshold == null)
    {
      return false;
    }
    int cmp = compare(_ruleValue, _threshold);
    switch (_operator)
    {
      case GT:
        return cmp > 0;
      case GE:
        return cmp >= 0;
      case EQ:
        return cmp == 0;
      case LE:
        return cmp <= 0;
      // Any operator not listed above is treated as strictly less than.
      default:
        return cmp < 0;
    }
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  protected int compare(Comparable<?> value, Comparable<?> threshold)
  {
    // A raw compareTo, so the value and threshold must be mutually comparable or a
    // ClassCastException is thrown. Subclasses override this for mixed number types.
    return ((Comparable) value).compareTo(threshold);
  }
}
