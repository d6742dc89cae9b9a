/*
 * Backs the web-service admin API by reading and writing services, clients, per-operation
 * restrictions, IP filters, tool entitlements, sessions, one-time passwords and signed inbound
 * tickets through their DAOs. Most methods that change configuration persist first and then call
 * reloadOtherNodes, which stamps a registry timestamp and clears the local last-change marker.
 * Filter and operation methods turn a service or client name into an integer primary key, where 0
 * means not found. Uploaded service archives are copied into a repository directory, and
 * checkWebserviceDeployment mirrors them into POJO or services deployment directories. Tool
 * entitlements are cached per client in a static map that every instance shares.
 */
package blackboard.platform.ws.impl;

import blackboard.data.registry.SystemRegistryUtil;
import blackboard.db.logging.Logger;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.proxytool.ProxyToolManagerFactory;
import blackboard.platform.proxytool.ProxyToolUtil;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.ws.IpFilter;
import blackboard.platform.ws.PerService;
import blackboard.platform.ws.SessionVO;
import blackboard.platform.ws.WebserviceConfiguration;
import blackboard.platform.ws.WebserviceLogger;
import blackboard.platform.ws.WsClient;
import blackboard.platform.ws.WsIpFilter;
import blackboard.platform.ws.WsOnetimePassword;
import blackboard.platform.ws.WsOperations;
import blackboard.platform.ws.WsService;
import blackboard.platform.ws.WsServiceManager;
import blackboard.platform.ws.WsSession;
import blackboard.platform.ws.WsToolEntitlements;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * A manager for performing common operations on the Webservice datamodel objects without having to use all of
 * the DAOs. Note that modifying operations trigger reloading on all other nodes by updating the system registry parameter
 * <code>webservices_last_config_change</code>.
 */
public class WsServiceManagerImpl implements WsServiceManager
{
  /**
   * Path appended to the Blackboard directory from ConfigurationService where deployed .aar
   * archives go; with '/' as separator it reads /webapps/ws/WEB-INF/services, and it is joined to
   * that directory by string concatenation.
   */
  private static String SERVICES_DEPLOYMENT_DIR = File.separator + "webapps" + File.separator + "ws" + File.separator + "WEB-INF" + File.separator + "services";
  /**
   * Same kind of path, for deployed .jar files in the POJO directory.
   */
  private static String POJO_DEPLOYMENT_DIR = File.separator + "webapps" + File.separator + "ws" + File.separator + "WEB-INF" + File.separator
      + "pojo";
  
  /**
   * Shared logger for the instance methods and getWebserviceNameForFileName;
   * checkWebserviceDeployment calls WebserviceLogger.getInstance() itself each time.
   */
  private static final WebserviceLogger LOG = WebserviceLogger.getInstance();
  
  /**
   * Creates a new service from the proposed service settings.
   * 
   * @param perService
   *          service settings
   * @return WS_SERVICE object
   */
  public WsService createService(PerService perService)
  {
    WsService wsService = new WsService();
    wsService.setServiceName(perService.serviceName);
    wsService.setActiveFlag(perService.active);
    wsService.setDiscoverableFlag(perService.isDiscoverable);
    
    // None maps to OFF, Common to COMMON, and any other log type to INDIVIDUAL. perService.logging
    // must be non-null, since equals is called on it.
    if (perService.logging.equals(PerService.LogType.None))
      wsService.setLoggingType(WsService.LogType.OFF);
    else if (perService.logging.equals(PerService.LogType.Common))
      wsService.setLoggingType(WsService.LogType.COMMON);
    else
      wsService.setLoggingType(WsService.LogType.INDIVIDUAL);
    
    // Debug, Info and Warning map to the matching level, and every other verbosity falls through
    // to ERROR. verbosity must be non-null.
    if (perService.verbosity.equals(Logger.Verbosity.Debug))
      wsService.setLoggingLevel(WsService.LogLevel.DEBUG);
    else if (perService.verbosity.equals(Logger.Verbosity.Info))
      wsService.setLoggingLevel(WsService.LogLevel.INFORMATION);
    else if (perService.verbosity.equals(Logger.Verbosity.Warning))
      wsService.setLoggingLevel(WsService.LogLevel.WARNING);
    else
      wsService.setLoggingLevel(WsService.LogLevel.ERROR);
    
    wsService.setSslRequiredFlag(perService.isSslRequired);
    wsService.setDeleteableFlag(perService.isDeleteable);
    
    if (perService.pathToJar != null)
    {
      // Keeps only what follows the last uploaded_ws_ marker, the prefix that
      // getWebserviceFilename adds. For example, /repo/uploaded_ws_Grades.jar gives Grades.jar.
      // The marker must start at index 2 or later, so a path that lacks it or starts with it
      // leaves the filename unset.
      int index = perService.pathToJar.lastIndexOf("uploaded_ws_");
      if (index > 1)
        wsService.setUploadedWsFilename(perService.pathToJar.substring(index + "uploaded_ws_".length()));
    }
    
    // A missing default restriction, or AllowAny, lets any caller use the service; every other
    // restriction type limits the whole service to tools.
    if (null != perService.defaultRestrict && perService.defaultRestrict != PerService.RestrictionType.AllowAny)
      wsService.setAuthRestrictionInd(WsService.AuthRestrictionType.TOOL);
    else
      wsService.setAuthRestrictionInd(WsService.AuthRestrictionType.ANY);
    
    // The row is written before reloadOtherNodes bumps the change timestamp, so the timestamp
    // change follows the stored data.
    WsServiceDAO.get().persist(wsService);
    reloadOtherNodes();
    
    return wsService;
  }
  
  /**
   * Loads all services.
   * 
   * @return list of services
   */
  public List<WsService> getAllServices()
  {
    return WsServiceDAO.get().loadAll();
  }
  
  /**
   * Loads a service with proposed service name.
   * 
   * @param serviceName
   * @return the service, or null on failure
   */
  public WsService getServiceByName(String serviceName)
  {
    // A PersistenceException is logged and swallowed, so null stands for both a missing service
    // and a load failure; getWebservicePK1 turns either case into 0.
    try
    {
      return WsServiceDAO.get().loadByName(serviceName);
    }
    catch (PersistenceException e)
    {
      LOG.logError("getServiceByName: error loading " + serviceName, e);
    }
    
    return null;
  }
  
  /**
   * Loads a service by its ID.
   * 
   * @param id
   * @return WS_SERVICE with the proposed ID if found, null otherwise
   */
  public WsService getServiceById(Id id)
  {
    try
    {
      return WsServiceDAO.get().loadById(id);
    }
    catch (PersistenceException e)
    {
      // id must be non-null here, because its external string is built for the message.
      LOG.logError("Failed to load a webservice by id " + id.toExternalString(), e);
      return null;
    }
  }
  
  public List<WsClient> loadClients()
  {
    // Only the runtime PersistenceRuntimeException is caught here, unlike the checked exception in
    // the other loaders; on failure the caller gets null, not an empty list.
    try
    {
      return WsClientDAO.get().loadAll();
    }
    catch (PersistenceRuntimeException e)
    {
      LOG.logError("loadClients: error loading list of clients", e);
      return null;
    }
  }
  
  public WsClient getClientByIntId(Integer id)
  {
    try
    {
      // Wraps the raw integer key as a WsClient Id and delegates to getClientById; id must be
      // non-null because intValue is called on it.
      return getClientById(Id.generateId(WsClient.DATA_TYPE, id.intValue()));
    }
    catch (PersistenceException pe)
    {
      LOG.logError("getClientByIntId: Failed to generated id for " + id, pe);
      return null;
    }
  }
  
  public WsClient getClientById(Id id)
  {
    try
    {
      return WsClientDAO.get().loadById(id);
    }
    catch (PersistenceException e)
    {
      LOG.logError("getClientById: error loading " + id, e);
      return null;
    }
  }
  
  public WsClient getClientByName(String vendor, String program)
  {
    try
    {
      // Clients are identified by the vendor and program pair; getClientPK1, and through it the
      // client IP-filter methods, rely on this lookup.
      return WsClientDAO.get().loadByProgram(vendor, program);
    }
    catch (PersistenceException e)
    {
      LOG.logError("getClientByName: error loading " + vendor + "." + program, e);
      return null;
    }
  }
  
  /**
   * Updates a service's properties.
   * 
   * @param wsService
   */
  public WsService updateService(WsService wsService)
  {
    // Persists, then writes the reload stamp; the argument itself is returned, not a reloaded
    // copy.
    WsServiceDAO.get().persist(wsService);
    
    reloadOtherNodes();
    
    return wsService;
  }
  
  public WsService updateService(WsService wsService, List<IpFilter> ipfilters) throws PersistenceException
  {
    // The service is saved before its filters because updateIpFilters finds the service by name.
    // Both steps call reloadOtherNodes, so the timestamp is written twice.
    updateService(wsService);
    updateIpFilters(wsService.getServiceName(), ipfilters);
    return wsService;
  }
  
  public boolean doesServiceExist(String serviceName)
  {
    try
    {
      // Errors are logged and reported as false, which is the same answer as for a service that
      // does not exist.
      return WsServiceDAO.get().doesServiceExists(serviceName);
    }
    catch (PersistenceException e)
    {
      LOG.logError("failed in doesServiceExist " + serviceName, e);
    }
    return false;
  }
  
  public void updateIpFilters(String webservice, List<IpFilter> ipFilters) throws PersistenceException
  {
    // 0 is the not-found result of getWebservicePK1; in that case nothing is deleted or written
    // and no reload stamp is set.
    int pk1 = getWebservicePK1(webservice);
    if (pk1 == 0)
    {
      LOG.logError("updateIpFilters: webservice " + webservice + " not found - not saving filters");
      return;
    }
    
    // Filters are replaced as a whole: every existing filter of this service is deleted first, so
    // the list passed in becomes the complete set.
    WsIpFilterDAO.get().deleteAllByWebserviceFk(pk1);
    
    // Null and an empty list are treated alike and leave the service with no filters.
    if (ipFilters == null || ipFilters.size() == 0)
    {
      reloadOtherNodes();
      return; // we have removed all filters, none is a valid filter state
    }
    
    Iterator<IpFilter> i = ipFilters.iterator();
    // Running position handed to getDbObject, 0 for the first filter, 1 for the second and so on,
    // in list order.
    int wsI = 0;
    while (i.hasNext())
    {
      IpFilter filter = i.next();
      // The service key goes in the second argument and the client key is null, the reverse of
      // updateClientIpFilters.
      WsIpFilter wsIpFilter = filter.getDbObject(wsI, pk1, null);
      WsIpFilterDAO.get().persist(wsIpFilter);
      wsI++;
    }
    reloadOtherNodes();
  }
  
  public void updateClientIpFilters(String vendor, String program, List<IpFilter> ipFilters) throws PersistenceException
  {
    // Same replace-all scheme as updateIpFilters, keyed by the client's vendor and program.
    int pk1 = getClientPK1(vendor, program);
    if (pk1 == 0)
    {
      LOG.logError("updateClientIpFilters: client program " + vendor + "." + program + " not found - not saving filters");
      return;
    }
    
    WsIpFilterDAO.get().deleteAllByClientFk(pk1);
    
    if (ipFilters == null || ipFilters.size() == 0)
    {
      reloadOtherNodes();
      return; // we have removed all filters, none is a valid filter state
    }
    
    Iterator<IpFilter> i = ipFilters.iterator();
    int wsI = 0;
    while (i.hasNext())
    {
      IpFilter filter = i.next();
      // Client key in the third argument, service key null.
      WsIpFilter wsIpFilter = filter.getDbObject(wsI, null, pk1);
      WsIpFilterDAO.get().persist(wsIpFilter);
      wsI++;
    }
    reloadOtherNodes();
  }
  
  /**
   * Stores the current time in milliseconds as a decimal string under the registry key, then
   * clears the last-change marker held by WebserviceConfiguration.
   */
  private void reloadOtherNodes()
  {
    SystemRegistryUtil.setString("webservices_last_config_change",
        System.currentTimeMillis() + "");
    WebserviceConfiguration.clearLastChange();
  }
  
  public void setSessionSecret(String secret)
  {
    // Each registry setter stores one value and then writes the reload stamp, the same as other
    // configuration changes.
    SystemRegistryUtil.setString("webservices_session_secret", secret);
    reloadOtherNodes();
  }
  
  public void setAllowUnknownClients(boolean allowUnknown)
  {
    SystemRegistryUtil.setBoolean("webservices_allow_unknown_clients", allowUnknown);
    reloadOtherNodes();
  }
  
  public void setToolRegistrationPassword(String toolRegPassword)
  {
    SystemRegistryUtil.setString("webservices_tool_registration_password", toolRegPassword);
    reloadOtherNodes();
  }
  
  public void setExposeToolConsumerProfile(boolean exposeToolConsumerProfile)
  {
    SystemRegistryUtil.setBoolean("webservices_expose_tool_consumer_profile", exposeToolConsumerProfile);
    reloadOtherNodes();
  }
  
  public List<IpFilter> getClientIpFilters(String vendor, String program)
  {
    // Returns null for an unknown client, for no stored filters and for a read error alike, so the
    // result alone does not tell these cases apart.
    int pk1 = getClientPK1(vendor, program);
    if (pk1 == 0)
    {
      LOG.logError("getClientIpFilters: client program " + vendor + "." + program + " not found - not loading filters");
      return null;
    }
    
    try
    {
      List<WsIpFilter> rawFilters = WsIpFilterDAO.get().loadAllByClientId(pk1);
      if (rawFilters == null || rawFilters.size() == 0)
        return null;
      
      // Each stored row is wrapped in an IpFilter, in the order the DAO list returns them.
      List<IpFilter> filters = new ArrayList<IpFilter>(rawFilters.size());
      
      Iterator<WsIpFilter> i = rawFilters.iterator();
      while (i.hasNext())
      {
        WsIpFilter rawFilter = i.next();
        filters.add(new IpFilter(rawFilter));
      }
      return filters;
    }
    catch (PersistenceException pe)
    {
      LOG.logError("getClientIpFilters: failed to read filters for " + vendor + "." + program, pe);
      return null;
    }
    
  }
  
  public List<IpFilter> getIpFilters(String webservice)
  {
    // Service-side mirror of getClientIpFilters, with the same null results for an unknown
    // service, no filters or a failure.
    int pk1 = getWebservicePK1(webservice);
    if (pk1 == 0)
    {
      LOG.logError("getIpFilters: webservice " + webservice + " not found - not loading filters");
      return null;
    }
    
    try
    {
      List<WsIpFilter> rawFilters = WsIpFilterDAO.get().loadAllByWebserviceId(pk1);
      if (rawFilters == null || rawFilters.size() == 0)
        return null;
      
      List<IpFilter> filters = new ArrayList<IpFilter>(rawFilters.size());
      
      Iterator<WsIpFilter> i = rawFilters.iterator();
      while (i.hasNext())
      {
        WsIpFilter rawFilter = i.next();
        filters.add(new IpFilter(rawFilter));
      }
      return filters;
    }
    catch (PersistenceException pe)
    {
      LOG.logError("getIpFilters: failed to read filters for " + webservice, pe);
      return null;
    }
    
  }
  
  /**
   * Builds a map from operation name to restriction for one service; null if the service is
   * unknown, has no operation rows, or the read fails.
   */
  public Hashtable<String, PerService.RestrictionType> getRestrictedOperations(String webservice)
  {
    int pk1 = getWebservicePK1(webservice);
    if (pk1 == 0)
    {
      LOG.logError("getInvalidOperations: webservice " + webservice + " not found - not loading invalid operations");
      return null;
    }
    
    try
    {
      List<WsOperations> rawOperations = WsOperationsDAO.get().loadAllByWebserviceId(pk1);
      if (rawOperations == null || rawOperations.size() == 0)
        return null;
      
      Hashtable<String, PerService.RestrictionType> operations = new Hashtable<String, PerService.RestrictionType>(rawOperations.size());
      
      Iterator<WsOperations> i = rawOperations.iterator();
      while (i.hasNext())
      {
        WsOperations rawFilter = i.next();
        PerService.RestrictionType restrict;
        // A disabled operation is Block whatever its stored auth indicator. setOperationStatus
        // stores Block as disabled plus DEFAULT, so a round trip gives Block back.
        if (!rawFilter.getEnabledFlag())
        {
          restrict = PerService.RestrictionType.Block;
        }
        else
        {
          // ANY maps to AllowAny, DEFAULT to AllowDefault, and any other indicator, TOOL included,
          // to AllowToolOnly.
          WsOperations.AuthRestrictionType opRestrict = rawFilter.getAuthRestrictionInd();
          if (opRestrict == WsOperations.AuthRestrictionType.ANY)
            restrict = PerService.RestrictionType.AllowAny;
          else if (opRestrict == WsOperations.AuthRestrictionType.DEFAULT)
            restrict = PerService.RestrictionType.AllowDefault;
          else
            restrict = PerService.RestrictionType.AllowToolOnly;
        }
        // If two rows share an operation name, the later one in the list replaces the earlier one
        // in the table.
        operations.put(rawFilter.getOperationName(), restrict);
      }
      return operations;
    }
    catch (PersistenceException pe)
    {
      LOG.logError("getInvalidOperations: failed to read filters for " + webservice, pe);
      return null;
    }
  }
  
  public void setOperationStatus(String webservice, String operation, PerService.RestrictionType restrict)
  {
    // Upserts one operation row: an existing row for this service and operation name is updated,
    // otherwise a new one is filled in.
    WsOperationsDAO dao = WsOperationsDAO.get();
    int pk1 = getWebservicePK1(webservice);
    if (pk1 == 0)
    {
      LOG.logError("Failed to set operation status for " + operation + " because " + webservice + " is not known");
      return;
    }
    WsOperations op = dao.loadByName(pk1, operation);
    if (op == null)
      op = new WsOperations();
    
    // Block is stored as enabled=false with DEFAULT. Any value other than Block, AllowAny and
    // AllowDefault, null included, is stored as enabled with TOOL.
    if (restrict == PerService.RestrictionType.Block)
    {
      op.setEnabledFlag(false);
      op.setAuthRestrictionInd(WsOperations.AuthRestrictionType.DEFAULT);
    }
    else
    {
      op.setEnabledFlag(true);
      if (restrict == PerService.RestrictionType.AllowAny)
        op.setAuthRestrictionInd(WsOperations.AuthRestrictionType.ANY);
      else if (restrict == PerService.RestrictionType.AllowDefault)
        op.setAuthRestrictionInd(WsOperations.AuthRestrictionType.DEFAULT);
      else
        op.setAuthRestrictionInd(WsOperations.AuthRestrictionType.TOOL);
    }
    
    // Name and service key are set even on a loaded row; for a new WsOperations this is where it
    // gets its identity before persist.
    op.setOperationName(operation);
    op.setWsServicePk1(pk1);
    dao.persist(op);
    reloadOtherNodes();
  }
  
  public void addClient(String clientVendorId, String clientProgramId, String password, String description, boolean available)
  {
    // New clients start with re-registration disallowed; the shared secret, description and
    // availability come from the caller.
    WsClient newClient = new WsClient();
    newClient.setProgramId(clientProgramId);
    newClient.setVendorId(clientVendorId);
    newClient.setSharedSecret(password);
    newClient.setDescription(description);
    newClient.setAllowReregisterInd(false);
    newClient.setAvailableInd(available);
    
    WsClientDAO.get().persist(newClient);
    reloadOtherNodes();
  }
  
  public void updateClient(WsClient wsClient)
  {
    WsClientDAO.get().persist(wsClient);
    reloadOtherNodes();
  }
  
  /**
   * Turns a service name into its integer primary key via ProxyToolUtil. 0 means not found or load
   * error, and each caller checks for it before touching filters or operations.
   */
  private int getWebservicePK1(String webservice)
  {
    WsService ws = getServiceByName(webservice);
    if (ws != null)
    {
      Id wsId = ws.getId();
      return ProxyToolUtil.getInstance().idToInteger(wsId);
    }
    return 0;
  }
  
  /**
   * Client counterpart of getWebservicePK1, with the same 0 sentinel that both client IP-filter
   * methods check.
   */
  private int getClientPK1(String vendor, String program)
  {
    WsClient cl = getClientByName(vendor, program);
    if (cl != null)
    {
      Id clId = cl.getId();
      return ProxyToolUtil.getInstance().idToInteger(clId);
    }
    return 0;
  }
  
  public void deleteClient(String clientExternalId) throws PersistenceException
  {
    // The external id string is parsed into a WsClient Id; anything thrown here reaches the caller
    // before anything is deleted.
    Id clid = Id.generateId(WsClient.DATA_TYPE, clientExternalId);
    // there may be a proxy tool installed with this client ID - if so, we have to delete it.
    
    try 
    {
      // Runtime failures while finding or deleting a linked proxy tool are only logged, so the
      // client row is still deleted afterwards.
      ProxyTool pt = ProxyToolManagerFactory.getInstance().loadToolByWsClientId(clid);
      if (pt != null)
        ProxyToolManagerFactory.getInstance().deleteTool(pt.getId());
    }
    catch (RuntimeException e)
    {
      LOG.logError("Failed to delete proxy tool.", e);
    }
    // If this delete throws, reloadOtherNodes is skipped.
    WsClientDAO.get().deleteById(clid);
    
    reloadOtherNodes();
  }
  
  /**
   * Per-client cache of all entitlement rows, both Tool and Ticket usage, shared by every instance
   * because it is static. Entries stay until clearEntitlementCache runs; registerEntitlements
   * writes only to the database.
   */
  private static Hashtable<Id, List<WsToolEntitlements>> cachedEntitlements = new Hashtable<Id, List<WsToolEntitlements>>();

  public static void clearEntitlementCache()
  {
    // Swaps in a new map instead of clearing the old one; lists already handed out are unaffected.
    cachedEntitlements = new Hashtable<Id, List<WsToolEntitlements>>();
  }
  
  public boolean registerEntitlements(Id clientId, String[] entitlements, WsToolEntitlements.UsageType usage) throws PersistenceException
  {
    // Replaces the client's entitlements for one usage type: rows of that usage are deleted first,
    // and rows of the other usage are kept.
    WsToolEntitlementsDAO dao = WsToolEntitlementsDAO.get();
    int clid = ProxyToolUtil.getInstance().idToInteger(clientId);
    dao.deleteAllForClient(clid, usage);
    
    HashSet<String> added = new HashSet<String>(); // skip duplicates so each entitlement is persisted only once
    // A null array skips the loop and leaves the client with no entitlements of this usage. For
    // example, {"a", "", "a", null, "b"} persists only a and b, skipping the null and empty
    // entries.
    for (int i = 0; entitlements != null && i < entitlements.length; i++)
    {
      String ent = entitlements[i];
      if (ent != null && ent.length() > 0)
      {
        if (!added.contains(ent))
        {
          WsToolEntitlements te = new WsToolEntitlements();
          te.setEntitlementUid(ent);
          te.setWsClientPk1(clid);
          te.setUsage(usage);
          dao.persist(te);
          added.add(ent);
        }
      }
    }
    // Returns true whenever it gets this far; persistence failures surface as exceptions, not as
    // false.
    reloadOtherNodes();
    return true;
  }
  
  public List<WsToolEntitlements> filterEntitlements(List<WsToolEntitlements> allEnts, WsToolEntitlements.UsageType usage)
  {
    // Always returns a new list, which is empty for null input; each entry's usage must be
    // non-null, since equals is called on it.
    List<WsToolEntitlements> ents = new ArrayList<WsToolEntitlements>();
    if (allEnts != null)
    {
      for (WsToolEntitlements ent:allEnts)
      {
        if (ent.getUsage().equals(usage))
          ents.add(ent);
      }
    }
    return ents;
  }

  public List<WsToolEntitlements> loadToolEntitlements(Id clientId)
  {
    // One DAO load per client fills the cache with both usage types; this method and
    // loadTicketEntitlements share that cached list and differ only in the usage they filter for.
    List<WsToolEntitlements> ents = cachedEntitlements.get(clientId);
    if (ents == null)
    {
      try
      {
        WsToolEntitlementsDAO dao = WsToolEntitlementsDAO.get();
        int clid = ProxyToolUtil.getInstance().idToInteger(clientId);
        ents = dao.loadByClientId(clid);
        cachedEntitlements.put(clientId, ents);
      }
      catch (PersistenceException pe)
      {
        // On failure nothing is cached, so the next call tries again, and this call returns an
        // empty list because filterEntitlements treats null as empty.
        LOG.logError("Failed to load tool entitlements for " + clientId, pe);
      }
    }
    return filterEntitlements(ents, WsToolEntitlements.UsageType.Tool);
  }

  public List<WsToolEntitlements> loadTicketEntitlements(Id clientId)
  {
    // Same cache path as loadToolEntitlements, filtered for Ticket usage.
    List<WsToolEntitlements> ents = cachedEntitlements.get(clientId);
    if (ents == null)
    {
      try
      {
        WsToolEntitlementsDAO dao = WsToolEntitlementsDAO.get();
        int clid = ProxyToolUtil.getInstance().idToInteger(clientId);
        ents = dao.loadByClientId(clid);
        cachedEntitlements.put(clientId, ents);
      }
      catch (PersistenceException pe)
      {
        LOG.logError("Failed to load tool entitlements for " + clientId, pe);
      }
    }
    return filterEntitlements(ents, WsToolEntitlements.UsageType.Ticket);
  }
  
  // encodes a userid so it can ride safely in a ticket
  private String encodeUserid(String originalUserid)
  {
    // Order matters: backslashes are doubled first, then each underscore becomes
    // backslash-underscore-backslash, then each colon becomes a double underscore, so the result
    // holds no colon. For example, a_b:c becomes a\_\b:c and then a\_\b__c.
    String enc = StringUtil.replace(originalUserid, "\\", "\\\\");
    enc = StringUtil.replace(enc, "_", "\\_\\");
    enc = StringUtil.replace(enc, ":", "__");
    
    return enc;
  }
  
  private String decodeUserid(String encodedUserid)
  {
    // Undoes encodeUserid in reverse order: double underscores back to colons,
    // backslash-underscore-backslash to underscore, doubled backslashes to single. For example,
    // a\_\b__c gives a\_\b:c and then a_b:c.
    String org = StringUtil.replace(encodedUserid, "__", ":");
    org = StringUtil.replace(org, "\\_\\", "_");
    org = StringUtil.replace(org, "\\\\", "\\");
    return org;
  }

  /**
   * validateInboundTicket multiplies this by 1000, giving a window of 300,000 ms after the issue
   * time.
   */
  private static final long TICKET_LIFETIME_SECONDS = 300; // 5 minutes

  public String generateInboundTicket()
  {
    // The issue time is read first; it becomes the first ticket field, which validateInboundTicket
    // checks against the lifetime.
    long now = System.currentTimeMillis();
    Context c = ContextManagerFactory.getInstance().getContext();
    Id me = c.getUserId();
    // With no logged-in user the literal N/A is returned. It has no colons, so
    // validateInboundTicket rejects it for not having seven parts.
    if (me == null || me.equals(Id.UNSET_ID))
      return "N/A";
    
    SessionVO session = new SessionVO(TICKET_LIFETIME_SECONDS);
    session.setLoginType("U");

    session.setUserId(me.getExternalString());
    session.setUserName(c.getUser().getUserName());

    // The username is encoded so that a colon in it cannot add fields when the ticket is split on
    // colons.
    String encodedUserid = encodeUserid(session.getUserName());
    
    // silentSign runs after the id and name are set and before getSignature is read into the
    // ticket string.
    session.silentSign();
    
    // Six colon-separated fields: issue time, unique id, user id, encoded username, end time and
    // signature. The MAC over this exact string is appended as the seventh.
    String baseTicket = now + ":" + session.getUniqueId() + ":" + session.getUserId() + ":" + encodedUserid + ":" + session.getEndTime() + ":" + session.getSignature();
    String mac = WebserviceConfiguration.getMac(baseTicket);
    return baseTicket + ":" + mac;
  }
  
  public SessionVO validateInboundTicket(String ticket)
  {
  	// Expects exactly the seven fields written by generateInboundTicket; any other count is logged
  	// and rejected.
  	String [] parts = ticket.split(":");
  	
  	if (parts.length != 7)
  	{
  	  LOG.logError("Invalid ticket provided '" + ticket + "'");
  		return null;
  	}
  	
  	String time = parts[0];
  	String uniqueId = parts[1];
  	String userId = parts[2];
  	String userName = parts[3];
  	String endTime = parts[4];
  	String signature = parts[5];
  	String mac = parts[6];
  	// The first six fields are joined again with colons to rebuild the string the MAC was computed
  	// over; a changed field gives a different MAC and the ticket is rejected.
  	String ticketData = time + ":" + uniqueId + ":" + userId + ":" + userName + ":" + endTime + ":" + signature;
  	String ticketMac = WebserviceConfiguration.getMac(ticketData);
  	if (!ticketMac.equals(mac))
  	{
  	  LOG.logError("Invalid mac in '" + ticket + "'");
  		return null;
  	}
  	
  	// Decoding comes only after the MAC check, because the MAC covers the encoded form.
  	userName = decodeUserid(userName);
  	
  	long now;
  	try
    {
  		now = System.currentTimeMillis();
  		// Expiry counts from the issue time, not the end time. A ticket issued at 1,000,000 ms has
  		// a deadline of 1,300,000 ms and fails once the clock passes it. A non-numeric time throws
  		// and is caught below.
  		long then = Long.valueOf(time).longValue() + (TICKET_LIFETIME_SECONDS*1000);
  		if (then < now)
  		{
        LOG.logError("Ticket has expired (" + then + "<" + now + ")");
        return null;
  		}
    }
    catch (Exception e)
    {
      LOG.logError("Failed to validate ticket timestamp '" + ticket + "'",e);
      return null;
    }
  	
  	long lEndTime = 0;
  	try
    {
      // The session end time must parse as a long; it is carried apart from the ticket's own
      // 300-second window.
      lEndTime = Long.valueOf(endTime).longValue();
    }
    catch (Exception e)
    {
      LOG.logError("Invalid end time '" + ticket + "'", e);
      return null;
    }
  	
  	// A new SessionVO is rebuilt from the ticket fields with login type U; its validate result
  	// decides whether the session or null is returned.
  	SessionVO session = new SessionVO();
  	session.setLoginType("U");
  	session.setUniqueId(uniqueId);
  	session.setUserId(userId);
  	session.setUserName(userName);
  	session.setEndTime(lEndTime);
  	session.setSignature(signature);
  	
  	if (session.validate())
  	{
  		return session;
  	}
  	return null;
  }
  
  public void saveSession(WsSession session)
  {
    // Sessions are saved without writing a reload stamp, unlike configuration changes.
    WsSessionDAO.get().persist(session);
  }
  
  public void deleteSession(String sessionId)
  {
    try
    {
      // A missing session, whether returned as null or thrown as KeyNotFoundException, is a silent
      // no-op; other persistence errors are logged and not rethrown.
      WsSession sess = loadSession(sessionId);
      if (sess != null)
        WsSessionDAO.get().deleteById(sess.getId());
    }
    catch (KeyNotFoundException ignore)
    {
      
    }
    catch (PersistenceException e)
    {
      LOG.logError("Failed to delete session " + sessionId, e);
    }
  }
  
  public WsSession loadSession(String sessionId) throws PersistenceException
  {
    // Unlike most loaders here, this one lets PersistenceException reach the caller.
    WsSession result = WsSessionDAO.get().loadBySessionId(sessionId);
    
    return result;
  }
  
  public List<WsSession> loadAllSessions()
  {
    return WsSessionDAO.get().loadAll();
  }
  
  public boolean validOnetimePassword(String password)
  {
    try
    {
      // Passwords are single-use: a matching row is deleted before true is returned, so a second
      // check with the same value finds nothing.
      WsOnetimePassword onetimePw = WsOnetimePasswordDAO.get().loadByPassword(password);
      if (onetimePw == null)
        return false;
      WsOnetimePasswordDAO.get().deleteById(onetimePw.getId());
      return true;
    }
    catch (KeyNotFoundException ign)
    {
      return false;
    }
    catch (PersistenceException e)
    {
      // A KeyNotFoundException wrapped as the cause counts as an unknown password and is not
      // logged; any other failure is logged, and both return false.
      Throwable t = e.getCause();
      if (!(t instanceof KeyNotFoundException))
        LOG.logError("Failed to validate onetime password",e);
      return false;
    }
  }
  
  public String generateOnetimePassword()
  {
    WsOnetimePassword password = new WsOnetimePassword();
    password.setCreationTime(Calendar.getInstance());
    // The password is a new UUID with each colon replaced by an underscore.
    password.setPassword(UuidFactory.createUuid().replace(":", "_"));
    WsOnetimePasswordDAO.get().persist(password);
    
    // Each new password triggers a purge of expired ones, so cleanup runs as part of generation.
    deleteExpiredOnetimePasswords();
        
    return password.getPassword();
  }
  
  public void deleteExpiredOnetimePasswords()
  {
    // Computed in int arithmetic: 6 * 3600 * 1000 = 21,600,000, well inside int range, then
    // widened to long.
    long lifetimeMs = 6 * 3600 * 1000; //6 hours timeout
    WsOnetimePasswordDAO.get().deleteExpired(lifetimeMs);
  }
  
  public WsService replaceWebserviceFile(File wsFile, String webserviceName, String uploadedWsFileName) throws FileSystemException
  {
    // For an existing service the old upload is retired first: the service is made inactive and
    // non-discoverable, and its stored filename is switched to the new upload before any file
    // work.
    WsService wsService = getServiceByName(webserviceName);
    if (wsService != null)
    {
      String filenameToReplace = wsService.getUploadedWsFilename();
      wsService.setActiveFlag(false);
      wsService.setDiscoverableFlag(false);
      wsService.setUploadedWsFilename(uploadedWsFileName);
      updateService(wsService);
      // The old repository file is deleted only when its name differs from the new one, ignoring
      // case; a same-name upload is overwritten by the copy in installWebserviceFile.
      if (filenameToReplace != null && !filenameToReplace.equalsIgnoreCase(wsService.getUploadedWsFilename()))
      {
        deleteWebserviceFile(filenameToReplace);
        try
        {
          // Blocks the calling thread for 11 seconds between removing the old file and installing
          // the new one; an interrupt ends the wait early and is swallowed.
          Thread.sleep(11 * 1000);
        }
        catch (InterruptedException ignore)
        {
        }
      }
    }
    // Runs even when no service of that name exists yet.
    installWebserviceFile(wsFile, uploadedWsFileName);
    
    // Reloads by name so the caller gets the stored state; null if no such service exists.
    return getServiceByName(webserviceName);
  }
  
  public void installWebserviceFile(File wsFile, String uploadedWsFileName) throws FileSystemException
  {
    LOG.logInfo("Installing uploaded webservice file: " + uploadedWsFileName);
    
    // The name in the repository is the prefix plus the upload name with spaces removed; for
    // example, My Service.jar becomes uploaded_ws_MyService.jar.
    String wsFileName = getWebserviceFilename(uploadedWsFileName);
    
    FileSystemService fss = FileSystemServiceFactory.getInstance();
    File wsDir = fss.getWebServiceDirectoryRoot();
    
    File wsDestFile = new File(wsDir, wsFileName);
    
    ConfigurationService cs = ConfigurationServiceFactory.getInstance();
    File bbDir = cs.getBlackboardDir();
    
    try
    {
      LOG.logInfo("Copying " + wsFile.getAbsolutePath() + " to " + wsDestFile.getAbsolutePath());
      // Copied to the repository root first. A second copy then goes to the deployment directory
      // chosen by extension: .jar to the POJO directory and .aar to the services directory. Other
      // extensions get no second copy.
      copy(wsFile, wsDestFile);
      
      if (wsDestFile.getName().endsWith(".jar"))
      {
        File wsPojoDir = new File(bbDir + POJO_DEPLOYMENT_DIR);
        wsDestFile = new File(wsPojoDir, wsDestFile.getName());
        LOG.logInfo("Copying " + wsFile.getAbsolutePath() + " to " + wsDestFile.getAbsolutePath());
        copy(wsFile, wsDestFile);
      }
      else if (wsDestFile.getName().endsWith(".aar"))
      {
        File wsServicesDir = new File(bbDir + SERVICES_DEPLOYMENT_DIR);
        wsDestFile = new File(wsServicesDir, wsDestFile.getName());
        LOG.logInfo("Copying " + wsFile.getAbsolutePath() + " to " + wsDestFile.getAbsolutePath());
        copy(wsFile, wsDestFile);
      }
    }
    catch (IOException e)
    {
      throw new FileSystemException(e);
    }
    
    // Only the last destination is checked: the deployment copy for .jar and .aar, otherwise the
    // repository copy.
    if (!wsDestFile.exists())
      throw new FileSystemException("Failed to find copied file: " + wsDestFile.getAbsolutePath());
    
    // Syncs the deployment directories with the repository; that method logs its own errors
    // instead of throwing them.
    checkWebserviceDeployment();
    reloadOtherNodes();
  }
  
  public void deleteWebservice(String uploadedWsFileName, String webserviceName) throws FileSystemException
  {
    LOG.logInfo("Deleting webservice: " + webserviceName);
    
    // The service is deregistered before its record is deactivated and its file removed.
    WebserviceConfiguration.deregisterService(webserviceName);
    
    WsService wsService = getServiceByName(webserviceName);
    if (wsService != null)
    {
      wsService.setActiveFlag(false);
      wsService.setDiscoverableFlag(false);
      updateService(wsService);
    }
    
    // Only the repository copy is deleted here; the deployed copy is removed when
    // checkWebserviceDeployment next finds it has no repository match.
    deleteWebserviceFile(uploadedWsFileName);
    
    reloadOtherNodes();
  }
  
  public boolean doesWebserviceFileExist(String uploadedWsFileName) throws FileSystemException
  {
    // Checks the repository directory only, using the same prefixed, space-stripped name as
    // installation.
    String wsFileName = getWebserviceFilename(uploadedWsFileName);
    FileSystemService fss = FileSystemServiceFactory.getInstance();
    File wsDir = fss.getWebServiceDirectoryRoot();
    File wsFile = new File(wsDir, wsFileName);
    
    return wsFile.exists();
  }
  
  private void deleteWebserviceFile(String uploadedWsFileName) throws FileSystemException
  {
    String wsFileName = getWebserviceFilename(uploadedWsFileName);
    FileSystemService fss = FileSystemServiceFactory.getInstance();
    File wsDir = fss.getWebServiceDirectoryRoot();
    File wsFileToDelete = new File(wsDir, wsFileName);
    
    LOG.logInfo("Deleting webservice deployment file: " + wsFileToDelete.getAbsolutePath());
    // The reload stamp below is written after the delete attempt, whatever its outcome.
    wsFileToDelete.delete();
    
    reloadOtherNodes();
  }
  
  private String getWebserviceFilename(String uploadedWsFileName)
  {
    // Adds the uploaded_ws_ prefix that createService strips and that checkWebserviceDeployment
    // uses to choose which deployed files it manages; all spaces are removed.
    String name = "uploaded_ws_" + uploadedWsFileName;
    name = StringUtil.replace(name, " ", "");
    return name;
  }
  
  /**
   * Streams src into dst 1024 bytes at a time until read returns -1 at end of file. dst is created
   * or truncated, and try-with-resources closes both streams even if a read or write fails.
   */
  static void copy( File src , File dst ) throws IOException
  {
    try (InputStream  in  = new FileInputStream (src);
         OutputStream out = new FileOutputStream(dst))
    {
      byte[] buf = new byte[1024];
      int len;
      while ((len = in.read(buf)) > 0)
        out.write(buf, 0, len);
    }
  }
  
  /**
   * Two-way sync between the repository and the two deployment directories. Any
   * FileSystemException, including a failed copy check or delete, stops the remaining work and is
   * only logged.
   */
  public static void checkWebserviceDeployment()
  {
    WebserviceLogger.getInstance().logInfo("Checking Webservice Deployment directories for new or removed webservice files.");
    FileSystemService fss = FileSystemServiceFactory.getInstance();
    try
    {
      File wsRepositoryDir = fss.getWebServiceDirectoryRoot();
      File[] repositoryFiles = wsRepositoryDir.listFiles();
      
      ConfigurationService cs = ConfigurationServiceFactory.getInstance();
      File bbDir = cs.getBlackboardDir();
      
      File installedWsPojoDir = new File(bbDir + POJO_DEPLOYMENT_DIR);
      File[] installedWsPojoFiles = installedWsPojoDir.listFiles();
      
      File installedWsServiceDir = new File(bbDir + SERVICES_DEPLOYMENT_DIR);
      File[] installedWsServiceFiles = installedWsServiceDir.listFiles();
      // .jar files from the repository go into the POJO directory, .aar files into the services directory
      for (File repositoryFile : repositoryFiles)
      {
        // Every name match in the loops below ignores case.
        String respositoryFileName = repositoryFile.getName();
        if (respositoryFileName.endsWith(".jar"))
        {
          // A repository .jar is copied only when no file of the same name is already in the POJO
          // directory; an existing copy is never refreshed.
          boolean installFile = true;
          for (File installedWsPojoFile : installedWsPojoFiles)
          {
            if (installedWsPojoFile.getName().equalsIgnoreCase(respositoryFileName))
            {
              installFile = false;
              break;
            }
          }
          if (installFile)
          {
            File wsPojoDir = new File(bbDir + POJO_DEPLOYMENT_DIR);
            File wsCopy = new File(wsPojoDir, repositoryFile.getName());
            try
            {
              WebserviceLogger.getInstance().logInfo("Copying " + repositoryFile.getAbsolutePath() + " to " + wsCopy.getAbsolutePath());
              copy(repositoryFile, wsCopy);
            }
            catch (IOException e)
            {
              // A copy IOException is only logged; the existence check after it turns a missing
              // copy into a FileSystemException that ends the sync.
              WebserviceLogger.getInstance().logError(e.getMessage(), e);
            }
            
            if (!wsCopy.exists())
              throw new FileSystemException("Failed to find copied file: " + wsCopy.getAbsolutePath());
          }
        }
        else if (respositoryFileName.endsWith(".aar"))
        {
          // Same rule for .aar files, checked against the services directory.
          boolean installFile = true;
          for (File installedWsServicesFile : installedWsServiceFiles)
          {
            if (installedWsServicesFile.getName().equalsIgnoreCase(respositoryFileName))
            {
              installFile = false;
              break;
            }
          }
          if (installFile)
          {
            File wsServicesDir = new File(bbDir + SERVICES_DEPLOYMENT_DIR);
            File wsCopy = new File(wsServicesDir, repositoryFile.getName());
            try
            {
              WebserviceLogger.getInstance().logInfo("Copying " + repositoryFile.getAbsolutePath() + " to " + wsCopy.getAbsolutePath());
              copy(repositoryFile, wsCopy);
            }
            catch (IOException e)
            {
              WebserviceLogger.getInstance().logError(e.getMessage(), e);
            }
            
            if (!wsCopy.exists())
              throw new FileSystemException("Failed to find copied file: " + wsCopy.getAbsolutePath());
          }
        }
      }
      
      //remove files in the installed dir if they are not in the repository
      for (File installedWsPojoFile : installedWsPojoFiles)
      {
        // Only files with the uploaded_ws_ prefix can be removed, so other deployed files are left
        // alone.
        if (installedWsPojoFile.getName().startsWith("uploaded_ws_"))
        {
          boolean deleteFile = true;
          for (File repositoryFile : repositoryFiles)
          {
            if (installedWsPojoFile.getName().equalsIgnoreCase(repositoryFile.getName()))
            {
              deleteFile = false;
              break;
            }
          }
          if (deleteFile)
          {
            WebserviceLogger.getInstance().logInfo("Deleting webservice file: " + installedWsPojoFile.getAbsolutePath());
            // The service is looked up by file name and deregistered before its deployed file is
            // deleted.
            String webserviceName = getWebserviceNameForFileName(installedWsPojoFile.getName());
            WebserviceConfiguration.deregisterService(webserviceName);
            
            // A failed delete throws and aborts the rest of the sync, including the services
            // directory pass.
            if (!installedWsPojoFile.delete())
              throw new FileSystemException("Failed to delete file: " + installedWsPojoFile.getAbsolutePath());
          }
        }
      }
      
      for (File installedWsServiceFile : installedWsServiceFiles)
      {
        // Same removal pass, for the services directory.
        if (installedWsServiceFile.getName().startsWith("uploaded_ws_"))
        {
          boolean deleteFile = true;
          for (File repositoryFile : repositoryFiles)
          {
            if (installedWsServiceFile.getName().equalsIgnoreCase(repositoryFile.getName()))
            {
              deleteFile = false;
              break;
            }
          }
          
          if (deleteFile)
          {
            WebserviceLogger.getInstance().logInfo("Deleting webservice file: " + installedWsServiceFile.getAbsolutePath());
            String webserviceName = getWebserviceNameForFileName(installedWsServiceFile.getName());
            WebserviceConfiguration.deregisterService(webserviceName);
            
            if (!installedWsServiceFile.delete())
              throw new FileSystemException("Failed to delete file: " + installedWsServiceFile.getAbsolutePath());
          }
        }
      }
    }
    catch (FileSystemException e)
    {
      WebserviceLogger.getInstance().logError(e.getMessage(), e);
    }
  }

  private static String getWebserviceNameForFileName(String webserviceFilename)
  {
    WsService wsService;
    try
    {
      // Strips the prefix to get the uploaded filename as stored on the service; for example,
      // uploaded_ws_Grades.jar gives Grades.jar. A load error is logged and yields null.
      wsService = WsServiceDAO.get().loadByFileName(webserviceFilename.substring("uploaded_ws_".length()));
    }
    catch (PersistenceException e)
    {
      LOG.logError(e.getMessage(), e);
      return null;
    }
    if (wsService != null)
      return wsService.getServiceName();
    else
      return null;
  }
}
