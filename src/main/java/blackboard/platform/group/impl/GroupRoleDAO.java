/*
 * Loads GroupRole records by their identifier column and stores each result in the persistence
 * manager's cache. The cache key is built from the class name, the method name and the identifier.
 * The constructor and getMap bind this DAO to the annotation mapping for GroupRole, which
 * loadByIdentifier uses to build its select query.
 */
package blackboard.platform.group.impl;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.security.GroupRole;
import blackboard.util.StringUtil;

public class GroupRoleDAO extends SimpleDAO<GroupRole>
{
	public GroupRoleDAO()
	{
		super(GroupRole.class, "GroupRole");
	}

	public static GroupRoleDAO get()
	{
		return new GroupRoleDAO();
	}

	public DbObjectMap getMap()
	{
		return AnnotationMappingFactory.getMap(GroupRole.class);
	}

	public String getDefaultIdentifier()
	{
		return "BB_PARTICIPANT";
	}

	public GroupRole loadByIdentifier(String identifier) throws KeyNotFoundException
	{
		// Null or empty identifiers are rejected before any cache or database access.
		if (StringUtil.isEmpty(identifier))
			throw new IllegalArgumentException("identifier=" + identifier);

		BbPersistenceManager pm = PersistenceServiceFactory.getInstance()
				.getDbPersistenceManager();

		CacheEh cache = pm.getCache();
		// Adding the identifier as a key parameter gives each identifier its own cache entry.
		CacheKey ck = new CacheKey("GroupRoleDAO", "loadByIdentifier");
		ck.addParameter(identifier);
		GroupRole value = null;
		try
		{
			// Cache failures on read or write are rethrown unchecked, so callers only see
			// KeyNotFoundException as a checked error.
			value = (GroupRole) cache.getValue(ck);
		}
		catch (Exception e)
		{
			throw new RuntimeException("Error retrieving object from the cache", e);
		}

		if (value == null)
		{

			SimpleSelectQuery q = new SimpleSelectQuery(getMap());
			Criteria c = q.getCriteria();
			c.add(c.equal("identifier", identifier));

			// The loaded role is cached under ck, so later calls with the same identifier skip the
			// query.
			value = (GroupRole) getDAOSupport().load(q);
			try
			{
				cache.addEntry(ck, value);
			}
			catch (Exception e)
			{
				throw new RuntimeException("Error adding object to cache.", e);
			}
		}
		return value;
	}
}
