/*
 * Sets WEIGHT to 0 on every GRADEBOOK_MAIN row of one course. The single parameter is the course
 * key. The statement is created from the first connection passed in.
 */
package blackboard.persist.gradebook.impl;

import blackboard.persist.impl.ModificationQuery;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class UpdateCategoryWeightClearQuery extends ModificationQuery
{
  String sql = "UPDATE GRADEBOOK_MAIN SET WEIGHT = 0 WHERE CRSMAIN_PK1 = ? ";
  Statement stmt = null;

  // the statement is prepared once and reused
  @Override
  protected Statement prepareStatement(Connection con) throws SQLException
  {
    if (stmt == null)
    {
      // The statement has one placeholder, which is bound outside this method.
      stmt = con.prepareStatement(sql);
    }
    return stmt;
  }
}
