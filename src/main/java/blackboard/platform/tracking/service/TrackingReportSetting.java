/*
 * Carries the report and tracking status strings between the service and its callers, with
 * equality based on the values of both fields.
 */
package blackboard.platform.tracking.service;

import java.util.Objects;

public class TrackingReportSetting
{
	/**
	 * @return the reportStatus
	 */
	public String getReportStatus()
	{
		return _reportStatus;
	}

	/**
	 * @param reportStatus the reportStatus to set
	 */
	public void setReportStatus(String reportStatus)
	{
		_reportStatus = reportStatus;
	}

	/**
	 * @return the trackingStatus
	 */
	public String getTrackingStatus()
	{
		return _trackingStatus;
	}

	/**
	 * @param trackingStatus the trackingStatus to set
	 */
	public void setTrackingStatus(String trackingStatus)
	{
		_trackingStatus = trackingStatus;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		// A null argument or any object that is not a TrackingReportSetting is unequal, while a
		// subclass instance passes instanceof and is compared on its two getters.
		if(null != o && o instanceof TrackingReportSetting) {
			TrackingReportSetting t = (TrackingReportSetting) o;
			if(o == this) {
				return true;
			}
			// Objects.equals treats two null statuses as equal, which matches hashCode mapping a
			// null field to 0.
			return  Objects.equals(t.getReportStatus(), this.getReportStatus()) &&
					Objects.equals(t.getTrackingStatus(), this.getTrackingStatus());
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The fields combine as 31*(31*1+h(report))+h(tracking), so when both are null the result
		// is 31*31=961.
		result = prime * result + ((_reportStatus == null) ? 0 : _reportStatus.hashCode());
		result = prime * result + ((_trackingStatus == null) ? 0 : _trackingStatus.hashCode());
		return result;
	}

	private String _trackingStatus;
	private String _reportStatus;

}
