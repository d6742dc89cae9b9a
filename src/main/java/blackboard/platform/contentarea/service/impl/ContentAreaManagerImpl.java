/*
 * Service layer for content areas. It lists and counts a user's areas, loads one area or its
 * attachments, saves an area with added and removed files in one transaction, deletes an area, and
 * decides who may view one. Storage is delegated to the default loader and persister instances,
 * and most failures are turned into RuntimeException. When saving a new local file, the file is
 * first written into the content system if the content system file manager is available to the
 * user and a course context exists; otherwise it is attached as a local file.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.data.BbFile;
import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.ContentArea;
import blackboard.platform.contentarea.service.ContentAreaDbLoader;
import blackboard.platform.contentarea.service.ContentAreaDbLoaderEx;
import blackboard.platform.contentarea.service.ContentAreaDbPersister;
import blackboard.platform.contentarea.service.ContentAreaManager;
import blackboard.platform.contentarea.service.ContentAreaView;
import blackboard.platform.contentarea.service.ContentAreaViewQuery;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.security.AccessException;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.List;

public class ContentAreaManagerImpl implements ContentAreaManager
{
  public List<ContentAreaView> getContentAreaListForUser(ContentAreaViewQuery query) throws Exception
  {
    try
    {
      // Any failure is printed and rethrown unchecked, so callers get a RuntimeException rather
      // than the declared Exception.
      return (List<ContentAreaView>)ContentAreaDbLoaderEx.Default.getInstance().search(query);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("error while loading all content areas for a user ",exception);
    }
  }
  
  public int getContentAreaCountForLoggedOnUser()  throws Exception 
  {
    
    try
    {
      // The user comes from the current request context, not from an argument.
      Id userId = ContextManagerFactory.getInstance().getContext().getUserId();
      List<ContentAreaView> contentAreaList =  (List<ContentAreaView>)ContentAreaDbLoaderEx.Default.getInstance().search(new ContentAreaViewQuery(userId));
      if(contentAreaList == null)
      {
        return 0;
      }
      else
      {
        return contentAreaList.size();
      }
    }
    catch (Exception e) 
    {
      // Any exception during the lookup or the search yields 0, the same result as an empty list,
      // so 0 alone cannot tell the two cases apart.
      return 0;
    }
   
  }

  public ContentArea getContentAreaById(Id contentAreaId) throws Exception 
  {
    try
    {
      return ContentAreaDbLoader.Default.getInstance().loadById(contentAreaId);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("error while loading all content areas for a user ",exception);
    }
  }

  public void saveContentArea(final ContentArea contentArea, final List<BbFile> addedFiles, final List<Id> removedFiles) throws Exception
  {
    try
    {
      // Saving the area and adding and removing its files all run on one connection in one
      // transaction; the links are added after the persist call, so they use the area's id as it
      // stands after saving.
      ConnectionManager.getDefaultInstance().performTransaction(new DatabaseTransaction(ContentAreaManagerImpl.class.getName())
      {
        public void run(Connection con) throws PersistenceException, ValidationException
        {
          // saving the content area
          ContentAreaDbPersister.Default.getInstance().persist(contentArea, con);
          
          // adding the attachments
          for (BbFile file : addedFiles)
          {
            Attachment attachment;
            // A BbFile with no local File is wrapped directly as a content system attachment.
            if(file.getFile() == null)
            {
              attachment = Attachment.newCSInstance(file);
            }
            else
            {
              // If the Content-System FileManager is available, upload the file onto the Content-System
              // first and build a Content-System based Attachment from a new BbFile.
              // If not available, create a Local Attachment instance.
              if(ContentSystemServiceExFactory.getInstance().isFileManagerAvailableToUser() && 
                  ContextManagerFactory.getInstance().getContext().hasCourseContext())
              {
                // The target path is the content system location for the current context, then
                // "/", then the file name; a location L and a file notes.pdf give L/notes.pdf.
                StringBuilder location = new StringBuilder();
                location.append(ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getLocationByContext());
                location.append("/");
                location.append(file.getFilename());

                String xythos = null;
                FileInputStream in = null;
                try 
                {
                  in = new FileInputStream(file.getFile());
                  // The string returned by the write builds a new BbFile that keeps the original
                  // size and file name, and that BbFile becomes a content system attachment.
                  xythos = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().writeToContentSystem(location.toString(),  in, true);
                  BbFile newFile = new BbFile(xythos, file.getSize());
                  newFile.setFilename(file.getFilename());
                  attachment = Attachment.newCSInstance(newFile);
                } 
                catch (Exception exc)
                {
                  // Any failure while reading or writing is wrapped so that run's declared
                  // PersistenceException carries it out of the transaction.
                  throw new PersistenceException(exc);
                }
                finally
                {
                  // The stream is closed whether or not the write succeeded; a close error is
                  // ignored so it cannot replace the outcome of the write.
                  if (in != null)
                  {
                    try
                    {
                      in.close();
                    }
                    catch (IOException ignored)
                    {
                    }
                  }
                }
              }
              else
              {
                // Without the content system file manager or a course context, the file is
                // attached as a local instance.
                attachment = Attachment.newLocalInstance(file);
              }
            }
            ContentAreaDbPersister.Default.getInstance().addFile(contentArea.getId(), attachment, con);
          }
          // Removals run after all additions and go by file id only.
          for (Id id : removedFiles)
          {
            ContentAreaDbPersister.Default.getInstance().removeFile(id, con);          
          }
        }
      });
    }
    catch (Exception exception)
    {
      // Any failure, including the PersistenceException wrapped above, reaches the caller as a
      // RuntimeException.
      throw new RuntimeException("error while saving content areas for a user ", exception);
    }
  }

  public List<Attachment> getContentAttachmentsByContentId(Id contentAreaId)  throws Exception 
  {
    try
    {
      return ContentAreaDbLoader.Default.getInstance().loadFiles(contentAreaId);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("error while loading all files for this content area ",exception);
    }
  }
  
  public void storeFIleForContentArea(Id contentAreaId, Attachment file)  throws Exception 
  {
    try
    {
      ContentAreaDbPersister.Default.getInstance().addFile(contentAreaId, file);
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("error while saving content areas file ", exception);
    }
  }

  public void deleteById(Id caId) throws AccessException
  {
    try
    {
      // The persister deletes the area's file links and then its row, in one transaction.
      ContentAreaDbPersister.Default.getInstance().deleteById(caId);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  public boolean canView(User user, ContentArea contentArea)
  {
    if(user == null || contentArea == null)
    {
      // Both arguments are required; a null for either throws IllegalArgumentException with no
      // message.
      throw new IllegalArgumentException();
    }

    Id userId = user.getId();
    boolean isAllowedAccess = false;

    // only the owner of the content area may view it
    if (!isAllowedAccess)
    {
      // Access is granted only to the owner, found by comparing the external string forms of the
      // two ids rather than the Id objects.
      isAllowedAccess = userId.getExternalString().equals(contentArea.getUserId().getExternalString());
    }
    
    return isAllowedAccess; 
  }
}
