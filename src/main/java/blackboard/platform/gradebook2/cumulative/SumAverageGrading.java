/*
 * Combines the results of child CumulativeGrading elements into one total or average. Each child
 * is evaluated in list order for the same student with the same previousItemIds set, so a
 * CyclicDependencyException from any child escapes this call. Null and exempt results are skipped.
 * Sum mode adds raw scores and points possible, while average mode adds normalized scores, counts
 * one per child and scales the mean to 100. toLocaleString joins the children's own descriptions
 * under a header chosen by the flags.
 */
package blackboard.platform.gradebook2.cumulative;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.BookData;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.List;
import java.util.Set;

public class SumAverageGrading
  implements CumulativeGrading
{
  private final List<CumulativeGrading> elements;
  private boolean average = false;
  private final boolean running;

  public SumAverageGrading(List<CumulativeGrading> elements, boolean average, boolean running)
  {
    this.elements = elements;
    this.average = average;
    this.running = running;
  }

  public Result evaluate(Id studentId, BookDataForCumulativeGrading bookData, Set<Id> previousItemIds)
    throws CyclicDependencyException
  {
    double sum = 0.0D;
    double points = 0.0D;

    for (CumulativeGrading element : this.elements) {
      Result result = element.evaluate(studentId, bookData, previousItemIds);
      if ((result != null) && (!result.isExempt()))
      {
        // Null scores are skipped only in running mode; otherwise they count as 0 against their
        // points. Average mode also skips children with zero points possible, whose normalized
        // score would always be 0.
        if (((result.isNullScore()) && (this.running)) || 
          ((this.average) && (result.getPointsPossible() == 0.0D))) {
          continue;
        }

        // Average example: children 8/10 and 30/40 give (0.8 + 0.75) / 2 * 100 = 77.5 out of 100.
        points += (this.average ? 1.0D : result.getPointsPossible());
        if (this.average)
          sum += result.getNormalizedScore();
        else {
          // A null-score child reaches this line only in non-running mode and adds 0, since
          // getScore returns 0.0 for it.
          sum += result.getScore();
        }
      }
    }
    if (this.average) {
      // No counted child gives a null score out of 100.
      if (points == 0.0D) {
        return new Result(null, 100.0D);
      }
      return new Result(Double.valueOf(sum / points * 100.0D), 100.0D);
    }

    // Zero total points gives a null score even if children had scores, because every counted
    // child then had zero points possible.
    if (points == 0.0D) {
      return new Result(null, points);
    }
    return new Result(Double.valueOf(sum), points);
  }

  public String toLocaleString(BookData bookData)
  {
    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle bundle = bundleMgr.getBundle("gradebook2");

    // An empty element list gets its own message instead of a header with nothing after it.
    if (this.elements.isEmpty()) {
      return bundle.getString("formula.empty");
    }
    String header = "formula.0.total";
    if ((this.average) && (this.running)) {
      header = "formula.0.running_average";
    }
    if ((this.average) && (!this.running)) {
      header = "formula.0.average";
    }
    if ((!this.average) && (this.running)) {
      header = "formula.0.running_total";
    }
    header = bundle.getString(header);

    StringBuilder sb = new StringBuilder();
    for (CumulativeGrading element : this.elements) {
      sb.append(element.toLocaleString(bookData)).append(", ");
    }

    String elementsStr = sb.toString();
    if (elementsStr.length() > 0) {
      // Removes the trailing ", " left by the loop.
      elementsStr = elementsStr.substring(0, elementsStr.length() - 2);
    }
    return bundle.getString("formula.selected", new String[] { header, elementsStr });
  }
}
