/*
 * Saves, copies and deletes portfolio styles together with their background image attachment. Once
 * the attachment has been handled, persist writes the style row directly. Otherwise it runs a
 * transaction that removes the previous image file, saves any new attachment and writes the style
 * through callbacks given to AttachmentDbPersister. CopyTransaction loads a source style, saves it
 * under a new id, points a copied attachment at the source's file, rewrites folder paths in the
 * header and footer, saves again through persist and then copies the style's file folder. When an
 * image exists, deleteById removes its file before deleting the row.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.base.FormattedText;
import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.service.AttachmentDbPersister;
import blackboard.platform.filesystem.FileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.PortfolioStyleFileManager;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.portfolio.PortfolioStyle;
import blackboard.platform.portfolio.service.PortfolioStyleDbLoader;
import blackboard.platform.portfolio.service.PortfolioStyleDbPersister;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;

public class PortfolioStyleDbPersisterImpl extends NewBaseDbPersister<PortfolioStyle> implements PortfolioStyleDbPersister
{

  public PortfolioStyleDbPersisterImpl()
  {
    super(false);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.NewBaseDbPersister#persist(blackboard.persist.Persistable)
   */
  @Override
  public void persist(PortfolioStyle portfolioStyle) throws ValidationException, PersistenceException
  {
    persist(portfolioStyle, (Connection)null);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.NewBaseDbPersister#persist(blackboard.persist.Persistable, java.sql.Connection)
   */
  @Override
  public void persist(PortfolioStyle style, Connection con) throws ValidationException, PersistenceException
  {
    // Once the attachment has been handled, later saves only write the style row and leave the
    // image alone.
    if (style.isAttachmentPersisted())
    {
      doPersist(PortfolioStyleDbMap.MAP, style, con);
    }
    else
    {
      // Inside this transaction, the parameter con of run is the transaction's connection and
      // hides the outer con, so every step below uses that connection.
      DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
      {

        @Override
        public void run(Connection con) throws PersistenceException, ValidationException
        {
          final Attachment backgroundImage = style.getBackgroundImage();
          // The id still stored on the style is the image being replaced; an unset id means there
          // is no old file to remove.
          Id oldImageId = style.getBackgroundImageId();

          if (oldImageId != null && oldImageId.isSet())
          {
            // delete old file to avoid orphans
            try
            {
              AttachmentDbPersister.Default.getInstance().deleteByFileId(new AttachmentDbPersister.EntityPersister()
              {
                @Override
                public Identifiable persistEntity(Attachment attachment, Connection con) throws PersistenceException,
                    ValidationException
                {
                  // only do the "update" if new image is null
                  if (backgroundImage == null)
                  {
                    // Clearing both the object and its id keeps the saved row from pointing at the
                    // deleted attachment.
                    style.setBackgroundImage(null);
                    style.setBackgroundImageId(Id.UNSET_ID);
                    doPersist(PortfolioStyleDbMap.MAP, style, con);
                  }
                  return style;
                }
              }, oldImageId);
            }
            catch (Throwable t)
            {
              // log, but don't throw up
              LogServiceFactory.getInstance().logWarning("orphaned background image file", t);
            }
          }

          if (backgroundImage != null)
          {
            // The callback receives the saved attachment, so the style's backgroundImageId is set
            // from it before the row is written; the style is saved inside this call rather than
            // separately.
            AttachmentDbPersister.Default.getInstance().persist(new AttachmentDbPersister.EntityPersister()
            {
              @Override
              public Identifiable persistEntity(Attachment attachment, Connection con) throws PersistenceException,
                  ValidationException
              {
                style.setBackgroundImageId(attachment.getId());
                doPersist(PortfolioStyleDbMap.MAP, style, con);
                return style;
              }
            }, backgroundImage, con);
          }
          else if (oldImageId == null || !oldImageId.isSet())
          {
            doPersist(PortfolioStyleDbMap.MAP, style, con);
          }
          // Marks the attachment as handled so the next persist call takes the direct branch at
          // the top.
          style.setAttachmentPersisted(true);
        }
      };
      // With no caller connection the transaction runs on its own; otherwise it runs on the given
      // connection.
      if (con == null)
      {
        ConnectionManager.getDefaultInstance().performTransaction(dt);
      }
      else
      {
        ConnectionManager.getDefaultInstance().performTransaction(dt, con);
      }
    }
  }

  /**
   * This is an inner class rather than a static one so that run can call the enclosing persister's
   * doPersist and persist; the new style is kept in _target so that copy can return it after the
   * transaction.
   */
  class CopyTransaction extends DatabaseTransaction
  {
    private PortfolioStyle _target;
    private Id _sourceId;

    CopyTransaction(final Id sourceId)
    {
      super(CopyTransaction.class.getName());
      _sourceId = sourceId;
    }

    @Override
    public void run(Connection con) throws PersistenceException, ValidationException
    {

      // Reuses the loaded object as the copy, so it starts with every property and the background
      // image of the source.
      _target = PortfolioStyleDbLoader.Default.getInstance().loadById(_sourceId, con);
      Attachment sourceAttachment = _target.getBackgroundImage();
      // we do this to force a persist

      _target.setId(Id.UNSET_ID);
      // clear the id and attachment - so that we can perform the copy in a sec
      _target.setBackgroundImage(null);
      _target.setBackgroundImageId(Id.UNSET_ID);

      // we need an initial persist to generate ids -- since we need the target id to persist
      // properly
      doPersist(PortfolioStyleDbMap.MAP, _target, con);

      if (sourceAttachment != null)
      {
        // The source file is located under the source style's root directory, taken from the file
        // manager for the style data type, using the attachment file name passed through
        // FileUtil.getSafeFile.
        FileManager fm = FileSystemServiceFactory.getInstance().getFileManager(PortfolioStyle.DATA_TYPE);

        File sourceFile;
        try
        {
          sourceFile = new File(fm.getRootDirectory(_sourceId), FileUtil.getSafeFile(sourceAttachment.getFileName()));
          sourceAttachment.setFile(sourceFile);
          // we do this next bit to perform a copy of the file
          Attachment attachment = Attachment.copy(sourceAttachment, Attachment.CopyMode.DO_NOT_COPY_LOCAL_FILE);

          // The copied attachment is only set on the object here; it is saved by the persist call
          // below.
          _target.setBackgroundImage(attachment);
        }
        catch (IOException e)
        {
          throw new PersistenceException(e);
        }
        catch (FileSystemException e)
        {
          throw new PersistenceException(e);
        }
      }

      // get the formatted text and replace all the references to the source folder to target folder
      FormattedText newHeader = replaceSourceFolderByTarget(_target.getHeader(), _sourceId, _target.getId());
      // Both rewrites use the new id, which exists only after the first doPersist above.
      FormattedText newFooter = replaceSourceFolderByTarget(_target.getFooter(), _sourceId, _target.getId());

      _target.setHeader(newHeader);
      _target.setFooter(newFooter);

      // now we are ready to persist our new styles
      PortfolioStyleDbPersisterImpl.this.persist(_target, con);

      try
      {
        // The source folder's files are copied to the new id last, after the new row exists, and
        // file errors are wrapped as PersistenceException like the earlier ones.
        PortfolioStyleFileManager.copyFileContentFolder(_sourceId, _target.getId());
      } catch (FileSystemException e)
      {
        throw new PersistenceException(e);
      } catch (IOException e)
      {
        throw new PersistenceException(e);
      }
    }

    /**
     * Replace all the references of the source folder to target folder
     *
     * @param sourceFormattedText
     *          the source formatted text
     * @param sourceId
     *          the source portfolio style id
     * @param targetId
     *          the target portfolio style id
     * @return the new formatted text
     */
    private FormattedText replaceSourceFolderByTarget(FormattedText sourceFormattedText, Id sourceId, Id targetId)
    {
      // For example, with source external id S and target T, text containing
      // portfolio/style/S/logo.png becomes portfolio/style/T/logo.png, and every occurrence is
      // replaced. Null text, or text without the source path, is returned as the same object.
      String sourceRelativePath = "portfolio/style/" + sourceId.toExternalString();
      if (sourceFormattedText != null && sourceFormattedText.getText().indexOf(sourceRelativePath) != -1)
      {
        String relativeTargetFolderName = "portfolio/style/" + targetId.toExternalString();

        String newText = sourceFormattedText.getText().replace(sourceRelativePath, relativeTargetFolderName);

        return new FormattedText(newText, sourceFormattedText.getType());
      }

      return sourceFormattedText;
    }

    public PortfolioStyle getTarget()
    {
      return _target;
    }
  }

  @Override
  public PortfolioStyle copy(final Id sourceId, Connection con) throws ValidationException, PersistenceException
  {
    CopyTransaction ct = new CopyTransaction(sourceId);

    if (con == null)
    {
      ConnectionManager.getDefaultInstance().performTransaction(ct);
    }
    else
    {
      ConnectionManager.getDefaultInstance().performTransaction(ct, con);
    }

    // The target is set during the transaction's run and holds the newly saved style with its new
    // id.
    return ct.getTarget();
  }

  @Override
  public PortfolioStyle copy(Id id) throws ValidationException, PersistenceException
  {
    return copy(id, null);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.NewBaseDbPersister#deleteById(blackboard.persist.Id)
   */
  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.NewBaseDbPersister#deleteById(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public void deleteById(final Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    PortfolioStyle style;

    try
    {
      style = PortfolioStyleDbLoader.Default.getInstance().loadById(id, con);
    }
    catch (KeyNotFoundException e)
    {
      // A style that no longer exists is treated as already deleted, so deleting it twice returns
      // quietly.
      return;
    }

    final Id imageId = style.getBackgroundImageId();
    // When an image id is set, the file removal and the row delete run inside one transaction;
    // without an image, the row is deleted directly.
    if (imageId != null && imageId.isSet())
    {
      DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
      {
        @Override
        public void run(Connection con) throws PersistenceException
        {
          // delete old file to avoid orphans
          try
          {
            AttachmentDbPersister.Default.getInstance().deleteByFileId(new AttachmentDbPersister.EntityPersister()
            {
              @Override
              public Identifiable persistEntity(Attachment attachment, Connection con)
              {
                // Returns the style without saving it, because the row is deleted right after.
                return style;
              }
            }, imageId);
          }
          catch (Throwable t)
          {
            // log, but don't throw up
            LogServiceFactory.getInstance().logWarning("orphaned background image file", t);
          }
          // Runs even when removing the file failed, because that failure is only logged.
          runQuery(new DeleteByIdQuery(PortfolioStyleDbMap.MAP, "id", id), con);
        }
      };
      try
      {
        if (con == null)
        {
          ConnectionManager.getDefaultInstance().performTransaction(dt);
        }
        else
        {
          ConnectionManager.getDefaultInstance().performTransaction(dt, con);
        }
      }
      catch (ValidationException e)
      {
        // performTransaction may throw ValidationException, which this method does not declare, so
        // it is wrapped.
        throw new PersistenceException(e);
      }
    }
    else
    {
      // delete the style
      runQuery(new DeleteByIdQuery(PortfolioStyleDbMap.MAP, "id", id), con);
    }
  }
}
