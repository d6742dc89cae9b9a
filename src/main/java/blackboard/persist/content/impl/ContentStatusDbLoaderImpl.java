/*
 * Loads ContentStatus records, which hold a user's review date for a content item plus
 * availability flags, through four query shapes: by content, by content and user, by course, and
 * by course and user. Each overload without a Connection passes a null Connection to its
 * Connection overload. That overload builds a query object and hands it to the inherited loadList
 * or loadObject. The query classes pick Oracle or other SQL through _bbDatabase.isOracle() and
 * bind Ids with Bb5Util.setId. Their unmarshallers read rows through a FilteredDbObjectMap cut
 * from ContentStatusDbMap.MAP down to the columns that their SQL selects. The maps and SQL strings
 * are built once in static initializers and shared by every query instance.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.ContentStatus;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentStatusDbLoader;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.user.impl.UserDbMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class ContentStatusDbLoaderImpl extends NewBaseDbLoader<ContentStatus> implements ContentStatusDbLoader
{
  /**
   * Load a <code>List</code> of {@link ContentStatus} for a <code>Content.</code>
   * 
   * This method loads all the course members and their reviewed status for a content.
   * 
   * @param contentId
   * @return - list of ContentStatus
   * @throws PersistenceException
   */
  @Override
  public List<ContentStatus> loadByContentId(Id contentId)
      throws PersistenceException
  {
    // Passing a null Connection keeps all query logic in the Connection overload; what a null
    // Connection means is left to the inherited loadList.
    return loadByContentId(contentId, (Connection) null);
  }

  @Override
  public List<ContentStatus> loadByContentId(Id contentId, Connection con)
      throws PersistenceException
  {
    // A new query object is made per call because it holds the Id that prepareStatement binds
    // later.
    LoadByContentIdQuery query = new LoadByContentIdQuery(contentId);
    return super.loadList(query, con);
  }

  /**
   * Load the {@link ContentStatus} of a <code>User</code> for a <code>Content.</code>
   * 
   * This method loads the reviewed status for a user reviewing a content.
   * 
   * @param contentId
   * @param userId
   * @return status of a user for a content, or null if there is none
   * @throws PersistenceException
   */
  @Override
  public ContentStatus loadByContentIdAndUserId(Id contentId, Id userId)
      throws PersistenceException
  {
    return loadByContentIdAndUserId(contentId, userId, (Connection) null);
  }

  @Override
  public ContentStatus loadByContentIdAndUserId(Id contentId, Id userId, Connection con)
      throws PersistenceException
  {
    try
    {
      // The map is filtered to these four attributes, so the computed PassesRule and AvailGroup
      // mappings play no part in this lookup.
      String _statusFields[] = { "id", "UserId", "ContentId", "ReviewedDate" };
      SimpleSelectQuery query = new SimpleSelectQuery(
          new FilteredDbObjectMap(ContentStatusDbMap.MAP, _statusFields));

      // The two conditions are combined, so at most one review row per user and content is
      // expected.
      query.addWhere("ContentId", contentId);
      query.addWhere("UserId", userId);

      // When no row matches, the KeyNotFoundException caught below turns into a null result, so
      // callers test for null instead of catching.
      return loadObject(query, con);
    }
    catch (KeyNotFoundException knfe)
    {
      return null;
    }
  }

  /**
   * Load a list of {@link ContentStatus} for a <code>Course.</code>
   * 
   * This method loads everyones reviewed content status in a course.
   * 
   * @param courseId
   * @return - list of {@link ContentStatus}s
   * @throws PersistenceException
   */
  @Override
  public List<ContentStatus> loadByCourseId(Id courseId)
      throws PersistenceException
  {
    return loadByCourseId(courseId, (Connection) null);
  }

  @Override
  public List<ContentStatus> loadByCourseId(Id courseId, Connection con)
      throws PersistenceException
  {
    // The query inner-joins review rows, so the list holds only content that someone has already
    // reviewed.
    LoadByCourseIdQuery query = new LoadByCourseIdQuery(courseId);
    return super.loadList(query, con);
  }
  
  /**
   * Load a list of {@link ContentStatus} for a user in a <code>Course.</code>
   * 
   * This method loads a list of the user's content status corresponding to each
   * content in the course. Further, each status will show whether the content is
   * available (passesRule) and whether it is available due to group availablility. 
   * @param courseId
   * @param userId 
   * @return - list of {@link ContentStatus}s
   * @throws PersistenceException
   */
  @Override
  public List<ContentStatus> loadByCourseIdAndUserId(Id courseId, Id userId)
      throws PersistenceException
  {
    return loadByCourseIdAndUserId(courseId, userId, (Connection) null);
  }

  @Override
  public List<ContentStatus> loadByCourseIdAndUserId(Id courseId, Id userId, Connection con)
      throws PersistenceException
  {
    // Unlike loadByCourseId, this returns one row for each content item in the course, whether
    // reviewed or not.
    LoadByCourseIdAndUserIdQuery query = new LoadByCourseIdAndUserIdQuery(courseId, userId);
    return super.loadList(query, con);
  }
  
  /**
   * Selects every content row of the course and left-joins the user's active membership, an
   * availability-rule subquery and the user's review row. Content the user never reviewed still
   * appears with a null review date, and content that fails its rules appears with PassesRule 'N'.
   */
  private static class LoadByCourseIdAndUserIdQuery extends UnmarshallSelectQuery
  {
    private final Id _courseId;
    private final Id _userId;
    private static String SQL_MSSQL = "";
    private static String SQL_ORACLE = "";
    private static DbObjectMap _statusMap;
    /**
     * ContentId maps to course_contents_pk1, which is why the SQL selects cc.pk1 AS
     * course_contents_pk1. ReviewedDate reads review_date, and PassesRule and AvailGroup read the
     * computed columns of the same names.
     */
    private static String  _statusFields[] = {"ContentId","ReviewedDate","PassesRule","AvailGroup"};

    /**
     * The SQL is glued together from raw fragments: a head for each dialect (ISNULL or NVL),
     * shared group and join text, a date check for each dialect (getdate or sysdate), then shared
     * rule and review text. The fragments only parse in this order.
     */
    static
    {
      _statusMap = new FilteredDbObjectMap(ContentStatusDbMap.MAP, _statusFields);

      // If the availability subquery has no row for a content item, PassesRule falls back to 'N'.
      SQL_MSSQL =
        "SELECT cc.pk1, cc.pk1 AS course_contents_pk1, ccr.review_date, ISNULL(avl_q.is_available, 'N') AS PassesRule, ";
      SQL_ORACLE =
        "SELECT cc.pk1, cc.pk1 AS course_contents_pk1, ccr.review_date, NVL(avl_q.is_available, 'N') AS PassesRule, ";

      // Group availability column and start of the availability-rule join, shared by both databases
      String common =
        " case    when (not exists (            select 1            from   course_content_group            where  course_content_group.course_contents_pk1 = cc.pk1)" +
        "          or           exists (            select 1            from  course_content_group,                  groups,                  group_users" +
        "            where course_content_group.course_contents_pk1 = cc.pk1 and                  groups.pk1 = course_content_group.groups_pk1 and" +
        "                  course_content_group.assigned_ind='Y' and                  groups.available_ind='Y' and" +
        "                  group_users.groups_pk1 = groups.pk1 and                  group_users.course_users_pk1 = cu.pk1)) then 'Y'" +
        "    else  'N'  end AvailGroup  FROM course_contents cc" +
        "  LEFT JOIN course_users cu ON ( cu.crsmain_pk1 = cc.crsmain_pk1 and cu.users_pk1 = ? and cu.row_status = 0 and cc.crsmain_pk1 = ?)" +
        "  LEFT JOIN (   SELECT cont.pk1, 'Y' as is_available   FROM course_contents cont   WHERE cont.available_ind = 'Y' ";

      SQL_MSSQL = SQL_MSSQL + common;
      SQL_ORACLE = SQL_ORACLE + common;

      // A null start or end date is replaced by the current time, so an open bound always passes
      // the BETWEEN test.
      SQL_MSSQL = SQL_MSSQL +
        " AND getdate() BETWEEN ISNULL( cont.start_date, getdate()) AND ISNULL( cont.end_date, getdate() ) ";
      SQL_ORACLE = SQL_ORACLE +
        " AND sysdate BETWEEN NVL( cont.start_date, sysdate) AND NVL( cont.end_date, sysdate ) ";

      // Remainder of the availability-rule join plus the reviewed-status join, shared by both databases
      common =
        " AND cont.crsmain_pk1 = ?     AND (       EXISTS       ( SELECT  1         FROM avl_content_per_crit_vw" +
        "         WHERE type=2 AND content_pk1=cont.pk1       )       OR NOT EXISTS" +
        "       (         SELECT 1 FROM avl_rule r         WHERE r.course_contents_pk1=cont.pk1       )" +
        "       OR EXISTS       (         SELECT 1 FROM avl_rule r         WHERE r.course_contents_pk1=cont.pk1 and" +
        "         NOT EXISTS (           SELECT 1 FROM avl_crit crit           WHERE r.pk1 = crit.avl_rule_pk1" +
        "           AND NOT EXISTS           (             SELECT 1             FROM avl_content_per_crit_vw" +
        "             WHERE content_pk1=cont.pk1             AND crit_pk1=crit.pk1             AND rule_pk1=r.pk1" +
        "             AND (( user_pk1 = ?                     AND type=1) or (type=3))" +
        "           )         )       )      )  ) avl_q ON ( avl_q.pk1 = cc.pk1 )" +
        "  LEFT JOIN course_contents_reviewed ccr ON (cu.users_pk1 = ccr.users_pk1 and cc.pk1 = ccr.course_contents_pk1 and ccr.users_pk1 = ?)" +
        "  WHERE cc.crsmain_pk1 = ? ";

      // The finished text has six placeholders, in this order: user (cu join), course (cu join),
      // course (cont), user (criteria view), user (ccr join), course (WHERE).
      SQL_MSSQL = SQL_MSSQL + common;
      SQL_ORACLE = SQL_ORACLE + common;
    }

    public LoadByCourseIdAndUserIdQuery(Id courseId, Id userId)
    {
      _courseId = courseId;
      _userId = userId;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_statusMap);

      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con)
    throws SQLException
    {
      PreparedStatement stmt = null;
      // The dialect check must match the strings built above, because the two differ in their null
      // and current-date functions.
      if (_bbDatabase.isOracle())
      {
        stmt = con.prepareStatement(SQL_ORACLE);
      }
      else
      {
        stmt = con.prepareStatement(SQL_MSSQL);
      }

      // The binds must follow the placeholder order user, course, course, user, user, course. Any
      // edit to the SQL fragments has to keep this sequence in step.
      int index = 1;
      
      // this ID is a user ID
      Bb5Util.setId(stmt, index++, _userId);

      Bb5Util.setId(stmt, index++, _courseId);
      Bb5Util.setId(stmt, index++, _courseId);
      Bb5Util.setId(stmt, index++, _userId);
      Bb5Util.setId(stmt, index++, _userId);
      Bb5Util.setId(stmt, index++, _courseId);
      
      return stmt;
    }
  }
  
  /**
   * Returns one row for each active member of the content's course, where both the user and the
   * membership have row_status 0. Each row is outer-joined to that member's review of this
   * content, and a nested User and Membership are filled from the same row.
   */
  private static class LoadByContentIdQuery extends UnmarshallSelectQuery
  {
    Id _contentId;
    static final DbObjectMap _userMap;
    static final DbObjectMap _memberMap;
    static final DbObjectMap _statusMap;
    static String _userFields[] = { "UserName", "FamilyName", "GivenName"};
    static String _memberFields[] = { "Role" };
    static String  _statusFields[] = {"ReviewedDate","PassesRule","AvailGroup"};

    static
    {
      _userMap = new FilteredDbObjectMap(UserDbMap.MAP, _userFields);
      _memberMap = new FilteredDbObjectMap(CourseMembershipDbMap.MAP, _memberFields);
      _statusMap = new FilteredDbObjectMap(ContentStatusDbMap.MAP, _statusFields);
    }

    private LoadByContentIdQuery(Id contentId)
    {
      _contentId = contentId;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // User and Membership are filled from the same result row, using the user_id, firstname,
      // lastname and role columns the select returns.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_statusMap);
      um.addNestedMapping("User", _userMap, "");
      um.addNestedMapping("Membership", _memberMap, "");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con)
        throws SQLException
    {
      StringBuilder sql = new StringBuilder();

      // Oracle uses (+) outer joins and SYSDATE. This form needs the content id twice: once to
      // limit the outer-joined review rows and once to pick the content row.
      if (_bbDatabase.isOracle())
      {
        // PassesRule comes from calling the database function content_is_available once for each
        // member row, with that member's user id.
        sql.append("select cu.pk1, ccr.review_date, \n")
          .append("content_is_available( cc.pk1, cu.users_pk1, cc.available_ind, " +
              "cc.start_date, cc.end_date, SYSDATE) PassesRule, \n")
          .append("case ")
          .append("  when (not exists ( ")
          .append("          select 1 ")
          .append("          from   course_content_group ")
          .append("          where  course_content_group.course_contents_pk1 = cc.pk1) ")
          .append("        or ")          
          .append("        exists ( ")
          .append("          select 1 ")
          .append("          from  course_content_group, ")
          .append("                groups, ")
          .append("                group_users ")
          .append("          where course_content_group.course_contents_pk1 = cc.pk1 and ")
          .append("                groups.pk1 = course_content_group.groups_pk1 and ")
          .append("                course_content_group.assigned_ind='Y' and ")
          .append("                groups.available_ind='Y' and ")
          .append("                group_users.groups_pk1 = groups.pk1 and ")
          .append("                group_users.course_users_pk1 = cu.pk1)) then 'Y' ")
          .append("  else  'N' ")                      
          .append("end AvailGroup, ")
          .append("cu.role, u.user_id, u.firstname, u.lastname \n")
          .append("from course_contents cc, course_users cu, \n")
          .append("course_contents_reviewed ccr, users u \n")          
          .append("where u.pk1 = cu.users_pk1 \n")          
          .append("and cu.crsmain_pk1 = cc.crsmain_pk1 \n")
          .append("and cu.users_pk1 = ccr.users_pk1(+) and ccr.course_contents_pk1(+)=? \n")
          .append("and u.row_status = 0 and cu.row_status = 0 \n")
          .append("and cc.pk1 = ?");
      }
      else
      {
        // The other dialect uses ANSI joins, the dbo-qualified function and {fn now()}. Because
        // the review join already matches cc.pk1, it has only one placeholder.
        sql.append("select cu.pk1, ccr.review_date, \n")
          .append("dbo.content_is_available( cc.pk1, cu.users_pk1, cc.available_ind, " +
          		"cc.start_date, cc.end_date, {fn now()}) PassesRule, \n")
          .append("AvailGroup = case ")
          .append("  when (not exists ( ")
          .append("          select 1 ")
          .append("          from   course_content_group ")
          .append("          where  course_content_group.course_contents_pk1 = cc.pk1) ")
          .append("        or ")          
          .append("        exists ( ")
          .append("          select 1 ")
          .append("          from  course_content_group, ")
          .append("                groups, ")
          .append("                group_users ")
          .append("          where course_content_group.course_contents_pk1 = cc.pk1 and ")
          .append("                groups.pk1 = course_content_group.groups_pk1 and ")
          .append("                course_content_group.assigned_ind='Y' and ")
          .append("                groups.available_ind='Y' and ")
          .append("                group_users.groups_pk1 = groups.pk1 and ")
          .append("                group_users.course_users_pk1 = cu.pk1)) then 'Y' ")
          .append("  else  'N' ")                  
          .append("end, ")
          .append("cu.role, u.user_id, u.firstname, u.lastname \n")
          .append("from course_contents cc join course_users cu on " +
          		" cu.crsmain_pk1 = cc.crsmain_pk1 \n")
          .append("left join course_contents_reviewed ccr " +
          		"on cu.users_pk1 = ccr.users_pk1 and cc.pk1=ccr.course_contents_pk1, \n")
          .append(" users u \n")          
          .append("where u.pk1 = cu.users_pk1 \n")                    
          .append("and u.row_status = 0 and cu.row_status = 0 \n")
          .append("and cc.pk1 = ?");
      }

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      Bb5Util.setId(stmt, 1, _contentId);
      // Only the Oracle SQL has the second placeholder. Binding it for the other dialect would
      // exceed its parameter count.
      if (_bbDatabase.isOracle())
        Bb5Util.setId(stmt, 2, _contentId);
      
      return stmt;
    }
  }

  /**
   * Reads existing review rows for content in the course, with no availability columns, matching
   * the four mapped fields.
   */
  private static class LoadByCourseIdQuery extends UnmarshallSelectQuery
  {
    Id _courseId;
    static DbObjectMap _statusMap;
    static String  _statusFields[] = {"ReviewedDate","ContentId","UserId", "id"};

    static
    {
      _statusMap = new FilteredDbObjectMap(ContentStatusDbMap.MAP, _statusFields);
    }

    private LoadByCourseIdQuery(Id courseId)
    {
      _courseId = courseId;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_statusMap);

      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con)
        throws SQLException
    {
      StringBuilder sql = new StringBuilder();

      // This is an inner join, so a content item without a review row gives no result.
      sql.append( "select ccr.pk1, ccr.course_contents_pk1, ccr.users_pk1, ccr.review_date \n")
          .append("from course_contents_reviewed ccr, course_contents cc \n")
          .append("where cc.pk1=ccr.course_contents_pk1 \n")
          .append("and cc.crsmain_pk1 = ?");
      
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _courseId);
      
      return stmt;
    }
  }

}
