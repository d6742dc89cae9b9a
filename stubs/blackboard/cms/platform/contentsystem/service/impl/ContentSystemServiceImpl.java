/*
 * Stands in for the implementation of the content system: a separate document-management system
 * (a document store served over WebDAV) that ContentSystemServiceWrapper loads by this class name.
 * That system is not installed here, and the stand-in reports it disabled
 * (isContentSystemEnabled() false). The calls that core code makes on every save answer as "no
 * content system installed": there are no links to register, no course resources to purge, move or remove,
 * no metadata stored with an imported attachment, no content-system transaction to commit. Any
 * other manager call throws UnsupportedOperationException naming the method.
 */
package blackboard.cms.platform.contentsystem.service.impl;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.contentsystem.manager.ArtifactDocumentManager;
import blackboard.platform.contentsystem.manager.BookmarkManager;
import blackboard.platform.contentsystem.manager.DocumentManager;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.manager.NavigationManager;
import blackboard.platform.contentsystem.manager.PrivateDocumentManager;
import blackboard.platform.contentsystem.manager.SearchManager;
import blackboard.platform.contentsystem.manager.SecurityManager;
import blackboard.platform.contentsystem.service.ContentSystemService;
import blackboard.platform.contentsystem.service.ContentSystemServiceEx;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class ContentSystemServiceImpl implements ContentSystemServiceEx
{
  /** The manager calls that have nothing to do, or find nothing, when no content system is installed. */
  private static final Set<String> NOTHING_TO_DO = new HashSet<String>(Arrays.asList(
      // DocumentManagerEx: ContentDbPersister.persist, TabManagerImpl.updateTab, ContentCopier, and the
      // announcement, forum and message saves
      "registerEmbeddedResourceLink(Id,Id,FormattedText)",
      // DocumentManagerEx: ContentCopier, for the files of the copied item
      "registerResourceLink(Id,Id,String)",
      // PrivateDocumentManager: CourseManagerImpl.recycle
      "purgeCourseResources(Course,File)",
      // PrivateDocumentManager: AbstractRecycleHandler, for course files that are not on disk
      "moveResources(Course,String,File)",
      // PrivateDocumentManager: BlogManagerImpl, for blog entry files that are not on disk
      "removeResource(Course,String)",
      // MetadataManager: MessageXmlLoader, for a message's attachment (null: no picker metadata)
      "unmarshallPickerUserPreferenceElement(Element)"));

  private static final InvocationHandler NOT_INSTALLED = new InvocationHandler()
  {
    public Object invoke(Object proxy, Method method, Object[] args)
    {
      String signature = method.getName() + Arrays.stream(method.getParameterTypes()).map(Class::getSimpleName)
          .collect(Collectors.joining(",", "(", ")"));
      if (NOTHING_TO_DO.contains(signature))
      {
        return null;
      }
      throw new UnsupportedOperationException(method.getDeclaringClass().getSimpleName() + "." + signature
                                              + ": no content system is installed");
    }
  };

  private static <T> T manager(Class<T> type)
  {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, NOT_INSTALLED));
  }

  public void serviceInit(ConfigurationService config)
  {
  }

  public void serviceStartup()
  {
  }

  public void serviceShutdown()
  {
  }

  public Class<?> getServiceInterface()
  {
    return ContentSystemService.class;
  }

  public DocumentManager getDocumentManager()
  {
    return manager(DocumentManagerEx.class);
  }

  public DocumentManagerEx getDocumentManagerEx()
  {
    return manager(DocumentManagerEx.class);
  }

  public PrivateDocumentManager getPrivateDocumentManager()
  {
    return manager(PrivateDocumentManager.class);
  }

  public SecurityManager getSecurityManager()
  {
    return manager(SecurityManager.class);
  }

  public SearchManager getSearchManager()
  {
    return manager(SearchManager.class);
  }

  public BookmarkManager getBookmarkManager()
  {
    return manager(BookmarkManager.class);
  }

  public ArtifactDocumentManager getArtifactDocumentManager()
  {
    return manager(ArtifactDocumentManager.class);
  }

  public MetadataManager getMetadataManager()
  {
    return manager(MetadataManager.class);
  }

  public NavigationManager getNavigationManager()
  {
    return manager(NavigationManager.class);
  }

  public boolean isContentSystemEnabled()
  {
    return false;
  }

  public boolean isPortfolioEnabled()
  {
    return false;
  }

  public boolean isFileManagerAvailableToUser()
  {
    return false;
  }

  public boolean canSaveArtifactFiles()
  {
    return false;
  }

  /** Called by ConnectionManager at each commit: no content-system transaction is open. */
  public void commitTransaction()
  {
  }

  /** Called by ConnectionManager at each rollback: no content-system transaction is open. */
  public void rollbackTransaction()
  {
  }

  public void setContentSystemEnabled(boolean enable)
  {
    throw new UnsupportedOperationException("setContentSystemEnabled: no content system is installed");
  }
}
