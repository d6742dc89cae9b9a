package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.Message;
import blackboard.db.BbDatabase;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheProperties;
import blackboard.platform.log.LogServiceFactory;

import java.util.List;

import net.sf.ehcache.Element;

/**
 * 
 * This is a cache for saving message lists for the Discussion Board.
 *
 */
public final class DiscussionBoardCache   
{
  /**
   * The single lazily created instance, guarded by the synchronized getInstance.
   */
  private static DiscussionBoardCache dbCache = null;
  private static String COLLECT_MSGLIST_FILTERED_PREFIX = "dbcollect.filtered:";
  private static String COLLECT_MSGLIST_PREFIX = "dbcollect:";
  private static String VIRTUAL_INSTALLATION =  "vi:bbuid:";
  public static final String CACHE_NAME = "dbCache";
  
  private String _viUID = null;

  /**
   * Every key carries the installation UID, so entries from different installations sharing a
   * cache do not collide.
   */
  private DiscussionBoardCache()
  {
    CacheEh cache = CacheEh.getInstance();
    
    try
    {
      // If this lookup or the cache registration fails, the error is only logged. _viUID may then
      // stay null, which gives keys containing "null".
      _viUID = BbDatabase.getDefaultInstanceName();
    
      // Create an instance of cache properties
      CacheProperties cp =
        new CacheProperties(CACHE_NAME);

      // Register the cache with its properties
      cache.addCache(CACHE_NAME, cp.getCacheProperties());  
    }
    catch(Exception e)
    {
      LogServiceFactory.getInstance().logError("Problem instantiating Discussion Board Cache", e);
    }
  }

  /**
   * Synchronized so that concurrent first calls create only one instance.
   */
  public synchronized static DiscussionBoardCache getInstance() 
  {
    if (dbCache == null) 
    {
       dbCache = new DiscussionBoardCache();
    }
    return dbCache;
  }
      
  /**
   * Retrieves a list of filtered messages based on the key (id) you pass in.
   * 
   * @param id Key of the cache entity to retrieve.
   * @return List of Message objects based on the key - returns null if nothing is found
   * @throws Exception
   */
  public List<Message> getFilteredMsgListById(String id) throws Exception
  {
    Element el  = null;
		
    try
    {  
      // Key layout is "vi:bbuid:" + UID + ":" + prefix + id. For example, UID "bb" and id "s1"
      // give "vi:bbuid:bb:dbcollect.filtered:s1". The put and flush methods must build the
      // identical string.
      el = CacheEh.getInstance().getCacheEntry(CACHE_NAME, VIRTUAL_INSTALLATION+_viUID+":"+COLLECT_MSGLIST_FILTERED_PREFIX + id);
    }
    catch (Exception e)
    {
      throw e;
    }
    
    if (el != null)
    {
      // An unchecked cast: the entry is assumed to be the list stored by putFilteredMsgsInCache.
      List<Message> result = (List<Message>)el.getObjectValue();
      return result;
    }
	  
    return null;
  }

  /**
   * Retrieves a list of messages based on the key (id) you pass in.
   * 
   * @param id Key of the cache entity to retrieve.
   * @return List of Message objects based on the key - returns null if nothing is found
   * @throws Exception
   */
  public List<Message> getMsgListById(String id) throws Exception
  {
    Element el  = null;
		
    try
    {
      // The plain and filtered lists for one session use different prefixes, so the two are never
      // confused.
      el = CacheEh.getInstance().getCacheEntry(CACHE_NAME, VIRTUAL_INSTALLATION+_viUID+":"+COLLECT_MSGLIST_PREFIX + id);
    }
    catch (Exception e)
    {
      throw e;
    }
    
    if (el != null)
    {
      List<Message> result = (List<Message>)el.getObjectValue();
      return result;
    }
	  
    return null;
  }
    

  /**
   * Puts the list of messages that have been filtered in the cache. The id is associated with the 
   * SessionID.
   * @param id Identifier for the List of messages. this is the sessionID
   * @param filteredMessages List of filtered messages
   */
  public void putFilteredMsgsInCache(String id, List<Message> filteredMessages)
  {
    String cacheKey = VIRTUAL_INSTALLATION + _viUID + ":" + COLLECT_MSGLIST_FILTERED_PREFIX +id;
    // A failed put is only logged, so callers cannot tell whether caching succeeded.
    try
    {
      CacheEh.getInstance().putEntryInCache(CACHE_NAME, cacheKey, filteredMessages);
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Error putting filtered messages in cache", e);
    }
  }
  
  /**
   * Puts the list of messages in the cache. The id is associated with the 
   * SessionID.
   * @param id Identifier for the List of messages. this is the sessionID
   * @param messages List of messages
   */
  public void putMsgsInCache(String id, List<Message> messages)
  {
    String cacheKey = VIRTUAL_INSTALLATION + _viUID + ":" + COLLECT_MSGLIST_PREFIX+id;
    try
    {
      CacheEh.getInstance().putEntryInCache(CACHE_NAME, cacheKey, messages);
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Error putting messages in cache", e);
    }
  }

  
  /**
   * Removes only the unfiltered list for this id. The filtered list must be flushed separately.
   */
  public void flushMsgListBySessionId(String id)
  {
    try
    {
      CacheEh.getInstance().flushEntry(CACHE_NAME, VIRTUAL_INSTALLATION +_viUID + ":" + COLLECT_MSGLIST_PREFIX+id);
    }
    catch(Exception e)
    {
      LogServiceFactory.getInstance().logError("Error flushing messages from cache", e);
    }      
  }

  public void flushFilteredMsgListBySessionId(String id)
  {
    try
    {
      CacheEh.getInstance().flushEntry(CACHE_NAME, VIRTUAL_INSTALLATION + _viUID + ":" + COLLECT_MSGLIST_FILTERED_PREFIX+id);
    }
    catch(Exception e)
    {
      LogServiceFactory.getInstance().logError("Error flushing filtered messages from cache", e);
    }
  }
  
  /**
   * Changes the key namespace for all later calls. Entries stored under the old UID are no longer
   * reachable.
   */
  public void setVIBbUID(String viUID)
  {
    _viUID = viUID;
  }
}
