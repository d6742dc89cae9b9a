package blackboard.platform.course.impl;

import blackboard.data.course.AvailableGroupTool;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.course.GroupSignUpSheet;
import blackboard.data.course.GroupUpdate;
import blackboard.data.course.RandomEnrollmentOption;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.registry.CourseRegistryUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.impl.AvailableGroupToolDAO;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.course.impl.GroupMembershipDAO;
import blackboard.persist.course.impl.GroupSignUpSheetDAO;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.platform.course.CourseGroupHandlerManager;
import blackboard.platform.course.CourseGroupLifecycleHandler;
import blackboard.platform.course.CourseGroupManager;
import blackboard.platform.coursecontent.GroupAssignmentManagerFactory;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.GroupFileManager;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.modulepage.GroupModulePageManagerFactory;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManager;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;
import blackboard.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CourseGroupManagerImpl implements CourseGroupManager
{
  private static final String ALLOW_STUDENT_CREATE_GROUP = "allow_student_create_group";
  private static final String ALLOW_STUDENT_MODIFY_GROUP = "allow_student_modify_group";

  /**
   * {@inheritDoc}
   */
  public void persistGroup(Group group)
  {
    // set core group attributes
    if(!group.isGroupSet())
    {
      persistCoreGroupAttributes(group);
      if(group.getTabId() == null || !group.getTabId().isSet())
      {
        GroupModulePageManagerFactory.getInstance().createPage(group);
      }
    }
    else // group is a set
    {
      // if the group is persisted, update group set
      if(Id.isValidPkId(group.getId()))
      {
        updateGroupSet(group);
      }
      // new group set, persist, no need to worry about GroupModulePage since group sets do not have Group Modules
      // also, no need to use the created groups since group sets don't have groups when they are first created
      else 
      {
        createGroupSet(group, 0);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public List<Group> createGroupSet(Group group, int noOfGroups)
  {
    // first persist the group set
    if(!group.isGroupSet())
    {
      throw new IllegalArgumentException("The group is not set as a group set");
    }
    // A set that already has a valid id is rejected, because persistCoreGroupAttributes would
    // otherwise partially update it instead of inserting it.
    if(Id.isValidPkId(group.getId()))
    {
      throw new IllegalArgumentException("The group is not a new group, id is:" + group.getId().toExternalString());
    }
    persistCoreGroupAttributes(group);

    List<Group> groupsInSet = new ArrayList<Group>();
    String groupBaseTitle = group.getTitle();
    //in case the set name is too long, we need to truncate it to compensate the space for " 999"
    if(groupBaseTitle.length() > 250) {
      groupBaseTitle = groupBaseTitle.substring(0, 250);
    }
    // Each group is named after the set with a 1-based suffix, so a set titled "Lab" with
    // noOfGroups 3 yields "Lab 1", "Lab 2" and "Lab 3"; zero or a negative count creates the set
    // only and returns an empty list.
    for(int i = 0; i < noOfGroups; i++)
    {
      String groupName = groupBaseTitle + " " + (i + 1);
      Group groupInSet = getNewGroupForSet(group , groupName);
      persistCoreGroupAttributes(groupInSet);
      groupsInSet.add(groupInSet);
    }
    return groupsInSet;
  }

  /**
   * Clone the input group and return a new group in the set with a new name
   * The min enrollment is not cloned in this implementation
   * 
   * @return the new group in the set
   */
  private Group getNewGroupForSet(Group group, String groupName) 
  {
    Group groupInSet = new Group();
    // The set id is read after the set has been persisted, so the set must be saved before any
    // group is built from it.
    groupInSet.setSetId(group.getId());
    groupInSet.setCourseId(group.getCourseId());
    groupInSet.addAvailableTool(group.getAvailableTools());
    groupInSet.setTitle(groupName);
    groupInSet.setDescription(group.getDescription());
    groupInSet.setMaximumEnrollment(group.getMaximumEnrollment());
    groupInSet.setCustomizable(group.isCustomizable());
    groupInSet.setSelfEnrolledAllowed(group.isSelfEnrolledAllowed());
    groupInSet.setShowSignUp(group.isShowSignUp());
    groupInSet.setSignUpOnly(group.isSignUpOnly());
    groupInSet.setGroupSet(false);
    groupInSet.setIsAvailable(group.getIsAvailable());
    return groupInSet;
  }
  
  /**
   * This will update the group set and groups in the set
   */
  private void updateGroupSet(Group group)
  {
    // persist the group set
    persistCoreGroupAttributes(group);
    GroupDAO.get().syncGroupsToGroupSet(group.getId());
    
    List<Group> subGroupList = GroupDAO.get().loadGroupSetList(group.getId());
    for(Group subGroup : subGroupList)
    {
      sendGroupUpdatedNotifications(subGroup);
    }
  }
  
  /**
   * Send notifications to handlers of updated groups; group sets are skipped
   */
  private void sendGroupUpdatedNotifications(Group group)
  {
    if(!group.isGroupSet())
    {
      Collection<CourseGroupLifecycleHandler> lifecycleHandlers = CourseGroupHandlerManager.get().getLifecycleHandlers();
      
      for(CourseGroupLifecycleHandler lifecycleHandler : lifecycleHandlers)
      {
        lifecycleHandler.handleGroupUpdated(group);
      }
    }    
  }
  
  public void sendGroupCreatedByCXNotifications(Group group)
  {
    //Some of notifications expect the group to be already persisted
    //therefore the intended results are not achieved if we call the 
    //following method before persisting the group
    
    if(!group.isGroupSet())
    {
      Collection<CourseGroupLifecycleHandler> lifecycleHandlers = CourseGroupHandlerManager.get().getLifecycleHandlers();

      for(CourseGroupLifecycleHandler lifecycleHandler : lifecycleHandlers)
      {
        lifecycleHandler.handleGroupCreatedByCX(group);
      }
    }
  }
  
  /**
   * Send notifications to handlers of deleted groups; group sets are skipped
   */
  private void sendGroupDeletedNotifications(Group group)
  {
    if(!group.isGroupSet())
    {
      Collection<CourseGroupLifecycleHandler> lifecycleHandlers = CourseGroupHandlerManager.get().getLifecycleHandlers();
      
      for(CourseGroupLifecycleHandler lifecycleHandler : lifecycleHandlers)
      {
        lifecycleHandler.handleGroupDeleted(group.getCourseId(), group.getId());
      }
    }    
  }

  /**
   * {@inheritDoc}
   */
  public void addGroupToSet(Id groupSetId)
  {
    try
    {
      Group groupSet = GroupDAO.get().loadById(groupSetId);
      if(!groupSet.isGroupSet())
      {
        throw new IllegalArgumentException("Specified group is not a group set " + groupSetId.toExternalString());
      }
      Set<String> groupNames = new HashSet<String>();
      List<Group> subGroupList = GroupDAO.get().loadGroupSetList(groupSetId);
     
      for(Group subGroup : subGroupList)
      {
     
        groupNames.add(subGroup.getTitle());
      }
      
      int i = 0;
      // Candidate names start at the set title plus the current set size and count upward until a
      // title not already used by a group in the set is found, so gaps or renamed groups never
      // produce a duplicate title.
      String newGroupName = groupSet.getTitle() + " " + (groupSet.getGroupSetSize() + i);
      while(groupNames.contains(newGroupName))
      {
        newGroupName = groupSet.getTitle() + " " + (groupSet.getGroupSetSize() + ++i);
      }
      
      Group newGroup = getNewGroupForSet(groupSet, newGroupName);
      persistCoreGroupAttributes(newGroup);
    }
    catch (KeyNotFoundException e)
    {
      // group set not found, nothing to add to
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Collection<Group> createGroupSetWithRandomEnrollment(Group groupSet, RandomEnrollmentOption randomOption)
  {
    try
    {
      List<CourseMembership> students = CourseMembershipDbLoader.Default.getInstance().loadByCourseIdAndRole(groupSet.getCourseId(), CourseMembership.Role.STUDENT);
      // The member count per group and the number of groups are both derived from the student
      // count before shuffling, so the set is created with its groups before anyone is enrolled.
      List<Group> groups = createGroupSet(groupSet, randomOption.getNumOfGroupsToCreate(students.size()));
      
      Collections.shuffle(students);
      int numPerGroups = randomOption.getNumOfMembersPerGroup(students.size());
      
      int numOfStudentsInGroup = 0;
      for(int groupIndex = 0; groupIndex < groups.size(); groupIndex++)
      {
        for(int i = 0; i < numPerGroups; i++)
        {
          // Students are dealt out in consecutive blocks from the shuffled list: with 3 groups of
          // 4, group 1 gets indexes 0-3, group 2 gets 4-7 and group 3 gets 8-11.
          enrollInGroup(groups.get(groupIndex).getId(), students.get(groupIndex * numPerGroups + i).getId());
          numOfStudentsInGroup++;
        }
      }
      
      if(numOfStudentsInGroup != students.size())
      {
        if (randomOption.getReminderOption() == RandomEnrollmentOption.ReminderOption.DISTRIBUTE)
        {
          // With DISTRIBUTE, leftover students go one per group starting from the first group;
          // with 14 students and 3 groups of 4, students 12 and 13 join groups 1 and 2.
          for(int i = 0; (numOfStudentsInGroup + i) < students.size(); i++)
          {
            enrollInGroup(groups.get(i).getId(), students.get(numOfStudentsInGroup + i).getId());
          }
        }
        else if(randomOption.getReminderOption() == RandomEnrollmentOption.ReminderOption.EXTRA_GROUP)
        {
          // With EXTRA_GROUP, all leftover students go into one extra group appended to the result
          // and numbered after the last group.
          Group extraGroup = getNewGroupForSet(groupSet, groupSet.getTitle() + " " + (groups.size() + 1));
          persistCoreGroupAttributes(extraGroup);
          groups.add(extraGroup);
          for(int i = numOfStudentsInGroup; i < students.size(); i++)
          {
            enrollInGroup(extraGroup.getId(), students.get(i).getId());
          }
        }
      }
      return groups;
    }
    catch (KeyNotFoundException e)
    {
      throw new RuntimeException(e);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  private void enrollInGroup(Id groupId, Id memberId)
  {
    GroupMembership groupMembership = new GroupMembership();
    groupMembership.setGroupId(groupId);
    groupMembership.setCourseMembershipId(memberId);
    GroupMembershipDAO.get().persist(groupMembership);
  }

  /**
   * Persist group set or group availability attributes
   * 
   * @param group a group set or group object
   */
  @Override
  public void persistGroupAvailabilityAttributes(Group group)
  {
    //save groupset or group
    GroupDAO.get().partialUpdate(group);
    // Handlers are notified right after the partial update; for a set the handlers are skipped and
    // the member groups are then synced to the set's availability.
    sendGroupUpdatedNotifications(group);
    
    //if we toggle the group set availability, we need to sync the availability to groups
    if(group.isGroupSet())
    {
      GroupDAO.get().syncGroupsToGroupSetAvailabiltiy(group.getId());
    }
  }

  /**
   * Persist the core group attributes (including the tools)
   * Note: we do not persist group modules here since that is in GroupModulePageManager
   */
  private void persistCoreGroupAttributes(Group group)
  {
    // first remove tools
    AvailableGroupToolDAO toolDAO = AvailableGroupToolDAO.get();
    // Existing tool rows are deleted first and every tool is reinserted with a cleared id, so the
    // stored tools always match the group's current list, and an empty list leaves none.
    if (Id.isValidPkId(group.getId()))
    {
      toolDAO.deleteByGroupId(group.getId());
    }
    // save group and tools
    // group sets
    if (group.isGroupSet() && Id.isValidPkId(group.getId()))
    {
      //existing group set
      GroupDAO.get().partialUpdate(group);
    }
    else
    {
      //regular group or NEW group set
      GroupDAO.get().persist(group, true);
    }
    //save tools
    for (AvailableGroupTool tool : group.getAvailableTools())
    {
      // clear the id
      tool.setId(Id.UNSET_ID);
      // persist the tool
      toolDAO.persist(tool);
    }

    // save sign up sheet
    GroupSignUpSheet signup = group.getSignUpSheet();
    // A sign-up sheet replaces any stored sheet for the group; when the group has no sheet, the
    // stored one is left untouched.
    if (signup != null)
    {
      signup.setGroupId(group.getId());
      // first delete existing signups
      GroupSignUpSheetDAO.get().deleteByGroupId(group.getId());
      // now persist
      signup.setId(Id.UNSET_ID);
      GroupSignUpSheetDAO.get().persist(signup);
    }
    
    sendGroupUpdatedNotifications(group);
  }

  /**
   * {@inheritDoc}
   */
  public void persistGroupAndEnroll(Group group, Set<Id> courseUsers)
  {
    // Notification recipients are reconciled against the stored members before the new member set
    // is written, because the reconciliation reads the current memberships.
    if (Id.isValidPkId(group.getId()))
    {
      updateGroupNotifications(group.getId(), courseUsers);
    }
    // persist group
    persistGroup(group);
    // now set members
    GroupMembershipDAO.get().setGroupMembers(group.getId(), courseUsers);
  }

  /**
   * {@inheritDoc}
   */
  public void deleteGroup(Id groupId)
  {
    try
    {
      // first un-assign all content
      GroupAssignmentManagerFactory.getInstanceNoTransaction().unassignGroupFromAllContent(groupId);
      // now delete the group
      blackboard.data.course.Group group = GroupDAO.get().loadById(groupId);
      sendGroupDeletedNotifications(group);
      
      GroupDAO.get().deleteById(groupId);
      // if file system exists for group, then delete it
      GroupFileManager gMgr = (GroupFileManager) FileSystemServiceFactory.getInstance().getFileManager(blackboard.data.course.Group.DATA_TYPE);
      File groupRoot = gMgr.getRootDirectory(group.getCourseId(), groupId);
      // The group's file root is removed only after the row is deleted and only if the directory
      // exists.
      if (groupRoot.exists())
      {
        FileUtil.delete(groupRoot);
      }
    }
    catch (KeyNotFoundException e)
    {
      // nothing to delete
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Could not delete group", e);
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void deleteGroupSet(Id groupSetId)
  {
    try
    {
      Group groupSet = GroupDAO.get().loadById(groupSetId);
      
      // Each member group goes through deleteGroup so its content, handlers and files are cleaned
      // up before the set row itself is deleted.
      List<Group> groupsInSet = groupSet.loadSetGroups();
      for (Group groupInSet : groupsInSet)
      {
        deleteGroup(groupInSet.getId());
      }
      
      // now delete the group set
      GroupDAO.get().deleteById(groupSet.getId());
    }
    catch (KeyNotFoundException e)
    {
      // nothing to delete
    }
  }

  @Override
  public List<Group> getAvailableGroupSetList(Id groupSetId, Id userId)
  {
    List<Group> groupSetList = new ArrayList<Group>();

    // A group is offered only if it is below its maximum enrollment and the user is not yet a
    // member of it.
    for (Group group : GroupDAO.get().loadGroupSetList(groupSetId))
    {
      // check if group has reached max enrollment
      boolean maxReached = GroupDAO.get().isMaxEnrollmentReached(group.getId());

      // check if user already enrolled in this group
      boolean isEnrolled = true;
      try
      {
        GroupMembershipDAO.get().loadByGroupAndUserId(group.getId(), userId);
      }
      catch (KeyNotFoundException ex)
      {
        // user not enrolled
        isEnrolled = false;
      }

      if (maxReached == false && isEnrolled == false)
      {
        // if group not reached max enrollment and user not enrolled in it
        groupSetList.add(group);
      }
    }

    return groupSetList;
  }

  @Override
  public boolean updateGroupSet(Id groupSetId, Collection<Id> groupsToRemove, Collection<GroupUpdate> groupUpdates)
  {
    List<Id> incomingGroupIds = new ArrayList<Id>();

    incomingGroupIds.addAll(groupsToRemove);
    for (GroupUpdate groupUpdate : groupUpdates)
    {
      if (Id.isValidPkId(groupUpdate.getGroupId()))
      {
        incomingGroupIds.add(groupUpdate.getGroupId());
      }
    }

    // The removed and updated ids must match the set's groups exactly, otherwise nothing is
    // changed and false is returned; new groups with no valid id are left out of this check.
    if (!GroupDAO.get().checkGroupSetIdsEquality(groupSetId, incomingGroupIds))
    {
      return false;
    }

    try
    {
      Group groupSet = GroupDAO.get().loadById(groupSetId);

      for (Id groupToRemove : groupsToRemove)
      {
        deleteGroup(groupToRemove);
      }

      for (GroupUpdate groupUpdate : groupUpdates)
      {
        if (Id.isValidPkId(groupUpdate.getGroupId()))
        {
          updateGroupNotifications(groupUpdate.getGroupId(), groupUpdate.getGroupCourseMemberIds());
          GroupDAO.get().updateGroupName(groupUpdate.getGroupId(), groupUpdate.getGroupName());
        }
        else
        {
          Group group = getNewGroupForSet(groupSet, groupUpdate.getGroupName());
          persistGroup(group);
          // The newly created group's id is written back into the update so the membership call
          // below targets it.
          groupUpdate.setGroupId(group.getId());
        }
        GroupMembershipDAO.get().setGroupMembers(groupUpdate.getGroupId(), groupUpdate.getGroupCourseMemberIds());
      }
    }
    catch (KeyNotFoundException e)
    {
      return false;
    }
    return true;
  }

  @Override
  public boolean getCourseAllowStudentCreateGroup(Id courseId)
  {
    return CourseRegistryUtil.getBoolean(courseId, ALLOW_STUDENT_CREATE_GROUP, true);
  }
  
  @Override
  public boolean getCourseAllowStudentModifyGroup(Id courseId)
  {
    return CourseRegistryUtil.getBoolean(courseId, ALLOW_STUDENT_MODIFY_GROUP, true);
  }
  
  @Override
  public void setCourseAllowStudentCreateGroup(Id courseId, boolean allow)
  {
    CourseRegistryUtil.setBoolean(courseId, ALLOW_STUDENT_CREATE_GROUP, allow);
  }
  
  @Override
  public void setCourseAllowStudentModifyGroup(Id courseId, boolean allow)
  {
    CourseRegistryUtil.setBoolean(courseId, ALLOW_STUDENT_MODIFY_GROUP, allow);
  }
  
  private void updateGroupNotifications(Id groupId, Set<Id> enrollments)
  {
    List<GroupMembership> currentMemberships = GroupMembershipDAO.get().loadByGroupId(groupId);

    HashSet<Id> currentMembershipIds = new HashSet<Id>();
    for (GroupMembership membership : currentMemberships)
    {
      currentMembershipIds.add(membership.getCourseMembershipId());
    }
    HashSet<Id> newMembershipIds = new HashSet<Id>(enrollments);

    // Get rid of existing from new list
    newMembershipIds.removeAll(currentMembershipIds);

    // Get rid of new from old list
    currentMembershipIds.removeAll(enrollments);

    InternalNotificationStoreManager mgr = InternalNotificationStoreManagerFactory.getInstance();
    if (currentMembershipIds.size() > 0)
    {
      mgr.hardDeleteRecipientsByGroupAndMembership(groupId, currentMembershipIds);
    }
    if (newMembershipIds.size() > 0)
    {
      mgr.addRecipientsForNewGroupEnrollment(groupId, newMembershipIds);
    }
  }

  public List<String> getGroupToolsAvailable(Id courseId)
  {
    List<String> tools = new ArrayList<String>();
    try
    {
      // first check if course belongs to organization
      blackboard.data.course.Course course = CourseDbLoader.Default.getInstance().loadById(courseId);
      // Only a FULL service level counts as a course; any other level uses the organization group
      // tool flag instead.
      boolean isCourse = course.getServiceLevelType().equals(blackboard.data.course.Course.ServiceLevel.FULL);

      List<NavigationApplication> toolList = NavigationApplicationDbLoader.Default.getInstance().loadByTypeAndFilter(NavigationApplicationDbLoader.Type.GROUP, NavigationApplicationDbLoader.Filter.ALL);
      for(NavigationApplication tool : toolList)
      {
        if(isCourse && tool.isCourseGroupEnabled())
        {
          tools.add(tool.getApplication());
        }
        else if(!isCourse && tool.isOrgGroupEnabled())
        {
          tools.add(tool.getApplication());
        }
      }
      return tools;
    }
    catch (KeyNotFoundException e)
    {
      // course not found, fall through and return null
    }
    catch (PersistenceException e)
    {
       throw new RuntimeException(e);

    }
    return null;
  }

}
