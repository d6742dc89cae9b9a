package blackboard.ls.ews;

/**
 * A piece of the gradebook that supplies the data a grade column rule checks.
 */
public interface GradebookComponent
{
  public GradebookItemRuleData getGradebookItemRuleData();
}
