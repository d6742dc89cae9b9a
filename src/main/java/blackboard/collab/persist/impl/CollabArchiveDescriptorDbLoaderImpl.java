/*
 * Loads archive descriptors for collaboration sessions from the table described by
 * CollabArchiveDescriptorDbMap.MAP. Each overload without a connection passes null to its
 * two-argument partner. That partner builds a query and hands it to the inherited loadObject or
 * loadList. Lookups by id and by session use SimpleSelectQuery conditions keyed by mapping names.
 * The search method uses the nested LoadByQuery instead, which writes its own SQL: a session
 * filter, an optional title or create-date filter and an ordering. It then binds the parameters in
 * that same order.
 */
package blackboard.collab.persist.impl;

import blackboard.base.BbList;
import blackboard.collab.data.CollabArchiveDescriptor;
import blackboard.collab.persist.CollabArchiveDescriptorDbLoader;
import blackboard.db.DbUtil;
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

public class CollabArchiveDescriptorDbLoaderImpl extends NewBaseDbLoader<CollabArchiveDescriptor> implements CollabArchiveDescriptorDbLoader
{

  /* (non-Javadoc)
   * @see blackboard.collab.persist.CollabArchiveDescriptorDbLoader#loadById(blackboard.persist.Id)
   */
  @Override
  public CollabArchiveDescriptor loadById(Id archiveId) throws KeyNotFoundException,
      PersistenceException
  {

    return loadById(archiveId, null);
  }

  /* (non-Javadoc)
   * @see blackboard.collab.persist.CollabArchiveDescriptorDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public CollabArchiveDescriptor loadById(Id archiveId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {

    SimpleSelectQuery query = new SimpleSelectQuery(CollabArchiveDescriptorDbMap.MAP);

    // Filters on the mapping named "id", which the map ties to the pk1 column, not on a raw column
    // name.
    query.addWhere("id", archiveId);
    
    return super.loadObject(query, con);
    
  }
  
  /* (non-Javadoc)
   * @see blackboard.collab.persist.CollabArchiveDescriptorDbLoader#loadBySessionId(blackboard.persist.Id)
   */
  @Override
  public final List<CollabArchiveDescriptor> loadBySessionId(Id sessionId)
      throws KeyNotFoundException, PersistenceException {
    return loadBySessionId(sessionId, null);
  }

  /* (non-Javadoc)
   * @see blackboard.collab.persist.CollabArchiveDescriptorDbLoader#loadBySessionId(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public final List<CollabArchiveDescriptor> loadBySessionId(Id sessionId, Connection con)
      throws KeyNotFoundException, PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(CollabArchiveDescriptorDbMap.MAP);
    // "CollabSessionId" is the mapping bound to collab_session_pk1, so this returns every
    // descriptor recorded for that session.
    query.addWhere("CollabSessionId", sessionId);
    List<CollabArchiveDescriptor> archives = super.loadList(query, con);
    return archives;
  }
  
  /* (non-Javadoc)
   * @see blackboard.collab.persist.CollabArchiveDescriptorDbLoader#loadBySessionIdAndSearchCriteria(blackboard.persist.Id, blackboard.collab.persist.CollabArchiveDescriptorDbLoader.SearchCriteria, java.lang.String)
   */
  @Override
  public final BbList<CollabArchiveDescriptor> loadBySessionIdAndSearchCriteria(Id sessionId,
      SearchCriteria searchBy, String searchPhrase)
      throws KeyNotFoundException, PersistenceException
  {
    return loadBySessionIdAndSearchCriteria(sessionId, searchBy, searchPhrase, null);
  }

  /* (non-Javadoc)
   * @see blackboard.collab.persist.CollabArchiveDescriptorDbLoader#loadBySessionIdAndSearchCriteria(blackboard.persist.Id, blackboard.collab.persist.CollabArchiveDescriptorDbLoader.SearchCriteria, java.lang.String, java.sql.Connection)
   */
  @Override
  public final BbList<CollabArchiveDescriptor> loadBySessionIdAndSearchCriteria(Id sessionId,
      SearchCriteria searchBy, String searchPhrase, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
      // The guard keeps toString from being called on a null criterion; with null, only the
      // session filter is applied.
      if (searchBy != null)
          System.out.println("SEARCH BY: " + searchBy.toString() + " SEARCH PHRASE: " + searchPhrase);
      
      // The SQL text is not built here but inside prepareStatement, when the base loader asks for
      // the statement.
      LoadByQuery query = new LoadByQuery(sessionId, searchBy, searchPhrase);
      
      return super.loadList(query, con);
  }
  
  //
  // private class
  //

  /**
   * Select query for the archives of a session, optionally filtered by title or create date.
   */
  private static class LoadByQuery extends UnmarshallSelectQuery {

      /**
       * The Id of the session 
       */
      private Id _id = Id.UNSET_ID;
      
      /**
       * Null means no extra filter and ordering by create_date.
       */
      private final CollabArchiveDescriptorDbLoader.SearchCriteria _searchBy;
      
      /**
       * Not final because getSql rewrites it with wildcards for a title search before it is bound.
       */
      private String _searchPhrase;
      
      /**
       * Set by getSql and read by prepareStatement, so getSql must run first for a title search to
       * bind correctly.
       */
      private boolean bMultibyte=false;
      
      /**
       * Built once at class load from the map's column list and table name; the WHERE clause is
       * appended per query.
       */
      private static final String SQL = 
              "SELECT " + CollabArchiveDescriptorDbMap.MAP.getSelectColumnListSql() + 
              " FROM " + CollabArchiveDescriptorDbMap.MAP.getTableName();
      
      /**
       * Each search fragment adds exactly one placeholder, which prepareStatement binds at index 2
       * after the session id at index 1.
       */
      private static final String SEARCH_BY_TITLE = " AND title LIKE ?";
      
      private static final String SEARCH_BY_CREATE_DATE = " AND create_date >= ?";
      
      private static final String ORDER_BY_TITLE = " ORDER BY title";
      
      private static final String ORDER_BY_CREATE_DATE = " ORDER BY create_date";
      
      public LoadByQuery(Id id, CollabArchiveDescriptorDbLoader.SearchCriteria searchBy, String searchPhrase)
      {
          _id = id;
          _searchBy = searchBy;
          _searchPhrase = searchPhrase;
      }
      
      /**
       * With no criterion this yields "SELECT <columns> FROM collab_archive_descriptor WHERE
       * collab_session_pk1=? ORDER BY create_date". With TITLE and the phrase "lab" it inserts "
       * AND title LIKE ?" before " ORDER BY title", and the phrase becomes "%lab%".
       */
      private String getSql() {
          
          String orderBy = ORDER_BY_CREATE_DATE;
          
          StringBuilder sql = new StringBuilder();
          
          sql.append(SQL);
          
          // Reads the column name from the map's CollabSessionId mapping, so the filter follows
          // any change to that mapping.
          String col = CollabArchiveDescriptorDbMap.MAP.getMapping("CollabSessionId").getColumns()[0];
          
          sql.append(" WHERE " + col + "=?");

          if (_searchBy != null)
          {
              // compareTo returning 0 on the enum means the same constant.
              if (_searchBy.compareTo(SearchCriteria.TITLE) == 0)
              {
                  bMultibyte = true;
                  sql.append(SEARCH_BY_TITLE);
                  // Wildcards on both sides let the phrase match anywhere in the title.
                  _searchPhrase = "%" + _searchPhrase + "%";
                  orderBy = ORDER_BY_TITLE;
              }
              else if (_searchBy.compareTo(SearchCriteria.CREATE_DATE) == 0)
              {
                  sql.append(SEARCH_BY_CREATE_DATE);
                  orderBy = ORDER_BY_CREATE_DATE;
              }
              
          }
          
          sql.append(orderBy);
          
          return sql.toString();
      }
      
      @Override
      protected DbUnmarshaller createUnmarshaller() {
          // Turns each result row into a CollabArchiveDescriptor through the same map whose column
          // list the SELECT names.
          DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CollabArchiveDescriptorDbMap.MAP, "");
          return um;
      }

      @Override
      protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
      {
          // Stops before any statement is prepared if the session id was never set.
          _id.assertIsSet();
          
          // getSql runs here, before the bindings below, because it sets bMultibyte and wraps the
          // phrase.
          PreparedStatement stmt = con.prepareStatement(getSql());

          Bb5Util.setId(stmt, 1, _id);
          
          if (_searchBy != null) 
          {
              // A title search binds through setNString, passing whether the database is Oracle. A
              // create-date search parses the phrase into a Calendar with stringToCalendar.
              // Otherwise the phrase is bound as a plain string.
              if (bMultibyte)
                  DbUtil.setNString(stmt, 2, _searchPhrase, _bbDatabase.isOracle());
              else if (_searchBy.compareTo(SearchCriteria.CREATE_DATE) == 0)
                  DbUtil.setCalendar(stmt, 2, DbUtil.stringToCalendar(_searchPhrase));
              else
                  DbUtil.setString(stmt, 2, _searchPhrase);
          }
          
          return stmt;
      }     
  }
  
}
