/*
 * Builds and runs a filtered, optionally paged query over the users table, returning each match as
 * a user object. Callers create a search, add parameters through the setter methods, and then run
 * the inner query. When that query renders its SQL, it writes the from and where prefix, any
 * course join, each stored parameter's clause and the fixed filters, and then the order-by clause.
 * Each placeholder's value is added to the bind list in the same order as its question mark
 * appears in the SQL, so the prefix, the parameter loop and the trailing filters must keep that
 * order.
 */
package blackboard.persist.user;

import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchHelper;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.BaseSearch;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.PagedUnmarshallSelectQuery;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.util.StringUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;

public class UserSearch extends BaseSearch
{
  /**
   * When false, stored Entitlement parameters are skipped during SQL building, so the domain-based
   * visibility restriction is never applied.
   */
  private boolean _checkSysRoleEntitlement = true;
  /**
   * When true, the filter step adds a row_status placeholder bound to 0.
   */
  private boolean _onlyShowEnabled = false;
  /**
   * When true, the SQL keeps only users whose public, available and row-status columns show
   * visible, available and active.
   */
  private boolean _publicInfoOnly = false;
  /**
   * Only matters inside a course context: true selects users not yet in the course, false selects
   * users already enrolled.
   */
  private boolean _enrollSearch = false;
  
  /**
   * Parameters are rendered in insertion order, so the order of their SQL clauses and binds
   * follows the order of the calls that added them.
   */
  protected List<SearchParameter> _params = new ArrayList<SearchParameter>();

  /**
   * Builds a paged search for the current context user. Only the exact string "ASCENDING" sets
   * ascending order. Any other non-empty direction sets descending, and an empty or null direction
   * leaves the query's own default.
   */
  public UserSearch(int currentPage, int pageSize, String sortCol, String sortDir) {
    _query = new UserSearchQuery();
    _query.setUserId(ContextManagerFactory.getInstance().getContext().getUserId());
    _query.setUsePaging(true);
    _query.setCurrentPage(currentPage);
    _query.setPageSize(pageSize);  
    if(StringUtil.notEmpty(sortDir))
    {
      _query.setAscending(sortDir.equals("ASCENDING"));
    }
    // userLastName and any sort key that getSortClause does not list fall through to ordering by
    // u.lastname.
    _query.setSort(sortCol, "userLastName");
  }
  
  /**
   * Builds an unpaged search with no sort column given, so ordering comes from the query's
   * defaults.
   */
  public UserSearch() {
    _query = new UserSearchQuery();
    _query.setUserId(ContextManagerFactory.getInstance().getContext().getUserId());
    _query.setUsePaging(false);
    _query.setSort(null, "userLastName");
  }

  public enum SearchKey
  {          
    FamilyName,
    GivenName,
    Email,    
    UserName,    
    LastLoginDate,
    CourseEnrollmentCount,
    OrgEnrollmentCount,
    SystemRoles,
    Entitlement,
    CourseUser,
    Activity,
    Enroll;

    /**
     * EnumSet.range follows declaration order, so this is true for the four keys FamilyName,
     * GivenName, Email and UserName and false for the rest.
     */
    public boolean nameKey()
    {
      return EnumSet.range(FamilyName, UserName).contains(this);
    }
    
    public String getName()
    {
      return name();
    }
  };

  /**
   * Rejects non-name keys and non-text operators before storing, so buildWhereLikeClause can cast
   * the value to String.
   */
  public void setNameParameter(SearchKey searchKey, SearchOperator searchOp,
      String searchText)
  {    
    if(!searchKey.nameKey() || !searchOp.textOperator())
      throw new IllegalArgumentException("Illegal operator or key.");
    
    SearchParameter param = new SearchParameter(searchKey, searchText, searchOp);      
    addParameter(param);    
  }
  
  /**
   * The count is kept as a string of days and parsed only when the SQL is built. A non-numeric
   * value fails there with a NumberFormatException, not here.
   */
  public void setActivityParameter(String activityCount) 
  {
    SearchParameter activeParam = new SearchParameter(SearchKey.Activity, activityCount, null);
    addParameter(activeParam);
  }
  
  /**
   * Null or empty lists are refused because an empty role list would render as an empty IN list.
   */
  public void setRoleParameter(List<String> list)
  {
    if(list == null || list.size() == 0)
      throw new IllegalArgumentException();
    SearchParameter roleParam = new SearchParameter(SearchKey.SystemRoles, list, null );
    addParameter(roleParam);
  }
  
  public void setEntitlementParameter()
  {
    SearchParameter entitlementParam = new SearchParameter(SearchKey.Entitlement, "system.user.VIEW", null );
    addParameter(entitlementParam);
  }
  
  /**
   * The boolean picks the key: true counts course enrollments and false counts organization
   * enrollments. The int is autoboxed into the parameter value.
   */
  public void setEnrollmentParameter(int count, SearchOperator op, boolean course)
  {
    if(!op.numericOperator())
      throw new IllegalArgumentException();
    SearchKey key;
    if(course)
      key = SearchKey.CourseEnrollmentCount;
    else
      key = SearchKey.OrgEnrollmentCount;
    SearchParameter enrollParam = new SearchParameter(key, count, op);
    addParameter(enrollParam);
  }
  
  /**
   * Only the Calendar's instant is kept. It is turned into a java.sql.Date when the date clause is
   * built.
   */
  public void setLoginDateParameter(SearchOperator op, Calendar value)
  {          
    if(!op.dateOperator())
      throw new IllegalArgumentException();
    SearchParameter loginDateParam = new SearchParameter(SearchKey.LastLoginDate, value.getTime(), op);
    addParameter(loginDateParam);   
  }
  
  public PagedUnmarshallSelectQuery getQuery()
  {
    return _query;
  }

  public void addParameter(SearchParameter param)
  {
    _params.add(param);
  }

  public boolean isCheckSysRoleEntitlement()
  {
    return _checkSysRoleEntitlement;
  }

  public void setCheckSysRoleEntitlement(boolean checkSysRoleEntitlement)
  {
    _checkSysRoleEntitlement = checkSysRoleEntitlement;
  }

  
  public boolean isOnlyShowEnabled()
  {
    return _onlyShowEnabled;
  }

  public void setOnlyShowEnabled(boolean onlyShowEnabled)
  {
    _onlyShowEnabled = onlyShowEnabled;
  }

  /**
   * Query that supplies the column, table, where and sort SQL for the outer search, reading its
   * parameters and flags directly.
   */
  protected class UserSearchQuery extends PagedUnmarshallSelectQuery
  {
    private final String[] _fields = new String[] { "id", "FamilyName", "GivenName", "UserName", "Email",
        "RowStatus", "IsAvailable", "SystemRole" };

    /**
     * Restricts unmarshalling and the select list to the listed user fields. overrideFieldsMap can
     * replace this map with another one.
     */
    public FilteredDbObjectMap _map = new FilteredDbObjectMap(UserDbMap.MAP, _fields);

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(_map, "u");
    }

    @Override
    public String getColumnsString()
    {
      StringBuilder sql = new StringBuilder();
      sql.append("select ").append(_map.getSelectColumnListSql("u"));
      return sql.toString();
    }

    @Override
    public String getFromTableString()
    {
      StringBuilder sql = new StringBuilder();
      sql.append(" from users u ");
      return sql.toString();
    }

    @Override
    public String getRawSqlWithoutSort()
    {
      StringBuffer sql = new StringBuffer();
      // An unset course id means no course context, so no course join is added and no course id is
      // bound.
      Id courseId = ContextManagerFactory.getInstance().getContext().getCourseId();

      if(courseId.equals(Id.UNSET_ID))
      {
        // The institution-name join must come before the where keyword because getSortClause
        // refers to its alias tt.
        if(_sort.equals("institutionName"))
          sql.append(getJoinInstitutionNameClause()).append(" where ");
        else 
          sql.append(" where ");
      }
      else 
      {
        // Enrollment mode excludes users who already have a course_users row for this course. The
        // other branch joins course_users and keeps only available users with a row_status of 0 in
        // that course.
        if(isEnrollSearch())
        {
          if(_sort.equals("institutionName"))
          {
            sql.append(getJoinInstitutionNameClause());
            sql.append(" where u.pk1 NOT IN  ( select users_pk1 from course_users cu where cu.crsmain_pk1 = ?  ) and ");
          }
          else
            sql.append(" where u.pk1 NOT IN  ( select users_pk1 from course_users cu where cu.crsmain_pk1 = ?  ) and ");
             
        }
        else
        {
          if(_sort.equals("institutionName"))
          { 
            sql.append(getJoinInstitutionNameClause());
            sql.append(" , course_users cu where cu.users_pk1 = u.pk1 and cu.crsmain_pk1 = ? and ").append(
              " u.available_ind = 'Y' and cu.row_status=0 and ");
          }
          else
            sql.append(", course_users cu where cu.users_pk1 = u.pk1 and cu.crsmain_pk1 = ? and ").append(
              " u.available_ind = 'Y' and cu.row_status=0 and ");
        }
        
        // Added before any parameter binds because the course placeholder comes first in the SQL.
        _bindList.add(courseId);
      }

      // The name, date, count and role clauses start without a connector, while the entitlement
      // and activity clauses start with " and ".
      for(SearchParameter param : _params)
      {
        switch (param.getSearchKey())
        {
          case GivenName:
            buildWhereLikeClause(sql, "firstname", param);
            break;

          case FamilyName:
            buildWhereLikeClause(sql, "lastname", param);
            break;

          case UserName:
            buildWhereLikeClause(sql, "user_id", param);
            break;

          case Email:
            buildWhereLikeClause(sql, "email", param);
            break;

          case LastLoginDate:
            buildDateClause(sql, param);
            break;

          case CourseEnrollmentCount:
            buildCountEnrollmentClause(sql, true, param);
            break;

          case OrgEnrollmentCount:
            buildCountEnrollmentClause(sql, false, param);
            break;

          case SystemRoles:
            buildSystemRoleClause(sql, param);
            break;
            
          case Entitlement:
            if(_checkSysRoleEntitlement)
              buildEntitlementClause(sql, param);
            break;
          case Activity:
            buildActivityClause(sql, param);
            break;
            
        }
      }

      // The fixed filters come after the parameter clauses, so their binds also come last.
      appendFilterUserClause(sql);
      appendUserDirectoryClause(sql);
      return sql.toString();
    }

    /**
     * Adds no SQL when a work context exists and the user has system.user.VIEW. Otherwise it
     * limits results to users in domains where one of the current user's system roles grants the
     * entitlement, binding the user id and then the parameter's value.
     */
    protected void buildEntitlementClause(StringBuffer sql, SearchParameter param)
    {
      boolean hasUserView = false;
      WorkContextInfo wci = ContextManagerFactory.getInstance().getContext().getWorkContext();
      if(wci != null)
      {
        hasUserView = SecurityUtil.userHasEntitlement("system.user.VIEW");
      }

      if(!hasUserView)
      {
        sql.append(" and u.pk1 in ( ");
        sql.append(" select duv.user_pk1 from domain_user_vw duv, user_domain_vw udv, system_roles_entitlement sre ");
        sql.append(" where udv.user_pk1 = ? and udv.domain_pk1 = duv.domain_pk1 and udv.system_role = sre.system_role ");
        sql.append(" and sre.entitlement_uid = ? )");
        _bindList.add(_userId);
        _bindList.add(param.getValue());
      }
    }

    /**
     * NotBlank adds no bind. Other operators bind the escaped value after formatValue has applied
     * the operator's pattern.
     */
    protected void buildWhereLikeClause(StringBuffer sql, String field, SearchParameter param)
    {
      String value = (String) param.getValue();

      if(param.getSearchOperator().equals(SearchOperator.NotBlank))
      {
        sql.append(field + " is not null ");
        return;
      }

      // SQL Server and MySQL use plain like. Other databases lowercase the value and use likec,
      // with nls_lower applied to every column except user_id.
      if(_bbDatabase.isSqlServer() || _bbDatabase.isMySql()) {
        sql.append(field).append(" like ? escape '!' ");
      }
      else {
        // The user name column is compared directly; other fields are wrapped in nls_lower.
        if(param._key == SearchKey.UserName) 
          sql.append(field).append(" likec ? escape '!'");
        else
          sql.append(" nls_lower( " + field + " ) likec ? escape '!'");
        value = value.toLowerCase();
      }
      // '!' is the escape character, so it must be doubled before '_' is escaped. Otherwise the
      // '!' added for '_' would be doubled too. For example, "a_b!" becomes "a!_b!!".
      value = value.replace("!", "!!");
      value = value.replace("_", "!_");
      _bindList.add(param.getSearchOperator().formatValue(value));
    }

    protected void buildDateClause(StringBuffer sql, SearchParameter param)
    {
      // The value is cast before the switch, so even an IsNull search needs a non-null
      // java.util.Date here.
      Date sqlDate = new Date(((java.util.Date) param.getValue()).getTime());

      switch (param.getSearchOperator())
      {
        case IsNull:
          sql.append("last_login_date is null ");
          break;

        case Equals:
          sql.append("last_login_date = ? ");
          _bindList.add(sqlDate);
          break;

        case LessThan:
          sql.append("last_login_date < ? ");
          _bindList.add(sqlDate);
          break;

        // Any operator other than IsNull, Equals and LessThan is treated as greater-than.
        default:
          sql.append("last_login_date > ? ");
          _bindList.add(sqlDate);
          break;
      }
    }

    /**
     * Compares the result of a database count function; on SQL Server the function is called through the dbo schema.
     */
    protected void buildCountEnrollmentClause(StringBuffer sql, boolean course, SearchParameter param)
    {
      String function;
      if(course)
        function = "count_course_enrollments";
      else
        function = "count_org_enrollments";
            
      // The function takes the row's pk1 column, so it runs once for each candidate user.
      if(_bbDatabase.isOracle())
        sql.append(function + "( pk1 ) ");
      else
        sql.append("dbo." + function + "( pk1 ) ");      
      
      switch (param.getSearchOperator())
      {
        case LessThan:
          sql.append(" < ? ");
          break;

        case GreaterThan:
          sql.append(" > ? ");
          break;

        // Operators other than LessThan and GreaterThan fall back to equality.
        default:
          sql.append(" = ? ");
          break;
      }

      _bindList.add(param.getValue());
    }
    
    /**
     * Keeps users whose last login is after now minus the given number of days. For example, "7"
     * subtracts 7 × 86,400,000 = 604,800,000 ms from the current time.
     */
    protected void buildActivityClause(StringBuffer sql, SearchParameter param)
    {
      java.util.Date lastAccessDate = new java.util.Date();
      
      long lastAccessDateLong = lastAccessDate.getTime();
      // the value is a number of days
      lastAccessDate.setTime(lastAccessDateLong - (Long.valueOf((String) param.getValue()) * 24L * 60L * 60L * 1000L));

      Date sqlDate = new Date(lastAccessDate.getTime());
      sql.append( " and u.last_login_date > ? ");
      _bindList.add(sqlDate);
    }
    
    /**
     * Matches users whose own system role is in the list or who hold a listed role as a domain
     * admin. The same placeholder list appears twice, so the role values are bound twice. For
     * example, two roles produce four binds.
     */
    protected void buildSystemRoleClause(StringBuffer sql, SearchParameter param)
    {
      sql.append( " ( ")
      .append(" system_role in ").append(buildRoleList(param))
      .append(" or exists ")
      .append(" ( select da.system_role from domain_admin da, domain d ")
      .append(" where da.user_pk1 = u.pk1 and da.domain_pk1 = d.pk1 ")
      .append(" and da.system_role IN ").append(buildRoleList(param))
      .append(" ) ")
      .append(" ) ");
      _bindList.addAll((List)param.getValue());
      _bindList.addAll((List)param.getValue());
    }
    
    /**
     * Makes one placeholder for each role, with a comma after all but the last. For example, three
     * roles give "( ?, ?, ? ) ".
     */
    protected String buildRoleList(SearchParameter param)
    {
      StringBuffer clause = new StringBuffer("( ");
      int i = 1;
      List<String> roleList = (List<String>)param.getValue();
      for(String s : roleList)
      {
        clause.append("?");
        if(i < roleList.size())
          clause.append(", ");
        i++;
      }
      clause.append(" ) ");
      return clause.toString();
    }

    protected void appendFilterUserClause(StringBuffer sql)
    {
      // Always excludes two fixed primary keys from the results.
      sql.append(" and u.pk1 not in (3,4) ");

      if(isOnlyShowEnabled())
      {
        sql.append(" and u.row_status = ? ");
        _bindList.add(0);
      }
    }
    
    protected void appendUserDirectoryClause(StringBuffer sql)
    {
      if(_publicInfoOnly) {
        sql.append(" and u.public_ind = 'Y' and u.available_ind = 'Y' and u.row_status = 0 ");
      }

    }

    /**
     * The "avail" key sorts on two columns, and its direction is reversed on row_status relative
     * to available_ind. Every other key sorts one column and adds desc when descending.
     */
    @Override
    protected String getSortClause() throws PersistenceException
    {
      StringBuilder sb = new StringBuilder();

      if(!_sort.equals("avail"))
      {
        if(_sort.equals("userFirstName"))
          sb.append("order by u.firstname ");
        else if(_sort.equals("username"))
          sb.append("order by u.user_id ");
        else if(_sort.equals("userEmailAddress"))
          sb.append("order by u.email ");
        else if(_sort.equals("available"))
          sb.append("order by u.available_ind ");
        else if(_sort.equals("institutionName"))
        {
          // Users with no short_name from the joined subquery sort under the local institution
          // name. Single quotes in that name are doubled before it is placed inside the N''
          // literal.
          SystemRegistryEntry localInstitutionName = SystemRegistryEntryDbLoader.Default.getInstance().loadByKey("local_institution_name");
          sb.append(" order by case when tt.short_name is null then N'" + String.valueOf(localInstitutionName.getValue()).replace("'", "''")  + "' else tt.short_name end ");
        }
        else
          sb.append("order by u.lastname ");


        if(!_ascending)
          sb.append(" desc ");
      }
      else if(_sort.equals("avail"))
      {
        if(!_ascending)
          sb.append("order by u.row_status, u.available_ind desc");
        else
          sb.append("order by u.row_status desc, u.available_ind ");      
      }
   
      return sb.toString();
    }
    
    /**
     * Uses a left join so users without an integration row still appear. For each user, it takes
     * the short_name of the active integration with the lowest non-negative delegation_priority.
     */
    public String getJoinInstitutionNameClause()
    {
      StringBuilder sb = new StringBuilder();
    
      sb.append(" left join (select ul.users_pk1,l.short_name short_name from user_lms_integration ul ")
        .append(" inner join lms_integrations l on  ( ul.lms_integrations_pk1=l.pk1 ) ")
        .append(" inner join  ( SELECT uli.users_pk1 users_pk1,min(li.delegation_priority) mindelegation  ")
        .append(" FROM lms_integrations li INNER JOIN user_lms_integration uli ON (uli.lms_integrations_pk1=li.pk1)  ")
        .append(" WHERE ( li.integration_active_ind='Y' AND li.delegation_priority>=0)  group BY uli.users_pk1) tempT ")
        .append(" on l.delegation_priority=tempT.mindelegation and ul.users_pk1=tempT.users_pk1) tt ")
        .append("       on u.pk1=tt.users_pk1 ");
    
      return sb.toString();
    }
    
  }

  /**
   * The value's type depends on the key: String for names, activity and entitlement, Integer for
   * counts, java.util.Date for login date and List<String> for roles. The operator is null for
   * activity, role and entitlement parameters.
   */
  public static class SearchParameter
  {
    SearchKey _key;
    Object _value;
    SearchOperator _op;

    public SearchParameter(SearchKey key, Object value, SearchOperator op)
    {
      _key = key;
      _value = value;
      _op = op;
    }

    public SearchKey getSearchKey()
    {
      return _key;
    }

    public Object getValue()
    {
      return _value;
    }

    public SearchOperator getSearchOperator()
    {
      return _op;
    }

  }
  
  /**
   * Replaces the inner query's field map, which changes both the selected columns and the fields
   * that are unmarshalled. It must be called before the query runs to take effect.
   */
  public void overrideFieldsMap(FilteredDbObjectMap publicUserFieldsMap) 
  {
    ((UserSearchQuery)_query)._map = publicUserFieldsMap;    
  }
  
  public void setPublicInfoOnly(boolean publicInfoOnly) 
  {
    _publicInfoOnly = publicInfoOnly;
  }
  
  public boolean isEnrollSearch()
  {
    return _enrollSearch;
  }

  public void setEnrollSearch(boolean enrollSearch)
  {
    this._enrollSearch = enrollSearch;
  }
    
  public static UserSearch getNameSearch(SearchKey key, SearchOperator op, String value)
  {
    return SearchHelper.getNameSearch(key, op, value);
  }

  public static UserSearch getEnrollmentSearch(int count, SearchOperator op, boolean course)
  {
    return SearchHelper.getEnrollmentSearch(count, op, Boolean.valueOf(course));
  }
  
  public static UserSearch getLoginDateSearch(SearchOperator op, Calendar value) 
  {
    return SearchHelper.getLoginDateSearch(op, value);
  }
  
  public static UserSearch getRoleSearch(List<String> list)
  {
    return SearchHelper.getRoleSearch(list);
  }
  
  public static UserSearch getLastAccessSearch(SearchKey key, SearchOperator op, String currValue, String value)
  {
    return SearchHelper.getLastAccessSearch(key, op, currValue, value);
  }
}
