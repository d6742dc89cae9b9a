/*
 * Compares one attribute with a value, or with another attribute, using an SQL operator.
 * generateSql writes the column, the operator, and either a ? placeholder or, for a Reference, the
 * other attribute's column. It repeats this with AND for each column the attribute maps to. bind
 * sets a value only when the value is not a Reference, matching the case where placeholders were
 * written. Case folding wraps columns in LOWER() and lowers the bound value's text.
 */
package blackboard.platform.query.impl;

import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Binder;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Reference;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SimpleExpression
    extends AliasedCriterion
{
  private final String _name;
  private final Object _value;
  private final String _op;
  /**
   * Set only through the five-argument constructor. The four-argument constructor passes false.
   */
  private boolean _caseInsensitive = false;

  public SimpleExpression(String alias, String name, Object value, String op)
  {
    this(alias, name, value, op, false);
  }

  public SimpleExpression(String alias, String name, Object value, String op, boolean caseInsensitive)
  {
    super(alias);

    _name = name;
    _value = value;
    _op = op;
    _caseInsensitive = caseInsensitive;
  }

  private boolean needsConversionToLowerCase(Criteria criteria)
  {
    return _caseInsensitive && !criteria.getQueryContext().getDatabaseType().isCaseInsensitive();
  }

  private void toCase(String column, StringBuilder buf, Criteria criteria)
  {
    if (needsConversionToLowerCase(criteria))
    {
      buf.append("LOWER(").append(column).append(')');
    }
    else
    {
      buf.append(column);
    }
  }

  public String generateSql(Criteria criteria)
  {
    StringBuilder buf = new StringBuilder();
    String []columns = criteria.getQueryContext().getColumns(getAlias(), _name);
    String []values = null;

    if (_value instanceof Reference)
    {
      Reference ref = (Reference)_value;

      values = criteria.getQueryContext().getColumns(ref.getAlias(), ref.getName());

      // Columns are paired by position, so both attributes must map to the same number of columns.
      if (values.length != columns.length)
      {
        throw new IllegalArgumentException("Column count for each attribute must match.");
      }
    }

    for (int i = 0; i < columns.length; i++)
    {
      if (buf.length() > 0)
      {
        buf.append(" AND ");
      }

      toCase(columns[i], buf, criteria);
      // No spaces are added, so a one-column attribute u.a with = and a plain value gives u.a=?.
      buf.append(_op);

      if (_value instanceof Reference)
      {
        toCase(values[i], buf, criteria);
      }
      else
      {
        buf.append('?');
      }
    }

    return buf.toString();
  }

  public void bind(PreparedStatement stmt, BindIndex index, Criteria criteria)
      throws SQLException
  {
    if (!(_value instanceof Reference))
    {
      Binder b = criteria.getQueryContext().getBinder(getAlias(), _name);

      // Lowering goes through String.valueOf. A non-string value such as 42 is bound as the text
      // 42, and a null value as the text null.
      Object tmp = (needsConversionToLowerCase(criteria) ? String.valueOf(_value).toLowerCase() : _value);
      b.bind(stmt, index, tmp);
    }
  }
}
