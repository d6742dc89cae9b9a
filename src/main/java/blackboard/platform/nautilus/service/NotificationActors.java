package blackboard.platform.nautilus.service;

import blackboard.data.course.CourseMembership;
import blackboard.data.role.RoleUtil;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.security.Entitlement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class NotificationActors
{
  private static final NotificationItemRecipient.Status DEFAULT_INITIAL_STATUS = NotificationItemRecipient.Status.UNPROCESSED;
  private Set<Id> _groups;
  private Set<Id> _users;
  private Set<Entitlement> _entitlements;
  private List<NotificationGroupUser> _groupUsers;
  private NotificationItemRecipient.Status _initialStatus;

  private NotificationActors()
  {
  }

  /**
   * Creates a NotificationActors with all the enrolled users in the given groups as the
   * recipients.
   * 
   * @param groups
   *          The groups that the NotificationActors will notify.
   * @return a NotificationActors that has the given groups as the recipients.
   */
  public static NotificationActors createGroups(Set<Id> groups)
  {
    NotificationActors recipient = new NotificationActors();
    // Keeps the caller's set rather than copying it, so later changes to that set show through
    // getGroups. createUsers, createEntitlements and createAll do the same.
    recipient._groups = groups;
    return recipient;
  }

  /**
   * Creates a NotificationActors with all the enrolled users in the given group as the
   * recipients.
   * 
   * @param groupId
   *          the id of the group to be notified.
   * @return a NotificationActors that has the given group as the recipient.
   */
  public static NotificationActors createGroup(Id groupId)
  {
    NotificationActors recipient = new NotificationActors();
    HashSet<Id> groupList = new HashSet<Id>();
    groupList.add(groupId);
    recipient._groups = groupList;
    return recipient;
  }

  /**
   * Creates a NotificationActors with the given users as the recipients.
   * 
   * @param users
   *          The users that will be notified.
   * @return a NotificationActors that has the given users as the recipients.
   */
  public static NotificationActors createUsers(Set<Id> users)
  {
    NotificationActors recipient = new NotificationActors();
    recipient._users = users;
    return recipient;
  }

  /**
   * Creates a NotificationActors with the given users as the recipients.
   * 
   * @param users
   *          The users to attach the notification item to.
   * @return a NotificationActors that has the given users as the recipients.
   */
  public static NotificationActors createUserSet(Set<User> users)
  {
    NotificationActors recipient = new NotificationActors();
    Set<Id> userSet = new HashSet<Id>();
    for (User user : users)
    {
      userSet.add(user.getId());
    }
    recipient._users = userSet;
    return recipient;
  }

  /**
   * Creates a NotificationActors with the given group user as the recipient.
   * 
   * @param userId
   *          The user to attach the notification item to.
   * @param groupId
   *          The group the user is notified through.
   * @param initialStatus
   *          The initial status of the recipient.
   * @return a NotificationActors that has the given group user as the recipient.
   */
  public static NotificationActors createGroupUser(Id userId, Id groupId,
      NotificationItemRecipient.Status initialStatus)
  {
    NotificationGroupUser groupUser = new NotificationGroupUser(userId, groupId);
    List<NotificationGroupUser> groupUsers = new ArrayList<NotificationGroupUser>();
    groupUsers.add(groupUser);
    NotificationActors recipient = new NotificationActors();
    recipient._groupUsers = groupUsers;
    recipient._initialStatus = initialStatus;
    return recipient;
  }

  /**
   * Creates a NotificationActors with the given users as the recipients. Non-unique recipients
   * will be kept.
   * 
   * @param userIds
   *          The users to attach the notification item to.
   * @param groupId
   *          The group the users are notified through.
   * @param initialStatus
   *          The initial status of the recipients.
   * @return a NotificationActors that has the given list of users as the recipients.
   */
  public static NotificationActors createGroupUsers(List<Id> userIds, Id groupId,
      NotificationItemRecipient.Status initialStatus)
  {
    List<NotificationGroupUser> groupUsers = new ArrayList<NotificationGroupUser>();
    // Uses a list, not a set, so a user id given twice yields two group users.
    for (Id userId : userIds)
    {
      NotificationGroupUser groupUser = new NotificationGroupUser(userId, groupId);
      groupUsers.add(groupUser);
    }
    NotificationActors recipient = new NotificationActors();
    recipient._groupUsers = groupUsers;
    recipient._initialStatus = initialStatus;
    return recipient;
  }

  /**
   * Creates a NotificationActors with the given user as the recipient.
   * 
   * @param userId
   *          A user to attach the notification item to.
   * @return a NotificationActors that has the given user as the recipient.
   */
  public static NotificationActors createUser(Id userId, NotificationItemRecipient.Status initialStatus)
  {
    // A null id or one that is not set is refused here, unlike createUsers, which checks nothing.
    if (userId == null || (!userId.getIsSet()))
      throw new IllegalArgumentException(
          "Invalid user id passed in to createUser in NotificationActor");
    NotificationActors recipient = new NotificationActors();
    HashSet<Id> userList = new HashSet<Id>();
    userList.add(userId);
    recipient._users = userList;
    recipient._initialStatus = initialStatus;
    return recipient;
  }

  /**
   * Creates a NotificationActors with the given entitlement that will be resolved into a
   * notification to users who have the entitlement
   * 
   * @param entitlement
   *          The entitlement that will be notified.
   * @return a NotificationActors that has the given entitlement as the recipient.
   */
  public static NotificationActors createEntitlement(Entitlement entitlement,
      NotificationItemRecipient.Status initialStatus)
  {
    if (entitlement == null)
      throw new IllegalArgumentException(
          "Invalid entitlement passed in to createEntitlement in NotificationActor");
    NotificationActors actors = new NotificationActors();
    Set<Entitlement> entitlements = new HashSet<Entitlement>();
    entitlements.add(entitlement);
    actors._entitlements = entitlements;
    actors._initialStatus = initialStatus;

    return actors;
  }

  /**
   * Creates a NotificationActors with the given entitlements that will be resolved into a
   * notification to users who have the entitlement
   * 
   * @param entitlements
   *          The entitlements that will be notified.
   * @return a NotificationActors that has the given entitlements as the recipient.
   */
  public static NotificationActors createEntitlements(Set<Entitlement> entitlements,
      NotificationItemRecipient.Status initialStatus)
  {
    // Rejects null or empty sets, since an empty set would make hasEntitlements false and the
    // actors would hold no recipients.
    if (entitlements == null || entitlements.size() == 0)
      throw new IllegalArgumentException(
          "Invalid entitlements passed in to createEntitlement in NotificationActor");
    NotificationActors actors = new NotificationActors();
    actors._entitlements = entitlements;
    actors._initialStatus = initialStatus;
    return actors;
  }

  /**
   * Creates a NotificationActors with the given users, groups, and entitlement.
   * 
   * @param users
   *          The users that will be notified.
   * @param groups
   *          The groups that will be notified.
   * @param entitlement
   *          The entitlement that will be notified.
   * @return a NotificationActors that has the given users, groups, and entitlement as the
   *         recipients.
   */
  public static NotificationActors createAll(Set<Id> users, Set<Id> groups,
      Entitlement entitlement)
  {
    NotificationActors recipient = new NotificationActors();
    Set<Entitlement> entitlements = new HashSet<Entitlement>();
    // A null entitlement is not added, leaving an empty set, so hasEntitlements reports
    // false.
    if (entitlement != null)
      entitlements.add(entitlement);
    recipient._entitlements = entitlements;
    recipient._users = users;
    recipient._groups = groups;
    return recipient;
  }

  /**
   * Creates a NotificationActors with the given users, groups, and entitlements.
   * 
   * @param users
   *          The users that will be notified.
   * @param groups
   *          The groups that will be notified.
   * @param entitlements
   *          The entitlements that will be notified.
   * @return a NotificationActors that has the given users, groups, and entitlements as the
   *         recipients.
   */
  public static NotificationActors createAll(Set<Id> users, Set<Id> groups,
      Set<Entitlement> entitlements)
  {
    NotificationActors recipient = new NotificationActors();
    recipient._entitlements = entitlements;
    recipient._users = users;
    recipient._groups = groups;
    return recipient;
  }

  public Set<Id> getGroups()
  {
    return _groups;
  }

  public Set<Id> getUsers()
  {
    return _users;
  }

  public List<CourseMembership.Role> getCourseRoles()
  {
    // Null, not an empty list, when there are no entitlements.
    if (hasEntitlements())
    {
      return new ArrayList<CourseMembership.Role>(RoleUtil.getAllCourseRolesWithEntitlements(getEntitlementUids()));
    }
    return null;
  }

  public void setInitialStatus(NotificationItemRecipient.Status status)
  {
    _initialStatus = status;
  }

  public NotificationItemRecipient.Status getInitialStatus()
  {
    // Status left unset falls back to UNPROCESSED, so the factories that take no status still
    // produce a usable value.
    return (_initialStatus == null) ? DEFAULT_INITIAL_STATUS : _initialStatus;
  }

  public List<NotificationGroupUser> getGroupUsers()
  {
    return _groupUsers;
  }

  public boolean hasGroups()
  {
    // Non-null only. An empty set still counts as having groups, unlike hasEntitlements, which
    // also needs a size above zero.
    return (_groups != null);
  }

  public boolean hasUsers()
  {
    return (_users != null);
  }

  public boolean hasEntitlements()
  {
    return (_entitlements != null && _entitlements.size() > 0);
  }

  public boolean hasGroupUsers()
  {
    return (_groupUsers != null);
  }

  public boolean hasSingleEntitlement()
  {
    return (_entitlements != null && _entitlements.size() == 1);
  }

  public Set<Entitlement> getEntitlements()
  {
    return _entitlements;
  }

  public Set<String> getEntitlementUids()
  {
    // Always returns a set, empty when there are no entitlements.
    Set<String> entitlements = new HashSet<String>();
    if (hasEntitlements())
    {
      for(Entitlement entitlement : _entitlements)
      {
        entitlements.add(entitlement.getEntitlementUid());
      }
    }
    return entitlements;
  }
}
