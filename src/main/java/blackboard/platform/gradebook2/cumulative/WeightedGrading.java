/*
 * Computes a weighted total over child elements. It sums each child's normalized score times its
 * weight, divides by the total weight counted, and scales by the weight-averaged points possible.
 * In running mode, children without a score are left out, so the weights renormalize over what has
 * been graded; otherwise such children count as zero. toLocaleString lists each child with its
 * weight shown as a percentage.
 */
package blackboard.platform.gradebook2.cumulative;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.BookData;
import blackboard.platform.gradebook2.Rounder;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.Collection;
import java.util.Set;

public class WeightedGrading
  implements CumulativeGrading
{
  private final Collection<WeightedCumulativeElement> elements;
  private final boolean running;

  public WeightedGrading(Collection<WeightedCumulativeElement> elements, boolean running)
  {
    this.running = running;
    this.elements = elements;
  }

  public Result evaluate(Id studentId, BookDataForCumulativeGrading bookData, Set<Id> previousItemIds)
    throws CyclicDependencyException
  {
    double normalizedScore = 0.0D;
    boolean isNullScore = true;

    // Weights accumulate as float, matching WeightedCumulativeElement.
    float totalWeight = 0.0F;
    double points = 0.0D;

    for (WeightedCumulativeElement element : this.elements) {
      Result result = element.getCumulativeGrading().evaluate(studentId, bookData, previousItemIds);
      // A null result passes when not running; it then adds weight but no points.
      if (((result == null) || (!result.isExempt())) && (
        (!this.running) || (
        (result != null) && (!result.isNullScore())))) {
        // Exempt results never reach here, so they add neither weight nor points.
        if ((result != null) && (!result.isNullScore())) {
          normalizedScore += result.getNormalizedScore() * element.getWeight();
          isNullScore = false;
        }

        totalWeight += element.getWeight();
        if (result != null) {
          // Scaling points possible by weight makes the division below a weighted mean of the
          // children's points possible.
          points += result.getPointsPossible() * element.getWeight();
        }
      }
    }
    // Children 8/10 at weight 0.4 and 30/40 at weight 0.6 give normalized 0.32 + 0.45 = 0.77 and
    // points 4 + 24 = 28, so the score is 0.77 * 28 = 21.56 of 28.
    normalizedScore = totalWeight == 0.0F ? 0.0D : normalizedScore / totalWeight;
    points = totalWeight == 0.0F ? 0.0D : points / totalWeight;
    // When every counted child had zero points, points falls back to 100 times the total weight; a
    // total weight of 0.5 gives 50.
    if ((points == 0.0D) && (totalWeight != 0.0F))
    {
      points = 100.0F * totalWeight; }
    Result res = new Result(Double.valueOf(normalizedScore * points), points);
    // The score is null when no weight was counted, or in running mode when no child had a score;
    // a non-running total of only unscored children is a real 0.
    res.setNullScore((isNullScore) && (this.running) || (totalWeight == 0.0F));
    return res;
  }

  public String toLocaleString(BookData bookData)
  {
    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle bundle = bundleMgr.getBundle("gradebook2");

    if (this.elements.isEmpty()) {
      return bundle.getString("formula.empty");
    }
    String header = "formula.0.weighted";
    if (this.running) {
      header = "formula.0.running_weighted";
    }
    header = bundle.getString(header);

    StringBuilder sb = new StringBuilder();
    for (WeightedCumulativeElement element : this.elements) {
      sb.append(element.getCumulativeGrading().toLocaleString(bookData));
      // The weight is multiplied by 100 before rounding, so a stored fraction such as 0.25 prints
      // as about 25 inside the parentheses.
      sb.append("(").append(Rounder.round(element.getWeight() * 100.0F)).append("%)");
      sb.append(", ");
    }

    String elementsStr = sb.toString();
    if (elementsStr.length() > 0) {
      elementsStr = elementsStr.substring(0, elementsStr.length() - 2);
    }
    return bundle.getString("formula.selected", new String[] { header, elementsStr });
  }
}
