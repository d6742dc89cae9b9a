/*
 * Loads ContentFile records from the files table by primary key, by the content item they are
 * joined to through course_contents_files, or by the parent folder of those content items. Each
 * overload chain fills in a null connection and false flags before reaching its full form. The two
 * private query classes build their own SQL and unmarshal each row with the shared
 * ContentFileDbMap column map, adding the joined content id. When the heavy flag is set,
 * fillInTheRest then attaches each file's registry and, for linked HTML files, its child files.
 */
package blackboard.persist.content.impl;

import blackboard.base.BbList;
import blackboard.data.content.ChildFile;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.registry.Registry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentFileDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.registry.FileRegistryEntryDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;

/**
 * ContentFile Loader implementation.
 */
public class ContentFileDbLoaderImpl extends NewBaseDbLoader<ContentFile> implements ContentFileDbLoader
{
  public ContentFile loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public ContentFile loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, con, false);
  }

  public ContentFile loadById(Id id, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ContentFileDbMap.MAP);
    query.addWhere("id", id);
    ContentFile contentFile = (ContentFile) super.loadObject(query, con);
    // Heavy loading runs extra queries for each object, so it is opt-in; the shorter overloads all
    // pass false.
    if (bHeavy)
    {
      return fillInTheRest(contentFile, con);
    }
    return contentFile;
  }

  public BbList<ContentFile> loadByContentFolderId(Id folderId) throws KeyNotFoundException, PersistenceException
  {
    return loadByContentFolderId(folderId, (Connection)null);
  }

  public BbList<ContentFile> loadByContentFolderId(Id folderId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    return loadByContentFolderId(folderId, con, false);
  }

  public BbList<ContentFile> loadByContentFolderId(Id folderId, Connection con, boolean bHeavy)
      throws KeyNotFoundException, PersistenceException
  {
    // Matches files whose content item has parent_pk1 equal to folderId, that is, the files of the
    // folder's direct children; files joined to the folder row itself are not selected by this
    // query.
    LoadByContentFolderIdQuery query = new LoadByContentFolderIdQuery(folderId);
    BbList<ContentFile> list = super.loadList(query, con);

    if (bHeavy)
    {
      return fillInTheRest(list, con);
    }
    else
    {
      return list;
    }
  }

  public BbList<ContentFile> loadByContentId(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadByContentId(id, null);
  }

  public BbList<ContentFile> loadByContentId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    return loadByContentId(id, con, false, false);
  }

  public BbList<ContentFile> loadByContentId(Id id, Connection con, boolean bHeavy, boolean bDeep)
      throws KeyNotFoundException, PersistenceException
  {
    // With bDeep false only files joined directly to the content are returned; with true, files of
    // every descendant listed in x_course_contents are appended through UNION ALL, so duplicate
    // rows are not removed.
    LoadByContentIdQuery query = new LoadByContentIdQuery(id, bDeep);
    BbList<ContentFile> list = super.loadList(query, con);

    if (bHeavy)
    {
      return fillInTheRest(list, con);
    }
    else
    {
      return list;
    }
  }

  private ContentFile fillInTheRest(ContentFile contentFile, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    FileRegistryEntryDbLoader loader = (FileRegistryEntryDbLoader) getLoader("FileRegistryEntryDbLoader");
    // The registry is looked up by the file's own id, not by its content id.
    Registry registry = loader.loadRegistryByFileId(contentFile.getId(), con);
    contentFile.setRegistry(registry);

    // Upper-casing makes the extension test case-insensitive, so "Index.Html" and "page.HTM" both
    // qualify; a null name would throw NullPointerException here.
    String strName = contentFile.getName().toUpperCase();

    // HTML files shown as links may have child files; load them as well.
    if (contentFile.getAction() == ContentFile.Action.LINK &&
        (strName.endsWith(".HTM") || strName.endsWith(".HTML")))
    {
      SimpleSelectQuery cfQuery = new SimpleSelectQuery(ChildFileDbMap.MAP);
      cfQuery.addWhere("ParentId", contentFile.getId());
      // Child files are the ChildFileDbMap rows whose ParentId is this file's id.
      BbList<ChildFile> cfList = new QueryLoader<ChildFile>().loadList(this, cfQuery, con);
      contentFile.setChildFiles(cfList);
    }

    return contentFile;
  }

  /**
   * Fills each element in place and returns the same list instance it was given.
   */
  private BbList<ContentFile> fillInTheRest(BbList<ContentFile> list, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    Iterator<ContentFile> i = list.iterator();
    while (i.hasNext())
    {
      fillInTheRest(i.next(), con);
    }
    return list;
  }

  /**
   * This class is responsible for running the query that will return a list
   * of all the Files that are associated with the specified Content (or
   * whose descendants, if deep is true, are associated with).
   */
  private static class LoadByContentIdQuery extends SelectQuery
  {
    /**
     * Starts as UNSET_ID; prepareStatement asserts it is set before any statement is prepared.
     */
    Id _id = Id.UNSET_ID;
    boolean _deep = false;
    /**
     * Created lazily from the first row's ResultSet and reused for later rows, so one query object
     * is bound to a single result set.
     */
    DbUnmarshaller _um = null;

    public LoadByContentIdQuery(Id id, boolean deep)
    {
      _id = id;
      _deep = deep;
    }

    protected void processRow(ResultSet rst) throws SQLException, PersistenceException
    {
      if (_um == null)
      {
        // initialize the ContentFileDbUnmarshaller
        _um = new DbBbObjectMapUnmarshaller(ContentFileDbMap.MAP, "f");
        _um.init(getContainer(), rst);
      }

      ContentFile contentFile = (ContentFile) _um.unmarshall();
      // ccpk1 is the alias for the join's course_contents_pk1, so in deep mode each file is tagged
      // with the descendant it is attached to, not with the requested id.
      contentFile.setContentId(Bb5Util.unmarshallId(rst, "ccpk1", Content.DATA_TYPE, getContainer()));
      addResult(contentFile);
    }

    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      String selectList = "ccf.course_contents_pk1 ccpk1, " + ContentFileDbMap.MAP.getSelectColumnListSql("f");

      sql.append("SELECT " + selectList);
      sql.append(" FROM   files f, course_contents_files ccf ");
      sql.append(" WHERE  ccf.course_contents_pk1 = ? ");
      sql.append("  AND  ccf.files_pk1 = f.pk1 ");

      // Example: for content A with child B, the shallow query returns A's files tagged with A;
      // the deep query also returns B's files tagged with B.
      if (_deep)
      {
        sql.append(" UNION ALL ");
        sql.append("SELECT " + selectList);
        sql.append(" FROM  files f, course_contents_files ccf, x_course_contents xcc ");
        sql.append("WHERE  xcc.ancestor_pk1 = ? ");
        sql.append("  AND  xcc.descendant_pk1 = ccf.course_contents_pk1 ");
        sql.append("  AND  ccf.files_pk1 = f.pk1 ");
      }

      // An unset id fails here, before the connection prepares anything.
      _id.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _id);
      // The deep form has a second placeholder for xcc.ancestor_pk1, bound to the same id; the
      // bound parameters must match the placeholders in both UNION branches.
      if (_deep)
      {
        Bb5Util.setId(stmt, 2, _id);
      }
      return stmt;
    }
  }

  private static class LoadByContentFolderIdQuery extends SelectQuery
  {
    Id _id = Id.UNSET_ID;

    private DbUnmarshaller _um = null;

    /**
     * Constructor.
     *
     * @param id- the parent folder id.
     */
    public LoadByContentFolderIdQuery(Id id)
    {
      // The id is the folder whose child content items are searched, not a content item that owns
      // files.
      _id = id;
    }

    protected void processRow(ResultSet rst) throws SQLException, PersistenceException
    {
      if (_um == null)
      {
        // initialize the ContentFileDbUnmarshaller
        _um = new DbBbObjectMapUnmarshaller(ContentFileDbMap.MAP, "f");
        _um.init(getContainer(), rst);
      }

      ContentFile contentFile = (ContentFile) _um.unmarshall();
      contentFile.setContentId(Bb5Util.unmarshallId(rst, "ccpk1", Content.DATA_TYPE, getContainer()));
      addResult(contentFile);
    }

    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      String selectList = ContentFileDbMap.MAP.getSelectColumnListSql("f");
      String comma = ",";

      // When the map yields no columns, dropping the comma gives "SELECT  ccf.course_contents_pk1
      // ccpk1" instead of a leading ", ccf...".
      if (selectList == null || "".equals(selectList))
      {
        // no leading comma when the column list is empty
        comma = "";
      }

      sql.append("SELECT " + selectList + comma + " ccf.course_contents_pk1 ccpk1 ");
      sql.append("FROM  files f, course_contents_files ccf, course_contents cc ");
      sql.append("WHERE cc.parent_pk1 = ? ");
      sql.append("  and ccf.course_contents_pk1 = cc.pk1");
      sql.append("  and f.pk1 = ccf.files_pk1 ");

      _id.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _id);
      return stmt;
    }
  }

}
