/*
 * Builds, when the class loads, the one DbObjectMap that CourseMembershipDbPersisterImpl uses to
 * turn CourseMembership objects into rows and back. Each mapping ties a property name to a column,
 * with separate uses for insert and update. The role column is the only one with a custom mapping,
 * RoleMapping, which sits between the String the object holds and the enum the base mapping
 * handles.
 */
package blackboard.persist.course.impl;

import blackboard.base.BbEnum;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.datasource.BbDataSource;
import blackboard.data.user.User;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps {@link CourseMembership} to the "course_users" table.
 */
public class CourseMembershipDbMap
{
  /**
   * The course role column: CourseMembership keeps the role as its identifier string, the column holds the
   * same identifier, and the mapping also converts a {@link CourseMembership.Role} to it (enumToString).
   */
  public static class RoleMapping extends DbBbEnumMapping
  {
    public RoleMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
    {
      super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
    }

    /**
     * Reads the value through the base enum mapping and returns its identifier, so the object
     * filled from a row receives a String, not a Role. A null from the base mapping stays null.
     */
    @Override
    public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException,
        PersistenceException
    {
      return enumToString((BbEnum) super.unmarshall(container, rst, strTableAlias));
    }

    /**
     * A String is turned into a Role by stringToEnum before writing; any other value, such as a
     * Role already, goes to the base mapping unchanged.
     */
    @Override
    public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
    {
      return super.marshall(container, stmt, nStartPos, obj instanceof String ? stringToEnum((String) obj) : obj);
    }

    /**
     * A non-null identifier goes through CourseMembership.Role.mapToUserCourseRole; null stays
     * null and never reaches that lookup.
     */
    @Override
    public BbEnum stringToEnum(String strValue)
    {
      return strValue == null ? null : CourseMembership.Role.mapToUserCourseRole(strValue);
    }

    /**
     * Casts to CourseMembership.Role, so an enum of any other type throws ClassCastException; null
     * returns null.
     */
    @Override
    public String enumToString(BbEnum enumVal)
    {
      return enumVal == null ? null : ((CourseMembership.Role) enumVal).getIdentifier();
    }
  }

  /**
   * Filled by the static block below. Other code refers to these mappings by property name, as
   * CourseMembershipDbPersisterImpl.deleteByCourseId does with "CourseId", so renaming a property
   * breaks those callers.
   */
  public static final DbObjectMap MAP;

  static
  {
    MAP = new DbBbObjectMap(CourseMembership.class, "course_users");

    // pk1 is the only primary-key mapping and the only one of the sixteen not set to INPUT: it is
    // OUTPUT on insert and NONE on update, while the fifteen others are INPUT for both.
    MAP.addMapping(new DbIdMapping("id", CourseMembership.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("UserId", User.DATA_TYPE, "users_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("ChildCourseId", Course.DATA_TYPE, "child_crsmain_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("DataSourceId", BbDataSource.DATA_TYPE, "data_src_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new RoleMapping("Role", "role", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("RowStatus", "row_status", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsAvailable", "available_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("ReceiveEmail", "receive_email_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IncludedInRoster", "roster_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("HasCartridgeAccess", "cartridge_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("EnrollmentDate", "enrollment_date", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("LastAccessDate", "last_access_date", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Introduction", "intro", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Notes", "notes", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("PersonalInfo", "pinfo", Use.INPUT, Use.INPUT, false));
  }
}
