/*
 * Loads group membership view rows for one group. getMembershipByGroupId builds a select on the
 * annotation-derived mapping of GroupMembershipView, restricts it to rows whose groupId equals the
 * argument, and returns the loaded list. GroupViewDAO calls it once for each group of a course.
 * get builds a new DAO on every call.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.GroupMembershipView;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.List;

public class GroupMembershipViewDAO extends SimpleDAO<GroupMembershipView> {
    
    // Filter parameter tag/identifiers
    private static String GRADEBOOK_GROUP_Member = "groupMem";    
    
    /**
     * Factory method
     */
    public static GroupMembershipViewDAO get()
    {
      return new GroupMembershipViewDAO();
    }

    public GroupMembershipViewDAO()
    {
      super(GroupMembershipView.class, "GroupMembership");
    }
    
    private DbObjectMap getMap()
    {
      // The mapping is looked up again on every query rather than kept in a field.
      DbObjectMap map = AnnotationMappingFactory.getMap(GroupMembershipView.class);
      return map;
    }

    /**
     * Get the membership of a given group identified by @groupId
     */
    public List<GroupMembershipView> getMembershipByGroupId(Id groupId) throws PersistenceRuntimeException
    {
        SimpleSelectQuery q = new SimpleSelectQuery(getMap(),GRADEBOOK_GROUP_Member);
        Criteria crit = q.getCriteria();
        CriterionBuilder activityBuilder = crit.createBuilder();
        // groupId equality is the only criterion, so every membership row of that group is
        // returned.
        crit.add(activityBuilder.equal("groupId",groupId));

        return getDAOSupport().loadList(q);
    }        
    
}
