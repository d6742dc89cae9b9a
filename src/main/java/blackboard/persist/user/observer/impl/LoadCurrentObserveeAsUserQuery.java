package blackboard.persist.user.observer.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.registry.impl.UserRegistryEntryDbMap;
import blackboard.persist.user.impl.ObserverAssociationDbMap;
import blackboard.persist.user.impl.UserDbMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Loads the current observee of one observer as a User. The current observee row comes first in
 * the UNION, so it is the row that gets processed when it exists.
 */
public class LoadCurrentObserveeAsUserQuery extends UnmarshallSelectQuery
{
  private static final String _primaryTableAlias = "u";

  Id _id = Id.UNSET_ID;

  public LoadCurrentObserveeAsUserQuery( Id id )
  {
    this._id = id;
  }

  public LoadCurrentObserveeAsUserQuery( User user )
  {
    this._id = user.getId();
  }

  /**
   * Create an unmarshaller for retrieving objects.
   * @return An unmarshaller.
   */
  @Override
  protected DbUnmarshaller createUnmarshaller()
  {
    DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller( UserDbMap.MAP, _primaryTableAlias );
    return um;
  }

  /**
   * Creates the prepared statement.
   * @param con The connection to use.
   * @return The prepared statement.
   * @exception SQLException If a SQL error occurs.
   * @exception PersistenceException If some kind of other error occurs.
   */
  @Override
  protected Statement prepareStatement( Connection con ) throws SQLException, PersistenceException
  {
    StringBuilder sql = new StringBuilder();

    String registryValueStr = "ur.registry_value";

    // On Oracle the registry value is a string column, so it is converted with to_number before
    // being compared against the numeric pk1.
    if( _bbDatabase.isOracle() )
    {
      registryValueStr = "to_number(" + registryValueStr + ")";
    }

    // The first part of the UNION selects the observee stored under the
    // "current_observee" key in the observer's user registry; the second part
    // selects every observee associated with the observer. Only the first
    // row of the result is used.

    sql.append( "SELECT 0 cur_ord, ou.pk1 ou__pk1," + UserDbMap.MAP.getSelectColumnListSql( _primaryTableAlias ) );

    // From clause
    sql.append( " FROM " + UserDbMap.MAP.getTableName() + " " + _primaryTableAlias + ", " );
    sql.append( ObserverAssociationDbMap.MAP.getTableName() + " ou" );

    // Where clause: the user referenced by the registry entry
    sql.append( " WHERE  " + _primaryTableAlias + ".pk1 = (" );
    // The subquery must yield at most one row; a second "current_observee" entry for the same user
    // would make the scalar comparison fail.
    sql.append(
    "    SELECT " + registryValueStr + " FROM " + UserRegistryEntryDbMap.MAP.getTableName() + " ur" );
    sql.append( "    WHERE ur.users_pk1 = ? and ur.registry_key = 'current_observee'" );
    sql.append( "    )" );

    // And ensure that it's my data
    sql.append( " and ou.observer_pk1 = ?" );
    sql.append( " and ou.users_pk1 = " + _primaryTableAlias + ".pk1" );

    // Limit case to only check non-deleted users
    sql.append( "  and " + _primaryTableAlias + ".row_status=0" );

    // UNION ALL (no need for uniqueness check)
    sql.append( " UNION ALL " );

    // Second part of the UNION
    sql.append( "SELECT 1 cur_ord, ou.pk1 ou__pk1," + UserDbMap.MAP.getSelectColumnListSql( _primaryTableAlias ) );

    // From clause
    sql.append( " FROM " + UserDbMap.MAP.getTableName() + " " + _primaryTableAlias + ", " );
    sql.append( ObserverAssociationDbMap.MAP.getTableName() + " ou" );

    // Where clause

    // And ensure that it's my data
    sql.append( " WHERE  " + _primaryTableAlias + ".pk1 = ou.users_pk1" );
    // The three placeholders are all the observer id: the registry owner, then the association
    // owner in each half of the UNION.
    sql.append( " and ou.observer_pk1 = ?" );

    // Limit case to only check non-deleted users
    sql.append( "  and " + _primaryTableAlias + ".row_status=0" );

    // Order the current observee row first, then by the association pk1, highest first
    sql.append( " ORDER BY 1, 2 DESC" );

    // Assertions
    _id.assertIsSet();

    // Create the prepared statement
    PreparedStatement stmt = con.prepareStatement( sql.toString() );
    // Parameter positions 1 to 3 follow the order of the "?" marks in the SQL, so reordering the
    // clauses means renumbering these calls.
    Bb5Util.setId( stmt, 1, _id );
    Bb5Util.setId( stmt, 2, _id );
    Bb5Util.setId( stmt, 3, _id );

    // Return to caller.
    return stmt;
  }

  /**
   * Process the ResultSet.
   * @exception SQLException If a SQL error occurs.
   * @exception PersistenceException If some kind of other error occurs.
   */
  @Override
  protected void processResults() throws SQLException, PersistenceException
  {
    // Grab first and only one
    if( _rst.next() )
    {
      // Only the first row is unmarshalled; any later association rows from the UNION are ignored.
      processRow( _rst );
    }

  }

}
