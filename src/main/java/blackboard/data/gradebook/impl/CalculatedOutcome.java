package blackboard.data.gradebook.impl;

/**
 * This oulcome type is used for cacluating and rendering the outcome attained from
 * various methods
 *
 */
public class CalculatedOutcome extends Outcome
{
  /** the maximum points possible for this outcome */
  private float _possible = 0.0f;
  
  /**
   * return HTML grade
   * 
   * @param outcomeDefinition
   * @param scale
   * @return HTML grade
   */
  public String getHTMLGrade(OutcomeDefinition outcomeDefinition, OutcomeDefinitionScale scale)
  {
    // The possible points kept on this object are used only when unscored attempts are ignored;
    // otherwise the grade renders through the normal Outcome path.
    if (outcomeDefinition.isIgnoreUnscoredAttempts())
    {
      return scale.getHTMLGrade(this.getGrade(), this.getScore(), getPossible());
    }
    else
    {
      return super.getHTMLGrade(outcomeDefinition, scale);
    }
  }

  /**
   * return Text grade
   * 
   * @param outcomeDefinition
   * @param scale
   * @return Text grade
   */
  public String getTextGrade(OutcomeDefinition outcomeDefinition, OutcomeDefinitionScale scale)
  {
    if (outcomeDefinition.isIgnoreUnscoredAttempts())
    {
      return scale.getTextGrade(this.getGrade(), this.getScore(), getPossible());
    }
    else
    {
      return super.getTextGrade(outcomeDefinition, scale);
    }
  }
  
  /**
   * get possible
   * @return possible
   */
  public float getPossible()
  {
    return _possible;    
  }
  
  /**
   * get possible
   * @param od outcome definition
   * @return possible
   */
  public float getPossible(OutcomeDefinition od)
  {
    // When the score is above the stored possible, for example a score of 12 against a possible of
    // 10, the definition's possible is returned instead, so extra credit doesn't push the ratio
    // past what the scale expects.
    if (getPossible() < getScore()) 
    {
      return od.getPossible();
    } 
    return _possible;
  }
  
  /**
   * set possible
   * @param possible
   */
  public void setPossible(float possible) 
  {
    _possible = possible;
  }
}
