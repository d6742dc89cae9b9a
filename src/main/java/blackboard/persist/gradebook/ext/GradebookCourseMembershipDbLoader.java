package blackboard.persist.gradebook.ext;

import blackboard.base.BbList;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.impl.CourseMembershipDbLoaderImpl;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.MappingUtils;
import blackboard.persist.user.impl.UserDbMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * GradebookCourseMembershipDbLoader to load the members of the course
 * and just enough information to display in the lightweight dropdowns
 */
public class GradebookCourseMembershipDbLoader extends CourseMembershipDbLoaderImpl
{

  /**
   * These aliases must match the literal " cm, " and " u " written into initSql and the aliases
   * given to the unmarshaller. Changing one alone breaks the query.
   */
  private static final String USER_TABLE = "u";
  private static final String COURSE_MEMBERSHIP_TABLE = "cm";
  protected String _sql;

  /**
   * A trimmed user map holding only the columns a lightweight roster needs. The static block fills
   * it once, and all instances share it.
   */
  protected static final DbBbObjectMap _userMap = new DbBbObjectMap(User.class, UserDbMap.MAP.getTableName());

  static {
    _userMap.addMapping(UserDbMap.MAP.getMapping("id"));
    _userMap.addMapping(UserDbMap.MAP.getMapping("UserName"));
    _userMap.addMapping(UserDbMap.MAP.getMapping("GivenName"));
    _userMap.addMapping(UserDbMap.MAP.getMapping("MiddleName"));
    _userMap.addMapping(UserDbMap.MAP.getMapping("FamilyName"));
    _userMap.addMapping(UserDbMap.MAP.getMapping("Title"));
    _userMap.addMapping(UserDbMap.MAP.getMapping("StudentId"));
    _userMap.addMapping(UserDbMap.MAP.getMapping("createdDate"));
    _userMap.addMapping(UserDbMap.MAP.getMapping("modifiedDate"));
  }

  /**
   * The query has one placeholder, the course id. Its shape is SELECT cm columns, u columns FROM
   * the membership table cm joined with the user table u, filtered on course and row status,
   * ordered by enrollment date.
   */
  void initSql()
  {
    StringBuilder buf = new StringBuilder();

    buf.append("SELECT ");
    buf.append(CourseMembershipDbMap.MAP.getSelectColumnListSql(COURSE_MEMBERSHIP_TABLE));
    buf.append(", ");
    buf.append(MappingUtils.getSelectColumnListSql(_userMap.getMappingList(), USER_TABLE, _bbDatabase));
    buf.append(" FROM ");
    buf.append(CourseMembershipDbMap.MAP.getTableName());
    buf.append(" cm, ");
    buf.append(UserDbMap.MAP.getTableName());
    buf.append(" u WHERE cm.crsmain_pk1 = ? AND ");
    // Both rows must have row_status 0. A membership whose user row is not 0 is dropped as well.
    buf.append("cm.row_status = 0 AND ");
    buf.append("u.row_status = 0 AND ");
    buf.append("cm.users_pk1 = u.pk1 ");
    // Rows come back in enrollment_date order, which fixes the roster order.
    buf.append(" ORDER BY cm.enrollment_date");

    _sql = buf.toString();
  }

  /*
   * Constructor to instantiate the appropriately versioned state.
   * @param pm an instance of the BbPersistenceManager
   */
  public GradebookCourseMembershipDbLoader(BbPersistenceManager pm)
  {
    // initSql runs after super.init because it reads the inherited _bbDatabase.
    super.init(pm, pm.getContainer().getAppVersion());
    initSql();
  }

  /**
   * Overrides the base CourseMembershipDbLoaderImpl to aid loading
   * across contexts easily.
   *
   * @param courseId the id of the course to load (required)
   * @param con the open database connection to use (required)
   * @param loadChildren an indication to load associated objects (required)
   */
  public BbList<CourseMembership> loadByCourseId(Id courseId, Connection con, boolean loadChildren)
    throws KeyNotFoundException, PersistenceException
  {
    // A true loadChildren takes the lightweight query. A false one falls through to the base
    // loader without children.
    if(loadChildren)
    {
      LoadByCourseIdLightQuery query = new LoadByCourseIdLightQuery(courseId);
      return super.loadList(query, con);
    }
    else
    {
      return super.loadByCourseId(courseId, con, false);
    }

  }

  /**
   * This overrides the default mechanism for CourseMembership objects
   * to pull back enough information to display a lightweight roster
   */
  private class LoadByCourseIdLightQuery extends UnmarshallSelectQuery
  {
    Id _courseId = Id.UNSET_ID;

    public LoadByCourseIdLightQuery(Id courseId)
    {
      _courseId = courseId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      // The "cm" and "u" aliases must match _sql. The user columns are attached as a nested "User"
      // object on each membership.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CourseMembershipDbMap.MAP, "cm");
      um.addNestedMapping("User", _userMap, "u");
      return um;
    }

    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      // Checks that the id is set before any statement is prepared on the connection.
      _courseId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(_sql);
      // Binds the course id to the only placeholder, cm.crsmain_pk1.
      Bb5Util.setId(stmt, 1, _courseId);
      return stmt;
    }
  }
}
