/*
 * Loads NotificationRule rows through NotificationRuleDbObjectMap.MAP, either one rule by id or a
 * list of rules by course id. The overloads without a Connection pass null to the
 * Connection-taking versions, which hand it to the base loader. Both queries filter on a single
 * mapped property.
 */
package blackboard.ls.ews.service.impl;

import blackboard.ls.ews.NotificationRule;
import blackboard.ls.ews.impl.NotificationRuleDbObjectMap;
import blackboard.ls.ews.service.NotificationRuleDbLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.List;

/**
 * Load NotificationRule from DB
 * 
 *
 */
public class NotificationRuleDbLoaderImpl extends NewBaseDbLoader<NotificationRule> implements NotificationRuleDbLoader {
	/*
	 * by Id
	 * 
	 * @see blackboard.persist.impl.NewBaseDbLoader#loadById(blackboard.persist.Id)
	 */
	@Override
	public NotificationRule loadById(Id id) throws KeyNotFoundException, PersistenceException {
		return loadById(id, null);
	}
	
	@Override
	public NotificationRule loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
		// The query uses the alias nr, and the criterion matches the mapped id property.
		// loadObject returns the one matching rule; the method declares KeyNotFoundException for
		// the case where none matches.
		SimpleSelectQuery query = new SimpleSelectQuery( NotificationRuleDbObjectMap.MAP, "nr");
		Criteria criteria = query.getCriteria();
		criteria.add( criteria.equal( "id", id ));	

		return super.loadObject(query, con);
	}
	
	/*
	 * By course Id
	 * 
	 * @see blackboard.ls.ews.service.NotificationRuleDbLoader#loadByCourseId(blackboard.persist.Id)
	 */
	@Override
	public List<NotificationRule> loadByCourseId(Id aCourseId) throws KeyNotFoundException, PersistenceException {
		return loadByCourseId(aCourseId, null);
	}

	@Override
	public List<NotificationRule> loadByCourseId(Id aCourseId, Connection aCon) throws KeyNotFoundException, PersistenceException {
		// No alias is used here. Every rule whose courseId matches is returned, and the query sets
		// no ordering.
		SimpleSelectQuery query = new SimpleSelectQuery( NotificationRuleDbObjectMap.MAP);
		Criteria criteria = query.getCriteria();
		criteria.add( criteria.equal( "courseId", aCourseId ));	

		return super.loadList(query, aCon);
	}	

}
