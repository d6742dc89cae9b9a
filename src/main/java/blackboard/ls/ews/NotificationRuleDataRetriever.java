/*
 * Contract for fetching a rule's Comparable data; NotificationRuleDataCenter delegates getRuleData
 * here.
 */
package blackboard.ls.ews;

public interface NotificationRuleDataRetriever 
{
    public Comparable<?> getRuleData();
}
