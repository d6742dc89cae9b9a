/*
 * Combines criteria with a single SQL operator such as AND or OR, rendering them in parentheses in
 * the order added. bind walks the same list in the same order as generateSql, so each criterion's
 * values fill its own placeholders.
 */
package blackboard.platform.query.impl;

import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.Junction;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SimpleJunction
    implements Junction
{
  private final String _op;
  private final List<Criterion> _list = new LinkedList<Criterion>();

  public SimpleJunction(String op)
  {
    _op = op;
  }

  public SimpleJunction(String op, Criterion... others)
  {
    this(op);

    _list.addAll(Arrays.asList(others));
  }

  public Junction add(Criterion criterion)
  {
    _list.add(criterion);

    return this;
  }

  public String generateSql(Criteria criteria)
  {
    StringBuilder buf = new StringBuilder();

    // The parentheses keep precedence when junctions nest. With OR, criteria a and b give (a OR
    // b), and an empty junction gives ().
    buf.append('(');

    boolean firstCriterion = true;

    for (Criterion c : _list)
    {
      if (!firstCriterion)
      {
        buf.append(' ').append(_op).append(' ');
      }

      buf.append(c.generateSql(criteria));

      firstCriterion = false;
    }

    buf.append(')');

    return buf.toString();
  }

  public void bind(PreparedStatement stmt, BindIndex index, Criteria criteria)
      throws SQLException
  {
    for (Criterion c : _list)
    {
      c.bind(stmt, index, criteria);
    }
  }

  public boolean isEmpty()
  {
    return _list.isEmpty();
  }
}
