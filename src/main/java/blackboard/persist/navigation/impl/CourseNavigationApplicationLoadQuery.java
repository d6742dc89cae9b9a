/*
 * Builds one SELECT in prepareStatement from the settings fixed in the constructor and binds its
 * parameters in the order the placeholders were appended. processRow then turns each row into a
 * SimpleCourseNavigationApplication and passes it to addResult. The two flags change both the SQL
 * text and the number of bound values, so the SQL building and the binding must be changed
 * together.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.SimpleCourseNavigationApplication;
import blackboard.persist.Id;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.navigation.NavigationApplicationDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Lists the applications offered for a course of the given type (by the type's bit of the
 * application's enabled mask), limited by the filter (BB: the product's own, PLUGIN, PROXYTOOL,
 * ALL), with the course's own label and enabled flag where the course has set them. For the course
 * menu only applications with a course entry point are listed, and with excludeInUseItems those
 * the course menu already links to are left out.
 */
public class CourseNavigationApplicationLoadQuery extends SelectQuery
{
  private final Id _courseId;
  private final NavigationApplicationDbLoader.Type _type;
  private final NavigationApplicationDbLoader.Filter _filter;
  /**
   * excludeInUseItems only takes effect when this is true; on its own it adds nothing to the
   * query.
   */
  private final boolean _forCourseMenu;
  private final boolean _excludeInUseItems;

  public CourseNavigationApplicationLoadQuery(Id courseId, NavigationApplicationDbLoader.Type type,
                                              NavigationApplicationDbLoader.Filter filter)
  {
    this(courseId, type, filter, false, false);
  }

  public CourseNavigationApplicationLoadQuery(Id courseId, NavigationApplicationDbLoader.Type type,
                                              NavigationApplicationDbLoader.Filter filter, boolean forCourseMenu,
                                              boolean excludeInUseItems)
  {
    // Fails fast with IllegalArgumentException on a null or unset course Id or a null type; the
    // filter alone may be null.
    if (courseId == null || !courseId.isSet() || type == null)
    {
      throw new IllegalArgumentException("A course id and a type are needed.");
    }
    _courseId = courseId;
    _type = type;
    // A null filter becomes ALL, which adds no filter condition to the WHERE clause.
    _filter = (filter == null) ? NavigationApplicationDbLoader.Filter.ALL : filter;
    _forCourseMenu = forCourseMenu;
    _excludeInUseItems = excludeInUseItems;
  }

  @Override
  protected Statement prepareStatement(Connection con) throws SQLException
  {
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT a.application, a.label, ca.label course_label, a.plugins_pk1, ca.enable_ind");
    sql.append(" FROM application a");
    // The course id sits in the ON clause, not in WHERE, so applications with no
    // course_application row for this course still return, with null ca columns; in WHERE it would
    // drop them.
    sql.append(" LEFT OUTER JOIN course_application ca ON (ca.application = a.application AND ca.crsmain_pk1 = ?)");
    // Keeps an application only if its mask shares the type's bit: with bit 2, a mask of 6 passes
    // (6 & 2 = 2) and a mask of 5 fails (5 & 2 = 0).
    sql.append(" WHERE (a.enabled_mask & ?) > 0");
    // Any filter other than BB, PLUGIN or PROXYTOOL, ALL included, adds no condition.
    if (_filter == NavigationApplicationDbLoader.Filter.BB)
    {
      sql.append(" AND a.plugins_pk1 IS NULL AND a.proxy_tools_pk1 IS NULL");
    }
    else if (_filter == NavigationApplicationDbLoader.Filter.PLUGIN)
    {
      sql.append(" AND a.plugins_pk1 IS NOT NULL");
    }
    else if (_filter == NavigationApplicationDbLoader.Filter.PROXYTOOL)
    {
      sql.append(" AND a.proxy_tools_pk1 IS NOT NULL");
    }
    if (_forCourseMenu)
    {
      sql.append(" AND EXISTS (SELECT 1 FROM navigation_item ni WHERE ni.application = a.application");
      sql.append(" AND ni.component_type = ?)");
      if (_excludeInUseItems)
      {
        // Drops an application when any of its navigation items has an internal handle already
        // present in this course's course_toc rows.
        sql.append(" AND NOT EXISTS (SELECT 1 FROM navigation_item ni2, course_toc ct");
        sql.append(" WHERE ni2.application = a.application AND ct.internal_handle = ni2.internal_handle");
        sql.append(" AND ct.crsmain_pk1 = ?)");
      }
    }
    sql.append(" ORDER BY a.application");

    PreparedStatement stmt = con.prepareStatement(sql.toString());
    // Placeholder order is course Id, mask bit, then the component type for the course menu, then
    // the course Id again when excluding in-use items. With both flags set that is four values;
    // with neither it is two.
    int i = 1;
    Bb5Util.setId(stmt, i++, _courseId);
    stmt.setInt(i++, _type.getMaskBit());
    if (_forCourseMenu)
    {
      stmt.setString(i++, NavigationItem.ComponentType.COURSE_ENTRY.toFieldName());
      if (_excludeInUseItems)
      {
        Bb5Util.setId(stmt, i++, _courseId);
      }
    }
    return stmt;
  }

  @Override
  protected void processRow(ResultSet rst) throws SQLException
  {
    // The course's own label wins, and the application's label is used when the course row is
    // missing or its label is null.
    String label = rst.getString("course_label");
    if (label == null)
    {
      label = rst.getString("label");
    }
    // getInt returns 0 for SQL NULL, so wasNull is checked straight after it to tell a missing
    // plugin from a real key; a missing plugin gives a null pluginId.
    int pluginPk1 = rst.getInt("plugins_pk1");
    String pluginId = rst.wasNull() ? null : String.valueOf(pluginPk1);
    // Compared below with "Y" ignoring case, so "y" also counts as enabled, and any other non-null
    // value, such as "N", counts as disabled.
    String enabled = rst.getString("enable_ind");
    // no course row, or no flag in it, counts as enabled
    addResult(new SimpleCourseNavigationApplication(rst.getString("application"), label, pluginId,
                                                    enabled == null || "Y".equalsIgnoreCase(enabled)));
  }
}
