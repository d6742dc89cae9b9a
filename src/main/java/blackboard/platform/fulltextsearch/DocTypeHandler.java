package blackboard.platform.fulltextsearch;

import blackboard.persist.Id;

import java.sql.SQLException;

/**
 * Per-document-type handler that turns insert, update and delete events for an id string into
 * writes through an IndexUpdater, and rebuilds its index.
 */
public interface DocTypeHandler {

  /**
   * Extension point id under which handlers are declared.
   */
  static final String DOC_TYPE_HANDLER_EXTENSION_POINT = "blackboard.platform.fullTextSearchDocTypeHandler";

  /**
   * Returns the doc type.
   */
  public String getDocType();  

  /**
   * Return the index name.
   */
  public String getIndexName();

  /**
   *  Insert logic for the indexable object.
   */
  public void doInsert(String id, IndexUpdater indexUpdater);

  /**
   *  Update logic for the indexable object.
   */
  public void doUpdate(String id, IndexUpdater indexUpdater);

  /**
   *  Delete logic for the indexable object.
   */
  public void doDelete(String id, IndexUpdater indexUpdater);

  /**
   *  Index rebuild logic for the indexable object.
   */
  public void doIndexRebuild() throws FullTextSearchException, SQLException;
  
  /**
   * Returns the string value for a given Id.
   */
  public String getIdString(Id id);      

}
