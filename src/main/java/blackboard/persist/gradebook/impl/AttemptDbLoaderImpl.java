/*
 * Loads Attempt records from the attempt table. Each single-argument method forwards to its
 * Connection overload with a null Connection, and each overload builds a query and hands it to the
 * inherited loadObject or loadList. Simple lookups filter a SimpleSelectQuery over
 * AttemptDbMap.MAP by property name. The by-definition lookup needs a join to gradebook_grade, so
 * it uses the hand-written LoadByOutcomeDefinitionIdQuery.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.Attempt;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class AttemptDbLoaderImpl extends NewBaseDbLoader<Attempt>
  implements AttemptDbLoader
{
  public Attempt loadById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public Attempt loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(AttemptDbMap.MAP);
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  public List<Attempt> loadByOutcomeDefinitionId(Id outcomeDefinitionId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByOutcomeDefinitionId(outcomeDefinitionId, null);
  }

  public List<Attempt> loadByOutcomeDefinitionId(Id outcomeDefId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // The definition id is not a column of attempt, so a custom join query replaces
    // SimpleSelectQuery here.
    LoadByOutcomeDefinitionIdQuery query = new LoadByOutcomeDefinitionIdQuery(outcomeDefId);
    return super.loadList(query, con);
  }

  public List<Attempt> loadByOutcomeId(Id outcomeId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByOutcomeId(outcomeId, null);
  }

  public List<Attempt> loadByOutcomeId(Id outcomeId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(AttemptDbMap.MAP);
    query.addWhere("outcomeId", outcomeId);
    // dateCreated is stored in date_added, so an outcome's attempts come back ordered by creation
    // date.
    query.addOrderBy("dateCreated");
    return super.loadList(query, con);
  }

  public Attempt loadByQtiResultId(Id qtiResultId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByQtiResultId(qtiResultId, null);
  }

  public Attempt loadByQtiResultId(Id qtiResultId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(AttemptDbMap.MAP);
    // resultObjectId maps to qti_result_data_pk1, the attempt's link to its QTI result.
    query.addWhere("resultObjectId", qtiResultId);
    return super.loadObject(query, con);
  }

  /**
   * Selects attempts through their grade row: an attempt's gradebook_grade_pk1 points to a
   * gradebook_grade row, whose gradebook_main_pk1 must equal the definition id. Example: if
   * definition 10 has grades 21 and 22, the attempts of both are returned.
   */
  private static class LoadByOutcomeDefinitionIdQuery extends UnmarshallSelectQuery
  {
    Id _outcomeDefId = Id.UNSET_ID;

    public LoadByOutcomeDefinitionIdQuery(Id outcomeDefId)
    {
      this._outcomeDefId = outcomeDefId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(AttemptDbMap.MAP, "c");
      return um;
    }

    protected Statement prepareStatement(Connection con)
      throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + AttemptDbMap.MAP.getSelectColumnListSql("C"));
      // Only attempt columns are selected; gradebook_grade is joined just to filter, and with no
      // ORDER BY the row order is left to the database.
      sql.append(" FROM " + AttemptDbMap.MAP.getTableName() + " C, gradebook_grade GG");
      sql.append(" WHERE GG.gradebook_main_pk1 = ? and");
      sql.append("       GG.pk1=C.gradebook_grade_pk1");
      // Checked before the statement is prepared, so an unset definition id fails before anything
      // is created on the connection.
      this._outcomeDefId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, this._outcomeDefId);
      return stmt;
    }
  }
}
