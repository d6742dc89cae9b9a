/*
 * Computes a total or an average over all gradable items in the book for one student, optionally
 * limited to one grading period. For each item it looks up the student's grade and asks
 * MaxMinAllGrading.isIgnored, with the running flag, whether the item counts. Sum mode adds raw
 * scores and item points. Average mode adds each score as a fraction of its item's points, counts
 * one per item, and scales the mean to a percentage out of 100. toLocaleString builds the
 * localized column description from the same flags.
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

import java.util.List;
import java.util.Map;
import java.util.Set;

public class SumAverageAllGrading
  implements CumulativeGrading
{
  /**
   * Null means items from every period count; only the three-argument constructor sets it.
   */
  private Id gradingPeriod;
  private final boolean average;
  private final boolean running;

  public SumAverageAllGrading(boolean average, boolean running)
  {
    this.average = average;
    this.running = running;
  }

  public SumAverageAllGrading(boolean average, boolean running, Id gradingPeriod)
  {
    this.average = average;
    this.running = running;
    this.gradingPeriod = gradingPeriod;
  }

  public Result evaluate(Id studentId, BookDataForCumulativeGrading bookData, Set<Id> previousItemIds) {
    List<GradableItem> items = bookData.getGradableItems();
    Map<Id, GradeWithAttemptScore> studentScores = bookData.getByStudent(studentId);

    double sum = 0.0D;
    double points = 0.0D;
    boolean nullGrade = true;
    for (GradableItem item : items) {
      if (item.isGradeItem(!this.average)) {
        // With a period set, items whose period Id differs from it are skipped before any grade
        // lookup.
        if ((this.gradingPeriod != null) && (!this.gradingPeriod.equals(item.getGradingPeriodId())))
        {
          continue;
        }
        GradeWithAttemptScore grade = null;
        // The student may have no grade map at all; grade then stays null and isIgnored decides
        // whether the item still counts.
        if (studentScores != null) {
          grade = studentScores.get(item.getId());
        }
        // A counted item adds to the denominator even without a score value, so it acts as zero:
        // two 10-point items, one scored 8 and one unscored but not ignored, give 8 of 20.
        if (!MaxMinAllGrading.isIgnored(bookData, item.isLimitedAttendance(), grade, this.running)) {
          nullGrade = false;
          points += (this.average ? 1.0D : item.getPoints());
          if ((grade != null) && (grade.getScoreValue() != null)) {
            double gradeToAdd = grade.getScoreValue().doubleValue();
            if (this.average)
            {
              // A zero-point item adds 0 to the sum in average mode but still adds 1 to the count.
              gradeToAdd = item.getPoints() == 0.0D ? 0.0D : gradeToAdd / item.getPoints();
            }
            sum += gradeToAdd;
          }
        }
      }

    }

    if (this.average) {
      // nullGrade stays true only when no item was counted, so points is above zero in the
      // division below; scores 8/10 and 3/4 give (0.8 + 0.75) / 2 * 100 = 77.5.
      if (nullGrade) {
        return new Result(null, 100.0D);
      }
      return new Result(Double.valueOf(sum / points * 100.0D), 100.0D);
    }

    // In sum mode points possible is the total of the counted items' points, and the score is null
    // if nothing was counted.
    return new Result(nullGrade ? null : Double.valueOf(sum), points);
  }

  public String toLocaleString(BookData bookData)
  {
    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle bundle = bundleMgr.getBundle("gradebook2");
    String header = "formula.0.total";
    // The two flags pick one of four header keys; the default covers a non-running total.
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

    // If the period Id does not resolve to a GradingPeriod, the text falls back to the plain
    // all-items form.
    if (this.gradingPeriod != null) {
      GradingPeriod gp = bookData.getGradingPeriod(this.gradingPeriod);
      if (gp != null) {
        return bundle.getString("formula.of_all_gp", new String[] { header, gp.getTitle() });
      }
    }

    return bundle.getString("formula.of_all", header);
  }
}
