/*
 * Reads and writes the two tracking settings as registry strings, mapping each field of
 * TrackingReportSetting to its own registry key.
 */
package blackboard.platform.tracking.service;

import blackboard.data.registry.SystemRegistryUtil;

public class SystemReportingServiceImpl implements SystemReportingService
{

  @Override
  public TrackingReportSetting getTrackingReportSettings()
  {
    TrackingReportSetting setting = new TrackingReportSetting();
    // When a key has no stored value, the read falls back to "Y" for both settings.
    setting.setReportStatus(SystemRegistryUtil.getString("institution_report_stats", "Y"));
    setting.setTrackingStatus(SystemRegistryUtil.getString("tracking_ind", "Y"));

    return setting;
  }

  @Override
  public void saveTrackingReportSettings(TrackingReportSetting settings)
  {
    // Writes each value to the same key the getter reads it from, so a saved setting is returned
    // by the next read.
    SystemRegistryUtil.setString("institution_report_stats", settings.getReportStatus());
    SystemRegistryUtil.setString("tracking_ind", settings.getTrackingStatus());
  }
}
