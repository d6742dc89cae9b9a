/*
 * Loads course table-of-contents entries through CourseTocDbMap. Most methods run a simple
 * equality query on one or two fields, and each overload without a connection passes null to its
 * twin. loadAvailableByCourseId works differently: it runs a named external query chosen by
 * database vendor and reads two extra flags per row. It then disables entries that the user's
 * guest or observer standing does not allow.
 */
package blackboard.persist.navigation.impl;

import blackboard.base.BbList;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseToc;
import blackboard.data.role.RoleUtil;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.observer.ObserverAssociationManagerFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class CourseTocDbLoaderImpl extends NewBaseDbLoader<CourseToc> implements CourseTocDbLoader {

  /**
   * The choice between this query name and the Oracle one below is made in loadAvailableByCourseId
   * from _bbDatabase.isOracle().
   */
  private static String GET_BY_COURSE_ID_QUERY_MSSQL =
    "coursetoc/coursetoc/coursetoc.get_by_course_id_mssql";

  private static String GET_BY_COURSE_ID_QUERY_ORACLE =
    "coursetoc/coursetoc/coursetoc.get_by_course_id_oracle";

  public final CourseToc loadById(Id id) throws KeyNotFoundException, PersistenceException {
    return loadById(id, null);
  }

  public final CourseToc loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseTocDbMap.MAP);

    query.addWhere("id", id);

    return (CourseToc) super.loadObject(query, con);
  }
  
  public final CourseToc loadByContentId(Id id) throws KeyNotFoundException, PersistenceException {
    return loadByContentId(id, null);
  }
  
  public final CourseToc loadByContentId(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseTocDbMap.MAP);

    query.addWhere("ContentId", id);

    return (CourseToc) super.loadObject(query, con);
  }

  public final BbList<CourseToc> loadByCourseId(Id courseId) throws KeyNotFoundException,
      PersistenceException {
    return loadByCourseId(courseId, null);
  }

  public final BbList<CourseToc> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException,
      PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseTocDbMap.MAP);

    query.addWhere("CourseId", courseId);
    // Entries come back in Position order, so callers get the table of contents in display
    // sequence.
    query.addOrderBy("Position");

    return (BbList<CourseToc>) super.loadList(query, con);
  }

  public final List<CourseToc> loadAvailableByCourseId(Id courseId, Id userId, Connection con) throws KeyNotFoundException,
  PersistenceException {
    String queryName = _bbDatabase.isOracle() ? GET_BY_COURSE_ID_QUERY_ORACLE : GET_BY_COURSE_ID_QUERY_MSSQL;
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(queryName, CourseTocDbMap.MAP);
    // Both ids are cast to PkId and their pk1 value is bound; an id of any other Id type fails
    // here with a ClassCastException.
    query.setValue("course_id", ((PkId)courseId).getPk1());
    query.setValue("user_id", ((PkId)userId).getPk1());
    query.setRowHandler(new RowHandler() {
      @Override
      public Object processRow(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException {
          // The unmarshaller fills the mapped fields. The two extra columns are not part of the
          // map and are read directly: content_available 'Y' gives true, and content_empty 0 marks
          // the content empty, so a count of 3 means not empty.
          CourseToc toc = (CourseToc)((ExternalSelectQuery) query).getUnmarshaller().unmarshall();
          toc.setContentAvailable(DbUtil.getChar(rst, "content_available")=='Y');
          toc.setContentEmpty(DbUtil.getLong(rst, "content_empty")==0);
          return toc;
      }
    });

    CourseMembership cm = null;
    // No membership is an expected case, for a user who is not enrolled; cm stays null and feeds
    // the guest check below.
    try {
        cm = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(courseId, userId);
    } catch (KeyNotFoundException e) {
        cm = null;
    }
    User user = null;
    user = UserDbLoader.Default.getInstance().loadById(userId);
    CourseMembership cmo = null;
    // Only observers get an observee lookup, and only the first current observee's membership is
    // used; an observer with no observee leaves cmo null.
    if (User.SystemRole.OBSERVER == user.getSystemRole()) {
      List<User> observee = ObserverAssociationManagerFactory.getInstance().loadCurrentObserveeAsList(userId);
      if (null != observee && !observee.isEmpty()) {
        try {
          cmo = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(courseId, observee.get(0).getId());
        } catch (KeyNotFoundException e) {
          cmo = null;
        }
      }
    }

    // The query runs only after the membership lookups, and the loop below changes the loaded
    // objects in place.
    List<CourseToc> tocs = (List<CourseToc>) super.loadList(query, con);
    for (final CourseToc toc : tocs) {
      // Because && binds tighter than ||, an entry is disabled in three cases. The first is an
      // unenrolled user whose system role is GUEST when the entry disallows guests. The second is
      // an enrolled user with a guest course role when it disallows guests. The third is an
      // observer whose observee is enrolled when it disallows observers. The loop only ever clears
      // the flag and never sets it to true.
      if (null == cm && user.getSystemRole() == User.SystemRole.GUEST && !toc.getAllowGuests() ||
          null != cm && RoleUtil.isGuestRole(cm.getRole()) && !toc.getAllowGuests() ||
          null != cmo && !toc.getAllowObservers()) {
        toc.setIsEnabled(false);
      }
    }
    return tocs;
  }

  public List<CourseToc> loadByCourseIdAndInternalHandle(Id courseId, String internalHandle) throws KeyNotFoundException,
      PersistenceException {
    return loadByCourseIdAndInternalHandle(courseId, internalHandle, null);
  }

  public List<CourseToc> loadByCourseIdAndInternalHandle(Id courseId, String internalHandle, Connection con)
      throws KeyNotFoundException, PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseTocDbMap.MAP);

    query.addWhere("CourseId", courseId);
    query.addWhere("InternalHandle", internalHandle);

    // A list is returned because the query can match several entries with the same handle in one
    // course, unlike the label lookup, which loads a single object.
    return (List<CourseToc>) super.loadList(query, con);
  }

  public CourseToc loadByCourseIdAndLabel(Id courseId, String strLabel) throws KeyNotFoundException, PersistenceException {
    return loadByCourseIdAndLabel(courseId, strLabel, null);
  }

  public CourseToc loadByCourseIdAndLabel(Id courseId, String strLabel, Connection con) throws KeyNotFoundException,
      PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseTocDbMap.MAP);

    query.addWhere("CourseId", courseId);
    query.addWhere("Label", strLabel);

    return (CourseToc) super.loadObject(query, con);
  }

  public CourseToc loadEntryPointByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException {
    return loadEntryPointByCourseId(courseId, null);
  }

  public CourseToc loadEntryPointByCourseId(Id courseId, Connection con) throws KeyNotFoundException,
      PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseTocDbMap.MAP);

    query.addWhere("CourseId", courseId);
    query.addWhere("IsEntryPoint", Boolean.TRUE);

    // There can be more than one entry point
    query.addOrderBy("Position", true);

    return (CourseToc) super.loadObject(query, con);
  }
  
}
