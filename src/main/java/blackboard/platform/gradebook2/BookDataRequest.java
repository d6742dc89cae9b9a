/*
 * Carries the parameters of one gradebook data request as a mutable bean. Both constructors fix
 * the course id. Callers then narrow or widen the request through setters for grading period,
 * column, student, custom view and flags for comments, grades, item statistics and calculation. No
 * setter validates or links fields, so any combination can be set, and toString gives a compact
 * log form.
 */
package blackboard.platform.gradebook2;

import blackboard.persist.Id;

public class BookDataRequest {
	/**
	 * Set by both constructors, but it may still be null if a caller passes null, which toString
	 * tolerates.
	 */
	private Id courseId = null;
	private Id gradingPeriodId = null;
	/**
	 * Stays zero unless it is supplied through the two-argument constructor or the setter.
	 */
	private long bookVersionNumber = 0;
	private Id itemId = null;
	private boolean showComments = false;
	/**
	 * Defaults to true, unlike the other flags, so grades are included unless a caller turns them
	 * off.
	 */
	private boolean includeGrades = true; 
	private Id studentId = null; 
	private Id customViewId = null;
	private boolean forGradesOnly = false;
	private boolean includeItemStat = false;
	private boolean hasRequiredFullCalculation = false;
	
	
	
	
	
	public boolean isHasRequiredFullCalculation() {
		return hasRequiredFullCalculation;
	}

	public void setHasRequiredFullCalculation(boolean hasRequiredFullCalculation) {
		this.hasRequiredFullCalculation = hasRequiredFullCalculation;
	}

	public BookDataRequest(Id courseId) {
		this.courseId = courseId;
	}
	
	public BookDataRequest(Id courseId, long bookVersionNumber) {
		this.courseId = courseId;
		this.bookVersionNumber = bookVersionNumber;
	}
	
	public long getBookVersionNumber() {
		return bookVersionNumber;
	}
	
	public void setBookVersionNumber(long bookVersionNumber) {
		this.bookVersionNumber = bookVersionNumber;
	} 
	
	/**
	 * Indicates the current course to which this request applies.
	 */
	public Id getCourseId() {
		return courseId;
	}
	
	public void setCourseId(Id courseId) {
		this.courseId = courseId;
	}
	
	public boolean isForGradesOnly() {
		return forGradesOnly;
	}
	
	public void setForGradesOnly(boolean forGradesOnly){
		this.forGradesOnly = forGradesOnly;
	}
	
	/**
	 * Indicates the grading period to which this request applies.
	 */
	public Id getGradingPeriodId() {
		return gradingPeriodId;
	}
	
	public void setGradingPeriodId(Id gradingPeriodId) {
		this.gradingPeriodId = gradingPeriodId;
	}
		
	/**
	 * Indicates whether grades are to be included or not.
	 */
	public boolean isIncludeGrades() {
		return includeGrades;
	}
	
	public void setIncludeGrades(boolean includeGrades) {
		this.includeGrades = includeGrades;
	}
	
	/**
	 * Indicates the current column to which this request applies.
	 */
	public Id getItemId() {
		return itemId;
	}
	
	public void setItemId(Id itemId) {
		this.itemId = itemId;
	}
	
	/**
	 * Indicates showing comments is required or not.
	 */ 
	public boolean isShowComments() {
		return showComments;
	}
	
	
	public void setShowComments(boolean showComments) {
		this.showComments = showComments;
	}

	public Id getStudentId() {
		return studentId;
	}

	public void setStudentId(Id studentId) {
		this.studentId = studentId;
	}

	public Id getCustomViewId() {
		return customViewId;
	}

	public void setCustomViewId(Id customViewId) {
		this.customViewId = customViewId;
	}

	public boolean isIncludeItemStat() {
		return includeItemStat;
	}

	public void setIncludeItemStat(boolean includeItemStat) {
		this.includeItemStat = includeItemStat;
	}
	
	@Override
	public String toString(){
		// Only the non-null ids are appended, while the version and the statistics flag are always
		// printed. For example, a request with only a course id and version 5 yields "gb request [
		// courseId: ... version: 5 include stat: false]". Grading period, custom view and the
		// other flags are never shown.
		StringBuilder sb = new StringBuilder("gb request [");
		if(null != courseId){
			sb.append(" courseId: ").append(courseId);
		}
		if(null != studentId){
			sb.append(" studentId: ").append(studentId);
		}
		if(null != itemId){
			sb.append(" itemId: ").append(itemId);
		}
		sb.append(" version: ").append(bookVersionNumber);
		sb.append(" include stat: ").append(includeItemStat);
		sb.append("]");
		return sb.toString();
	}
}
