/*
 * Empty marker interface: it declares no methods for implementers.
 */
package blackboard.ls.ews;

public interface NotificationRuleData 
{
}
