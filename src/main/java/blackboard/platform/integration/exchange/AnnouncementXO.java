/*
 * Carries one announcement between this platform and an external LMS provider. It holds the text,
 * start date and permanence flag, the course and parent-course integration records, and the
 * external announcement and course ids. Callers fill it before a provider call and read the
 * external ids back afterwards.
 */
package blackboard.platform.integration.exchange;

import blackboard.persist.Id;
import blackboard.platform.integration.CourseLmsIntegration;

import java.util.Date;

public class AnnouncementXO {

	/**
	 * Stays 0 until set.
	 */
	private long _extAnnouncementId;

	private Id _extCourseId;

	private CourseLmsIntegration _courseLmsInt;

	private CourseLmsIntegration _parentCourseLmsInt;

	private String _title;

	private String _body;

	private Date _startDate;

	private boolean _isPermanent;

	public void setExtAnnouncementId(long extAnnouncementId) {
		_extAnnouncementId = extAnnouncementId;
	}

	public long getExtAnnouncementId() {
		return _extAnnouncementId;
	}

	public void setExtCourseId(Id extCourseId) {
		_extCourseId = extCourseId;
	}

	public Id getExtCourseId() {
		// If the external course id is unset, return the value from the Course Integration record
		if (null == _extCourseId) {
			return _courseLmsInt.getCourseId();
		} else {
			return _extCourseId;
		}
	}

	public String getBody() {
		return _body;
	}

	public void setBody(String body) {
		this._body = body;
	}

	public CourseLmsIntegration getCourseLmsInt() {
		return _courseLmsInt;
	}

	public void setCourseLmsInt(CourseLmsIntegration courseLmsInt) {
		this._courseLmsInt = courseLmsInt;
	}

	public CourseLmsIntegration getParentCourseLmsInt() {
		return _parentCourseLmsInt;
	}

	public void setParentCourseLmsInt(CourseLmsIntegration parentCourseLmsInt) {
		this._parentCourseLmsInt = parentCourseLmsInt;
	}

	public Date getStartDate() {
		// Both accessors copy the Date, so a caller's instance never shares state with the stored
		// value. A null start date makes either one throw.
		return new Date(_startDate.getTime());
	}

	public void setStartDate(Date startDate) {
		this._startDate = new Date(startDate.getTime());
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		this._title = title;
	}

	public boolean isPermanent() {
		return _isPermanent;
	}

	public void setPermanent(boolean isPermanent) {
		this._isPermanent = isPermanent;
	}

}
