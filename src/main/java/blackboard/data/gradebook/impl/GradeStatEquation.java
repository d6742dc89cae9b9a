/*
 * Scales a raw score: null or empty equation text selects division by the raw upper bound,
 * otherwise a custom hook runs that is empty here. The result is kept in a field between calls.
 */
package blackboard.data.gradebook.impl;

public class GradeStatEquation
{

  public GradeStatEquation(String equationStr, float rawUpperBound)
  {
    _rawUpperBound = 0.0F;
    _doDefaultCalc = false;
    _result = -1F;
    _doDefaultCalc = equationStr == null || equationStr.length() == 0;
    _rawUpperBound = rawUpperBound;
  }

  public float getScaledScore(float score)
  {
    if (_doDefaultCalc)
      doDefaultCalc(score);
    else
      doCustomCalc(score);
    return _result;
  }

  protected void doDefaultCalc(float score)
  {
    // Score 8 with bound 10 gives 0.8; a bound of zero or less keeps the last _result, which
    // starts at -1.
    if (_rawUpperBound > 0.0F)
      _result = score / _rawUpperBound;
  }

  protected void doCustomCalc(float score)
  {
  }

  private float _rawUpperBound;
  private boolean _doDefaultCalc;
  private float _result;
}
