/*
 * Looks up a single ScoreProvider by its handle column and returns null when no row matches,
 * instead of throwing. The constructor is private, so get is the only way to obtain an instance,
 * and it builds a new one on each call.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.gradebook2.ScoreProvider;

public final class ScoreProviderDAO extends SimpleDAO<ScoreProvider>
{

  private ScoreProviderDAO()
  {
    super(ScoreProvider.class, "ScoreProvider");
  }
  
  /**
   * Returns a ScoreProviderDAO.
   * 
   * @return A ScoreProviderDAO.
   */
  public static ScoreProviderDAO get()
  {
    return new ScoreProviderDAO();
  }
  
  public ScoreProvider getByHandle(String handle)
  {
    SimpleSelectQuery  q = new SimpleSelectQuery(getDAOSupport().getMap());
    q.addWhere("handle", handle);
    try
    {
      return (ScoreProvider) getDAOSupport().load(q);
    }
    catch (KeyNotFoundException e)
    {
      // A KeyNotFoundException, meaning no provider has that handle, becomes null, so callers must
      // check the result for null.
      return null;
    }
  }
}
