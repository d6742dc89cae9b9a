/*
 * An availability rule of type ACL that holds three lists of predicates: one for groups, one for
 * users and one for portal roles. Each list starts empty and is returned by reference. Callers can
 * add predicates through a getter's list or replace a whole list with the matching setter.
 */
package blackboard.data.content.avlrule;

import java.util.ArrayList;
import java.util.List;

/**
 * Access-list criterion: the item is open to the listed groups, users and portal roles.
 */
public class ACLCriteria extends AvailabilityCriteria
{
  private List<ACLGroupPredicate> _groupPredicates = new ArrayList<ACLGroupPredicate>();
  private List<ACLUserPredicate> _userPredicates = new ArrayList<ACLUserPredicate>();
  private List<ACLPortalRolePredicate> _portalRolePredicates = new ArrayList<ACLPortalRolePredicate>();

  public ACLCriteria()
  {
    // Set in the constructor, so every instance is typed RuleType.ACL from the start.
    setRuleType(RuleType.ACL);
  }

  public List<ACLGroupPredicate> getGroupPredicates()
  {
    return _groupPredicates;
  }

  public void setGroupPredicates(List<ACLGroupPredicate> groupPredicates)
  {
    _groupPredicates = groupPredicates;
  }

  public List<ACLUserPredicate> getUserPredicates()
  {
    return _userPredicates;
  }

  public void setUserPredicates(List<ACLUserPredicate> userPredicates)
  {
    _userPredicates = userPredicates;
  }

  public List<ACLPortalRolePredicate> getPortalRolePredicates()
  {
    return _portalRolePredicates;
  }

  public void setPortalRolePredicates(List<ACLPortalRolePredicate> portalRolePredicates)
  {
    _portalRolePredicates = portalRolePredicates;
  }
}
