/*
 * Reads the link records between users and LMS integrations from the database. Methods build
 * queries in one of three ways: join queries over the integration and user-link maps, simple
 * selects on the link map, or named external queries given their maps and bound values. The
 * queries are then run through QueryLoader or the inherited load helpers. Count and id lookups
 * install a RowHandler that turns each row into an int, an Id or a small count pair instead of a
 * mapped object. The two alias constants tie criteria to the table they filter in join queries.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.service.UserLmsIntegrationDbLoader;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.OrderBy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserLmsIntegrationDbLoaderImpl extends NewBaseDbLoader<UserLmsIntegration> implements UserLmsIntegrationDbLoader {
    /**
     * Alias of the user-link table in join queries; criteria built with it target the link table's
     * columns, such as the sourcedid pair.
     */
    private final static String USER_INTEGRATION_ALIAS = "i";
    /**
     * Alias of the integration table, which is the root of the joins that return LmsIntegration
     * objects.
     */
    private final static String LMS_INTEGRATION_ALIAS = "l";

    /**
     * Joins each integration to its link rows on lmsIntegrationId = id, keeping the user's links
     * to active integrations. The result is true when a row loads and false only when loadObject
     * yields null rather than throwing KeyNotFoundException.
     */
    @Override
    public boolean isIntegrated(Id userId) throws KeyNotFoundException, PersistenceException {
        SimpleJoinQuery query = new SimpleJoinQuery(LmsIntegrationDbMap.MAP, LMS_INTEGRATION_ALIAS);
        query.setSingleObject(true);
        query.addJoin(SimpleJoinQuery.JoinType.Inner, UserLmsIntegrationDbMap.MAP, USER_INTEGRATION_ALIAS, "lmsIntegrationId", "id", false);
        Criteria c = query.getCriteria();
        c.add(c.createBuilder().equal("userId", userId));
        c.add(c.createBuilder().equal("integrationActive", true));
        LmsIntegration loaded = new QueryLoader<LmsIntegration>().loadObject(this, query, null);
        if (loaded != null) {
            return true;
        } else {
            return false; 
        }
    }

    /**
     * Runs a named external query. All three maps are registered so its link, integration and user
     * columns can be mapped. The userId is bound as a value, while the include flag is set as a
     * query variable.
     */
    @Override
    public List<UserLmsIntegration> getAllIntegrationsByUserId(Id userId, boolean allEntriesIncludingASIntegration) throws KeyNotFoundException, PersistenceException
    {
        ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("integration/user/load.user.lms.integrations.by.userid");
        query.addMap(UserLmsIntegrationDbMap.MAP);
        query.addMap(LmsIntegrationDbMap.MAP);
        query.addMap(UserDbMap.MAP);
        query.setValue("userId", userId);
        query.setVariable("includeASIntegration", allEntriesIncludingASIntegration);
        return new QueryLoader<UserLmsIntegration>().loadList(this, query, null);
    }



    /**
     * Both sourcedid conditions are qualified with the link-table alias, so the matched
     * integrations are those with at least one link row holding that exact source and id pair.
     */
    @Override
    public List<LmsIntegration> getIntegrationsBySourcedid(String sourcedidSource, String sourcedidId) throws PersistenceException {
        SimpleJoinQuery query = new SimpleJoinQuery(LmsIntegrationDbMap.MAP, LMS_INTEGRATION_ALIAS);
        query.addJoin(SimpleJoinQuery.JoinType.Inner, UserLmsIntegrationDbMap.MAP, USER_INTEGRATION_ALIAS, "lmsIntegrationId", "id", false);
        Criteria c = query.getCriteria();
        c.add(c.createBuilder(USER_INTEGRATION_ALIAS).equal("sourcedidSource", sourcedidSource));
        c.add(c.createBuilder(USER_INTEGRATION_ALIAS).equal("sourcedidId", sourcedidId));
        query.setSingleObject(true);

        return new QueryLoader<LmsIntegration>().loadList(this, query, null);
    }

    /**
     * Same sourcedid match as above, but queried on the link table alone with no join, so the link
     * rows themselves are returned.
     */
    @Override
    public List<UserLmsIntegration> getUserLmsIntegrationsBySourcedid(String sourcedidSource, String sourcedidId) throws KeyNotFoundException, PersistenceException {
        SimpleJoinQuery query = new SimpleJoinQuery(UserLmsIntegrationDbMap.MAP, USER_INTEGRATION_ALIAS);
        query.setSingleObject(true);
        Criteria c = query.getCriteria();
        c.add(c.createBuilder(USER_INTEGRATION_ALIAS).equal("sourcedidSource", sourcedidSource));
        c.add(c.createBuilder(USER_INTEGRATION_ALIAS).equal("sourcedidId", sourcedidId));
        return super.loadList(query, null);
    }

    /**
     * Keeps the user's active integrations with delegationPriority of 0 or more, sorted ascending,
     * so a smaller number ranks higher. For example, with priorities 2, 0 and -1, the -1 row is
     * filtered out and the remaining rows come back ordered 0 then 2.
     */
    @Override
    public LmsIntegration getHighestPriorityLmsIntegration(Id userId) throws KeyNotFoundException, PersistenceException {
        SimpleJoinQuery query = new SimpleJoinQuery(LmsIntegrationDbMap.MAP, LMS_INTEGRATION_ALIAS);
        query.setSingleObject(true);
        query.addJoin(SimpleJoinQuery.JoinType.Inner, UserLmsIntegrationDbMap.MAP, USER_INTEGRATION_ALIAS, "lmsIntegrationId", "id", false);
        Criteria c = query.getCriteria();
        c.add(c.createBuilder().equal("userId", userId));
        c.add(c.createBuilder().equal("integrationActive", true));
        c.add(c.createBuilder().greaterThanEqual("delegationPriority", 0));
        OrderBy order = query.getOrderBy();
        order.add(order.ascending("delegationPriority"));
        return new QueryLoader<LmsIntegration>().loadObject(this, query, null);
    }

    /**
     * Selects the link row matching both the user and the integration id, then reads the username
     * that user has inside that integration.
     */
    @Override
    public String getLmsUsername(Id lmsIntegrationId, Id userId) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(UserLmsIntegrationDbMap.MAP);
        query.addWhere(UserLmsIntegrationDef.USER_ID, userId);
        query.addWhere(UserLmsIntegrationDef.LMS_INTEGRATION_ID, lmsIntegrationId);
        UserLmsIntegration userIntegration = super.loadObject(query, null);

        return userIntegration.getLmsUsername();
    }

    /**
     * Get a unique User by looking up the Lms username for a particular Lms integration installation.
     * @param lmsIntegrationId The Lms integration the user is a part of
     * @param lmsUsername The user's username within the Lms integration
     * @return A unique User record based on the Lms information supplied
     * @throws KeyNotFoundException
     */
    @Override
    public User getUserByLmsUsername(Id lmsIntegrationId, String lmsUsername) throws KeyNotFoundException, PersistenceException {
        // Named query across the user and link maps; it returns the User whose link to the given
        // integration carries this LMS username.
        ExternalQueryFactory factory = ExternalQueryFactory.getInstance();
        ExternalSelectQuery query = factory.loadSelect("integration/user/load.user.by.lms.username");
        query.addMap(UserDbMap.MAP);
        query.addMap(UserLmsIntegrationDbMap.MAP);
        query.setValue("lmsIntegrationId", lmsIntegrationId);
        query.setValue("lmsUsername", lmsUsername);
        return new QueryLoader<User>().loadObject(this, query, null);
    }

    /**
     * Same two-key lookup as getLmsUsername, returning the whole link row instead of one field.
     */
    @Override
    public UserLmsIntegration getIntegrationByUserId(Id lmsIntegrationId, Id userId) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(UserLmsIntegrationDbMap.MAP);
        query.addWhere(UserLmsIntegrationDef.USER_ID, userId);
        query.addWhere(UserLmsIntegrationDef.LMS_INTEGRATION_ID, lmsIntegrationId);
        UserLmsIntegration userIntegration = super.loadObject(query, null);
        return userIntegration;
    }

    @Override
    public int getNumberOfIntegratedUsers(Id lmsIntegrationId) throws PersistenceException {
        ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("integration/user/load.lms.integration.user.count");
        query.addMap(UserLmsIntegrationDbMap.MAP);
        query.addMap(UserDbMap.MAP);
        query.setValue("lmsIntegrationId", lmsIntegrationId);
        // The count query yields a single row; its first column is returned as an int, which the
        // loader boxes, hence the Integer cast below.
        query.setRowHandler(new RowHandler() {

            @Override
            public Object processRow(SelectQuery selectQuery, ResultSet rst) throws SQLException {
                return rst.getInt(1);
            }

        });
        return (Integer)new QueryLoader<Integer>().loadObject(this, query, null);
    }

    /**
     * Get all UserLmsIntegrations for a LmsIntegration by its id.
     */
    @Override
    public List<UserLmsIntegration> getAllIntegratedUsersByIntegration(Id lmsIntegrationId) throws PersistenceException {
        // Named query over the link and user maps; rows are mapped as UserLmsIntegration by the
        // inherited loadList.
        ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("integration/user/load.user.integrations.by.integration.id");
        query.addMap(UserLmsIntegrationDbMap.MAP);
        query.addMap(UserDbMap.MAP);
        query.setValue("lmsIntegrationId", lmsIntegrationId);
        return super.loadList(query, null);
    }

    @Override
    public List<Id> getAllUsersOwnedByIntegration(Id lmsIntegrationId) throws PersistenceException {
        ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("integration/user/load.all.users.owned.by.integration.id");
        query.addMap(UserLmsIntegrationDbMap.MAP);
        query.addMap(LmsIntegrationDbMap.MAP);
        query.setValue("id", lmsIntegrationId);
        // Each row's first column is an integer primary key, turned into a User Id instead of a
        // mapped object.
        query.setRowHandler(new RowHandler() {
            @Override
            public Object processRow(SelectQuery selectQuery, ResultSet rst) throws SQLException, PersistenceException {
                return Id.generateId(User.DATA_TYPE, rst.getInt(1));
            }

        });
        return new QueryLoader<Id>().loadList(this, query, null);
    }

    @Override
    public boolean areUsersOwnedByIntegration(Id lmsIntegrationId) throws PersistenceException {
        ExternalSelectQuery query;
        
        // The owned-users check has separate Oracle and SQL Server forms of the named query,
        // chosen by the database vendor.
        if(_bbDatabase.isOracle())
        {
            query = ExternalQueryFactory.getInstance().loadSelect("integration/user/load.are.users.owned.by.integration.oracle");
        }
        else
        {
            query = ExternalQueryFactory.getInstance().loadSelect("integration/user/load.are.users.owned.by.integration.mssql");
        }
        
        query.addMap(UserLmsIntegrationDbMap.MAP);
        query.addMap(LmsIntegrationDbMap.MAP);
        query.setValue("id", lmsIntegrationId);
        // Reads the first column as an int count; only whether it is positive matters below.
        query.setRowHandler(new RowHandler() {

            @Override
            public Object processRow(SelectQuery selectQuery, ResultSet rst) throws SQLException {
                return rst.getInt(1);
            }

        });

        int result;

        try {
            result = (Integer) new QueryLoader().loadObject(this, query, null);
        } catch (KeyNotFoundException e) {
            // no row returned: treat as no owned users
            result = 0;
        }

        // Any count above zero means the integration owns at least one user; 0, including the
        // no-row case, gives false.
        return (result > 0 ? true : false);
    }

    @Override
    public Map<Id, Integer> getUserIntegrationCount(Id lmsIntegrationId) throws PersistenceException {
        ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("integration/user/load.integration.count.for.users");
        query.addMap(UserLmsIntegrationDbMap.MAP);
        query.setValue("lmsIntegrationId", lmsIntegrationId);
        // Each row carries a user primary key in column 1 and that user's integration count in
        // column 2, packed into a UserIntegrationCount.
        query.setRowHandler(new RowHandler() {
            @Override
            public Object processRow(SelectQuery selectQuery, ResultSet rst) throws SQLException, PersistenceException {
                Id userId = PkId.generateId(User.DATA_TYPE, rst.getInt(1));
                int integrationCount = rst.getInt(2);

                UserIntegrationCount count = new UserIntegrationCount(userId, integrationCount);
                return count;
            }
        });
        List<UserIntegrationCount> users = new QueryLoader<UserIntegrationCount>().loadList(this, query, null);
        Map<Id, Integer> result = new HashMap<Id, Integer>();
        // Builds a map from user Id to integration count. If two rows carry the same user, the
        // later put overwrites the earlier count.
        for (UserIntegrationCount user : users) {
            result.put(user.getUserId(), user.getIntegrationCount());
        }
        return result;
    }

    @Override
    public List<Id> getDisabledIntegrationUsers(Id integrationId)
            throws PersistenceException {
        // Link rows aliased "uli" are joined to users aliased "u" on user id = userId. Rows are
        // kept where RowStatus equals 2 and the link belongs to the given integration.
        SimpleJoinQuery query = new SimpleJoinQuery(UserLmsIntegrationDbMap.MAP, "uli");

        query.setSingleObject(true);
        query.addJoin(SimpleJoinQuery.JoinType.Inner, UserDbMap.MAP, "u", "id", "userId", false);
        Criteria c = query.getCriteria();
        c.add(c.createBuilder().equal("RowStatus", Integer.valueOf(2)));
        c.add(c.createBuilder().equal("lmsIntegrationId", integrationId));

        List<UserLmsIntegration> userInts = null;

        // A KeyNotFoundException leaves userInts null, which the null check below turns into an
        // empty list.
        try {
            userInts = new QueryLoader<UserLmsIntegration>().loadList(this, query, null);
        } catch (KeyNotFoundException kne) {
            // no matching users; an empty list is returned
        }

        // The returned list is never null; it holds one user Id per matching link row.
        List<Id> users = new ArrayList<Id>();
        if (null != userInts) {
            for (UserLmsIntegration userLmsInt : userInts) {
                users.add(userLmsInt.getUserId());
            }
        }
        return users;
    }

    /**
     * Immutable pair carrying one row of the count query from the row handler to the map-building
     * loop.
     */
    private static class UserIntegrationCount {
        private final Id _userId;
        private final int _integrationCount;

        UserIntegrationCount(Id userId, int integrationCount) {
            _userId = userId;
            _integrationCount = integrationCount;
        }

        public Id getUserId() {
            return _userId;
        }

        public int getIntegrationCount() {
            return _integrationCount;
        }
    }
}
