/*
 * A criterion whose rule type is preset to GRADE_COMPLETED.
 */
package blackboard.data.content.avlrule;

public class GradeCompletedCriteria extends AvailabilityCriteria
{
  public GradeCompletedCriteria()
  {
    setRuleType(RuleType.GRADE_COMPLETED);
  }
}
