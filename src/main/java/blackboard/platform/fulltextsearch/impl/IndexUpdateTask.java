/*
 * Drains the ft_index_update_event table into Lucene indexes for one virtual installation as a
 * scheduled task. runTask passes the task to SingletonManager, and execute runs updateIndexes on a
 * default connection with auto-commit off. executeInternal walks the events sorted by document and
 * deletes each row as it is read. It hands each document's first event to the DocTypeHandler for
 * its type, along with an IndexUpdaterImpl kept per index name in a map. Row deletions and index
 * writes are committed every _frequency rows and again at the end, when each opened updater is
 * optimized, closed and removed, and searchers are told to refresh through a cache notification.
 */
package blackboard.platform.fulltextsearch.impl;

import blackboard.base.InitializationException;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.UnsetContextException;
import blackboard.platform.fulltextsearch.DocTypeHandler;
import blackboard.platform.fulltextsearch.FullTextSearchException;
import blackboard.platform.fulltextsearch.FullTextSearchService;
import blackboard.platform.fulltextsearch.FullTextSearchServiceFactory;
import blackboard.platform.fulltextsearch.Index;
import blackboard.platform.impl.services.task.VISpecificTimerTask;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualSystemException;
import blackboard.util.singleton.SingletonManager;
import blackboard.util.singleton.SingletonOperation;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.store.LockObtainFailedException;

/**
 * Handles adding, updating, and deleting documents in the lucene index for a single virtual system (vi).
 */
public class IndexUpdateTask extends VISpecificTimerTask implements SingletonOperation
{  
  /**
   * One updater per index name, opened on first use by getIndexUpdater and shared by every event
   * of the run; optimizeAndCloseIndexes removes the entries it closes, so the next run opens fresh
   * writers.
   */
  private final Map<String, IndexUpdaterImpl> _indexUpdaterLookupMap = new HashMap<String, IndexUpdaterImpl>();
  private final int _delayInterval = 0; //don't wait and run as soon as possible
  private int _frequency = 500; //after this many events, the process will commit the connection and the index writers
    
  /**
   * Counts failures across all runs of this instance; it is only ever incremented, so the totals
   * in the log keep growing from run to run.
   */
  private int _errorCount = 0;
  
  /**
   * Set only after updateIndexes returns without throwing, so it stays unchanged, and is null
   * before the first success, when a run fails.
   */
  private Date _lastUpdatedByThisTask;
  
  public IndexUpdateTask(){
  }
  
  public Date getLastUpdatedByThisTask(){
    return _lastUpdatedByThisTask;
  }
  
  public int getErrorCount()
  {
    return _errorCount;
  }
  
  /**
   * The value must be positive because the row count is taken modulo it; with 500, commits happen
   * at handled rows 500, 1000 and so on.
   */
  public void setFrequency(int frequency)
  {
    _frequency = frequency ;
  }
  
  /**
   * Executes the work for this update task. 
   */
  @Override
  public void runTask(){
    SingletonManager.execute(this);
  }
  
  /**
   * Executes the work for this update task. May only be executed from the SingletonManager.
   */
  @Override
  public void execute() throws Exception{
    updateIndexes();
    _lastUpdatedByThisTask = new Date();
  }
  
  public void updateIndexes() throws Exception{
    Connection con = null;
    try {
      con = ConnectionManager.getDefaultConnection();
      // Auto-commit is off so each row deletion stays in one transaction with the index writes and
      // becomes durable only through the explicit commits in executeInternal.
      con.setAutoCommit(false);
      executeInternal(con);
    } catch (ConnectionNotAvailableException e2) {
      FullTextSearchException fte = new FullTextSearchException(e2);
      LogServiceFactory.getInstance().logError("The Lucene indexing process encounted exception of " + e2.getMessage(), fte);
    }
    finally {
      // Runs even when getDefaultConnection threw, in which case con is still null.
      ConnectionManager.releaseDefaultConnection(con);
    }
  }
  
  private void executeInternal(Connection con) throws Exception{
    String getEvents = "select document_type, document_id, event_type, event_date from ft_index_update_event order by document_type, document_id, event_type, event_date";
    PreparedStatement stmt = null;
    ResultSet rs = null;
    
    try {
      //the query result will be put in ascending order of document_type/ document_id, so all events
      //of a single document come one after another.
      IndexEvent event = null;
      // Starts with null type and id, so the first row does not match it and is handled.
      IndexEvent lastEvent = new IndexEvent();
      
      // An updatable cursor is needed for rs.deleteRow, and holding cursors over commit keeps it
      // open across the periodic con.commit calls inside the loop.
      stmt = con.prepareStatement(getEvents, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE, ResultSet.HOLD_CURSORS_OVER_COMMIT);
      rs = stmt.executeQuery();
      
      FullTextSearchService ftss = FullTextSearchServiceFactory.getInstance();            
      int iteration = 0;
      
      while(rs.next()){
        // Counts every row read, including skipped repeats of the same document.
        iteration++;
        
        event = new IndexEvent();
        event.setDocType(rs.getString("document_type"));
        event.setDocId(rs.getString("document_id"));
        event.setEventType(FullTextSearchServiceImpl.FullTextEventType.fromString(rs.getString("event_type")));
      
        try{
          //the event that has been scanned, won't be scanned again anyway either in the subsequent execution of updateIndexes method or
          //in the case where this TimerTask function is scheduled to run in a different application server node other than the one that manipulates documents
          rs.deleteRow();
           
          //only when processing a new document id that belongs to the same doc type or a new doc type, the updater will handle it.
          //and there is no need to process the same event type twice for a single CUD operation.
          if(!event.getDocId().equals(lastEvent.getDocId()) || !event.getDocType().equals(lastEvent.getDocType())){          
            DocTypeHandler handler = ftss.getDocTypeHandler(event.getDocType());
            if(null == handler){
              // A document type without a registered handler aborts only this row, through the
              // catch below.
              throw new InstantiationException("No doctype handler registered for " + event.getDocType());
            }
            
            // Handlers of different types that name the same index share one updater and so one
            // IndexWriter.
            IndexUpdaterImpl indexUpdater = this.getIndexUpdater(ftss,handler.getIndexName());
                    
            // Only the first event of each document is acted on; later rows of that document,
            // which the sort places right after it, are deleted without being handled.
            switch(event.getEventType()){
              case Delete:
                handler.doDelete(event.getDocId(), indexUpdater);
                break;
              case Insert:
                handler.doInsert(event.getDocId(), indexUpdater);
                break;
              case Update:
                handler.doUpdate(event.getDocId(), indexUpdater);
            }
                
            //periodically commit the processed events and the index changes
            if (iteration % _frequency == 0) {
              con.commit();
              commitIndexes();
            }
          }      
        }catch (Exception e) {
          // The row was already deleted and is committed with the rest, so a failed event is
          // logged here and not retried, and the loop moves on.
          _errorCount ++;
          LogServiceFactory.getInstance().logError("Error number " + _errorCount + ": Could not process " + event.getDocType() + " type document " + event.getDocId() + 
            " as event type of " + event._eventType + " due to \"" + e.getMessage() + "\"", e);
        }
        
        // Updated even after a failure, so further rows of a document whose first event failed are
        // still skipped.
        lastEvent = event;
      }
    } catch (Exception e) {
      // Errors outside a single row, such as the query failing, are counted, logged and rethrown
      // wrapped, while the finally block still commits and closes.
      _errorCount ++;
      LogServiceFactory.getInstance().logError("Error number " + _errorCount + ": The Lucene indexing process encountered exception of \"" + e.getMessage() + "\"", e);
      throw new FullTextSearchException(e);
    } finally {
      LogServiceFactory.getInstance().logInfo("The full text search indexing process has been finished with " + _errorCount + " error(s).");
      // Commits the remaining deletions and index changes whether or not the loop finished, then
      // optimizes and closes every writer opened this run.
      con.commit();
      commitIndexes();
      optimizeAndCloseIndexes();
      DbUtil.closeResultSet(rs);
      DbUtil.closeStatement(stmt);
    }
  }
  
  private IndexUpdaterImpl getIndexUpdater(FullTextSearchService ftss, String indexName) throws CorruptIndexException, LockObtainFailedException, IOException{
    IndexUpdaterImpl indexUpdaterImpl = _indexUpdaterLookupMap.get(indexName);
    // Opening a new updater fails when the index directory already holds a write lock, as the
    // IndexUpdaterImpl constructor checks.
    if(indexUpdaterImpl == null){
      Index index = ftss.getIndex(indexName);
      
      indexUpdaterImpl = new IndexUpdaterImpl((IndexImpl)index);
      _indexUpdaterLookupMap.put(indexName, indexUpdaterImpl);
    }
    
    return indexUpdaterImpl;
  }
  
  private void commitIndexes() throws CorruptIndexException, LockObtainFailedException, IOException, 
                                      VirtualSystemException, PersistenceException, UnsetContextException, InitializationException{
    for(IndexUpdaterImpl indexUpdateImpl : _indexUpdaterLookupMap.values()){
      // Only updaters with pending adds or deletes are committed and announce a refresh, so
      // untouched indexes trigger no searcher reload.
      if(indexUpdateImpl.hasUpdate()){
        indexUpdateImpl.commit();
        refreshCache(indexUpdateImpl.getIndexImpl());
      }
    }
  }
  
  private void optimizeAndCloseIndexes() throws FullTextSearchException{
    int errorCount = 0;
    String indexName = null;
    
    // The explicit iterator lets each successfully closed entry be removed while iterating; one
    // that fails stays in the map and the loop goes on to the next index.
    for(Iterator<String> itrKeys = _indexUpdaterLookupMap.keySet().iterator(); itrKeys.hasNext();){
      try{        
        indexName = itrKeys.next();
        
        IndexUpdaterImpl indexUpdater = _indexUpdaterLookupMap.get(indexName);
        indexUpdater.optimize();
        indexUpdater.close();
        
        itrKeys.remove();
      }catch(Exception e){
        errorCount ++;
        _errorCount ++;
        LogServiceFactory.getInstance().logError("Error number " + _errorCount + ": The index " + indexName + " cannot be optimized and/or closed" , e);
      }
    }
    
    // Failures are counted locally so that a single exception reports them after every index has
    // been tried.
    if (errorCount > 0) {
      throw new FullTextSearchException("Exception(s) encounted during index optimizing/closing");
    }
  }
  
  private void refreshCache(IndexImpl indexImpl) throws VirtualSystemException, PersistenceException,
  UnsetContextException, InitializationException{
    ContextManager cMgr = ContextManagerFactory.getInstance();

    // Needs a current context, whose virtual installation selects the persistence manager that
    // sends the notification.
    VirtualInstallation vInst = cMgr.getContext().getVirtualInstallation();

    BbPersistenceManager bbpm = BbPersistenceManager.getInstance(vInst);

    // The key is index_searcher: followed by the index name, for example index_searcher:myIndex,
    // addressed to IndexSearcherCacheListener.
    bbpm.notifyCache(IndexSearcherCacheListener.class.getName(),
        "index_searcher:" + indexImpl.getName());
  }
  
  @Override
  public int getInterval(){
    return _delayInterval;
  }
  
  @Override
  public String getLockId(){
    // The same constant for every instance, returned as this operation's lock id.
    final String taskName = "bb.fulltextsearch.indexprocessor";
    return taskName; 
  }
  
  /**
   * Holder for one event row; event_date only orders the query and is not stored.
   */
  private static class IndexEvent{
    private String _docType;
    private String _docId;
    private FullTextSearchServiceImpl.FullTextEventType _eventType;
    
    public String getDocId(){
      return _docId;
    }
    public void setDocId(String id){
      _docId = id;
    }
    
    public FullTextSearchServiceImpl.FullTextEventType getEventType(){
      return _eventType;
    }
    public void setEventType(FullTextSearchServiceImpl.FullTextEventType type){
      _eventType = type;
    }
    
    public String getDocType(){
      return _docType;
    }
    public void setDocType(String type){
      _docType = type;
    }
  }
}
