/*
 * Reads GroupView records for a course, optionally with each group's members. Both public queries
 * build the same select: the annotation mapping of GroupView, the "grp" tag and a courseId
 * equality criterion. The with-members variant then asks GroupMembershipViewDAO for each group's
 * membership and stores it on that group. It therefore runs one extra query per group.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.GroupView;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.List;

public class GroupViewDAO extends SimpleDAO<GroupView> {
    
    // Filter parameter tag/identifiers
    private static String GRADEBOOK_GROUP = "grp";    
    
    /**
     * Factory method
     */
    public static GroupViewDAO get()
    {
      return new GroupViewDAO();
    }

    public GroupViewDAO()
    {
      super(GroupView.class, "Groups");
    }
    
    private DbObjectMap getMap()
    {
      DbObjectMap map = AnnotationMappingFactory.getMap(GroupView.class);
      return map;
    }

    /**
     * Get the set of groups that are part of the course identified by @courseId
     */
    public List<GroupView> getGroupsByCourse(Id courseId) throws PersistenceRuntimeException
    {
        SimpleSelectQuery q = new SimpleSelectQuery(getMap(),GRADEBOOK_GROUP);
        Criteria crit = q.getCriteria();
        CriterionBuilder activityBuilder = crit.createBuilder();
        // courseId equality is the only criterion, so every group of the course is returned.
        crit.add(activityBuilder.equal("courseId",courseId));

        return getDAOSupport().loadList(q);
    }    
    
    
    /**
     * Get the set of groups and their membership (if any) within a given course
     */
    public List<GroupView> getGroupsByCourseWithMembers(Id courseId) throws PersistenceRuntimeException
    {
        SimpleSelectQuery q = new SimpleSelectQuery(getMap(),GRADEBOOK_GROUP);
        Criteria crit = q.getCriteria();
        CriterionBuilder activityBuilder = crit.createBuilder();
        crit.add(activityBuilder.equal("courseId",courseId));
        
        // This is the same query as getGroupsByCourse; the groups are loaded first so their ids
        // can drive the membership lookups.
        List<GroupView> groups = getDAOSupport().loadList(q);
        
        // With no groups, no membership DAO is created and no further queries run.
        if(!groups.isEmpty())
        {
            GroupMembershipViewDAO dao = GroupMembershipViewDAO.get();
            for(GroupView group : groups)
            {
                // Each group triggers its own membership query, so a course with 5 groups runs 6
                // queries in all.
                group.setMembership(dao.getMembershipByGroupId(group.getId()));
            }
        }
        
        return groups;
    }    
    
    
    
}
