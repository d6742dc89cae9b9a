/*
 * Returns the highest or lowest Result among a chosen list of sub-formulas, such as items or
 * categories. Each element is evaluated with the same previousItemIds, so a
 * CyclicDependencyException from an element propagates unchanged. toLocaleString joins each
 * element's own description into one localized sentence.
 */
package blackboard.platform.gradebook2.cumulative;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.BookData;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Maximum or minimum strategy
 *
 */
public class MaxMinGrading implements CumulativeGrading {

	private final boolean max;
	private final List<CumulativeGrading> elements;
	private final boolean running;

	public MaxMinGrading(List<CumulativeGrading> elements, boolean max, boolean running) {
		this.elements = elements;
		this.max = max;
		this.running = running;
	}

	/**
	 * Null and exempt results are skipped. In running mode null scores are also skipped; otherwise
	 * they count as 0.
	 */
	public Result evaluate(Id studentId, BookDataForCumulativeGrading bookData, Set<Id> previousItemIds) throws CyclicDependencyException {
		List<Result> results = new ArrayList<Result>();
		for (CumulativeGrading element : elements) {
			Result result = element.evaluate(studentId, bookData, previousItemIds);
			if (result == null ||
				(result.isNullScore() && running) ||
				 result.isExempt())
				continue;
			if (result.isNullScore()) {
				// This changes the returned Result object in place rather than a copy.
				result.setScore(0.0);
			}
			results.add(result);
		}
		if (results.size() == 0) {
			return null;
		}
		// A single surviving result is returned as is.
		if (results.size() == 1) {
			return results.get(0);
		}
		if (max) {
			return Result.max(results);
		} else {
			return Result.min(results);
		}
	}

	public String toLocaleString(BookData bookData) {
		BundleManager bundleMgr = BundleManagerFactory.getInstance();
		BbResourceBundle bundle = bundleMgr.getBundle("gradebook2");
		
		// With no elements, the description is the localized empty-formula text.
		if (elements.isEmpty()) {
			return bundle.getString("formula.empty");
		}
		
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

		StringBuilder sb = new StringBuilder();
		for (CumulativeGrading element : elements) {
			sb.append(element.toLocaleString(bookData)).append(", ");
		}
		String elementsStr = sb.toString();
		if (elementsStr.length() > 0) {
			// Removes the last ", " separator. The list is known to be non-empty here, so the
			// string is always at least two characters long.
			elementsStr = elementsStr.substring(0, elementsStr.length()-2); // trim trailing ", "
		}
		return bundle.getString("formula.selected", new String[] { header, elementsStr });
	}
}
