package blackboard.platform.gradebook2.cumulative;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.BookData;
import blackboard.platform.gradebook2.CumulativeGradingFormula;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeWithAttemptScore;
import blackboard.platform.log.LogServiceFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * Cumulative grading strategy for an item. Simply gets the grade from the book data
 *
 */
public class ItemGrading implements CumulativeGrading {

	private final Id itemId;

	public ItemGrading(Id itemId) {
		this.itemId = itemId;
	}

	public Result evaluate(Id studentId, BookDataForCumulativeGrading bookData, Set<Id> previousItemIds) throws CyclicDependencyException {
		// Reaching a column already on the path means a formula depends on itself, directly or
		// indirectly.
		if (previousItemIds.contains(itemId)) {
			throw new CyclicDependencyException(itemId);
		}
		try {
			GradableItem item = bookData.getItem(itemId);
			// Below the top level, columns that are not scorable contribute nothing.
			if (!previousItemIds.isEmpty() && !item.isScorable()) {
				return null;
			}
			
			GradeWithAttemptScore score = bookData.get(studentId, itemId);
			
			if (score == null && item.isLimitedAttendance()) {
				// An empty Result marks the column as excluded, the same as an exemption.
				return new Result();
			}
			
			if (score != null) {
				if (score.isExempted()) {
					return new Result();
				}
				
				// a null score value can't be normalized, so return a result without a score
				if ( score.getScoreValue() == null) {
					return new Result(null, item.getPoints());
				}
				
				// null manual grade means it's a default grade
				if (score.getManualGrade() == null) {
					AttemptStatus attemptStatus = bookData.getAttemptStatus().get(score.getId());
					
					// A default grade with a pending attempt is treated as having no score yet,
					// not as a real zero.
					if (attemptStatus != null) { // if 'default grade' and has attempt status, then there is an attempt but no score yet
						return new Result(null, item.getPoints());
					}
				}
				
				Double pointsPossible = score.getPointsPossible();
				// Grades with zero points possible fall back to the column's points.
				if (pointsPossible == 0.0d) {
					pointsPossible = item.getPoints();
				}
				return new Result(score.getScoreValue(), pointsPossible);
			}
			
			CumulativeGradingFormula definition = bookData.getFormula(itemId);
			
			if (definition == null) {
				// it's a non-scorable item with no cumulative formula
				return new Result(null, bookData.getItem(itemId).getPoints());
			}

			// A copy per branch, so sibling elements that share a column are not mistaken for a
			// cycle.
			Set<Id> localPreviousItemIds = new HashSet<Id>();
			localPreviousItemIds.addAll(previousItemIds);
			localPreviousItemIds.add(itemId);
			
			Result result = definition.getFormula().evaluate(studentId, bookData, localPreviousItemIds);
			
			// Caches the computed value for the calculated column before returning it.
			bookData.addResult(studentId, itemId, result);
			
			return result;
			
		} catch (RuntimeException e) {
			// A runtime failure only drops this column for this student; the whole calculation
			// keeps going.
			LogServiceFactory.getInstance().logError("error while evaluating student " + studentId + " for column " + itemId, e);
			return null;
		}
	}

	public String toLocaleString(BookData bookData) {

		GradableItem item = bookData.getItem(itemId);
		if (item == null) {
			return "?";
		}
		return item.getTitle();	
	}
}
