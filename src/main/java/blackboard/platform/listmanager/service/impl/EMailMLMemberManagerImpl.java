/*
 * Manages the plain email addresses attached to a materialized list. It reads them back by list
 * id, stores a batch of addresses as new members, and returns them as list members with repeated
 * addresses dropped. Each call fetches its loader or persister from the Default factory. Checked
 * errors are wrapped in ListManagementException, except in getMembers, which lets
 * PersistenceException through.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.listmanager.EMailMLMember;
import blackboard.platform.listmanager.MaterializedListMember;
import blackboard.platform.listmanager.service.EMailMLMemberDbLoader;
import blackboard.platform.listmanager.service.EMailMLMemberDbPersister;
import blackboard.platform.listmanager.service.EMailMLMemberManager;
import blackboard.platform.listmanager.service.ListManagementException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EMailMLMemberManagerImpl implements EMailMLMemberManager 
{

	public List<EMailMLMember> loadByMLId(Id mLId, Connection conn) {
		try {
			EMailMLMemberDbLoader ldr = EMailMLMemberDbLoader.Default.getInstance();
			return ldr.loadByMLId(mLId, conn);
		} catch (PersistenceException e) {
			throw new ListManagementException("Error loading E-Mail ML Members", e);
		}
	}

	/**
	 * Saves one new member per address, in list order, on the given connection. An empty list
	 * writes nothing, and duplicate addresses become duplicate rows. A failure stops the loop, and
	 * members already persisted are not removed here.
	 */
	public void createMembers(Id MLId, List<String> eMailAddresses, Connection con){
		try {
			EMailMLMemberDbPersister persister = EMailMLMemberDbPersister.Default.getInstance();
			for (String emailAddress : eMailAddresses)	{
				EMailMLMember member = new EMailMLMember();
				member.setEmail(emailAddress);
				member.setMLId(MLId);
				persister.persist(member, con);
			}
		} catch (PersistenceException e) {
			throw new ListManagementException("Error persisting E-Mail ML Members", e);
		} catch (ValidationException e) {
			throw new ListManagementException("Error persisting E-Mail ML Members", e);
		}
	}

	public List<MaterializedListMember> getMembers(
			Id matListId,
			DeployableInstrument.DuplicationTolerance scrubbingLevel,
			DeployableInstrument.DeploymentOptions[] deploymentOptions
			) throws PersistenceException 
			{
		EMailMLMemberDbLoader loader = EMailMLMemberDbLoader.Default.getInstance();
		
		// Passes a null connection rather than one from the caller.
		List<EMailMLMember> allMembers = loader.loadByMLId(matListId, null);
		List<MaterializedListMember> result = new ArrayList<MaterializedListMember>();
		Set<String> emailAddresses = new HashSet<String>();

		for( EMailMLMember member : allMembers)
		{
			// Keeps only the first member for each exact email string, in load order. Matching is
			// case-sensitive, so a@x, b@x, a@x, A@x gives a@x, b@x, A@x.
			if( emailAddresses.contains(member.getEmail()))
					continue;	
			emailAddresses.add(member.getEmail());
			result.add(member);
		}   

		return result;
	}
}
