package blackboard.platform.integration.provider;

import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.exchange.CourseContentPackageXO;
import blackboard.platform.integration.exchange.UserPasswordXO;
import blackboard.platform.log.Log;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/// <summary>
/// Exposes a set of operations that are required for migrating operations for a given LMS
/// system.
/// </summary>
public interface MigrationProvider extends IntegrationProvider
{
  /// <summary>
  /// Retrieves the a set of <see cref="UserPasswordXO"/> objects that represent the user myids for the provided set of
  /// user Ids.
  /// </summary>
  /// <param name="userIds">The set of user Ids that we should source IMS-P data for.</param>
  /// <exception cref="IntegrationException">Thrown if there are any problems that occur when accessing the remote content system.</exception>
  Map<String, UserPasswordXO> getUserPasswords(Set<String> userIds, Log logger) throws IntegrationException;

  /// <summary>
  /// Sets the local systems conversion status for IMS-P. If set to false, then when the personalization
  /// manager enables the user behind this user id, the personalization manager won't convert portal data.
  /// </summary>
  /// <param name="userIds">The set of user Ids that we should ensure the conversion status is set for.</param>
  /// <param name="value">The value to set for this set of users.</param>
  /// <exception cref="IntegrationException">Thrown if there are any problems that occur when accessing the remote content system.</exception>
  Map<String, Boolean> markUsersConverted(Set<String> userIds, boolean value, Log logger) throws IntegrationException;

  /// <summary>
  /// Given a local password, returns a <see cref="UserPasswordXO"/> object that represents the converted myid
  /// value.
  /// </summary>
  /// <param name="password">The password that is going to be converted.</param>
  /// <returns>The password that is equivalent to the migrated user account.</returns>
  UserPasswordXO convertPassword(String password);

  /// <summary>
  /// This method will convert and update the course and course content in the LMS application.
  /// This operation is usually performed by an integration administrator and during this time
  /// course data from the source LMS system will be deleted and replaced.  The implementation must
  /// delete all course data from the target LMS before creating the new course data.
  /// </summary>
  /// <param name="courseInfo">The course object that is going to get updated.</param>
  /// <exception cref="IntegrationException">Thrown if there are any problems in converting the course data.</exception>
  CourseContentPackageXO convertCourse(CourseLmsIntegration courseInfo) throws IntegrationException;

  /// <summary>
  /// Allows the provider to perform a rollback operation on the local LMS system.
  /// </summary>
  /// <param name="courseInfo">The course object that has been converted.</param>
  void undoCourseConversion(CourseLmsIntegration courseInfo);

  /// <summary>
  /// This method will return true if the course is currently owned by IMS-P; basically, Blackboard Integration.
  /// Blackboard Integration modules track whether a course is considered to be 'owned' until a successful 
  /// conversion has occurred. Some modules have more input on whether the course is considered to be owned or not.
  /// All modules provide this because if Blackboard Integration considers the course to be owned but the module does
  /// not, we have no way to test for it without the module.</p>
  /// 
  /// <p>If the platform thinks it is a migrated course and it wasn't converted in the previous version of 
  /// Blackboard, or is participating in a new template protocol per the new xconn specification, we need the
  /// proper course type updated.</p>
  /// <param name="courseInfo">The course to check for.</param>
  /// <returns>True if it is owned by IMS-P or this module, false otherwise.</returns>
  boolean isPublisherCourse(CourseLmsIntegration courseInfo);

  /// <summary>
  /// Exports a valid eFolio package for the course.
  /// </summary>
  /// <param name="courseInfo">The course for which the export should take place.</param>
  /// <returns>The content package of the exported course.</returns>
  CourseContentPackageXO exportCourse(CourseLmsIntegration courseInfo) throws IntegrationException;
  
  /// <summary>
  /// Used to determine if a URL points to the IMS provider target course implementation. If so this method
  /// returns a non-null value.
  /// </summary>
  /// <param name="url">The url we will examine.</param>
  /// <returns>If this URL cannot be used to return a course (every valid one should have a course) then this is null. Otherwise
  /// you get back a valid course.</returns>
  CourseLmsIntegration extractCourseFromUrl(String url);
  
  /// <summary>
  /// Returns a valid set of potential role combinations that can be mapped for a module. A module may support multiple
  /// roles for a user.  The set returned from this method is returned as tuples ("," delimited) for each available role.
  /// <example>An example of returned values Maybe "web_user" => instructor + web_user.
  /// </example>The possible return values should be sorted and the first value will be used as the default role.</p>
  /// </summary>
  /// <returns>The set of available (sometimes contextual for roles child roles) roles that the module supports.</returns>
  List<String> getPotentialRoleCombinations();
  
  /// <summary>
  /// Gets a set of labels for a provided locale.
  /// </summary>
  /// <param name="locale">The locale to retrieve labels for.</param>
  /// <returns>A set of labels for the set of potential role combinations.</returns>
  Map<String, String> getRoleLabels(Locale locale);
}
