/*
 * Loads content-handler records from the content_handlers table, either through the shared
 * ContentHandlerDbMap column map or through hand-built SQL that left-joins per-course overrides,
 * plugin and proxy-tool defaults, and application enable masks. Most public methods come in pairs,
 * where the shorter form passes a null connection to the longer one. The ContentHandler loaders,
 * except loadAll's connection handling and loadByContentId, finish by calling
 * addContentHandlerTypes, which looks up the type rows for every loaded id at once and attaches
 * them. loadCourseContentHandlersByCourseIdAndType instead returns lightweight
 * SimpleCourseContentHandler rows whose availability is computed in Java rather than filtered in
 * SQL.
 */
package blackboard.platform.plugin.impl;

import blackboard.data.course.Course;
import blackboard.data.navigation.SimpleCourseContentHandler;
import blackboard.db.BbDatabase;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerDbLoader;
import blackboard.platform.plugin.ContentHandlerType;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ContentHandlerDbLoaderImpl
  extends NewBaseDbLoader<ContentHandler>
  implements ContentHandlerDbLoader
{
  private static final String CONTENT_HANDLERS = "ch";
  private static final String COURSE_CONTENT_HANDLERS = "cch";
  private static final String PLUGINS = "p";
  private static final String PROXY_TOOLS = "pt";
  private static final String APPLICATION = "a";
  private static final String COURSE_APPLICATION = "ca";
  private static final String CONTENT_HANDLERS_ID = "ch_id";
  private static final String COURSE_CONTENT_HANDLERS_ID = "cch_id";
  private static final String COURSE_CONTENT_HANDLERS_AVAILABLE = "cch_available";
  private static final String DEFAULT_ON = "default_on";
  private static final String PT_DEFAULT_ON = "course_org_def_avail_ind";
  private static final String ENABLE_IND = "enable_ind";

  /**
   * Shared by all loader instances; addContentHandlerTypes uses it to fetch handler types in bulk.
   */
  private static ContentHandlerTypeDAO _contentHandlerTypeDao = new ContentHandlerTypeDAO();

  @Override
  public List<ContentHandler> loadAll(VirtualInstallation vi) throws PersistenceException
  {
    BbDatabase db = BbDatabase.getInstance(vi);
    java.sql.Connection conn = null;
    List<ContentHandler> list;
    try
    {
      // The connection comes from the database of the given virtual installation. It is released
      // in the finally block whether or not loading succeeds, and any exception is wrapped in a
      // PersistenceException.
      conn = db.getConnectionManager().getConnection();

      SimpleSelectQuery ssq = new SimpleSelectQuery(ContentHandlerDbMap.MAP);
      list = super.loadList(ssq, conn);
      // Types are attached after the list is loaded but before the connection is released.
      addContentHandlerTypes(list);
    }
    catch (Exception e)
    {
      throw new PersistenceException("ContentHandlerDbLoaderImpl.loadAll()", e);
    }
    finally
    {
      db.getConnectionManager().releaseConnection(conn);
    }

    return list;
  }

  @Override
  public final ContentHandler loadByHandle(String handle)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByHandle(handle, null);
  }

  @Override
  public final ContentHandler loadByHandle(String handle, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ContentHandlerDbMap.MAP);
    // The string "Handle" must match the property name registered in ContentHandlerDbMap.
    query.addWhere("Handle", handle);

    ContentHandler result = super.loadObject(query, con);

    // The single result is wrapped in a list so it goes through the same bulk type lookup as the
    // list loaders.
    addContentHandlerTypes(Arrays.asList(new ContentHandler[] { result }));
    return result;
  }

  @Override
  public List<ContentHandler> loadAvailableByCourse(Course crs) throws PersistenceException {
    return loadAvailableByCourse(crs, null);
  }

  @Override
  public List<ContentHandler> loadByCourse(Course crs) throws PersistenceException {
    return loadByCourse(crs, null);
  }

  @Override
  public List<ContentHandler> loadAvailableByCourse(Course crs, Connection con)
    throws PersistenceException
  {
    // A null action type means the query neither joins content_handler_type nor filters on an
    // action.
    LoadAvailableByCourseQuery query = new LoadAvailableByCourseQuery(crs, null);
    List<ContentHandler> result = super.loadList(query, con);

    addContentHandlerTypes(result);
    return result;
  }

  @Override
  public List<ContentHandler> loadAvailableByCourseAndActionType(Course c, ContentHandlerType.ActionType actionType) throws PersistenceException
  {
    return loadAvailableByCourseAndActionType(c, actionType, null);
  }

  @Override
  public List<ContentHandler> loadAvailableByCourseAndActionType(Course c, ContentHandlerType.ActionType actionType, Connection con) throws PersistenceException {
    LoadAvailableByCourseQuery query = new LoadAvailableByCourseQuery(c, actionType);
    List<ContentHandler> result = super.loadList(query, con);

    addContentHandlerTypes(result);
    return result;
  }

  @Override
  public List<SimpleCourseContentHandler> loadCourseContentHandlersByCourseIdAndType(Id courseId, NavigationApplicationDbLoader.Type type) throws PersistenceException
  {
    return loadCourseContentHandlersByCourseIdAndType(courseId, type, null);
  }

  @Override
  public List<SimpleCourseContentHandler> loadCourseContentHandlersByCourseIdAndType(Id courseId, NavigationApplicationDbLoader.Type type, Connection con)
    throws PersistenceException
  {
    LoadAvailabilityByCourseIdAndTypeQuery query = new LoadAvailabilityByCourseIdAndTypeQuery(courseId, type);

    // processRow builds SimpleCourseContentHandler objects instead of unmarshalled
    // ContentHandlers, so no types are attached here.
    return new QueryLoader<>().loadList(this, query, con);
  }

  /**
   * Gathers every handler id, makes one DAO lookup, then sets each handler's types from the
   * returned map by id. An empty list still reaches the DAO with an empty id list.
   */
  private void addContentHandlerTypes(List<ContentHandler> handlers)
  {
    List<Id> contentHandlerIds = new ArrayList<>();

    for (ContentHandler ch : handlers) {
      contentHandlerIds.add(ch.getId());
    }

    Map<Id, List<ContentHandlerType>> typeMap = _contentHandlerTypeDao.loadByContentHandlerIds(contentHandlerIds);

    for (ContentHandler ch : handlers) {
      ch.setTypes(typeMap.get(ch.getId()));
    }
  }

  /**
   * This is an inner class, not a static one, because prepareStatement needs the outer loader's
   * _bbDatabase and bitand.
   */
  private class LoadAvailableByCourseQuery extends UnmarshallSelectQuery
  {
    Course _crs;
    ContentHandlerType.ActionType _actionType;
    int _mask;

    public LoadAvailableByCourseQuery(Course crs, ContentHandlerType.ActionType actionType)
    {
      _crs = crs;
      _actionType = actionType;
      // application enabled_mask bit: 4 for community (organization) sites, 2 for courses
      if (crs.getServiceLevelType() == Course.ServiceLevel.COMMUNITY)
        _mask = 4;
      else {
        _mask = 2;
      }
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // The "ch" alias matches the column prefix produced by getSelectColumnListSql("ch") in
      // prepareStatement.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(ContentHandlerDbMap.MAP, "ch");

      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();

      String isnull = "isnull";
      // Oracle spells the null-default function nvl, and the other dialect uses isnull; the chosen
      // name is spliced into every defaulted comparison below.
      if (_bbDatabase.isOracle())
      {
        isnull = "nvl";
      }

      sql.append("select ").append(ContentHandlerDbMap.MAP.getSelectColumnListSql("ch"))
        .append(" from content_handlers ch ");
      if (_actionType != null) {
        sql.append(" LEFT JOIN content_handler_type cht on ch.pk1=cht.content_handlers_pk1 ");
      }

      // The course id test sits in the ON clauses of the cch and ca joins, so handlers with no
      // course row still come back with null columns. Moving it into the WHERE clause would drop
      // them.
      sql.append(" LEFT JOIN course_content_handlers cch on ch.pk1=cch.content_handlers_pk1 and cch.crsmain_pk1=? ")
        .append(" LEFT JOIN application a on ch.application=a.application ")
        .append(" LEFT JOIN course_application ca on a.application=ca.application and ca.crsmain_pk1=? ")
        .append(" LEFT JOIN plugins p on p.pk1=ch.plugins_pk1 ")
        .append(" LEFT JOIN proxy_tools pt on pt.pk1=ch.proxy_tools_pk1 ")
        .append(" where ch.available_ind='Y' ");
      if (_actionType != null) {
        sql.append(" and cht.action_type = ? ");
      }
      // Availability rule: an explicit course row marked 'Y' wins. With no course row, the plugin
      // default_on and proxy-tool flag must each be 'Y' or absent. A missing application counts as
      // mask 7, so for a course 7 & 2 = 2 passes, while a mask of 5 gives 5 & 2 = 0 and excludes
      // the handler.
      sql.append(" and (cch.available_ind = 'Y' OR (cch.available_ind IS NULL AND ").append(isnull)
        .append("(p.default_on,'Y') = 'Y' ").append("AND ").append(isnull).append("(pt.course_org_def_avail_ind,'Y') = 'Y') ) ")
        .append(" and (" + ContentHandlerDbLoaderImpl.this.bitand(new StringBuilder().append(isnull).append("(a.enabled_mask,7)").toString(), String.valueOf(_mask)) + ") = " + _mask + " ")
        .append(" and " + isnull + "(ca.enable_ind,'Y') = 'Y' ").append(" order by ch.pk1 ");

      java.sql.PreparedStatement stmt = con.prepareStatement(sql.toString());

      // Placeholder order follows the SQL text: 1 is the course content handlers course id, 2 is
      // the course_application course id, and 3, the action type's enum name, exists only when
      // that filter was appended.
      Bb5Util.setId(stmt, 1, this._crs.getId());
      Bb5Util.setId(stmt, 2, this._crs.getId());

      if (this._actionType != null) {
        DbUtil.setString(stmt, 3, this._actionType.name());
      }

      return stmt;
    }
  }

  // Builds a database-specific bitwise AND expression
  private String bitand(String arg1, String arg2) {
    if (_bbDatabase.isOracle())
    {
      return "bitand( " + arg1 + ", " + arg2 + ")+0";
    }

    // Outside Oracle the infix & operator is used, so arg1 and arg2 must already be complete SQL
    // expressions.
    return arg1 + " & " + arg2;
  }

  @Override
  public List<ContentHandler> loadByCourse(Course crs, Connection con) throws PersistenceException
  {
    // Unlike loadAvailableByCourse, this returns only handlers with an explicit course row marked
    // 'Y'. Plugin and proxy-tool defaults and application masks are not consulted.
    LoadByCourseQuery query = new LoadByCourseQuery(crs);
    List<ContentHandler> result = super.loadList(query, con);
    addContentHandlerTypes(result);
    return result;
  }

  /**
   * This can be static because it uses no outer-loader state.
   */
  private static class LoadByCourseQuery extends UnmarshallSelectQuery
  {
    private Course _crs;

    public LoadByCourseQuery(Course crs)
    {
      _crs = crs;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller() {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(ContentHandlerDbMap.MAP, "ch");

      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      // The comma join is an inner join, so handlers without a course_content_handlers row for
      // this course are excluded.
      sql.append("select ").append(ContentHandlerDbMap.MAP.getSelectColumnListSql("ch")).append(" from content_handlers ch, course_content_handlers cch")
        .append(" where ch.pk1=cch.content_handlers_pk1 ")
        .append(" and cch.crsmain_pk1=? and cch.available_ind='Y'");

      java.sql.PreparedStatement stmt = con.prepareStatement(sql.toString());

      Bb5Util.setId(stmt, 1, this._crs.getId());

      return stmt;
    }
  }

  /**
   * Returns every enabled handler for a course, whether or not it is available there, paired with
   * a computed availability flag. It is an inner class because it uses the outer _bbDatabase and
   * bitand.
   */
  private class LoadAvailabilityByCourseIdAndTypeQuery extends UnmarshallSelectQuery
  {
    private final Id _courseId;
    private final NavigationApplicationDbLoader.Type _type;

    public LoadAvailabilityByCourseIdAndTypeQuery(Id courseId, NavigationApplicationDbLoader.Type type)
    {
      // Bad input fails at construction, before any SQL is built.
      if ((courseId == null) || (!courseId.isSet()) || (type == null)) {
        throw new IllegalArgumentException("Invalid input parameters passed in to ContentHandlerLoadAvailabilityQuery.");
      }

      this._courseId = courseId;
      this._type = type;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(ContentHandlerDbMap.MAP, "ch");

      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();

      String isnull = "isnull";
      if (_bbDatabase.isOracle())
      {
        isnull = "nvl";
      }

      sql.append("SELECT ");

      // The aliases ch_id, cch_id and cch_available, along with the default_on,
      // course_org_def_avail_ind and enable_ind aliases, are read back by name in processRow, so
      // renaming one requires changing both places.
      sql.append("ch.pk1 AS ").append("ch_id").append(", ");
      sql.append("ch.name").append(", ");
      sql.append("ch.plugins_pk1").append(", ");
      sql.append("ch.proxy_tools_pk1").append(", ");
      sql.append("cch.pk1 AS ").append("cch_id").append(", ");
      sql.append("cch.available_ind AS ").append("cch_available").append(", ");

      sql.append(isnull).append("( ").append("p").append(".default_on, 'Y' ) AS ").append("default_on").append(", ");
      sql.append(isnull).append("( ").append("pt").append(".course_org_def_avail_ind, 'Y' ) AS ").append("course_org_def_avail_ind").append(", ");

      sql.append("a.enabled_mask").append(", ");
      sql.append(isnull).append("( ").append("ca").append(".enable_ind, 'Y' ) AS ").append("enable_ind");

      sql.append(" FROM content_handlers ch ");
      sql.append(" LEFT OUTER JOIN course_content_handlers cch");
      sql.append("   ON ( ch.pk1 = cch.content_handlers_pk1 ");
      sql.append("      AND cch.crsmain_pk1=? ) ");

      sql.append(" LEFT OUTER JOIN plugins p");
      sql.append("   ON ( p.pk1 = ch.plugins_pk1 ) ");

      sql.append(" LEFT OUTER JOIN proxy_tools pt");
      sql.append("   ON ( pt.pk1 = ch.proxy_tools_pk1 ) ");

      sql.append(" LEFT OUTER JOIN application a");
      sql.append("   ON ( a.application = ch.application ) ");

      sql.append(" LEFT OUTER JOIN course_application ca");
      sql.append("   ON ( ca.application = a.application ");
      sql.append("      AND ca.crsmain_pk1=? ) ");

      sql.append(" WHERE ");
      // Course-row availability is not filtered here; rows with cch.available_ind 'N' are returned
      // and marked unavailable in processRow.
      sql.append(" ch.available_ind = 'Y' ");

      // The mask bit comes from the navigation type, and a missing application again counts as 7.
      // For example, a bit of 4 against mask 6 gives 6 & 4 = 4, so the handler passes.
      int maskBit = this._type.getMaskBit();
      sql.append(" AND ( " + ContentHandlerDbLoaderImpl.this.bitand(new StringBuilder().append(isnull).append("( ").append("a").append(".enabled_mask, 7 )").toString(), String.valueOf(maskBit)) + " ) = " + maskBit + " ");

      sql.append(" AND ").append(isnull).append("( ").append("ca").append(".enable_ind,'Y' ) = 'Y' ");

      // Folder, lesson, course link and file handlers are always left out of this result.
      sql.append(" AND ch.handle NOT IN ( ");

      sql.append(" 'resource/x-bb-folder', 'resource/x-bb-lesson', 'resource/x-bb-courselink', 'resource/x-bb-file') ");

      java.sql.PreparedStatement stmt = con.prepareStatement(sql.toString());

      // Both placeholders are the same course id, one for the cch join and one for the ca join.
      Bb5Util.setId(stmt, 1, this._courseId);
      Bb5Util.setId(stmt, 2, this._courseId);

      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst) throws SQLException
    {
      // JDBC getInt returns 0 for SQL NULL, so an id of 0 below means that joined row or foreign
      // key is absent; only ids above 0 are treated as present.
      String strContentHandlersId = String.valueOf(rst.getInt("ch_id"));
      String strLabelKey = rst.getString("name");
      String strCourseContentHandlersId = null;
      int iCourseContentHandlersId = rst.getInt("cch_id");

      int iPluginsId = rst.getInt("plugins_pk1");
      String strPluginsId = null;
      if (iPluginsId > 0)
      {
        strPluginsId = String.valueOf(iPluginsId);
      }

      int iProxyToolsId = rst.getInt("proxy_tools_pk1");
      String strProxyToolsId = null;
      if (iProxyToolsId > 0)
      {
        strProxyToolsId = String.valueOf(iProxyToolsId);
      }

      boolean bIsAvailable = true;

      // Precedence: a course row's own flag decides. Otherwise the plugin default applies, and a
      // proxy-tool flag overrides it when both ids are set. For example, with no course row, a
      // plugin whose default_on is 'N' and no proxy tool, the result is false. With neither a
      // plugin nor a proxy tool, it stays true.
      if (iCourseContentHandlersId > 0)
      {
        // A course row whose available_ind is empty yields false here, not the default true.
        bIsAvailable = getBoolValueForString(rst.getString("cch_available"));
        strCourseContentHandlersId = String.valueOf(iCourseContentHandlersId);
      }
      else
      {
        if (iPluginsId > 0)
        {
          bIsAvailable = getBoolValueForString(rst.getString("default_on"));
        }

        if (iProxyToolsId > 0)
        {
          bIsAvailable = getBoolValueForString(rst.getString("course_org_def_avail_ind"));
        }
      }

      SimpleCourseContentHandler handler = new SimpleCourseContentHandler(strContentHandlersId, strCourseContentHandlersId, strPluginsId, strProxyToolsId, strLabelKey, this._type, bIsAvailable);

      addResult(handler);
    }

    /**
     * Returns true only for "y" or "Y"; empty values and any other text give false.
     */
    private boolean getBoolValueForString(String strDataValue)
    {
      boolean value = false;

      if (!StringUtil.isEmpty(strDataValue))
      {
        value = strDataValue.equalsIgnoreCase("y");
      }
      return value;
    }
  }

  @Override
  public ContentHandler loadByContentId(Id contentId) throws KeyNotFoundException, PersistenceException
  {
    return loadByContentId(contentId, null);
  }

  @Override
  public ContentHandler loadByContentId(Id contentId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Joins content to handlers by matching the content row's ContentHandler value to the
    // handler's Handle, then selects a single handler by content id. Types are not attached on
    // this path.
    SimpleJoinQuery query = new SimpleJoinQuery(ContentHandlerDbMap.MAP, "ch");
    query.addJoin(SimpleJoinQuery.JoinType.Inner, ContentDbMap.BASE_MAP, "c", "ContentHandler", "Handle", false);

    query.setSingleObject(true);
    CriterionBuilder cb = query.getCriteria().createBuilder("c");
    query.getCriteria().add(cb.equal("id", contentId));
    return super.loadObject(query, con);
  }
}
