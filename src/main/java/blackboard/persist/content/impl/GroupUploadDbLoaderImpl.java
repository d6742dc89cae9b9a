/*
 * Loads every GroupUpload in a course. LoadByCourseIdQuery selects group-upload rows joined to the
 * groups table, where the group's crsmain_pk1 equals the course id. GroupUploadUnmarshaller turns
 * each row into a GroupUpload and attaches its UploadedFile with a separate loadById call. The
 * UploadedFileDbLoader is fetched once in loadByCourseId and passed through the query into the
 * unmarshaller.
 */
package blackboard.persist.content.impl;

import blackboard.base.BbList;
import blackboard.data.content.GroupUpload;
import blackboard.data.content.UploadedFile;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.GroupUploadDbLoader;
import blackboard.persist.content.UploadedFileDbLoader;
import blackboard.persist.course.impl.GroupDbMap;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This class loads GroupUpload from database.
 *
 */
public class GroupUploadDbLoaderImpl extends NewBaseDbLoader<GroupUpload> implements GroupUploadDbLoader
{
  /**
   * Loads a list of GroupUpload by courseId.
   *
   * @param courseId
   * @param con
   * @return
   * @throws PersistenceException
   */
  public BbList<GroupUpload> loadByCourseId(Id courseId, Connection con) throws PersistenceException
  {
    UploadedFileDbLoader loader = (UploadedFileDbLoader) this.getLoader("UploadedFileDbLoader");
    SelectQuery query = new LoadByCourseIdQuery(courseId, loader);
    return this.loadList(query, con);
  }

  /**
   * The query object to load a list of GroupUpload by course id.
   *
   */
  private static class LoadByCourseIdQuery extends UnmarshallSelectQuery
  {
    static final String TABLE_ALIAS = "gu";

    /**
     * Starts as Id.UNSET_ID. prepareStatement asserts that it is set before any statement is
     * prepared.
     */
    Id _courseId = Id.UNSET_ID;

    UploadedFileDbLoader _loader = null;

    LoadByCourseIdQuery(Id courseId, UploadedFileDbLoader loader)
    {
      _courseId = courseId;
      _loader = loader;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      return new GroupUploadUnmarshaller(GroupUploadDbMap.MAP, TABLE_ALIAS, _loader);
    }

    protected Statement prepareStatement(Connection con)
            throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      // Produces, for example, SELECT <columns> FROM <upload table> gu, <groups table> g WHERE
      // g.crsmain_pk1 = ? AND g.pk1 = gu.groups_pk1. The alias must equal TABLE_ALIAS, which the
      // unmarshaller also uses.
      sql.append("SELECT " + GroupUploadDbMap.MAP.getSelectColumnListSql(TABLE_ALIAS));
      sql.append(" FROM " + GroupUploadDbMap.MAP.getTableName() + " " + TABLE_ALIAS + ", ");
      sql.append("      " + GroupDbMap.MAP.getTableName() + " g");
      sql.append(" WHERE g.crsmain_pk1 = ?");
      sql.append("       AND g.pk1 = gu.groups_pk1");
      _courseId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // The single placeholder is the course id.
      Bb5Util.setId(stmt, 1, _courseId);

      return stmt;
    }
  }

  /**
   * The unmarshaller to unmarshall GroupUpload from result set.
   *
   */
  private static class GroupUploadUnmarshaller extends DbBbObjectMapUnmarshaller
  {
    UploadedFileDbLoader _loader = null;

    GroupUploadUnmarshaller(DbObjectMap map, String tableAlias, UploadedFileDbLoader loader)
    {
      super(map, tableAlias);
      _loader = loader;
    }

    public Object unmarshall() throws SQLException, PersistenceException
    {
      GroupUpload groupUpload = (GroupUpload) super.unmarshall();
      Id fileId = groupUpload.getFileId();
      // Runs one extra load per row, passing a null Connection rather than the outer query's
      // connection.
      UploadedFile file = _loader.loadById(fileId, null);
      groupUpload.setFile(file);
      return groupUpload;
    }
  }
}
