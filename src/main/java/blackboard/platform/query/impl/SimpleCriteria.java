/*
 * Holds a query's WHERE criteria as one AND junction. add appends to that junction, and
 * generateSql and bind delegate to it, passing this object as the criteria so nested criteria
 * reach the same query context.
 */
package blackboard.platform.query.impl;

import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.Junction;
import blackboard.platform.query.QueryContext;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SimpleCriteria
    extends AbstractCriteria
{
  private final Junction _junction = new AndJunction();

  public SimpleCriteria(QueryContext context)
  {
    super(context);
  }

  public SimpleCriteria(QueryContext context, String defaultAlias)
  {
    super(context, defaultAlias);
  }

  @Override
  public CriterionBuilder createBuilder(String... alias)
  {
    // Only the first alias is used. Passing none means every criterion the builder creates carries
    // a null alias.
    return new SimpleCriterionBuilder((alias == null || alias.length == 0 ? null : alias[0]));
  }

  @Override
  public Criteria add(Criterion criterion)
  {
    _junction.add(criterion);

    return this;
  }

  @Override
  public String generateSql()
  {
    // With no criteria added, this yields ().
    return _junction.generateSql(this);
  }

  @Override
  public void bind(PreparedStatement stmt, BindIndex index)
      throws SQLException
  {
    _junction.bind(stmt, index, this);
  }

  @Override
  public boolean isEmpty()
  {
    return _junction.isEmpty();
  }
}
