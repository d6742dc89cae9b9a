package blackboard.platform.attributelist.service.impl;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.attributelist.AttributeColumnDefinition;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.AttributeListColumnDefinitionImpl;
import blackboard.platform.attributelist.AttributeListException;
import blackboard.platform.attributelist.AttributeListItem;
import blackboard.platform.attributelist.AttributeListModel;
import blackboard.platform.attributelist.AttributeListTypes;
import blackboard.platform.attributelist.DefaultAttributeListModel;
import blackboard.platform.attributelist.ListId;
import blackboard.platform.attributelist.service.AttributeListDbLoader;
import blackboard.platform.attributelist.service.AttributeListDbPersister;
import blackboard.platform.attributelist.service.AttributeListManager;
import blackboard.platform.attributelist.service.AttributeListManagerHandler;
import blackboard.platform.attributelist.service.InternalAttributeListManager;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedSet;

/**
 * Implementation of <code>AttributeListManager</code>. Performs this implementation by using the standard
 * blackboard extension pattern using the extensions that implement 
 * {@link blackboard.platform.attributelist.service.AttributeListManagerHandler} together with a 
 * platform handler that is always registered last.
 */
public class AttributeListManagerImpl implements AttributeListManager, InternalAttributeListManager
{
	private static final String EXTENSION_POINT = "blackboard.platform.attributeListManager";
	/**
	 * Loaded once at class initialization; extensions registered later are not seen until the
	 * class is reloaded.
	 */
	private static Collection<AttributeListManagerHandler> _extensions = loadExtensions();

	/*
	 * (non-Javadoc)
	 * @see blackboard.platform.attributelist.service.AttributeListManager#getDefaultListColumns(blackboard.platform.attributelist.ListId)
	 */
	public List<AttributeColumnDefinition> getDefaultListColumns(ListId id) throws AttributeListException
	{
		// The default list is read straight from the database loader, bypassing the extension
		// handlers used by getList.
		AttributeList list = getDefaultList(id);
		return new ArrayList<AttributeColumnDefinition>(list.getColumns());
	}

	/**
	 * Get the columns of the list definition for the specified <code>ListId</code>.
	 * @param id Identier for the list to load.
	 * @return The columns of the specified list if it exists.
	 * @throws AttributeListException If the list could not be loaded.
	 */
	public List<AttributeColumnDefinition> getListColumns(ListId id) throws AttributeListException
	{
		AttributeList list = getList(id);
		return new ArrayList<AttributeColumnDefinition>(list.getColumns());
	}

	/**
	 * Given a <code>ListId</code>, generate a <code>AttributeListSelectQuery</code> to load the 
	 * list's data. The state of the query is not set, load the data for the results of this query 
	 * call the <code>runDbQuery</code> method on a <code>BbPersistenceManager</code> implementation.
	 * 
	 * @param id The id of the list whose query should be generated.
	 * @return Generated db query for this list. 
	 */
	public AttributeListSelectQuery generateListQuery(ListId id) throws AttributeListException
	{
		AttributeList list = getList(id);
		return new AttributeListSelectQuery(list);
	}

	public AttributeListSelectQuery generateListQuery(ListId id, List<AttributeColumnDefinition> columns)
	{
		AttributeList list = getList(id);
		// Only the caller's columns are selected, but the list's permanent columns are always
		// passed as well.
		return new AttributeListSelectQuery(list.getEntityDataType(), columns, new ArrayList(list.getPermanentColumns()));
	}

	/**
	 * Retrieves the data for the specified list.
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public List<AttributeListItem> getListData(ListId id) throws Exception
	{
		AttributeListSelectQuery query = generateListQuery(id);
		return getListData(id, query);
	}

	/**
	 * Create ready to render version of list model. 
	 * @param id Identifier of the list whose model is being loaded.
	 * @param query The current db query for the given list.
	 * @return Ready to render model.
	 * @throws AttributeListException If there is an error loading the list model.
	 */
	public DefaultAttributeListModel getListModel(ListId id, AttributeListSelectQuery query) throws AttributeListException
	{
		List<AttributeListItem> data = getListData(id, query);
		return new DefaultAttributeListModel(query.getVisibleColumns(), data);
	}

	/* (non-Javadoc)
	 * @see blackboard.platform.attributelist.service.AttributeListManager#getListModel(blackboard.platform.attributelist.ListId)
	 */
	public DefaultAttributeListModel getListModel(ListId id) throws AttributeListException 
	{
		AttributeListSelectQuery query = generateListQuery(id);
		return getListModel(id, query);
	}
	public void getListModel(ListId id, AttributeListSelectQuery query, AttributeListModel model) throws AttributeListException
	{
		List<AttributeListItem> data = getListData(id, query);
		model.setRows(data);
	}

	/**
	 * Retrieve a list of data items given the appropriate query.
	 * 
	 * @param id The id of the list whose data is loaded.
	 * @param query The current db query for the given list id.
	 * @return List of items being held by the list.
	 * @throws AttributeListException If the data could not be loaded.
	 */
	public List<AttributeListItem> getListData(ListId id, AttributeListSelectQuery query) 
			throws AttributeListException
	{
		try
		{
			BbPersistenceManager _bpm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
			_bpm.runDbQuery(query);
			// Results come from the query object itself, which runDbQuery fills in place.
			return new QueryLoader<AttributeListItem>().getResults(query);
		}
		catch(Exception e)
		{
			// Any failure, checked or unchecked, is wrapped so callers see a single exception type
			// carrying the list id.
			throw new AttributeListException("Could not load data for list [" + id + "]", e);
		}
	}

	/**
	 * Get the list definition for the specified <code>ListId</code>.
	 * @param listId Identier for the list to load.
	 * @return The list definition for the specified list if it exists.
	 * @throws AttributeListException If the list could not be loaded in any way.
	 */
	public AttributeList getList(ListId listId) throws AttributeListException
	{
		try
		{
			// The first handler in registration order whose canHandle accepts the id decides the
			// list; later handlers are not asked.
			for(AttributeListManagerHandler extension : _extensions)
			{
				if(extension.canHandle(listId))
				{
					return extension.getList(listId, null);
				}
			}
		}
		catch(PersistenceException e)
		{
			throw new AttributeListException("Could not load list [" + listId + "]", e);
		}
		// Reached only when no handler accepts the id, including the platform handler added last.
		throw new AttributeListException("Could not find appropriate extension to create a customized list for id: " + listId);
	}

	/**
	 * Loads the default list for the specified list id.
	 *   
	 * @param id
	 * @return
	 * @throws AttributeListException
	 */
	public AttributeList getDefaultList(ListId id) throws AttributeListException
	{
		try
		{
			AttributeListDbLoader loader = AttributeListDbLoader.Default.getInstance();
			return loader.loadDefaultList(id);
		}
		catch(PersistenceException e)
		{
			throw new AttributeListException("Could not load list [" + id + "]", e);
		}
	}

	/**
	 * Loads the data of the list with the given <code>ListId</code>, restricted to the given columns.
	 * 
	 * @param id The id of the list whose data should be loaded.
	 * @param columns The columns to load.
	 * @return List of items being held by the list. 
	 */
	public List<AttributeListItem> getListData(ListId id, List<AttributeColumnDefinition> columns)
	throws AttributeListException
	{
		return getListData(id, generateListQuery(id, columns));
	}

	/**
	 * Create an in-memory implementation of an <code>AttributeListModel</code>.
	 * @param id The id of the list whose columns are used.
	 * @param rows The rows of the model.
	 * @return An implementation of {@link DefaultAttributeListModel AttributeListModel}.
	 */
	public AttributeListModel createListModel(ListId id, List<AttributeListItem> rows) 
	{
		DefaultAttributeListModel model = new DefaultAttributeListModel(getListColumns(id), rows);
		return model;
	}

	/**
	 * Not supported; use <code>createListModel(ListId, List)</code> instead.
	 */
	public AttributeListModel createListModel(List<AttributeListItem> rows) 
	{
		throw new RuntimeException("Do not use this method. Use createListModel(ListId, List<AttributeListItem> instead.");
	}

	/* (non-Javadoc)
	 * @see blackboard.platform.attributelist.service.AttributeListManager#persistList(blackboard.platform.attributelist.AttributeList)
	 */
	public void persistList(AttributeList list) throws AttributeListException
	{
		try
		{
			AttributeListDbPersister.Default.getInstance().persistHeavy(list);
		}
		catch(Exception e)
		{
			throw new AttributeListException("Could not save column set: " + list.getEntityKey(), e);
		}
	}

	/**
	 * Load the column set uniquely identified by the given id.
	 * @param id The id of the column set to load.
	 * @return An instance of the column set loaded from the db.
	 * @throws AttributeListException If there is an error loading the column set.
	 */
	public AttributeList loadList(Id id) throws AttributeListException
	{
		try
		{
			AttributeList list  = AttributeListDbLoader.Default.getInstance().loadListById(id);
			// The ListId is rebuilt from the stored handle because the loader does not set it.
			list.setListId(new ListId(list.getHandle()));
			return list;
		}
		catch(Exception e)
		{
			throw new AttributeListException("Error loading column set for column set id: [" + id + "]", e);
		}
	}

	/**
	 * Positions are zero-based indexes into the current column order; out-of-range values throw
	 * IndexOutOfBoundsException from the list calls.
	 */
	public AttributeList moveColumn(AttributeList list, int oldPosition, int newPosition)
	{
		ArrayList<AttributeColumnDefinition> columns = new ArrayList<AttributeColumnDefinition>();
		columns.addAll(list.getColumns());
		// Removing first shifts later columns left; moving index 0 to 2 in [A,B,C,D] gives
		// [B,C,A,D].
		AttributeColumnDefinition moved = columns.remove(oldPosition);
		columns.add(newPosition, moved);

		// Every column gets its new index as position so the sorted set reorders consistently when
		// refilled.
		for(int i=0; i<columns.size(); i++)
		{
			AttributeColumnDefinition c = columns.get(i);
			if(!(c instanceof AttributeListColumnDefinitionImpl)) {
				throw new UnsupportedOperationException("Unable to reorder columns, column type of an unknown class.");
			}
			AttributeListColumnDefinitionImpl implColumn = (AttributeListColumnDefinitionImpl)c;
			implColumn.setPosition(i);
		}

		// The set is cleared and refilled because positions changed while the columns were
		// members, and a sorted set does not re-sort in place.
		list.getColumns().clear();
		list.addAll(columns);
		return list;
	}

	public AttributeList loadOrCreateCustomList(ListId listId) throws AttributeListException
	{
		AttributeList list = getList(listId);
		// Non-customizable lists are rejected before any copy is created.
		if(!list.isCustomizable())
			throw new RuntimeException("Cannot customize a non-customizable list");

		AttributeList returnList = null;
		switch(list.getType())
		{
		// A default list is never edited directly; a customized copy is created through the
		// handler that owns the id.
		case Default:
			returnList = createCustomizedList(listId, list);
			break;
		case Customized:
		case ContextCustomized:
			returnList = list;
			break;
		default:
			throw new AttributeListException("Unknown list type: " + list.getType());
		}
		return returnList;
	}

	private AttributeList createCustomizedList(ListId listId, AttributeList defaultList) 
	{
		for(AttributeListManagerHandler extension : _extensions)
		{
			if(extension.canHandle(listId))
			{
				return extension.createCustomizedList(listId, defaultList);
			}
		}
		throw new AttributeListException("Could not find appropriate extension to create a customized list for id: " + listId);
	}

	public void addColumn(AttributeList list, String columnName, PropertyAttributeDefinition definition, boolean isReference, boolean isDefaultSort)
	{
		AttributeListColumnDefinitionImpl column = new AttributeListColumnDefinitionImpl();
		column.setAttributeName(definition.getName());
		column.setAttributeEntityKey(EntityTypeRegistryFactory.getInstance().getKey(definition.getEntityDataType()));
		column.setCustomLabel(columnName);
		column.setReference(isReference);
		column.setInitialSort(isDefaultSort);
		// The current column count places the new column last: with 4 columns it gets position 4.
		column.setPosition(list.getColumns().size());
		column.setPermanent(false);
		column.setLockType(AttributeListTypes.LockType.none);
		// Formatted text columns are never sortable.
		column.setSortable(definition.getValueType() != PropertyAttributeDefinition.ValueType.FormattedText);
		// The new column becomes the only initial sort column.
		if(isDefaultSort)
		{
			// Every existing column is cleared so the new column is the only initial sort; a
			// non-implementation column would fail the cast here.
			SortedSet<AttributeColumnDefinition> columns = list.getColumns();
			for(AttributeColumnDefinition c : columns)
			{
				AttributeListColumnDefinitionImpl cImpl = (AttributeListColumnDefinitionImpl)c;
				cImpl.setInitialSort(false);
			}
		}

		list.add(column);
		// Saved immediately, which deletes and rewrites all of the list's columns.
		persistList(list);
	}

	/* (non-Javadoc)
	 * @see blackboard.platform.attributelist.service.AttributeListManager#setInitialSortColumn(blackboard.platform.attributelist.AttributeList, blackboard.platform.attributelist.AttributeColumnDefinition)
	 */
	public void setInitialSortColumn(AttributeList list, AttributeColumnDefinition column)
	{
		SortedSet<AttributeColumnDefinition> columns = list.getColumns();
		for(AttributeColumnDefinition definition : columns)
		{
			AttributeListColumnDefinitionImpl columnImpl = (AttributeListColumnDefinitionImpl)definition;
			// Exactly the matching column is marked as initial sort and all others are cleared; if
			// none matches, the list ends with no initial sort column.
			if(columnImpl.equals(column))
			{
				columnImpl.setInitialSort(true);
			}
			else
			{
				columnImpl.setInitialSort(false);
			}
		}
	}

	public void setColumnLabel(AttributeList list, AttributeColumnDefinition column, String label)
	{
		// Only the in-memory label changes; nothing is persisted here.
		AttributeListColumnDefinitionImpl columnImpl = (AttributeListColumnDefinitionImpl)column;
		columnImpl.setCustomLabel(label);
	}

	public void deleteList(AttributeList list) throws AttributeListException
	{
		try
		{
			// Only the list row is deleted by id; column rows are not removed by this call.
			AttributeListDbPersister.Default.getInstance().deleteById(list.getId());
		}
		catch(Exception e)
		{
			throw new AttributeListException("Unable to delete list with Id " + list.getId(), e);
		}
	}
	
	
	private static Collection<AttributeListManagerHandler> loadExtensions()
	{
		List<AttributeListManagerHandler> extensions = 
			new ArrayList<AttributeListManagerHandler>(
				ExtensionRegistryFactory.getInstance().getExtensions(EXTENSION_POINT));
		// The platform handler is appended after all registered extensions, so any extension
		// claiming a list id wins over it.
		extensions.add(new PlatformAttributeListManagerHandler());
		return extensions;
	}
}
