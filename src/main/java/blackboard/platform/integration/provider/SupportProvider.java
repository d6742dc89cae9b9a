package blackboard.platform.integration.provider;

/**
 * Callers are expected to check isFeatureSupported before they use the matching provider
 * operation. IntegrationUtils.isNavItemSupported does this for navigation items.
 */
public interface SupportProvider extends IntegrationProvider
{
  /// <summary>
  /// Indicates whether the Support feature is supported by the provider.
  /// </summary>
  /// <param name="feature">The supported integration feature. This ID matches the camel case version of the SupportProvider method names.</param>
  /// <returns>Returns true if the integration supports the indicated feature, otherwise, returns false.</returns>
  public boolean isFeatureSupported(Feature feature);

  public enum Feature {

    /// <summary>
    /// Indicates add user functionality is supported.
    /// </summary>
    AdminAddUser,

    /// <summary>
    /// Indicates edit user functionality is supported.
    /// </summary>
    AdminEditUser,

    /// <summary>
    /// Indicates add course functionality is supported.
    /// </summary>
    AdminAddCourse,

    /// <summary>
    /// Indicates edit course functionality is supported.
    /// </summary>
    AdminEditCourse,

    /// <summary>
    /// Indicates edit course enrollment functionality is supported.
    /// </summary>
    AdminEditCourseEnrollments,

    /// <summary>
    /// Indicates user password functionality is supported.
    /// </summary>
    ChangeUserPassword,

    /// <summary>
    /// Indicates edit user personal details functionality is supported.
    /// </summary>
    UserEditPersonalInformation,

    /// <summary>
    /// Indicates user data conversion functionality (IMS-P) is supported.
    /// </summary>
    ConvertUser,

    /// <summary>
    /// Indicates course data conversion and export functionality (IMS-P) is supported. 
    /// </summary>
    ConvertCourse,

    /// <summary>
    /// Indicates that will indicate that this module supports type courses via it's course URL. This in turn means that
    /// instructor login to the Blackboard provided course list will 'just work'. For managing those courses, they need to
    /// be URL rewritten via <see cref="NavigationProvider"/>.
    /// </summary>
    ExtractCourseFromUrl,

    /// <summary>
    /// Indicates that the provider will control to some degree the course list content. This in turn
    /// means that <see cref="NavigationProvider.getCourseListEditUrl"/> will be enabled and the users of the the edit course URL will be
    /// controlled by the module. If this is set to true, it is assumed that the module provides a list of courses to be displayed to the
    /// end user and that after the user picks a course, navigating to the course would be considered success (e.g. no second sign-on unless
    /// that is a module choice).
    /// </summary>
    CustomizeCourseListPortal,

    /// <summary>
    /// Indicates that the provider wishes to use the Content System URL Callback instead of the default content 
    /// resolution functionality provided by the ContentSystemProvider.
    /// </summary>
    UseContentSystemUrlCallback;
    
    /**
     * Creates an instance of Feature from a string value. This value will be matched against the enum
     * value and in the case of a match the specific Feature instance will be returned. Otherwise
     * this will return null.
     * @param strFeature The name of the feature to get in String form.
     * @return The instance corresponding to the string, or null if there is no match.
     */
    public static final Feature fromExternalString(String strFeature)
    {
      // constant names are camel case, so compare without regard to case
      for (Feature feature : Feature.values())
      {
        // The match ignores case, so both "adminadduser" and "ADMINADDUSER" give AdminAddUser. A
        // null argument never matches, and the method then returns null.
        if (feature.name().equalsIgnoreCase(strFeature))
        {
          return feature;
        }
      }
      // An unknown name returns null and does not throw, so callers have to handle null.
      return null;
    }
  }
}
