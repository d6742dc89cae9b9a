/*
 * Builds a CumulativeGrading tree from a JSON formula definition. Keys in the definition are
 * aliases, resolved to ids through the supplied map. The top-level key selects weighted, all-items
 * or selected-items grading; "maxmin" switches the last two to MaxMinAllGrading or MaxMinGrading.
 * Category and item elements become CategoryGrading and ItemGrading leaves. Any parse failure or
 * unrecognised shape is logged, and the result is a NullCumulativeGrading that evaluates to null.
 */
package blackboard.platform.gradebook2.cumulative;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.BookData;
import blackboard.platform.log.LogServiceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * JSON to CumulativeGrading strategy parser
 *
 */
public class JSONFormulaParser {

	/**
	 * Text is turned into a json-lib JSONObject and then handled by the object overload.
	 */
	public CumulativeGrading parse(String jsonText, Map<String, Id> aliases) {
		JSONObject formula = JSONObject.fromObject(jsonText);
		
		return parse(formula, aliases);
	}

	/**
	 * Key precedence is weights, then all, then selected. The "running" key is required:
	 * json-lib's getBoolean throws when it is missing, and the catch below turns that into a
	 * NullCumulativeGrading.
	 */
	public CumulativeGrading parse(JSONObject formula, Map<String, Id> aliases) {
		try {
			boolean running = formula.getBoolean("running");
			String maxmin = null;
			if (formula.has("maxmin")) {
				maxmin = formula.getString("maxmin");
			}
			if (formula.has("weights")) {
				return buildWeightFormula(formula.getJSONArray("weights"), aliases, running);
			} else if (formula.has("all")) {
				if (maxmin != null) {
					// Any maxmin value other than "max" means minimum.
					return buildMaxMinAllFormula(formula.getJSONObject("all"), aliases, maxmin.equals("max"), running);
				} else {
					return buildAllFormula(formula.getJSONObject("all"), aliases, running);
				}
			} else if (formula.has("selected")) {
				if (maxmin != null) {
					return buildMaxMinSelectedFormula(formula.getJSONObject("selected"), aliases, maxmin.equals("max"), running);
				} else {
					return buildSelectedFormula(formula.getJSONObject("selected"), aliases, running);
				}
			}
			// None of the three recognised keys was present.
			LogServiceFactory.getInstance().logError("Could not create a formula from this JSON: " + formula.toString());
			return new NullCumulativeGrading();
		} catch (Exception e) {
			LogServiceFactory.getInstance().logError("Could not parse formula " + formula, e);
		}
		return new NullCumulativeGrading();
	}

	private CumulativeGrading buildSelectedFormula(JSONObject selected, Map<String, Id> aliases, boolean running) {
		List<CumulativeGrading> gradings = getElements(selected, aliases, running);
		// Here "average" is required, whereas getElements treats it as optional and defaults to
		// false.
		return new SumAverageGrading(gradings, selected.getBoolean("average"), running);
	}


	private CumulativeGrading buildMaxMinSelectedFormula(JSONObject selected, Map<String, Id> aliases, boolean max, boolean running) {
		List<CumulativeGrading> gradings = getElements(selected, aliases, running);
		return new MaxMinGrading(gradings, max, running);
	}

	/**
	 * Elements whose alias is not in the map are silently skipped. Any type other than "cat" is
	 * treated as an item. The average flag picks which CategoryGrading constructor is used.
	 */
	private List<CumulativeGrading> getElements(JSONObject selected, Map<String, Id> aliases, boolean running) {
		boolean average = false;
		if (selected.has("average")) {
			average = selected.getBoolean("average");
		}
		if (!selected.has("elements")) {
			return Collections.emptyList();
		}
		JSONArray elements = selected.getJSONArray("elements");
		List<CumulativeGrading> gradings = new ArrayList<CumulativeGrading>();
		for (Iterator<JSONObject> it = elements.iterator(); it.hasNext();) {
			JSONObject element = it.next();
			String type = element.getString("type");
			if (type.equals("cat")) {
				if (aliases.get(element.getString("alias")) != null){
					gradings.add(buildCategoryGrading(element, running, aliases, average));
				}
			} else {
				if (aliases.get(element.getString("alias")) != null) {
					gradings.add(buildItemGrading(element, aliases));
				}
			}
		}
		return gradings;
	}

	private CumulativeGrading buildItemGrading(JSONObject element, Map<String, Id> aliases) {
		return new ItemGrading(aliases.get(element.getString("alias")));
	}

	/**
	 * A per-element "maxmin" selects HIGHEST or LOWEST, and then mode and drop settings are
	 * ignored, leaving both drops at 0. Without it, mode "equal" turns off proportional averaging.
	 */
	private CumulativeGrading buildCategoryGrading(JSONObject element, boolean running, Map<String, Id> aliases, boolean average) {
		CategoryGrading.Settings setting = CategoryGrading.Settings.DEFAULT;
		int lowDrop = 0;
		int highDrop = 0;
		Id periodId = null;
		boolean isProportional = true;
		Id catId = aliases.get(element.getString("alias"));
		
		if (element.has("period_alias")) {
			// An unknown period alias leaves periodId null, which CategoryGrading treats as all
			// periods.
			periodId = aliases.get(element.getString("period_alias"));
		}
		
		if (element.has("maxmin")) {
			setting = CategoryGrading.Settings.LOWEST;
			if (element.getString("maxmin").equals("max")) {
				setting = CategoryGrading.Settings.HIGHEST;
			}
		} else {
			if (element.has("mode") && (element.getString("mode").equals("equal"))) {
				isProportional = false;
			}
			if (element.has("drop_low")) {
				lowDrop = element.getInt("drop_low");
			}
			if (element.has("drop_high")) {
				highDrop = element.getInt("drop_high");
			}
		}
		
		if (!average) {
			return new CategoryGrading(catId, periodId, running, setting, lowDrop, highDrop);
		} else {
			return new CategoryGrading(catId, periodId, running, isProportional, setting, lowDrop, highDrop);
		}
	}

	private CumulativeGrading buildAllFormula(JSONObject all, Map<String, Id> aliases, boolean running) {
		Id gradingPeriodId = null;
		if (all.has("period_alias")) {
			// The raw value of period_alias is used as the map key, so only a string matches an
			// alias.
			gradingPeriodId = aliases.get(all.get("period_alias"));
		}
		
		boolean average = all.getBoolean("average");
		
		return new SumAverageAllGrading(average, running, gradingPeriodId);
	}

	private CumulativeGrading buildMaxMinAllFormula(JSONObject all, Map<String, Id> aliases, boolean max, boolean running) {
		Id gradingPeriodId = null;
		if (all.has("period_alias")) {
			// An absent or unknown alias leaves the id null, which MaxMinAllGrading treats as no
			// period filter.
			gradingPeriodId = aliases.get(all.get("period_alias"));
		}
		return new MaxMinAllGrading(max, gradingPeriodId, running);
	}

	private CumulativeGrading buildWeightFormula(JSONArray weights, Map<String, Id> aliases, boolean running) {
		List<WeightedCumulativeElement> gradings = new ArrayList<WeightedCumulativeElement>();
		for (Iterator<JSONObject> it = weights.iterator(); it.hasNext();) {
			JSONObject weightElement = it.next();
			// Weights are stored as percentages; for example, 25 becomes 0.25.
			float weight = (float) weightElement.getDouble("weight") / 100f; // stored as %
			JSONObject element = weightElement.getJSONObject("element");
			String type = element.getString("type");
			CumulativeGrading grading = null;
			if (type.equals("cat")) {
				if (aliases.get(element.getString("alias")) != null) {
					// Weighted categories always use the averaging constructor, regardless of any
					// "average" key.
					grading = buildCategoryGrading(element, running, aliases, true);
				}
			} else {
				if (aliases.get(element.getString("alias")) != null) {
					grading = buildItemGrading(element, aliases);
				}
			}
			// Elements with unresolved aliases are left out of the list entirely.
			if (grading != null)
				gradings.add(new WeightedCumulativeElement(grading, weight));
		}
		return new WeightedGrading(gradings, running);
	}

	/**
	 * Fallback returned on any parse problem; it evaluates to null and describes itself as an
	 * empty string.
	 */
	static class NullCumulativeGrading implements CumulativeGrading {

		public Result evaluate(Id studentId, BookDataForCumulativeGrading bookData, Set<Id> previousItemIds) {
			return null;
		}

		public String toLocaleString(BookData bookData) {
			return "";
		}
	}

}
