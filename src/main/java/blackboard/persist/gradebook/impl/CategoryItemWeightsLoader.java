/*
 * For a course weighted by category, computes how much of each category's weight falls on each of
 * its items. CategoryItemWeightsQuery binds the course id and picks SQL by database type. It turns
 * each result row into a WeightedCategory holding the category id and the per-item weight.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.WeightedCategory;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class CategoryItemWeightsLoader extends NewBaseDbLoader<WeightedCategory>
{
  public CategoryItemWeightsLoader(BbPersistenceManager pm)
  {
    // Base-loader setup takes both the persistence manager and the application version reported by
    // its container.
    super.init(pm, pm.getContainer().getAppVersion());
  }

  /**
   * Finds the total weight per uncalculated scorable gradebook item in each category of the course.
   * 
   * Only for category weighted columns.
   * 
   * @param courseId course id
   * @return List<WeightedCategory> object containing the categoryId and calculated weight amount for each item in category.
   * @throws PersistenceException
   */
  public List<WeightedCategory> loadCategoryWeights(Id courseId, Connection con) throws PersistenceException
  {
    CategoryItemWeightsQuery query = new CategoryItemWeightsQuery(courseId);
    // A fresh query is built per call because it holds the course id as state; con is handed
    // straight to loadList.
    return loadList(query, con);
  }

  private static class CategoryItemWeightsQuery extends SelectQuery
  {
    private final Id _courseId;

    CategoryItemWeightsQuery(Id courseId)
    {
      _courseId = courseId;
    }

    @Override
    protected final Statement prepareStatement(Connection con) throws PersistenceException, SQLException
    {
      PreparedStatement stmt = con.prepareStatement(getSql());
      // Index 1 binds the only placeholder, the gm.crsmain_pk1 condition.
      Bb5Util.setId(stmt, 1, _courseId);
      return stmt;
    }

    private String getSql() throws PersistenceException
    {
      // SQL Server, Oracle and MySQL are handled; any other database fails here before the query
      // runs.
      if (_bbDatabase.isSqlServer())
      {
        return getMsSqlQuery();
      }
      else if (_bbDatabase.isOracle() || _bbDatabase.isMySql())
      {
        return getOracleQuery();
      }
      else
      {
        throw new PersistenceException("Unexpected DB type: " + _bbDatabase.getDatabaseType());
      }
    }

    @Override
    public void processRow(ResultSet rs) throws PersistenceException
    {
      // Each grouped row becomes one WeightedCategory, passed to addResult.
      WeightedCategory wc = new WeightedCategory();
      try
      {
        // gt.pk1, gt.weight/count(gm.pk1) as item_weight
        wc.setCategoryId(rs.getInt(1));
        wc.setWeightPerOutcomeDefinition(rs.getFloat(2));
      }
      catch (SQLException e)
      {
        throw new PersistenceException(e);
      }
      addResult(wc);
    }

    protected final String getMsSqlQuery()
    {
      // Only non-calculated, scorable items of the course count, and only when its settings have
      // weighted_by_ind 'C', the code GradeBookSettingsDbMap binds to WeightType.CATEGORY.
      // Example: a category of weight 30 with three such items gives item_weight 10. A category
      // with no such items produces no row, and an item-weighted course returns no rows.
      return "select gt.pk1, gt.weight/count(gm.pk1) as item_weight " + "  from gradebook_type gt, gradebook_main gm, gradebook_settings gs " + "    where (gm.gradebook_type_pk1 = gt.pk1 " + "      and gm.calculated_ind = 'N' " + "      and gm.scorable_ind = 'Y' "
          + "      and gm.crsmain_pk1 = ? " + "      and gm.crsmain_pk1 = gs.crsmain_pk1 " + "      and gs.weighted_by_ind = 'C' ) " + "    group by gt.pk1, gt.weight ";
    }

    protected final String getOracleQuery()
    {
      // Same text as the SQL Server query and also used for MySQL, so a change to one query
      // belongs in both.
      return "select gt.pk1, gt.weight/count(gm.pk1) as item_weight " + "  from gradebook_type gt, gradebook_main gm, gradebook_settings gs " + "    where (gm.gradebook_type_pk1 = gt.pk1 " + "      and gm.calculated_ind = 'N' " + "      and gm.scorable_ind = 'Y' "
          + "      and gm.crsmain_pk1 = ? " + "      and gm.crsmain_pk1 = gs.crsmain_pk1 " + "      and gs.weighted_by_ind = 'C' ) " + "    group by gt.pk1, gt.weight ";
    }
  }
}
