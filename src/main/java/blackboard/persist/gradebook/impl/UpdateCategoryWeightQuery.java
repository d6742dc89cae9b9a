/*
 * Sets WEIGHT for the rows of one course and one gradebook type that are marked scorable. The
 * three parameters, in order, are the weight, the course key and the type key.
 */
package blackboard.persist.gradebook.impl;

import blackboard.persist.impl.ModificationQuery;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class UpdateCategoryWeightQuery extends ModificationQuery
{
  /**
   * The SCORABLE_IND = 'Y' condition leaves rows that are not marked scorable unchanged.
   */
  String sql = "UPDATE GRADEBOOK_MAIN SET WEIGHT = ? WHERE CRSMAIN_PK1 = ? AND GRADEBOOK_TYPE_PK1 = ? AND SCORABLE_IND = 'Y' ";
  Statement stmt = null;

  // the statement is prepared once and reused
  @Override
  protected Statement prepareStatement(Connection con) throws SQLException
  {
    if (stmt == null)
    {
      stmt = con.prepareStatement(sql);
    }
    return stmt;
  }
}
