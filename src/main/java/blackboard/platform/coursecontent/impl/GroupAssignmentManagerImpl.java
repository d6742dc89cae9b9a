/*
 * Manages which course groups a content item is assigned to, storing each pairing as a
 * GroupAssignment record through GroupAssignmentDAO. Assigning creates a record or reactivates an
 * existing one. Unassigning first removes unsubmitted group attempts, then either keeps the record
 * flagged unassigned (when hasAttempts is true) or deletes it. Membership checks join assignments
 * to available groups that are not group sets and to the member's group memberships, and
 * submission checks add a student-role test on top. persistGroupAssignment ties these together: it
 * saves the content and its outcome definition, applies the assign and unassign lists, then raises
 * an assignment event.
 */
package blackboard.platform.coursecontent.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.gradebook.ScoreProviderStrings;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.role.RoleUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.course.GroupDbLoader;
import blackboard.persist.course.impl.GroupDbMap;
import blackboard.persist.course.impl.GroupMembershipDbMap;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbPersister;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.coursecontent.AssignmentManagerFactory;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.coursecontent.GroupAssignmentManager;
import blackboard.platform.gradebook2.GroupAttemptManager;
import blackboard.platform.gradebook2.GroupAttemptManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupAssignmentManagerImpl implements GroupAssignmentManager
{
  @Override
  public boolean validateGroupMembership(Id groupId, Id contentId, CourseMembership cm) throws Exception
  {
    // A null membership skips the lookup and yields false.
    if (cm != null)
    {
      // Loads every group assignment on this content that the membership reaches through an
      // available, non-set group. If that is groups A and B and groupId is B, the loop below
      // returns true on the second record.
      List<GroupAssignment> groups = getByCourseMembership(contentId, cm.getId());
      Iterator<GroupAssignment> gAIterator = groups.iterator();
      while (gAIterator.hasNext())
      {
        GroupAssignment groupAssign = gAIterator.next();
        // groupId must be non-null once the list has entries, since equals is called on it.
        if (groupId.equals(groupAssign.getGroupId()))
        {
          return true;
        }
      }
    }
    return false;

  }

  @Override
  public boolean isAllowedSubmission(Id groupId, Id contentId, CourseMembership cm, boolean submitAssignment)
      throws Exception
  {
    boolean isGroupMember = validateGroupMembership(groupId, contentId, cm);
    // Viewing needs only group membership. Submitting also needs the member's role to be a student
    // role.
    if (!submitAssignment)
    {
      return isGroupMember;
    }
    else
    {
      // isGroupMember is false for null cm, so cm.getRole() only runs for a non-null cm.
      return isGroupMember && RoleUtil.isStudentRole(cm.getRole());
    }
  }

  @Override
  public void persistGroupAssignment(Content content, OutcomeDefinition outcomeDefinition, List<Id> assignGroupIds,
      List<Id> unAssignGroupIds, AssignmentEventHandler.Operation operation) throws PersistenceException, ValidationException
  {
    Content oldContent = null;
    OutcomeDefinition oldOutcomeDefinition = null;
    // For MODIFY, the stored outcome definition is read before the persist below overwrites it, so
    // the event handler can compare old and new values.
    if(operation != null && operation == AssignmentEventHandler.Operation.MODIFY)
    {
      oldOutcomeDefinition = getOutcomeDefinition(content.getId());
      oldContent = AssignmentManagerFactory.getInstance().getContent(outcomeDefinition);
    }

    content.setIsGroupContent(true);
    // The content is persisted first so that content.getId() is available to the outcome
    // definition and to the group assignment records that follow.
    ContentDbPersister.Default.getInstance().persist(content);

    outcomeDefinition.setContentId(content.getId());
    outcomeDefinition.setScoreProviderHandle(ScoreProviderStrings.ASSIGNMENT);

    OutcomeDefinitionDbPersister.Default.getInstance().persist(outcomeDefinition);

    // Assignments are applied before unassignments, so an id that appears in both lists ends up
    // unassigned.
    assignToGroups(content.getId(), assignGroupIds);
    unassignGroups(content.getId(), unAssignGroupIds);

    // Both lists must be non-null; empty lists leave the flag false.
    boolean groupIdsChanged = false;
    // For example, assigning [A] and unassigning [] gives true. Two empty lists give false.
    if(assignGroupIds.size() != 0 || unAssignGroupIds.size() != 0)
    {
      groupIdsChanged = true;
    }

    if(operation != null)
    {
      // No event is raised when operation is null, even though the content, outcome and group
      // records were still saved.
      AssignmentEventManager.handleAssignmentOperation( operation, content, outcomeDefinition, oldContent, oldOutcomeDefinition, true, groupIdsChanged );
    }
  }



  public void assignToGroups(Id contentId, List<Id> groupIds)
  {
    for (Id groupId : groupIds)
    {
      assignToGroup(contentId, groupId);
    }
  }
  
  
	@Override
	public GroupAssignment assignToGroup(Id contentId, Id groupId)
	{
	  // Looks for an existing record for this content and group pair, whether it is assigned or
	  // not.
	  GroupAssignment groupAssignment = GroupAssignmentDAO.get().loadByGroupAndContent(contentId, groupId);
	  Group group;
	  try
	  {
	    group = GroupDbLoader.Default.getInstance().loadById(groupId);
	  }
	  catch (KeyNotFoundException e1)
	  {
	    // A group that cannot be found yields null and nothing is persisted.
	    return null;
	  }
	  catch (PersistenceException e)
	  {
	    throw new RuntimeException(e);
	  }
	  
		// New records copy the group's title as their local group name. Reactivated records keep
		// their stored name, which GroupAssignmentDAO.syncGroupName updates when a group is
		// renamed.
		if(groupAssignment == null)
		{
			groupAssignment = new GroupAssignment();
			groupAssignment.setContentId( contentId );
			groupAssignment.setGroupId( groupId );
			groupAssignment.setAssigned( true );
			// make sure the group name is set when assigned
			groupAssignment.setGroupName(group.getTitle());
		}
		else if(!groupAssignment.isAssigned())
		{
			groupAssignment.setAssigned( true );
		}
		// Persisted on every path, including when the record was already assigned.
		GroupAssignmentDAO.get().persist( groupAssignment );
		return groupAssignment;
	}

	public void unassignGroups(Id contentId, List<Id> groupIds)
	{
		for (Id groupId : groupIds)
		{
			unassignGroup( contentId, groupId );
		}	
	}

	@Override
	public void unassignGroup(Id contentId, Id groupId)
	{
		GroupAssignment groupAssignment = GroupAssignmentDAO.get().loadByGroupAndContent( contentId, groupId );
		if(groupAssignment == null)
		{
			// No record for the pair means nothing is unassigned and no error is raised.
			return; // strange behavior
		}

    unassignGroup(groupAssignment);
  }

  @Override
  public void unassignGroup(Id groupAssignmentId)
  {
    // GroupAssignmentDAO.loadById returns null for a missing key, so an unknown id is ignored
    // here.
    GroupAssignment groupAssignment = GroupAssignmentDAO.get().loadById(groupAssignmentId);
    if (groupAssignment == null)
    {
      return; // strange
    }

    unassignGroup(groupAssignment);

  }

  /**
   * Shared by all unassign paths. If removing attempts fails, the exception is wrapped in a
   * RuntimeException and the record is left unchanged.
   */
  private void unassignGroup(GroupAssignment groupAssignment)
  {
    // remove any unsubmitted attempts
    GroupAttemptManager groupAttemptManager = GroupAttemptManagerFactory.getInstanceNoTransaction();
      try
      {
        groupAttemptManager.removeUnsubmittedAttempts(groupAssignment.getId());
      }
      catch (Exception e1)
      {
        throw new RuntimeException(e1);
      }
 
    
    // The check runs after unsubmitted attempts were removed. A record that still has attempts is
    // kept with assigned set to false; otherwise its row is deleted.
    if(groupAssignment.hasAttempts())
    {
      groupAssignment.setAssigned( false );
      GroupAssignmentDAO.get().persist( groupAssignment );
    }
    else
    {
      GroupAssignmentDAO.get().deleteById( groupAssignment.getId() );
    } 
  }
  

  
	@Override
	public List<GroupAssignment> getGroupAssignmentsByContent(Id contentId)
	{
		// Passing false filters to assigned records only, so records kept after unassigning are
		// excluded.
		return GroupAssignmentDAO.get().loadByContent( contentId, false );
	}

	@Override
	public List<GroupAssignment> getByCourseMembership(Id contentId, Id courseMemId)
	{
	  DbObjectMap groupAssignMap = AnnotationMappingFactory.getMap(GroupAssignment.class);
    SimpleJoinQuery query = new SimpleJoinQuery(groupAssignMap, "ga");
    SimpleJoinQuery.Join groupJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, GroupDbMap.MAP, "g", "id",
        "groupId", false);
    // Groups that are unavailable or are group sets are dropped by these join criteria.
    groupJoin.getCriteria().add(groupJoin.getCriteria().equal("isAvailable", true));
    groupJoin.getCriteria().add(groupJoin.getCriteria().equal("isGroupSet", false));
    SimpleJoinQuery.Join groupMemJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, GroupMembershipDbMap.MAP, "gm", "groupId",
        "groupId", false);
    // Restricts the result to groups the given course membership belongs to.
    groupMemJoin.getCriteria().add(groupMemJoin.getCriteria().equal("courseMembershipId", courseMemId));
    query.getCriteria().add(query.getCriteria().equal("contentId", contentId));
    query.setSingleObject(true);
    
    DAOSupport<GroupAssignment> daoSupport = new DAOSupport<GroupAssignment>(groupAssignMap);
    return daoSupport.loadList(query);
	}

  /**
   * In addition to what's already been assigned, these are the groups that can
   * be assigned to the content
   * 
   * @param contentId
   *          The content
   * @param courseId
   *          The course to grab the list of groups from
   * @return a list of Group objects that have not been assingned to the
   *         content item.
   */
  @Override
  public List<Group> getUnassignedGroupsByCourseContent(Id contentId, Id courseId)
  {
    try
    {
      GroupDbLoader groupLoader = GroupDbLoader.Default.getInstance();
      List<Group> allAvailableGroups = groupLoader.loadAvailableByCourseId(courseId);

      // The map is keyed by group id so assigned groups can be removed in one lookup each.
      Map<Id, Group> availGroupMap = new HashMap<Id, Group>();

      Iterator<Group> iter = allAvailableGroups.iterator();
      while (iter.hasNext())
      {
        Group group = iter.next();
        availGroupMap.put(group.getId(), group);
      }

      // This list holds assigned records only. A group with a retained unassigned record therefore
      // stays in the result and can be assigned again.
      List<GroupAssignment> assignedGroupAssigns = getGroupAssignmentsByContent(contentId);

      Iterator<GroupAssignment> assignIter = assignedGroupAssigns.iterator();
      while (assignIter.hasNext())
      {
        GroupAssignment groupAssign = assignIter.next();
        if (availGroupMap.containsKey(groupAssign.getGroupId()))
        {
          availGroupMap.remove(groupAssign.getGroupId());
        }
      }

      // The order follows HashMap value iteration, not the order the loader returned.
      return new ArrayList<Group>(availGroupMap.values());
    }
    catch (PersistenceException e)
    {
      // fall through to an empty list
    }
    
    // A PersistenceException from either load ends up here as an empty list.
    return new ArrayList<Group>();
  }
  
  
  @Override
  public void unassignGroupFromAllContent(Id courseGroupId)
  {
    // Loads every record for the group, assigned or not, and runs each one through the same
    // unassign logic.
    List<GroupAssignment> groupAssignments = GroupAssignmentDAO.get().loadByGroup(courseGroupId);
    for(GroupAssignment groupAssignment : groupAssignments)
    {
      unassignGroup( groupAssignment );
    }	
  }

  @Override
  public void removeGroupAssignmentsAndGroupAttempts(Id contentId)
  {
    GroupAttemptManager groupAttemptManager = GroupAttemptManagerFactory.getInstanceNoTransaction();
    try
    {
      // loadByContent without the flag includes unassigned records, so their attempts are removed
      // too.
      List<GroupAssignment> groupAssignments = GroupAssignmentDAO.get().loadByContent(contentId);
      for(GroupAssignment groupAssignment : groupAssignments)
      {
        // All attempts are removed here, submitted ones included, unlike the unsubmitted-only
        // removal in unassignGroup.
        groupAttemptManager.removeAllAttempts(groupAssignment.getId());
      }
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }    
  }

  @Override
  public List<Content> getLiteContentByGroupAndUser(Id groupId, Id userId)
  {
    try
    {
      ExternalQueryFactory eqf = ExternalQueryFactory.getInstance();
      // Uses a named external query and binds its groupId and userId parameters below.
      ExternalSelectQuery query = eqf.loadSelect("group/groupcontent/load.availgroupcontent.module");
      query.addMap(ContentDbMap.BASE_MAP);
      query.setValue("groupId", groupId);
      query.setValue("userId", userId);
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
      return new QueryLoader<Content>().getResults(query);
    }
    catch (Exception e)
    {
      // Any failure is logged and then rethrown unchecked, with the original exception as the
      // cause.
      LogServiceFactory.getInstance().logError("Could not load content by group and user", e);
      throw new PersistenceRuntimeException("", e);
    }
  }

  /**
   * Declares KeyNotFoundException, so a MODIFY on content without a stored outcome definition
   * fails before anything is persisted.
   */
  private static OutcomeDefinition getOutcomeDefinition(Id contentId) throws KeyNotFoundException, PersistenceException
  {
    return OutcomeDefinitionDbLoader.Default.getInstance().loadByContentId(contentId);
  }
}
