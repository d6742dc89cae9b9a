package blackboard.persist.content.impl;

import blackboard.base.BbList;
import blackboard.data.content.Aggregate;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentFileDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.navigation.impl.CourseTocDbMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads Content Supports Tree Like Queries
 * 
 */
public class ContentDbLoaderImpl extends NewBaseDbLoader<Content> implements
    ContentDbLoader {
  private ContentFileDbLoader _fileLoader = null;

  /**
   * Loads and returns the Content object with the specified ID, using a
   * default connection (it is up to the NewBaseDbLoader superclass to obtain
   * the connection). This load will not hydrate any related objects except as
   * stubs with a single ID property set.
   * 
   * @param id The ID of the Content object to load.
   * @return the Content object
   * @throws KeyNotFoundException if the object with the specified ID is not
   *           found in the data repository
   * @throws PersistenceException if a database or other persistence layer error
   *           occurs
   */
  public Content loadById(Id id) throws KeyNotFoundException,
      PersistenceException {
    return loadById(id, null);
  }
    
  /**
   * Loads and returns the Content object with the specified ID, using the
   * specified connection. This load will not hydrate any related objects except
   * as stubs with a single ID property set.
   * 
   * @param id The ID of the Content object to load.
   * @param con the connection on which to perform the load
   * @return the Content object
   * @throws KeyNotFoundException if the object with the specified ID is not
   *           found in the data repository
   * @throws PersistenceException if a database or other persistence layer error
   *           occurs
   */
  public Content loadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException {
    return loadById( id, con, false, false );
  }

  /**
   * Loads and returns the Content object with the specified ID, using the
   * specified connection. This load will not hydrate any related objects except
   * as stubs with a single ID property set.
   * 
   * @param id The ID of the Content object to load.
   * @param con the connection on which to perform the load
   * @param bDeep load all descendant objects
   * @param bHeavy load all attached objects and files recursively
   * @return the Content object
   * @throws KeyNotFoundException if the object with the specified ID is not
   *           found in the data repository
   * @throws PersistenceException if a database or other persistence layer error
   *           occurs
   */
  public Content loadById(Id id, Connection con, boolean bDeep, boolean bHeavy)
      throws KeyNotFoundException, PersistenceException {
    
    Content obj = null;
    if( !bDeep ) {
      SimpleSelectQuery query = new SimpleSelectQuery(ContentDbMap.MAP);
      query.addWhere("id", id);
      
      
      // With bHeavy only the direct files of this node are attached; no children are loaded in the
      // shallow branch.
      obj = (Content) super.loadObject( query, con );
      
      if( bHeavy ) {
        ContentFileDbLoader loader = getFileLoader();
        List<ContentFile> list = loader.loadByContentId( id, con );
        for( int i = 0; i < list.size(); i++ ) {
          obj.addContentFile( list.get( i ));
        }
      }
    }
    else {
      List<Content> list = loadListById( id, con, bHeavy );
      // buildTree treats the first row as the root, which holds because LoadDescendantQuery orders
      // by distance and the requested node has distance 0.
      obj = buildTree( list );
    }
    
    return obj;
    
  }
  
  /**
   * Loads and returns the Content object with the specified ID, using the
   * specified connection. This load will not hydrate any related objects except
   * as stubs with a single ID property set.
   * 
   * This is a shallow load with no containment service
   * 
   * @param id The ID of the Content object to load.
   * @param con the connection on which to perform the load
   * @return the Content object
   * @throws KeyNotFoundException if the object with the specified ID is not
   *           found in the data repository
   * @throws PersistenceException if a database or other persistence layer error
   *           occurs
   */
  public Content loadByIdNoPp(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException {
    
    SimpleSelectQuery query = new SimpleSelectQuery(ContentDbMap.MAP_NO_PP);
    query.addWhere("id", id);
    
    
    return (Content) super.loadObject( query, con );
      
  }

  
  /**
   * Loads and returns the flat list made of the specified Content and
   * its descendants.
   * 
   * @param id The ID of the Content object to load.
   * @return the list of content objects found
   * @throws KeyNotFoundException if the object with the specified ID is not
   *           found in the data repository
   * @throws PersistenceException if a database or other persistence layer error
   *           occurs
   */
  public BbList<Content> loadListById(Id id)
      throws KeyNotFoundException, PersistenceException {
    return loadListById( id, null );
  }
  
  /**
   * Loads and returns the flat list made of the specified Content and
   * its descendants.
   * 
   * @param id The ID of the Content object to load.
   * @param con the connection on which to perform the load
   * @return the list of content objects found

   * @throws KeyNotFoundException if the object with the specified ID is not
   *           found in the data repository
   * @throws PersistenceException if a database or other persistence layer error
   *           occurs
   */
  public BbList<Content> loadListById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException {
    return loadListById( id, con, false );
  
  }
  
  /**
   * Loads and returns the flat list made of the specified Content and
   * its descendants.
   * 
   * @param id The ID of the Content object to load.
   * @param con the connection on which to perform the load
   * @param bHeavy load all attached files recursively
   * @return the list of content objects found
   * @throws KeyNotFoundException if the object with the specified ID is not
   *           found in the data repository
   * @throws PersistenceException if a database or other persistence layer error
   *           occurs
   */
  public BbList<Content> loadListById(Id id, Connection con, boolean bHeavy)
      throws KeyNotFoundException, PersistenceException {
    LoadDescendantQuery query = new LoadDescendantQuery(id);
    
    BbList<Content> list = super.loadList( query, con );
    List<ContentFile> files = null;
    if( bHeavy ) {
      ContentFileDbLoader loader = getFileLoader();
      // The file load is recursive, matching the descendant list, so files for every loaded node
      // can be attached.
      files = loader.loadByContentId( id, con, true, true );
      attachFiles( list, files );
    }
    return list;
  
  }
  
  /**
   * Loads and returns the Content object associated to the specified TOC,
   * using a default connection (it is up to the NewBaseDbLoader superclass to 
   * obtain the connection).
   * This load will not hydrate any related objects except as stubs.
   * 
   * @param tocId The ID of the TOC for which to load the container.
   * @return the Content object
   * @throws KeyNotFoundException if the object with the specified ID is not
   *           found in the data repository
   * @throws PersistenceException if a database or other persistence layer error
   *           occurs
   */
  public Content loadByTocId( Id tocId )
  throws KeyNotFoundException, PersistenceException {
    return loadByTocId(tocId, null);
  }
    
    /**
     * Loads and returns the Content object associated to the specified TOC,
     * using the specified connection.
     * This load will not hydrate any related objects except as stubs.
     * 
     * @param tocId The ID of the TOC for which to load the container.
     * @param con the connection on which to perform the load
     * @return the Content object
     * @throws KeyNotFoundException if the object with the specified ID is not
     *           found in the data repository
     * @throws PersistenceException if a database or other persistence layer error
     *           occurs
     */
    public Content loadByTocId( Id tocId,Connection con )
    throws KeyNotFoundException, PersistenceException {
    return loadByTocId( tocId, con, false );
    }
    
    /**
     * Loads and returns the Content object associated to the specified TOC,
     * using the specified connection.
     * This load will not hydrate any related objects except as stubs.
     * 
     * @param tocId The ID of the TOC for which to load the container.
     * @param con the connection on which to perform the load
     * @param bDeep if true, load the complete descendant tree
     * @return the Content object
     * @throws KeyNotFoundException if the object with the specified ID is not
     *           found in the data repository
     * @throws PersistenceException if a database or other persistence layer error
     *           occurs
     */
    public Content loadByTocId( Id tocId,Connection con, boolean bDeep )
    throws KeyNotFoundException, PersistenceException {
      LoadByTocIdQuery query = new LoadByTocIdQuery( tocId, bDeep );
      List<Content> list = super.loadList( query, con );
      return buildTree( list );
    }
    
    
    /**
     * Load all the ancestor Content for the specified Content, in order
     * of <b>ASCENDING</b> position from the root
     * <br><b>Not as a tree or aggregate!</b>
     * <p>
     * @param id       the content for which to load ancestors
     * @return         list of ancestors
     * @throws KeyNotFoundException if no content was found
     * @throws PersistenceException for a DB or other Bb error
     */
    public BbList<Content>
    loadContentPath( Id id )
        throws KeyNotFoundException, PersistenceException {
        return loadContentPath( id, null );
    }
    
    /**
     * Load all the ancestor Content for the specified Content, in order
     * of <b>ASCENDING</b> position from the root
     * <br><b>Not as a tree or aggregate!</b> 
     * <p>
     * @param id       the content for which to load ancestors
     * @param con      the connection to use for the query
     * @return         list of ancestors
     * @throws KeyNotFoundException if no content was found
     * @throws PersistenceException for a DB or other Bb error
     */
    public BbList<Content>
    loadContentPath( Id id, Connection con )
        throws KeyNotFoundException, PersistenceException {
      LoadAncestorQuery query = new LoadAncestorQuery( id, true );
        return( super.loadList( query, con ));
    }
    
    /**
     * Loads the specified content and its ancestors along with the review
     * status for the specified user. Result is a list of objects.  Each object
     * will contain the basic content data plus the status data
     * for the specified user
     * 
     * 
     * @param contentId the id of the content for which to load ancestors
     * @param userId the id of the user for which to compute status
     * @param con the connection for the query
     * @return a list of content with status objects
     * @throws PersistenceException is anything goes wrong
     */
    public List<Content> loadPathAndStatus( Id contentId, Id userId, Connection con ) 
      throws PersistenceException {
      LoadAncestorAndStatusQuery query = new LoadAncestorAndStatusQuery( contentId, userId );
      return super.loadList( query, con );
    }
    
    /**
     * Load children of the specified content.
     * <br>The content will be loaded in position order.
     * <p>
     * @param id       the parent content ID for which to load children
     * @return the list of child Content 
     * @throws KeyNotFoundException if no content was found
     * @throws PersistenceException for a DB or other Bb error
     */
    public BbList<Content> loadChildren(Id id) 
      throws KeyNotFoundException, PersistenceException {
      return loadChildren(id, null);
    }
    
    /**
     * Load children of the specified content.
     * <br>The content will be loaded in position order.
     * <p>
     * @param id       the parent content ID for which to load children
     * @param con      the connection on which to perform the load
     * @return         the list of child Content 
     * @throws KeyNotFoundException if no content was found
     * @throws PersistenceException for a DB or other Bb error
     */
    public BbList<Content> loadChildren(Id id, Connection con) 
    throws KeyNotFoundException, PersistenceException {
      return loadChildren(id, false, con);
    }

    /**
     * Load children of the specified content, along with their attached
     * files if heavy.
     * <br>The content will be loaded in position order.
     * <p>
     * @param id       the parent content ID for which to load children
     * @param heavy    if true, hydrate the attached files
     * @param con      the connection on which to perform the load
     * @return the list of child Content 
     * @throws PersistenceException for a DB or other Bb error
     */
    public BbList<Content> loadChildren(Id id, boolean heavy, Connection con) 
        throws PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery( ContentDbMap.MAP );
        query.addWhere( "ParentId", id );
        query.addOrderBy( "Position" );
        BbList<Content> list = super.loadList( query, con );
        if(heavy){
            ContentFileDbLoader loader = getFileLoader();
            // Loads the files of all items under the folder in one query rather than one query per
            // child.
            List<ContentFile> files = loader.loadByContentFolderId( id, con );
            attachFiles( list, files );
        }
        return list;
    }
    
    
    /**
     * Load all reviewable content for a given course
     * 
     * @param id the course id
     * @return the list of reviewable content 
     * @throws PersistenceException for a DB or other Bb error
     */
    public List<Content> loadReviewableByCourseId( Id id) 
    throws PersistenceException {
      return loadReviewableByCourseId(id, null);
    }

    /**
     * Load all reviewable content for a given course
     * 
     * @param id the course id
     * @param con the connection
     * @return the list of reviewable content 
     * @throws PersistenceException for a DB or other Bb error
     */
    public List<Content> loadReviewableByCourseId( Id id, Connection con) 
    throws PersistenceException {
      SimpleSelectQuery query = new SimpleSelectQuery( ContentDbMap.BASE_MAP );
      query.addWhere( "CourseId", id );
      query.addWhere( "IsReviewable", Boolean.TRUE);
      query.addOrderBy( "Title" );
      List<Content> list = super.loadList( query, con );
      return list;
    }
    
    
    /**
     * Load all content for a given course with the specified title
     * 
     * @param courseId the course id
     * @param title the title of the item to be located
     * @return the list of content found by Title 
     * @throws PersistenceException for a DB or other Bb error
     */
    public List<Content> loadByCourseIdAndTitle( Id courseId, String title) 
    throws PersistenceException {
      return loadByCourseIdAndTitle(courseId, title, null);
    }

    /**
     * Load all content for a given course with the specified title
     * 
     * @param courseId the course id
     * @param title the title of the item to be located
     * @param con the connection
     * @return the list of content found by Title 
     * @throws PersistenceException for a DB or other Bb error
     */
    public List<Content> loadByCourseIdAndTitle( Id courseId, String title, Connection con) 
    throws PersistenceException {
      SimpleSelectQuery query = new SimpleSelectQuery( ContentDbMap.BASE_MAP );
      query.addWhere( "CourseId", courseId );
      query.addWhere( "Title", title);
      List<Content> list = super.loadList( query, con );
      return list;
    }
    
    
    /**
     * Load the available children of the content with the specified id, with
     * their content status and attached files if heavy.  If the user is a 
     * member of the course, group level rules are applied as well; otherwise 
     * only course level rules apply.
     * 
     * @param contentId the content to load
     * @param userId the context user id
     * @param heavy if true, return the content with attached files
     * @return the list of content objects
     * @throws KeyNotFoundException if the content does not exist
     * @throws PersistenceException if anything else goes wrong
     */
    public List<Content> loadAvailableChildren( Id contentId, Id userId, boolean heavy)
      throws KeyNotFoundException, PersistenceException {
      return loadAvailableChildren(contentId, userId, heavy, null);
    }
    
    
    /**
     * Load the available children of the content with the specified id, with
     * their content status and attached files if heavy.  If the user is a 
     * member of the course, group level rules are applied as well; otherwise 
     * only course level rules apply.
     * 
     * @param id the content to load
     * @param userId the context user id
     * @param heavy if true, return the content with attached files
     * @param con the connection to use
     * @return the list of content objects
     * @throws KeyNotFoundException if the content does not exist
     * @throws PersistenceException if anything else goes wrong
     */
    public List<Content> loadAvailableChildren( Id id, Id userId, boolean heavy, Connection con)
      throws KeyNotFoundException, PersistenceException {
      
      // This load always uses a default connection, not con, so it may not see uncommitted rows on
      // the caller's transaction; it throws KeyNotFoundException if the content does not exist.
      Content content = loadById(id);
      Id courseUserId = null;
      
      // A user with no membership in the content's course gets a null membership id, which makes
      // the query apply only course-level availability rules.
      try {
        //if a course user, use the course membership id
        courseUserId = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(content.getCourseId(), userId).getId();
      }
      catch( KeyNotFoundException Ke ) {
        //else let it be null and the course level rules will apply
        courseUserId = null;
      }
      
      SelectQuery query = new LoadAvailableChildrenQuery(id, userId, courseUserId );

      List<Content> list = super.loadList( query, con );
      if( heavy ) {
        ContentFileDbLoader loader = getFileLoader();

        // Files are loaded for the parent and all its descendants, then attachFiles keeps only
        // those belonging to the returned children.
        List<ContentFile> files = loader.loadByContentId( id, con, true, true );
        attachFiles( list, files );
      }
      
      
      return list;
    }
    
    

  
  /**
   * Returns the full tree of Content objects under the specified user
   * and course, in position order. This includes the indirect Content-related
   * navigation elements (like those which link directly to underlying Content).
   * 
   * @param contextUserId the context user Id (or null, if resolving as the
   *          context system user)
   * @param courseId the ID of the course for which to load the map
   * @param con the connection on which to perform the load
   * @return the list of root Content objects
   * @throws PersistenceException if loading the map fails
   */
    public List<Content> loadMapView( Id contextUserId,Id courseId, Connection con )
      throws PersistenceException {
      
      SelectQuery query = new LoadMapViewQuery( contextUserId, courseId );
      List<Content> rawList = super.loadList( query, con );
      List<Content> rootList = buildTrees( rawList );
      return rootList;
    }
    
    /**
     * Returns the full tree of Content objects under the specified 
     * course, in position order. This includes the indirect Content-related
     * navigation elements (like those which link directly to underlying Content).
     * 
     *
     * @param courseId the ID of the course for which to load the map
     * @param con the connection on which to perform the load
     * @return the list of root Content objects
     * @throws PersistenceException if loading the map fails
     */
    public List<Content> loadMapView( Id courseId, Connection con )
      throws PersistenceException {
      
      SelectQuery query = new LoadMapViewQuery( courseId );
      List<Content> rawList = super.loadList( query, con );
      List<Content> rootList = buildTrees( rawList );
      return rootList;
    }
    
     /**
     * Loads and returns the Content object matching the given Course Toc Title and course ID.
     *
     * @param strTitle    the name of the course toc
     * @param courseId    the course to search in
     * @param bDeep       if true, load all content's descendants
     * @param con         the connection on which to perform the load
     * @return a Content object
     * @throws KeyNotFoundException if the object is not found in the data repository
     * @throws PersistenceException if a database or other persistence layer error occurs
     */
    public Content loadByTocTitleAndCourseId(String strTitle, Id courseId, Connection con, boolean bDeep)
    throws KeyNotFoundException, PersistenceException
	{
	LoadByTocTitleAndCourseIdQuery query = new LoadByTocTitleAndCourseIdQuery( strTitle, courseId, bDeep );
	List<Content> list = super.loadList( query, con );
	return buildTree( list );
    }
     
     
    /**
     * Loads all available Content for the specified user modified after the specified date time.
     * 
     * @param userId    the user whose content should be examined
     * @param dateCheck  list all items modified after this date-time
     * @param con       the db connection to use for the query
     * @return list of Content  
     * @throws PersistenceException
     */
    public List<Content> loadModifiedSince(Id userId, Calendar dateCheck, Connection con) throws PersistenceException
    {
        LoadModifiedSinceQuery query = new LoadModifiedSinceQuery( userId, dateCheck );
        return super.loadList( query, con );
    }
    
    
    /**
     * Loads all available Content for the specified user modified after the specified date time.
     * 
     *
     * @param userId    the user whose content should be examined
     * @param dateCheck  list all items modified after this date-time
     * @param con       the db connection to use for the query
     * @param coursePks  list of courses which should be used for the query
     * @param isHeavy    if true, return all the fields
     * @return list of Content  
     * @throws PersistenceException
     */
    public List<Content> loadModifiedSince(Id userId, Calendar dateCheck, Connection con, List<Id> coursePks, boolean isHeavy) 
      throws PersistenceException
    {
        LoadModifiedSinceQuery query = new LoadModifiedSinceQuery( userId, dateCheck, coursePks, isHeavy);
        return super.loadList( query, con );
    }
    
    
    /**
     * Find a child loader
     * 
     * @return the loader
     * @throws PersistenceException
     */
    private ContentFileDbLoader getFileLoader() throws PersistenceException {
      // Lazily resolved and cached per loader instance; the field is not synchronized, so
      // concurrent first calls may each look the loader up.
      if( _fileLoader == null ) {
        _fileLoader = (ContentFileDbLoader) getLoader( "ContentFileDbLoader" );
      }
      return _fileLoader;
    }
    
    
    /**
     * Attaches the given ContentFiles to their Content in the given list. 
     * 
     * @param list   the list of content to which to attach the files
     * @param files  the files to attach
     * 
     */
    private void attachFiles( List<Content> list, List<ContentFile> files ) {
      // Returns without change when either list is null or empty; files whose content is not in
      // the list are ignored rather than failing.
      if( list == null || list.size() == 0 || files == null || files.size() == 0 ) {
        return;
      }
      
      int i = 0;
      Content content = null;
      // Indexed by content id so each file is matched in constant time; for two contents with the
      // same id, the later one wins.
      Map<Id, Content> contentMap = new HashMap<Id, Content>() ;
      
      for( i = 0; i < list.size(); i++ ) {
        content = list.get( i );
        contentMap.put( content.getId(), content );
      }
      
      ContentFile file = null;
      for( i = 0; i < files.size(); i++ ) {
        file = files.get( i );
        content = contentMap.get( file.getContentId() );
        if( content != null ) {
          content.addContentFile( file );
        }
      }
      
    }
    
    /**
     * Build a Content tree from a list
     * 
     * @param list
     * @return the root, or null
     */
    private Content buildTree( List<Content> list ) {
      // Precondition: the list is ordered so that every parent precedes its children and element 0
      // is the root, as the distance-then-position ordering of the tree queries gives. A child
      // whose parent has not yet been seen is silently dropped from the tree, though it stays in
      // the input list.
      if( list == null || list.size() == 0 ) {
        return null;
      }
      
      Content content = null;
      Aggregate parent = null;
      Map<Id, Content> parentMap = new HashMap<Id, Content>() ;
      
      Content root = list.get( 0 );
      parentMap.put( root.getId(), root );
      
      // Starts at 1 because element 0 is the root and has already been registered; children are
      // appended in list order, so siblings keep the position order the query produced.
      for( int i = 1; i < list.size(); i++ ) {
        content = list.get( i );
        // The cast assumes any content that appears as a parent implements Aggregate; a
        // non-aggregate parent would throw ClassCastException here.
        parent = (Aggregate) parentMap.get( content.getParentId() );
        if( parent != null ) {
          parent.addContent( content );
        }
        // Every node is registered, not only folders, so deeper descendants can find their parent
        // on later iterations.
        parentMap.put( content.getId(), content );
      }
      
      return root;
      
    }
  
    /**
     * Build a Content tree from a list. Returned list of trees
     * 
     * @param list
     * @return list of roots
     */
    private List<Content> buildTrees( List<Content> list ) {
      
      // Empty or null input yields an empty list, never null, unlike buildTree which returns null.
      List<Content> rootList = new ArrayList<Content>();
      if( list == null || list.size() == 0 ) {
        return rootList;
      }
      
      Aggregate parent = null;
      Map<Id, Content> parentMap = new HashMap<Id, Content>() ;
      
      for( int i = 0; i < list.size(); i++ ) {
        Content current = list.get( i );
        // Roots are recognised by identity comparison with Id.UNSET_ID, so this only works if the
        // unmarshaller assigns that shared instance for a missing parent.
        if( current.getParentId() == Id.UNSET_ID ) {
          rootList.add( current );
          
        }
        // The instanceof check both skips parents that are not aggregates and filters out null, so
        // a child whose parent appears later in the list, or not at all, is left unattached.
        if( parentMap.get( current.getParentId() ) instanceof Aggregate ) {
          parent = (Aggregate) parentMap.get( current.getParentId() );
        
          if( parent != null ) {
            parent.addContent( current );
          }
          
        }
          
        parentMap.put( current.getId(), current );
        
      }
      
      return rootList;
      
    }
    
    

  
  
  private static class LoadDescendantQuery extends UnmarshallSelectQuery {
    
    Id _id = Id.UNSET_ID;
    
    public LoadDescendantQuery( Id id ) {
      
       _id = id;
    }
    
    @Override
    protected DbUnmarshaller createUnmarshaller() {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller( ContentDbMap.MAP, "cc" );
      return um;
    }
    
    @Override
    protected Statement prepareStatement( Connection con )
        throws KeyNotFoundException, SQLException {
      
      StringBuilder sql = new StringBuilder();
      
      // The extra distance and position_1 columns exist only for ORDER BY across the UNION ALL;
      // the alias position_1 is what the ORDER BY names, so renaming it breaks the sort.
      sql.append( "SELECT " + ContentDbMap.MAP.getSelectColumnListSql( "cc" ) + ", xcc.distance, cc.position position_1" );
      sql.append( " FROM " + ContentDbMap.MAP.getTableName() + " cc," );
      sql.append( "      " + ContentDbMap.MAP.getTableName() + " cc2," );
      sql.append( "      x_course_contents xcc " );
      
      
      sql.append( " WHERE cc2.pk1 = ?" );
      
      sql.append( "       AND xcc.ancestor_pk1 = cc2.pk1" );
      sql.append( "       AND xcc.descendant_pk1 = cc.pk1" );
      sql.append( " " );
      sql.append( "UNION ALL" );
      sql.append( " " );
      
      sql.append( "SELECT " + ContentDbMap.MAP.getSelectColumnListSql( "cc" ) + ", 0, cc.position" );
      sql.append( " FROM " + ContentDbMap.MAP.getTableName() + " cc" );
      sql.append( " WHERE cc.pk1 = ?" );
      sql.append( " ORDER BY distance, position_1" );
      
      
      
      // Both placeholders take the same id: the first selects every descendant through the closure
      // table, the second adds the starting row itself with distance 0 so it sorts first.
      _id.assertIsSet();
      

      PreparedStatement stmt = con.prepareStatement( sql.toString() );

      Bb5Util.setId( stmt, 1, _id );
      Bb5Util.setId( stmt, 2, _id );
      
      
      
      return stmt;
    }
    
    
  }
  
  private static class LoadAncestorQuery extends UnmarshallSelectQuery {
    
    Id _id = Id.UNSET_ID;
    
    boolean _bRootFirstOrder = true;
    
    /**
     * @param id
     * @param bRootFirstOrder whether ancestors should be loaded starting from the top or bottom
     */
    public LoadAncestorQuery( Id id, boolean bRootFirstOrder ) {
      
      _id = id;
      _bRootFirstOrder = bRootFirstOrder;
    }
    
    @Override
    protected DbUnmarshaller createUnmarshaller() {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller( ContentDbMap.MAP, "cc" );
      return um;
    }
    
    @Override
    protected Statement prepareStatement( Connection con )
        throws KeyNotFoundException, SQLException {
      
      StringBuilder sql = new StringBuilder();
      
      
      sql.append( "SELECT " + ContentDbMap.MAP.getSelectColumnListSql( "cc" ) + ", xcc.distance dist" );
      
      sql.append( " FROM " + ContentDbMap.MAP.getTableName() + " cc," );
      sql.append( "      x_course_contents xcc" );
      
      
      sql.append( " WHERE xcc.descendant_pk1 = ? " );
      sql.append( "       AND xcc.ancestor_pk1 = cc.pk1" );
      sql.append( " " );
      sql.append( "UNION ALL" );
      sql.append( " " );
      
      sql.append( "SELECT " + ContentDbMap.MAP.getSelectColumnListSql( "cc" ) + ", 0 dist" );
      sql.append( " FROM " + ContentDbMap.MAP.getTableName() + " cc" );
      sql.append( " WHERE cc.pk1 = ?" );
      sql.append( " ORDER BY dist" );
      
      if( _bRootFirstOrder ) {
        sql.append( " DESC" );
      }
      else {
        sql.append( " ASC" );
      }
      
      _id.assertIsSet();
      
      PreparedStatement stmt = con.prepareStatement( sql.toString() );
      Bb5Util.setId( stmt, 1, _id );
      Bb5Util.setId( stmt, 2, _id );
      return stmt;
    }
    
    
  }
  
  private static class LoadModifiedSinceQuery extends UnmarshallSelectQuery 
  {
    DbObjectMap  _map;
    Id           _userId;
    Calendar     _sinceDate;
    List<Id>     _coursePks;
    
    String [] _fieldsHeavy =  new String[] {
        "CourseId", "id", "Title", "Position", "createdDate", "modifiedDate", "ContentHandler",
            "Folder", "ParentId" };
    
    String [] _fieldsLight  =  new String[] {
        "CourseId", "id", "Title", "modifiedDate", "ContentHandler", "Folder" };
    
    /**
     * Construct
     * 
     * @param userId
     * @param sinceDate
     */
    private LoadModifiedSinceQuery( Id userId, Calendar sinceDate ) 
    {
      _userId = userId;
      _sinceDate = sinceDate;
      _map = new FilteredDbObjectMap( ContentDbMap.BASE_MAP,_fieldsHeavy );
    }
    
    /**
     * Construct
     * @param userId
     * @param sinceDate
     * @param coursePks
     * @param isHeavy
     */
    private LoadModifiedSinceQuery( Id userId, Calendar sinceDate, List<Id> coursePks, boolean isHeavy ) 
    {
      _userId = userId;
      _sinceDate = sinceDate;
      if( isHeavy )
          _map = new FilteredDbObjectMap(ContentDbMap.BASE_MAP, _fieldsHeavy );
      else
          _map = new FilteredDbObjectMap(ContentDbMap.BASE_MAP, _fieldsLight );
          
      _coursePks = coursePks;
    }
    
    @Override
    protected DbUnmarshaller createUnmarshaller() {
      
      return new DbBbObjectMapUnmarshaller(_map, "cc" );
    }
    
    @Override
    protected Statement prepareStatement( Connection con ) throws SQLException 
    {
      
      StringBuilder sql = new StringBuilder();
      
      sql.append( "select " ).append( _map.getSelectColumnListSql( "cc" ));
      sql.append( " from " ).append( _map.getTableName()).append(" cc ");
      
      // With course ids the filter is an IN list of one placeholder per id; otherwise it joins
      // course_users to restrict to the user's enrolled courses. In both shapes the next clause
      // starts with "and", which relies on a WHERE having been written here.
      if( _coursePks != null && !_coursePks.isEmpty() ) {
        sql.append(" where cc.crsmain_pk1 in ( ");
        // Example: three course ids give "in ( ?,?,? )".
        int numPks = _coursePks.size();
        for( int i = 0; i < numPks; i++ ) {
          sql.append("?");
          if( i < numPks -1 ) 
            sql.append( "," );
        }
        
        sql.append(  "  ) \n" );
        
      }
      else {
        sql.append(" ,course_users cu where ");
        sql.append("cu.users_pk1 = ? ");
        sql.append("and cu.crsmain_pk1 = cc.crsmain_pk1 ");
      }
      
      sql.append( "and cc.dtmodified > ? " );
      
      if(_bbDatabase.isOracle()) {
        // The content_is_available function is schema-specific: Oracle calls it unqualified with
        // SYSDATE, SQL Server needs the dbo prefix and getdate().
        sql.append( " and content_is_available( cc.PK1, ?, cc.available_ind, cc.start_date, cc.end_date, SYSDATE ) = 'Y'" );
      }
      else { // Sql Server
        sql.append( " and dbo.content_is_available( cc.PK1, ?, cc.available_ind, cc.start_date, cc.end_date, getdate() ) = 'Y'" );
      }
      
      PreparedStatement stmt = con.prepareStatement( sql.toString() );
      int bindCount = 1;
      // Bind order must follow the SQL text: the user id only when the course_users join is used,
      // then the course ids, then the date, then the user id for the availability function.
      if( _coursePks == null || _coursePks.isEmpty() ) {
        Bb5Util.setId(  stmt, bindCount, _userId );
        bindCount++;
      }
      
      if( _coursePks != null ) {
        for( Id crsPk : _coursePks ) {
          Bb5Util.setId(  stmt, bindCount, crsPk );
          bindCount++;
        }
      }
      
      DbUtil.setCalendar( stmt, bindCount, _sinceDate );
      bindCount++;
      Bb5Util.setId( stmt, bindCount, _userId );
      
      return stmt;
    }
    
    
  }
  
  private static class LoadAncestorAndStatusQuery extends UnmarshallSelectQuery {
    
    Id _id = Id.UNSET_ID;
    Id _userId = Id.UNSET_ID;
    
    FilteredDbObjectMap _contentMap;
    FilteredDbObjectMap _statusMap;
    
    String [] _contentFields = new String[] { "id", "ParentId", "Title", "IsAvailable", "Folder", "ContentHandler" };
    String [] _statusFields = new String[] { "ReviewedDate", "PassesRule" };
    
    public LoadAncestorAndStatusQuery( Id id, Id userId) {
      
      _id = id;
      _userId = userId;

      _contentMap = new FilteredDbObjectMap(ContentDbMap.BASE_MAP, _contentFields );
      _statusMap = new FilteredDbObjectMap( ContentStatusDbMap.MAP, _statusFields );
      // Status fields are unmarshalled without primary keys, since the status row is optional and
      // may be absent in the outer join.
      _statusMap.setMarshallPrimaryKeys( false );
      
    }
    
    @Override
    protected DbUnmarshaller createUnmarshaller() {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller( _contentMap, "cc" );
      um.addNestedMapping( "ContentStatus", _statusMap, "" );
      return um;
    }
    
    @Override
    protected Statement prepareStatement( Connection con )
        throws KeyNotFoundException, SQLException {
      
      StringBuilder sql = new StringBuilder();
      
      if( _bbDatabase.isOracle() ) {

        sql.append( "SELECT " + _contentMap.getSelectColumnListSql( "cc" ) + ", " );
        sql.append("content_is_available( cc.pk1, ?, cc.available_ind, cc.start_date, cc.end_date, SYSDATE) PassesRule," );
        sql.append(" ccr.review_date, xcc.distance dist\n");
        sql.append(" FROM course_contents cc, course_contents_reviewed ccr ");
        sql.append(", x_course_contents xcc\n");
        // (+) marks the Oracle outer join so content with no review row for the user still
        // appears, with a null review date.
        sql.append(" WHERE ccr.course_contents_pk1(+) = cc.pk1 and ccr.users_pk1(+) = ? ") ;
        sql.append( "       AND xcc.descendant_pk1 = ? " );
        sql.append( "       AND xcc.ancestor_pk1 = cc.pk1" );
        sql.append( " \n" );
        sql.append( "UNION ALL \n" );
        sql.append( "SELECT " + _contentMap.getSelectColumnListSql( "cc" ) + ", " );
        sql.append(" content_is_available( cc.pk1, ?, cc.available_ind, cc.start_date, cc.end_date, SYSDATE) PassesRule,");
        sql.append(" ccr.review_date, 0 dist \n");
        sql.append(" FROM course_contents cc, course_contents_reviewed ccr ");
        sql.append(" WHERE ccr.course_contents_pk1(+) = cc.pk1 and ccr.users_pk1(+) = ? ") ;
        sql.append( "       AND cc.pk1 = ?" );
        // Descending distance puts the root first and the requested content, at distance 0, last.
        sql.append( " ORDER BY dist" );
        sql.append( " DESC" );

      }
      else { // sql Server
        
        sql.append( "SELECT " + _contentMap.getSelectColumnListSql( "cc" ) + ", " );
        sql.append("dbo.content_is_available( cc.pk1, ?, cc.available_ind, cc.start_date, cc.end_date, {fn now()}) PassesRule,") ;
        sql.append(" ccr.review_date, xcc.distance dist\n");
        sql.append(" FROM course_contents cc left join course_contents_reviewed ccr ");
        sql.append(" on ccr.course_contents_pk1 = cc.pk1 and ccr.users_pk1 = ?");
        sql.append(", x_course_contents xcc\n");
        sql.append( " WHERE xcc.descendant_pk1 = ? " );
        sql.append( "       AND xcc.ancestor_pk1 = cc.pk1" );
        sql.append( " \n" );
        sql.append( "UNION ALL \n" );
        sql.append( "SELECT " + _contentMap.getSelectColumnListSql( "cc" ) + ", ");
        sql.append(" dbo.content_is_available( cc.pk1, ?, cc.available_ind, cc.start_date, cc.end_date, {fn now()}) PassesRule,");
        sql.append(" ccr.review_date, 0 dist\n");
        sql.append(" FROM course_contents cc left join course_contents_reviewed ccr ");
        sql.append(" on ccr.course_contents_pk1 = cc.pk1 and ccr.users_pk1 = ?");
        sql.append(" WHERE cc.pk1 = ?" );
        sql.append( " ORDER BY dist" );
        sql.append( " DESC" );
        
      }
      
      _id.assertIsSet();
      
      PreparedStatement stmt = con.prepareStatement( sql.toString() );
      // Six placeholders in text order: user for availability, user for the review join, content
      // id for the ancestors; then the same three again for the self row.
      Bb5Util.setId( stmt, 1, _userId );
      Bb5Util.setId( stmt, 2, _userId );
      Bb5Util.setId( stmt, 3, _id  );
      Bb5Util.setId( stmt, 4,  _userId );
      Bb5Util.setId( stmt, 5, _userId );
      Bb5Util.setId( stmt, 6, _id );

      return stmt;
    }

    
  }
  
  private static class LoadByTocTitleAndCourseIdQuery extends UnmarshallSelectQuery {
	    
    Id _id = Id.UNSET_ID;
    boolean _deep = false;
    String _title;
	    
	  /**
	   * 
	   * loads content objects that match the course toc title
	   * @param title  the course toc name
	   * @param courseId the course to look in
	   * @param deep  true if the whole tree should be loaded
	   */
    public LoadByTocTitleAndCourseIdQuery( String title, Id courseId, boolean deep) {
	      
      _id = courseId;
      _deep = deep;
      _title = title;
    }
	    
    @Override
    protected DbUnmarshaller createUnmarshaller() {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller( ContentDbMap.MAP, "cc" );
      return um;
    }
	    
    @Override
    protected Statement prepareStatement( Connection con )
      throws KeyNotFoundException, SQLException {
	      
      StringBuilder sql = new StringBuilder();
	      
      sql.append( "SELECT " + ContentDbMap.MAP.getSelectColumnListSql( "cc" ) + ", 0 distance, cc.position position_1" );
      sql.append( " FROM " + ContentDbMap.MAP.getTableName() + " cc," );
      sql.append( "      " + CourseTocDbMap.MAP.getTableName() + " ctoc" );
	      
      sql.append( " WHERE cc.pk1 = ctoc.course_contents_pk1 " );

      // The label match and course id are repeated in the deep branch, so bind indexes 3 and 4
      // exist only when deep.
      sql.append( "       AND ctoc.label = ?" );
      sql.append( "       AND ctoc.crsmain_pk1 = ?" );
      
      if( _deep ) {
        sql.append( " " );
	      sql.append( "UNION ALL" );
	      sql.append( " " );

		    // The descendant rows take the real distance from x_course_contents, which is at least
		    // one here, so the TOC's own content with 0 distance sorts first for buildTree.
		    sql.append( "SELECT " + ContentDbMap.MAP.getSelectColumnListSql( "cc" ) + ", distance, cc.position" );
	      sql.append( " FROM " + ContentDbMap.MAP.getTableName() + " cc," );
	      sql.append( "      " + CourseTocDbMap.MAP.getTableName() + " ctoc," );
	      sql.append( "      x_course_contents xcc" );
		      
	      sql.append( " WHERE xcc.ancestor_pk1 = ctoc.course_contents_pk1" );
	      sql.append( "       AND xcc.descendant_pk1 = cc.pk1 " );
	      sql.append( "       AND ctoc.label = ?" );
	      sql.append( "       AND ctoc.crsmain_pk1 = ?" );	      
      	}
	      
      sql.append( " ORDER BY distance, position_1" );
      _id.assertIsSet();
	      
      PreparedStatement stmt = con.prepareStatement( sql.toString() );
      DbUtil.setNString(  stmt, 1, _title, _bbDatabase.isOracle());
	      Bb5Util.setId( stmt, 2, _id );
	      	      
	      if( _deep ) {
	      	DbUtil.setNString(  stmt, 3, _title, _bbDatabase.isOracle());
	      	Bb5Util.setId( stmt, 4, _id );
	      }
	      	      
        return stmt;
    }
	    
  }  
    
  private static class LoadByTocIdQuery extends UnmarshallSelectQuery {
      
      Id _id = Id.UNSET_ID;
      
      boolean _deep = false;
      
      
      public LoadByTocIdQuery( Id id, boolean deep ) {
        
         _id = id;
         _deep = deep;
      }
      
      @Override
      protected DbUnmarshaller createUnmarshaller() {
        DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller( ContentDbMap.MAP, "cc" );
        return um;
      }
      
      @Override
      protected Statement prepareStatement( Connection con )
          throws KeyNotFoundException, SQLException {
        
        StringBuilder sql = new StringBuilder();
        
        sql.append( "SELECT " + ContentDbMap.MAP.getSelectColumnListSql( "cc" ) + ", 0 distance, cc.position position_1" );
        sql.append( " FROM " + ContentDbMap.MAP.getTableName() + " cc," );
        sql.append( "      " + CourseTocDbMap.MAP.getTableName() + " ctoc" );
  
        
        sql.append( " WHERE cc.pk1 = ctoc.course_contents_pk1" );
        
        // The same TOC id is bound once, or twice when the deep UNION branch is added.
        sql.append( "       AND ctoc.pk1 = ?" );
        
        if( _deep ) {
          sql.append( " " );
          sql.append( "UNION ALL" );
          sql.append( " " );
  
          sql.append( "SELECT " + ContentDbMap.MAP.getSelectColumnListSql( "cc" ) + ", distance, cc.position" );
          sql.append( " FROM " + ContentDbMap.MAP.getTableName() + " cc," );
          sql.append( "      " + CourseTocDbMap.MAP.getTableName() + " ctoc," );
          sql.append( "      x_course_contents xcc" );
          
          sql.append( " WHERE xcc.ancestor_pk1 = ctoc.course_contents_pk1" );
          sql.append( "       AND xcc.descendant_pk1 = cc.pk1" );
          sql.append( "       AND ctoc.pk1 = ?" );
          
        }
        
        sql.append( " ORDER BY distance, position_1" );

        
        
        _id.assertIsSet();
        

        PreparedStatement stmt = con.prepareStatement( sql.toString() );

        Bb5Util.setId( stmt, 1, _id );
        if( _deep ) 
          Bb5Util.setId( stmt, 2, _id );
        
        
        
        return stmt;
      }
      
      
    }
  
  /**
   * Inner class to query for Child Available Content
   */
  private static class LoadAvailableChildrenQuery extends UnmarshallSelectQuery {
         
    Id _parentId;
    Id _userId;
    Id _courseUserId;
    FilteredDbObjectMap _statusMap;
    String [] _statusFields = new String [] {
      "ReviewedDate", "ContentId", "UserId"
    };
    
    
    /**
     * @param userId the context user Id
     * @param parentId the content id of the parent
     * @param courseUserId the course users id, or null if not needed
     */
    public LoadAvailableChildrenQuery(Id parentId, Id userId, Id courseUserId) {
      _parentId = parentId;
      _userId = userId;
      _courseUserId = courseUserId;
      _statusMap = new FilteredDbObjectMap(ContentStatusDbMap.MAP, _statusFields );
      _statusMap.setMarshallPrimaryKeys( false );
  }
  
  @Override
  protected DbUnmarshaller createUnmarshaller() {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller( ContentDbMap.MAP, "cc" );
      um.addNestedMapping( "ContentStatus", _statusMap, "ccr" );
      return um;
  }
  
  @Override
  protected Statement prepareStatement( Connection con ) throws SQLException { 
      StringBuilder sql = new StringBuilder();
      PreparedStatement stmt = null;
      
      // no course user, is not a specific member of the course
      // only apply course level rules for displaying content
      if( _courseUserId == null ) {
        
       if( _bbDatabase.isOracle() ) {
        sql.append( "SELECT ").append( ContentDbMap.MAP.getSelectColumnListSql("cc") +  ", \n" )
        .append( _statusMap.getSelectColumnListSql("ccr") )
        .append( " FROM course_contents cc, course_contents_reviewed ccr \n")
        .append( " WHERE ccr.course_contents_pk1(+) = cc.pk1 and ccr.users_pk1(+) = ? and \n" )
        .append( " cc.parent_pk1 = ? and " )
        .append( " content_is_available( cc.PK1, ?, cc.available_ind, cc.start_date, cc.end_date, SYSDATE )" )
        .append(" = 'Y' and cc.available_ind = 'Y' \n")
        .append(" ORDER BY cc.position ");
       }
       else {
         sql.append( "SELECT ").append( ContentDbMap.MAP.getSelectColumnListSql("cc") +  ", \n" )
         .append( _statusMap.getSelectColumnListSql("ccr") )
         .append( " FROM course_contents cc LEFT JOIN course_contents_reviewed ccr ON \n")
         .append( " ccr.course_contents_pk1 = cc.pk1 and ccr.users_pk1 = ? \n" )
         .append( " WHERE \n" )
         .append( " cc.parent_pk1 = ? and \n" )
         .append( " dbo.content_is_available( cc.PK1, ?, cc.available_ind, cc.start_date, cc.end_date, {fn now()} )\n" )
         .append(" = 'Y' and cc.available_ind = 'Y' \n")
         .append(" ORDER BY cc.position\n");

       }
       
       stmt = con.prepareStatement( sql.toString() );
       Bb5Util.setId( stmt, 1, _userId );
       Bb5Util.setId( stmt, 2, _parentId );
       Bb5Util.setId( stmt, 3, _userId );     
      
      }
      // a course user, the user is a direct member of the course
      // look for group level rules too
      else {
      
        if( _bbDatabase.isOracle() ) {
          sql.append( "SELECT ").append( ContentDbMap.MAP.getSelectColumnListSql("cc") +  ", \n" )
          .append( _statusMap.getSelectColumnListSql("ccr") )
          .append( " FROM course_contents cc, course_contents_reviewed ccr \n")
          .append( " WHERE ccr.course_contents_pk1(+) = cc.pk1 and ccr.users_pk1(+) = ? and \n" )
          .append( " cc.parent_pk1 = ? and " )
          .append( " content_is_available( cc.PK1, ?, cc.available_ind, cc.start_date, cc.end_date, SYSDATE )" )
          .append(" = 'Y' and cc.available_ind = 'Y' and \n")
          .append(" ( cc.is_group_content = 'N' OR \n")
          .append(" (cc.pk1 in (select ga.course_contents_pk1 FROM course_content_group ga \n") 
          .append(" JOIN groups g ON g.pk1 = ga.groups_pk1 AND ga.assigned_ind='Y' AND g.available_ind='Y' \n")
          .append(" JOIN group_users gu ON gu.groups_pk1 = g.pk1" )
          .append(" WHERE gu.course_users_pk1 = ? ) )  OR \n")
          .append("  (cc.pk1 in (select ga.course_contents_pk1 FROM course_content_group ga \n")
          .append(" JOIN group_attempt gat ON ga.pk1 = gat.course_content_group_pk1  AND ga.assigned_ind='Y' AND gat.status IN ('6','7')\n")
          .append(" JOIN attempt at ON gat.pk1 = at.group_attempt_pk1 \n")
          .append(" JOIN gradebook_grade g ON g.pk1 = at.gradebook_grade_pk1  \n")
          .append(" WHERE g.course_users_pk1 = ? ) ) ) \n")
          .append(" ORDER BY cc.position ");
          
         }
         else {
           sql.append( "SELECT ").append( ContentDbMap.MAP.getSelectColumnListSql("cc") +  ", \n" )
           .append( _statusMap.getSelectColumnListSql("ccr") )
           .append( " FROM course_contents cc LEFT JOIN course_contents_reviewed ccr ON \n")
           .append( " ccr.course_contents_pk1 = cc.pk1 and ccr.users_pk1 = ? \n" )
           .append( " WHERE \n" )
           .append( " cc.parent_pk1 = ? and \n" )
           .append( " dbo.content_is_available( cc.PK1, ?, cc.available_ind, cc.start_date, cc.end_date, {fn now()} )\n" )
           .append(" = 'Y' and cc.available_ind = 'Y' and \n")
           .append(" ( cc.is_group_content = 'N' OR \n ")
           .append(" (cc.pk1 in (select ga.course_contents_pk1 FROM course_content_group ga \n")
           .append(" JOIN groups g ON g.pk1 = ga.groups_pk1 AND ga.assigned_ind='Y' AND g.available_ind='Y' \n")
           .append(" JOIN group_users gu ON gu.groups_pk1 = g.pk1" )
           .append(" WHERE gu.course_users_pk1 = ? ) )  OR \n")
           .append(" (cc.pk1 IN (SELECT ga.course_contents_pk1 FROM course_content_group ga \n")
           .append(" JOIN group_attempt gat ON ga.pk1 = gat.course_content_group_pk1  AND ga.assigned_ind='Y' AND gat.status IN ('6','7')\n")
           .append(" JOIN attempt at ON gat.pk1 = at.group_attempt_pk1 \n")
           .append(" JOIN gradebook_grade g ON g.pk1 = at.gradebook_grade_pk1 \n")
           .append(" WHERE g.course_users_pk1 = ? ) ) ) \n")
           .append(" ORDER BY cc.position\n");

         }
       stmt = con.prepareStatement( sql.toString() );
       Bb5Util.setId( stmt, 1, _userId );
       Bb5Util.setId( stmt, 2, _parentId );
       Bb5Util.setId( stmt, 3, _userId );
       // Membership id is bound twice, once for each group subquery.
       Bb5Util.setId( stmt, 4, _courseUserId );
       Bb5Util.setId( stmt, 5, _courseUserId );

      }
      return stmt;
    }
  }
  
  /**
   * A private class that returns the hierarchical data for a content tree
   * 
   *
   */
  private static class LoadMapViewQuery extends UnmarshallSelectQuery {
    
    DbObjectMap _contentMap;
    DbObjectMap _statusMap;
    
    String [] _contentFields = new String[] {
      "id", "Title", "Position", "ParentId", "IsReviewable", "IsSequential", 
      "Folder", "ContentHandler"
    };
    
    String [] _statusFields = new String [] {
      "PassesRule", "ReviewedDate"
    };
    
    Id _userId;
    Id _courseId;
    
    
    /**
     * @param userId
     * @param courseId
     */
    public LoadMapViewQuery( Id userId, Id courseId ) {
      _contentMap = new FilteredDbObjectMap( ContentDbMap.BASE_MAP, _contentFields );
      _statusMap = new FilteredDbObjectMap( ContentStatusDbMap.MAP, _statusFields );
      _userId = userId;
      _courseId = courseId;
    }
    
    
    /**
     * Constructor used when no userId is passed in
     * 
     * @param courseId
     */
    public LoadMapViewQuery( Id courseId) {
      _contentMap = new FilteredDbObjectMap( ContentDbMap.BASE_MAP, _contentFields );
      _statusMap = null;
      _userId = null;
      _courseId = courseId;
    }
    
    @Override
    protected DbUnmarshaller createUnmarshaller() {
      // Columns are read without a table prefix because the SQL selects bare column names.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller( _contentMap, "" );
      if( _userId != null ) {
        um.addNestedMapping( "ContentStatus", _statusMap, "" );
      }
      return um;
    }
    
    @Override
    protected Statement prepareStatement( Connection con ) throws SQLException { 
      if( _userId != null) {
        
        StringBuilder sql = new StringBuilder();
        if( _bbDatabase.isOracle() ) {
          
          // The second branch adds the TOC-linked root items at distance 0, using the TOC position
          // and a fixed 'Y' pass flag, with no review date.
          sql.append( "select cc.pk1, cc.TITLE, cc.PARENT_PK1, cc.CNTHNDLR_HANDLE, cc.FOLDER_IND, cc.POSITION, cc.SEQUENTIAL_IND, cc.REVIEWABLE_IND, " )
          .append("    content_is_available( cc.PK1, ?, cc.available_ind, cc.start_date, cc.end_date, SYSDATE ) PassesRule, " )
          .append("    ccr.REVIEW_DATE, xcc.distance " )
          .append("  from COURSE_CONTENTS cc, COURSE_CONTENTS_REVIEWED ccr, " )
          .append("    COURSE_TOC ct, X_COURSE_CONTENTS xcc " )
          .append("  where cc.PK1 = ccr.COURSE_CONTENTS_PK1(+) and ccr.USERS_PK1(+)=?  " )
          .append("  and ct.COURSE_CONTENTS_PK1 = xcc.ANCESTOR_PK1 " )
          .append("     and xcc.DESCENDANT_PK1 = cc.PK1 and ct.PK1 in " )
          .append(" (select pk1 from COURSE_TOC where CRSMAIN_PK1 = ? and TARGET_TYPE = 'CONTENT_LINK' )" )
          .append("union \n" )
          .append("select cc.pk1, cc.TITLE, cc.PARENT_PK1, cc.CNTHNDLR_HANDLE, cc.FOLDER_IND, ct.POSITION, cc.SEQUENTIAL_IND, cc.REVIEWABLE_IND, 'Y' PassesRule, cast (null as date) REVIEW_DATE, 0 distance \n" )
          .append("  from COURSE_CONTENTS cc, COURSE_TOC ct \n" ) 
          .append("  where cc.PK1 = ct.COURSE_CONTENTS_PK1 and ct.CRSMAIN_PK1 = ? \n") 
          .append("order by distance, POSITION" );
          
        }
        else { // else sql server
          sql.append( "select cc.pk1, cc.TITLE, cc.PARENT_PK1, cc.CNTHNDLR_HANDLE, cc.FOLDER_IND, cc.POSITION, cc.SEQUENTIAL_IND, cc.REVIEWABLE_IND, " )
          .append("    dbo.content_is_available( cc.PK1, ?, cc.available_ind, cc.start_date, cc.end_date, {fn now()} ) PassesRule, " )
          .append("    ccr.REVIEW_DATE \n" )
          .append("  from COURSE_CONTENTS cc LEFT JOIN COURSE_CONTENTS_REVIEWED ccr \n" )
          .append("    on ccr.COURSE_CONTENTS_PK1 = cc.PK1 and ccr.USERS_PK1 = ?, \n" )
          .append("    COURSE_TOC ct, X_COURSE_CONTENTS xcc \n" )
          .append("  where ct.COURSE_CONTENTS_PK1 = xcc.ANCESTOR_PK1 \n" )
          .append("     and xcc.DESCENDANT_PK1 = cc.PK1 and ct.PK1 in \n" )
          .append(" (select pk1 from COURSE_TOC where CRSMAIN_PK1 = ? and TARGET_TYPE = 'CONTENT_LINK' )\n" )
          .append("union \n" )
          .append("select cc.pk1, cc.TITLE, cc.PARENT_PK1, cc.CNTHNDLR_HANDLE, cc.FOLDER_IND, ct.POSITION, cc.SEQUENTIAL_IND, cc.REVIEWABLE_IND, 'Y', null \n" )
          .append("  from COURSE_CONTENTS cc, COURSE_TOC ct \n" ) 
          .append("  where cc.PK1 = ct.COURSE_CONTENTS_PK1 and ct.CRSMAIN_PK1 = ? \n")
          .append("order by cc.PARENT_PK1, cc.POSITION" );
        }
        
        
        PreparedStatement stmt = con.prepareStatement( sql.toString() );
        Bb5Util.setId( stmt, 1, _userId );
        Bb5Util.setId( stmt, 2, _userId );
        Bb5Util.setId( stmt, 3, _courseId );
        Bb5Util.setId( stmt, 4, _courseId );
        return stmt;
      }
      
      // Without a user, no status columns or availability check are selected, matching the
      // unmarshaller that skips the status mapping.
      StringBuilder query = new StringBuilder();
      query.append( "select cc.pk1, cc.title, cc.parent_pk1, cc.cnthndlr_handle, cc.folder_ind, cc.position, cc.sequential_ind, cc.reviewable_ind, xcc.distance " )
           .append( " from course_contents cc, x_course_contents xcc, course_toc ct " )
           .append(  " where ct.course_contents_pk1 = xcc.ancestor_pk1 " )
           .append(  "   and xcc.descendant_pk1 = cc.pk1 and ct.pk1 in " )
           .append( "  ( select pk1 from course_toc where crsmain_pk1 = ? and target_type = 'CONTENT_LINK' ) " )
           .append( "union ")
           .append( "select cc.pk1, cc.title, cc.parent_pk1, cc.cnthndlr_handle, cc.folder_ind, cc.position, cc.sequential_ind, cc.reviewable_ind, 0 as distance " )
           .append(  " from course_contents cc, course_toc ct " )
           .append( " where cc.pk1 = ct.course_contents_pk1 and ct.crsmain_pk1 = ? " )
           .append( "order by distance, position " );
      
      PreparedStatement ps = con.prepareStatement( query.toString() );
      Bb5Util.setId( ps, 1, _courseId );
      Bb5Util.setId( ps, 2, _courseId );
      return ps;
      
    }
  }


}
