/*
 * Inserts or updates one email list member row through the shared EMailMLMemberMappingFactory map.
 * EMailMLMemberManagerImpl.createMembers calls persist once per address.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.listmanager.EMailMLMember;
import blackboard.platform.listmanager.service.EMailMLMemberDbPersister;

import java.sql.Connection;

public class EMailMLMemberDbPersisterImpl extends NewBaseDbPersister<EMailMLMember> implements EMailMLMemberDbPersister
{

    public void persist(EMailMLMember emailMLMember, Connection con) throws ValidationException, PersistenceException
    {
        super.doPersist(EMailMLMemberMappingFactory.getMap(), emailMLMember, con);
    }

	/**
	 * Passes false to the base persister constructor, as the criterion persisters here do.
	 */
	public EMailMLMemberDbPersisterImpl() {
		super(false);
	}

}
