/*
 * Loads list definition records through the shared loader and wraps each one as an EMailList or an
 * AdvancedListDefinition according to the record's type, and also saves, copies and deletes them,
 * turning checked persistence and validation failures into ListManagementException. Writes that
 * span several tables run as DatabaseTransaction subclasses handed to the default
 * ConnectionManager together with the caller's connection. PersistListTransaction saves the
 * definition record, rebuilds advanced criteria, then removes and adds work-context mappings.
 * AddCriterionTransaction and DeleteCriterionTransaction change one criterion and then re-save the
 * parent record through updateDTModified. Copying loads a definition, renames it, clears its id
 * and saves it through PersistListTransaction with the source's work contexts.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.util.CopyStringGenerator;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.listmanager.AdvancedListDefinition;
import blackboard.platform.listmanager.CriterionValue;
import blackboard.platform.listmanager.EMailList;
import blackboard.platform.listmanager.ListCriterion;
import blackboard.platform.listmanager.ListDefinition;
import blackboard.platform.listmanager.ListDefinitionMemberCount;
import blackboard.platform.listmanager.service.AdvancedMLMemberManager;
import blackboard.platform.listmanager.service.CriterionValueDbPersister;
import blackboard.platform.listmanager.service.ListCriterionDbPersister;
import blackboard.platform.listmanager.service.ListDefRecordDbLoader;
import blackboard.platform.listmanager.service.ListDefRecordDbPersister;
import blackboard.platform.listmanager.service.ListDefinitionManager;
import blackboard.platform.listmanager.service.ListDefinitionMappingDbLoader;
import blackboard.platform.listmanager.service.ListManagementException;
import blackboard.platform.listmanager.service.MaterializedListMemberManagerFactory;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields; each method fetches loader or persister singletons per call, and the inner
 * transaction classes call back into this instance for loadById, the work-context mapping methods
 * and updateDTModified.
 */
public class ListDefinitionManagerImpl implements ListDefinitionManager {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ListDefinition loadById(Id id, Connection conn) {
		// Load a ListDefRecord from the database...
		try {
			ListDefRecordDbLoader loader = ListDefRecordDbLoader.Default.getInstance();

			ListDefRecord listDefRec = loader.loadById(id, conn);

			// The record's type decides the wrapper class, as described at convertFromRecord.
			return convertFromRecord(listDefRec);
		} catch (PersistenceException e) {
			// The method declares no checked exceptions, so the PersistenceException is wrapped in
			// the unchecked ListManagementException, with the requested id in the message.
			throw new ListManagementException("Error loading List Definition ID:" + id, e);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<ListDefinition> loadAll(Connection conn) {
		// Load the ListDefRecords from the database...
		try {
			ListDefRecordDbLoader loader = ListDefRecordDbLoader.Default.getInstance();

			List<ListDefinition> outList = new ArrayList<ListDefinition>();

			// Definitions come back in the loader's order, and each is converted individually, so
			// an empty result gives an empty list rather than null.
			List<ListDefRecord> defList = loader.loadAll(conn);

			for (ListDefRecord def : defList) {
				outList.add(convertFromRecord(def));
			}

			return outList;

		} catch (PersistenceException e) {
			throw new ListManagementException("Error loading List Definitions", e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<ListDefinition> loadBySearch(ListDefinitionSearch search, Connection conn) {
		// Load the matching ListDefRecords from the database...
		try {
			ListDefRecordDbLoader loader = ListDefRecordDbLoader.Default.getInstance();

			List<ListDefinition> outList = new ArrayList<ListDefinition>();

			// Same conversion as loadAll, but only over the records the loader matches for the
			// search.
			List<ListDefRecord> defList = loader.loadBySearch(search, conn);

			for (ListDefRecord def : defList) {
				outList.add(convertFromRecord(def));
			}
			return outList;
		} catch (PersistenceException e) {
			throw new ListManagementException("Error loading List Definitions", e);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void deleteById(Id id, Connection conn) {
		try {
			ListDefRecordDbPersister persister = ListDefRecordDbPersister.Default.getInstance();

			// Only the persister's delete is called here; any related criteria or mappings are
			// left to what that persister does.
			persister.deleteById(id, conn);

		} catch (PersistenceException e) {
			throw new ListManagementException("Error deleting List Definition ID:" + id, e);
		}
	}

	/**
	 * Only EMAIL is tested, so ADVANCED and any other type become AdvancedListDefinition; a null
	 * record fails with NullPointerException on getType.
	 */
	private ListDefinition convertFromRecord(ListDefRecord listDefRec) {
		ListDefinition listDef = null;
		if (listDefRec.getType() == ListDefRecord.ListType.EMAIL) {
			listDef = new EMailList(listDefRec);
		} else {
			listDef = new AdvancedListDefinition(listDefRec);
		}

		return listDef;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ListDefinition copy(Id id, Connection conn) {
		// Load a ListDefRecord from the database...
		ListDefinition copy = loadById(id, conn);
		// This call runs while the loaded object still carries the source id, before the id is
		// cleared below, so the criteria it fetches are those of the original list.
		if (!ListDefRecord.ListType.EMAIL.equals(copy.getListType())) {
			// This method call loads the criteria so they are persisted with the copy, DO NOT REMOVE!
			((AdvancedListDefinition) copy).getListCriteria(conn);
		}
		// The copy's name is produced from the source name and the name column of the
		// ListDefRecord map.
		CopyStringGenerator g = new CopyStringGenerator(ListDefRecordDbMap.MAP, "name", copy.getName());
		try {
			String copyName = g.getNextValue();
			copy.getListDefRecord().setName(copyName);

			// With an unset id the record no longer points at the source row, and
			// isModifyExistingListDefinition treats it as a new definition, so the
			// refreshable-preservation rule is skipped for the copy.
			copy.getListDefRecord().setId(Id.UNSET_ID);
			// Mappings are read using the source id parameter, not the copy, and every one of
			// those work-context ids is then added to the copy.
			List<WorkContextInfo> workContextInfoList = loadAssociatedWorkContexts(id, conn);

			List<Id> workContextsToAdd = new ArrayList<Id>(workContextInfoList.size());

			for (WorkContextInfo ctxInfo : workContextInfoList) {
				workContextsToAdd.add(ctxInfo.getId());
			}

            // The removal list is null, which run skips, so the copy only gains mappings.
            final PersistListTransaction tx = new PersistListTransaction(copy, null, workContextsToAdd);
            
            ConnectionManager.getDefaultInstance().performTransaction(tx, conn);
		} catch (PersistenceException e) {
			throw new ListManagementException("Error copying ListDefRecord:", e);
		} catch (ValidationException e) {
			throw new ListManagementException("Error copying ListDefRecord:", e);
		}
		return copy;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addWorkContextMapping(Id listDefinitionId, List<Id> workContextIds, Connection conn) {
		// Also called from PersistListTransaction.run with the transaction's connection, so the
		// mapping change shares that connection with the definition save.
		try {
			ListDefRecordDbPersister persister = ListDefRecordDbPersister.Default.getInstance();

			persister.addWorkContextMapping(listDefinitionId, workContextIds, conn);
		} catch (PersistenceException e) {
			throw new ListManagementException("Error persisting ListDefRecord:", e);
		} catch (ValidationException e) {
			throw new ListManagementException("Error validating ListDefRecord:", e);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeWorkContextMapping(Id listDefinitionId, List<Id> workContextIds, Connection conn) {
		try {
			ListDefRecordDbPersister persister = ListDefRecordDbPersister.Default.getInstance();

			persister.removeWorkContextMapping(listDefinitionId, workContextIds, conn);
		} catch (PersistenceException e) {
			throw new ListManagementException("Error persisting ListDefRecord:", e);
		} catch (ValidationException e) {
			throw new ListManagementException("Error validating ListDefRecord:", e);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<WorkContextInfo> loadAssociatedWorkContexts(Id listDefinitionId, Connection conn) {
		try {
			ListDefRecordDbLoader loader = ListDefRecordDbLoader.Default.getInstance();

			// Wrapped failures carry a message about persisting even though this is a read.
			return loader.loadAssociatedWorkContexts(listDefinitionId, conn);
		} catch (PersistenceException e) {
			throw new ListManagementException("Error persisting ListDefRecord:", e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void persistAdvancedList(AdvancedListDefinition advancedList, List<Id> workContextsToRemove,
			List<Id> workContextsToAdd, boolean hasRecipientTypeChanged, Connection conn) {
		try {
            // When hasRecipientTypeChanged is true, the list's stored criteria are deleted and not
            // recreated.
            final PersistListTransaction tx = new PersistListTransaction(advancedList, workContextsToRemove, workContextsToAdd, hasRecipientTypeChanged);
            
            ConnectionManager.getDefaultInstance().performTransaction(tx, conn);
		} catch (KeyNotFoundException e) {
			throw new ListManagementException("Error persisting ListDefRecord:", e);
		} catch (PersistenceException e) {
			throw new ListManagementException("Error persisting ListDefRecord:", e);
		} catch (ValidationException e) {
			throw new ListManagementException("Error persisting ListDefRecord:", e);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void persistEmailList(EMailList eMailList, List<Id> workContextsToRemove, List<Id> workContextsToAdd, Connection conn) {
		try {
            // Uses the three-argument constructor, so hasRecipientTypeChanged is false; email
            // lists have no criteria to rebuild anyway.
            final PersistListTransaction tx = new PersistListTransaction(eMailList, workContextsToRemove, workContextsToAdd);
            
            ConnectionManager.getDefaultInstance().performTransaction(tx, conn);
		} catch (KeyNotFoundException e) {
			throw new ListManagementException("Error persisting ListDefRecord:", e);
		} catch (PersistenceException e) {
			throw new ListManagementException("Error persisting ListDefRecord:", e);
		} catch (ValidationException e) {
			throw new ListManagementException("Error persisting ListDefRecord:", e);
		}
	}

	/**
	 * A Transactional class that will wrap persisting a list and associated entities and cleanup
	 * addition and removal of relationships. Entities will be handled in following order: <br/>
	 * <br/>
	 * 
	 * <ol>
	 *  <li>  Persist ListDef </li>
	 *  <li>  Persist Criteria for AdvancedLists </li>
	 *  <li>  Remove the given Workcontext entries </li>
	 *	<li>  Add Workcontext entries for easy retrieval</li>
	 *  </ol>
	 */
    public class PersistListTransaction extends DatabaseTransaction
    {
        /**
         * Either work-context list may be null, which means that step is skipped in run.
         */
        private final ListDefinition _listDef;
        private final List<Id> _workContextsToRemove;
        private final List<Id> _workContextsToAdd;
        private final boolean _hasRecipientTypeChanged;

        public PersistListTransaction(ListDefinition listDef, List<Id> workContextsToRemove, List<Id> workContextsToAdd) 
        {
        	this( listDef, workContextsToRemove, workContextsToAdd, false );
        }
        
        public PersistListTransaction(ListDefinition listDef, List<Id> workContextsToRemove, List<Id> workContextsToAdd, 
        		boolean hasRecipientTypeChanged) 
        {
            // The transaction is named after this class.
            super(PersistListTransaction.class.getName());
            _listDef = listDef;
            _workContextsToRemove = workContextsToRemove;
            _workContextsToAdd = workContextsToAdd;
            _hasRecipientTypeChanged = hasRecipientTypeChanged;
        }

        /**
         * The definition is saved before any mapping is touched, and the mappings use
         * _listDef.getId() read after that save, the same id the rebuilt criteria are attached to.
         */
        @Override
        public void run(final Connection con)
        {
            // The cast follows the list type; an object whose type and class disagree fails here
            // with ClassCastException.
            if(ListDefRecord.ListType.EMAIL.equals(_listDef.getListType()))
            {
                persistEmailList((EMailList)_listDef, con);
            }
            else
            {
                persistAdvancedList((AdvancedListDefinition)_listDef, con);
            }

            // Removal runs before addition, so an id present in both lists, say X, is first
            // unmapped and then mapped again, ending up mapped.
            if (null != _workContextsToRemove)
            {
                ListDefinitionManagerImpl.this.removeWorkContextMapping(_listDef.getId(), _workContextsToRemove, con);
            }

            if (null != _workContextsToAdd)
            {
                ListDefinitionManagerImpl.this.addWorkContextMapping(_listDef.getId(), _workContextsToAdd, con);
            }

        }
        
        /**
         * The record is saved with type ADVANCED first, so the criteria below are attached to the
         * id it has after that save.
         */
        private void persistAdvancedList(AdvancedListDefinition advancedList, Connection conn)
        {
            //Presist the Core Definition
            convertToRecord(advancedList, ListDefRecord.ListType.ADVANCED, conn);

            // get all the attached criteria.
            try
            {
                final ListCriterionDbPersister lcPersister = ListCriterionDbPersister.Default.getInstance();
                final CriterionValueDbPersister valuePersister = CriterionValueDbPersister.Default.getInstance();
                // Criteria are read into memory before the delete below, so the rebuilt rows come
                // from this list rather than from what is left in the database.
                List<ListCriterion> lc = advancedList.getListCriteria(conn);
                       // Every stored criterion for this definition is deleted on each save and
                       // then recreated from the in-memory list; with a changed recipient type the
                       // list is left with none.
                       lcPersister.deleteByListDefId(advancedList.getId(), conn);
                if (canRecreateCritera())
    			{
		            for (ListCriterion listCriterion : lc)
		            {
		                // Each criterion is given an unset id so it is inserted afresh, and is
		                // pointed at this definition's id, which for a copy is the new definition
		                // rather than the source.
		                listCriterion.setId(Id.UNSET_ID);
		                listCriterion.setListDefinitionId(advancedList.getId());
		                // The criterion is persisted before its values because each value row
		                // needs the criterion's id.
		                lcPersister.persist(listCriterion, conn);
		                for (String value : listCriterion.getValues())
		                {
		                    CriterionValue criterionValue = new CriterionValue();
		                    criterionValue.setValue(value);
		                    criterionValue.setListCriterionId(listCriterion.getId());
		                    valuePersister.persist(criterionValue, conn);
		                }
		            }
    			}
            }
            catch (PersistenceException e)
            {
                throw new ListManagementException("Error persisting ListDefinition", e);
            } catch (ValidationException e)
            {
                throw new ListManagementException("Error persisting ListDefinition", e);
            }
        }

        /**
         * We will not recreate criteria if the recipient type of the list definition was changed.
         * 
         * @return true if the criteria can be recreated; false otherwise
         */
        private boolean canRecreateCritera()
        {
        	return !_hasRecipientTypeChanged;
        }

        /**
         * Email lists only have their base record saved; no criteria are read or written.
         */
        private void persistEmailList(EMailList eMailList, Connection conn)
        {
            convertToRecord(eMailList, ListDefRecord.ListType.EMAIL, conn);
        }

        /**
         * Convert and persist changes to the base record.
		 * @param listDefinition containing the record.
         * @param type of ListDefRecord.ListType
         * @param conn the connection reference to reuse
         */
        private void convertToRecord(final ListDefinition listDefinition, final ListDefRecord.ListType type, Connection conn)
        {
            try
            {
                // The type comes from the caller's branch in run, not from the record, and decides
                // which refreshable rule can apply.
                ListDefRecordDbPersister persister = ListDefRecordDbPersister.Default.getInstance();
                // The refreshable flag is adjusted on the record before it is written, so the
                // stored value already follows the rules.
                enforceRefreshableRules(listDefinition, type);
                persister.persist(listDefinition.getListDefRecord(), conn);
            }
            catch (PersistenceException e)
            {
                throw new ListManagementException("Error persisting ListDefRecord:", e);
            }
            catch (ValidationException e)
            {
                throw new ListManagementException("Error validating ListDefRecord:", e);
            }
        }

        /**
		 * check rules for refreshable lists.<br>
		 * <ul>
		 * <li>email lists are never refreshable.
		 * <li>advanced list used by unstarted deployments will always be refreshable.
		 * </ul>
		 */
		private void enforceRefreshableRules(final ListDefinition listDefinition, final ListDefRecord.ListType type)
		{
			// Each rule checks the type and acts only for one list type, email or advanced, so at
			// most one of them changes the record and their order has no effect.
			emailListsAreNotRefreshable(listDefinition, type);
			refreshableListsUsedbyUnstartedDeployments(listDefinition, type);
		}

		/**
		 * Email lists are never saved as refreshable.
		 */
		private void emailListsAreNotRefreshable(final ListDefinition listDefinition, final ListDefRecord.ListType type)
		{
			final ListDefRecord listDefRecord = listDefinition.getListDefRecord();
			// For example, an email record arriving with refreshable true is saved with
			// refreshable false; one arriving with false is left alone.
			if (listDefRecord.getIsRefreshable() && isEmailList(type))
			{
				listDefRecord.setIsRefreshable(false);
			}
		}

		/**
		 * An existing refreshable advanced list that is used by unstarted deployments stays refreshable.
		 */
		private void refreshableListsUsedbyUnstartedDeployments(final ListDefinition listDefinition,
				final ListDefRecord.ListType type)
		{
			final ListDefRecord listDefRecord = listDefinition.getListDefRecord();
			// New definitions, whose id is null or unset, keep whatever refreshable flag they were
			// given.
			if (false == isModifyExistingListDefinition(listDefRecord))
			{
				return;
			}
			// All four conditions must hold, so the stored refreshable state can be lost only
			// where there are no unstarted deployments; for example, an advanced list stored as
			// refreshable, edited to non-refreshable, with one unstarted deployment, is saved
			// refreshable again. The && order means the two database lookups only run for advanced
			// lists.
			if (isAdvancedList(type) && isListDefinitionRefreshable(listDefinition.getId())
					&& hasUnstartedDeployments(listDefinition.getId()) && !listDefRecord.getIsRefreshable())
			{
				listDefRecord.setIsRefreshable(true);
			}
		}

		/**
		 * @param listDefRecord
		 * 
		 * @return true if modifying existing list definition
		 */
		private boolean isModifyExistingListDefinition(final ListDefRecord listDefRecord)
		{
			final Id listDefId = listDefRecord.getId();

			return listDefId != null && listDefId.getIsSet();
		}

		/**
		 * get refresh policy of the stored list definition
		 */
		private boolean isListDefinitionRefreshable(Id listDefinitionId)
		{
			boolean isRefreshable = false;
			// This runs before the record is persisted, so it reads the previously saved flag, not
			// the one about to be written; it is loaded with a null connection rather than the
			// transaction's connection.
			final ListDefinition listDefinition = loadById(listDefinitionId, null);
			if (listDefinition != null)
			{
				isRefreshable = listDefinition.getIsRefreshable();
			}

			return isRefreshable;
		}

		private boolean isEmailList(final ListDefRecord.ListType type)
		{
			return ListDefRecord.ListType.EMAIL.equals(type);
		}

		private boolean isAdvancedList(final ListDefRecord.ListType type)
		{
			return ListDefRecord.ListType.ADVANCED.equals(type);
		}

		private boolean hasUnstartedDeployments(Id listDefId)
		{
			// A null or unset id answers false without querying.
			if (listDefId == null || false == listDefId.isSet())
			{
				return false;
			}
			try
			{
				return ListDefinitionMappingDbLoader.Default.getInstance().hasUnstartedDeployments(listDefId);
			}
			catch (PersistenceException e)
			{
				throw new ListManagementException("failed to count number of unstarted deployments", e);
			}
		}
	}

    /**
     * A transactional class to handle persisting and cleanup the Criterion and associated CriteriaValues.
     */
    private class AddCriterionTransaction extends DatabaseTransaction
    {
        /**
         * Both the criterion and its values come from the caller; the values array is iterated
         * directly.
         */
        private final ListCriterion _criterion;
        private final String[] _criterionValues;

        /**
         * Constructor to wrap adding a criterion.
         *
         * @param criterion The base criterion object
         * @param criterionValues The values to be persisted
         */
        public AddCriterionTransaction(final ListCriterion criterion, final String[] criterionValues) {
            super(AddCriterionTransaction.class.getName());
            _criterion = criterion;
            _criterionValues = criterionValues;
        }

        @Override
        public void run(final Connection con) throws PersistenceException, ValidationException
        {
            // if this exists already, we should delete it first;
            // this most likely means that we are editing an existing list definition:
            final Id criterionId = _criterion.getId();
            // Deleting the stored values of an existing criterion first means that re-saving
            // replaces its value set rather than appending to it.
            boolean alreadyExists = null != criterionId;
            if(alreadyExists && criterionId.isSet()) {
                CriterionValueDbPersister.Default.getInstance().deleteByCriteriaId(criterionId, con);
            }

            // The criterion is saved before its values, which need its id.
            ListCriterionDbPersister.Default.getInstance().persist(_criterion, con);
            for (final String value : _criterionValues)
            {
                // Values rejected by StringUtil.notEmpty are skipped; the others are stored
                // trimmed and also added to the in-memory criterion.
                if (StringUtil.notEmpty(value))
                {
                    final CriterionValue criterionValue = new CriterionValue();
                    criterionValue.setListCriterionId(_criterion.getId());
                    criterionValue.setValue(value.trim());
                    CriterionValueDbPersister.Default.getInstance().persist(criterionValue, con);
                    _criterion.addValue(value);
                }
            }
            // The parent definition is re-saved last so its modified date follows the criterion
            // change.
            updateDTModified(_criterion.getListDefinitionId(), con);
        }
    }

    /**
     * Utility method to sync last modified date on parent by persisting it again.
     *
     * @param listDefId list definition id
     * @param con A connection object to reuse
     * @throws PersistenceException possible database issues
     * @throws ValidationException possible validation issues.
     */
    private void updateDTModified(final Id listDefId, final Connection con) throws PersistenceException, ValidationException
    {
        // Load and save use the transaction's connection, so this re-save is part of the same
        // transaction as the criterion change.
        final ListDefRecord listDef = ListDefRecordDbLoader.Default.getInstance().loadById(listDefId, con);
        ListDefRecordDbPersister.Default.getInstance().persist(listDef, con);
    }

    /**
	 * {@inheritDoc}
	 */
    @Override
	public void persistCriterion(ListCriterion criterion, String[] criterionValues, final Connection con)
    {
        try
		{
		        // The catch below takes any Exception, runtime ones included, and rethrows it
		        // wrapped in ListManagementException.
		        final AddCriterionTransaction tx = new AddCriterionTransaction(criterion, criterionValues);
		        ConnectionManager.getDefaultInstance().performTransaction(tx, con);
		} 
		catch(Exception e) 
		{
			throw new ListManagementException("Error Adding Criterion to list:", e);
		}

	}

    /**
     * Transaction object to wrap removing a criterion and related data
     */
    private class DeleteCriterionTransaction extends DatabaseTransaction
    {
        private final Id _listDefId;
        private final Id _criterionId;

        /**
         * Constructor for transaction to remove Criterion and all related data.
         *
         * @param listDefId The id of the list
         * @param criterionId THe id of the criterion
         */
        public DeleteCriterionTransaction(Id listDefId, Id criterionId)
        {
            super(DeleteCriterionTransaction.class.getName());
            _listDefId = listDefId;
            _criterionId = criterionId;
        }

        @Override
        public void run(final Connection con) throws PersistenceException, ValidationException
        {
            // The delete is by criterion id alone; the list id is used only to re-save the parent
            // and update its modified date.
            ListCriterionDbPersister.Default.getInstance().deleteById(_criterionId, con);
            updateDTModified(_listDefId, con);
        }
    }

	/* (non-Javadoc)
	 * @see blackboard.platform.listmanager.service.ListDefinitionManager#deleteCriterion(blackboard.persist.Id, blackboard.persist.Id, java.sql.Connection)
	 */
    @Override
	public void deleteCriterion(final Id listDefId, final Id criterionId, final Connection con)
	{
        try
		{
				// As with persistCriterion, any exception from the transaction is wrapped in
				// ListManagementException.
				final DeleteCriterionTransaction tx = new DeleteCriterionTransaction(listDefId, criterionId);
		        ConnectionManager.getDefaultInstance().performTransaction(tx, con);
		} 
		catch(Exception e) 
		{
			throw new ListManagementException("Error Deleting Criterion:", e);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<ListDefinitionMemberCount> getNumberOfRecipients(List<Id> lDIdList, DeployableInstrument.DuplicationTolerance scrubbingLevel, DeployableInstrument.DeploymentOptions[] deploymentOptions) throws PersistenceException
	{
		ListDefRecordDbLoader loader = ListDefRecordDbLoader.Default.getInstance();
		
		// Counts come from the loader for all requested ids, using the given duplicate tolerance
		// and deployment options.
		List<ListDefinitionMemberCount> countList = loader.getNumberOfRecipients(lDIdList, scrubbingLevel, deploymentOptions);
		
		for (ListDefinitionMemberCount countEntry : countList)
		{
			// Only entries marked refreshable are recounted; their loader count is replaced by a
			// live count, the others are returned as loaded.
			if (countEntry.getRefreshable())
			{
				// A refreshable entry is cast to AdvancedListDefinition, loaded with a null
				// connection, and a loading failure surfaces as ListManagementException rather
				// than the declared PersistenceException.
				AdvancedListDefinition refreshableList = (AdvancedListDefinition) loadById(countEntry.getListDefId(), null);
				// The member manager is chosen by the list's type key and cast to
				// AdvancedMLMemberManager, then given the same tolerance and options as the
				// loader.
				AdvancedMLMemberManager memberMgr = (AdvancedMLMemberManager) MaterializedListMemberManagerFactory.getInstance(refreshableList.getTypeKey());
				Integer newCount = memberMgr.countMembers(refreshableList, scrubbingLevel, deploymentOptions);
				countEntry.setMemberCount(newCount);
			}
		}
		
		return countList;
	}


}
