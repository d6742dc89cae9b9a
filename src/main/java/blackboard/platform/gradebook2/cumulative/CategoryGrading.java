/*
 * Computes one student's score for a category. It collects each category grade item, optionally
 * limited to one grading period, as a Result of score over item points, and skips entries that
 * MaxMinAllGrading.isIgnored rejects. A single-item pick (HIGHEST or LOWEST) takes precedence.
 * Otherwise the lowest and highest results are dropped and the rest are summed or averaged. The
 * constructor used fixes which mode applies: the one taking proportional averages, the other sums.
 */
package blackboard.platform.gradebook2.cumulative;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.BookData;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeWithAttemptScore;
import blackboard.platform.gradebook2.GradebookType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cumulative grading category strategy, used to calculate a category score 
 *
 */
public class CategoryGrading implements CumulativeGrading {

	/**
	 * HIGHEST and LOWEST return one item's result and ignore the drop counts; DEFAULT applies
	 * drops, then sums or averages.
	 */
	public enum Settings {
		DEFAULT, LOWEST, HIGHEST
	}
	
	private final Id categoryId;
	private final Id gradingPeriodId;
	private boolean proportional;
	private Settings settings = Settings.DEFAULT;
	private final int lowDrop;
	private final int highDrop;
	private final boolean running;
	/**
	 * Set only by the constructors. It chooses averaging over summing, the sort order, how min and
	 * max compare, and the argument passed to isGradeItem.
	 */
	private final boolean average;

	public CategoryGrading(Id categoryId, Id gradingPeriodId, boolean running, boolean proportional, Settings settings, int low, int high) {
		super();
		this.categoryId = categoryId;
		this.settings = settings;
		this.lowDrop = low;
		this.highDrop = high;
		this.proportional = proportional;
		this.running = running;
		average = true;
		this.gradingPeriodId = gradingPeriodId;
	}

	/**
	 * Sum-mode constructor; proportional stays false, which is harmless because computeAverage is
	 * only reached in average mode.
	 */
	public CategoryGrading(Id categoryId, Id gradingPeriodId, boolean running, Settings maxmin, int dropLow, int dropHigh) {
		super();
		this.average = false;
		this.categoryId = categoryId;
		this.running = running;
		this.gradingPeriodId = gradingPeriodId;
		settings = maxmin;
		this.lowDrop = dropLow;
		this.highDrop = dropHigh;
	}

	public Result evaluate(Id studentId, BookDataForCumulativeGrading bookData, Set<Id> previousItemIds) {

		List<Id> categoryItemIds = bookData.getCategoryGradeItems(categoryId);

		Map<Id, GradeWithAttemptScore> studentScores = bookData.getByStudent(studentId);
		List<Result> results = new ArrayList<Result>();

		for (Id itemId : categoryItemIds) {
			GradableItem item = bookData.getItem(itemId);
			// Sum mode passes true and average mode passes false.
			if (item.isGradeItem(!average)) {

				// A null grading period means items from every period count.
				if (gradingPeriodId == null || gradingPeriodId.equals(item.getGradingPeriodId())) {
					GradeWithAttemptScore score = null;
					if (studentScores != null) {
						score = studentScores.get(item.getId());
					}

					if (!MaxMinAllGrading.isIgnored(bookData, item.isLimitedAttendance(), score, running)) {
						if (null == item)
							throw new NullPointerException("no item");

						// A missing grade that is not ignored counts as zero out of the item's
						// points. In running mode, isIgnored skips it instead.
						if (score == null) {
							results.add(new Result(0.0, item.getPoints()));
						} else {
							results.add(new Result(score.getScoreValue(), item.getPoints()));
						}
					}
				}
			}
		}
		// No contributing items yields null rather than a zero score.
		if (results.isEmpty())
			return null;
		
		if (settings == Settings.HIGHEST) {
			return max(results, average);
		}
		if (settings == Settings.LOWEST) {
			return min(results, average);
		}
		
		if ((lowDrop + highDrop) > 0) {

			// Dropping as many results as exist or more yields null; for example, 3 items with
			// drop_low 2 and drop_high 1.
			if (results.size() <= (lowDrop + highDrop))
				return null;

			if (average) {
				// Sorting ascending lets dropHighest remove from the end and dropLowest from the
				// front. Average mode uses Result's natural ordering, and sum mode orders by raw
				// score.
				Collections.sort(results);
			} else {
				Collections.sort(results, new Result.ScoreComparator());
			}
			if (highDrop > 0) {
				dropHighest(results);
			}
			
			if (lowDrop > 0) {
				dropLowest(results);
			}
		}
		if (results.isEmpty())
			return null;
		
		if (!average) {
			return computeSum(results);
		} else {
			return computeAverage(results);
		}
	}

	private Result computeSum(List<Result> results) {
		double sum = 0;
		double points = 0;
		for (Result result : results) {
			sum += result.getScore();
			points += result.getPointsPossible();
		}
		return new Result(sum, points);
	}

	/**
	 * Proportional mode divides total score by total points; equal mode averages normalized
	 * scores. Either ratio is then scaled to the mean points possible. Example, proportional with
	 * 8/10 and 45/50: sum 53, avgRatio 60, points_possible 30, result 26.5 out of 30.
	 */
	private Result computeAverage(List<Result> results) {
		double sum = 0;
		double avgRatio = 0;
		double points_possible = 0;
		
		for (Result result : results) {
			if (proportional) {
				sum += result.getScore();
				avgRatio += result.getPointsPossible();
			} else {
				sum += result.getNormalizedScore();
				avgRatio += 1;
			}
			points_possible += result.getPointsPossible();
		}
		
		points_possible = points_possible / results.size(); // average
		
		return new Result(sum / avgRatio * points_possible, points_possible); // average
	}

	/**
	 * Relies on results being sorted ascending and holding more than lowDrop + highDrop entries,
	 * which evaluate checks first.
	 */
	private void dropLowest(List<Result> results) {
		for (int i=0; i< lowDrop; i++) {
			results.remove(0);
		}
	}

	private void dropHighest(List<Result> results) {
		for (int i=0; i< highDrop; i++) {
			results.remove(results.size()-1);
		}
	}

	/**
	 * In average mode the chosen item is rescaled to a score out of 100 rather than out of its own
	 * points.
	 */
	private Result min(List<Result> results, boolean average) {
		Result min = results.get(0);
		for (Result result : results) {
			// Average mode compares normalized scores; sum mode compares raw scores.
			if (average ? min.getNormalizedScore() > result.getNormalizedScore() : min.getScore() > result.getScore()) {
				min = result;
			}
		}
		
		if (!average)
			return min;
			
		return new Result(min.getNormalizedScore() * 100, 100);

	}

	private Result max(List<Result> results, boolean average) {
		Result max = results.get(0);
		for (Result result : results) {
			if (average ? max.getNormalizedScore() < result.getNormalizedScore() : max.getScore() < result.getScore()) {
				max = result;
			}
		}
		
		if (!average)
			return max;
			
		return new Result(max.getNormalizedScore() * 100, 100);
	}

	/**
	 * Shows the category title, or "?" when the book has no such category.
	 */
	public String toLocaleString(BookData bookData) {

		GradebookType cat = bookData.getGradebookType(categoryId);
		if (cat == null) {
			return "?";
		}
		return cat.getTitle();
	}

}
