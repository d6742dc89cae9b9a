/*
 * Turns the ws_* tables into one PerService per service name and answers per-service questions
 * from that map. services() builds the map lazily under the class lock. All operations are loaded
 * once and filtered to each service by its pk1. Each service's IP filters are split into
 * service-wide filters and per-client lists keyed by vendor and program. The map is kept until
 * clearLastChange drops it or deregisterService removes a name. Clients, entitlements and MACs are
 * looked up anew on each call.
 */
package blackboard.platform.ws;

import blackboard.data.registry.SystemRegistryUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.platform.log.LogService;
import blackboard.platform.security.EntitlementList;
import blackboard.platform.ws.impl.WsClientDAO;
import blackboard.platform.ws.impl.WsIpFilterDAO;
import blackboard.platform.ws.impl.WsOperationsDAO;
import blackboard.platform.ws.impl.WsServiceDAO;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The web-service configuration of this node, read from the ws_* tables: services with their
 * operations, IP filters and logging, clients, and entitlements. The services are cached until
 * clearLastChange (called whenever the configuration changes).
 */
public class WebserviceConfiguration
{
  /**
   * Service name to its configuration; null means not yet loaded. It is set and changed only under
   * the class lock.
   */
  private static Map<String, PerService> _services = null;

  private static int pk1(Id id)
  {
    // Ids that are not PkId count as 0, so such a service or client matches only rows whose pk1 is
    // 0.
    return (id instanceof PkId) ? ((PkId) id).getPk1() : 0;
  }

  /**
   * Drops the cached configuration; the next call reads it again.
   */
  public static synchronized void clearLastChange()
  {
    _services = null;
  }

  /**
   * Forgets a service that is being removed.
   */
  public static synchronized void deregisterService(String webserviceName)
  {
    if (_services != null)
    {
      // Only the cached entry goes; after clearLastChange, a reload reads the name again if its
      // row still exists.
      _services.remove(webserviceName);
    }
  }

  private static synchronized Map<String, PerService> services()
  {
    if (_services == null)
    {
      // Filled in a local map and published only at the end, so an exception while loading leaves
      // _services null and the next call retries.
      Map<String, PerService> services = new HashMap<String, PerService>();
      // Every operation of every service is loaded once here, and toPerService picks each
      // service's own operations from this list.
      List<WsOperations> operations = WsOperationsDAO.get().loadAll();
      for (WsService ws : WsServiceDAO.get().loadAll())
      {
        // If two rows share a service name, the later one replaces the earlier.
        services.put(ws.getServiceName(), toPerService(ws, operations));
      }
      _services = services;
    }
    return _services;
  }

  private static PerService toPerService(WsService ws, List<WsOperations> operations)
  {
    PerService ps = new PerService();
    ps.setId(ws.getId());
    ps.name = ws.getServiceName();
    ps.serviceName = ws.getServiceName();
    ps.active = ws.getActiveFlag();
    ps.isSslRequired = ws.getSslRequiredFlag();
    ps.isDiscoverable = ws.getDiscoverableFlag();
    ps.isDeleteable = ws.getDeleteableFlag();
    // Any service auth restriction other than TOOL gives AllowAny.
    ps.defaultRestrict = ws.getAuthRestrictionInd() == WsService.AuthRestrictionType.TOOL
        ? PerService.RestrictionType.AllowToolOnly : PerService.RestrictionType.AllowAny;
    ps.logging = toLogType(ws.getLoggingType());
    ps.verbosity = toVerbosity(ws.getLoggingLevel());

    int servicePk1 = pk1(ws.getId());
    ps.restrictedOperations = new Hashtable<String, PerService.RestrictionType>();
    for (WsOperations op : operations)
    {
      if (op.getWsServicePk1() == servicePk1)
      {
        // If one service has two operations with the same name, the last one loaded wins.
        ps.restrictedOperations.put(op.getOperationName(), toRestriction(op));
      }
    }

    ps.ipFilters = new ArrayList<IpFilter>();
    Map<Integer, List<IpFilter>> clientFilters = new HashMap<Integer, List<IpFilter>>();
    for (WsIpFilter f : loadFilters(servicePk1))
    {
      // A filter with no client applies to every caller; a filter with a client is grouped under
      // that client's pk1.
      if (f.getWsClientPk1() == null)
      {
        ps.ipFilters.add(new IpFilter(f));
      }
      else
      {
        List<IpFilter> list = clientFilters.get(f.getWsClientPk1());
        if (list == null)
        {
          list = new ArrayList<IpFilter>();
          clientFilters.put(f.getWsClientPk1(), list);
        }
        list.add(new IpFilter(f));
      }
    }
    for (Map.Entry<Integer, List<IpFilter>> e : clientFilters.entrySet())
    {
      // Each group's client is found by scanning all clients; a pk1 with no client row means its
      // filters are not added.
      WsClient client = getWsClient(e.getKey());
      if (client != null)
      {
        ps.addVendorFilter(client.getVendorId(), client.getProgramId(), e.getValue());
      }
    }
    return ps;
  }

  private static List<WsIpFilter> loadFilters(int servicePk1)
  {
    try
    {
      return WsIpFilterDAO.get().loadAllByWebserviceId(servicePk1);
    }
    catch (PersistenceException e)
    {
      // A persistence failure becomes an unchecked exception out of services(), leaving the cache
      // unloaded.
      throw new IllegalStateException("Cannot load the IP filters of web service " + servicePk1, e);
    }
  }

  private static PerService.RestrictionType toRestriction(WsOperations op)
  {
    // Checked first, so a disabled operation is Block whatever its restriction; for example,
    // disabled with ANY gives Block.
    if (!op.getEnabledFlag())
    {
      return PerService.RestrictionType.Block;
    }
    if (op.getAuthRestrictionInd() == WsOperations.AuthRestrictionType.ANY)
    {
      return PerService.RestrictionType.AllowAny;
    }
    if (op.getAuthRestrictionInd() == WsOperations.AuthRestrictionType.TOOL)
    {
      return PerService.RestrictionType.AllowToolOnly;
    }
    // Any other restriction value gives AllowDefault.
    return PerService.RestrictionType.AllowDefault;
  }

  private static PerService.LogType toLogType(WsService.LogType type)
  {
    if (type == WsService.LogType.COMMON)
    {
      return PerService.LogType.Common;
    }
    if (type == WsService.LogType.INDIVIDUAL)
    {
      return PerService.LogType.Individual;
    }
    // An unknown or null log type gives None.
    return PerService.LogType.None;
  }

  private static LogService.Verbosity toVerbosity(WsService.LogLevel level)
  {
    if (level == WsService.LogLevel.WARNING)
    {
      return LogService.Verbosity.WARNING;
    }
    if (level == WsService.LogLevel.INFORMATION)
    {
      return LogService.Verbosity.INFORMATION;
    }
    if (level == WsService.LogLevel.DEBUG)
    {
      return LogService.Verbosity.DEBUG;
    }
    // An unknown or null level gives ERROR.
    return LogService.Verbosity.ERROR;
  }

  public static PerService getService(String webservice)
  {
    return services().get(webservice);
  }

  public static boolean isWebserviceActive(String webservice)
  {
    PerService ps = getService(webservice);
    return ps != null && ps.active;
  }

  public static boolean isSslRequired(String webservice, String operation)
  {
    PerService ps = getService(webservice);
    return ps != null && ps.isSslRequired();
  }

  public static Hashtable<String, PerService.RestrictionType> getRestrictedOperations(String webservice)
  {
    PerService ps = getService(webservice);
    // Returns the cached table itself, not a copy.
    return ps == null ? null : ps.restrictedOperations;
  }

  public static List<IpFilter> getIpFilters(String webservice)
  {
    PerService ps = getService(webservice);
    return ps == null ? null : ps.ipFilters;
  }

  public static List<IpFilter> getIpFilters(String webservice, String clientVendorId, String clientProgramId)
  {
    PerService ps = getService(webservice);
    // The per-client filters come from the lists given to addVendorFilter in toPerService; an
    // unknown service gives null.
    return ps == null ? null : ps.getVendorFilters(clientVendorId, clientProgramId);
  }

  public static PerService.LogType getLogType(String webservice)
  {
    PerService ps = getService(webservice);
    return ps == null ? PerService.LogType.None : ps.logging;
  }

  public static LogService.Verbosity getLogLevel(String webservice)
  {
    PerService ps = getService(webservice);
    return ps == null ? LogService.Verbosity.ERROR : ps.verbosity;
  }

  /**
   * The client of a ws_client primary key, or null.
   */
  public static WsClient getWsClient(Integer wsClientPk1)
  {
    if (wsClientPk1 == null)
    {
      return null;
    }
    // Loads and scans every client on each call.
    for (WsClient client : WsClientDAO.get().loadAll())
    {
      if (pk1(client.getId()) == wsClientPk1.intValue())
      {
        return client;
      }
    }
    return null;
  }

  public static WsClient getWsClient(Id wsClientId)
  {
    // A non-PkId id becomes 0 and is matched by the same pk1 rule.
    return getWsClient(Integer.valueOf(pk1(wsClientId)));
  }

  /**
   * The client of a vendor and program, or null.
   */
  public static WsClient getClientByName(String vendorId, String programId)
  {
    try
    {
      return WsClientDAO.get().loadByProgram(vendorId, programId);
    }
    catch (PersistenceException e)
    {
      throw new IllegalStateException("Cannot load the web service client " + vendorId + "/" + programId, e);
    }
  }

  /**
   * The entitlements a tool gets when it logs in as itself; null for an unknown client.
   */
  public static EntitlementList getToolEntitlements(String vendorId, String programId)
  {
    WsClient client = getClientByName(vendorId, programId);
    // Entitlements are loaded through the service manager by the client's id.
    return client == null ? null : toList(WsServiceManagerFactory.getInstance().loadToolEntitlements(client.getId()));
  }

  /**
   * The entitlements a tool gets when it logs in with a user's ticket; null for an unknown client.
   */
  public static EntitlementList getTicketEntitlements(String vendorId, String programId)
  {
    WsClient client = getClientByName(vendorId, programId);
    return client == null ? null : toList(WsServiceManagerFactory.getInstance().loadTicketEntitlements(client.getId()));
  }

  private static EntitlementList toList(List<WsToolEntitlements> ents)
  {
    // Keeps the order of the loaded rows; an empty list gives an EntitlementList with no uids.
    String[] uids = new String[ents.size()];
    for (int i = 0; i < uids.length; i++)
    {
      uids[i] = ents.get(i).getEntitlementUid();
    }
    return new EntitlementList(uids);
  }

  /**
   * The entitlement that allows calling each "service:operation": "webservice.service.operation".
   * An entry without an operation gives none.
   */
  public static String[] convertMethodsToEntitlements(String[] methods)
  {
    List<String> result = new ArrayList<String>();
    for (String method : methods)
    {
      int colon = method.indexOf(':');
      // colon > 0 needs a service name, and colon < length - 1 needs an operation. For example,
      // "Course:getCourse" gives "webservice.Course.getCourse", while ":x", "Course:" and "Course"
      // are skipped. Only the first colon splits, so "a:b:c" gives "webservice.a.b:c".
      if (colon > 0 && colon < method.length() - 1)
      {
        result.add("webservice." + method.substring(0, colon) + "." + method.substring(colon + 1));
      }
    }
    return result.toArray(new String[result.size()]);
  }

  /**
   * The session secret kept in the system registry. Where none is set yet, a random one is made
   * and stored, so that no installation signs under a known key.
   */
  private static synchronized String getSessionSecret()
  {
    // The empty default stands for no secret stored yet.
    String secret = SystemRegistryUtil.getString("webservices_session_secret", "");
    if (secret.isEmpty())
    {
      byte[] random = new byte[32];
      new SecureRandom().nextBytes(random);
      // 32 random bytes encode to a 44-character Base64 string.
      secret = Base64.getEncoder().encodeToString(random);
      // Stored so every later call uses the same secret; the method is synchronized so two threads
      // here do not each create one.
      SystemRegistryUtil.setString("webservices_session_secret", secret);
    }
    return secret;
  }

  /**
   * The hex HMAC-SHA256 of data under the session secret kept in the system registry.
   */
  public static String getMac(String data)
  {
    try
    {
      String secret = getSessionSecret();
      Mac mac = Mac.getInstance("HmacSHA256");
      // The key is the secret followed by one space, as UTF-8 bytes; changing this changes every
      // MAC produced.
      mac.init(new SecretKeySpec((secret + " ").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      StringBuilder hex = new StringBuilder();
      for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8)))
      {
        // Each byte becomes two lowercase hex digits, so the 32-byte SHA-256 result gives 64
        // characters.
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    }
    catch (Exception e)
    {
      // Any failure, including a missing algorithm or registry error, comes out as
      // IllegalStateException.
      throw new IllegalStateException("Cannot compute a web service MAC", e);
    }
  }
}
