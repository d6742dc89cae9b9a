package blackboard.persist.course.impl;

import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.coursecontent.impl.GroupAssignmentDAO;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;

import java.util.List;

/**
 * DAO for Group objects (single groups, group sets and groups within a set).
 */
public final class GroupDAO extends SimpleDAO<Group>
{
    /**
     * Built lazily by getGroupLiteUpdateDAOSupport and then shared by every GroupDAO instance,
     * because get() returns a new DAO each call.
     */
    private static DAOSupport<Group> groupLiteUpdateDAOSupport;
    
    /**
     * Oracle form: the first placeholder is the set whose value is copied, the second picks the
     * member groups; both get the same set id.
     */
    private static final String ORACLE_AVAILABILITY_SYNC =
        "update groups set (available_ind) = (select available_ind from groups where pk1 = ? ) where set_pk1 = ?";

    /**
     * SQL Server form joins each group to its set row through set_pk1, so it takes the set id
     * once; the set row itself is never matched because its own set_pk1 does not equal its pk1.
     */
    private static final String MSSQL_AVAILABILITY_SYNC =
        "UPDATE groups SET available_ind = gs.available_ind " +
        "FROM groups INNER JOIN groups gs ON gs.pk1 = groups.set_pk1 " +
        "WHERE gs.pk1=?";

    /**
     * Same two-placeholder Oracle pattern as the availability sync, copying every enrollment and
     * visibility flag from the set to its groups.
     */
    private static final String ORACLE_SYNC =
        "update groups set (available_ind, self_enroll_ind, show_self_enroll_ind, customize_ind, signup_ind, enroll_limit ) = " +
        "(select available_ind, self_enroll_ind, show_self_enroll_ind, customize_ind, signup_ind, enroll_limit from groups where pk1 = ? ) " +
        "where set_pk1 = ?";

    /**
     * Single-placeholder SQL Server form; the column list must stay in step with ORACLE_SYNC so
     * both databases copy the same attributes.
     */
    private static final String MSSQL_SYNC =
        "UPDATE groups SET available_ind = gs.available_ind, " +
        "    self_enroll_ind = gs.self_enroll_ind, " +
        "    show_self_enroll_ind = gs.show_self_enroll_ind, " +
        "    customize_ind = gs.customize_ind, " +
        "    signup_ind = gs.signup_ind, " +
        "    enroll_limit = gs.enroll_limit " +
        "FROM groups INNER JOIN groups gs ON gs.pk1 = groups.set_pk1 " +
        "WHERE gs.pk1=?";

    /**
     * Copies every tool row of the set onto each group whose set_pk1 is the set; SQL Server
     * generates pk1 itself, Oracle takes it from a sequence.
     */
    private static final String MSSQL_INSERT_GROUP_APPLICATION =
        "insert into group_application (application, groups_pk1) (select ga.application, g.pk1 groups_pk1 from group_application ga, groups g where g.set_pk1=? and ga.groups_pk1=?)";
    private static final String ORACLE_INSERT_GROUP_APPLICATION =
        "insert into group_application (pk1, application, groups_pk1) (select group_application_seq.nextval, ga.application, g.pk1 groups_pk1 from group_application ga, groups g where g.set_pk1=? and ga.groups_pk1=?)";  
    
    /**
     * Default Constructor
     *
     */
    private GroupDAO()
    {
        super(Group.class, "Group");
    }

    /**
     * get instance of GroupDAO
     * 
     * @return GroupDAO
     */
    public static GroupDAO get()
    {
        return new GroupDAO();
    }

    /**
     * Load list of Group objects by course id;  bring groupsets or not based on param
     * 
     * @param courseId - id of the course
     * @param withGroupSets - whether group sets are included
     * @return List of Group objects
     */
    public List<Group> loadByCourseId(Id courseId, boolean withGroupSets)
    {
        // The map of this DAO restricts results to Group rows; each added where clause narrows the
        // match further.
        SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
        query.addWhere("courseId", courseId);

        // Group sets are rows with isGroupSet true, so the filter is added only when the caller
        // excludes them.
        if (!withGroupSets)
        {
            query.addWhere("isGroupSet", false);
        }

        query.addOrderBy("title");
        return getDAOSupport().loadList(query);
    }

    /**
     * Load list of Group objects by course id
     * 
     * @param courseId - id of the course
     * @return List of Group objects
     */
    public List<Group> loadByCourseId(Id courseId)
    {
        // The default leaves group sets out.
        return loadByCourseId(courseId, false);
    }

    /**
     * Loads list Group objects of the set id
     * 
     * @param groupSetId - id of the group set
     * @return List of Group objects
     */
    public List<Group> loadGroupSetList(Id groupSetId)
    {
        // Returns only rows whose setId is the set, so the set row itself is not included.
        SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
        query.addWhere("setId", groupSetId);
        query.addOrderBy("title");
        return getDAOSupport().loadList(query);
    }

    /**
     * Load list of Group objects available for SignUp in the course
     * 
     * @param courseId - id of the course
     * @return List of Group objects
     */
    public List<Group> loadPrimaryAvailableForSignUp(Id courseId)
    {
        SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
        Criteria crit = query.getCriteria();
        CriterionBuilder criterionBuilder = crit.createBuilder();

        crit.add(criterionBuilder.equal("courseId", courseId));
        crit.add(criterionBuilder.equal("selfEnrolledAllowed", true));
        crit.add(criterionBuilder.equal("showSignUp", true));

        // A group that belongs to a set (has setId and is not a set itself); these are excluded,
        // so only single groups and set rows qualify.
        Criterion isInGroupSet = criterionBuilder.and(criterionBuilder.isNotNull("setId"), criterionBuilder.equal("isGroupSet", false));

        // A row is offered for sign-up if it is available or is flagged as sign-up only, even when
        // it is unavailable.
        Criterion showForSignUp = criterionBuilder.or(criterionBuilder.equal("isAvailable", true),
                criterionBuilder.equal("isSignUpOnly", true));

        crit.add(criterionBuilder.not(isInGroupSet));
        crit.add(showForSignUp);

        OrderBy ob = query.getOrderBy();

        ob.add(ob.ascending("title"));

        return getDAOSupport().loadList(query);
    }

    /**
     * Load list of Group objects by course id for the Groups Tab
     * 
     * @param courseId
     *            id of the course
     * @return List of Group objects
     */
    public List<Group> loadPrimaryGroups(Id courseId)
    {
        SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
        Criteria crit = query.getCriteria();
        CriterionBuilder criterionBuilder = crit.createBuilder();
        Criterion courseIdCriterion = criterionBuilder.equal("courseId", courseId);

        crit.add(courseIdCriterion);

        // Top-level rows only: a single group or a group set, never a group inside a set.
        Criterion isSingle = criterionBuilder.and(criterionBuilder.isNull("setId"), criterionBuilder.equal("isGroupSet", false));

        Criterion isGroupSet = criterionBuilder.and(criterionBuilder.isNull("setId"), criterionBuilder.equal("isGroupSet", true));

        Criterion criterionOr = criterionBuilder.or(isSingle, isGroupSet);

        crit.add(criterionOr);

        OrderBy ob = query.getOrderBy();

        ob.add(ob.ascending("title"));

        return getDAOSupport().loadList(query);
    }

    /**
     * Load list of single Group objects (not group sets, not within a set) by course id
     * 
     * @param courseId
     *            id of the course
     * @return List of Group objects
     */
    public List<Group> loadSingleGroupsOnly(Id courseId)
    {
        SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
        Criteria crit = query.getCriteria();
        CriterionBuilder criterionBuilder = crit.createBuilder();
        Criterion courseIdCriterion = criterionBuilder.equal("courseId", courseId);

        crit.add(courseIdCriterion);

        Criterion isSingle = criterionBuilder.and(criterionBuilder.isNull("setId"), criterionBuilder.equal("isGroupSet", false));

        crit.add(isSingle);

        OrderBy ob = query.getOrderBy();

        ob.add(ob.ascending("title"));

        return getDAOSupport().loadList(query);
    }

    /**
     * Load list of group sets by course id
     * 
     * @param courseId
     *            id of the course
     * @return List of Group objects
     */
    public List<Group> loadGroupSetsOnly(Id courseId)
    {
        SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
        Criteria crit = query.getCriteria();
        CriterionBuilder criterionBuilder = crit.createBuilder();
        Criterion courseIdCriterion = criterionBuilder.equal("courseId", courseId);

        crit.add(courseIdCriterion);

        Criterion isGroupSet = criterionBuilder.and(criterionBuilder.isNull("setId"), criterionBuilder.equal("isGroupSet", true));

        crit.add(isGroupSet);

        OrderBy ob = query.getOrderBy();

        ob.add(ob.ascending("title"));

        return getDAOSupport().loadList(query);
    }

    /**
     * Load list of single groups and groups within a group set by course id
     * 
     * @param courseId id of the course
     * @return List of Group objects
     */
    public List<Group> loadSingleAndGroupsWithinGroupSet(Id courseId)
    {
        SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
        Criteria crit = query.getCriteria();
        CriterionBuilder criterionBuilder = crit.createBuilder();
        Criterion courseIdCriterion = criterionBuilder.equal("courseId", courseId);

        crit.add(courseIdCriterion);

        Criterion isSingle = criterionBuilder.and(criterionBuilder.isNull("setId"), criterionBuilder.equal("isGroupSet", false));
        // Groups inside a set are included here, while set rows are left out.
        Criterion withinGroupSet = criterionBuilder.and(criterionBuilder.isNotNull("setId"), criterionBuilder.equal("isGroupSet", false));
        Criterion criterionOr = criterionBuilder.or(isSingle, withinGroupSet);

        crit.add(criterionOr);

        OrderBy ob = query.getOrderBy();

        ob.add(ob.ascending("title"));

        return getDAOSupport().loadList(query);
    }

    /**
     * Count the groups within a group set
     * 
     * @param groupId - id of the group set
     * @return number of groups in the set
     */
    public int getGroupSetSize(Id groupId) 
    {
        // Counts only member groups (set_ind 'N') and returns 0 for an unknown or empty set, since
        // count always yields one row.
        JdbcQueryHelper query = new JdbcQueryHelper("select count(1) from groups where set_pk1=? and set_ind ='N'"); //TODO:  get rid of inline SQL!
        query.setId(1, groupId);
        try {
            query.executeQuery();
            query.next();
            return query.getInt(1);
        } finally {
            query.close();
        }
    }
    
    @Override
    /*
     * Persist the Group with createWithForum set to false;
     * persist(Group,forum) syncs the group name on update
     */
    public void persist(Group group)
    {
        // Without a forum; updates still resync the group name on assignments.
        persist(group, false);
    }

    /**
     * Create or update the Group.
     * 
     * @param group
     *            Group object; it is created only if it is not a group set and has no valid Id, otherwise updated
     * @param createWithForum
     *            flag to indicate if the forum has to be created. 
     *            In case of groupsets, no forum is created.
     */
    public void persist(Group group, boolean createWithForum)
    {
        // Create a new Group
        if (!group.isGroupSet() && !Id.isValidPkId(group.getId()))
        {
            // Only new non-set groups go through the insert procedure; group sets and groups with
            // a valid id are updated instead.
            DbObjectMap map = getDAOSupport().getMap();
            
            if (createWithForum)
            {
                // The map is cloned so the extra withForum input does not leak into the shared map
                // used by all other queries.
                map = (DbObjectMap) map.clone();
                map.addMapping(new DbBooleanMapping("withForum", "with_forum", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
                group.setWithForum(true);
            }
            
            InsertProcedureQuery insertQuery = new InsertProcedureQuery(map, group);
            getDAOSupport().execute(insertQuery);
        }
        // Update the Group, including group set
        else
        {
            super.persist(group);
            // Assignment records hold a copy of the title, so each update pushes it through even
            // when it has not changed.
            GroupAssignmentDAO.get().syncGroupName(group.getId(), group.getTitle());
        }
    }

    /**
     * Load list of available Group objects (not group sets) by course id
     * 
     * @param courseId
     *            id of the course
     * @return List of Group objects
     */
    public List<Group> loadAvailableByCourseId(Id courseId)
    {
        SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
        query.addWhere("courseId", courseId);
        query.addWhere("isAvailable", true);
        query.addWhere("isGroupSet", false);
        query.addOrderBy("title");
        return getDAOSupport().loadList(query);
    }

    /**
     * Update group name
     * @param groupId The group to update
     * @param groupName The new group name
     */
    public void updateGroupName(Id groupId, String groupName)
    {
        JdbcQueryHelper updateName = new JdbcQueryHelper("update groups set group_name = ? where pk1 = ?");

        // Bound as a national string so non-ASCII names are stored intact.
        updateName.setNString(1, groupName);
        updateName.setId(2, groupId);

        updateName.executeUpdate();
    }
    
    /**
     * Verify that the group ids for this groupSetId match the group ids for this group set in the database.
     * 
     * @param groupSetId
     * @param incomingGroupIds
     * @return true if incomingGroupIds matches groupSetId and false if not
     */
    public boolean checkGroupSetIdsEquality (Id groupSetId, List<Id> incomingGroupIds) {
        JdbcQueryHelper getGroupIds = new JdbcQueryHelper("select pk1 from groups where set_pk1 = ?");
        try {
            Id dbGroupId;
            getGroupIds.setId(1, groupSetId);
            getGroupIds.executeQuery();
            
            while(getGroupIds.next()) {
                dbGroupId = getGroupIds.getId(1, Group.DATA_TYPE);
                // Removes each stored id from the caller's list, so that list is changed; any
                // stored id missing from it ends the check as false at once.
                if (!incomingGroupIds.remove(dbGroupId)) {
                    return false;
                }
            }
        } finally {
            getGroupIds.close();
        }
        // True only if nothing remains, meaning the two sets hold the same ids; duplicates in the
        // input leave leftovers and give false.
        return incomingGroupIds.isEmpty();
    }
    
    /**
     * Cnecks if the max enrollment is reached for the group
     * 
     * @param groupId - id of the group
     * @return true if max size is reached
     */
    public boolean isMaxEnrollmentReached(Id groupId) {
        Group group = null;
        try {
            group = get().loadById(groupId);
        } catch (KeyNotFoundException e) {
            throw new RuntimeException();
        } catch (PersistenceRuntimeException e) {
            throw new RuntimeException();
        }
        // A maximum of 0 means no limit; otherwise full when enrollments reach or exceed the
        // maximum, e.g. max 5 with 5 members is full.
        return (group.getMaximumEnrollment() != 0 && GroupMembershipDAO.get().getEnrollmentsByGroup(groupId) >= group.getMaximumEnrollment());
    }
    
    /**
     * Load list of Group objects the user belongs to
     * 
     * @param userId - id of the user
     * @param courseId - id of the course
     * @return List of Group objects
     */
    public List<Group> loadEnrolledByUserId(Id userId, Id courseId)
    {
        // Joins groups to their memberships and then to course memberships so groups can be
        // filtered by the user rather than the course user.
        SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), "g");

        query.addJoin(SimpleJoinQuery.JoinType.Inner, GroupMembershipDbMap.MAP, "gm", "groupId", "id", false);

        SimpleJoinQuery.Join cMJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, CourseMembershipDbMap.MAP, "cu", "id", "gm", "courseMembershipId", false);

        cMJoin.getCriteria().add(cMJoin.getCriteria().equal("UserId", userId));

        query.getCriteria().add(query.getCriteria().equal("courseId", courseId));
        
        OrderBy order = query.getOrderBy();
        
        order.add(order.ascending("title"));
        
        // Only the group columns are read back, so each row maps to one Group.
        query.setSingleObject(true);

        return getDAOSupport().loadList(query);
    }

    /**
     * Load list of Group objects inside a group set the user belongs to
     * 
     * @param groupSetId - id of the group set
     * @param userId - id of the user
     * @param courseId - id of the course
     * @return List of Group objects
     */
    public List<Group> loadEnrolledByGroupSetAndUserId(Id groupSetId, Id userId, Id courseId) 
    {
        SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), "g");

        query.addJoin(SimpleJoinQuery.JoinType.Inner, GroupMembershipDbMap.MAP, "gm", "groupId", "id", false);

        SimpleJoinQuery.Join cMJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, CourseMembershipDbMap.MAP, "cu", "id", "gm", "courseMembershipId", false);
        
        cMJoin.getCriteria().add(cMJoin.getCriteria().equal("UserId", userId));

        CriterionBuilder criterionBuilder = query.getCriteria().createBuilder();
        Criterion courseIdCriterion = criterionBuilder.equal("courseId", courseId);
        Criterion setIdCriterion = criterionBuilder.equal("setId", groupSetId);
        Criterion criterionAnd = criterionBuilder.and(courseIdCriterion, setIdCriterion);
        
        query.getCriteria().add(criterionAnd);
        
        OrderBy order = query.getOrderBy();
        
        order.add(order.ascending("title"));
        
        query.setSingleObject(true);

        return getDAOSupport().loadList(query);
    }
    
    /**
     * Update an existing group without touching its name and description
     * 
     * @param group
     */
    public void partialUpdate(Group group)
    {
        // An update needs an existing row; a new group must be created through persist.
        if (!Id.isValidPkId(group.getId()))
        {
            throw new IllegalArgumentException("group set does not have a valid ID ");
        }
        
        getGroupLiteUpdateDAOSupport().persist(group);
    }

    /**
     * 
     * @return Update Group DAOSupport without name and description
     */
    public DAOSupport<Group> getGroupLiteUpdateDAOSupport()
    {
        if (groupLiteUpdateDAOSupport != null)
            return groupLiteUpdateDAOSupport;

        // Cloned so removing the name and description mappings leaves the main map untouched; the
        // update then never writes those columns.
        DbObjectMap map = (DbObjectMap) getDAOSupport().getMap().clone();

        map.removeMapping("title");
        map.removeMapping("description");

        groupLiteUpdateDAOSupport = new DAOSupport<blackboard.data.course.Group>(map);
        return groupLiteUpdateDAOSupport;
    }

    /**
     * Makes every group in the set match the set: its tool rows are replaced with the set's, then
     * its flags and enrollment limit are copied.
     */
    public void syncGroupsToGroupSet(Id setId)
    {

        // Sync tools from group set to group
        JdbcQueryHelper deleteAllToolsRelationship = new JdbcQueryHelper("DELETE FROM group_application WHERE groups_pk1 in ( select pk1 from groups where set_pk1=? )"); //TODO:  get rid of inline SQL!
        // Old tool rows are removed first; without this the copy would add duplicate rows for
        // groups that already had tools.
        deleteAllToolsRelationship.setId(1, setId);
        deleteAllToolsRelationship.executeUpdate();


        JdbcQueryHelper duplicateToolsRelationship = new JdbcQueryHelper(MSSQL_INSERT_GROUP_APPLICATION, ORACLE_INSERT_GROUP_APPLICATION, false);
        duplicateToolsRelationship.setId(1, setId);
        duplicateToolsRelationship.setId(2, setId);
        duplicateToolsRelationship.executeUpdate();

        JdbcQueryHelper syncAttributes = new JdbcQueryHelper(MSSQL_SYNC, ORACLE_SYNC, false);
        syncAttributes.setId(1, setId);
        // Only the Oracle statement has a second placeholder; binding it on SQL Server would not
        // match the query.
        if (JdbcQueryHelper.isOracle()) {
        	syncAttributes.setId(2, setId);
        }
        syncAttributes.executeUpdate();
    }
    
    /**
     * Same as the attribute sync but copies only availability, leaving tools and enrollment
     * settings alone.
     */
    public void syncGroupsToGroupSetAvailabiltiy(Id setId)
    {
    	JdbcQueryHelper syncAttributes = new JdbcQueryHelper(MSSQL_AVAILABILITY_SYNC, ORACLE_AVAILABILITY_SYNC, false);
        syncAttributes.setId(1, setId);
        if (JdbcQueryHelper.isOracle()) {
        	syncAttributes.setId(2, setId);
        }
        syncAttributes.executeUpdate();
    }

    @Override
    public void deleteById(Id id)
    {
        // Wipe out group memberships
        GroupMembershipDAO.get().deleteByGroupId(id);

        // Delete group (or groupset)
        DbObjectMap map = this.getDAOSupport().getMap();

        DeleteProcedureQuery query = new DeleteProcedureQuery(map);
        query.addParameter("id", id);

        this.getDAOSupport().execute(query);
    }
    
    /**
     * Does this user belong to this group?
     * 
     * @param groupId
     * @param userId
     * @return true if the user belongs to the group  
     */
    public boolean belongsToGroup(Id groupId, Id userId)
    {
        JdbcQueryHelper query = new JdbcQueryHelper("select gu.pk1 from group_users gu " +
                        "          join course_users cu on cu.pk1 = gu.course_users_pk1  " +
                        "          where gu.groups_pk1=? and cu.users_pk1=?"); //TODO:  get rid of inline SQL!
        query.setId(1, groupId);
        query.setId(2, userId);
        try
        {
            query.executeQuery();
            // Any matching row means membership, so only the first row is checked.
            return query.next();
        }
        finally
        {
            query.close();
        }
    }

    
    /**
     * Does this course user belong to this group?
     * 
     * @param groupId
     * @param courseUserId
     * @return true if the course user belongs to the group  
     */
    public boolean belongsToCourseGroup(Id groupId, Id courseUserId)
    {
        JdbcQueryHelper query = new JdbcQueryHelper("select gu.pk1 from group_users gu " +
                        "          where gu.groups_pk1=? and gu.course_users_pk1=?"); //TODO:  get rid of inline SQL!
        query.setId(1, groupId);
        query.setId(2, courseUserId);
        try
        {
            query.executeQuery();
            return query.next();
        }
        finally
        {
            query.close();
        }
    }
    
    public String getSetName(Id groupId) 
    {
        JdbcQueryHelper query = new JdbcQueryHelper("select group_name from groups " +
                        "          where pk1=? "); //TODO:  get rid of inline SQL!
        query.setId(1, groupId);
        try
        {
            query.executeQuery();
            // The result of next() is not checked, so an unknown id reaches getString with no
            // current row.
            query.next();
            return query.getString(1);
        }
        finally
        {
            query.close();
        }
    }

}
