/*
 * Keeps outcome definition categories whose calculated flag equals the target set at construction,
 * and drops any other object, null included.
 */
package blackboard.data.gradebook.impl;

import blackboard.base.ListFilter;

public class IsOutcomeDefinitionCategoryCalculatedFilter extends ListFilter
{

  public IsOutcomeDefinitionCategoryCalculatedFilter(boolean isCalculatedTarget)
  {
    _isCalculatedTarget = isCalculatedTarget;
  }

  protected boolean passesFilter(Object object)
  {
    // E.g. a target of false keeps only categories that are not calculated.
    if (object instanceof OutcomeDefinitionCategory)
      return _isCalculatedTarget == ((OutcomeDefinitionCategory)object).isCalculated();
    else
      return false;
  }

  private final boolean _isCalculatedTarget;
  public static final boolean IS_CALCULATED = true;
  public static final boolean IS_NOT_CALCULATED = false;
  public static final boolean INCLUDE_IF_UNKNOWN = false;
}
