/*
 * Extends a domain collection with a list of data source batch uids that belong to the
 * collection's domain and collection type, stored in the domain_data_source table. Adding and
 * removing go through the domain_data_source_cr and domain_data_source_rm stored procedures. Each
 * procedure is given the domain id, the uid and the collection type. Reading runs a select query
 * that gathers one string per row. Three flags with getters and setters are held as plain state
 * alongside.
 */
package blackboard.platform.security;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.security.impl.SimpleProcedureQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class AdminObjectCollection extends DomainCollection
{
  private boolean checkRowStatus;
  private int rowStatusValue;
  private boolean checkDataSource;
  
  public AdminObjectCollection(Type type)
  {
    super(type);
  }
  
  public boolean getCheckDataSource()
  {
    return checkDataSource;
  }

  public void setCheckDataSource(boolean checkDataSource)
  {
    this.checkDataSource = checkDataSource;
  }

  public boolean getCheckRowStatus()
  {
    return checkRowStatus;
  }

  public void setCheckRowStatus(boolean checkRowStatus)
  {
    this.checkRowStatus = checkRowStatus;
  }

  public int getRowStatusValue()
  {
    return rowStatusValue;
  }

  public void setRowStatusValue(int rowStatusValue)
  {
    this.rowStatusValue = rowStatusValue;
  }


  public void addDataSource(String dataSourceId) throws ValidationException, PersistenceException
  {
    // Passes no connection; the null goes straight on to runQuery.
    addDataSource(dataSourceId, null);
  }


  public void addDataSource(String dataSourceId, Connection con) throws ValidationException, PersistenceException
  {
    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_data_source_cr");
    query.addInputParameter(new DbIdMapping("domain_pk1", Domain.DATA_TYPE, "domain_pk1",
        DbMapping.Use.INPUT, DbMapping.Use.NONE, false), getDomainId());
    query.addInputParameter(new DbStringMapping("data_source_batch_uid", "data_source_batch_uid",
        DbMapping.Use.INPUT, DbMapping.Use.NONE, false, true), dataSourceId);
    // The collection type is mapped through Type.values(), so it must be one of that enum's
    // constants.
    query.addInputParameter(new DbJavaEnumMapping("collection_type", "collection_type",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, Type.values()), getType());    
    // The caller's connection, or null from the one-argument overload, is passed unchanged to
    // runQuery.
    runQuery(query, con);
  }
  
  public void removeDataSource(String dataSourceId) throws ValidationException, PersistenceException
  {
    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_data_source_rm");
    query.addInputParameter(new DbIdMapping("domain_pk1", Domain.DATA_TYPE, "domain_pk1",
        DbMapping.Use.INPUT, DbMapping.Use.NONE, false), getDomainId());
    query.addInputParameter(new DbStringMapping("data_source_batch_uid", "data_source_batch_uid",
        DbMapping.Use.INPUT, DbMapping.Use.NONE, false, true), dataSourceId);
    query.addInputParameter(new DbJavaEnumMapping("collection_type", "collection_type",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, Type.values()), getType());    
    // Unlike addDataSource, there is no overload taking a connection, so null is always passed
    // here.
    runQuery(query, null);
  }


  public List<String> getDataSourceList() throws PersistenceException, ValidationException
  {
    DataSourceQuery query = new DataSourceQuery();
    // runQuery executes the select, and processRow collects each uid; the loader then returns
    // those collected strings.
    runQuery(query, null);
    QueryLoader<String> loader = new QueryLoader<String>();
    return loader.getResults(query);
  }

  /**
   * Inner, non-static query, so it reads the enclosing collection's domain id and type at the
   * moment the statement is prepared.
   */
  private class DataSourceQuery extends SelectQuery
  {

    @Override
    protected void processRow(ResultSet rst) throws SQLException
    {
      // One string per row, in the order the database returns them; no sorting or de-duplication
      // is applied.
      addResult(rst.getString("data_source_batch_uid"));
    }
    
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      // This mapping is used only to convert the enum type into parameter 2; the column name it
      // carries is not part of the SQL text.
      DbJavaEnumMapping enumMapping = new DbJavaEnumMapping("data_source_batch_uid", "data_source_batch_uid",
          DbMapping.Use.NONE, DbMapping.Use.NONE, Type.values());
      
      StringBuilder sql = new StringBuilder();
      sql.append("select data_source_batch_uid ");
      sql.append("from domain_data_source where domain_pk1 = ? ");
      sql.append("and collection_type = ? ");
      // Placeholders are bound by position: 1 is the domain id and 2 is the collection type.
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, AdminObjectCollection.this.getDomainId());
      enumMapping.marshall(_container, stmt, 2, AdminObjectCollection.this.getType());
      return stmt;
    }
  }
}
