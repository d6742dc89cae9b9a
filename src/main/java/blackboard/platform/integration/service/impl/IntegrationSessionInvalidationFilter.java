package blackboard.platform.integration.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.service.LmsProviderFactory;
import blackboard.platform.integration.service.UserIntegrationManagerExFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.platform.session.SessionInvalidationFilter;
import blackboard.platform.session.impl.BbSessionManagerServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Class IntegrationSessionInvalidationFilter. 
 */
public class IntegrationSessionInvalidationFilter implements SessionInvalidationFilter
{

  /**
   * Created lazily on first use by getBbSessionManagerService and then reused.
   */
  private BbSessionManagerServiceImpl _sessionManager;

  /**
   * The filter will call out to the authentication provider to check that sessions are valid
   * based on the user's activity in the LMS. The session list that is passed in will be updated
   * to reflect that valid sessions should not be removed.
   * 
   * @param invalidSessions a list of invalid sessions
   * @return the remaining invalid sessions
   */
  @Override
  public List<BbSession> filterInvalidSessions(List<BbSession> invalidSessions)
  {
    // check which users are still active
    List<BbSession> validSessions = checkHeartbeats(invalidSessions);
    
    // about to remove sessions so
    // keep all the valid session alive
    keepAlive(validSessions);
    
    // now we can remove
    return removeValidSessions(invalidSessions, validSessions);
  }
  
  /**
   * Check heartbeats.
   * 
   * @param sessions the sessions to check
   * @return the sessions whose users are still active in their integrations
   */
  private List<BbSession> checkHeartbeats(List<BbSession> sessions)
  {
    Map<Id, Set<Id>> userIdMap = convertToUserListPerIntegration(sessions);
        
    List<BbSession> liveSessions = new ArrayList<BbSession>();
    
    // for each integration, get the active userId's
    for (Map.Entry<Id, Set<Id>> integration : userIdMap.entrySet())
    {
      Set<Id> idList = integration.getValue();
      // Skips integrations with no users, so no provider is ever called with an empty set.
      if (idList == null || idList.isEmpty())
        continue;

      Id integrationId = integration.getKey();
      Set<Id> activeUsers = LmsProviderFactory.getAuthenticationProvider(integrationId).checkActivity(idList);
      
      if (activeUsers != null && activeUsers.size() > 0)
        convertToBbSessions(activeUsers, sessions, liveSessions);
    }
    
    return liveSessions;
  }
  
  private Map<Id, Set<Id>> convertToUserListPerIntegration(List<BbSession> bbSessions)
  {
    Map<Id, Set<Id>> userMap = new HashMap<Id, Set<Id>>();
    
    for (BbSession session : bbSessions)
    {
      Id userId = session.getUserId();
      // Sessions without a user have no integrations and are never checked, so they always stay
      // invalid.
      if (!userId.equals(Id.UNSET_ID))
      {
        try
        {
          List<Id> allIntegrations = UserIntegrationManagerExFactory.getInstance().getAllIntegrationIdsByUserId(userId, true);
          addUserToLists(userId, allIntegrations, userMap);         
        }
        catch (PersistenceException e)
        {
          // A lookup failure for one user is logged and skipped, so that user's sessions stay
          // invalid while the others are still checked.
          LogServiceFactory.getInstance().logError("Exception while getting integration ids for user: " + userId, e);
        }
      }
    }
    return userMap;    
  }
  
  private void addUserToLists(Id userId, List<Id> integrations, Map<Id, Set<Id>> lists)
  {
    for (Id integrationId : integrations)
    {
      Set<Id> userIdList = null;
      if (lists.containsKey(integrationId))
      {
        userIdList = lists.get(integrationId);
      }
      else
      {
        userIdList = new HashSet<Id>();
      }
      
      userIdList.add(userId);
      // Putting the set back is harmless for an existing key and required when the set was just
      // created.
      lists.put(integrationId, userIdList);
    }
  }
  
  private void convertToBbSessions(Set<Id> activeUserIds, List<BbSession> sessions, List<BbSession> liveSessions)
  {
    for (Id userId : activeUserIds)
    {
      for (BbSession session : sessions)
      {
        Id bbUserId = session.getUserId();
        // Every session of an active user is kept alive, each once even when the user is active
        // in more than one integration.
        if (userId.equals(bbUserId) && !liveSessions.contains(session))
        {
          liveSessions.add(session);
        }
      }
    }
  }
  
  private void keepAlive(List<BbSession> validSessions)
  {
    Iterator<BbSession> iter = validSessions.iterator();
    while(iter.hasNext())
    {
      BbSession session = iter.next();
      
      String sessionIdMD5 = session.getBbSessionIdMd5();
      try
      {
        getBbSessionManagerService().loadSession(sessionIdMD5, false);
      }
      catch (PersistenceException e)
      {
        LogServiceFactory.getInstance().logError("Exception while keeping session alive: " + session, e);
        // Iterator removal is needed here; removing from the list directly while iterating would
        // throw ConcurrentModificationException.
        iter.remove();
      }
    }
  }
  
  /**
   * Removes the valid sessions from the invalid session list and returns that list
   * 
   * @param invalidSessions
   * @param validSessions
   * @return the updated invalid session list
   */
  private List<BbSession> removeValidSessions(List<BbSession> invalidSessions, List<BbSession> validSessions)
  {
    // Relies on BbSession equality; the caller's list is changed in place and returned.
    invalidSessions.removeAll(validSessions);
    return invalidSessions;
  }
  
  protected BbSessionManagerServiceImpl getBbSessionManagerService()
  {
    if (_sessionManager == null)
    {
      _sessionManager = (BbSessionManagerServiceImpl)BbSessionManagerServiceFactory.getInstance();
    }
    
    return _sessionManager;
  }
}
