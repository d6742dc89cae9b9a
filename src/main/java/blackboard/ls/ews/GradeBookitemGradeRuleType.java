package blackboard.ls.ews;

/**
 * Grade rule comparison: scores are compared as numbers, whatever number type they come in.
 */
public class GradeBookitemGradeRuleType extends NotificationRuleType
{
  public GradeBookitemGradeRuleType(NotificationRule.RuleComparatorType operator, Comparable<?> threshold)
  {
    super(operator, threshold);
  }

  @Override
  protected int compare(Comparable<?> value, Comparable<?> threshold)
  {
    // Both sides go through floatValue, so an Integer score compares with a Float threshold. A
    // value that is not a Number throws ClassCastException.
    return Float.compare(((Number) value).floatValue(), ((Number) threshold).floatValue());
  }
}
