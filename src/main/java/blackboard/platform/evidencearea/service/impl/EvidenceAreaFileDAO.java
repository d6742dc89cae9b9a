/*
 * Stores and removes evidence-area file attachments, and keeps three things in step: the
 * attachment row, the link row that ties an attachment to an artifact content, and, for local
 * storage, the file on disk under the artifact's root directory. All reads go through FileQuery,
 * which inner-joins each link row to its attachment and its content and returns the link object
 * with both set on it. persist writes the attachment row before the link row. The delete methods
 * look up link rows first, because the attachment ids and the artifact id come from them.
 */
package blackboard.platform.evidencearea.service.impl;

import blackboard.data.IdentifiableDef;
import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.InsertQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.service.impl.AttachmentDbMap;
import blackboard.platform.evidencearea.EvidenceAreaContent;
import blackboard.platform.filesystem.FileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The data access object for Evidence Area File.
 * 
 */
public class EvidenceAreaFileDAO extends SimpleDAO<EvidenceAreaFile>
{

  /**
   * The constructor is private, so this is the only instance and getInstance is the only way in.
   */
  private static final EvidenceAreaFileDAO INSTANCE = new EvidenceAreaFileDAO();
  protected static final DbObjectMap MAP = AnnotationMappingFactory.getMap(EvidenceAreaFile.class);
  
  /**
   * Return the static instance of this DAO
   */
  public static final EvidenceAreaFileDAO getInstance()
  {
    return INSTANCE;
  }

  private EvidenceAreaFileDAO()
  {
    super(EvidenceAreaFile.class);
  }

  /**
   * Returns a list of all the files (EvidenceAreaFile) associated with an artifact.
   */
  public List<EvidenceAreaFile> getByArtifactId(Id artifactId)
  {
    FileQuery q = new FileQuery();
    // Joins the content table a second time, under alias z, only so the artifactId filter below
    // can apply. It passes false where FileQuery's own joins pass true, so transformRow still sees
    // just the three objects it reads.
    q.addJoin(SimpleJoinQuery.JoinType.Inner, EvidenceAreaContentDAO.MAP, "z", "id", Def.CONTENT_ID, false);
    Criteria c = q.getCriteria();
    c.add(c.createBuilder("z").equal("artifactId", artifactId));
    return getDAOSupport().loadList(q);
  }
  
  /**
   * Returns a list of all the files (EvidenceAreaFile) associated with an artifact content.
   */
  public List<EvidenceAreaFile> getByArtifactContentId(Id artifactContentId)
  {
    FileQuery q = new FileQuery();
    Criteria c = q.getCriteria();
    // "a" is FileQuery's alias for the link table.
    c.add(c.createBuilder("a").equal(Def.CONTENT_ID, artifactContentId));
    return getDAOSupport().loadList(q);
  }
  
  /**
   * Get the evidence area file mapping by attachment id.
   */
  public EvidenceAreaFile getByAttachmentId(Id attachmentId)
  {
    FileQuery q = new FileQuery();
    Criteria c = q.getCriteria();
    c.add(c.createBuilder("a").equal(Def.ATTACHMENT_ID, attachmentId));
    // Runs the query and reads a single result, so at most one link is expected per attachment id.
    getDAOSupport().execute(q);
    return (EvidenceAreaFile)q.getResult();
  }
  
  /**
   * Persists an attachment, making an EvidenceAreaFile record.
   */
  public void persist(Attachment attachment, Id artifactId, Id artifactContentId)
  {
    // The file manager is chosen by the data type of the artifact id.
    FileManager fm = FileSystemServiceFactory.getInstance().getFileManager(artifactId
      .getDataType());

    // Only locally stored attachments touch the file system; other storage types get only the two
    // database rows.
    if (attachment.getStorageType() == Attachment.StorageType.LOCAL)
    {
      final String rootName;
      final File root;
      try 
      {
        rootName = fm.getWebRootDirectory(artifactId);
        root = fm.getRootDirectory(artifactId);
      } 
      catch (FileSystemException e) 
      {
        throw new RuntimeException(e);
      }
      // The link name uses the raw file name, while the file on disk below uses
      // FileUtil.encodeFileName of that same name.
      attachment.setLinkName(rootName + attachment.getFileName());
      // Creates the root directory so the move has a target; this runs even when there is no file
      // to move.
      root.mkdirs();
      // With no file on the attachment, only the link name and the rows are written.
      if (attachment.getFile() != null)
      {
        try
        {
          FileUtil.moveFile(attachment.getFile(), new File(root, FileUtil
            .encodeFileName(attachment.getFileName())));
        }
        catch (IOException e)
        {
          throw new RuntimeException(e);
        }
      }
    }

    // The link row built below reads attachment.getId(), so the attachment insert has to come
    // first.
    getDAOSupport().execute(new InsertQuery(AttachmentDbMap.MAP, attachment));
    EvidenceAreaFile eaf = new EvidenceAreaFile();
    eaf.setArtifactContentId(artifactContentId);
    eaf.setAttachmentId(attachment.getId());
    // This is the inherited single-object persist, which stores the link row.
    persist(eaf);
  }

  /**
   * Removes all files associated with a particular artifact
   */
  public void deleteByArtifactId(Id artifactId)
  {
    // Links are loaded through the artifact join before anything is removed, since they hold the
    // attachment ids.
    List<EvidenceAreaFile> files = getByArtifactId(artifactId);
    for (EvidenceAreaFile file : files)
    {
      getDAOSupport().execute(
        new DeleteByIdQuery(AttachmentDbMap.MAP, Def.ID, file.getAttachmentId()));
    }
    FileManager fm = FileSystemServiceFactory.getInstance().getFileManager(artifactId
      .getDataType());
    File root;
    try
    {
      root = fm.getRootDirectory(artifactId);
    }
    catch (FileSystemException e)
    {
      throw new RuntimeException(e);
    }
    // Deletes the artifact's whole root directory rather than single files, which covers every
    // locally stored file of the artifact.
    FileUtil.delete(root);
  }

  /**
   * Removes a single file, identified by its attachment id.
   */
  public void deleteByAttachmentId(Id attachmentId)
  {
    EvidenceAreaFile file = getByAttachmentId(attachmentId);
    // The artifact id comes from the content row that FileQuery joined in.
    Id artifactId = file.getContent().getArtifactId();

    if (file.getAttachment().getStorageType() == Attachment.StorageType.LOCAL)
    {
      FileManager fm = FileSystemServiceFactory.getInstance().getFileManager(artifactId
        .getDataType());
      File root;
      try
      {
        root = fm.getRootDirectory(artifactId);
      }
      catch (FileSystemException e)
      {
        throw new RuntimeException(e);
      }
      // Rebuilds the same encoded path that persist used, so the stored file is the one removed.
      FileUtil.delete(new File(root, FileUtil.encodeFileName(file.getAttachment().getFileName())));
    }

    // The attachment row is deleted for every storage type, after any local file.
    getDAOSupport().execute(new DeleteByIdQuery(AttachmentDbMap.MAP, Def.ID, attachmentId));
  }

  private static final class FileQuery extends SimpleJoinQuery
  {
    private static final String FILE_ALIAS = "a";
    private static final String ATTACHMENT_ALIAS = "b";
    private static final String CONTENT_ALIAS = "c";

    private FileQuery()
    {
      super(EvidenceAreaFileDAO.MAP, FILE_ALIAS);
      // Joins the attachment as b (b.id = a.attachmentId) and the content as c (c.id =
      // a.artifactContentId). The order of these joins fixes the row positions that transformRow
      // reads.
      addJoin(JoinType.Inner, AttachmentDbMap.MAP, ATTACHMENT_ALIAS, "id", Def.ATTACHMENT_ID, true);
      addJoin(JoinType.Inner, EvidenceAreaContentDAO.MAP, CONTENT_ALIAS, "id", Def.CONTENT_ID, true);
    }

    @Override
    protected Object transformRow(List<Object> objects)
    {
      // Position 0 is the base link row, 1 the attachment and 2 the content, in the order the
      // joins were added.
      EvidenceAreaFile file = (EvidenceAreaFile) objects.get(0);
      Attachment attachment = (Attachment) objects.get(1);
      EvidenceAreaContent content = (EvidenceAreaContent) objects.get(2);

      file.setAttachment(attachment);
      file.setContent(content);

      return file;
    }
  }
  
  /**
   * Property names of the link object's mapping, used in criteria and joins. ID comes from
   * IdentifiableDef.
   */
  protected interface Def extends IdentifiableDef
  {
    static final String CONTENT_ID = "artifactContentId";
    static final String ATTACHMENT_ID = "attachmentId";
  }
  
}
