package blackboard.platform.security.impl;

import blackboard.base.BbList;
import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.Organization;
import blackboard.data.navigation.Tab;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.UpdateQuery;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.Domain;
import blackboard.platform.security.DomainAdmin;
import blackboard.platform.security.DomainAdminView;
import blackboard.platform.security.DomainCollection;
import blackboard.platform.security.DomainManager;
import blackboard.platform.security.DomainStatistics;
import blackboard.platform.security.SystemRole;
import blackboard.platform.security.persist.SystemRoleDbLoader;
import blackboard.platform.security.persist.impl.SystemRoleDbMap;
import blackboard.portal.data.Module;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class DomainManagerImpl implements DomainManager
{
  SystemRoleDbLoader _roleLoader;

  /**
   * Gets the domains of the institution.
   *
   * @return List<Domain>
   * @throws PersistenceException
   */
  @Override
  public List<Domain> getDomains() throws PersistenceException
  {
    // Only non-default domains are listed here; the default domain is read through
    // getDefaultDomain.
    SimpleSelectQuery query = new SimpleSelectQuery(DomainDbMap.MAP);
    query.addWhere("isDefault", Boolean.FALSE);
    runQuery(query);

    QueryLoader<Domain> loader = new QueryLoader<Domain>();
    return loader.getResults(query);
  }

  /**
   * Gets the domains of the institution with statistics.
   *
   * @return List<DomainStatistics>
   * @throws PersistenceException
   */
  @Override
  public List<DomainStatistics> getDomainStatistics() throws PersistenceException
  {
    // Same filter as getDomains, so the statistics list never includes the default domain.
    SimpleSelectQuery query = new SimpleSelectQuery(DomainDbMap.STATISTICS_MAP);
    query.addWhere("isDefault", Boolean.FALSE);
    runQuery(query);

    QueryLoader<DomainStatistics> loader = new QueryLoader<DomainStatistics>();
    return loader.getResults(query);
  }

  /**
   *
   * @param domain
   * @param con
   * @throws PersistenceException
   */
  private void addDomain(Domain domain, Connection con) throws PersistenceException
  {
    InsertProcedureQuery query = new InsertProcedureQuery(DomainDbMap.MAP, domain);
    runQuery(query, con);
  }

  /**
   *
   * @param pk
   * @param name
   * @param batchUid
   * @param description
   * @return Domain
   * @throws PersistenceException
   */
  @Override
  public Domain saveDomain(String pk, String name, String batchUid, String description)
  throws PersistenceException
  {
    Domain domain = new Domain();
    // A non-empty pk makes saveDomain treat the domain as existing and issue an update; an empty
    // or null pk leaves the id unset, so a new row is inserted.
    if(StringUtil.notEmpty(pk))
    {
      // We have a domain already
      Id id = Id.generateId(Domain.DATA_TYPE, pk);
      domain.setId(id);
    }
    domain.setBatchUid(batchUid);
    domain.setName(name);
    domain.setDescription(description);
    saveDomain(domain);
    return domain;
  }

  @Override
  public void saveDomain(Domain domain) throws PersistenceException
  {
    saveDomain(domain, null);
  }

  /**
   *
   * @param domain
   * @param con
   * @throws PersistenceException
   */
  @Override
  public void saveDomain(Domain domain, Connection con) throws PersistenceException
  {
    BbPersistenceManager pMgr =
      PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    // An id the persistence manager accepts as valid means the row already exists; anything else
    // is inserted.
    if( pMgr.isValidId(domain.getId()) )
    {
      // The update runs on the caller's connection when one is supplied.
      updateDomain(domain, con);
    }
    else
    {
      addDomain(domain, con);
    }
  }

  /**
   *
   * @param domain
   * @param con
   * @throws PersistenceException
   */
  private void updateDomain(Domain domain, Connection con) throws PersistenceException
  {
    UpdateQuery query = new UpdateQuery(DomainDbMap.MAP, domain);
    runQuery(query, con);
  }

  /**
   *
   * @param domain
   * @throws PersistenceException
   */
  @Override
  public void removeDomain(Domain domain) throws PersistenceException
  {
    removeDomain(domain.getId());
  }

  /**
   *
   * @param ids
   * @throws PersistenceException
   */
  @Override
  public void removeDomains(String[] ids) throws PersistenceException
  {
    BbPersistenceManager bbpm =
      PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    for(String idStr : ids)
    {
      Id id = bbpm.generateId(Domain.DATA_TYPE, idStr);
      removeDomain(id);
    }
  }

  /**
   *
   * @param id
   * @return Domain
   * @throws PersistenceException
   */
  @Override
  public Domain getDomain(String id) throws PersistenceException
  {
    Id domainId = Id.generateId(Domain.DATA_TYPE, id);
    return getDomain(domainId);
  }

  /**
   *
   * @param batchUid
   * @return boolean
   * @throws PersistenceException
   */
  @Override
  public boolean domainExists(String batchUid) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(DomainDbMap.MAP);
    query.addWhere("batchUid", batchUid);
    runQuery(query);

    // True when at least one domain has this batch uid; a null batch uid is passed to the where
    // clause as it stands.
    return (null != query.getResult());
  }

  /**
   *
   * @param id
   * @throws PersistenceException
   */
  private void removeDomain(Id id) throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(DomainDbMap.MAP);
    query.addParameter("id", id);
    runQuery(query);
  }

  /**
   *
   * @param id
   * @return Domain
   * @throws PersistenceException
   */
  private Domain getDomain(Id id) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(DomainDbMap.MAP);
    query.addWhere("id", id);
    runQuery(query);
    // Returns null when no domain has this id, so callers that read fields from the result fail on
    // a missing domain.
    return (Domain)query.getResult();
  }

  /**
   *
   * @param batchUid
   * @return Domain
   * @throws PersistenceException
   */
  @Override
  public Domain getDomainByBatchUid(String batchUid)
  throws PersistenceException
  {
    return getDomainByBatchUid(batchUid, null);
  }

  /**
   *
   * @param batchUid
   * @param con
   * @return
   * @throws PersistenceException
   */
  @Override
  public Domain getDomainByBatchUid(String batchUid, Connection con)
  throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(DomainDbMap.MAP);
    query.addWhere("batchUid", batchUid);
    runQuery(query, con);
    return (Domain)query.getResult();
  }

  /**
   * Get the domain that is flagged as the default
   * @return - domain
   * @throws blackboard.persist.PersistenceException
   */
  @Override
  public Domain getDefaultDomain()
  throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(DomainDbMap.MAP);
    // Expects exactly one domain flagged as default; the first matching row is returned.
    query.addWhere("isDefault",  true);
    runQuery(query);
    return (Domain)query.getResult();
  }

  /**
   * Method saveDomainAdminView
   *
   * @param    domainPk            a  String
   * @param    usernames           a  String[]
   * @param    roleIds             a  String[]
   *
   * @exception  PersistenceException
   *
   */
  @Override
  public void saveDomainAdminView(String domainPk, String[] usernames, String[] roleIds)
  throws PersistenceException
  {
    // A null primary role leaves each user's system role unchanged below.
    saveDomainAdminView(domainPk, usernames, null, roleIds);
  }

  /**
   * Method saveDomainAdminView
   *
   * @param    domainPk            a  String
   * @param    usernames           a  String[]
   * @param    primaryRoleId           a  String
   * @param    secondaryRoleIds             a  String[]
   *
   * @exception  PersistenceException
   *
   */
  @Override
  public void saveDomainAdminView(String domainPk, String[] usernames, String primaryRoleId, String[] secondaryRoleIds)
  throws PersistenceException
  {
    // Loaded once, before the loop; a missing domain makes dom null and each user fails with a
    // PersistenceException.
    Domain dom = getDomain(domainPk);
    // Each user gets a separate connection and transaction, so a failure for one user does not
    // undo users already committed.
    for(String username : usernames)
    {
      Connection con = null;
      try
      {
        // Usernames are trimmed before lookup, so surrounding spaces from form input are ignored.
        User user = UserDbLoader.Default.getInstance().loadByUserName(username.trim());
        BbPersistenceManager bbpm =
          PersistenceServiceFactory.getInstance().getDbPersistenceManager();
        con = ConnectionManager.getDefaultConnection();
        // Auto-commit is turned off so the role change, the delete and the inserts for one user
        // commit or roll back together.
        con.setAutoCommit(false);
        // The system role is rewritten only when a primary role is given and differs from the
        // current one, compared without regard to case.
        if(StringUtil.notEmpty(primaryRoleId) &&
           !primaryRoleId.equalsIgnoreCase(user.getSystemRoleIdentifier()))
        {
          user.setSystemRoleIdentifier(primaryRoleId);
          UserDbPersister.Default.getInstance().persist(user, con);
        }

        // All existing admin roles of this user in this domain are deleted first, so the inserts
        // below replace the set rather than add to it.
        DeleteProcedureQuery removeRoles = new DeleteProcedureQuery(DomainAdminDbMap.MAP);
        removeRoles.addParameter("userId", user.getId());
        removeRoles.addParameter("domainId", dom.getId());
        bbpm.runDbQuery(removeRoles, con);

        // Empty entries are skipped, so an array of blanks leaves the user with no secondary roles
        // in the domain.
        for(String role : secondaryRoleIds)
        {
          if(!StringUtil.isEmpty(role))
          {
            DomainAdmin domAdmin = new DomainAdmin();
            domAdmin.setDomainId(dom.getId());
            domAdmin.setRole(role);
            domAdmin.setUserId(user.getId());
            InsertProcedureQuery insertRole = new InsertProcedureQuery(DomainAdminDbMap.MAP, domAdmin);
            bbpm.runDbQuery(insertRole, con);
          }
        }
        con.commit();
      }
      catch(SQLException sqle)
      {
        // A SQL failure is logged and rolled back but not rethrown, so the loop goes on with the
        // next username.
        LogServiceFactory.getInstance().logError("", sqle);
        try
        {
          // rollback
          if(null != con)
          {
             con.rollback();
          }
        }
        catch(Exception e)
        {
           LogServiceFactory.getInstance().logError("", e);
        }
      }
      catch(Exception e)
      {
        // Any other failure ends the whole call; the open transaction is rolled back here and the
        // connection is released in finally.
        try
        {
          if(null != con)
          {
            con.rollback();
          }
        }
        catch(Exception re)
        {
          LogServiceFactory.getInstance().logError("", re);
        }
        throw new PersistenceException(e);
      }
      finally
      {
        // get rid of the connection
        if(null != con)
        {
          ConnectionManager.releaseDefaultConnection(con);
        }
      }
    }
  }

  /**
   * Method getDomainAdminViewList
   *
   * @param    domainId            a  String
   *
   * @return   List<DomainAdminView>
   * @throws PersistenceException
   *
   */
  @Override
  public List<DomainAdminView> getDomainAdminViewList(String domainId)
  throws PersistenceException
  {
    Domain domain = getDomain(domainId);
    // The default flag decides whether the query also lists users whose system role is itself an
    // admin role.
    DomainAdminViewQuery query =
      new DomainAdminViewQuery(Id.generateId(Domain.DATA_TYPE, domainId), domain.getIsDefault());
    runQuery(query);
    return new ArrayList<DomainAdminView>(query.getDomainAdminViewList());
  }


  /**
   * Method getDomainAdminView
   *
   * @param    username            a  String
   * @param    domainPk            a  String
   *
   * @return   DomainAdminView
   * @throws PersistenceException
   *
   */
  @Override
  public DomainAdminView getDomainAdminView(String username, String domainPk)
  throws PersistenceException
  {
    Domain domain = getDomain(domainPk);
    DomainAdminViewQuery query =
      new DomainAdminViewQuery(Id.generateId(Domain.DATA_TYPE, domainPk), username, domain.getIsDefault());
    runQuery(query);
    // Returns null when the user holds no role in this domain.
    return query.getDomainAdminView(username);
  }

  /**
   * Method getDefaultDomainRolesForUser
   * Get the user's default domain roles - same as users system role
   *
   * @param    username            a  String
   *
   * @return   List<SystemRole>
   * @throws PersistenceException
   *
   */
  @Override
  public List<SystemRole> getDefaultDomainRolesForUser(String username)
   throws PersistenceException
  {
    // Run the query
    DefaultDomainRolesForUserQuery query = new DefaultDomainRolesForUserQuery(username);
    runQuery(query);
    QueryLoader<SystemRole> loader = new QueryLoader<SystemRole>();
    return loader.getResults(query);
  }

  /**
   * Method getUserDomainAdmins
   *
   * @param    userId              a  Id
   *
   * @return   List<DomainAdmin>
   *
   * @throws   PersistenceException
   *
   */
  @Override
  public List<DomainAdmin> getUserDomainAdmins(Id userId)
    throws PersistenceException
  {
    UserDomainAdminsQuery query = new UserDomainAdminsQuery(userId);
    runQuery(query);

    QueryLoader<DomainAdmin> loader = new QueryLoader<DomainAdmin>();
    return loader.getResults(query);

  }

  /**
   * Method removeDomainAdmin
   *
   * @param    domainPk            a  Id
   * @param    userPk              a  Id
   * @throws   PersistenceException
   * @throws   ValidationException
   */
  private void removeDomainAdmin(Id domainPk, Id userPk)
    throws PersistenceException, ValidationException
  {
    // if domain is default, make sure we reset users system role if
    // necessary to be NONE.
    Domain domain = getDomain(domainPk);
    // For the default domain the admin role is also the user's system role, so that role is
    // cleared as well as the domain_admin row.
    if(domain.getIsDefault())
    {
      User user = UserDbLoader.Default.getInstance().loadById(userPk);
      if(isAdminSystemRole(user.getSystemRoleIdentifier()))
      {
       // Any system role outside X, U, N and O is reset to NONE.
       user.setSystemRole(User.SystemRole.NONE);
       UserDbPersister.Default.getInstance().persist(user);
      }
    }

    DeleteProcedureQuery query = new DeleteProcedureQuery(DomainAdminDbMap.MAP);
    query.addParameter("userId", userPk);
    query.addParameter("domainId", domainPk);
    runQuery(query);
  }

  /**
   * Return true if the system role identifier supplied is not one of
   * 'X', 'U', 'N' or 'O'.
   * @param identifier - role to check for
   * @return - true if role is admin
   */
  private boolean isAdminSystemRole(String identifier)
  {
    // A null identifier throws NullPointerException here.
    return (!identifier.equals("X") && !identifier.equals("U") && !identifier.equals("N") &&
            !identifier.equals("O"));
  }

  /**
   * Method removeDomainAdmins
   *
   * @param    domainPk            a  String
   * @param    ids                 a  String[]
   * @throws   PersistenceException
   * @throws   ValidationException
   */
  @Override
  public void removeDomainAdmins(String domainPk, String[] ids)
    throws PersistenceException, ValidationException
  {
    BbPersistenceManager bbpm =
      PersistenceServiceFactory.getInstance().getDbPersistenceManager();

    Id domainId = Id.generateId(Domain.DATA_TYPE, domainPk);
    for(String idStr : ids)
    {
      Id userId = bbpm.generateId(User.DATA_TYPE, idStr);
      removeDomainAdmin(domainId, userId);
    }
  }

  /**
   * Return all domains that are using the specified system role. Also returns
   * the default domain when a user holds the role as system role.
   * @param sr - system role
   * @return - list of domains this role is administrator for
   */
  @Override
  public List<Domain> getDomainsForSystemRole(SystemRole sr)
  throws PersistenceException
  {
    DomainsForSystemRoleQuery query = new DomainsForSystemRoleQuery(sr);
    runQuery(query);

    QueryLoader<Domain> loader = new QueryLoader<Domain>();
    return loader.getResults(query);
  }

  /**
   * Get the domains that the object is associated with. Can be a Module,
   * Tab, Course, Community or User.
   * @param obj - Module, Tab, Course, Community or User
   * @return List of domains
   */
  @Override
  public List<Domain> getDomainsForObject(Identifiable obj)
  throws PersistenceException
  {
    SelectQuery query = null;
    DomainCollection.Type type = null;

    // Check instance type here to make sure we can get the type right.
    if(obj instanceof Organization)
    {
      type = DomainCollection.Type.Organization;
    }
    else if(obj instanceof Course)
    {
      Course crs = (Course)obj;
      // A course with community service level is handled as an organization.
      if(crs.getServiceLevelType() == Course.ServiceLevel.COMMUNITY)
      {
        type = DomainCollection.Type.Organization;
      }
      else
      {
        type = DomainCollection.Type.Course;
      }
    }
    else if(obj instanceof User)
    {
      type = DomainCollection.Type.User;
    }
    else if(obj instanceof Module)
    {
      type = DomainCollection.Type.Module;
    }
    else if(obj instanceof Tab)
    {
      type = DomainCollection.Type.Tab;
    }

    // An object of none of the listed kinds passes a null type to the query.
    query = new LoadObjectDomainsQuery(obj.getId(), type);
    runQuery(query);

    QueryLoader<Domain> loader = new QueryLoader<Domain>();
    return loader.getResults(query);
  }

  /**
   * Get all the roles the user has admin rights to based on
   * the securable objects passed in.
   *
   * @param userId - user to check for.
   * @param obj - Module, Tab, Course, Community, User.
   * @return List<SystemRole>
   * @throws PersistenceException
   */
  @Override
  public List<SystemRole> getEffectiveRoles(Id userId, Identifiable obj)
  throws PersistenceException
  {
    List<DomainAdmin> admins = getUserDomainAdmins(userId);
    return getEffectiveRoles(admins, obj);
  }

  /**
   * Get all the roles the user has admin rights to based on
   * the securable objects passed in.
   *
   * @param admins - list of the user's domain admin entries
   * @param obj - Module, Tab, Course, Community, User.
   * @return List<SystemRole>
   * @throws PersistenceException
   */
  @Override
  public List<SystemRole> getEffectiveRoles(List<DomainAdmin> admins, Identifiable obj)
  throws PersistenceException
  {
    List<Domain> domains = getDomainsForObject(obj);
    List<SystemRole> roles = new ArrayList<SystemRole>();

    // A role appears once per matching domain and admin entry, so the list can hold duplicates.
    for(Domain domain : domains)
    {
      for(DomainAdmin da : admins)
      {
        if(da.getDomainId().equals(domain.getId()))
        {
          roles.add(da.getSystemRole());
        }
      }
    }

    return roles;
  }

  private void runQuery(Query query) throws PersistenceException
  {
    runQuery(query, null);
  }

  private void runQuery(Query query, Connection con)
    throws PersistenceException
  {
    BbPersistenceManager bbpm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    bbpm.runDbQuery(query, con);
  }

  /**
   * Rows are grouped by user name; each user becomes one DomainAdminView holding all roles found
   * for them in the domain.
   */
  private static class DomainAdminViewQuery extends SelectQuery
  {
    private boolean _isDefault = false;
    private final Id _domainId;
    private String _username = null;
    Map<String, DomainAdminView> _adminList = new HashMap<String, DomainAdminView>();

    DomainAdminViewQuery(Id domainId, boolean isDefault)
    {
      _domainId = domainId;
      _isDefault = isDefault;
    }

    DomainAdminViewQuery(Id domainId, String username, boolean isDefault)
    {
      _domainId = domainId;
      _username = username;
      _isDefault = isDefault;
    }

    /**
     * Method prepareStatement
     *
     * @param    con                 a  Connection
     *
     * @return   a  Statement
     *
     * @throws   SQLException
     *
     */
    @Override
    protected final Statement prepareStatement(Connection con)
      throws SQLException
    {
      PreparedStatement stmt = con.prepareStatement(getSql());
      Bb5Util.setId(stmt, 1, _domainId );
      // Parameter positions follow the SQL: 1 is the domain, 2 the user filter of the first
      // select, 3 the user filter of the default-domain union, which exists only when both apply.
      if(_username != null)
      {
        DbUtil.setNString(stmt, 2, _username, _bbDatabase.isOracle());
        if(_isDefault)
        {
          DbUtil.setNString(stmt, 3, _username, _bbDatabase.isOracle());
        }
      }
      return stmt;
    }

    private String getSql()
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT u.pk1 user_pk1, u.firstname, u.lastname, u.user_id, u.system_role, sr.pk1 role_pk1, sr.name, sr.system_role role_id ")
         .append("FROM   users u, domain_admin da, system_roles sr ")
         .append("WHERE  u.pk1 = da.user_pk1 ")
         .append("AND da.domain_pk1 = ? ")
         .append("AND da.system_role = sr.system_role ");
      if(_username != null)
      {       
        sql.append("AND u.user_id = ? ");
      }
      // For the default domain, users whose own system role is an admin role are added even
      // without a domain_admin row.
      if(_isDefault)
      {
        sql.append(" union ")
           .append("select u.pk1 user_pk1, u.firstname, u.lastname, u.user_id, u.system_role, sr.pk1 role_pk1, sr.name, sr.system_role role_id ")
           .append(" from users u, system_roles sr ")
           .append(" where u.system_role = sr.system_role ")
           .append(" and u.system_role not in ( 'X', 'O', 'N', 'U' ) ");
        if(_username != null)
        {
          sql.append("AND u.user_id = ? ");
        }
      }
      return sql.toString();
    }

    /**
     * Method processRow
     *
     * @param    rs                  a  ResultSet
     *
     * @throws   PersistenceException
     *
     */
    @Override
    public void processRow(ResultSet rs)
      throws PersistenceException
    {
      try
      {
        String username = rs.getString("user_id");
        DomainAdminView admin = _adminList.get(username);
        if(admin == null)
        {
          admin = new DomainAdminView();
          // create the user and set the props
          User user = new User();
          user.setId(Id.generateId(User.DATA_TYPE, rs.getInt("user_pk1")));
          user.setUserName(username);
          user.setFamilyName(rs.getString("lastname"));
          user.setGivenName(rs.getString("firstname"));
          user.setSystemRoleIdentifier(rs.getString("system_role"));
          admin.setAdminUser(user);
        }
        SystemRole role = new SystemRole();
        role.setId(Id.generateId(SystemRole.DATA_TYPE,
                                 rs.getInt("role_pk1")));
        role.setIdentifier(rs.getString("role_id"));
        role.setName(rs.getString("name"));
        // In the default domain, the role matching the user's system role becomes the primary
        // role; every other role is added as secondary.
        if(_isDefault &&
           role.getIdentifier().equals(admin.getAdminUser().getSystemRoleIdentifier()))
        {
          admin.setPrimarySystemRole(role);
        }
        else
        {
          admin.addSystemRole(role);
        }

        // Put on every row so that a view created for a new user name is kept.
        _adminList.put(username, admin);
      }
      catch(SQLException e)
      {
        throw new PersistenceException(e);
      }
    }

    public Collection<DomainAdminView> getDomainAdminViewList()
    {
      return _adminList.values();
    }

    public DomainAdminView getDomainAdminView(String username)
    {
      return _adminList.get(username);
    }

    /**
     * Method getResults
     *
     * @return   BbList
     *
     */
    @Override
    public BbList getResults()
    {
      BbList list = new BbList();
      list.addAll(_adminList.values());
      return list;
    }
  }

  private static class DefaultDomainRolesForUserQuery extends UnmarshallSelectQuery
  {
    private String _username = null;

    DefaultDomainRolesForUserQuery(String username)
    {
      _username = username;
    }

    /**
     * Method prepareStatement
     *
     * @param    con                 a  Connection
     *
     * @return   a  Statement
     *
     * @throws   SQLException
     *
     */
    @Override
    protected final Statement prepareStatement(Connection con)
      throws SQLException
    {
      PreparedStatement stmt = con.prepareStatement(getSql());
      // Both placeholders take the same user name, one for each half of the union.
      stmt.setString(1, _username);
      stmt.setString(2, _username);
      return stmt;
    }

    /**
     * Method getSql
     *
     * @return   a  String
     *
     */
    protected final String getSql()
    {
      StringBuilder sql = new StringBuilder();
      // The first half gives the user's own system role when it is an admin role; the second gives
      // roles held through domain_admin in the default domain.
      sql.append("select ").append(SystemRoleDbMap.MAP.getSelectColumnListSql("sr"))
         .append(" from users u, system_roles sr ")
         .append(" where u.user_id = ? and u.system_role = sr.system_role ")
         .append(" and u.system_role not in ( 'X', 'O', 'N', 'U' ) ")
         .append(" union ")
         .append(" select ")
         .append(SystemRoleDbMap.MAP.getSelectColumnListSql("sr"))
         .append(" from system_roles sr, domain_admin da, users u ")
         .append(" where sr.system_role = da.system_role and ")
         .append(" da.user_pk1 = u.pk1 and u.user_id = ? and ")
         .append(" da.domain_pk1 in ( select pk1 from domain where default_ind = 'Y' )");
      return sql.toString();
    }

    /**
     * Method createUnmarshaller
     *
     * @return   a  DbUnmarshaller
     *
     */
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(SystemRoleDbMap.MAP, "sr");
    }
  }


  private static class DomainsForSystemRoleQuery extends UnmarshallSelectQuery
  {
    private final SystemRole _role;
    private final String[] _domainFields =
    {
      "id", "name", "isDefault"
    };
    FilteredDbObjectMap _domainMap =
      new FilteredDbObjectMap(DomainDbMap.MAP, _domainFields);

    public DomainsForSystemRoleQuery(SystemRole role)
    {
      _role = role;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(_domainMap, "d");
    }

    @Override
    protected Statement prepareStatement(Connection con)
      throws SQLException, PersistenceException
    {
      StringBuilder sql = new StringBuilder();

      // get non default domains first
      sql.append("select distinct ");
           sql.append(_domainMap.getSelectColumnListSql("d"))
         .append(" from system_roles sr, domain d, domain_admin da ")
         .append("where sr.system_role = da.system_role ")
         .append("and da.domain_pk1 = d.pk1 ")
         .append("and sr.system_role = ? ");


      // The second select returns the default domain whenever any user holds this role as system
      // role.
      sql.append("union all ");
         // get default domain
      sql.append("select distinct ")
         .append(_domainMap.getSelectColumnListSql("d", _bbDatabase))
         .append(" from domain d, users u where d.default_ind = 'Y' and u.system_role = ? ")
         .append("order by d__name");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      DbMapping enumMapping = SystemRoleDbMap.MAP.getMapping("Identifier");
      // Both placeholders take the role identifier, marshalled through the identifier mapping of
      // the system role map.
      enumMapping.marshall(_container, stmt, 1, _role.getIdentifier());
      enumMapping.marshall(_container, stmt, 2, _role.getIdentifier());

      return stmt;
    }
  }

  /**
   * Class UserDomainAdminsQuery
   *
   */
  private static class UserDomainAdminsQuery extends UnmarshallSelectQuery
  {
    Id _id;
    String[] daFields =
    {
      "domainId"
    };
    DbObjectMap daMap = new FilteredDbObjectMap(DomainAdminDbMap.MAP, daFields);

    UserDomainAdminsQuery(Id userId)
    {
      _id = userId;
    }

    /**
     * Method createUnmarshaller
     *
     * @return   a  DbUnmarshaller
     *
     */
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(daMap);
      um.addNestedMapping("systemRole", SystemRoleDbMap.MAP, "sr");
      return um;
    }

    /**
     * Method prepareStatement
     *
     * @param    con                 a  Connection
     *
     * @return   a  Statement
     *
     * @throws   SQLException
     *
     */
    @Override
    protected Statement prepareStatement(Connection con)
      throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("select da.pk1, da.domain_pk1, " + SystemRoleDbMap.MAP.getSelectColumnListSql("sr"));
      sql.append(" from system_roles sr, domain_admin da where sr.system_role = ");
      sql.append(" da.system_role and da.user_pk1 = ? ");
      sql.append(" union ");
      // The system-role row gets constant values 0 and 1 in place of the domain_admin pk and
      // domain pk, so it stands for the user's system role as a separate entry.
      sql.append("select 0, 1, ").append(SystemRoleDbMap.MAP.getSelectColumnListSql("sr"));
      sql.append(" from system_roles sr, users u where sr.system_role = ");
      sql.append(" u.system_role and u.pk1 = ? ");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // The same user id fills both halves of the union.
      Bb5Util.setId(stmt, 1, _id);
      Bb5Util.setId(stmt, 2, _id);
      return stmt;
    }
  }
}
