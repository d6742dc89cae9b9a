package blackboard.platform.datasource;

import blackboard.data.ValidationException;
import blackboard.data.datasource.BbDataSource;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.util.Map;

/**
 * This is the interface of the data source manager. It allows create, delete data sources
 * and query data sources.
 *
 */
public interface DataSourceManager
{
  /**
   * Key of the batch uid in the map returned by getDataSourceData.
   * Key: batchUid    Value: dataSourceBatchUid
   */
  public static final String DATA_SOURCE_BATCH_UID = "batchUid";
  
  /**
   * Key of the description in the map returned by getDataSourceData.
   * Value can be null.
   * Key: description    Value: dataSourceDescription
   */
  public static final String DATA_SOURCE_DESCRIPTION = "description";
  
  /**
   * Default data source which is the SYSTEM
   */
  public static final String DEFAULT_SOURCE = "SYSTEM";
  
  /**
   * Create a new data source using the data source batch Uid and description 
   * @param dataSourceBatchUid required
   * @param description optional, can be null
   * @return id of the newly created data source
   * @throws IllegalArgumentException if dataSourceBatchUid is null or empty
   * @throws ValidationException
   * @throws PersistenceException
   */
  public Id createDataSource(String dataSourceBatchUid, String description) throws ValidationException,PersistenceException;
  
  /**
   * Remove a data source by its id 
   * @param dataSourceId
   */
  public void removeDataSource(Id dataSourceId);
  
  
  /**
   * Get the data source data for the data source id 
   * The returned map holds following fields:
   * batchUid -> batch Uid of the data source
   * description -> description of the data source
   * @param dataSourceId
   * @return Map<String, String>  containing data source data for keys: "batchUid", "description"
   * @throws IllegalArgumentException if the data source id is null or not set
   * @throws KeyNotFoundException
   */
  public Map<String, String> getDataSourceData(Id dataSourceId) throws KeyNotFoundException;
  
  /**
   * Check if the given dataSourceBatchUid exists
   * @param dataSourceBatchUid required
   * @return true if the given dataSourceBatchUid exists. Otherwise, return false
   * @throws IllegalArgumentException if dataSourceBatchUid is null or empty
   * @throws PersistenceException
   */
  public boolean isExistingDataSource(String dataSourceBatchUid) throws PersistenceException;
  
  /**
   * Get the data source id for the data source's batch uid
   * @param dataSourceBatchUid required
   * @return the data source id for the given dataSourceBatchUid
   * @throws KeyNotFoundException
   * @throws IllegalArgumentException if dataSourceBatchUid is null or empty
   * @throws PersistenceException
   */
  public Id getDataSourceId(String dataSourceBatchUid) throws KeyNotFoundException,PersistenceException;
  
  /**
   * Return the id of data source for the given batch uid.
   * If a data source exists already then the id will be returned. Otherwise, a new one will be created
   * and its id will be returned.
   * @param batchUid -> data source batch uid
   * @return data source id for the given batch uid
   * @throws IllegalArgumentException if dataSourceBatchUid is null or empty
   * @throws ValidationException
   * @throws PersistenceException
   */
  public Id loadOrCreateDataSourceForBatchUid(String batchUid) throws ValidationException, PersistenceException;  
  
  /**
   * Find the BbDataSource object corresponding to the given id, or throw a KeyNotFoundException
   * 
   * @param id
   * @return BbDataSouce
   * @throws KeyNotFoundException If an object cannot be found for this id
   */
  public BbDataSource loadById(Id id) throws KeyNotFoundException;

}
