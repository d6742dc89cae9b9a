/*
 * Immutable pairing of a child CumulativeGrading with the weight WeightedGrading applies to it.
 */
package blackboard.platform.gradebook2.cumulative;

public class WeightedCumulativeElement
{
  private final CumulativeGrading element;
  private final float weight;

  public WeightedCumulativeElement(CumulativeGrading element, float weight)
  {
    this.weight = weight;
    this.element = element;
  }

  public CumulativeGrading getCumulativeGrading() {
    return this.element;
  }

  public float getWeight() {
    return this.weight;
  }
}
