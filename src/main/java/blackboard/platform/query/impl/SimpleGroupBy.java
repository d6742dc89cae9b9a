/*
 * Collects GROUP BY entries in the order added and renders them as a comma-separated column list.
 * Each entry is expanded through the query context into all of its columns.
 */
package blackboard.platform.query.impl;

import blackboard.platform.query.GroupBy;
import blackboard.platform.query.QueryContext;

import java.util.LinkedList;
import java.util.List;

public class SimpleGroupBy
    extends AbstractGroupBy
{
  private final List<SimpleGroup> _groups = new LinkedList<SimpleGroup>();

  public SimpleGroupBy(QueryContext context, String defaultAlias)
  {
    super(context, defaultAlias);
  }

  public GroupBy add(String name)
  {
    // Uses the default alias given to the constructor.
    return add(getDefaultAlias(), name);
  }

  public GroupBy add(String alias, String name)
  {
    _groups.add(new SimpleGroup(alias, name));

    return this;
  }

  public String generateSql()
  {
    StringBuilder buf = new StringBuilder();
 
    for(SimpleGroup g : _groups)
    {
      String []columns = getQueryContext().getColumns(g.getAlias(), g.getName());
    
      for (String column : columns)
      {
        if (buf.length() > 0)
        {
          buf.append(", ");
        }
      
        buf.append(column);
      }
    }

    // Empty when no entries were added.
    return buf.toString();
  }

  public boolean isEmpty()
  {
    return _groups.isEmpty();
  }
}
