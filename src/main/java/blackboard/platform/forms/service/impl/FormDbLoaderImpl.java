/*
 * Loads Form records from the form table for the forms service. Lookups by id, integration key or
 * entity type build a SimpleSelectQuery over FormDbMap.MAP, filter on mapped property names such
 * as "entityKey" and "isSystemAvailable", and hand the query to loadObject or loadList. Overloads
 * that take a DataType first turn it into a string entity key through EntityTypeRegistryFactory,
 * and each overload without a Connection passes null to its Connection twin. The two count methods
 * skip the map and run their own SQL through nested SelectQuery subclasses, which keep the count
 * in a field that is read after the query has run.
 */
package blackboard.platform.forms.service.impl;

import blackboard.db.DbUtil;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.service.FormDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * @see blackboard.platform.forms.service.FormDbLoader
 */
public class FormDbLoaderImpl extends NewBaseDbLoader<Form> implements FormDbLoader
{
  @SuppressWarnings("unchecked")
  @Override
  public Form loadById(Id id) throws KeyNotFoundException, PersistenceException
    {
      return loadById(id, null);
    }

  @Override
  public Form loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
      SimpleSelectQuery query = new SimpleSelectQuery(FormDbMap.MAP);
      // "id" is a property name, not a column; FormDbMap ties it to the pk1 column.
      query.addWhere("id", id);
      return loadObject(query, con);
    }

  @Override
  public Form loadByIntegrationKey(String integrationKey) throws KeyNotFoundException, PersistenceException
    {
      return loadByIntegrationKey(integrationKey, null);
    }

  @Override
  public Form loadByIntegrationKey(String integrationKey, Connection con) throws KeyNotFoundException, PersistenceException
    {
      SimpleSelectQuery query = new SimpleSelectQuery(FormDbMap.MAP);
      // FormDbMap resolves this property to the integration_key column, and loadObject returns a
      // single Form for the match.
      query.addWhere("integrationKey", integrationKey);
      return loadObject(query, con);
    }

  @Override
  public List<Form> loadByEntityDataType(DataType entityDataType) throws PersistenceException {
    return loadByEntityDataType(entityDataType, null);
  }

  @Override
  public List<Form> loadByEntityDataType(DataType entityDataType, Connection con) throws PersistenceException {
    // The DataType becomes its registry key string, so this returns the same list as
    // loadByEntityTypeKey with that key, sorted by page header.
    return loadByEntityTypeKey(EntityTypeRegistryFactory.getInstance().getKey(entityDataType), con);
  }

  @Override
  public List<Form> loadAvailableByEntityDataType(DataType entityDataType) throws PersistenceException {
    return loadAvailableByEntityDataType(entityDataType, null);
  }

  @Override
  public List<Form> loadAvailableWORestrictionsByEntityDataType(DataType entityDataType) throws PersistenceException {
    return loadAvailableWORestrictionsByEntityDataType(entityDataType, null);
  }


  @SuppressWarnings("unchecked")
  @Override
  public List<Form> loadAvailableWORestrictionsByEntityDataType(DataType entityDataType, Connection con) throws PersistenceException
    {
    SimpleSelectQuery query = new SimpleSelectQuery(FormDbMap.MAP);
    // Same filters as loadAvailableByEntityTypeKey plus unitRestricted = false, so forms with
    // unit_restricted_ind set are left out; no ordering is added.
    query.addWhere("entityKey", EntityTypeRegistryFactory.getInstance().getKey(entityDataType));
    query.addWhere("isSystemAvailable", true);
    query.addWhere("unitRestricted", false);
    return loadList(query, con);
  }

  @Override
  public List<Form> loadAvailableByEntityDataType(DataType entityDataType, Connection con) throws PersistenceException {
    // The DataType becomes its registry key, so only forms of that entity type with
    // isSystemAvailable set to true are returned.
    return loadAvailableByEntityTypeKey(EntityTypeRegistryFactory.getInstance().getKey(entityDataType), con);
  }

  public List<Form> loadByEntityTypeKey(String entityDataTypeKey) throws PersistenceException {
    return loadByEntityTypeKey(entityDataTypeKey, null);
  }

  @SuppressWarnings("unchecked")
  public List<Form> loadByEntityTypeKey(String entityTypeKey, Connection con) throws PersistenceException
    {
    SimpleSelectQuery query = new SimpleSelectQuery(FormDbMap.MAP);
    query.addWhere("entityKey", entityTypeKey);
    // Sorted by the page_header column; the two "available" lookups add no ordering, so their
    // lists come back in whatever order the database returns.
    query.addOrderBy("pageHeader");
    return loadList(query, con);
  }

  public List<Form> loadAvailableByEntityTypeKey(String entityDataTypeKey) throws PersistenceException {
    return loadAvailableByEntityTypeKey(entityDataTypeKey, null);
  }

  @SuppressWarnings("unchecked")
  public List<Form> loadAvailableByEntityTypeKey(String entityTypeKey, Connection con) throws PersistenceException
    {
    SimpleSelectQuery query = new SimpleSelectQuery(FormDbMap.MAP);
    query.addWhere("entityKey", entityTypeKey);
    query.addWhere("isSystemAvailable", true);
    return loadList(query, con);
  }

  @Override
  public int loadCountByIntegrationKey(String integrationKey, String entityTypeKey) throws PersistenceException {
    return loadCountByIntegrationKey(integrationKey, entityTypeKey, null);
  }

  /**
   * Query to select the count of forms which have the specified integration key and entity key.
   */
  private static class LoadCountByIntegrationKeyQuery extends SelectQuery
  {
    /**
     * Bound into the SQL as parameters rather than joined into the text.
     */
    String _integrationKey;
    String _entityKey;

    /**
     * Filled by processRow, then read by the outer method through getCount once the query has run.
     */
    int _count;

    private LoadCountByIntegrationKeyQuery(String integrationKey, String entityKey)
    {
      _integrationKey = integrationKey;
      _entityKey = entityKey;
      // -1 means no row has been processed yet, and getCount returns it unchanged if processRow is
      // never called.
      _count = -1;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      // count(pk1) counts the form rows matching both keys; the alias key_count is the column name
      // that processRow reads back.
      sql.append("select count(pk1) key_count ");
      sql.append("from form ");
      sql.append("where integration_key=? and entity_key=?");
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Bound by position: parameter 1 is the integration key and parameter 2 is the entity key,
      // in the order of the where clause.
      stmt.setString(1, _integrationKey);
      stmt.setString(2, _entityKey);
      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst) throws SQLException
    {
      // Kept in the field as well as added as a result, because the caller reads getCount and not
      // the result list.
      _count = DbUtil.getInteger(rst, "key_count");
      addResult(_count);
    }

    protected int getCount()
    {
      return _count;
    }
  }


  @Override
  public int loadCountByIntegrationKey(String integrationKey, String entityTypeKey, Connection con) throws PersistenceException
    {
    LoadCountByIntegrationKeyQuery query = new LoadCountByIntegrationKeyQuery(integrationKey, entityTypeKey);
    // runDbQuery fills _count as a side effect, so getCount must be called after it; for example,
    // two matching rows make processRow set 2, and 2 is returned.
    _pm.runDbQuery(query, con);
    return query.getCount();
  }

  @Override
  public int loadCountByTitle(String title, String entityTypeKey) throws PersistenceException {
    return loadCountByTitle(title, entityTypeKey, null);
  }

  /**
   * Query to select the count of forms which have the specified title and entity key.
   */
  private static class LoadCountByTitleQuery extends SelectQuery
  {
    String _title;
    String _entityKey;

    /**
     * Starts at -1 and is replaced by the row count when processRow runs.
     */
    int _count;

    private LoadCountByTitleQuery(String title, String entityKey)
    {
      _title = title;
      _entityKey = entityKey;
      _count = -1;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("select count(pk1) key_count ");
      sql.append("from form ");
      // Same shape as the integration key query, but it matches on the title column together with
      // entity_key.
      sql.append("where title=? and entity_key=?");
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      stmt.setString(1, _title);
      stmt.setString(2, _entityKey);
      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst) throws SQLException
    {
      // The count comes back under the key_count alias set in the SQL above.
      _count = DbUtil.getInteger(rst, "key_count");
      addResult(_count);
    }

    protected int getCount()
    {
      return _count;
    }
  }


  @Override
  public int loadCountByTitle(String title, String entityTypeKey, Connection con) throws PersistenceException
    {
    LoadCountByTitleQuery query = new LoadCountByTitleQuery(title, entityTypeKey);
    // Same order as the integration key count: run the query, then read the count it stored.
    _pm.runDbQuery(query, con);
    return query.getCount();
  }
}
