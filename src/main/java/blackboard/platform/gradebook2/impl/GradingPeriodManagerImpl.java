package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.gradebook2.GradingPeriod;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.List;

/**
 * Grading-period operations. When securityCheck is true, each call first needs the
 * course.gradebook.MODIFY entitlement, even reads.
 */
public class GradingPeriodManagerImpl {
  CourseUserInformationDAO memberDAO = CourseUserInformationDAO.get();
  GradableItemDAO gradableItemDAO = GradableItemDAO.get();
  DefaultGradingSchemaDAO defaultGradingSchemaDAO = new DefaultGradingSchemaDAO();
  DefaultGradingSchemeSymbolDAO defaultGradebookSymDAO = new DefaultGradingSchemeSymbolDAO();
  GradebookTypeDAO gradeTypeDAO = new GradebookTypeDAO();
  GradingPeriodDAO gradingPeriodDAO = new GradingPeriodDAO();
  GradebookStudentInfoLayoutDAO gradebookStudentInfoLayoutDAO =
      new GradebookStudentInfoLayoutDAO();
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
  //Whether the gradebook modify entitlement is enforced
  protected boolean securityCheck;

  GradingPeriodManagerImpl(boolean securityCheck) {
    this.securityCheck = securityCheck;
  }

  /**
   * To mimic all DAO actions the only reason this does anything is to add the security enforcement
   */
  public GradingPeriod getGradingPeriod(Id gradingPointId) throws KeyNotFoundException,
      PersistenceRuntimeException, BbSecurityException {
    if (this.securityCheck &&
        !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
    return gradingPeriodDAO.loadById(gradingPointId);
  }

  /**
   * To mimic all DAO actions. The only reason this call exists is to enforce security.
   */
  public List<GradingPeriod> getGradingPeriods(Id courseId) throws BbSecurityException {
    if (this.securityCheck &&
        !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
    return gradingPeriodDAO.getGradingPeriodsByCourse(courseId);
  }

  /**
   * Delete a grading period
   */
  public void removeGradingPeriod(Id id) throws BbSecurityException {
    if (this.securityCheck &&
        !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
    gradingPeriodDAO.deleteById(id);
  }

  /**
   * Update the position of a grading period.
   */
  public void updateGradingPeriodPostion(Id gradingPeriodId, int position)
      throws BbSecurityException {
    if (this.securityCheck &&
        !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
    gradingPeriodDAO.updatePostion(gradingPeriodId, position);
  }

  /**
   * All grade items of the course whose due date is between gp's start date and
   * gp's end date will be included into this grading period.
   */
  public void associatePeriodToItems(GradingPeriod gp) throws BbSecurityException {
    if (this.securityCheck &&
        !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
    gradingPeriodDAO.associatePeriodToItems(gp);
  }

  /**
   * Create a new grading Period. If the id of the grading period is not set, this method
   * will assign it a new position.
   */
  public void createGradingPeriod(GradingPeriod g, boolean associate) throws BbSecurityException {
    if (this.securityCheck &&
        !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
    if (g.getId() == null || g.getId().equals(Id.UNSET_ID)) {
      g.setPosition(gradingPeriodDAO.getMaxPosition(g.getCourseId()) + 1);
    }
    gradingPeriodDAO.persist(g);
    // Only after persist does the period have an id to store on the items.
    if (associate) {
      gradingPeriodDAO.associatePeriodToItems(g);
    }
  }
}
