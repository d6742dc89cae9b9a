package blackboard.platform.fulltextsearch;

import blackboard.persist.Id;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;

import java.util.Collection;

/**
 * Implements the set of required services to provide full-text search services.
 *
 */
public interface FullTextSearchService extends CorePlatformService, SingletonService {

  /**
   * Returns the index with the indicated name.
   * 
   * @throws FullTextSearchException 
   */
  public Index getIndex(String indexName) throws FullTextSearchException;
  
  /**
   * Register a new DocTypeHandler with the service.
   * 
   * @param docTypeHandler
   */
  public void registerDocTypeHandler(DocTypeHandler docTypeHandler);
  
  /**
   * Returns the DocTypeHandler registered for the specified type. 
   * 
   * @param docType
   */
  public DocTypeHandler getDocTypeHandler(String docType);
  
  /**
   * Returns all the registered DocTypeHandlers.
   */
  public Collection<DocTypeHandler> getDoctypeHandlers();
  
  /**
   * Recreate the index.  This will erase the current index contents 
   * and rebuild it.
   * 
   * @throws FullTextSearchException
   */
  public void recreateIndex(String indexName) throws FullTextSearchException;
    

  /**
   * Runs the insert steps on all the DocTypeHandlers for the indicated Id.
   * 
   * @param docType
   * @param id
   * @throws FullTextSearchException
   */
  public void registerInsertEvent(String docType, Id id) throws FullTextSearchException;
  
  /**
   * Runs the update steps on all the DocTypeHandlers for the indicated Id.
   * 
   * @param docType
   * @param id
   * @throws FullTextSearchException
   */
  public void registerUpdateEvent(String docType, Id id) throws FullTextSearchException;
  
  /**
   * Runs the delete steps on all the DocTypeHandlers for the indicated Id.
   * 
   * @param docType
   * @param id
   * @throws FullTextSearchException
   */
  public void registerDeleteEvent(String docType, Id id) throws FullTextSearchException;
  
}
