/*
 * Filters outcome definitions by their calculated flag, keeping those whose flag equals the one
 * given at construction. The static helpers wrap a collection's iterator so that it yields only
 * calculated or only non-calculated definitions.
 */
package blackboard.data.gradebook.impl;

import blackboard.base.ListFilter;

import java.util.Collection;

public class IsOutcomeDefinitionCalculatedFilter extends ListFilter
{

  public IsOutcomeDefinitionCalculatedFilter(boolean keepCalculated)
  {
    _keepCalculated = keepCalculated;
  }

  public static FilterIterator<OutcomeDefinition> calculatedIterator(Collection<OutcomeDefinition> collection)
  {
    return new FilterIterator<>(collection.iterator(), new IsOutcomeDefinitionCalculatedFilter(true));
  }

  public static FilterIterator<OutcomeDefinition> noncalculatedIterator(Collection<OutcomeDefinition> collection)
  {
    return new FilterIterator<>(collection.iterator(), new IsOutcomeDefinitionCalculatedFilter(false));
  }

  protected boolean passesFilter(Object object)
  {
    // Any object that is not an OutcomeDefinition, null included, is dropped whatever the flag.
    if (object instanceof OutcomeDefinition)
      return _keepCalculated == ((OutcomeDefinition)object).isCalculated();
    else
      return false;
  }

  private final boolean _keepCalculated;
  public static final boolean INCLUDE_IF_UNKNOWN = false;
  public static final boolean KEEP_CALCULATED = true;
  public static final boolean KEEP_NONCALCULATED = false;
}
