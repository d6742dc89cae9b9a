/*
 * Contract for a grading strategy: evaluate returns one student's Result, or null when nothing
 * applies, and previousItemIds carries the items already on the evaluation path. toLocaleString
 * describes the formula.
 */
package blackboard.platform.gradebook2.cumulative;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.BookData;

import java.util.Set;

/**
 * Interface for a cumulative grading method
 *
 */
public interface CumulativeGrading {

	public Result evaluate(Id studentId, BookDataForCumulativeGrading bookData, Set<Id> previousItemIds) throws CyclicDependencyException;

	public String toLocaleString(BookData bookData);

}
