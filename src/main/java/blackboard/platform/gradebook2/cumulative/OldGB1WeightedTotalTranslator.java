/*
 * Builds CumulativeGradingFormula objects that describe a total column as JSON: a plain
 * non-running total of everything, or a non-running weighted total over either items or
 * categories. The two weighted builders walk the given list in order and give each qualifying
 * entry a sequential alias. They write that alias into a weight entry of the JSON and record
 * alias-to-Id in the formula's alias map, so the JSON refers to entries only through aliases. Each
 * call builds and returns a new formula.
 */
package blackboard.platform.gradebook2.cumulative;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.CumulativeGradingFormula;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradebookType;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public final class OldGB1WeightedTotalTranslator
{

  private OldGB1WeightedTotalTranslator()
  {

  }

  public static OldGB1WeightedTotalTranslator get()
  {
    // The class holds no state, so every instance returned here behaves the same.
    return new OldGB1WeightedTotalTranslator();
  }

  public CumulativeGradingFormula getTotal(Id itemId)
  {
    CumulativeGradingFormula formula = new CumulativeGradingFormula();
    formula.setItemId(itemId);
    // Fixed JSON text: a non-running formula over all items with averaging turned off, so they are
    // summed.
    formula.setJsonFormula("{ \"running\":\"false\", \"all\": {\"average\":\"false\"} }");
    return formula;
  }

  public CumulativeGradingFormula getItemWeighted(Id itemId, List<GradableItem> items)
  {
    CumulativeGradingFormula formula = new CumulativeGradingFormula();
    formula.setItemId(itemId);
    JSONObject root = new JSONObject();
    root.put("running", false);
    JSONArray weights = new JSONArray();
    // The counter only advances for included items, so aliases stay consecutive: with three items
    // where the second has weight 0, the aliases are i_1 and i_2.
    int i = 1;
    for (GradableItem item : items) {
      // Only non-calculated, scorable items with a positive weight enter the formula; calculated
      // columns never appear as weighted elements.
      if (item.getCalculatedInd() == GradableItem.CalculationType.NON_CALCULATED && item.isScorable() && item.getWeight() > 0) {
        JSONObject element = new JSONObject();
        element.put("type", "item");
        String alias = "i_" + i;
        element.put("alias", alias);
        JSONObject weightedElement = new JSONObject();
        weightedElement.put("element", element);
        weightedElement.put("weight", item.getWeight());
        weights.add(weightedElement);
        // The alias written into the JSON and the key in the alias map must be the same string, or
        // the formula could not be resolved back to this item's Id.
        formula.getAliases().put(alias, item.getId());
        i++;
      }
    }
    root.put("weights", weights);
    formula.setJsonFormula(root);
    return formula;
  }

  public CumulativeGradingFormula getCategoryWeighted(Id itemId, List<GradebookType> categories)
  {
    CumulativeGradingFormula formula = new CumulativeGradingFormula();
    formula.setItemId(itemId);

    JSONObject root = new JSONObject();
    root.put("running", false);
    JSONArray weights = new JSONArray();
    int i = 1;
    for (GradebookType category : categories) {
      // Any nonzero weight admits a category, negative ones included, whereas items above need a
      // strictly positive weight.
      if (!category.isCalculated() && category.getWeight() != 0) {
        JSONObject element = new JSONObject();
        element.put("type", "cat");
        String alias = "c_" + i;
        element.put("alias", alias);
        element.put("mode", "equal");
        JSONObject weightedElement = new JSONObject();
        weightedElement.put("element", element);
        weightedElement.put("weight", category.getWeight());
        weights.add(weightedElement);
        // Category aliases use the c_ prefix and their own counter starting at 1, so they cannot
        // collide with item aliases.
        formula.getAliases().put(alias, category.getId());
        i++;
      }
    }
    root.put("weights", weights);
    formula.setJsonFormula(root);

    return formula;
  }
}
