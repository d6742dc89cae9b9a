/*
 * Manages which users, system roles and institution roles belong to one administrative domain,
 * whose id comes from the parent collection through getDomainId. Membership changes call named
 * stored procedures, built as SimpleProcedureQuery objects with the domain id and one member key
 * bound as inputs. Listings use private select queries that join a domain link table to the users
 * or role table and unmarshal the rows into User, SystemRole or PortalRole objects. Every query is
 * executed with runQuery, and for listings the results are then read from the executed query
 * through a QueryLoader. Four check flags and a privacy flag value are kept as private fields that
 * only their getters and setters touch.
 */
package blackboard.platform.security;

import blackboard.data.ValidationException;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.role.impl.PortalRoleDbMap;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.security.impl.SimpleProcedureQuery;
import blackboard.platform.security.persist.impl.SystemRoleDbMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class UserCollection extends AdminObjectCollection
{

  public UserCollection()
  {
    // Passes the User type to the parent so this collection is of the user kind; the domain id
    // used by every query below is read back from the parent.
    super(DomainCollection.Type.User);
  }

  /**
   * Lists the users linked to a domain through the domain_user table; static, so the domain id is
   * captured once at construction rather than read from an enclosing instance.
   */
  private static class DomainUserListQuery extends UnmarshallSelectQuery
  {
    /**
     * Property names kept by the filtered map; the select column list and the unmarshaller both
     * come from this one map, so the columns read and the fields set stay aligned.
     */
    String _fields[] = { "id", "UserName", "FamilyName", "GivenName", "Email" };
    FilteredDbObjectMap _map = new FilteredDbObjectMap(UserDbMap.MAP, _fields);
    Id _id;

    public DomainUserListQuery(Id id)
    {
      super();
      _id = id;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {    
      // The alias "u" must match the alias passed to getSelectColumnListSql and used for the users
      // table in prepareStatement.
      return new DbBbObjectMapUnmarshaller(_map, "u");
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      // Builds, for example, select <filtered u columns> from users u, domain_user du where
      // domain_pk1 = ? and u.pk1 = du.user_pk1, giving one row per matching link row, so a user
      // linked twice would appear twice.
      sql.append("select ").append(_map.getSelectColumnListSql("u")).append(" from users u, domain_user du where domain_pk1 = ? ").append(" and u.pk1 = du.user_pk1 ");
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Binds the domain id to the only placeholder, at index 1.
      Bb5Util.setId(stmt, 1, _id);
      return stmt;
    }
  }

  public boolean getCheckDepartments() {
    return checkDepartments;
  }

  public void setCheckDepartments(boolean checkDepartments) {
    this.checkDepartments = checkDepartments;
  }

  public boolean getCheckInstitutionRoles() {
    return checkInstitutionRoles;
  }

  public void setCheckInstitutionRoles(boolean checkInstitutionRoles) {
    this.checkInstitutionRoles = checkInstitutionRoles;
  }

  public boolean getCheckPrivacyFlag() {
    return checkPrivacyFlag;
  }

  public void setCheckPrivacyFlag(boolean checkPrivacyFlag) {
    this.checkPrivacyFlag = checkPrivacyFlag;
  }

  public boolean getCheckSystemRoles() {
    return checkSystemRoles;
  }

  public void setCheckSystemRoles(boolean checkSystemRoles) {
    this.checkSystemRoles = checkSystemRoles;
  }

  /**
   * Executes the query first and only then collects its unmarshalled SystemRole objects through
   * QueryLoader.
   */
  public List<SystemRole> getSystemRoles() throws PersistenceException, ValidationException
  {
    DomainSystemRoleListQuery query = new DomainSystemRoleListQuery(getDomainId());
    runQuery(query, null);
    return new QueryLoader<SystemRole>().getResults(query);
  }
  
  /**
   * Calls domain_system_role_cr with the domain id and the role identifier exactly as given;
   * unlike addUser, the string is not lowercased.
   */
  public void addSystemRole(String identifier) throws PersistenceException, ValidationException {
    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_system_role_cr");
    query.addInputParameter(
      new DbIdMapping(
            "domain_pk1",
            Domain.DATA_TYPE,
            "domain_pk1",
            DbMapping.Use.INPUT,
            DbMapping.Use.NONE,
            false), getDomainId());
    query.addInputParameter(
        new DbStringMapping(
              "system_role",
              "system_role",
              DbMapping.Use.INPUT,
              DbMapping.Use.NONE,
              false,
              true), identifier);
    runQuery(query, null);
  }
  
  /**
   * Mirror of addSystemRole that calls domain_system_role_rm with the same two inputs.
   */
  public void removeSystemRole(String identifier) throws PersistenceException, ValidationException {
    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_system_role_rm");
    query.addInputParameter(
      new DbIdMapping(
            "domain_pk1",
            Domain.DATA_TYPE,
            "domain_pk1",
            DbMapping.Use.INPUT,
            DbMapping.Use.NONE,
            false), getDomainId());
    query.addInputParameter(
        new DbStringMapping(
              "system_role",
              "system_role",
              DbMapping.Use.INPUT,
              DbMapping.Use.NONE,
              false,
              true), identifier);    
    runQuery(query, null);
  }
  
  
  /**
   * Runs the domain_institution_role join, then reads the PortalRole objects from the executed
   * query.
   */
  public List<PortalRole> getInstitutionRoles() throws PersistenceException, ValidationException
  {
    DomainInstitutionRoleListQuery query = new DomainInstitutionRoleListQuery(getDomainId());
    runQuery(query, null);
    return new QueryLoader<PortalRole>().getResults(query);
  }

  /**
   * Links an institution role by its Id through domain_institution_role_cr, binding the domain id
   * first and the role Id second.
   */
  public void addInstitutionRole(Id id) throws PersistenceException, ValidationException {
    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_institution_role_cr");
    query.addInputParameter(
      new DbIdMapping(
            "domain_pk1",
            Domain.DATA_TYPE,
            "domain_pk1",
            DbMapping.Use.INPUT,
            DbMapping.Use.NONE,
            false), getDomainId());
    query.addInputParameter(
        new DbIdMapping(
              "institution_role_pk1",
              SystemRole.DATA_TYPE,
              "institution_role_pk1",
              DbMapping.Use.INPUT,
              DbMapping.Use.NONE,
              false), id);
    runQuery(query, null);
  }

  /**
   * Mirror of addInstitutionRole that calls domain_institution_role_rm with the same two inputs.
   */
  public void removeInstitutionRole(Id id) throws PersistenceException, ValidationException {
    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_institution_role_rm");
    query.addInputParameter(
      new DbIdMapping(
            "domain_pk1",
            Domain.DATA_TYPE,
            "domain_pk1",
            DbMapping.Use.INPUT,
            DbMapping.Use.NONE,
            false), getDomainId());
    query.addInputParameter(
        new DbIdMapping(
              "institution_role_pk1",
              SystemRole.DATA_TYPE,
              "institution_role_pk1",
              DbMapping.Use.INPUT,
              DbMapping.Use.NONE,
              false), id);
    runQuery(query, null);
  }

  
  public boolean getPrivacyFlagValue() {
    return privacyFlagValue;
  }

  /**
   * Delegates with a null connection, leaving the choice of connection to runQuery.
   */
  public void addUser(String userName) throws PersistenceException, ValidationException {
    addUser(userName, null);
  }

  /**
   * The user name is lowercased before binding, so "JSmith" and "jsmith" reach domain_user_cr as
   * the same value; a null userName throws NullPointerException before any database call. The con
   * argument is handed straight to runQuery, so a caller can run this on its own connection.
   */
  public void addUser(String userName, Connection con) throws PersistenceException, ValidationException 
  {
    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_user_cr");
    query.addInputParameter(
      new DbIdMapping(
            "domain_pk1",
            Domain.DATA_TYPE,
            "domain_pk1",
            DbMapping.Use.INPUT,
            DbMapping.Use.NONE,
            false), getDomainId());
    query.addInputParameter(
        new DbStringMapping(
              "user_id",
              "user_id",
              DbMapping.Use.INPUT,
              DbMapping.Use.NONE,
              false,
              true), userName.toLowerCase());
    runQuery(query, con);
  }

  /**
   * Lowercases the name as addUser does, so a name added in any case is passed here in the same
   * form; this method has no overload that takes a connection.
   */
  public void removeUser(String userName) throws PersistenceException, ValidationException {
    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_user_rm");
    query.addInputParameter(
      new DbIdMapping(
            "domain_pk1",
            Domain.DATA_TYPE,
            "domain_pk1",
            DbMapping.Use.INPUT,
            DbMapping.Use.NONE,
            false), getDomainId());
    query.addInputParameter(
        new DbStringMapping(
              "user_id",
              "user_id",
              DbMapping.Use.INPUT,
              DbMapping.Use.NONE,
              false,
              true), userName.toLowerCase());    
    runQuery(query, null);
  }
  
  /**
   * Returns the users linked through domain_user with only the filtered fields;
   * getUsersInCollection instead reads domain_user_coll with the full user map.
   */
  public List<User> getUserList() throws PersistenceException, ValidationException
  {
    DomainUserListQuery query = new DomainUserListQuery(getDomainId());
    runQuery(query, null);
    return new QueryLoader<User>().getResults(query);
  }

  public List<User> getUsersInCollection() throws PersistenceException
  {    
    SelectQuery query = new DomainUserQuery();
    try {
      runQuery(query, null);
    } catch (ValidationException e) {
      // runQuery can throw ValidationException, which is rewrapped so this method declares only
      // PersistenceException.
      throw new PersistenceException(e);
    }
    return new QueryLoader<User>().getResults(query);
  }

  public void setPrivacyFlagValue(boolean privacyFlagValue) {
    this.privacyFlagValue = privacyFlagValue;
  }

  /**
   * Lists the system roles linked to a domain through domain_system_role, joining on the
   * system_role identifier column rather than on a primary key.
   */
  private static class DomainSystemRoleListQuery extends UnmarshallSelectQuery
  {
    String _fields[] = { "id", "Identifier", "Name" };
    DbObjectMap _map = new FilteredDbObjectMap(SystemRoleDbMap.MAP, _fields);
    Id domainId;

    DomainSystemRoleListQuery(Id id)
    {
      super();
      domainId = id;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {    
      return new DbBbObjectMapUnmarshaller(_map, "sr");
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("select ").append(_map.getSelectColumnListSql("sr"));
      // The table name comes from the map with alias sr, giving from <system role table> sr,
      // domain_system_role dsr, where the alias matches the one given to the unmarshaller.
      sql.append(" from ").append(_map.getTableName("sr"));
      sql.append(", domain_system_role dsr where dsr.system_role = sr.system_role and ");
      sql.append(" dsr.domain_pk1 = ? ");
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, domainId);
      return stmt;
    }
  }
  
  /**
   * Lists the institution roles linked to a domain through domain_institution_role, joining on
   * ir.pk1, so links are by primary key, unlike the identifier join used for system roles.
   */
  private static class DomainInstitutionRoleListQuery extends UnmarshallSelectQuery
  {
    String _fields[] = { "id", "RoleID", "RoleName" };
    DbObjectMap _map = new FilteredDbObjectMap(PortalRoleDbMap.MAP, _fields);
    Id domainId;

    DomainInstitutionRoleListQuery(Id id)
    {
      super();
      domainId = id;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {    
      return new DbBbObjectMapUnmarshaller(_map, "ir");
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("select ").append(_map.getSelectColumnListSql("ir"));
      sql.append(" from ").append(_map.getTableName("ir"));
      sql.append(", domain_institution_role dir where dir.institution_role_pk1 = ir.pk1 and ");
      sql.append(" dir.domain_pk1 = ? ");
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, domainId);
      return stmt;
    }
  }
  
  /**
   * Non-static so that prepareStatement can call the enclosing collection's getDomainId each time
   * it builds the statement, instead of capturing an id at construction.
   */
  private class DomainUserQuery extends UnmarshallSelectQuery
  {
      
    public DomainUserQuery()
    {
     super();
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
     // Uses the full UserDbMap, so every mapped user column is selected and unmarshalled rather
     // than a filtered subset.
     return new DbBbObjectMapUnmarshaller(UserDbMap.MAP, "u");
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
     // String.format fills %s with the column list; the two user_id conditions keep the
     // integration and root_admin accounts out of the result.
     String sql = 
      "select %s from users u, domain_user_coll duc " +
      " where u.pk1 = duc.user_pk1 " +
      "and duc.domain_pk1 = ? " +
      " and u.user_id <> 'integration' and u.user_id <> 'root_admin'";

     sql = String.format(sql, UserDbMap.MAP.getSelectColumnListSql("u"));
     PreparedStatement stmt = con.prepareStatement(sql);
     // Binds the enclosing collection's current domain id to the only placeholder.
     Bb5Util.setId(stmt, 1, getDomainId());
     return stmt;
    }
  }
  
  /**
   * Removes each role by its identifier, one procedure call per role; an empty list makes no
   * calls, and if a call throws, the earlier calls have already run and later roles are not
   * attempted.
   */
  public void removeSystemRoles(List<SystemRole> selectedRoles) throws PersistenceException, ValidationException
  {
    for(SystemRole role : selectedRoles){
      this.removeSystemRole(role.getIdentifier());
    }
  }

  /**
   * Same loop as removeSystemRoles but by role Id; an exception stops the loop after the removals
   * already made.
   */
  public void removeInstitutionRoles(List<PortalRole> selectedRoles) throws PersistenceException, ValidationException
  {
    for(PortalRole role : selectedRoles){
      this.removeInstitutionRole(role.getId());
    }
  }

  /**
   * These settings are only stored and returned by their accessors here, and each starts as false,
   * the Java default for boolean fields.
   */
  private boolean checkDepartments;
  private boolean checkSystemRoles;
  private boolean checkInstitutionRoles;
  private boolean checkPrivacyFlag;
  private boolean privacyFlagValue;
  
}
