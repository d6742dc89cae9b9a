/*
 * Loads every email list member row whose materialized list id matches, on the caller's
 * connection. EMailMLMemberManagerImpl calls it both to return members directly and to dedupe
 * them.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.listmanager.EMailMLMember;
import blackboard.platform.listmanager.service.EMailMLMemberDbLoader;
import blackboard.platform.listmanager.service.ListManagementException;

import java.sql.Connection;
import java.util.List;

public class EMailMLMemberDbLoaderImpl extends NewBaseDbLoader<EMailMLMember> implements EMailMLMemberDbLoader
{

	public List<EMailMLMember> loadByMLId(Id id, Connection conn) {
		// Filters on the MLId property, which the member mapping stores in materialized_list_pk1.
		SimpleSelectQuery query = new SimpleSelectQuery(EMailMLMemberMappingFactory.getMap());
		query.addWhere(EMailMLMemberDef.ML_ID, id);
		try {
		   return super.loadList(query, conn);
		}  catch (KeyNotFoundException e) {
			throw new ListManagementException("Error loading MaterializedLists", e);
		} catch (PersistenceException e) {
			throw new ListManagementException("Error loading MaterializedLists", e);		
		}
	}

}
