/*
 * Gives migration providers a base with mixed defaults. Password, conversion and export calls
 * throw an IntegrationException. convertPassword, extractCourseFromUrl and the role methods return
 * working values. The role code list and the label map use the same six string keys, so
 * getRoleLabels can name each entry of getPotentialRoleCombinations.
 */
package blackboard.platform.integration.extension;

import blackboard.data.course.CourseMembership;
import blackboard.data.role.RoleUtil;
import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.exchange.CourseContentPackageXO;
import blackboard.platform.integration.exchange.UserPasswordXO;
import blackboard.platform.integration.provider.MigrationProvider;
import blackboard.platform.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * An abstract implementation of the Migration provider.
 * Note: This will throw an IntegrationException if not overridden
 * 
 * @see blackboard.platform.integration.provider.MigrationProvider
 */
public abstract class AbstractMigrationProvider extends AbstractIntegrationProvider implements MigrationProvider
{
    /**
     * @see blackboard.platform.integration.provider.MigrationProvider#getUserPasswords(java.util.Set, blackboard.platform.log.Log)
     */
    @Override
    public Map<String, UserPasswordXO> getUserPasswords(Set<String> lmsUserIds, Log auditLog)
    {
        // The lmsUserIds and the audit log are not read before the exception.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.MigrationProvider#markUsersConverted(java.util.Set, boolean, blackboard.platform.log.Log)
     */
    @Override
    public Map<String, Boolean> markUsersConverted(Set<String> lmsUserIds, boolean isConverted, Log auditLog)
    {
        // Marking users as converted or unconverted fails the same way for either isConverted
        // value.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.MigrationProvider#convertPassword(java.lang.String)
     */
    @Override
    public UserPasswordXO convertPassword(String lmsUserPassword)
    {
        // Treats the stored password as an MD5 hash
        return new UserPasswordXO(lmsUserPassword, UserPasswordXO.Type.MD5);
    }

    /**
     * @see blackboard.platform.integration.provider.MigrationProvider#convertCourse(blackboard.platform.integration.CourseLmsIntegration)
     */
    @Override
    public CourseContentPackageXO convertCourse(CourseLmsIntegration courseLmsIntegration)
    {
        // convertCourse, undoCourseConversion and exportCourse all throw here, so a subclass that
        // supports course moves must override each one it uses.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.MigrationProvider#undoCourseConversion(blackboard.platform.integration.CourseLmsIntegration)
     */
    @Override
    public void undoCourseConversion(CourseLmsIntegration courseLmsIntegration)
    {
        // An undo fails even if convertCourse was overridden, unless this is overridden too.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.MigrationProvider#isPublisherCourse(blackboard.platform.integration.CourseLmsIntegration)
     */
    @Override
    public boolean isPublisherCourse(CourseLmsIntegration courseLmsIntegration)
    {
        // No default answer of false is given; asking whether a course is a publisher course
        // fails.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.MigrationProvider#exportCourse(blackboard.platform.integration.CourseLmsIntegration)
     */
    @Override
    public CourseContentPackageXO exportCourse(CourseLmsIntegration courseLmsIntegration)
    {
        // Unlike convertCourse, this returns nothing and throws the same exception.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.MigrationProvider#extractCourseFromUrl(java.lang.String)
     */
    @Override
    public CourseLmsIntegration extractCourseFromUrl(String url)
    {
        // Every URL, including null, gives null, so by default no course is ever found from a URL.
        return null;
    }

    /**
     * @see blackboard.platform.integration.provider.MigrationProvider#getPotentialRoleCombinations()
     */
    @Override
    public List<String> getPotentialRoleCombinations()
    {
        // A new list is built on each call, so a caller that changes the result does not affect
        // later calls.
        List<String> defaultRoleCombinations = new ArrayList<String>();

        // The list order fixes the order in which the codes are returned; each code here is also a
        // key in getRoleLabels.
        defaultRoleCombinations.add("1");
        defaultRoleCombinations.add("2");
        defaultRoleCombinations.add("3");
        defaultRoleCombinations.add("6");
        defaultRoleCombinations.add("8");
        defaultRoleCombinations.add("9");

        // Six codes are returned: "1", "2", "3", "6", "8" and "9".
        return defaultRoleCombinations;
    }

    /**
     * @see blackboard.platform.integration.provider.MigrationProvider#getRoleLabels(java.util.Locale)
     */
    @Override
    public Map<String, String> getRoleLabels(Locale locale)
    {
        // The locale argument is never read; the names come only from RoleUtil.getCourseRoleName.
        Map<String, String> defaultLabels = new HashMap<String, String>();

        // Key "1" is paired with CourseMembership.Role.STUDENT; each key below is paired with its
        // role in the same way.
        defaultLabels.put("1", RoleUtil.getCourseRoleName(CourseMembership.Role.STUDENT));       // Student
        defaultLabels.put("2", RoleUtil.getCourseRoleName(CourseMembership.Role.INSTRUCTOR));    // Instructor
        defaultLabels.put("3", RoleUtil.getCourseRoleName(CourseMembership.Role.COURSE_BUILDER));// Course Builder
        defaultLabels.put("6", RoleUtil.getCourseRoleName(CourseMembership.Role.TEACHING_ASSISTANT));   // TA
        defaultLabels.put("8", RoleUtil.getCourseRoleName(CourseMembership.Role.GRADER));        // Grader
        defaultLabels.put("9", RoleUtil.getCourseRoleName(CourseMembership.Role.GUEST));         // Guest

        // A HashMap has no fixed iteration order, so callers that need order should walk
        // getPotentialRoleCombinations and look each code up here.
        return defaultLabels;
    }
}
