/*
 * A criterion whose rule type is preset to CONTENT_REVIEWED.
 */
package blackboard.data.content.avlrule;

public class ContentReviewedCriteria extends AvailabilityCriteria
{
  public ContentReviewedCriteria()
  {
    setRuleType(RuleType.CONTENT_REVIEWED);
  }
}
