package blackboard.platform.integration.provider;

import blackboard.platform.integration.portlet.IntegratedModuleCacheData;
import blackboard.platform.integration.portlet.PortletDataElement;

import java.util.List;
import java.util.Map;

/// <summary>
/// Exposes portlet data that can then be displayed in the IMS-P system.
/// </summary>
public interface PortletProvider extends IntegrationProvider
{
  /**
   * This enumeration is used to determine where in the portlet code, the IMS-P would like to display 
   * the resulting type. Note that a provider does not need to implement every type.
   *
   */
  public enum PortletType {
    /// <summary>
    /// Display a list of accessible courses.
    /// </summary>
    CourseList                    ("no.data.courseList"),

    /// <summary>
    /// Display a list of current announcements.
    /// </summary>
    Announcements                 ("no.data.announcements"),

    /// <summary>
    /// Display a list of current calendar items.
    /// </summary>
    Calendar                      ("no.data.calendar"),

    /// <summary>
    /// Display information that would go into My Settings page in Learn
    /// </summary>
    MySettings                    ("no.module.data"),

    /// <summary>
    /// Get the portlet data of the user's grades from the last visited course
    /// </summary>
    Grades                        ("no.data.grades"),

    /// <summary>
    /// Get the portlet data of the external link that appears on the portal page.
    /// </summary>
    ExternalLinks                 ("no.data.externalLinks"),

    /**
     * Display a list of courses.
     */
    CourseListNoPersonalization   ("no.data.courseList");

    // This is the key used in resource bundles to output the message to indicate no data was obtained.
    private final String _portletNoDataMessageKey;

    /**
     * Several constants share a key; CourseList and CourseListNoPersonalization both use
     * no.data.courseList. The key is therefore no way to tell types apart.
     */
    PortletType(String portletNoDataMessageKey)
    {
      this._portletNoDataMessageKey = portletNoDataMessageKey;
    }

    /**
     * This is a resource bundle key, not display text. It must be resolved against a bundle before
     * it is shown when a provider returns no data.
     */
    public String getPortletNoDataMessageKey()
    {
      return _portletNoDataMessageKey;
    }
  }

  /// <summary>
  /// Gets the list of portlet types that the provider supports.
  /// </summary>
  /// <returns>List of supported portlet types.</returns>
  List<PortletType> getSupportedPortletTypes();

  /// <summary>
  /// Gets a list of portlet data to be displayed for the provided portlet type and the user signed into the
  /// current context of the <see cref="IntegrationContext"/>.  This method is responsible for writing
  /// translating the user Id into the providers Id for the user.
  /// </summary>
  /// <param name="portletType">The type of portlet that is expected.</param>
  /// <param name="data">A cache for storing any data when multiple 'types' of data are requested.</param>
  /// <exception cref="IntegrationException">Thrown if there are any problems that occur when accessing the remote content system.</exception>
  List<PortletDataElement> getPortalData(PortletType portletType,
                                  Map<String, IntegratedModuleCacheData> data);
}
