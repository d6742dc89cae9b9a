package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.WeightedCategory;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public class OutcomeDefinitionCategoryWeightUpdater
{
  /**
   * Sets the item weights for a single course based on category weights and the number of
   * items in the that category.
   *
   * @param courseId
   * @throws blackboard.persist.PersistenceException
   */
  public static void recomputeOutcomeDefinitionWeights(Id courseId)
          throws PersistenceException
  {
    // Connection setup: the manager from line 34 also takes the connection back in the finally
    // block.
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    BbDatabase bbDatabase = ((DatabaseContainer)pm.getContainer()).getBbDatabase();
    ConnectionManager conMgr = bbDatabase.getConnectionManager();
    Connection con = null;
    try
    {
      con = conMgr.getConnection();
      // Auto-commit is off so the clear and all category updates commit as one unit. A failure
      // part way rolls back the clear too, so no course is left with weights wiped but not reset.
      con.setAutoCommit(false);
      recomputeOutcomeDefinitionWeights(courseId, pm, con);
      con.commit();
    }
    catch (PersistenceException e)
    {
      DbUtil.rollbackConnection(con);
      throw e;
    }
    catch (Throwable t)
    {
      DbUtil.rollbackConnection(con);
      throw new PersistenceException("Error while recomputing item weights: ", t);
    }
    finally
    {
      // Runs on success and failure alike, so the connection is always handed back.
      if (conMgr != null)
        conMgr.releaseConnection(con);
    }
  }

  /**
   * Sets the item weights for a single course based on category weights and the number of
   * items in the that category. Requires a connection to the database so that this update
   * can be included with a larger transaction.
   *
   * @param courseId
   * @param pm
   * @param con
   * @throws PersistenceException
   */
  public static void recomputeOutcomeDefinitionWeights(Id courseId, BbPersistenceManager pm, Connection con)
          throws PersistenceException
  {
    CategoryItemWeightsLoader loader = new CategoryItemWeightsLoader(pm);
    List<WeightedCategory> categories =
            loader.loadCategoryWeights(courseId, con);
    // With no weighted categories it returns before clearing, so existing item weights stay
    // unchanged.
    if (categories.size() == 0)
      return;

    try
    {
      // The clear is bound only to the course and runs before the per-category updates. Items
      // whose category gets no update keep the cleared value, not a stale weight.
      clearWeights(courseId, con);
      updateWeights(courseId, con, categories);
    }
    catch (SQLException e)
    {
      throw new PersistenceException("Error while recomputing item weights: ", e);
    }
  }

  private static void clearWeights(Id courseId, Connection con)
          throws SQLException
  {
    PreparedStatement clearStmt = null;
    try
    {
      UpdateCategoryWeightClearQuery clearWeightQuery = new UpdateCategoryWeightClearQuery();
      clearStmt = (PreparedStatement)clearWeightQuery.prepareStatement(con);
      Bb5Util.setId(clearStmt, 1, courseId);
      clearStmt.executeUpdate();
    }
    finally
    {
      DbUtil.closeStatement(clearStmt);
    }
  }

  private static void updateWeights(Id courseId, Connection con, List<WeightedCategory> categories)
          throws SQLException
  {
    UpdateCategoryWeightQuery setWeightQuery = new UpdateCategoryWeightQuery();
    PreparedStatement updateStmt = null;
    try
    {
      // One statement is prepared and reused for every category. All three parameters are rebound
      // on each pass.
      updateStmt = (PreparedStatement)setWeightQuery.prepareStatement(con);
      for (WeightedCategory wc : categories)
      {
        updateStmt.setFloat(1, wc.getWeightPerOutcomeDefinition());
        Bb5Util.setId(updateStmt, 2, courseId);
        updateStmt.setInt(3, wc.getCategoryId());
        updateStmt.executeUpdate();
      }
    }
    finally
    {
      DbUtil.closeStatement(updateStmt);
    }
  }
}
