/*
 * Carries a fixed snapshot of one content handler in one course or organization. All seven values
 * are set once in the constructor and read back through getters, with no setters and no lookups of
 * its own.
 */
package blackboard.data.navigation;

import blackboard.persist.navigation.NavigationApplicationDbLoader;

/**
 * A light view of a content handler's availability in one course or organization; ids are the
 * external pk1 strings, null where there is none.
 */
public class SimpleCourseContentHandler
{
  private final String _contentHandlerId;
  private final String _courseContentHandlerId;
  private final String _pluginId;
  private final String _proxyToolId;
  private final String _labelKey;
  /**
   * Type as defined by NavigationApplicationDbLoader, stored exactly as it was passed in.
   */
  private final NavigationApplicationDbLoader.Type _type;
  /**
   * Availability as it was passed in; isAvailable returns this value and never recomputes it.
   */
  private final boolean _available;

  /**
   * Stores every argument without checks, so any of the ids or the label key may be null.
   */
  public SimpleCourseContentHandler(String contentHandlerId, String courseContentHandlerId, String pluginId,
                                    String proxyToolId, String labelKey, NavigationApplicationDbLoader.Type type,
                                    boolean available)
  {
    _contentHandlerId = contentHandlerId;
    _courseContentHandlerId = courseContentHandlerId;
    _pluginId = pluginId;
    _proxyToolId = proxyToolId;
    _labelKey = labelKey;
    _type = type;
    _available = available;
  }

  public String getContentHandlerId()
  {
    return _contentHandlerId;
  }

  public String getCourseContentHandlerId()
  {
    return _courseContentHandlerId;
  }

  public String getPluginId()
  {
    return _pluginId;
  }

  public String getProxyToolId()
  {
    return _proxyToolId;
  }

  public String getLabelKey()
  {
    return _labelKey;
  }

  public NavigationApplicationDbLoader.Type getType()
  {
    return _type;
  }

  public boolean isAvailable()
  {
    return _available;
  }
}
