/*
 * Loads, saves and deletes gradebook custom views for a course, and keeps each view's alias rows
 * in gb_custom_view_alias in step with it. Alias rows are written with plain JDBC after the view
 * itself is persisted, and read back after loading, either with one query per view in loadById or
 * with one course-wide join matched against an already loaded list. Each alias row keeps its id in
 * one of five foreign-key columns chosen by the alias key prefix, and reading tries those columns
 * in a fixed order to rebuild a typed Id. It also creates the system status views through a stored
 * procedure, lists view ids and sets the favorite flag.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.RowVersion;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.CourseUserInformation;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradebookCustomView;
import blackboard.platform.gradebook2.GradebookType;
import blackboard.platform.gradebook2.GradingPeriod;
import blackboard.platform.gradebook2.GroupView;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GradebookCustomViewDAO extends SimpleDAO<GradebookCustomView>
{
  /**
   * Table alias handed to each SimpleSelectQuery built by the view loaders below.
   */
  private static String GRADEBOOK_CUSTOM_VIEW = "CV";
  
  /**
   * Both insert forms bind the same seven parameters in the same order, so persistAliases works
   * with either; the Oracle form differs only in filling pk1 from a sequence, while the SQL Server
   * form leaves pk1 to the database.
   */
  private static final String INSERT_SQL_SERVER = "insert into gb_custom_view_alias (gradebook_custom_view_pk1, alias, gradebook_main_pk1, gradebook_type_pk1, gb_grading_period_pk1,groups_pk1,student_pk1) values ( ?, ?, ?, ?, ?,?,? ) ";
  private static final String INSERT_ORACLE = "insert into gb_custom_view_alias (pk1, gradebook_custom_view_pk1, alias, gradebook_main_pk1, gradebook_type_pk1, gb_grading_period_pk1,groups_pk1,student_pk1) values ( gb_custom_view_alias_seq.nextval, ?, ?, ?, ?, ?, ?,? ) ";

  public static GradebookCustomViewDAO get()
  {
    // Builds a new instance on every call; the DAO keeps no state of its own between calls.
    return new GradebookCustomViewDAO();
  }

  public GradebookCustomViewDAO()
  {
    super( GradebookCustomView.class, "GradebookCustomView" );
  }
  
  private DbObjectMap getMap() 
  {
    DbObjectMap map = AnnotationMappingFactory.getMap( GradebookCustomView.class );
    return map;
  }
  
  public void deleteByCourseId( Id courseId )
  {
    SimpleDeleteQuery q = new SimpleDeleteQuery( getMap() );
    q.addWhere( "courseId", courseId );
    getDAOSupport().execute( q );
  }
  
  /**
   * Create default system status Custom Views for a Course
   */
  public void addSystemStatusCustomViews(final Id courseId )
  {
    // The single declared parameter name matches the one value bound at position 1 in
    // marshallParams.
    StoredProcedureQuery query = new StoredProcedureQuery( "add_all_sys_status_cviews", new String[] {"p_crsmain_pk1"} )
    {
      @Override
      protected void marshallParams( CallableStatement stmt ) throws SQLException
      {
        Bb5Util.setId( stmt, 1, courseId );
      }
    };
    
    getDAOSupport().execute(query);
  }


  public List<GradebookCustomView> getCustomViews( Id courseId, long bookVersion ) throws PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery( getMap(), GRADEBOOK_CUSTOM_VIEW);
    Criteria crit = q.getCriteria();
    
    CriterionBuilder activityBuilder = crit.createBuilder();
    
    crit.add(activityBuilder.equal("courseId", courseId ));
    // A bookVersion of zero or less loads every view of the course; a positive one keeps only
    // newer rows, so bookVersion 5 returns views whose row version is above 5.
    if( bookVersion > 0 )
    {
      crit.add(activityBuilder.greaterThan("version", new RowVersion( bookVersion )));
    }
    
    List<GradebookCustomView> customViews = getDAOSupport().loadList( q );
    // Skips the course-wide alias query when there are no views to attach aliases to.
    if( !customViews.isEmpty() )
    {
      addAliases(customViews, courseId);
    }
    return customViews;
  }

  /**
   * Returns all Favorite Custom Views for a course 
   * 
   * @param courseId
   * @return List of GradebookCustomViews
   * @throws PersistenceRuntimeException
   */
  public List<GradebookCustomView> getFavoriteCustomViews( Id courseId ) throws PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery( getMap(), GRADEBOOK_CUSTOM_VIEW);
    Criteria crit = q.getCriteria();
    
    CriterionBuilder activityBuilder = crit.createBuilder();
    
    crit.add(activityBuilder.equal("courseId", courseId ));

    crit.add(activityBuilder.equal("favorite", true ));

    List<GradebookCustomView> customViews = getDAOSupport().loadList( q );
    if( !customViews.isEmpty() )
    {
      addAliases(customViews, courseId);
    }
    return customViews;
  }
  
  /**
   * Specialized persist method. 
   *   If the GradebookCustomView object already has an id, its existing Aliases are removed first.
   *   After the view is persisted its current Aliases are inserted.
   */
  @Override
  public void persist(GradebookCustomView customView) 
  {
    // Only a view with a PkId can already have alias rows; clearing them before the save keeps
    // removed aliases from surviving and stops re-inserted ones from being stored twice. A new
    // view gets its id from super.persist, which persistAliases then binds at position 1.
    if( customView.getId() != null && customView.getId() instanceof PkId )
    {
      clearExistingAliases( customView.getId() );
    } 
    super.persist( customView);
    // The old aliases are already gone at this point, so an existing view saved with a null alias
    // map ends up with no alias rows.
    if( customView.getAliases() != null )
    {
      persistAliases( customView );
    }
  }

  private void clearExistingAliases( Id customViewId )
  {
    JdbcQueryHelper delete = new JdbcQueryHelper( "delete from gb_custom_view_alias where gradebook_custom_view_pk1 = ?" );
    delete.setId(1, customViewId);
    delete.executeUpdate();
  }

  private void persistAliases( GradebookCustomView customView )
  {
    // One statement is reused for every alias; executeUpdateNoClose keeps it open between rows and
    // the finally block closes it once, even when an insert fails.
    JdbcQueryHelper insertItem = new JdbcQueryHelper( INSERT_SQL_SERVER, INSERT_ORACLE, false );
    try
    {
      for( Map.Entry<String,Id> entry : customView.getAliases().entrySet() )
      {
        insertItem.setId(1, customView.getId());
        String key = entry.getKey();
        insertItem.setString( 2, key );
        
        // The key prefix chooses the column, and the other four are set to null: key "gp_12" puts
        // its Id only in gb_grading_period_pk1 at parameter 5. A key with none of the five
        // prefixes is stored with all five columns null, and both addAliases methods later log
        // such a row and drop it.
        if( key.startsWith("I_") ) insertItem.setId(3, entry.getValue());
        else insertItem.setNull(3, java.sql.Types.NUMERIC);
        if( key.startsWith("c_") ) insertItem.setId(4, entry.getValue());
        else insertItem.setNull(4, java.sql.Types.NUMERIC);
        if( key.startsWith("gp_") ) insertItem.setId(5, entry.getValue());
        else insertItem.setNull(5, java.sql.Types.NUMERIC);
        if( key.startsWith("gr_") ) insertItem.setId(6, entry.getValue());
        else insertItem.setNull(6, java.sql.Types.NUMERIC);
        if( key.startsWith("st_") ) insertItem.setId(7, entry.getValue());
        else insertItem.setNull(7, java.sql.Types.NUMERIC);
        
        insertItem.executeUpdateNoClose();
      }
    }
    finally
    {
      insertItem.close();
    }
  }
  
  @Override
  public GradebookCustomView loadById(Id id) throws PersistenceRuntimeException, KeyNotFoundException
  {
    // Aliases are added only when the base load returns a view.
    GradebookCustomView customView = super.loadById(id);
    if( customView != null )
    {
      addAliases( customView );
    }
    return customView;
  }

  private void addAliases( GradebookCustomView customView )
  {
    JdbcQueryHelper getCustomViewAliases = new JdbcQueryHelper("select alias, gradebook_main_pk1, gradebook_type_pk1, gb_grading_period_pk1,groups_pk1,student_pk1  " +
        "from gb_custom_view_alias where gradebook_custom_view_pk1 = ?" );
    getCustomViewAliases.setId(1, customView.getId() );
    try
    {
      getCustomViewAliases.executeQuery();
      while( getCustomViewAliases.next() )
      {
        String alias = getCustomViewAliases.getString( 1 );
        Id value = null;
        // The columns are tried as gradable item, gradebook type, grading period, group, then
        // student; the first non-null one wins and also sets the data type of the rebuilt Id.
        value = getCustomViewAliases.getId(2, GradableItem.DATA_TYPE );
        if( value == null )
          value = getCustomViewAliases.getId(3, GradebookType.DATA_TYPE );
        if( value == null )
          value = getCustomViewAliases.getId(4, GradingPeriod.DATA_TYPE );
        if( value == null ) 
          value = getCustomViewAliases.getId(5, GroupView.DATA_TYPE );
        if( value == null )
          value = getCustomViewAliases.getId(6, CourseUserInformation.DATA_TYPE );
        // A row with no foreign key can't be turned into an Id, so it is logged and left out
        // instead of failing the whole load.
        if( value == null )
        {
          LogServiceFactory.getInstance().logError( "incorrect alias data found (no FK) and ignored, custom View id is " + customView.getId() );
          continue;
        }
        customView.getAliases().put( alias, value );
      }
    }
    finally {
      getCustomViewAliases.close();
    }
  }

  /**
   * Add aliases to a collection of views, this happens after all views are loaded.
   */
  private void addAliases(List<GradebookCustomView> courseCustomViews, Id courseId)
  {
    // One query fetches the aliases of every view in the course instead of one query per view.
    // Rows for views that are not in the list, such as views left out by the version filter, match
    // no view and are ignored.
    JdbcQueryHelper getCustomViewAliases = new JdbcQueryHelper("select gradebook_custom_view_pk1, alias, " +
        "a.gradebook_main_pk1, a.gradebook_type_pk1, a.gb_grading_period_pk1,a.groups_pk1,a.student_pk1  " +
        "from gb_custom_view_alias a  join gradebook_custom_view f on f.pk1 = a.gradebook_custom_view_pk1  " +
        "where f.crsmain_pk1 = ?" );
    getCustomViewAliases.setId(1, courseId );
    try
    {
      getCustomViewAliases.executeQuery();
      while( getCustomViewAliases.next() )
      {
        Id customViewId = getCustomViewAliases.getId(1, GradebookCustomView.DATA_TYPE );
        String alias = getCustomViewAliases.getString( 2 );
        // Each alias row is matched by a linear search of the list, so the work grows with rows
        // times views.
        for( GradebookCustomView customView : courseCustomViews )
        {
          if( customView.getId().equals( customViewId) )
          {
            Id value = null;
            value = getCustomViewAliases.getId(3, GradableItem.DATA_TYPE );
            if( value == null )
              value = getCustomViewAliases.getId(4, GradebookType.DATA_TYPE );
            if( value == null )
              value = getCustomViewAliases.getId(5, GradingPeriod.DATA_TYPE );
            if( value == null ) 
              value = getCustomViewAliases.getId(6, GroupView.DATA_TYPE );
            if( value == null )
              value = getCustomViewAliases.getId(7, CourseUserInformation.DATA_TYPE );
            if( value == null )
            {
              LogServiceFactory.getInstance().logError( "incorrect alias data found (no FK) and ignored, custom view id is " + customView.getId() );
              // This break only ends the search for this row; the next alias row is still read.
              break;
            }
            
            customView.getAliases().put( alias, value );
            break;
          }
        }
      }
    }
    finally {
      getCustomViewAliases.close();
    }
  }

  public List<Id> getIdsForCourse( Id courseId )
  {
    // The external query is run directly, and its checked PersistenceException is rethrown as a
    // runtime exception below.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("gradebook2/gradebook/gradebook.get_custom_view_ids");
    query.setValue( "course_id", courseId );
    query.setResultHandler( new ResultHandler()
    {
      @Override
      public List<Object> processResults( SelectQuery innerQuery, ResultSet rst )
          throws SQLException, PersistenceException
      {
        List<Object> lst = new ArrayList<Object>();
        while( rst.next() )
        {
          // The pk1 column is read as an int and wrapped as a custom view Id.
          lst.add( Id.generateId( GradebookCustomView.DATA_TYPE, rst.getInt("pk1") ));
        }
        return lst;
      }
    });
    
    try
    {
      query.run();
    }
    catch(PersistenceException pe)
    {
      throw new PersistenceRuntimeException(pe);
    }
    List<Id> results = query.getResults();
    return results;  
  }
  
  /**
   * The flag is stored as "Y" or "N" in favorite_ind.
   */
  private static String UPDATE_FAVORITE = "UPDATE gradebook_custom_view SET favorite_ind = ? WHERE pk1 = ?";
  
  public void updateCustomViewFavorite( Id customViewId, boolean favorite )
  {
      // Changes only this column with a direct update, without loading or persisting the view and
      // its aliases.
      JdbcQueryHelper query = new JdbcQueryHelper(GradebookCustomViewDAO.UPDATE_FAVORITE);
      if( favorite)
      {
        query.setString( 1, "Y" );
      }   
      else
      {
        query.setString( 1, "N" );
      }
      query.setId( 2, customViewId );
      query.executeUpdate();
  }
    
}
