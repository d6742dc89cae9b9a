package blackboard.persist.content.impl;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.content.ContentFolder;
import blackboard.data.content.Link;
import blackboard.data.course.Course;
import blackboard.data.navigation.CourseToc;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.content.ContentFileDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseContentFileManager;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.proxytool.ContentBodyTextHelper;
import blackboard.platform.proxytool.ProxyToolManagerFactory;
import blackboard.platform.proxytool.ProxyToolUtil;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.util.FileUtil;
import blackboard.util.UuidFactory;

import java.io.File;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContentCopier
{
  Id _originalContentId;
  Id _destinationId;
  boolean _deleteAfterCopy;
  boolean _copyAlignments;
  boolean _someItemsNotCopied;
  String _sessionUuid;
  BbPersistenceManager _bbPM;
  Map<Id, Id> _idMappings;
  Content _originalContent = null;
  ContentFolder _destination = null;
  Course _originalCourse;
  Course _destinationCourse;

  /**
   * Creates a copier for the given content and destination.
   *
   * @param originalContentId The Id of the original content to copy.
   * @param destinationId The Id of the destination Content folder
   *                      (including Learning Modules) to copy the content into.
   * @param deleteAfterCopy Flag indicating whether or not to copy the content
   *                        or move it, by deleting it after copying it.
   * @param copyAlignments True to copy any alignments, or false to not copy
   *                       them.
   * @param bbPM A persistence manager to control this request.
   */
  public ContentCopier(Id originalContentId, Id destinationId, boolean deleteAfterCopy, boolean copyAlignments, BbPersistenceManager bbPM)
  {
    _originalContentId = originalContentId;
    _destinationId = destinationId;
    _deleteAfterCopy = deleteAfterCopy;
    _copyAlignments = copyAlignments;
    // Tags this copy's rows in tmp_ccc_key_mappings so that retrieveIdMappings reads and deletes
    // only the mappings made by this instance.
    _sessionUuid = UuidFactory.createUuid();
    _bbPM = bbPM;
  }


  /**
   * Performs the copy operation as configured on a new default connection.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   * @throws FileSystemException
   * @throws ValidationException
   * @throws SQLException
   * @throws IOException
   */
  public void execute() throws KeyNotFoundException, PersistenceException, FileSystemException, ValidationException, SQLException, IOException
  {
    Connection con = null;
    try
    {
      // get a connection to use
      con = ConnectionManager.getDefaultConnection();

      // run method with the new connection
      execute(con);
    }
    catch (ConnectionNotAvailableException e)
    {
      throw new PersistenceException(e);
    }
    finally
    {
      if (con != null)
      {
        ConnectionManager.releaseDefaultConnection(con);
      }
    }
  }


  /**
   * Performs the copy request as configured. Runs in the context of the provided
   * Connection object, commits the changes, and rolls back and rethrows on
   * persistence or SQL failures.
   * @param con from user.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   * @throws FileSystemException
   * @throws ValidationException
   * @throws SQLException
   * @throws IOException
   */
  public void execute(Connection con) throws KeyNotFoundException, PersistenceException, ValidationException, SQLException, FileSystemException, IOException
  {

    // A null connection runs the copy on a new default connection
    if (con == null)
    {
      execute();
      return;
    }

    try
    {
      // get auto commit value and set to false
      boolean originalAutoCommit = con.getAutoCommit();
      con.setAutoCommit(false);

      // verify id's of content and destination
      verifyIds(con);

      // A move within the same course only replaces the parent and
      // does not involve proxy server communications
      if (_deleteAfterCopy && _originalCourse.equals(_destinationCourse))
      {
        // update parent id
        _originalContent.setParentId(_destinationId);

        // persist updated content object
        ContentDbPersister.Default.getInstance().persist(_originalContent, con);
      }
      else
      {
        // copy or cut and paste across courses
        // start process by doing database copy
        doDatabaseCopy(con);

        // retrieve id mappings
        retrieveIdMappings(con);

        // Send notification to proxy server
        doPostCopyProxyServerNotification(con, false);

        // do post insert file copy
        doFileCopy();

        // register new links
        doPostCopyLinkRegistration(con);

        // perform cleanup and delete data if delete after copy flag is set
        // also will call proxy server to delete content
        doPostCopyCleanup(con);
      }

      // commit changes and set auto commit to original value
      con.commit();
      con.setAutoCommit(originalAutoCommit);
    }
    catch (PersistenceException e)
    {
      con.rollback();
      throw e;
    }
    catch (SQLException e1)
    {
      con.rollback();
      throw e1;
    }
    catch (ValidationException | FileSystemException | IOException e2)
    {
      con.rollback();
      throw e2;
    }
  }


  /**
   * Returns the new Content Id of the copied content.
   *
   * @return Id of copied content.
   */
  public Id getNewContentId()
  {
    // Returns null before a cross-course copy has run, and also when the procedure wrote no
    // course_contents mapping for the original id.
    return _idMappings == null ? null : _idMappings.get(_originalContentId);
  }


  /**
   * Use this method to query whether the copy procedure reported items
   * that were not copied.
   *
   * @return True if they were not all copied, false if they were.
   */
  public boolean getSomeItemsNotCopied()
  {
    return _someItemsNotCopied;
  }


  /**
   * 
   * @param con connection to use, will throw validation exception if destination is an invalid one.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   * @throws ValidationException
   */
  private void verifyIds(Connection con) throws KeyNotFoundException, PersistenceException, ValidationException
  {
    // Validate destination folder
    if (_destination == null)
    {
      // The loaded destination and source are kept, so a second execute on the same instance
      // reuses them without reloading.
      Content tempDest = ContentDbLoader.Default.getInstance().loadById(_destinationId, con);
      if (!(tempDest instanceof ContentFolder))
      {
        throw new ValidationException("Destination Id does not correspond to a Folder or Lesson.");
      }
      else
      {
        _destination = (ContentFolder) tempDest;
      }
    }

    // Load source content
    if (_originalContent == null)
    {
      _originalContent = ContentDbLoader.Default.getInstance().loadById(_originalContentId, con);
    }

    // Check content acceptance and throw validation exception if there is a problem
    if (!_destination.acceptsType(_originalContent.getContentHandler()))
    {
      throw new ValidationException("Destination can not accept content of type " + _originalContent.getContentHandler() + ".");
    }

    // load course objects
    _destinationCourse = CourseDbLoader.Default.getInstance().loadById(_destination.getCourseId(),con);
    _originalCourse = CourseDbLoader.Default.getInstance().loadById(_originalContent.getCourseId(),con);
  }


  /**
   * 
   * @param con application connection with open transaction boundary
   * @throws PersistenceException 
   */
  private void doDatabaseCopy(Connection con) throws PersistenceException
  {
    // Load the content and its descendants whose data_version is below 3
    LoadDescendantsNeedingUpdateQuery updateContentVersionsQuery = new LoadDescendantsNeedingUpdateQuery(_originalContentId);
    _bbPM.runDbQuery(updateContentVersionsQuery, con);

    // Start copy request in stored procedure
    CopyContentQuery ccQuery = new CopyContentQuery(this);
    _bbPM.runDbQuery(ccQuery, con);

    // set this flag if the procedure reported items that were not copied
    _someItemsNotCopied = !ccQuery.getNotCopiedList().trim().equals("");
  }


  /**
   * Loads id mapping from mapping table for the current session guid
   * Also removes these mappings after loading
   * @param con application connection, with open transaction boundary
   * @throws PersistenceException 
   */
  private void retrieveIdMappings(Connection con) throws PersistenceException
  {
    // Clear out the ID mappings
    _idMappings = new HashMap<Id, Id>();

    // Load id mappings for latest session reequest
    LoadIdMappingQuery idMappingQuery = new LoadIdMappingQuery(_sessionUuid);
    _bbPM.runDbQuery(idMappingQuery, con);
    // Replaces the empty map created above with only the course_contents mappings. Mappings for
    // course_toc and link rows are loaded but then dropped.
    _idMappings = idMappingQuery.getOldToNewContentIdMap();

    // clean out these id mappings
    RemoveMappingsQuery removeQuery = new RemoveMappingsQuery(_sessionUuid);
    // The mapping rows are deleted inside the same transaction, so a rollback brings them back.
    _bbPM.runDbQuery(removeQuery, con);
  }


  /**
   * Copies physical files only.
   * 
   * @throws FileSystemException
   * @throws IOException
   */
  private void doFileCopy() throws FileSystemException, IOException
  {
    Iterator<Id> originalIdsItr = _idMappings.keySet().iterator();
    CourseContentFileManager cMgr = (CourseContentFileManager) FileSystemServiceFactory.getInstance().getFileManager(Content.DATA_TYPE);
    while (originalIdsItr.hasNext())
    {
      Id tmpOrigId = originalIdsItr.next();
      Id tmpNewId = _idMappings.get(tmpOrigId);

      // Each old id is looked up under the source course and its new id under the destination
      // course. Content with no directory on disk is skipped.
      File origDir = cMgr.getRootDirectory(_originalCourse, tmpOrigId);
      File newDir = cMgr.getRootDirectory(_destinationCourse, tmpNewId);
      if (origDir.exists())
      {
        // Runs before commit. If a later step fails, the copied directories are left behind.
        FileUtil.copyDirectory(origDir, newDir);
      }
    }
  }

  /**
   * Notifies proxy tool servers of copied or deleted content
   * @param con execution connection
   * @param sendDelete indicates if this is a delete or copy
   * @throws PersistenceException 
   */
  private void doPostCopyProxyServerNotification(Connection con, boolean sendDelete) throws PersistenceException
  {
    boolean res=true;
    StringBuilder failedServers=new StringBuilder();
    // For each original id and new id combo, call proxy servers to let them know the content was copied
    Iterator<Id> originalIdsItr = _idMappings.keySet().iterator();

    while(originalIdsItr.hasNext())
    {
      Id id=originalIdsItr.next();
      // Loads by the original id because the notification reports the original content. For a
      // delete this happens before deleteById, so the rows still exist.
      Content c=ContentDbLoader.Default.getInstance().loadById(id, con);
      ContentHandler ch=PlugInManagerFactory.getInstance().getContentHandler(c.getContentHandler());
      if(ch == null)
        continue;

      Id ptId=ch.getProxyToolId();
      // Only content whose handler has a proxy tool is reported. Handlers that are not registered
      // are skipped by the null check above.
      if(!ptId.equals(Id.UNSET_ID))
      {
        ProxyTool proxyTool=ProxyToolManagerFactory.getInstance().loadToolById(ptId);
        boolean result=true;
        FormattedText body = c.getBody();
        ContentBodyTextHelper cbth = new ContentBodyTextHelper(body == null ? "" : body.getText());
        if(sendDelete)
          result=ProxyToolUtil.getInstance().sendContentDeleted(proxyTool,ch.getHandle(),ch.getId(),id,_originalCourse.getId(),cbth.getExtId());
        else
          result=ProxyToolUtil.getInstance().sendContentCopied(proxyTool,ch.getHandle(),ch.getId(),id,_originalCourse.getId(),
                                                               _idMappings.get(id),_destinationCourse.getId(),cbth.getExtId());
        // A failed notification is only logged and never aborts the copy. The base URLs of all
        // failed servers are gathered into one log message.
        if(!result)
        {
          failedServers.append(" "+proxyTool.get_baseurl());
          res=false;
        }
      }
    }
    if(!res)
      LogServiceFactory.getInstance().logError("Failed to notify proxy tool server ("+failedServers+" ) of content "+(sendDelete?"deletion":"copy"));
  }

  /**
   * Registers resource links for the copied content's files and embedded body links
   * @param con execution connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  private void doPostCopyLinkRegistration(Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Links are registered only for the top copied item. Its files and embedded body links are
    // registered under the new course.
    Id newContentId = getNewContentId();
    Content content = ContentDbLoader.Default.getInstance().loadById(newContentId, con);
    List<ContentFile> cFileList = ContentFileDbLoader.Default.getInstance().loadByContentId(newContentId, con);
    DocumentManagerEx dManager = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();

    // register links to associated files
    for (Iterator<ContentFile> i = cFileList.iterator(); i.hasNext();)
    {
      ContentFile cfile = i.next();
      dManager.registerResourceLink(content.getCourseId(), content.getId(), cfile.getName());
    }

    dManager.registerEmbeddedResourceLink(content.getCourseId(), content.getId(), content.getBody());
  }


  /**
   * 
   * @param con application connection with open transaction boundary
   * @throws PersistenceException 
   * @throws FileSystemException 
   */
  private void doPostCopyCleanup(Connection con) throws PersistenceException, FileSystemException
  {
    if (_deleteAfterCopy)
    {
      //Send notification to proxy server before cleanup
      doPostCopyProxyServerNotification(con, true);

      // Load ids of all objects that need to be deleted. ie. this and descendants
      LoadDescendantIdsQuery descendantsIdsQuery = new LoadDescendantIdsQuery(_originalContentId);
      _bbPM.runDbQuery(descendantsIdsQuery, con);
      List<Id> oldIds = new QueryLoader<Id>().getResults(descendantsIdsQuery);
      // The root goes first in the list, and descendants follow in distance order. The root's
      // directory is deleted as well as those of its descendants.
      oldIds.add(0, _originalContentId);

      // Delete original content
      ContentDbPersister.Default.getInstance().deleteById(_originalContentId, con);

      // Delete files on disk
      CourseContentFileManager cMgr = (CourseContentFileManager) FileSystemServiceFactory.getInstance().getFileManager(Content.DATA_TYPE);
      Iterator<Id> oldIdsItr = oldIds.iterator();
      while (oldIdsItr.hasNext())
      {
        Id idToDelete = oldIdsItr.next();
        File dirToDelete = cMgr.getRootDirectory(_originalCourse, idToDelete);
        // File deletion happens before commit and cannot be rolled back if the commit fails.
        if (dirToDelete.exists())
          FileUtil.delete(dirToDelete);
      }
    }
  }


  /**
   * Calls the course_contents_copy stored procedure. The procedure writes old-to-new key rows
   * under the session guid and returns a list of items it did not copy.
   */
  private static class CopyContentQuery extends StoredProcedureQuery
  {
    private final ContentCopier _contentCopier;
    private String _outputList;

    public CopyContentQuery(ContentCopier contentCopier)
    {
      super("course_contents_copy");
      _contentCopier = contentCopier;

      // The parameters are bound by name through getColumnPosition, so they must be registered
      // here before marshallParams runs.
      addInputParameter("src_crsmain_pk1");
      addInputParameter("src_cc_pk1");
      addInputParameter("dst_crsmain_pk1");
      addInputParameter("dst_cc_pk1");
      addInputParameter("update_flag");
      addInputParameter("copy_alignments_flag");
      addInputParameter("v_session_guid");
      addOutputParameter("output_list");
    }

    protected void marshallParams(CallableStatement stmt)
    throws SQLException
    {
      Bb5Util.setId(stmt, getColumnPosition("src_crsmain_pk1"), _contentCopier._originalContent.getCourseId());
      Bb5Util.setId(stmt, getColumnPosition("src_cc_pk1"), _contentCopier._originalContent.getId());
      Bb5Util.setId(stmt, getColumnPosition("dst_crsmain_pk1"), _contentCopier._destination.getCourseId());
      Bb5Util.setId(stmt, getColumnPosition("dst_cc_pk1"), _contentCopier._destination.getId());
      // A move is passed as update_flag 1 and a copy as 0. The alignments flag is passed the same
      // way.
      DbUtil.setInteger(stmt, getColumnPosition("update_flag"), _contentCopier._deleteAfterCopy ? 1 : 0);
      DbUtil.setInteger(stmt, getColumnPosition("copy_alignments_flag"), _contentCopier._copyAlignments ? 1 : 0);
      DbUtil.setString(stmt, getColumnPosition("v_session_guid"), _contentCopier._sessionUuid);

      // When results come back through a result set, the output is read from the "outlist" column
      // instead of the out parameter.
      if (!getUseResultSet())
      {
        stmt.registerOutParameter(getColumnPosition("output_list"), Types.VARCHAR);
      }
    }

    public void processResults(CallableStatement stmt)
    throws SQLException
    {
      _outputList = stmt.getString(getColumnPosition("output_list"));
    }

    public void processResults(ResultSet rst)
    throws SQLException
    {
      _outputList = rst.getString("outlist");
    }

    public String getNotCopiedList()
    {
      return _outputList != null ? _outputList : "";
    }

  }


  private static class LoadIdMappingQuery extends SelectQuery
  {
    String _sessionGuid;
    /**
     * Both maps are keyed by lower-cased table name. For each table, one map holds new-to-old ids
     * and the other holds old-to-new ids.
     */
    Map<String,  Map<Id, Id>> _newToOldMapOfMaps = new HashMap<String,  Map<Id, Id>>();
    // tablename, <oldId, newId>
    Map<String,  Map<Id, Id>> _oldToNewMapOfMaps = new HashMap<String,  Map<Id, Id>>();

    public LoadIdMappingQuery(String sessionGuid)
    {
      _sessionGuid = sessionGuid;
    }


    public Map<Id, Id> getOldToNewContentIdMap()
    {
      return getOldToNewMap("course_contents");
    }

    protected Statement prepareStatement(Connection con)
    throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT old_pk1,new_pk1,tabname ");
      sql.append("FROM   tmp_ccc_key_mappings ");
      sql.append("WHERE  session_guid = ? ");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      DbUtil.setString(stmt, 1, _sessionGuid);
      return stmt;
    }

    protected void processRow(ResultSet rst)
    throws SQLException
    {
      // The table name is lower-cased so it matches the literals below whatever case the database
      // returns. An unknown table name maps to NULL_DATA_TYPE but is still stored.
      String tableName = DbUtil.getString(rst,"tabname").toLowerCase();
      // Pick the data type from the table name
      DataType dataType = DataType.NULL_DATA_TYPE;
      if(tableName.equals("course_contents"))
      {
        dataType = Content.DATA_TYPE;
      }
      else if(tableName.equals("course_toc"))
      {
        dataType = CourseToc.DATA_TYPE;
      }
      else if(tableName.equals("link"))
      {
        dataType = Link.DATA_TYPE;
      }
      Id oldId = Bb5Util.unmarshallId(rst, "old_pk1", dataType, getContainer());
      Id newId = Bb5Util.unmarshallId(rst, "new_pk1", dataType, getContainer());
      Map<Id, Id> oldToNew = getOldToNewMap(tableName);
      Map<Id, Id> newToOld = getNewToOldMap(tableName);
      // If two rows have the same old id, the later row overwrites the earlier one.
      oldToNew.put(oldId, newId);
      newToOld.put(newId, oldId);
    }

    private Map<Id, Id> getOldToNewMap(String tableName)
    {
      Map<Id, Id> tmp = _oldToNewMapOfMaps.get(tableName);
      if(null == tmp)
      {
        tmp = new HashMap<Id, Id>();
        _oldToNewMapOfMaps.put(tableName, tmp);
      }
      return tmp;
    }

    private Map<Id, Id> getNewToOldMap(String tableName)
    {
      Map<Id, Id> tmp = _newToOldMapOfMaps.get(tableName);
      if(null == tmp)
      {
        tmp = new HashMap<Id, Id>();
        _newToOldMapOfMaps.put(tableName, tmp);
      }
      return tmp;
    }
  }


  /**
   * Deletes all rows from mappings table for the specified session guid.
   *
   */
  private static class RemoveMappingsQuery extends ModificationQuery
  {
    String _sessionGuid;

    public RemoveMappingsQuery(String sessionGuid)
    {
      _sessionGuid = sessionGuid;
    }


    protected Statement prepareStatement(Connection con)
    throws SQLException
    {
      PreparedStatement stmt = con.prepareStatement("delete from tmp_ccc_key_mappings where session_guid=?");
      DbUtil.setString(stmt, 1, _sessionGuid);
      return stmt;
    }

  }

  /**
   * Retrieves Ids of the descendants of the given content, ordered by
   * distance and position.
   *
   */
  private static class LoadDescendantIdsQuery extends SelectQuery
  {

    Id _id = Id.UNSET_ID;


    public LoadDescendantIdsQuery(Id id)
    {
      _id = id;
    }

    protected Statement prepareStatement(Connection con)
    throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT cc.pk1 pk1 ");
      sql.append(" FROM course_contents cc,"); // the one under the microscope
      sql.append("      course_contents cc2,"); // the parent that the copy request came in on
      sql.append("      x_course_contents xcc ");
      sql.append(" WHERE cc2.pk1 = ?");

      // Join through the ancestor/descendant table
      sql.append("       AND xcc.ancestor_pk1 = cc2.pk1");
      sql.append("       AND xcc.descendant_pk1 = cc.pk1");
      sql.append(" ORDER BY xcc.distance, cc.position");

      // Fails before any SQL runs if the id is unset.
      _id.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _id);

      return stmt;
    }

    protected void processRow(ResultSet rst)
    throws SQLException
    {
      addResult(Bb5Util.unmarshallId(rst, "pk1", Content.DATA_TYPE, getContainer()));
    }


  }

  private static class LoadDescendantsNeedingUpdateQuery extends UnmarshallSelectQuery
  {

    Id _id = Id.UNSET_ID;


    public LoadDescendantsNeedingUpdateQuery(Id id)
    {
      _id = id;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um =
          new DbBbObjectMapUnmarshaller(ContentDbMap.MAP, "cc");
      return um;
    }

    protected Statement prepareStatement(Connection con)
    throws KeyNotFoundException, SQLException
    {
      StringBuilder sql =
          new StringBuilder();
      // The first branch returns the strict descendants that need an update. The second branch
      // returns the root itself with a distance of 0, so the root sorts first.
      sql.append("SELECT " + ContentDbMap.MAP.getSelectColumnListSql("cc") + ", xcc.distance, cc.position position_1");
      sql.append(" FROM " + ContentDbMap.MAP.getTableName() + " cc,"); // the one under the microscope
      sql.append("      " + ContentDbMap.MAP.getTableName() + " cc2,"); // the parent that the copy request came in on
      sql.append("      x_course_contents xcc ");
      sql.append(" WHERE cc2.pk1 = ?  AND cc.DATA_VERSION < ?");

      // Join through the ancestor/descendant table
      sql.append("       AND xcc.ancestor_pk1 = cc2.pk1");
      sql.append("       AND xcc.descendant_pk1 = cc.pk1");
      sql.append(" ");
      sql.append("UNION ALL");
      sql.append(" ");
      sql.append("SELECT " + ContentDbMap.MAP.getSelectColumnListSql("cc") + ", 0, cc.position");
      sql.append(" FROM " + ContentDbMap.MAP.getTableName() + " cc");
      sql.append(" WHERE cc.pk1 = ? and cc.DATA_VERSION < ?");

      // The ORDER BY uses the alias position_1 from the first branch. UNION ALL takes its column
      // names from that first branch.
      sql.append(" ORDER BY distance, position_1");

      _id.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _id);
      DbUtil.setInteger(stmt, 2, 3);
      Bb5Util.setId(stmt, 3, _id);
      DbUtil.setInteger(stmt, 4, 3);

      return stmt;
    }
  }
}
