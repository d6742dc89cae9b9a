/*
 * Creates criterion objects that all carry the alias given at construction, so each resolves its
 * attribute against that alias when SQL is generated. Comparison methods create a SimpleExpression
 * with the matching SQL operator, and null checks create an IsNullExpression. Text matching
 * creates a LikeExpression. not, or and and wrap criteria the caller has already built, so nesting
 * these calls builds a tree of criteria.
 */
package blackboard.platform.query.impl;

import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.Junction;
import blackboard.platform.query.ListCriterion;

public class SimpleCriterionBuilder
    implements CriterionBuilder
{
  /**
   * May be null, as passed on from createBuilder when no alias is given.
   */
  private String _alias = null;

  public SimpleCriterionBuilder(String alias)
  {
    _alias = alias;
  }

  public Criterion equal(String name, Object value)
  {
    return new SimpleExpression(_alias, name, value, "=");
  }

  public Criterion notEqual(String name, Object value)
  {
    return new SimpleExpression(_alias, name, value, "<>");
  }

  public Criterion lessThan(String name, Object value)
  {
    return new SimpleExpression(_alias, name, value, "<");
  }

  public Criterion greaterThan(String name, Object value)
  {
    return new SimpleExpression(_alias, name, value, ">");
  }

  public Criterion lessThanEqual(String name, Object value)
  {
    return new SimpleExpression(_alias, name, value, "<=");
  }

  public Criterion greaterThanEqual(String name, Object value)
  {
    return new SimpleExpression(_alias, name, value, ">=");
  }

  public Criterion isNull(String name)
  {
    return new IsNullExpression(_alias, name);
  }

  public Criterion isNotNull(String name)
  {
    // Differs from isNull only by the true flag passed to IsNullExpression.
    return new IsNullExpression(_alias, name, true);
  }

  public Criterion not(Criterion criterion)
  {
    return new NotExpression(criterion);
  }

  public Junction or(Criterion... criteria)
  {
    // The criteria are copied into the junction's own list, so more can be appended later with
    // add.
    return new OrJunction(criteria);
  }

  public Junction and(Criterion... criteria)
  {
    return new AndJunction(criteria);
  }

  public Criterion equal(String name, String value, boolean caseInsensitive)
  {
    // Unlike the Object form, this can fold case. For example, value ABC with caseInsensitive true
    // is bound as abc against LOWER(column) when the database needs it.
    return new SimpleExpression(_alias, name, value, "=", caseInsensitive);
  }

  public Criterion like(String name, String value, boolean caseInsensitive)
  {
    // Same as the four-argument like with onlob false, so even lob columns are matched with LIKE
    // or LIKEC.
    return new LikeExpression(_alias, name, value, caseInsensitive);
  }

  public Criterion between(String name, Object low, Object high)
  {
    return new BetweenExpression(_alias, name, low, high);
  }

  public ListCriterion in(String name, Object... values)
  {
    return new InExpression(_alias, name, values);
  }

  public ListCriterion in(String name, boolean caseInsensitive, Object... values)
  {
    return new InExpression(_alias, name, caseInsensitive, values);
  }

  public Criterion like(String name, String value, boolean caseInsensitive, boolean onlob)
  {
    return new LikeExpression(_alias, name, value, caseInsensitive, onlob);
  }

  public Criterion clobIsNotNull(String name)
  {
    return new ClobIsNotNullExpression(_alias, name);
  }
}
