package blackboard.platform.security;

import blackboard.data.ValidationException;
import blackboard.data.category.BbAdminCategory;
import blackboard.data.category.BbOrganizationCategory;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.category.impl.CourseCategoryDbMap;
import blackboard.persist.category.impl.OrganizationCategoryDbMap;
import blackboard.persist.course.impl.CourseDbMap;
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
import blackboard.platform.security.impl.SimpleProcedureQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Course or Org collection that allows specified courses to be added to or removed from the collection,
 * and the categories associated with the domain to be managed and listed.
 */
public class CourseCollection extends AdminObjectCollection
{
  /**
   * Default Constructor
   * @param type The collection type
   */
  public CourseCollection(DomainCollection.Type type)
  {
    super(type);
    // The type picks the two name stems used to build stored procedure and table names, for
    // example "domain_organization_cr" and "domain_org_categories_cr" for organizations. Any type
    // other than Organization falls back to the course stems.
    switch(type) {
      case Organization:
        _procStub = "organization";
        _catProcStub = "org";
        break;

      case Course:
      default:
        _procStub = "course";
        _catProcStub = "course";
        break;
    }
  }

  /**
   * Get whether or not to check the categories
   *
   * @return Whether or not to check the categories
   */
  public boolean getCheckCategories()
  {
    return checkCategories;
  }

  /**
   * Set whether or not to check the categories
   *
   * @param b Whether or not to check the categories
   */
  public void setCheckCategories(boolean b)
  {
    checkCategories = b;
  }

  /**
   * Get whether or not to check enrollment
   *
   * @return Whether or not to check enrollment
   */
  public boolean getCheckEnrollment()
  {
    return checkEnrollment;
  }

  /**
   * Set whether or not to check enrollment
   *
   * @param b Whether or not to check enrollment
   */
  public void setCheckEnrollment(boolean b)
  {
    checkEnrollment = b;
  }

  /**
   * Get the type of availability we are looking for
   *
   * @return The type of availability we are looking for
   */
  public Course.Enrollment getEnrollmentValue()
  {
    return enrollmentValue;
  }

  /**
   * Set the type of availability we are looking for
   *
   * @param enrollmentValue The type of availability we are looking for
   */
  public void setEnrollmentValue(Course.Enrollment enrollmentValue)
  {
    this.enrollmentValue = enrollmentValue;
  }

  /**
   * Adds a specified course to the domain.
   *
   * @param courseId The course_id of the course to be added to the collection.
   * @exception ValidationException, PersistenceException
   **/
  public void addCourse(String courseId) throws PersistenceException, ValidationException
  {
    addCourse(courseId, null);
  }

    /**
   * Adds a specified course to the domain.
   *
   * @param courseId The course_id of the course to be added to the collection.
   * @param con The DB connection
   * @exception ValidationException, PersistenceException
   **/
  public void addCourse(String courseId, java.sql.Connection con) throws PersistenceException, ValidationException
  {
    // The procedure name is built from the stem, giving "domain_course_cr" for courses and
    // "domain_organization_cr" for organizations. The domain id is read at call time, so it must
    // be set on this collection before calling.
    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_" + _procStub + "_cr");
    query.addInputParameter(new DbIdMapping("domain_pk1", Domain.DATA_TYPE, "domain_pk1",
          DbMapping.Use.INPUT, DbMapping.Use.NONE, false), getDomainId());
    query.addInputParameter(new DbStringMapping("course_id", "course_id",
          DbMapping.Use.INPUT, DbMapping.Use.NONE, false), courseId);
    // A null connection is passed through to runQuery, which then chooses the connection to use. A
    // caller can pass its own connection so the insert runs with its other work.
    runQuery(query, con);
  }

  /**
   * Removes a specified course from the domain.
   *
   * @param courseId The course_id of the course to be removed from the collection.
   * @exception ValidationException, PersistenceException
   */
  public void removeCourse(String courseId) throws PersistenceException, ValidationException
  {
    // Mirrors addCourse with the "_rm" procedure. It always runs without a caller-supplied
    // connection.
    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_" + _procStub + "_rm");
    query.addInputParameter(new DbIdMapping("domain_pk1", Domain.DATA_TYPE, "domain_pk1",
          DbMapping.Use.INPUT, DbMapping.Use.NONE, false), getDomainId());
    query.addInputParameter(new DbStringMapping("course_id", "course_id",
          DbMapping.Use.INPUT, DbMapping.Use.NONE, false), courseId);
    runQuery(query, null);
  }

  /**
   * Adds a category to the specified domain.
   *
   * @param catId The id of the category to add to the domain
   * @exception PersistenceException, ValidationException
   **/
  public void addCategory(Id catId) throws ValidationException, PersistenceException
  {
    SimpleProcedureQuery query = null;
    // The category stem differs from the course stem for organizations: "org" here against
    // "organization" for courses. So the procedure is "domain_org_categories_cr" or
    // "domain_course_categories_cr".
    query = new SimpleProcedureQuery("domain_" + _catProcStub + "_categories_cr");
    // Organization domains link to community categories and course domains link to gateway
    // categories. The second parameter name must match the column the chosen procedure expects.
    if (getType() == DomainCollection.Type.Organization) {
      query.addInputParameter(
          new DbIdMapping("domain_pk1", Domain.DATA_TYPE, "domain_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false),
          getDomainId());
      query.addInputParameter(
          new DbIdMapping("community_categories_pk1", BbOrganizationCategory.DATA_TYPE, "community_categories_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false),
          catId);
    } else {
      query.addInputParameter(
          new DbIdMapping("domain_pk1", Domain.DATA_TYPE, "domain_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false),
          getDomainId());
      query.addInputParameter(
          new DbIdMapping("gateway_categories_pk1", BbOrganizationCategory.DATA_TYPE, "gateway_categories_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false),
          catId);
    }
    runQuery(query, null);
  }

  /**
   * Removes a list of categories from the specified domain
   *
   * @param cats
   * @throws blackboard.data.ValidationException
   * @throws blackboard.persist.PersistenceException
   */
  public void removeCategories(List<BbAdminCategory> cats) throws ValidationException, PersistenceException
  {
    // Each category is removed by its own procedure call, in list order. If one call throws, the
    // categories before it stay removed and the rest are not attempted. An empty list does
    // nothing.
    for (BbAdminCategory cat : cats) {
      removeCategory(cat.getId());
    }
  }

  /**
   * Removes a specified category from the domain.
   *
   * @param catId The id of the category to be removed from the domain
   * @exception ValidationException, PersistenceException
   */
  public void removeCategory(Id catId) throws ValidationException, PersistenceException
  {
    SimpleProcedureQuery query = null;
    // Builds "domain_org_categories_rm" or "domain_course_categories_rm", matching the procedures
    // used by addCategory.
    query = new SimpleProcedureQuery("domain_" + _catProcStub + "_categories_rm");
    if (getType() == DomainCollection.Type.Organization) {
      query.addInputParameter(
          new DbIdMapping("domain_pk1", Domain.DATA_TYPE, "domain_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false),
          getDomainId());
      query.addInputParameter(
          new DbIdMapping("community_categories_pk1", BbOrganizationCategory.DATA_TYPE, "community_categories_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false),
          catId);
    } else {
      query.addInputParameter(
          new DbIdMapping("domain_pk1", Domain.DATA_TYPE, "domain_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false),
          getDomainId());
      query.addInputParameter(
          new DbIdMapping("gateway_categories_pk1", BbOrganizationCategory.DATA_TYPE, "gateway_categories_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false),
          catId);
    }
    runQuery(query, null);
  }

  /**
   * Get a list of all the categories for a domain
   *
   * @return A list of all the categories for a domain
   * @throws PersistenceException
   */
  public List<BbAdminCategory> getCategories() throws PersistenceException, ValidationException
  {
    // The query runs first and the loader then reads the rows it collected. The results are sorted
    // by category title, as set in the SQL.
    CategoryListQuery query = new CategoryListQuery();
    runQuery(query, null);

    QueryLoader<BbAdminCategory> loader = new QueryLoader<BbAdminCategory>();
    return loader.getResults(query);
  }

  /**
   * Get a list of all the courses in the domain
   *
   * @return A list of all the course in the domain
   * @throws PersistenceException
   */
  public List<Course> getCourseList() throws PersistenceException, ValidationException
  {
    // Only the few course fields listed in DomainCourseListQuery are filled in on the returned
    // courses. Use getCoursesInCollection when the full course map is needed.
    DomainCourseListQuery query = new DomainCourseListQuery();
    runQuery(query, null);

    QueryLoader<Course> loader = new QueryLoader<Course>();
    return loader.getResults(query);
  }

  /**
   * Load the courses in this collection
   * @return the courses in the collection
   * @throws PersistenceException 
   */
  public List<Course> getCoursesInCollection() throws PersistenceException
  {
    // The domain id is captured when the query is built, not when it runs.
    SelectQuery query = new LoadDomainCoursesQuery(getDomainId());
    try {
      runQuery(query, null);
    } catch (ValidationException e) {
      // This method declares only PersistenceException, so a validation failure is wrapped to keep
      // the signature.
      throw new PersistenceException(e);
    }
    QueryLoader<Course> loader = new QueryLoader<Course>();
    return loader.getResults(query);
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Should the enrollment also be checked?
   */
  private boolean checkEnrollment = false;

  /**
   * What availability value should be used
   */
  private Course.Enrollment enrollmentValue = Course.Enrollment.DEFAULT;

  /**
   * Should the categories also be checked?
   */
  private boolean checkCategories = false;

  /**
   * Name stems set once by the constructor from the collection type. They are spliced into
   * procedure and table names, so they must come only from the fixed values above.
   */
  String _procStub;
  /**
   * The shorter stem used for category procedures, "org" or "course".
   */
  String _catProcStub;

  ///////////////////////////////////////////////////////////////////////////////////////////////
  // INTERNAL INNER CLASSES
  ///////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Load the course map for this collection
   */
  private class DomainCourseListQuery extends blackboard.persist.impl.UnmarshallSelectQuery
  {
    @Override
    protected blackboard.persist.impl.DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(_map, "cm");
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      // The table name comes from _procStub, giving "domain_course" or "domain_organization". The
      // domain id is bound as the single "?" parameter, not concatenated into the SQL.
      sql.append("select ").append(_map.getSelectColumnListSql("cm"))
          .append(" from course_main cm, domain_" + _procStub + " dc where domain_pk1 = ? ")
          .append(" and cm.pk1 = dc.course_main_pk1 ");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Parameter index 1 matches the only placeholder in the SQL.
      Bb5Util.setId(stmt, 1, getDomainId());
      return stmt;
    }

    /**
     * Limits both the selected columns and the unmarshalled fields to this subset of the course
     * map.
     */
    String[] _fields = new String[] {
      "id",
      "CourseId",
      "Title",
      "ServiceLevelType",
      "StartDate"
    };

    FilteredDbObjectMap _map = new FilteredDbObjectMap(CourseDbMap.MAP, _fields);
  } /* DomainCourseListQuery */

  /**
   * Load the categories for this collection
   */
  private class CategoryListQuery extends blackboard.persist.impl.UnmarshallSelectQuery
  {
    @Override
    protected blackboard.persist.impl.DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(_map, "c");
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      // The join tables and category tables are chosen by type. They must agree with the map
      // chosen in the initializer below, or columns will not line up.
      if (getType() == DomainCollection.Type.Organization) {
        sql.append("select ").append(_map.getSelectColumnListSql("c"))
            .append(" from domain_org_categories dc, community_categories c ")
            .append(" where dc.domain_pk1 = ? and ")
            .append(" dc.community_categories_pk1 = c.pk1 ")
            .append(" order by c.title");
      } else {
        sql.append("select ").append(_map.getSelectColumnListSql("c"))
            .append(" from domain_course_categories dc, gateway_categories c ")
            .append(" where dc.domain_pk1 = ? and ")
            .append(" dc.gateway_categories_pk1 = c.pk1 ")
            .append(" order by c.title");
      }

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, getDomainId());
      return stmt;
    }

    /**
     * Only the id, batch UID and title are selected and unmarshalled.
     */
    String[] _fields = new String[] {
      "id",
      "BatchUid",
      "Title"
    };

    DbObjectMap _map;

    {
      // The instance initializer runs before the query is used. It reads the outer collection's
      // type to pick the organization or course category map.
      if (getType() == DomainCollection.Type.Organization) {
        _map = new FilteredDbObjectMap(OrganizationCategoryDbMap.MAP, _fields);
      } else {
        _map = new FilteredDbObjectMap(CourseCategoryDbMap.MAP, _fields);
      }
    }
  } /* CategoryListQuery */

  private class LoadDomainCoursesQuery extends UnmarshallSelectQuery
  {
    private LoadDomainCoursesQuery(Id domainId)
    {
      this.domainId = domainId;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(CourseDbMap.MAP, "c");
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      // Defaults to the course table. Only the Organization type switches to the organization
      // table.
      String table = "domain_course_coll";
      if (getType() == DomainCollection.Type.Organization) {
        table = "domain_organization_coll";
      }
      
      
      // The first %s is the column list and the second is the table name. Both come from fixed
      // values, while the domain id stays a bound parameter.
      String sqlTemplate = "select %s from course_main c, %s d where c.pk1 = d.course_main_pk1 and d.domain_pk1 = ?";
      StringBuilder sql = new StringBuilder();
      sql.append(String.format(sqlTemplate, CourseDbMap.MAP.getSelectColumnListSql("c"), table));

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, domainId);

      return stmt;
    }

    /**
     * The domain id is fixed at construction, unlike the other inner queries, which read
     * getDomainId() when the statement is prepared.
     */
    private final Id domainId;
  } /* LoadDomainCoursesQuery */
}
