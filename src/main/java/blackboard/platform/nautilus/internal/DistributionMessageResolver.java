/*
 * Supplies the values for nautilus placeholders in notification templates. resolve matches a
 * method name, ignoring case, to a field of the wrapped NotificationDistributionInfo or to a
 * derived value: a localized course or organization label, a notification-response URL on this
 * host, or the body of the source announcement. The attributes argument is never used, and an
 * unknown name throws.
 */
package blackboard.platform.nautilus.internal;

import blackboard.data.announcement.Announcement;
import blackboard.data.announcement.ExtendedAnnouncement;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.announcement.service.AnnouncementManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;
import blackboard.util.resolver.ResolverComponent;

/**
 * An object responsible for obtaining a text string from an instance of {@link NotificationDistributionInfo}
 * based upon a provided method identifier and optional parameters
 * 
 */
public class DistributionMessageResolver implements ResolverComponent
{
  /**
   * Host name shared by every instance; it is filled on the first URL build and reused afterwards.
   */
  private static String _hostName = null;
  protected final NotificationDistributionInfo _distribution;
  
  public DistributionMessageResolver(NotificationDistributionInfo notificationDistributionInfo)
  {
    _distribution = notificationDistributionInfo;
  }

  @Override
  public String[] getKeys()
  {
    // The key this component answers to; DistributionMessageFormatter registers it so templates
    // can ask for nautilus values.
    return new String[] { "nautilus" };
  }

  @Override
  public String resolve(String method, String[] attributes)
  {
    // Names are compared with equalsIgnoreCase, so "Course_Name" and "course_name" both return the
    // course name.
    if("title".equalsIgnoreCase(method))
    {
      return _distribution.getTitle();
    }
    if("course_name".equalsIgnoreCase(method))
    {
      return _distribution.getCourseName();
    }
    if("course_description".equalsIgnoreCase(method))
    {
      return _distribution.getCourseDescription();
    }
    if("context".equalsIgnoreCase(method))
    {
      return getContextLabel(_distribution);
    }
    if("url".equalsIgnoreCase(method))
    {
      return buildNotificationResponseUrl(_distribution);
    }
    if("owner".equalsIgnoreCase(method))
    {
      return _distribution.getOwner();
    }
    if("start_date".equalsIgnoreCase(method))
    {
      return _distribution.getStartDate();
    }
    if("end_date".equalsIgnoreCase(method))
    {
      return _distribution.getEndDate();
    }
    if("due_date".equalsIgnoreCase(method))
    {
      return _distribution.getDueDate();
    }
    // senders_names returns the same owner string as owner.
    if("senders_names".equalsIgnoreCase(method))
    {
      return _distribution.getOwner();
    }
    if("announcement".equalsIgnoreCase(method))
    {
      String announcementBody = "";

      try
      {
        // The announcement id is built from the notification's source id with the announcement
        // data type, and that announcement's formatted body text becomes the value.
        final Id announcementId = Id.generateId( Announcement.DATA_TYPE, _distribution.getSourceId() );
        final ExtendedAnnouncement announcement = AnnouncementManagerFactory.getInstance().getAnnouncement(announcementId );
        announcementBody = announcement.getAnnouncement().getBody().getFormattedText();
      }
      catch( final Exception e )
      {
        // Any lookup failure is logged with the notification title, and the empty string is
        // returned so the rest of the template still formats.
        NautilusToolbox.getLog().logError("Could not get announcement body for email distribution notification. Notification title: " + _distribution.getTitle(), e);
      }

      return announcementBody;
    }

    // A template naming an undefined method stops formatting here.
    throw new RuntimeException(method + " is not defined");
  }

  private static String buildNotificationResponseUrl(NotificationDistributionInfo distribution)
  {
    final String userId = distribution.getUserId() == null ? null : distribution.getUserId().toExternalString();
    final String courseId = distribution.getCourseId() == null ? null : distribution.getCourseId().toExternalString();
    final String contentId = distribution.getContentId() == null ? null : distribution.getContentId().toExternalString();
    
    // The notificationResponse dispatch URL carries user, course, content, source, parent, source
    // type and event type; the content id gets an empty-string default through StringUtil.valueOf.
    return getFullUrl("/webapps/blackboard/execute/nautilus/notificationResponse?action=dispatch&" +
                          "userId=" + userId +
                          "&courseId=" + courseId +
                          "&contentId=" + StringUtil.valueOf(contentId, "") + 
                          "&sourceId=" + distribution.getSourceId() + 
                          "&parentId=" + distribution.getParentId() + 
                          "&sourceType=" + distribution.getSourceType() + 
                          "&eventType=" + distribution.getEventType());
  }

  private static String getFullUrl(String url)
  {
    // UrlUtil.getHostName(null) is called only while the cache is still null.
    if (_hostName == null)
    {
      _hostName = UrlUtil.getHostName(null);
    }
    return UrlUtil.calculateFullUrl(url, _hostName);
  }
  
  private static String getContextLabel(NotificationDistributionInfo distribution)
  {
    final BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("nautilus");
    // Community service level gets the organization label from the nautilus bundle; every other
    // level gets the course label.
    if (distribution.getCourseServiceLevel() == Course.ServiceLevel.COMMUNITY)
    {
      return bundle.getString("nautilus.distribution.org");
    }
    return bundle.getString("nautilus.distribution.course");
  }
  
}
