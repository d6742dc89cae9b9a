/*
 * Reads, updates, deletes and bulk-creates rows that link a user to a named map through a mapping
 * key, each row also carrying a mapping state and a synch status. Most queries are built on the
 * DAO support's object map, with criteria on property names such as userMapId and userId. The
 * single-row loads return null instead of throwing when nothing matches. Bulk seeding runs a raw
 * insert-select over the users table and then stamps every row of the map with one synch status.
 * persist first checks that the user id can be loaded through the user loader created in the
 * constructor.
 */
package blackboard.platform.user.mapping.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.GenericUpdateQuery;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.user.mapping.service.MappingSupport;
import blackboard.platform.user.mapping.service.UserMap;
import blackboard.platform.user.mapping.service.UserMapping;
import blackboard.platform.user.mapping.service.UserMapping.MappingState;
import blackboard.platform.user.mapping.service.UserMapping.SynchStatus;
import blackboard.platform.user.mapping.service.UserMappingException;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Persistence layer for the user mapping tables.
 */
public class UserMappingDAO extends SimpleDAO<UserMapping> 
{
    //  Alias names used in queries.
    public static final String USER_MAPPING_ALIAS = "u";
    /**
     * Alias for the joined user map table in buildJoin; criteria built with it refer to map
     * columns rather than mapping columns.
     */
    public static final String USER_MAP_ALIAS = "um";
    /**
     * Set once in the constructor and used only by persist to check that a mapping's user can be
     * loaded.
     */
    public UserDbLoader _userLoader;

    /**
     * min constructor
     */
    public UserMappingDAO()
    {
        super(UserMapping.class, "UserMapping");
        try {
           // A loader failure becomes the unchecked UserMappingException, so the DAO cannot be
           // built without a working user loader.
           _userLoader = UserDbLoader.Default.getInstance();
        } catch (Exception e) {
            throw new UserMappingException("Could not instantiate the user loader", e);
        }
    }

    /**
     * Matches on both user and map, so the same user can have a separate row in each map. Returns
     * null when no row matches.
     */
    public UserMapping loadByUserId(Id userId, Id mapId)
    {
         try
         {
			SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap(), USER_MAPPING_ALIAS);
			q.getCriteria().add(q.getCriteria().equal("userId", userId));
			q.getCriteria().add(q.getCriteria().equal("userMapId", mapId));
			return getDAOSupport().load(q);
		}
		catch (KeyNotFoundException e) 
		{
			return null;
		}
    }
    
    /**
     * Keys are matched within one map, so the same key used in two maps resolves to a different
     * row for each mapId.
     */
    public UserMapping loadByMappingKey(String mappingKey, Id mapId)
    {
		 try
		 {
			SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap(), USER_MAPPING_ALIAS);
			q.getCriteria().add(q.getCriteria().equal("mappingKey", mappingKey));
			q.getCriteria().add(q.getCriteria().equal("userMapId", mapId));
			return getDAOSupport().load(q);
		 }
		 catch (KeyNotFoundException e) 
		 {
			 return null;
		 }
    }
    
    /**
     * The inner join to the map table filters by map name, so callers need no map id. The list
     * holds only user mappings; the joined map rows just narrow the result.
     */
    public List<UserMapping> loadByMapName(String mapName)
    {  
        SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), USER_MAPPING_ALIAS);
        buildJoin(query, mapName);
        query.setSingleObject(true);
        return getDAOSupport().loadList(query);
    }

    /**
     * withStates becomes an IN list and a null synchStatus adds no status filter. Example: states
     * {A, B} with a null status return every row of the map whose state is A or B.
     */
    public List<UserMapping> loadByMappingState(UserMapping.MappingState[] withStates, UserMapping.SynchStatus synchStatus, Id mapId)
    {
        SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap(), USER_MAPPING_ALIAS);
		q.getCriteria().add(q.getCriteria().equal("userMapId", mapId));
		q.getCriteria().add(q.getCriteria().in("mappingState", (Object[]) withStates));
		if (synchStatus != null) {
		    q.getCriteria().add(q.getCriteria().equal("synchStatus", synchStatus));
		}
        return getDAOSupport().loadList(q);
    }

    /**
     * A bulk update. A null forUserId updates every row of the map, and a null forSynchStatus
     * matches rows of any synch status.
     */
    public void updateMappingState(MappingState newState, Id mapId, Id forUserId, SynchStatus forSynchStatus)
    {
        GenericUpdateQuery q = new GenericUpdateQuery(getDAOSupport().getMap());
        q.set("mappingState", newState);
        Criteria crit = q.getCriteria();
        CriterionBuilder cb = q.getCriteria().createBuilder();
        crit.add(cb.equal("userMapId", mapId));
        if (forSynchStatus != null) {
            crit.add(cb.equal("synchStatus", forSynchStatus));
        }
        if (forUserId != null) {
            crit.add(cb.equal("userId", forUserId));
        }
        getDAOSupport().execute(q);
    }

    public void updateSynchStatus(SynchStatus newStatus, Id mapId, Id forUserId, SynchStatus forSynchStatus)
    {
        GenericUpdateQuery q = new GenericUpdateQuery(getDAOSupport().getMap());
        // A null newStatus is stored as SynchStatus.None, so this call never writes a null status.
        q.set("synchStatus", newStatus == null ? SynchStatus.None : newStatus);
        Criteria c = q.getCriteria();
        CriterionBuilder cb = c.createBuilder();
        c.add(cb.equal("userMapId", mapId));
        if (forSynchStatus != null ) {
            c.add(cb.equal("synchStatus", forSynchStatus));
        }
        if (forUserId != null) {
            c.add(cb.equal("userId", forUserId));
        }
        getDAOSupport().execute(q);             
    }

    public void updateSyncStatus(List<UserMapping> mappings, SynchStatus newStatus) 
    {
        // A null or empty list returns at once, so no update with an empty id list is ever issued.
        if (mappings == null || mappings.isEmpty()) {
            return;
        }
        GenericUpdateQuery q = new GenericUpdateQuery(getDAOSupport().getMap());
        q.set("synchStatus", newStatus == null ? SynchStatus.None : newStatus);
        // Rows are matched by their own primary key, so map and user filters are not needed here.
        Object[] ids = new Object[mappings.size()];
        for (int i =0, l = mappings.size(); i < l; i ++) {
            ids[i] = mappings.get(i).getId();
        } 
        Criteria c = q.getCriteria();
        CriterionBuilder cb = c.createBuilder();
        c.add(cb.in("id", ids));
        getDAOSupport().execute(q);                     
    }

    public void deleteByUserId(Id userId, Id mapId)
    {
        DeleteQuery q = new DeleteQuery(getDAOSupport().getMap());
        q.getCriteria().add(q.getCriteria().equal("userId", userId));
        q.getCriteria().add(q.getCriteria().equal("userMapId", mapId));
        getDAOSupport().delete(q);
    }
    
    public void deleteByState(MappingState mappingState, SynchStatus synchStatus, Id mapId)
    {
        // Requiring at least one filter stops a call from deleting every row of the map by map id
        // alone.
        if (mappingState == null && synchStatus == null) {
            throw new IllegalArgumentException("Either mappingState or synchStatus must be specified");
        }
        DeleteQuery q = new DeleteQuery(getDAOSupport().getMap());
        q.getCriteria().add(q.getCriteria().equal("userMapId", mapId));
        if (mappingState != null) {
            q.getCriteria().add(q.getCriteria().equal("mappingState", mappingState));
        }
        if (synchStatus != null) {
            q.getCriteria().add(q.getCriteria().equal("synchStatus", synchStatus));
        }
        getDAOSupport().delete(q);
    }

    /**
     * Unlike the base lookup, a missing id yields null instead of KeyNotFoundException.
     */
    @Override
    public UserMapping loadById(Id id) {
        try {
            return super.loadById(id);
        } catch (KeyNotFoundException e) {
            return null;
        }
    }
    
    /**
     * Insert first, then update: the update has no user or status filter, so every row of the map
     * gets initialSynchStatus, including rows that existed before this call (None when it is
     * null).
     */
    public void createInitialMap(Id mapId, MappingSupport mappingSupport, boolean includeUnavailableUsers, SynchStatus initialSynchStatus) throws PersistenceException
    {
        SeedMapQuery seedQuery = new SeedMapQuery(mapId, mappingSupport,  includeUnavailableUsers);
        PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(seedQuery);
        updateSynchStatus(initialSynchStatus, mapId, null, null); 
    }
    
    @Override
    public void persist(UserMapping mapping) throws PersistenceRuntimeException
    {
        // A null user id skips the check. Any failure to load the user, not only a missing row,
        // rejects the mapping before it is saved.
        if (mapping.getUserId() != null) {
            try
            {
                _userLoader.loadById(mapping.getUserId());
            }
            catch (Exception e)
            {
                // Reject mappings whose user cannot be loaded.
                throw new PersistenceRuntimeException("Invalid user id", e);
            }
        }
        super.persist(mapping);
    }

    /**
     * Inserts one mapping row for each qualifying user who has no row in the given map yet. The
     * key expression and extra WHERE conditions come from the optional MappingSupport.
     */
    private static class SeedMapQuery extends ModificationQuery 
    {
        private final Id _mapId;
        private final boolean _includeUnavailableUsers;
        private final MappingSupport _mappingSupport;
        public SeedMapQuery(Id mapId, MappingSupport mappingSupport,  boolean includeUnavailableUsers) 
        {
            _mapId = mapId;        
            _includeUnavailableUsers = includeUnavailableUsers;
            _mappingSupport = mappingSupport;
        }
        
        private String getSql() 
        {
            StringBuilder sql = new StringBuilder();
            // A null support or an empty snippet falls back to pk1, so each user's own primary key
            // becomes the mapping key.
            String mappingKeyGenerationSnippet = _mappingSupport == null ? "" : _mappingSupport.getInitialMappingKeyGenerator(this);
            if (StringUtil.isEmpty(mappingKeyGenerationSnippet)) {
                mappingKeyGenerationSnippet = "pk1";
            }
            // On Oracle the row key is taken from user_mapping_seq. Elsewhere pk1 is left out of
            // the column list and the database must supply it.
            if (getBbDatabase().isOracle()) {
                sql.append("insert into user_mapping (pk1, users_pk1, user_map_pk1, mapping_key)");
                sql.append("  (select user_mapping_seq.nextval, pk1, ?, " + mappingKeyGenerationSnippet + " from users u ");
            } else {
                sql.append("insert into user_mapping (users_pk1, user_map_pk1, mapping_key)");
                sql.append("  (select pk1, ?, " + mappingKeyGenerationSnippet + " from users u ");
            }
            sql.append(" where ");
            String mappingSupportCriteria = (_mappingSupport == null ? null : _mappingSupport.getInitialMappingFieldRestrictions(this));
              // The trailing " and " joins the support's conditions to the not exists clause that
              // always follows.
              if (!StringUtils.isEmpty(mappingSupportCriteria)) {
                  sql.append(mappingSupportCriteria);
                  sql.append(" and ");
              }
            // Skips users who already have a row in this map, so running the seed again adds only
            // the users still missing.
            sql.append(" not exists (select 1 from user_mapping um where um.user_map_pk1 = ? and um.users_pk1 = u.pk1) ");
            if (!_includeUnavailableUsers) {
                // Without this clause, deleted users and users not marked available are also
                // mapped.
                sql.append(" and u.row_status = 0 and available_ind = 'Y' ");
            }
            sql.append(") ");
            return sql.toString();
        }

        @Override protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
        {
            String  sql = getSql();
            PreparedStatement stmt = con.prepareStatement(sql); 
            // Both placeholders take the same map id: the first is the user_map_pk1 value selected
            // for insertion, the second scopes the not exists check.
            Bb5Util.setId(stmt, 1, _mapId);
            Bb5Util.setId(stmt, 2, _mapId);
            return stmt;
        }
    }
    
    /**
     * Links the mapping's userMapId to the map's id and restricts the joined map rows to the given
     * name.
     */
    private SimpleJoinQuery.Join buildJoin(SimpleJoinQuery query, String mapName)
    {
        SimpleJoinQuery.Join j = query.addJoin(SimpleJoinQuery.JoinType.Inner, AnnotationMappingFactory.getMap(UserMap.class), USER_MAP_ALIAS, "id", "userMapId", false);
        CriterionBuilder userMapBuilder = j.getCriteria().createBuilder(USER_MAP_ALIAS);
        j.getCriteria().add(userMapBuilder.equal("name", mapName));
        return j;
    }
}
