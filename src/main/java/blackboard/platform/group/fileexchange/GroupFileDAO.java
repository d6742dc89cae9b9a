package blackboard.platform.group.fileexchange;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.Collection;

public final class GroupFileDAO
    extends SimpleDAO<GroupFile>
{
  /**
   * The SQL Server form leaves pk1 to the database, while the Oracle form fills it from a
   * sequence. Both must keep the same parameter order.
   */
  private static final String INSERT_FILES_SQL_SERVER =
      "INSERT INTO files (file_action, file_name, link_name) VALUES ('LINK',?,?)";

  private static final String INSERT_FILES_ORACLE =
      "INSERT INTO files (pk1, file_action, file_name, link_name) VALUES (files_seq.nextval, 'LINK',?,?)";

  private static final String INSERT_GROUP_UPLOADS_SQL_SERVER =
      "INSERT INTO group_uploads (groups_pk1, files_pk1, course_users_pk1) VALUES (?,?,?)";

  private static final String INSERT_GROUP_UPLOADS_ORACLE  =
      "INSERT INTO group_uploads (pk1, groups_pk1, files_pk1, course_users_pk1) VALUES (group_uploads_seq.nextval, ?,?,?)";

  /**
   * Returns an instance of this DAO.
   *
   * @return an instance of this DAO.
   */
  public static GroupFileDAO get()
  {
    // Each call builds a new DAO instance; no instance is shared.
    return new GroupFileDAO();
  }

  /**
   * Creates a new instance of this DAO.
   */
  private GroupFileDAO()
  {
    super(GroupFile.class, "GroupFile");
  }

  /**
   * Loads all group files by their group id.
   *
   * @param groupId The group id to be looked up
   */
  public Collection<GroupFile> loadByGroupId(Id groupId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    Criteria c = q.getCriteria();
    CriterionBuilder cb = c.createBuilder();
    // "groupId" is the field name on GroupFile, not the column name, so renaming that field breaks
    // this query.
    c.add(cb.equal("groupId", groupId));

    return getDAOSupport().loadList(q);
  }

  /**
   * Inserts a row into the files table and links it to the group uploads table.
   *
   * @param groupId The group's id.
   * @param filename the name of the file.
   */
  public Id addFile(Id groupId, Id courseUserId, String name, String filename)
  {
    // Create a "files" row for the file
    JdbcQueryHelper insertFile = new JdbcQueryHelper(INSERT_FILES_SQL_SERVER, INSERT_FILES_ORACLE, true);
    // The file name binds to the file_name column and the display name binds to link_name. The
    // parameter order is the reverse of the method's arguments.
    insertFile.setString(1, filename);
    insertFile.setString(2, name);
    insertFile.executeUpdate();
    // The generated key is read only because the helper was created with true. The group_uploads
    // insert below has no use for a key.
    Id fileId = insertFile.getGeneratedKey(GroupFile.DATA_TYPE);

    // Connect the files row to the group
    JdbcQueryHelper insertGroupUpload = new JdbcQueryHelper(INSERT_GROUP_UPLOADS_SQL_SERVER, INSERT_GROUP_UPLOADS_ORACLE, false);
    insertGroupUpload.setId(1, groupId);
    insertGroupUpload.setId(2, fileId);
    insertGroupUpload.setId(3, courseUserId);
    insertGroupUpload.executeUpdate();

    return fileId;
  }

  /**
   * Remove the upload from the group and its row from the files table.
   *
   * @param fileId The file's id
   */
  public boolean deleteFile(Id fileId, Id groupId)
  {
    // The group id in the filter stops a file from being unlinked through a group it does not
    // belong to.
    JdbcQueryHelper deleteUpload = new JdbcQueryHelper("delete from group_uploads where files_pk1 = ? and groups_pk1 = ?");
    deleteUpload.setId(1, fileId);
    deleteUpload.setId(2, groupId);
    int numDel = deleteUpload.executeUpdate();

    // When no link row matched, the files row is left untouched.
    if (numDel == 0)
    { return false; }

    // Remove the file from the files table.
    JdbcQueryHelper deleteFiles = new JdbcQueryHelper("delete from files where pk1 = ?");
    deleteFiles.setId(1, fileId);
    deleteFiles.executeUpdate();

    return true;
  }

  /**
   * Update the size of the file in the database.  Called after saving to disk.
   *
   * @param fileId The id to update.
   * @param size The size of the file.
   */
  public void updateFileSize(Id fileId, long size)
  {
    // The size is written separately because it is only known after the content has been stored on
    // disk.
    JdbcQueryHelper updateSize = new JdbcQueryHelper("update files set file_size=? where pk1=?");
    updateSize.setLong(1, size);
    updateSize.setId(2, fileId);
    updateSize.executeUpdate();
  }
}
