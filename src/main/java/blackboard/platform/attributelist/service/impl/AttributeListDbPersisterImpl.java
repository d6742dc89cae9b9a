package blackboard.platform.attributelist.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.attributelist.AttributeColumnDefinition;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.AttributeListColumnDefinitionImpl;
import blackboard.platform.attributelist.service.AttributeListColumnDefinitionDbPersister;
import blackboard.platform.attributelist.service.AttributeListDbPersister;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.SortedSet;

public class AttributeListDbPersisterImpl extends NewBaseDbPersister<AttributeList> implements AttributeListDbPersister
{

	/** 
	 * Default constructor
	 */
	public AttributeListDbPersisterImpl()
	{
		// The flag passed to the base persister is fixed here for every instance.
		super(false);
	}

	public void persist(AttributeList list, Connection con)
			throws ValidationException, PersistenceException {
		super.doPersist(AttributeListDbMap.MAP, list, con);
	}

	public void persist(AttributeList p) throws ValidationException,
			PersistenceException
	{
		// A null connection lets the base persister obtain its own connection.
		persist(p, null);
	}

	public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
	{
		deleteById(id, null);
	}

	public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
	{
		SimpleDeleteQuery query = new SimpleDeleteQuery(AttributeListDbMap.MAP);
		query.addWhere("id", id);
		super.runQuery(query, con);
	}

	/**
	 * Persists this object and its list of columns. If this list already exists, 
	 * then all its columns will be deleted and new ones persisted. 
	 */
	public void persistHeavy(AttributeList p) throws ValidationException, PersistenceException {
		persistHeavy(p, null);
	}

	/**
	 * Persists this object and its list of columns. If this list already exists, 
	 * then all its columns will be deleted and new ones persisted.
	 */
	public void persistHeavy(AttributeList p, Connection con) throws ValidationException,
  		PersistenceException {
		// Deleting old columns, saving the list and saving new columns share one transaction so a
		// partial save is rolled back.
		AttributeListDbPersisterImpl.PersistHeavyTransaction transaction = new AttributeListDbPersisterImpl.PersistHeavyTransaction(p);
		// Without a caller connection the connection manager opens its own; otherwise the work
		// joins the caller's connection.
		if(con == null)
			_bbDatabase.getConnectionManager().performTransaction(transaction);
		else
			_bbDatabase.getConnectionManager().performTransaction(transaction, con);
	}

	private class PersistHeavyTransaction extends DatabaseTransaction {
		private final AttributeList _list;
		private final AttributeListColumnDefinitionDbPersister _columnPersister;

		public PersistHeavyTransaction(AttributeList list) throws PersistenceException {
			super("Persist list");
			this._list = list;
			this._columnPersister = AttributeListColumnDefinitionDbPersister.Default.getInstance();
		}
		
		public void run(Connection con) throws PersistenceException, ValidationException {

			// A list whose id has no container, or whose container rejects it, is treated as new,
			// so no column rows are deleted first.
			Container container = _list.getId().getContainer();
			boolean isUpdate = (container == null) ? false : container.isValidId(_list.getId());

			// Deleting before re-persisting means the stored columns always match the in-memory
			// set exactly; removed columns do not linger.
			if(isUpdate) {
				deleteChildColumns(con);
			}
			persist(_list, con);
			persistChildColumns(con);
		}

    /**
		 * Persist the database childColumns in the specified list.
		 * @param con
		 * @throws PersistenceException
		 * @throws ValidationException 
		 */
		private void persistChildColumns(Connection con) throws PersistenceException, ValidationException {
			// Copied into a list so each column's index can be written as its position: the third
			// column in set order is stored with position 2.
			ArrayList<AttributeColumnDefinition> columns = new ArrayList<AttributeColumnDefinition>(_list.getColumns());
    	for(int i=0; i<columns.size(); i++) {
    		AttributeColumnDefinition column = columns.get(i);
    		// Only the concrete implementation carries the parent id and position setters, so any
    		// other column type stops the whole transaction.
    		if( !(column instanceof AttributeListColumnDefinitionImpl)) {
    			throw new UnsupportedOperationException("Unable to perist columns, unknown implementation type");
    		}
    		AttributeListColumnDefinitionImpl implCol = (AttributeListColumnDefinitionImpl)column;
    		implCol.setParentColumnSetId(_list.getId());
    		implCol.setPosition(i);
    		_columnPersister.persist(implCol, con);
    	}
		}

		/**
    	 * Deletes the stored columns of this list and sets the ID of all its columns to unset so they can be persisted again.
    	 * @param con
		 * @throws PersistenceException 
		 * @throws KeyNotFoundException 
    	 */
		private void deleteChildColumns(Connection con) throws KeyNotFoundException, PersistenceException {
			// Runs inside the same transaction as the re-insert, so a failure later leaves the old
			// columns in place.
			_columnPersister.deleteByColumnSetId(_list.getId(), con);

			// Now that it is deleted, set the IDs to unset/null so they can be persisted again.
			SortedSet<AttributeColumnDefinition> columns = _list.getColumns();
			for(AttributeColumnDefinition column : columns)
    	{
    		if(column instanceof AttributeListColumnDefinitionImpl)
    		{
    			AttributeListColumnDefinitionImpl implCol = (AttributeListColumnDefinitionImpl)column;
    			// Resetting the id makes the column persister insert fresh rows instead of
    			// updating the rows just deleted.
    			implCol.setId(Id.UNSET_ID);
    		}
    		else
    		{
    			throw new UnsupportedOperationException("Unable to perist columns, unknown implementation type");
    		}
    	}
		}
	}
}
