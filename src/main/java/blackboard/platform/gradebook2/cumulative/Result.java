/*
 * Holds one evaluated score together with its points possible, plus flags for a missing score and
 * for exemption. The normalized score divides score by points possible, and compareTo, min and max
 * rank by that ratio. ScoreComparator instead orders by raw score with missing scores first.
 */
package blackboard.platform.gradebook2.cumulative;

import java.util.Comparator;
import java.util.List;

public class Result implements Comparable<Result>
{
  /**
   * Two null-score results compare equal, and a null score sorts before any real score, even a
   * negative one.
   */
  static class ScoreComparator implements Comparator<Result>
  {
    public int compare(Result r1, Result r2)
    {
      if (r1.nullScore && r2.nullScore) {
        return 0;
      }
      if (r1.nullScore) {
        return -1;
      }
      if (r2.nullScore) {
        return 1;
      }
      return Double.compare(r1.score, r2.score);
    }
  }

  private double score;
  private double pointsPossible;

  /**
   * Stays true until a score is supplied; getScore still returns 0.0 for a null score, so callers
   * must check this flag to tell missing from zero.
   */
  private boolean nullScore = true;

  private boolean exempt = false;

  /**
   * Marks the result exempt; nullScore stays true and pointsPossible stays 0.
   */
  public Result()
  {
    score = 0.0D;

    exempt = true;
  }

  public Result(Double score, double pointsPossible) {
    this.score = 0.0D;

    if (score != null) {
      this.score = score.doubleValue();
    }
    this.pointsPossible = pointsPossible;
    // A null argument gives score 0.0 with nullScore true.
    this.nullScore = (score == null);
  }

  public double getPointsPossible()
  {
    return this.pointsPossible;
  }

  public void setPointsPossible(double pointsPossible)
  {
    this.pointsPossible = pointsPossible;
  }

  public double getScore()
  {
    return this.score;
  }

  public void setScore(double score)
  {
    this.nullScore = false;
    this.score = score;
  }

  public double getNormalizedScore()
  {
    // Zero points possible yields 0 instead of dividing; for example 45 of 50 gives 0.9.
    return this.pointsPossible == 0.0D ? 0.0D : this.score / this.pointsPossible;
  }

  public int compareTo(Result o) {
    double thisNormalized = getNormalizedScore();
    double otherNormalized = o.getNormalizedScore();
    if (thisNormalized == otherNormalized) return 0;
    return thisNormalized > otherNormalized ? 1 : -1;
  }

  public boolean isNullScore() {
    return this.nullScore;
  }

  public void setNullScore(boolean nullScore) {
    this.nullScore = nullScore;
  }

  /**
   * The list must not be empty, since get(0) is read first; on ties the earliest result wins, and
   * null scores rank as normalized 0.
   */
  public static Result min(List<Result> results) {
    Result min = results.get(0);
    for (Result result : results) {
      if (min.getNormalizedScore() > result.getNormalizedScore()) {
        min = result;
      }
    }
    return min;
  }

  /**
   * Same rules as min: non-empty list, earliest wins ties, null scores count as 0.
   */
  public static Result max(List<Result> results) {
    Result max = results.get(0);
    for (Result result : results) {
      if (max.getNormalizedScore() < result.getNormalizedScore()) {
        max = result;
      }
    }
    return max;
  }

  public boolean isExempt() {
    return this.exempt;
  }

  public void setExempt(boolean exempt) {
    this.exempt = exempt;
  }
}
