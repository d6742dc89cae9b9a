package blackboard.persist.course;

import blackboard.data.course.Course.ServiceLevel;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.db.DbUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.impl.BaseSearch;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.PagedUnmarshallSelectQuery;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Search class for Courses.
 *
 */
public class CourseSearch extends BaseSearch
{

  /**
   * Sets the parameters for the current Search
   *
   * @param params
   *          List of SearchParameters for this CourseSearch object
   *
   */
  public void setParams(List<SearchParameter> params)
  {
    _params = params;
  }

  /**
   * Returns the Search Parameters for this Course Search object
   *
   * @return Returns List of SearchParamets
   *
   */
  public List<SearchParameter> getParams()
  {
    return _params;
  }

  /**
   * Enum to indicate whether this is a Community course search, or a Full
   * course search.
   */
  private ServiceLevel _serviceLevel = ServiceLevel.FULL;

  /**
   * Enum that defines the various object data keys that can be used as search
   * parameters for Course objects
   */
  public static enum SearchKey {
    CourseId, CourseName, CourseDescription, Instructor, DateCreated, DurationDateRange, Availability, CategoryId, RowStatus, UserInstRole, Integrated, Entitlement,MembershipEnabledCategoryId;

    public boolean infoKey()
    {
      // Relies on declaration order: only CourseId, CourseName, CourseDescription and Instructor
      // fall in this range, so reordering the constants changes which keys count as info keys.
      return EnumSet.range(CourseId, Instructor).contains(this);
    }
  }

  /**
   * List of SearchParameter objects that makes up this course search
   */
  protected List<SearchParameter> _params = new ArrayList<SearchParameter>();

  /**
   * Search parameter, a key, object and operator triple that is used to search
   * for various Course objects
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

  }

  /**
   * Returns the Service Level value for this Course Search object
   *
   * @return Returns the serviceLevel.
   *
   */
  public ServiceLevel getServiceLevel()
  {
    return _serviceLevel;
  }

  /**
   * Sets the Service Level for this Course Search object
   *
   * @param serviceLevel
   *          The serviceLevel to set.
   */
  public void setServiceLevel(ServiceLevel serviceLevel)
  {
    _serviceLevel = serviceLevel;
  }

  /**
   * Constructor to initialize internal query object with the passed in
   * parameters which set the top level container search criteria.
   *
   * @param currentPage
   *          current page of the results
   * @param pageSize
   *          number of results to display in a page
   * @param sortCol
   *          the column to sort the data by
   * @param sortDir
   *          ascending/descending order
   */
  public CourseSearch(int currentPage, int pageSize, String sortCol, String sortDir)
  {
    // paging, sort
    _query = new CourseSearchQuery();

    // The current context user's id is captured at construction and later bound into the
    // entitlement subqueries, so a search built under one user keeps that user's id.
    _query.setUserId(ContextManagerFactory.getInstance().getContext().getUserId());
    _query.setCurrentPage(currentPage);
    _query.setPageSize(pageSize);
    _query.setUsePaging(true);

    if (StringUtil.notEmpty(sortDir))
    {
      // Any non-empty value other than the exact string "ASCENDING" gives descending order; an
      // empty or null value leaves the query's existing direction.
      _query.setAscending(sortDir.equals("ASCENDING"));
    }

    _query.setSort(sortCol, "name");
  }

  /**
   * Default constructor. This will default to a query/search of course objects
   * that isn't used with paging and is sorted by name by default.
   */
  public CourseSearch()
  {
    _query = new CourseSearchQuery();
    _query.setUserId(ContextManagerFactory.getInstance().getContext().getUserId());
    // Paging is off here, so the result is not split into pages.
    _query.setUsePaging(false);
    _query.setSort(null, "name");
  }

  /**
   * Adds the view entitlement parameter to this search. The entitlement used
   * depends on whether this is a search for community (organization) courses
   * or for regular courses.
   *
   */
  public void addEntitlementParameter()
  {
    String entitlement = _serviceLevel == ServiceLevel.COMMUNITY ? "system.org.VIEW" : "system.course.VIEW";

    SearchParameter param = new SearchParameter(SearchKey.Entitlement, entitlement, null);
    this.addSearchParameter(param);
  }

  /**
   * Adds the Emarket place view entitlement parameter to this search. The
   * entitlement used depends on whether this is a search for community
   * (organization) courses or for regular courses.
   *
   */
  public void addEmarketPlaceEntitlementParameter()
  {
    String entitlement = _serviceLevel == ServiceLevel.COMMUNITY ? "system.org.ecommerce.VIEW" : "system.course.ecommerce.VIEW";

    SearchParameter param = new SearchParameter(SearchKey.Entitlement, entitlement, null);
    this.addSearchParameter(param);
  }
  /**
   * The Row Status parameter indicates that this course search only wants
   * course objects with a row status equal to 0.
   *
   */
  public void addRowStatusParameter()
  {
    SearchParameter param = new SearchParameter(SearchKey.RowStatus, "0", SearchOperator.Equals);
    this.addSearchParameter(param);
  }

  /**
   * Add a parameter controlling whether integrated courses are included.
   * @param displayIntegrated
   *          Boolean indicating whether to include integrated courses (true
   *          adds no restriction) or to exclude them (false searches for ONLY
   *          non-integrated courses)
   */
  public void addIntegratedCourseParameter(boolean displayIntegrated)
  {
    SearchParameter param = new SearchParameter(SearchKey.Integrated, displayIntegrated, SearchOperator.Equals);
    this.addSearchParameter(param);
  }

  /**
   * Add a parameter to this course search object.
   *
   *
   * @param param
   *          the SearchParameter to add to this search object
   */
  public void addSearchParameter(SearchParameter param)
  {
    this.addParameter(param);
  }

  /**
   * Returns the query object for this course search instance.
   *
   * @return the PagedUnmarhsallSelectQuery object off of this course search
   *         instance
   */
  public PagedUnmarshallSelectQuery getQuery()
  {
    return _query;
  }

  /**
   * Add a parameter to the current search object based on the passed in values
   *
   * @param param
   *          the SearchParameter to add to this search object
   *
   */
  public void addParameter(SearchParameter param)
  {
    _params.add(param);
  }

  /**
   * The internal query object for this Course Search, handles all SQL
   * generation and parameter processing
   */
  protected class CourseSearchQuery extends PagedUnmarshallSelectQuery
  {

    /**
     * Fields we need for this query object.
     */
    String[] _fields = new String[] { "id", "CourseId", "Title", "createdDate", "RowStatus", "Description",
        "ServiceLevelType", "IsAvailable", "AllowGuests", "EnrollmentType",
        "EnrollmentStartDate", "EnrollmentEndDate" };

    /**
     * Database mapping for this query object, used to generate select columns
     */
    FilteredDbObjectMap _map = new FilteredDbObjectMap(CourseDbMap.MAP, _fields);

    /*
     * (non-Javadoc)
     *
     * @see blackboard.persist.impl.PagedUnmarshallSelectQuery#createUnmarshaller()
     */
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(_map, "cm");
    }

    /*
     * (non-Javadoc)
     *
     * @see blackboard.persist.impl.PagedUnmarshallSelectQuery#getColumnsString()
     */
    @Override
    public String getColumnsString()
    {
      StringBuilder sql = new StringBuilder();
      sql.append("select ").append(_map.getSelectColumnListSql("cm"));
      return sql.toString();
    }

    /**
     * Returns the from portion of the course search query.
     *
     * @return String representing from portion (everything after from keyword)
     *         of this course search query
     */
    @Override
    public String getFromTableString()
    {
      StringBuilder sql = new StringBuilder();
      sql.append(" from course_main cm ");
      return sql.toString();
    }

    /**
     * Overridden for course searching. This computes the where clause, based on
     * the SearchParameters passed in to this Course Search instance
     *
     * @return the raw SQL WITHOUT the sort clause applied
     *
     */
    @Override
    public String getRawSqlWithoutSort()
    {
      boolean first = true;
      StringBuffer sql = new StringBuffer();
      List<SearchParameter> entitlementParams = new ArrayList<SearchParameter>();

      // Sorting by institution reads li.short_name, so the integration join must come before the
      // where keyword; without it the order by clause refers to a missing alias.
      if (_sort.equals("institution"))
      {
        sql.append(getJoinInstitutionNameClause()).append(" where ");
      }
      else
      {
        sql.append(" where ");
      }
      // first, iterate through our search parameters and build up the where
      // clause along the way
      for (SearchParameter param : CourseSearch.this._params)
      {
        // Entitlement parameters get no " and " here because they write nothing in this loop; they
        // are gathered and emitted later as one clause that supplies its own leading " and ".
        int mark = sql.length();
        if (!first && param._key != SearchKey.Entitlement)
          sql.append(" and ");
        int start = sql.length();

        switch (param._key)
        {
        case DateCreated:
          buildDateClause(sql, param._op, param._value);
          break;
        case DurationDateRange:
          buildDateInRangeClause(sql);
          break;
        case CourseId:
          buildWhereLikeClause(sql, "course_id", param);
          break;
        case CourseName:
          buildWhereLikeClause(sql, "course_name", param);
          break;
        case CourseDescription:
          buildWhereLikeClause(sql, "course_desc", param);
          break;
        case Instructor:
          buildInstructorClause(sql, param);
          break;
        case Availability:
          buildAvailabilityClause(sql, param._value);
          break;
        case CategoryId:
          buildCategoryIdClause(sql, param._value);
          break;
        case RowStatus:
          buildRowStatusClause(sql, param._value);
          break;
        case UserInstRole:
          buildUserInstRoleClause(sql, param._value);
          break;
        case Entitlement:
          // Collected rather than emitted, so that several entitlements become one OR group inside
          // a single domain subquery.
          entitlementParams.add(param);
          break;
        case Integrated:
          buildIntegratedClause(sql, param._value);
          break;
        case MembershipEnabledCategoryId:
          buildMembershipEnabledCategoryIdClause(sql, param._value);
          break;
        }

        if (sql.length() == start)
          sql.setLength(mark);
        else
          first = false;
      }

      // With no entitlement parameters, no domain restriction is added at all.
      if (entitlementParams.size() > 0)
      {
        buildDomainClause(sql, entitlementParams);
      }

      // append the service level clause to the where clause
      appendServiceLevelClause(sql);

      // return our RAW SQL statement
      return sql.toString();
    }

    /**
     * Returns SQL Join clause for course_lms_integrataions, and
     * lms_integrations tables. Used For searching integration institution name.
     *
     * @return Returns the joinInstitutionNameClause.
     */

    public String getJoinInstitutionNameClause()
    {
      StringBuilder sb = new StringBuilder();
      // Proxy integrations are filtered out before the left join; courses with no integration row
      // still appear, with li.short_name null.
      sb.append(" left join ( select * from course_lms_integrations where is_proxy_ind='N' ) cli ").append(" on cm.pk1=cli.course_pk1 ")
          .append(" left join lms_integrations li ").append(" on cli.lms_integrations_pk1=li.pk1 ");
      return sb.toString();
    }

    /**
     * Restricts the courses to those in domains where the current user's
     * system role holds one of the given entitlements.
     *
     * @param sql
     *          The StringBuffer to append the clause to.
     * @param params
     *          The entitlement search parameters.
     */
    private void buildDomainClause(StringBuffer sql, List<SearchParameter> params)
    {
      String orClause = " (";
      boolean first = true;

      // Bind order must match placeholder order: the user id first, then one value per
      // entitlement. For example, two entitlements bind userId, e1, e2 for the placeholders
      // "udv.user_pk1 = ?" and the two "sre.entitlement_uid = ?".
      _bindList.add(_userId);
      for (SearchParameter param : params)
      {
        if (first)
        {
          orClause += "sre.entitlement_uid = ? ";
          first = false;
        }
        else
        {
          orClause += "or sre.entitlement_uid = ? ";
        }
        _bindList.add(param._value);
      }
      orClause += ")";

      String domainView;
      // Only COMMUNITY reads the organization domain view; FULL and null both start from the
      // course domain view.
      if (_serviceLevel == ServiceLevel.COMMUNITY)
      {
        domainView = "domain_organization_vw";
      }
      else
      {
        domainView = "domain_course_vw";
      }

      sql.append(" and cm.pk1 in ( ");

      // first copy of the subquery
      sql.append(" select dcv.course_main_pk1 from " + domainView + " dcv, user_domain_vw udv, ");
      sql.append(" system_roles_entitlement sre ");
      sql.append(" where udv.user_pk1 = ? and udv.domain_pk1 = dcv.domain_pk1 ");
      sql.append(" and udv.system_role = sre.system_role and ").append(orClause);

      // A null service level adds a second copy over the organization view, so both course and
      // organization domains are covered. The binds are appended again in the same order; with two
      // entitlements that makes six binds in total.
      if (_serviceLevel == null)
      {
        // second copy of the subquery
        sql.append(" UNION ALL ");
        sql.append(" select dcv.course_main_pk1 from domain_organization_vw dcv, user_domain_vw udv, ");
        sql.append(" system_roles_entitlement sre ");
        sql.append(" where udv.user_pk1 = ? and udv.domain_pk1 = dcv.domain_pk1 ");
        sql.append(" and udv.system_role = sre.system_role and ").append(orClause);

        _bindList.add(_userId);
        for (SearchParameter param : params)
        {
          _bindList.add(param._value);
        }
      }

      sql.append(")");
    }

    /**
     * Helper method to build a where clause for fields (course name, id, description);
     * the where clause depends on the type of search parameter passed in to this CourseSearch
     *
     * @param sqlBuf
     *          The StringBuffer to append the new where clause to, so it goes
     *          to the end of the original query
     * @param field
     *          The field name used for search
     * @param param
     *          The search object passed in to this CourseSearch object
     */
    private void buildWhereLikeClause(StringBuffer sqlBuf, String field, SearchParameter param)
    {
      // The value must be a String for the like-based keys, or this cast fails.
      String stringValue = (String) param._value;
      boolean first = true;

      String[] result = null;

      switch (param._op)
      {
      // loop back through each word that is tokenized at whitespace and do a
      // search which is case insensitive.
      case Contains:
      {
        // separated by whitespace and do a case insensitive lookup
        switch (param._key)
        {
        case CourseId:
          // Only a Contains search on CourseId is split at spaces. For example, "ENG 101" becomes
          // two tokens, and each gets its own like predicate joined with " and ", so both must
          // match.
          StringTokenizer spaceToker = new StringTokenizer(stringValue, " ");
          // A value made only of spaces, or an empty one, yields no tokens; result stays null and
          // the whole value is matched as one pattern.
          if (spaceToker.countTokens() == 0)
          {
            break;
          }

          result = new String[spaceToker.countTokens()];
          int k = 0;
          while (spaceToker.hasMoreTokens())
          {
            result[k] = spaceToker.nextToken();
            k++;
          }

          break;
        }
        break;
      }
      default:
        break;
      }

      // SQL Server (and MySQL, whose LIKE reads the same text) and the other database get different
      // predicates and different escape sets, so the two branches must be changed together.
      if (_bbDatabase.isSqlServer() || _bbDatabase.isMySql())
      {
        if (result == null)
        {
          sqlBuf.append(field + " like ? escape '!' ");

          // On SQL Server '[' is also a LIKE metacharacter, so it is escaped along with '_' and
          // '%'. '!' is doubled first so the escapes added next are not escaped again. For
          // example, "50%_a!" becomes "50!%!_a!!".
          String escapeChars = "([_%\\[])";
          stringValue = stringValue.replaceAll("!", "!!");
          stringValue = stringValue.replaceAll(escapeChars, "!$1");

          // formatValue is applied after escaping, so any wildcards the operator adds stay
          // unescaped.
          _bindList.add(param._op.formatValue(stringValue));
        }
        // Handle multiple tokens from the CourseId query string when performing
        // a
        // CONTAINS level search
        else
        {
          // Each token adds one placeholder and one bind in the same pass, which keeps the two
          // counts equal.
          for (int j = 0; j < result.length; j++)
          {
            if (!first)
              sqlBuf.append(" and ");

            sqlBuf.append(field + " like ? escape '!' ");

            String escapeChars = "([_%\\[])";
            result[j] = result[j].replaceAll("!", "!!");
            result[j] = result[j].replaceAll(escapeChars, "!$1");

            _bindList.add(param._op.formatValue(result[j]));

            first = false;
          }
        }
      }
      else
      {
        if (result == null)
        {
          // 'likec' is a bbDatabase expression that maps to the single column
          // functional index
          if (param._key == CourseSearch.SearchKey.CourseId)
          {
            // CourseId compares against the stored lower_course_id column; this only matches
            // because the bound value is lowercased below.
            sqlBuf.append(" lower_course_id likec ? escape '!' ");
          }
          else if (param._key == CourseSearch.SearchKey.CourseDescription)
          {
            sqlBuf.append(" lower( " + field + " ) like ? escape '!' ");
          }
          else
            sqlBuf.append(" lower( " + field + " ) likec ? escape '!' ");

          // Since the lower functional index is lc, we need bbDatabase always
          // convert values to lowcase in sql.
          stringValue = stringValue.toLowerCase();

          // Here only '_' and '%' are escaped; '[' is left as a plain character on this database.
          String escapeChars = "([_%])";
          stringValue = stringValue.replaceAll("!", "!!");
          stringValue = stringValue.replaceAll(escapeChars, "!$1");

          _bindList.add(param._op.formatValue(stringValue));
        }
        else
        {
          for (int j = 0; j < result.length; j++)
          {
            if (!first)
              sqlBuf.append(" and ");

            if (param._key == CourseSearch.SearchKey.CourseId)
            {
              sqlBuf.append(" lower_course_id likec ? escape '!' ");
            }
            else if (param._key == CourseSearch.SearchKey.CourseDescription)
            {
              sqlBuf.append(" lower( " + field + " ) like ? escape '!' ");
            }
            else
              sqlBuf.append(" lower( " + field + " ) likec ? escape '!' ");

            // Since the lower functional index is lc, we need bbDatabase always
            // convert values to lowcase in sql.
            result[j] = result[j].toLowerCase();

            String escapeChars = "([_%])";
            result[j] = result[j].replaceAll("!", "!!");
            result[j] = result[j].replaceAll(escapeChars, "!$1");

            _bindList.add(param._op.formatValue(result[j]));

            first = false;
          }
        }
      }
    }

    /**
     * Adds the instructor clause to the where clause of the query.
     *
     * @param sqlBuf
     *          The string buffer to add the clause to.
     * @param param
     *          The search paramter containing the search value.
     */
    private void buildInstructorClause(StringBuffer sqlBuf, SearchParameter param)
    {
      // The instructor match is an OR over user_id, first name and last name. Each call binds its
      // own values, so the search value is bound three times, or three times per token.
      sqlBuf.append(" cm.pk1 in (select crsmain_pk1 from course_users cu, users u, course_roles cr where ");
      sqlBuf.append(" cu.users_pk1 = u.pk1 and cu.role = cr.course_role and cr.act_as_instructor_ind ='Y' and ( ");
      this.buildWhereLikeClause(sqlBuf, "user_id", param);
      sqlBuf.append(" or ");
      this.buildWhereLikeClause(sqlBuf, "firstname", param);
      sqlBuf.append(" or ");
      this.buildWhereLikeClause(sqlBuf, "lastname", param);
      sqlBuf.append(") ) ");
    }

    /**
     * Helper method to construct a date predicate clause which depends on the
     * type of date parameter that is filled in for this CourseSearch object.
     *
     * @param sqlBuf
     *          The StringBuffer to append the clause to, so it ends up at the
     *          end of the original query
     * @param op
     *          The SearchOperator that explains how to compare the two
     *          different dates
     * @param value
     *          The Date value to search on
     */
    private void buildDateClause(StringBuffer sqlBuf, SearchOperator op, Object value)
    {
      // Any operator other than IsNull, Equals or LessThan falls through to a greater-than
      // comparison.
      switch (op)
      {
      case IsNull:
        // IsNull binds nothing, so no placeholder is written for it.
        sqlBuf.append("cm.dtcreated is null ");
        break;

      case Equals:
        sqlBuf.append("cm.dtcreated = ? ");
        _bindList.add(value);
        break;

      case LessThan:
        sqlBuf.append("cm.dtcreated < ? ");
        _bindList.add(value);
        break;

      default:
        sqlBuf.append("cm.dtcreated > ? ");
        _bindList.add(value);
      }
    }

    /**
     * Builds a where clause based on a date in range search: if a course's
     * start date/end date duration contains the current date, search to
     * return that course.
     *
     * @param sqlBuf
     *          The StringBuffer to append the clause to.
     *
     */
    private void buildDateInRangeClause(StringBuffer sqlBuf)
    {
      if (_bbDatabase.isSqlServer() || _bbDatabase.isMySql())
      {
        // Each database uses its own current-date expression, and the SQL Server function is
        // schema-qualified with dbo.
        sqlBuf.append("dbo.is_date_in_range( start_date, end_date, getdate() ) = 'Y' ");
      }
      else
      {
        sqlBuf.append("is_date_in_range( start_date, end_date, sysdate ) = 'Y' ");
      }
    }

    /**
     * Helper method that builds a where clause that depends on the course
     * availability flag
     *
     * @param sqlBuf
     *          The StringBuffer to append the clause to
     *
     * @param value
     *          The Boolean value to search for, corresponds to whether or not
     *          the course is available
     */
    private void buildAvailabilityClause(StringBuffer sqlBuf, Object value)
    {
      sqlBuf.append("available_ind = ?");
      // The value must be a Boolean; it is stored as Y or N.
      _bindList.add(DbUtil.booleanToYN((Boolean) value));
    }

    /**
     * Builds a where clause that depends on the category id to which the course
     * is assigned.
     *
     * @param sqlBuf
     *          The StringBuffer to append the clause to.
     * @param value
     *          Value of the category id to search for to make sure a course is
     *          in this category.
     */
    private void buildCategoryIdClause(StringBuffer sqlBuf, Object value)
    {
      // Only FULL uses the gateway category tables; COMMUNITY and null both use the community
      // tables.
      if (_serviceLevel == ServiceLevel.FULL)
      {
        sqlBuf.append(" cm.pk1 in (select crsmain_pk1 from gateway_course_categories where gatewaycat_pk1 = ?)");
      }
      else
      {
        sqlBuf.append(" cm.pk1 in (select crsmain_pk1 from community_course_categories where commcat_pk1 = ?)");
      }

      this._bindList.add(value);
    }

    /**
     * Builds a where clause that finds enabled course categories.
     *
     * @param sqlBuf
     *          The StringBuffer to append the clause to.
     * @param value
     *          Value of the category id to search for to make sure a course is
     *          in this category.
     */
    private void buildMembershipEnabledCategoryIdClause(StringBuffer sqlBuf, Object value)
    {
        if (_serviceLevel == ServiceLevel.FULL)
        {
          // Same as the category clause, but it only matches category links whose row_status is 0.
          sqlBuf.append(" cm.pk1 in (select crsmain_pk1 from gateway_course_categories where gatewaycat_pk1 = ? and row_status=0)");
        }
        else
        {
          sqlBuf.append(" cm.pk1 in (select crsmain_pk1 from community_course_categories where commcat_pk1 = ? and row_status=0)");
        }

        this._bindList.add(value);
    }

    /**
     * Builds a where clause that checks the row status for a course.
     *
     * @param sqlBuf
     *          The StringBuffer to append the clause to.
     * @param value
     *          Value of the row status to search for.
     */
    private void buildRowStatusClause(StringBuffer sqlBuf, Object value)
    {
      sqlBuf.append("row_status = ?");
      this._bindList.add(value);
    }

    /**
     * Builds a where clause that excludes integrated courses when the user
     * has chosen not to display them.
     *
     * @param sqlBuf
     *          The StringBuffer to append the clause to.
     * @param value
     *          Boolean indicating whether integrated courses are displayed.
     */
    private void buildIntegratedClause(StringBuffer sqlBuf, Object value)
    {
      // The value must be a Boolean. When it is true, no predicate is written, so integrated
      // courses are not filtered.
      boolean displayIntegrated = (Boolean) value;
      if (!displayIntegrated)
        sqlBuf.append(" (  cm.pk1 not in (       select course_pk1 from course_lms_integrations ) )");
    }

    /**
     * Builds a where clause that checks the category restrictions based on the
     * user Inst role for a course.
     *
     * @param sqlBuf
     *          The StringBuffer to append the clause to.
     * @param value
     *          Value of the Inst role selected by the user.
     */
    private void buildUserInstRoleClause(StringBuffer sqlBuf, Object value)
    {
      String sql = null;
      if (_serviceLevel == ServiceLevel.FULL)
      {
        // Uncategorized courses always pass. Categorized ones pass only if the category is active
        // and available and either unrestricted or restricted to one of the user's primary or
        // secondary institution roles.
        sql = " ( ( cm.pk1 not in (       select crsmain_pk1 from gateway_course_categories ) )   OR   ( cm.pk1 IN (       select crm.pk1         from course_main crm,               gateway_course_categories gcc,              gateway_categories gc        where crm.pk1 = gcc.crsmain_pk1              and gcc.gatewaycat_pk1 = gc.pk1              and gc.row_status = 0              and gc.available_ind = 'Y'              and             ( gc.restrict_ind = 'N'               OR               ( SELECT count(*)                 FROM gateway_categories_roles gcr                 WHERE gcr.gateway_categories_pk1 = gc.pk1                       AND gcr.institution_roles_pk1 IN                         ( SELECT institution_roles_pk1                             FROM users u                             WHERE u.pk1 = ?                             UNION                             SELECT institution_roles_pk1                             FROM user_roles ur                             WHERE ur.users_pk1 = ? ) ) > 0              )             )    ) )";
      }
      else
      {
        sql = " ( ( cm.pk1 not in (       select crsmain_pk1 from community_course_categories ) )   OR   ( cm.pk1 IN (       select crm.pk1         from course_main crm,               community_course_categories ccc,              community_categories cc        where crm.pk1 = ccc.crsmain_pk1               and ccc.commcat_pk1 = cc.pk1              and cc.row_status = 0              and cc.available_ind = 'Y'              and             ( cc.restrict_ind = 'N'               OR               ( SELECT count(*)                 FROM community_categories_roles ccr                 WHERE ccr.community_categories_pk1 = cc.pk1                       AND ccr.institution_roles_pk1 IN                         ( SELECT institution_roles_pk1                             FROM users u                             WHERE u.pk1 = ?                             UNION                             SELECT institution_roles_pk1                             FROM user_roles ur                             WHERE ur.users_pk1 = ? ) ) > 0              )             )    ) )";
      }
      // The clause has two placeholders, and both take the same user key: one for users and one
      // for user_roles.
      this._bindList.add(value);
      this._bindList.add(value);
      sqlBuf.append(sql);

    }

    /**
     * Appends the where clause specifying whether to search for Community or
     * Full courses.
     *
     * @param sqlBuf
     *          The sql buffer to add the clause to
     */
    public void appendServiceLevelClause(StringBuffer sqlBuf)
    {
      if (_serviceLevel == ServiceLevel.FULL)
      {
        sqlBuf.append(" and service_level = 'F' ");
      }
      else if (_serviceLevel == ServiceLevel.COMMUNITY)
      {
        sqlBuf.append(" and service_level = 'C' ");
      }
      else
      {
        // A null service level matches every course except those with service_level 'S'.
        sqlBuf.append(" and service_level <> 'S' ");
      }
    }

    /**
     * Overridden to add sort by columns
     *
     * @return the order by clause to sort for this course search query
     *
     */
    @Override
    protected String getSortClause() throws PersistenceException
    {
      StringBuilder sql = new StringBuilder();

      // "identifier" does not end the if chain, so a descending sort still reaches the desc step
      // below.
      if (!_sort.equals("avail"))
      {
        if (_sort.equals("name"))
        {
          sql.append("order by course_name ");
        }
        if (_sort.equals("identifier"))
        {
          sql.append("order by course_id");
        }
        if (_sort.equals("dateCol"))
        {
          sql.append("order by dtcreated");
        }
        else if (_sort.equals("institution"))
        {
          // order by institution short name, falling back to the local institution name
          SystemRegistryEntry localInstitutionName = SystemRegistryEntryDbLoader.Default.getInstance().loadByKey(
              "local_institution_name");
          // Single quotes are doubled so the registry value stays inside its literal; the N prefix
          // makes it a national-character literal.
          sql.append(" order by case when li.short_name is null then N'"
              + String.valueOf(localInstitutionName.getValue()).replace("'", "''")
              + "' else li.short_name end ");
        }

        // The desc applies only to the last order by column written.
        if (!_ascending)
        {
          sql.append(" desc ");
        }

      }
      else if (_sort.equals("avail"))
      {
        // Availability sort puts row_status and available_ind in opposite directions, and flips
        // both when descending.
        if (!_ascending)
          sql.append("order by row_status, available_ind desc");
        else
          sql.append("order by row_status desc, available_ind ");
      }
      return sql.toString();
    }
  }
}
