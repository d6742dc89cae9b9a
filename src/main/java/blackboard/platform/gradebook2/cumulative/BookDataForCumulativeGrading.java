/*
 * Read and write access to gradebook data for the grading strategies in this package. The
 * strategies use it to look up items, category members, per-student grades and attempt statuses.
 * ItemGrading stores each computed formula result back through addResult, keyed by student and
 * item.
 */
package blackboard.platform.gradebook2.cumulative;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.CumulativeGradingFormula;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeWithAttemptScore;

import java.util.List;
import java.util.Map;

/**
 * The DAO interface used by the calculating formulas to find data to calculate
 *
 */
public interface BookDataForCumulativeGrading {
	
	public CumulativeGradingFormula getFormula(Id itemId);
	
	public List<GradableItem> getGradableItems();

	public GradableItem getItem(Id itemId);

	public GradeWithAttemptScore get(Id studentId, Id itemId);
	
	public void addResult(Id studentId, Id itemId, Result result);

	public List<Id> getCategoryGradeItems(Id categoryId);

	public void runCumulativeGrading();

	/**
	 * Keyed by grade id. A non-null entry for a grade that has no manual grade means an attempt
	 * exists without a score yet (see MaxMinAllGrading.isIgnored).
	 */
	public Map<Id, AttemptStatus> getAttemptStatus();

	public Map<Id, GradeWithAttemptScore> getByStudent(Id studentId);
	
}
