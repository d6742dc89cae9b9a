/*
 * Loads Entitlement records from the database, either directly by uid, plug-in id or entitlement
 * type, or as the set granted to a role. Role lookups all funnel into loadByTypeAndRole. It checks
 * the persistence manager's cache under keys named with TYPE, runs a
 * GenericRoleEntitlementSelectQuery on a miss, and stores the wrapped list. The enum-based entry
 * points first turn a course or system role enum into its identifier string through two maps that
 * init builds, so init must run before them. refreshCache drops every cache entry filed under
 * TYPE, which is how writes made elsewhere invalidate these lists.
 */
package blackboard.platform.security.persist.impl;

import blackboard.base.AppVersion;
import blackboard.base.BbEnum;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.EntitlementList;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.SystemRole;
import blackboard.platform.security.persist.EntitlementDbLoader;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntitlementDbLoaderImpl extends NewBaseDbLoader<Entitlement> implements EntitlementDbLoader
{
  /**
   * Enum-to-identifier tables for system and course roles. Both stay null until init calls
   * initRoleEnumMaps, and each rebuild replaces them with new maps rather than updating them in
   * place.
   */
  private Map<BbEnum,String> _systemRoles = null;
  private Map<BbEnum,String> _courseRoles = null;

  /**
   * Loader name used in every cache key built here, in refreshCache's filter and by
   * EntitlementDbPersisterImpl when it asks for a refresh. Changing it in only one of those places
   * would leave cached lists that are never cleared.
   */
  public static final String TYPE = "EntitlementDbLoader";

  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);
    // The role maps are filled only after the base init returns; until then the enum-based loaders
    // fail on the null maps.
    initRoleEnumMaps();
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.NewBaseDbLoader#refreshCache()
   */
  @Override
  public void refreshCache()
  {
    FilterCacheByLoader filter = new FilterCacheByLoader(EntitlementDbLoaderImpl.TYPE);
    // Clears only the entries whose key was created with TYPE, which are the results of both
    // loadByTypeAndRole overloads; entries cached by other loaders stay.
    _pm.getCache().clear(filter);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.BaseDbLoader#getCacheFileName()
   */
  @Override
  public String getCacheFileName()
  {
    return "entitlements.db";
  }

  /**
   * Builds fresh maps from every value the role enums report at call time. Each key is the enum
   * and each value its identifier, which is later bound against the course_role or system_role
   * column of the role query.
   */
  private void initRoleEnumMaps()
  {
    _courseRoles = new HashMap<BbEnum,String>();
    CourseMembership.Role[] courseRoleEnums = CourseMembership.Role.getValues();
    for (CourseMembership.Role cRole : courseRoleEnums)
    {
      _courseRoles.put(cRole, cRole.getIdentifier());
    }

    _systemRoles = new HashMap<BbEnum,String>();
    User.SystemRole[] systemRoleEnums = User.SystemRole.getValues();
    for (User.SystemRole sRole : systemRoleEnums)
    {
      _systemRoles.put(sRole, sRole.getIdentifier());
    }
  }

  /**
   * Loads a list of Entitlement objects granted to the specified CourseRole
   */
  @Override
  public Entitlements loadByCourseRole(CourseMembership.Role courseRole)
  {
    Entitlements entitlements = null;

    try
    {
      String courseRoleString = (String)_courseRoles.get(courseRole);
      // A role missing from the map yields null, which notEmpty rejects, so control goes to the
      // rebuild branch.
      if(StringUtil.notEmpty(courseRoleString))
      {
        entitlements = loadByCourseRole(courseRoleString);
      }
      else
      {
        // Role not found in the map; rebuild the role maps and retry
        initRoleEnumMaps();
        courseRoleString = (String)_courseRoles.get(courseRole);
        // The retry uses whatever the rebuilt map returns, so a role that is still absent is
        // passed on as a null identifier rather than rejected here.
        entitlements = loadByCourseRole(courseRoleString);
      }
    }
    catch (Exception e)
    {
      // Any exception here is logged and rethrown as an unchecked error with a localized message,
      // for example a NullPointerException when init has not built the maps. Failures inside
      // loadByTypeAndRole never reach this catch, because that method handles its own.
      LogServiceFactory.getInstance().logError("Security infrastructure has not been initialized correctly", e);
      throw new RuntimeException(SecurityUtil.getBundle().getString("security.entitlementloader.error"));
    }

    return entitlements;
  }

  /**
   * Loads a list of Entitlement objects granted to the specified SystemRole
   */
  @Override
  public Entitlements loadBySystemRole(User.SystemRole systemRole)
  {
    Entitlements entitlements = null;
    
    try
    {
      // Unlike the course role path, there is no rebuild and retry here: an unmapped role goes on
      // as a null identifier.
      String sysRoleString = (String)_systemRoles.get(systemRole);
      entitlements = loadBySystemRole(sysRoleString);
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Security infrastructure has not been initialized correctly", e);
      throw new RuntimeException(SecurityUtil.getBundle().getString("security.entitlementloader.error"));
    }

    return entitlements;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.security.persist.EntitlementDbLoader#loadBySystemRole(blackboard.platform.security.SystemRole)
   */
  @Override
  public Entitlements loadBySystemRole(SystemRole role)
  {
    Entitlements entitlements = null;
    try {
      // Unlike the enum overload, errors are only logged and the method then returns null, so
      // callers must check for it.
      entitlements = loadBySystemRole(role.getIdentifier());
    } catch (Exception e) {
      LogServiceFactory.getInstance().logError("Unrecoverable error initializing entitlements", e);
    }    
    return entitlements;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.security.persist.EntitlementDbLoader#loadByEntitlementUid(java.lang.String)
   */
  @Override
  public Entitlement loadByEntitlementUid(String uid)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(EntitlementDbMap.MAP);
    query.addWhere("entitlementUid", uid);

    Entitlement entitlement = null;
    try
    {
      entitlement = super.loadObject(query, (Connection)null);
    }
    catch (KeyNotFoundException e)
    {
      // A uid with no matching row gives null instead of an exception, while any other persistence
      // failure is wrapped unchecked. Results of this lookup are not cached.
      entitlement = null;
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }

    return entitlement;
  }

  /**
   * Loads a list of Entitlement objects granted to the specified CourseRole
   */
  private Entitlements loadByCourseRole(String cRole)
  {
    return loadByTypeAndRole("courseRole", cRole);
  }

  /**
   * Loads a list of Entitlement objects granted to the specified SystemRole
   */
  private Entitlements loadBySystemRole(String sRole)
  {
    return loadByTypeAndRole("systemRole", sRole);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.security.persist.EntitlementDbLoader#loadByTypeAndRole(java.lang.String, java.lang.String)
   */
  @Override
  public Entitlements loadByTypeAndRole(String type, String role)
  {
    // The key combines TYPE, the method name and both arguments, so for a role string X, the pairs
    // (courseRole, X) and (systemRole, X) are cached separately.
    CacheKey ck = new CacheKey(EntitlementDbLoaderImpl.TYPE, "loadByTypeAndRole");
    ck.addParameter(type);
    ck.addParameter(role);
    
    CacheEh cache = _pm.getCache();
    Object value = null;
    try
    {
      value = cache.getValue(ck);
    }
    catch(Exception e)
    {
      // A cache read failure propagates as an unchecked error, whereas query and cache-write
      // failures below are logged and hidden.
      throw new RuntimeException("Error retrieving object from the cache", e);
    }
    
    // Null means a miss. An empty list is still non-null, so roles with no entitlements are also
    // served from the cache.
    if(value != null)
    {
      return (EntitlementList)value;
    }   
    
    try
    {
      SelectQuery query = new GenericRoleEntitlementSelectQuery(type, role);
      List<Entitlement> list = super.loadList(query, (Connection)null);
      EntitlementList result = new EntitlementList(list);
  
      try
      {
        cache.addEntry(ck, result);
      }
      catch(Exception e)
      {
        // This is rethrown only to reach the outer catch. A failed cache write therefore returns
        // an empty list instead of the loaded one, and nothing is cached.
        throw new PersistenceException("Error adding object to cache.", e);
      }      
      
      return result;
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Error loading entitlements by Type and Role",e);
      // The empty fallback is not cached, so the next call queries the database again.
      return new EntitlementList();
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.security.persist.EntitlementDbLoader#loadByTypeAndRole(java.lang.String, blackboard.persist.Id)
   */
  @Override
  public Entitlements loadByTypeAndRole(String type, Id roleId)
  {
    // A different method name in the key keeps Id-based results apart from string-role results
    // whose parameters print the same.
    CacheKey ck = new CacheKey(EntitlementDbLoaderImpl.TYPE, "loadByTypeAndRoleId");
    ck.addParameter(type);
    ck.addParameter(roleId);
    
    CacheEh cache = _pm.getCache();
    Object value = null;
    try
    {
      value = cache.getValue(ck);
    }
    catch(Exception e)
    {
      throw new RuntimeException("Error retrieving object from the cache", e);
    }
    
    if(value != null)
    {
      return (EntitlementList)value;
    }   
    
    try
    {
      // This constructor sets only the id. Types found in typeToTableMap bind the string role
      // value instead, which stays null here; only caliperRole uses the id.
      SelectQuery query = new GenericRoleEntitlementSelectQuery(type, roleId);
      List<Entitlement> list = super.loadList(query, (Connection)null);
      EntitlementList result = new EntitlementList(list);
      
      try
      {
        cache.addEntry(ck, result);
      }
      catch(Exception e)
      {
        throw new PersistenceException("Error adding object to cache.", e);
      }      
      
      return result;
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Error loading entitlements by Type and Role",e);
      return new EntitlementList();
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.security.persist.EntitlementDbLoader#loadByPlugInId(blackboard.persist.Id)
   */
  @Override
  public Entitlements loadByPlugInId(Id plugInId) throws KeyNotFoundException, PersistenceException
  {
    // Results come back sorted by label and are not cached, so each call queries the database.
    SimpleSelectQuery query = new SimpleSelectQuery(EntitlementDbMap.MAP);
    query.addWhere("plugInId", plugInId);
    query.addOrderBy("label");

    List<Entitlement> lst = super.loadList(query, (Connection)null);
    
    return new EntitlementList(lst);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.security.persist.EntitlementDbLoader#loadByEntitlementType(blackboard.platform.security.Entitlement.Type)
   */
  @Override
  public Entitlements loadByEntitlementType(Entitlement.Type type) throws KeyNotFoundException, PersistenceException
  {
    // Like loadByPlugInId: sorted by label, not cached.
    SimpleSelectQuery query = new SimpleSelectQuery(EntitlementDbMap.MAP);
    query.addWhere("type", type);
    query.addOrderBy("label");
    
    List<Entitlement> lst = super.loadList(query, (Connection)null);
    
    return new EntitlementList(lst);
  }

  /**
   * Loads the entitlements granted to a role of the given type
   * (courseRole, systemRole, groupRole, or caliperRole by role id).
   */
  private static class GenericRoleEntitlementSelectQuery extends UnmarshallSelectQuery
  {
    /**
     * Maps a role type to its {table, column} pair for the join. Shared by all instances and
     * filled once by the static block. The caliper type has a separate map because it is bound by
     * role id rather than by role string.
     */
    static Map<String, String[]> typeToTableMap = new HashMap<String, String[]>();
    static Map<String, String[]> caliperTypeToTableMap = new HashMap<String, String[]>();
    private String _roleValue = null;
    private String _roleType = null;
    /**
     * The UNSET_ID default lets prepareStatement detect a caliper type built through the string
     * constructor.
     */
    private Id _roleId = Id.UNSET_ID;
    
    static
    {
      typeToTableMap.put("courseRole", new String[] { "course_roles_entitlement", "course_role" });
      typeToTableMap.put("systemRole", new String[] { "system_roles_entitlement", "system_role" });
      typeToTableMap.put("groupRole", new String[] { "group_role_entitlement", "group_role" });
      caliperTypeToTableMap.put("caliperRole", new String[] { "clp_role_entitlement", "clp_role_pk1" });
    }
    
    GenericRoleEntitlementSelectQuery(String type, String roleValue)
    {
      _roleValue = roleValue;
      _roleType = type;
    }
    
    GenericRoleEntitlementSelectQuery(String type, Id roleId)
    {
      _roleId = roleId;
      _roleType = type;
    }
    
    /*
     * (non-Javadoc)
     * @see blackboard.persist.impl.UnmarshallSelectQuery#createUnmarshaller()
     */
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbUnmarshaller unmarshaller = new DbBbObjectMapUnmarshaller(EntitlementDbMap.MAP);
      return unmarshaller;
    }

    /*
     * (non-Javadoc)
     * @see blackboard.persist.impl.UnmarshallSelectQuery#prepareStatement(java.sql.Connection)
     */
    @Override
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      // String-role types are tried first. Only a type absent from that map falls through to the
      // caliper map, and there the id must be set or KeyNotFoundException is thrown.
      String[] lookups = typeToTableMap.get(_roleType);
      String value = _roleValue;
      if(null == lookups)
      {
        lookups = caliperTypeToTableMap.get(_roleType);
        if(null == lookups || !_roleId.isSet()) 
        {
          throw new KeyNotFoundException("Unsupported role type or role id is not set");
        }
        // The bound value is the decimal text of the id's hashCode.
        value = Integer.toString(_roleId.hashCode());
      }
      
      // The two %s placeholders take the table and then the column from the lookup pair. For
      // example, systemRole gives "inner join system_roles_entitlement t ... WHERE t.system_role =
      // ?". Only those fixed names from the static maps are formatted in; the role value is bound
      // as a parameter.
      String sql ="SELECT e.pk1, e.entitlement_uid, e.plugins_pk1, e.entitlement_type, e.label FROM entitlement e inner join %s t on e.entitlement_uid = t.entitlement_uid WHERE t.%s = ?";

      // The cast spreads the pair as two separate format arguments instead of passing the array as
      // a single argument.
      PreparedStatement stmt = con.prepareStatement(String.format(sql, (Object[])lookups));
      // setNString is told whether the database is Oracle, so the binding can differ by platform.
      DbUtil.setNString(stmt, 1, value, _bbDatabase.isOracle());
      return stmt;
    }
  }
}
