package blackboard.platform.tracking.service;

/**
 * The business logic for the system tracking reports settings page to query/apply the tracking status settings from the registry.
 */
public interface SystemReportingService
{

  /**
   * Gets the system Tracking and Reporting settings
   * @return TrackingReportSetting
   */
  public TrackingReportSetting getTrackingReportSettings();

  /**
   * Saves the system Tracking and Reporting settings
   * @param settings
   */
  public void saveTrackingReportSettings(TrackingReportSetting settings);
}
