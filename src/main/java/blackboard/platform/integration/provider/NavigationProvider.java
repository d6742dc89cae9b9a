package blackboard.platform.integration.provider;

import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;

/// <summary>
/// Allows the IMS-P LMS WebApplication to discover remote system paths for a set of target
/// system paths.
/// </summary>
public interface NavigationProvider extends IntegrationProvider
{
  /// <summary>
  /// Returns the target URL for launching the provided course.
  /// </summary>
  /// <param name="course">The course that is going to launch.</param>
  /// <param name="targetId">An identifier that represents a target path.</param>
  String getCourseHome(CourseLmsIntegration course, String targetId);

  /**
   * Returns the admin console URL for editing the course's properties.
   * @param course The course that is going to launch
   * @param targetId
   */
  String getAdminCourseEdit(CourseLmsIntegration course, String targetId);

  /**
   * Returns the admin console URL for adding a course.
   * @param targetId
   */
  String getAdminCourseAdd(String targetId);

  /**
   * Returns the admin console URL for course enrollments.
   * @param course The course that is going to launch
   * @param targetId
   */
  String getAdminCourseEnrollment(CourseLmsIntegration course, String targetId);

  /**
   * Returns the admin console URL for adding a user.
   * @param targetId
   */
  String getAdminUserAdd(String targetId);

  /**
   * Returns the admin console URL for editing the properties of the provided user.
   * @param user The user who is going to launch the specified path.
   * @param targetId
   */
  String getAdminUserEdit(UserLmsIntegration user, String targetId);

  /**
   * Returns the user console URL for changing the password for the provided user.
   * User is being changed regardless of whether they POST the password change
   * form or not.
   * @param userId The user who is going to launch the specified path
   * @param targetId
   */
  String getUserChangePassword(UserLmsIntegration userId, String targetId);

  /**
   * Returns the user console URL for changing the password for the provided user,
   * which the user has gone through the "forgot password" flow and now needs
   * to provide a new password. User is being changed regardless of whether they
   * POST the password change form or not.
   * @param userId The user who is going to launch the specified path
   * @param targetId
   */
  String getUserChangeExpiredPassword(UserLmsIntegration userId, String targetId);

  /**
   * Returns the user console URL for forcing a change of their password
   * next time they sign in.
   * @param userId The user who is going to launch the specified path
   * @param targetId
   */
  String getUserForcedChangePassword(UserLmsIntegration userId, String targetId);

  /**
   * Returns the user console URL for resetting a users password.
   * @param userId The user who is going to launch the specified path
   * @param targetId
   */
  String getUserForgotPassword(UserLmsIntegration userId, String targetId);

  /**
   * Returns the user console URL for changing some of the users personal information.
   * User data is being changed regardless of whether they submit the change form or not.
   * @param userId The user who is going to launch the specified path
   * @param targetId
   */
  String getUserEditPersonalInformation(UserLmsIntegration userId, String targetId);

  /**
   * Returns the user console URL for the users view course grades page.
   * @param course The course that is going to launch
   * @param targetId
   */
  String getUserViewCourseGrades(CourseLmsIntegration course, String targetId);

  /**
   * Returns the user console URL for managing the users portfolio.
   * @param userId The user who is going to launch the specified path
   * @param targetId
   */
  String getUserPortfolio(UserLmsIntegration userId, String targetId);

  // to deal with integrations of third party hosted systems such as publisher server hosted, a
  // way to rewrite an edit URL was needed.
  String rewriteUrl(String urlBase);
  
  // to deal with integrations not supporting the lms provided Manage my Course link, a way to
  // get the edit url for courses was needed.
  // get course list url.
  // Returns: null if course list is not supported
  // returns: ""(empty) to use the core default "edit course" page
  // returns: a module specific URL to use as a course's "Manage my courses" page.
  String getCourseListEditUrl(String currentUrl);
}
