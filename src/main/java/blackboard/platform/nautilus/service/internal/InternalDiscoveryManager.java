/*
 * Extends the public discovery manager with queue control and notification blitz operations, and
 * defines the data kinds a blitz can cover.
 */
package blackboard.platform.nautilus.service.internal;

import blackboard.platform.nautilus.internal.NautilusBlitzConfig;
import blackboard.platform.nautilus.service.DiscoveryManager;

/**
 *
 * The internal version of the discovery manager.  It offers additional methods that are not exposed in the public
 * interface.
 */
public interface InternalDiscoveryManager extends DiscoveryManager
{
  /**
   * Each constant carries a lowercase name string, which fromName maps back to the constant.
   */
  public enum BlitzDataType
  {
    CONTENT("content"),
    ENROLLMENT("enrollment"),
    CONTENT_AND_ENROLLMENT("content_and_enrollment");

    private final String _name;

    private BlitzDataType(String name)
    {
      _name = name;
    }

    public String getName()
    {
      return _name;
    }

    /**
     * Scans the constants for an exact, case-sensitive name match. It returns null for an unknown
     * or null name, because equals(null) is false.
     */
    public static BlitzDataType fromName(String name)
    {
      BlitzDataType[] values = BlitzDataType.values();
      for (BlitzDataType next : values)
      {
        if (next.getName().equals(name))
        {
          return next;
        }
      }

      return null;
    }

  }

  public void setUseQueueForAdd(boolean useQueueForAdd);

  public boolean isQueueEnabled();

  public void processNotificationBlitz(NautilusBlitzConfig blitzConfig) throws Exception;

  public void initiateNotificationBlitz(NautilusBlitzConfig blitzConfig) throws Exception;


}
