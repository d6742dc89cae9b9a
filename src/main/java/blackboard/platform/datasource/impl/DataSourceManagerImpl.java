/*
 * Creates, removes and looks up data source records, each method building its own SimpleDAO or
 * SimpleSelectQuery over DataSourceDbMap.MAP, so the instance holds no state between calls.
 * Lookups by id go through loadById, while lookups by batch uid share the private
 * loadDataSourceByBatchUid query. That helper signals a missing row with KeyNotFoundException,
 * which isExistingDataSource turns into false and loadOrCreateDataSourceForBatchUid turns into a
 * call to createDataSource.
 */
package blackboard.platform.datasource.impl;

import blackboard.data.datasource.BbDataSource;
import blackboard.db.BbDatabase;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.datasource.DataSourceManager;
import blackboard.platform.integration.service.impl.DataSourceDbMap;
import blackboard.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation to create, remove and query data sources
 *
 */
public class DataSourceManagerImpl implements DataSourceManager
{  
  @Override
  public Id createDataSource(String dataSourceBatchUid, String description)
  {
    if (StringUtil.isEmpty(dataSourceBatchUid))
    {
      // A blank batch uid is rejected before any object is built, so nothing reaches the database
      // for it.
      throw new IllegalArgumentException("dataSourceBatchUid can not be null or empty");
    }
    BbDataSource source = new BbDataSource();
    source.setBatchUid(dataSourceBatchUid);
    source.setDescription(description);
    SimpleDAO<BbDataSource> dao = new SimpleDAO<BbDataSource>(DataSourceDbMap.MAP);
    dao.persist(source);
    // The id is read from the object after persist has run, so it is the one the DAO assigned on
    // insert.
    return source.getId();
  }
  
  @Override
  public void removeDataSource(Id dataSourceId)
  {
    SimpleDAO<BbDataSource> dao = new SimpleDAO<BbDataSource>(DataSourceDbMap.MAP);
    // No null or isSet check is made here, unlike getDataSourceData, so the id goes to deleteById
    // as given.
    dao.deleteById(dataSourceId);
  }
  
  @Override
  public Map<String, String> getDataSourceData(Id dataSourceId) throws KeyNotFoundException
  {
    // The if has no braces and only guards the throw; the braced block below is a plain block that
    // runs whenever the id is usable.
    if (null == dataSourceId || !dataSourceId.isSet())
      throw new IllegalArgumentException("Data source must not be null and must be set");
    { 
      BbDataSource dataSource = loadById(dataSourceId);
      if (null != dataSource)
      {
        // A new HashMap is built on each call, keyed by the interface constants; the description
        // value may be null, and HashMap accepts that.
        Map<String, String> map = new HashMap<String, String>();
        map.put(DataSourceManager.DATA_SOURCE_BATCH_UID, dataSource.getBatchUid());
        map.put(DataSourceManager.DATA_SOURCE_DESCRIPTION, dataSource.getDescription());
        return map;           
      }
      throw new KeyNotFoundException("Can not find data source by id: " + dataSourceId);
    }
  }
  
	@Override
	public boolean isExistingDataSource(String dataSourceBatchUid) throws PersistenceException
	{
		if (StringUtil.isEmpty(dataSourceBatchUid))
		{
			throw new IllegalArgumentException("dataSourceBatchUid can not be null or empty");
		}
	    
		// Starts as true and flips only when the lookup reports no row; other persistence failures
		// propagate rather than reading as false.
		boolean exists = true;
		try
		{
			loadDataSourceByBatchUid(dataSourceBatchUid);
		}
		catch (KeyNotFoundException e)
		{
			exists = false;
		}

		return exists;
	}
	
	@Override
	public Id getDataSourceId(String dataSourceBatchUid) throws KeyNotFoundException, PersistenceException
	{
		if (StringUtil.isEmpty(dataSourceBatchUid))
		{
			throw new IllegalArgumentException("dataSourceBatchUid can not be null or empty");
		}
	    
		return loadDataSourceByBatchUid(dataSourceBatchUid).getId();
	}
	  
	/**
	 * Runs a select on the BatchUid column and returns the single mapped object, throwing
	 * KeyNotFoundException when the query yields none.
	 */
	private BbDataSource loadDataSourceByBatchUid(String batchUid) throws PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(DataSourceDbMap.MAP);
		query.init(BbDatabase.getDefaultInstance(), DatabaseContainer.getDefaultInstance());
		query.addWhere("BatchUid", batchUid);
	    
		try
		{
			query.executeQuery(null);
		}
		catch (PersistenceException pe)
		{
			// PersistenceException is caught first and rethrown as is, so only other exception
			// types are wrapped by the next catch.
			throw pe;
		}
		catch (Exception exc)
		{
			throw new PersistenceException(exc);
		}
	    
		// getResult returns one object, which is cast to BbDataSource; a null result means no row
		// matched the batch uid.
		BbDataSource dSource = (BbDataSource)query.getResult(); 
		if(dSource == null)
			throw new KeyNotFoundException("Could not find data source for : " + batchUid);
		return dSource;
	}
	
	@Override
	public Id loadOrCreateDataSourceForBatchUid(String batchUId) throws PersistenceException
	{
		if (StringUtil.isEmpty(batchUId))
		{
			throw new IllegalArgumentException("dataSourceBatchUid can not be null or empty");
		}
		Id dataSourceId = null;
		try
		{
			dataSourceId = loadDataSourceByBatchUid(batchUId).getId();
		}
		catch (KeyNotFoundException knf)
		{
			// Only a KeyNotFoundException leads here, and the new record gets an empty description
			// rather than null.
			dataSourceId = createDataSource(batchUId, "");
		}
		return dataSourceId;
	}

	@Override
	public BbDataSource loadById(Id dataSourceId) throws KeyNotFoundException
	{
		SimpleDAO<BbDataSource> dao = new SimpleDAO<BbDataSource>(DataSourceDbMap.MAP);
		return dao.loadById(dataSourceId);
	}
}
