package blackboard.platform.integration.provider;

import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.exchange.AnnouncementXO;

/**
 * A provider that mirrors announcements into a remote system. Both operations report remote
 * failures as IntegrationException.
 */
public interface AnnouncementProvider extends IntegrationProvider
{
  /// <summary>
  /// This operation is used to post announcements in a remote system.
  /// </summary>
  /// <param name="announcement">Instance of <see cref="AnnouncementXO"/> object</param>
  void createAnnouncement(AnnouncementXO announcement) throws IntegrationException;

  /// <summary>
  /// This operation is used to remove/delete announcement in a remote system.
  /// </summary>
  /// <param name="announcement">Instance of <see cref="AnnouncementXO"/> object.</param>
  void deleteAnnouncement(AnnouncementXO announcement) throws IntegrationException;
}
