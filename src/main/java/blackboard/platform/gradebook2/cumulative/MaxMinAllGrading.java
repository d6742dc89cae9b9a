/*
 * Picks, across every grade item in the book (optionally one grading period), the single item with
 * the highest or lowest ratio of score to points. It returns that item's raw score and points. Its
 * static isIgnored rule decides which grades are left out, and CategoryGrading uses the same rule.
 */
package blackboard.platform.gradebook2.cumulative;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.BookData;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeWithAttemptScore;
import blackboard.platform.gradebook2.GradingPeriod;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.Map;
import java.util.Set;

/**
 * Maximum or minimum of all strategy
 *
 */
public class MaxMinAllGrading implements CumulativeGrading {

	private final boolean max;
	private final Id gradingPeriod;
	private final boolean running;


	public MaxMinAllGrading(boolean max, Id gradingPeriod, boolean running) {
		this.max = max;
		this.gradingPeriod = gradingPeriod;
		this.running = running;
	}

	/**
	 * points == 0 marks that nothing has been chosen yet, so the first qualifying item seeds the
	 * pick. A seed worth 0 points is replaced by the next qualifying item.
	 */
	public Result evaluate(Id studentId, BookDataForCumulativeGrading bookData, Set<Id> previousItemIds) {
		// compares normalized scores (score / points possible)
		double maxmin = 0;
		double points = 0;
		Map<Id, GradeWithAttemptScore> studentScores = bookData.getByStudent(studentId);
		for (GradableItem item : bookData.getGradableItems()) {
			if (item.isGradeItem(false)) {
				if (gradingPeriod == null || gradingPeriod.equals(item.getGradingPeriodId())) {
					GradeWithAttemptScore grade = null;
					if (studentScores != null) {
						grade = studentScores.get(item.getId());
					}
					
					if (!isIgnored(bookData, item.isLimitedAttendance(), grade, running)) {
						
						// A grade that is not ignored but has no value counts as 0.
						double currentGrade = grade != null && grade.getScoreValue() != null ? grade.getScoreValue() : 0;
						
						if (points == 0){
							maxmin = currentGrade;
							points = item.getPoints();
						} else {
							if (max) {
								// Max only lets items with an actual score value replace the pick.
								// Example: holding 8/10 (0.8), a 45/50 (0.9) replaces it.
								if ((grade != null && grade.getScoreValue() != null) && (grade.getScoreValue() / item.getPoints() > maxmin / points)) {
									maxmin = grade.getScoreValue().doubleValue();
									points = item.getPoints();
								}
							} else {
								// Min counts a missing value as 0, so an ungraded item that is not
								// ignored wins with ratio 0.
								if (currentGrade / item.getPoints() < maxmin / points) {
									maxmin = currentGrade;
									points = item.getPoints();
								}
							}
						}
					}
				}
			}
		}
		
		// No qualifying item yields null.
		if (points == 0) {
			return null;
		}
		return new Result(maxmin, points);
	}

	/**
	 * Skips exempt grades and limited-attendance items with no grade. In running mode it also
	 * skips grades that are missing or have no value, and default grades with an attempt status
	 * (an attempt with no score yet).
	 */
	public static boolean isIgnored(BookDataForCumulativeGrading bookData, boolean isLimitedAttendance, GradeWithAttemptScore grade, boolean running) {
		boolean nullGrade = running && (grade == null || grade.getScoreValue() == null);
		boolean notOverriddenAndWithAttemptStatus = grade != null && grade.getManualGrade() == null && bookData.getAttemptStatus().get(grade.getId()) != null;
		boolean isExempt = grade != null && grade.isExempted();
		return (isExempt || (null == grade && isLimitedAttendance)
				|| running && (nullGrade || notOverriddenAndWithAttemptStatus)); // additional special case for a running calculation
	}

	/**
	 * The resource key comes from the max and running flags. The grading period's title is added
	 * only when the id resolves to a period.
	 */
	public String toLocaleString(BookData bookData) {

		BundleManager bundleMgr = BundleManagerFactory.getInstance();
		BbResourceBundle bundle = bundleMgr.getBundle("gradebook2");

		String header = "formula.0.minimum";
		if (max && running) {
			header = "formula.0.running_maximum";
		}
		if (max && !running) {
			header = "formula.0.maximum";
		}
		if (!max && running) {
			header = "formula.0.running_minimum";
		}
		header= bundle.getString(header);

		if (gradingPeriod != null) {
			GradingPeriod gp = bookData.getGradingPeriod(gradingPeriod);
			if (gp != null) {
				return bundle.getString("formula.of_all_gp", new String[] { header, gp.getTitle() });
			}
		}
		return bundle.getString("formula.of_all", header);
	}
}
