/*
 * Recycles the course content found below a given set of top-level content Ids. Each Id's children
 * are walked depth first. Every descendant is deleted from the database and its content folder is
 * moved, and tools behind proxy content handlers are told of each deletion. The top-level Ids
 * themselves are not deleted.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.base.FormattedText;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentDbPersister;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.proxytool.ContentBodyTextHelper;
import blackboard.platform.proxytool.ProxyToolManagerFactory;
import blackboard.platform.proxytool.ProxyToolUtil;
import blackboard.platform.proxytool.dao.ProxyTool;

import java.io.IOException;
import java.util.List;

public class ContentRecycleHandler
    extends AbstractRecycleHandler
{
  private static final String CONTENT_DIR = "content";

  /**
   * Ids whose descendants are recycled; the list is stored as given.
   */
  private final List<Id> _courseContentIdList;

  public ContentRecycleHandler(Course course, List<Id> courseContentIdList)
  {
    super(course);
    _courseContentIdList = courseContentIdList;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void execute()
  {
    try
    {
      ContentDbLoader loader = ContentDbLoader.Default.getInstance();
      ContentDbPersister persister = ContentDbPersister.Default.getInstance();
      for(Id courseContentId : _courseContentIdList)
      {
        for(Content content : loader.loadChildren(courseContentId))
        {
          recycleContent(loader, persister, content);
        }
      }
    }
    catch(IOException e)
    {
      throw new RuntimeException(e);
    }
    catch(FileSystemException e)
    {
      throw new RuntimeException(e);
    }
    catch(PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  private void recycleContent(ContentDbLoader loader, ContentDbPersister persister,
      Content parentContent)
      throws IOException,
        FileSystemException,
        PersistenceException
  {
    Id courseContentId = parentContent.getId();

    // Children go first, so each item is deleted only after everything below it; for an item A
    // holding B, B's row and its content/<B id> folder go before A's.
    for(Content content : loader.loadChildren(courseContentId))
    {
      recycleContent(loader, persister, content);
    }

    ContentHandler ch = PlugInManagerFactory.getInstance().getContentHandler(
        parentContent.getContentHandler());
    if(ch != null)
    {
      // Only handlers whose proxy tool Id is set send the deleted notice; an item whose handler
      // lookup returns null skips it.
      Id ptId = ch.getProxyToolId();
      if(!ptId.equals(Id.UNSET_ID))
      {
        ProxyTool pt = ProxyToolManagerFactory.getInstance().loadToolById(ptId);

        FormattedText body = parentContent.getBody();
        // A missing body is passed as empty text, so the helper can still be built and asked for
        // the external id.
        ContentBodyTextHelper cbth = new ContentBodyTextHelper(body == null ? "" : body.getText());

        ProxyToolUtil.getInstance().sendContentDeleted(pt, ch.getHandle(), ch.getId(),
            courseContentId, _course.getId(), cbth.getExtId());
      }
    }

    persister.deleteById(courseContentId);
    // The folder is named by the item's external Id string under the content folder.
    recycleDir(CONTENT_DIR, courseContentId.getExternalString());
  }

}
