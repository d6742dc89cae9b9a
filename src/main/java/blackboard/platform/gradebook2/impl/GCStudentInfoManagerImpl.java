/*
 * Manages which students and which columns are visible in a course gradebook, plus the layout of
 * the student information columns, delegating each change to the course member, gradable item or
 * student info layout DAO. When securityCheck is true, each public method first requires the
 * course.gradebook.MODIFY entitlement. Numeric ids from callers are turned into platform Ids of
 * the matching data type, and a checked PersistenceException is rethrown as
 * PersistenceRuntimeException. Layout reads can fall back to six built-in default columns and can
 * optionally store them.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.gradebook2.CourseUserInformation;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradebookStudentInfoLayout;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GCStudentInfoManagerImpl {

  CourseUserInformationDAO memberDAO = CourseUserInformationDAO.get();

  GradableItemDAO gradableItemDAO = GradableItemDAO.get();

  DefaultGradingSchemaDAO defaultGradingSchemaDAO = new DefaultGradingSchemaDAO();

  DefaultGradingSchemeSymbolDAO defaultGradebookSymDAO = new DefaultGradingSchemeSymbolDAO();

  GradebookTypeDAO gradeTypeDAO = new GradebookTypeDAO();

  GradingPeriodDAO gradingPeriodDAO = new GradingPeriodDAO();

  GradebookStudentInfoLayoutDAO gradebookStudentInfoLayoutDAO = new GradebookStudentInfoLayoutDAO();

  GradebookSettingsDAO gradebookSettingsDAO = new GradebookSettingsDAO();

  GradebookCustomViewDAO customViewDAO = new GradebookCustomViewDAO();

  GroupViewDAO groupDAO = GroupViewDAO.get();

  GroupMembershipViewDAO groupMembershipDAO = GroupMembershipViewDAO.get();

  CumulativeGradingFormulaDAO cumulativeGradingFormulaDAO = CumulativeGradingFormulaDAO.get();

  GradeDAO gradeDAO = GradeDAO.get();

  GradeDetailDAO gradeDetailDAO = GradeDetailDAO.get();

  GradeHistoryDAO gradeHistoryDAO = GradeHistoryDAO.get();

  AttemptDAO attemptDAO = AttemptDAO.get();
  
  LogService logger = LogServiceFactory.getInstance();
  
  protected boolean securityCheck;

  GCStudentInfoManagerImpl(boolean securityCheck) {
    this.securityCheck = securityCheck;
  }

  public CourseUserInformation getCourseUserInfo(Id courseUserId) throws BbSecurityException {
    if (securityCheck) {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        throw new BbSecurityException();
    }
    return memberDAO.getStudent(courseUserId);
  }

  /**
   * The order matters: every student is shown first and then each listed id is hidden, so the
   * listed students end up hidden. An empty collection leaves everyone shown, and a null
   * collection fails in the loop after all students have already been shown.
   */
  public void showAllStudentsExcluding(Id courseId, Collection<Id> studentsToHide) throws BbSecurityException {
    if (securityCheck) {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        throw new BbSecurityException();
    }
    memberDAO.showAllStudents(courseId);
    for (Id studentId : studentsToHide) {
      memberDAO.hideStudent(studentId);
    }
  }
  
  public void updateUserVisibility(long studentId, boolean visible) throws BbSecurityException {
    if (securityCheck) {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        throw new BbSecurityException();
    }
    try {
      // The long is turned into text to build a CourseMembership Id, so 42 becomes an id whose
      // text is 42.
      Id sId = Id.generateId(CourseMembership.DATA_TYPE, "" + studentId);
      if (visible) {
        memberDAO.showStudent(sId);
      } else {
        memberDAO.hideStudent(sId);
      }
    } catch (PersistenceException e) {
      // Any checked persistence failure in this block is rethrown unchecked, so callers only have
      // to declare BbSecurityException.
      throw new PersistenceRuntimeException(e);
    }

  }
  public Map<String, Object> setColumnStudentVisibility(long colId, boolean visible) throws BbSecurityException {
    // The map is created before the entitlement check; if the check fails, the map is discarded
    // and nothing is written.
    Map<String, Object> columnVisibility = new HashMap<String, Object>();
    if (securityCheck) {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        throw new BbSecurityException();
    }
    try {
      Id colID = Id.generateId(GradableItem.DATA_TYPE, "" + colId);
      gradableItemDAO.setColumnStudentVisibility(colID, visible);
      // The map echoes the inputs with colId boxed as a Long and visible as a Boolean, so 17 and
      // false give columnId mapped to 17 and vis mapped to false.
      columnVisibility.put("columnId", colId);
      columnVisibility.put("vis", visible);
      return columnVisibility;
    } catch (PersistenceException e) {
      throw new PersistenceRuntimeException(e);
    }
  }

  public List<GradebookStudentInfoLayout> getStudentInfoLayouts(Id courseId, boolean loadFromSettingsIfNotExist, boolean persistIfNotExist)
      throws BbSecurityException {
    if (securityCheck) {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        throw new BbSecurityException();
    }

    // A null result from the DAO is treated the same as an empty list.
    List<GradebookStudentInfoLayout> layouts = gradebookStudentInfoLayoutDAO.getGradingSchemeForCourse(courseId);
    if (null == layouts) {
      layouts = new ArrayList<GradebookStudentInfoLayout>();
    }
    // Defaults are built only when the course has no layouts and the caller asks for them; layouts
    // that already exist are returned untouched.
    if (layouts.isEmpty() && loadFromSettingsIfNotExist) {
      // The six defaults take positions -6 through -1 in the order last name, first name, user
      // name, student id, last access date, availability, and all of them start visible.
      layouts.add(makeStudentInfoLayout(courseId, "instructor.spreadsheetAction.LastName", -6, true));

      layouts.add(makeStudentInfoLayout(courseId, "instructor.spreadsheetAction.firstName", -5, true));

      layouts.add(makeStudentInfoLayout(courseId, "instructor.spreadsheetAction.userName", -4, true));

      layouts.add(makeStudentInfoLayout(courseId, "instructor.spreadsheetAction.studentId", -3, true));

      layouts.add(makeStudentInfoLayout(courseId, "instructor.spreadsheetAction.lastAccessDate", -2, true));

      layouts.add(makeStudentInfoLayout(courseId, "instructor.spreadsheetAction.availability", -1, true));

      // Only the freshly built defaults are persisted here, each with the id that
      // makeStudentInfoLayout gave it, so a later call finds them stored instead of rebuilding
      // them.
      if (persistIfNotExist) {
        for (GradebookStudentInfoLayout layout : layouts) {
          gradebookStudentInfoLayoutDAO.persist(layout);
        }
      }
    }

    return layouts;

  }

  public void createStudentInfoLayout(GradebookStudentInfoLayout l) throws BbSecurityException {
    if (securityCheck) {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        throw new BbSecurityException();
    }
    gradebookStudentInfoLayoutDAO.persist(l);
  }

  public void updateStudentInfoLayoutPosition(Id gradebookStudentInfoLayoutId, int position, boolean visible)
      throws BbSecurityException {
    if (securityCheck) {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        throw new BbSecurityException();
    }
    // Position and visibility are written together in one DAO call for the given layout id.
    gradebookStudentInfoLayoutDAO.updateStudentInfoLayoutPosition(gradebookStudentInfoLayoutId, position, visible);
  }

  /**
   * Builds an unsaved layout that already has a new id of the layout data type, so the id is set
   * even when the caller never persists it.
   */
  private GradebookStudentInfoLayout makeStudentInfoLayout(Id courseId, String attributeName, int position, boolean visible) {
    GradebookStudentInfoLayout lo = new GradebookStudentInfoLayout();
    lo.setId(Id.newId(GradebookStudentInfoLayout.DATA_TYPE));
    lo.setCourseId(courseId);
    lo.setAttributeName(attributeName);
    lo.setPosition(position);
    lo.setVisible(visible);
    return lo;
  }

}
