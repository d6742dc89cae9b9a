/*
 * Loads CourseUpload records from the course_user_uploads table, each with its UploadedFile
 * attached. Three of the public loaders fetch the UploadedFileDbLoader by name and pass it into a
 * private query class. Each query builds its own SQL over the alias cuu and creates a
 * CourseUploadUnmarshaller, which maps a row through CourseUploadDbMap and then loads the file by
 * that row's file id. Lookup by file and membership uses a SimpleSelectQuery instead and does not
 * use that unmarshaller. The base class runs each query on the given connection and returns a list
 * or a single object.
 */
package blackboard.persist.content.impl;

import blackboard.base.BbList;
import blackboard.data.content.CourseUpload;
import blackboard.data.content.UploadedFile;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.CourseUploadDbLoader;
import blackboard.persist.content.UploadedFileDbLoader;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * The CourseUploadDbLoaderImpl can load CourseUpload objects from the persistence store.
 */
public class CourseUploadDbLoaderImpl extends NewBaseDbLoader<CourseUpload>
    implements CourseUploadDbLoader
{
  /*
   * (non-Javadoc)
   * 
   * @see blackboard.persist.content.CourseUploadDbLoader#loadByCourseId(blackboard.persist.Id,
   * java.sql.Connection)
   */
  @Override
  public BbList<CourseUpload> loadByCourseId(final Id courseId, final Connection con)
    throws PersistenceException
  {
    // The file loader is fetched once per call and shared by every row the query unmarshalls.
    final UploadedFileDbLoader loader = (UploadedFileDbLoader) this
        .getLoader("UploadedFileDbLoader");

    SelectQuery query = new LoadByCourseIdQuery(courseId, loader);
    // Returns one CourseUpload for each upload row belonging to any membership in the course.
    return loadList(query, con);
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.persist.content.CourseUploadDbLoader#loadByCourseMembershipId(blackboard.persist.Id,
   * java.sql.Connection)
   */
  @Override
  public List<CourseUpload> loadByCourseMembershipId(final Id courseMemId, final Connection con)
    throws PersistenceException
  {
    final UploadedFileDbLoader loader = (UploadedFileDbLoader) this
        .getLoader("UploadedFileDbLoader");

    SelectQuery query = new LoadByCourseMembershipIdQuery(courseMemId, loader);

    return loadList(query, con);
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.persist.content.CourseUploadDbLoader#loadById(blackboard.persist.Id,
   * java.sql.Connection)
   */
  @Override
  public CourseUpload loadById(final Id id, final Connection con) throws PersistenceException
  {
    final UploadedFileDbLoader loader = (UploadedFileDbLoader) this
        .getLoader("UploadedFileDbLoader");

    SelectQuery query = new LoadByIdQuery(id, loader);
    // loadObject returns the single row matched by primary key.
    CourseUpload cU = loadObject(query, con);
    return cU;
  }


  /*
   * (non-Javadoc)
   * 
   * @see blackboard.persist.content.CourseUploadDbLoader#loadByFileIdAndCourseMembershipId(blackboard.persist.Id,
   * blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public CourseUpload loadByFileIdAndCourseMembershipId(final Id fileId, final Id courseMembershipId,
      final Connection con) throws PersistenceException
  {

    // Both conditions filter on the mapped columns files_pk1 and course_users_pk1. This query uses
    // the map's default unmarshalling rather than CourseUploadUnmarshaller, so the returned
    // upload's file is not loaded here.
    SimpleSelectQuery query = new SimpleSelectQuery(CourseUploadDbMap.MAP);
    query.addWhere("FileId", fileId);
    query.addWhere("CourseMembershipId", courseMembershipId);

    CourseUpload courseUpload = super.loadObject(query, con);
    return courseUpload;
  }

  /**
   * Loads by the course id.
   */
  private static class LoadByCourseIdQuery extends UnmarshallSelectQuery
  {
    /**
     * The join clause below also hard-codes cuu, so changing this constant alone would break that
     * SQL.
     */
    static final String TABLE_ALIAS = "cuu";

    /**
     * Starts unset and is replaced by the constructor argument; prepareStatement asserts that it
     * is set.
     */
    Id _courseId = Id.UNSET_ID;
    UploadedFileDbLoader _loader = null;

    LoadByCourseIdQuery(final Id courseId, final UploadedFileDbLoader loader)
    {
      _courseId = courseId;
      _loader = loader;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // Each query creates a fresh unmarshaller bound to its alias and to the file loader captured
      // at construction.
      return new CourseUploadUnmarshaller(CourseUploadDbMap.MAP, TABLE_ALIAS, _loader);
    }

    @Override
    protected Statement prepareStatement(final Connection con) throws KeyNotFoundException,
        SQLException
    {
      final StringBuilder sql = new StringBuilder();

      sql.append("SELECT " + CourseUploadDbMap.MAP.getSelectColumnListSql(TABLE_ALIAS));
      sql.append(" FROM ");
      // Implicit join of uploads with course memberships aliased cu. An upload row qualifies when
      // its course_users_pk1 equals the pk1 of a membership whose crsmain_pk1 is the course id.
      // For example, a course with two members who each uploaded one file gives two rows.
      sql.append(CourseUploadDbMap.MAP.getTableName() + " " + TABLE_ALIAS + ", ");
      sql.append(CourseMembershipDbMap.MAP.getTableName() + " cu");
      sql.append(" WHERE cu.crsmain_pk1 = ?");
      sql.append(" AND cu.pk1 = cuu.course_users_pk1");

      // The id is checked before any statement is prepared.
      _courseId.assertIsSet();

      final PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Bb5Util.setId binds the id to the single placeholder, at index 1.
      Bb5Util.setId(stmt, 1, _courseId);

      return stmt;
    }
  }

  /**
   * Loads by the CourseUpload Id.
   */
  private static class LoadByIdQuery extends UnmarshallSelectQuery
  {
    /**
     * The WHERE clause below names cuu directly, so this constant and that text must match.
     */
    static final String TABLE_ALIAS = "cuu";

    Id _id = Id.UNSET_ID;
    UploadedFileDbLoader _loader = null;

    LoadByIdQuery(final Id id, final UploadedFileDbLoader loader)
    {
      _id = id;
      _loader = loader;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new CourseUploadUnmarshaller(CourseUploadDbMap.MAP, TABLE_ALIAS, _loader);
    }

    @Override
    protected Statement prepareStatement(final Connection con) throws KeyNotFoundException,
        SQLException
    {
      final StringBuilder sql = new StringBuilder();

      sql.append("SELECT " + CourseUploadDbMap.MAP.getSelectColumnListSql(TABLE_ALIAS));
      sql.append(" FROM ");
      sql.append(CourseUploadDbMap.MAP.getTableName() + " " + TABLE_ALIAS);
      // pk1 is the column the id maps to in CourseUploadDbMap, so at most one upload is expected.
      sql.append(" WHERE cuu.pk1 = ?");

      _id.assertIsSet();

      final PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _id);

      return stmt;
    }
  }

  /**
   * Loads by the CourseMembership Id.
   */
  private static class LoadByCourseMembershipIdQuery extends UnmarshallSelectQuery
  {
    static final String TABLE_ALIAS = "cuu";

    Id _courseMemId = Id.UNSET_ID;
    UploadedFileDbLoader _loader = null;

    LoadByCourseMembershipIdQuery(final Id courseMemId, final UploadedFileDbLoader loader)
    {
      _courseMemId = courseMemId;
      _loader = loader;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new CourseUploadUnmarshaller(CourseUploadDbMap.MAP, TABLE_ALIAS, _loader);
    }

    @Override
    protected Statement prepareStatement(final Connection con) throws KeyNotFoundException,
        SQLException
    {
      final StringBuilder sql = new StringBuilder();

      sql.append("SELECT " + CourseUploadDbMap.MAP.getSelectColumnListSql(TABLE_ALIAS));
      sql.append(" FROM ");
      sql.append(CourseUploadDbMap.MAP.getTableName() + " " + TABLE_ALIAS);
      // Unlike the other two queries, this clause appends TABLE_ALIAS, so it follows any change to
      // the constant. No join is needed because the membership id is stored on the upload row
      // itself.
      sql.append(" WHERE ").append(TABLE_ALIAS).append(".course_users_pk1 = ?");

      _courseMemId.assertIsSet();

      final PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _courseMemId);

      return stmt;
    }
  }

  /**
   * Unmarshaller which creates the CourseUpload object and its child UploadedFile.
   */
  private static class CourseUploadUnmarshaller extends DbBbObjectMapUnmarshaller
  {
    /**
     * Loader for the per-row file lookup, supplied by the owning query.
     */
    UploadedFileDbLoader _loader = null;

    CourseUploadUnmarshaller(final DbObjectMap map, final String tableAlias,
        final UploadedFileDbLoader loader)
    {
      super(map, tableAlias);

      _loader = loader;
    }

    /*
     * (non-Javadoc)
     * 
     * @see blackboard.persist.impl.DbBbObjectMapUnmarshaller#unmarshall()
     */
    @Override
    public Object unmarshall() throws SQLException, PersistenceException
    {
      // The base unmarshaller builds the CourseUpload from the current row's mapped columns,
      // including FileId.
      final CourseUpload courseUpload = (CourseUpload) super.unmarshall();
      // Each row triggers a separate UploadedFile load keyed by its file id, so a query that
      // returns n uploads performs n further file loads.
      final UploadedFile file = _loader.loadById(courseUpload.getFileId(), null);

      courseUpload.setFile(file);

      return courseUpload;
    }
  }
}
