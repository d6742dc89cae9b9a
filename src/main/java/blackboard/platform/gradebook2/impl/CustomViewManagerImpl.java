/*
 * Guards gradebook custom-view operations and the course's default-view setting behind an
 * entitlement check, then hands each one to a DAO. Every public method follows the same order:
 * when securityCheck is true it first requires the current user to hold the
 * course.gradebook.MODIFY entitlement and throws BbSecurityException otherwise; only after that
 * does it make a single DAO call. Custom views are read and written through the custom view DAO,
 * while the default grading period and default view go through the gradebook settings DAO.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.gradebook2.GradebookCustomView;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.List;

public class CustomViewManagerImpl {

  CourseUserInformationDAO memberDAO = CourseUserInformationDAO.get();

  GradableItemDAO gradableItemDAO = GradableItemDAO.get();

  DefaultGradingSchemaDAO defaultGradingSchemaDAO = new DefaultGradingSchemaDAO();

  DefaultGradingSchemeSymbolDAO defaultGradebookSymDAO = new DefaultGradingSchemeSymbolDAO();

  GradebookTypeDAO gradeTypeDAO = new GradebookTypeDAO();

  GradingPeriodDAO gradingPeriodDAO = new GradingPeriodDAO();

  GradebookStudentInfoLayoutDAO gradebookStudentInfoLayoutDAO = new GradebookStudentInfoLayoutDAO();

  GradebookSettingsDAO gradebookSettingsDAO = new GradebookSettingsDAO();

  /**
   * Every custom-view read and write in this class goes through this instance, which is created
   * with each manager rather than fetched through a static get().
   */
  GradebookCustomViewDAO customViewDAO = new GradebookCustomViewDAO();

  GroupViewDAO groupDAO = GroupViewDAO.get();

  GroupMembershipViewDAO groupMembershipDAO = GroupMembershipViewDAO.get();

  CumulativeGradingFormulaDAO cumulativeGradingFormulaDAO = CumulativeGradingFormulaDAO.get();

  GradeDAO gradeDAO = GradeDAO.get();

  GradeDetailDAO gradeDetailDAO = GradeDetailDAO.get();

  GradeHistoryDAO gradeHistoryDAO = GradeHistoryDAO.get();

  AttemptDAO attemptDAO = AttemptDAO.get();
  
  LogService logger = LogServiceFactory.getInstance();
  
  /**
   * When false, every method skips the entitlement test and goes straight to the DAO, so callers
   * that pass false get no authorization from this class.
   */
  protected boolean securityCheck;

  /**
   * Package-private, so only code in this package chooses whether the checks run.
   */
  CustomViewManagerImpl(boolean securityCheck) {
    this.securityCheck = securityCheck;
  }
  public List<GradebookCustomView> getCustomViews(Id courseId, long bookVersion) throws BbSecurityException {
    // The check comes before any DAO call, so a user without the entitlement causes no read or
    // write; each method below repeats the same guard.
    if (securityCheck) {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        throw new BbSecurityException();
    }
    // The bookVersion is passed through unchanged; this class does not interpret it.
    return customViewDAO.getCustomViews(courseId, bookVersion);
  }

  public GradebookCustomView getCustomView(Id customViewId) throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException {
    if (securityCheck) {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        throw new BbSecurityException();
    }
    // An id with no matching row surfaces as the declared KeyNotFoundException from the DAO.
    return customViewDAO.loadById(customViewId);
  }

  public void createCustomView(GradebookCustomView g) throws BbSecurityException {
    if (securityCheck) {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        throw new BbSecurityException();
    }
    customViewDAO.persist(g);
  }

  public void removeCustomView(Id id) throws BbSecurityException {
    if (securityCheck) {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        throw new BbSecurityException();
    }
    customViewDAO.deleteById(id);
  }

  public void setFavorite(Id customViewId, boolean favorite) throws BbSecurityException {
    if (securityCheck) {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        throw new BbSecurityException();
    }
    // Only the favorite flag of the given view is updated; the view is not reloaded or returned.
    customViewDAO.updateCustomViewFavorite(customViewId, favorite);
  }

  public List<GradebookCustomView> getFavorites(Id courseId) throws BbSecurityException {
    if (securityCheck) {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        throw new BbSecurityException();
    }
    // Favorites are looked up by course, so views from other courses do not appear.
    return customViewDAO.getFavoriteCustomViews(courseId);
  }

  public void updateDefaultView(Id courseId, Id defaultGradingPeriod, Id defaultCustomView) throws BbSecurityException {
    if (securityCheck) {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        throw new BbSecurityException();
    }
    // The defaults are written to the gradebook settings, not the custom view table, and both ids
    // are passed exactly as given.
    gradebookSettingsDAO.updateDefaultView(courseId, defaultGradingPeriod, defaultCustomView);
  }


}
