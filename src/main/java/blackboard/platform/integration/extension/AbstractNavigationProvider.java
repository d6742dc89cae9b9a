/*
 * Gives navigation providers a base whose URL builders throw an IntegrationException until
 * overridden. Only two calls work by default. rewriteUrl returns its input unchanged, and
 * getCourseListEditUrl returns null, so both can be called on any subclass without failing. The
 * other builders take a course or user integration and a returnVia string.
 */
package blackboard.platform.integration.extension;

import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.provider.NavigationProvider;

/**
 * An abstract implementation of the Navigation provider.
 * Note: This will throw an IntegrationException if not overridden
 * 
 * @see blackboard.platform.integration.provider.NavigationProvider
 */
public abstract class AbstractNavigationProvider extends AbstractIntegrationProvider implements NavigationProvider
{
    /**
     * @see blackboard.platform.integration.provider.NavigationProvider#getAdminCourseAdd(java.lang.String)
     */
    @Override
    public String getAdminCourseAdd(String returnVia)
    {
        // Not overriding this makes adding a course through the admin pages fail.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.NavigationProvider#getAdminCourseEdit(blackboard.platform.integration.CourseLmsIntegration, java.lang.String)
     */
    @Override
    public String getAdminCourseEdit(CourseLmsIntegration courseLmsIntegration, String returnVia)
    {
        // The course integration and returnVia are not read before the exception.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.NavigationProvider#getAdminCourseEnrollment(blackboard.platform.integration.CourseLmsIntegration, java.lang.String)
     */
    @Override
    public String getAdminCourseEnrollment(CourseLmsIntegration courseLmsIntegration, String returnVia)
    {
        // The enrollment URL fails the same way as the course edit URL.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.NavigationProvider#getAdminUserAdd(java.lang.String)
     */
    @Override
    public String getAdminUserAdd(String returnVia)
    {
        // Takes only returnVia, like getAdminCourseAdd, because no user exists yet.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.NavigationProvider#getAdminUserEdit(blackboard.platform.integration.UserLmsIntegration, java.lang.String)
     */
    @Override
    public String getAdminUserEdit(UserLmsIntegration userLmsIntegration, String returnVia)
    {
        // The user integration is not read before the exception.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.NavigationProvider#getCourseHome(blackboard.platform.integration.CourseLmsIntegration, java.lang.String)
     */
    @Override
    public String getCourseHome(CourseLmsIntegration courseLmsIntegration, String returnVia)
    {
        // Without an override no course home URL can be produced.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.NavigationProvider#getUserChangeExpiredPassword(blackboard.platform.integration.UserLmsIntegration, java.lang.String)
     */
    @Override
    public String getUserChangeExpiredPassword(UserLmsIntegration userLmsIntegration, String returnVia)
    {
        // Each of the five password-related builders in this class throws the same exception.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.NavigationProvider#getUserChangePassword(blackboard.platform.integration.UserLmsIntegration, java.lang.String)
     */
    @Override
    public String getUserChangePassword(UserLmsIntegration userLmsIntegration, String returnVia)
    {
        // Fails like getUserChangeExpiredPassword until a subclass supplies a URL.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.NavigationProvider#getUserForcedChangePassword(blackboard.platform.integration.UserLmsIntegration, java.lang.String)
     */
    @Override
    public String getUserForcedChangePassword(UserLmsIntegration userLmsIntegration, String returnVia)
    {
        // Also throws until overridden.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.NavigationProvider#getUserForgotPassword(blackboard.platform.integration.UserLmsIntegration, java.lang.String)
     */
    @Override
    public String getUserForgotPassword(UserLmsIntegration userLmsIntegration, String returnVia)
    {
        // Also throws until overridden.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.NavigationProvider#getUserEditPersonalInformation(blackboard.platform.integration.UserLmsIntegration, java.lang.String)
     */
    @Override
    public String getUserEditPersonalInformation(UserLmsIntegration userLmsIntegration, String returnVia)
    {
        // The user integration and returnVia are not read before the exception.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.NavigationProvider#getUserPortfolio(blackboard.platform.integration.UserLmsIntegration, java.lang.String)
     */
    @Override
    public String getUserPortfolio(UserLmsIntegration userLmsIntegration, String portfolioLcId)
    {
        // Its second argument is portfolioLcId rather than returnVia, as in getUserPortfolio's
        // signature.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.NavigationProvider#getUserViewCourseGrades(blackboard.platform.integration.CourseLmsIntegration, java.lang.String)
     */
    @Override
    public String getUserViewCourseGrades(CourseLmsIntegration courseLmsIntegration, String returnVia)
    {
        // This takes a course integration, not a user integration like the other getUser builders.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.NavigationProvider#rewriteUrl(java.lang.String)
     */
    @Override
    public String rewriteUrl(String originalUrl)
    {
        // Any URL, null included, is passed back unchanged, so no rewriting happens by default.
        return originalUrl;
    }
    
    /**
     * @see blackboard.platform.integration.provider.NavigationProvider#getCourseListEditUrl(java.lang.String)
     */
    @Override
    public String getCourseListEditUrl(String returnVia)
    {
        // Null for every returnVia, instead of an exception.
        return null;
    }
}
