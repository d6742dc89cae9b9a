/*
 * Turns a content item or a content handler into the URLs and icon paths shown in a course. It
 * finds the handler by its handle through the plug-in manager, then fills placeholders in the
 * handler's URL templates using resolvers built from the wrapped course, group and, where given,
 * the content. When no handler is found, most methods fall back to built-in pages or icons, or
 * return null or false. A default instance is cached on the current request context, while
 * getInstance builds a new one on every call.
 */
package blackboard.data.content;

import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.JsResource;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerDbLoader;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.util.ImageUrlUtil;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;
import blackboard.util.resolver.ContentResolver;
import blackboard.util.resolver.CourseResolver;
import blackboard.util.resolver.GroupResolver;
import blackboard.util.resolver.Resolver;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public final class ContentHandlerWrapper 
{
  /**
   * Key on Context for ContentHandlerWrapper instance
   */
  private static final String CONTENT_HANDLER_WRAPPER_ON_CONTEXT = "blackboard.data.content.ContentHandlerWrapper:Default"; 
  
  /**
   * Course and group fixed at construction. They feed every resolver and the icon-set lookup.
   */
  private final Course _course;
  private final Group _courseGroup;
  
  private ContentHandlerWrapper(Course c, Group g)
  {
    _course = c;
    _courseGroup = g;
  }
  
  public static ContentHandlerWrapper getInstance(Course c, Group g)
  {
    return new ContentHandlerWrapper(c, g);
  }
  
  /**
   * The first call in a context stores a wrapper built from that context's course and group, and
   * later calls in the same context return it. If the context's course or group changes
   * afterwards, the cached wrapper still holds the old ones.
   */
  public static ContentHandlerWrapper getDefaultInstance()
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    
    // if don't already have a wrapper instance on context, get one and cached in context
    ContentHandlerWrapper chw = (ContentHandlerWrapper) ctx.getAttribute(CONTENT_HANDLER_WRAPPER_ON_CONTEXT);
    if (chw == null)
    {
      chw = new ContentHandlerWrapper(ctx.getCourse(), ctx.getGroup());
      ctx.setAttribute(CONTENT_HANDLER_WRAPPER_ON_CONTEXT, chw);
    }
    
    return chw;
  }
  
  /**
   * Any PersistenceException from the handler loader is rethrown unchecked, so callers see no
   * checked exception.
   */
  public List<ContentHandler> getAvailableContentHandlers()
  {
    List<ContentHandler> avlHandlers = null;
    
    try
    {
      avlHandlers = ContentHandlerDbLoader.Default.getInstance().loadAvailableByCourse(_course);
    }
    catch(PersistenceException pe)
    {
      throw new RuntimeException(pe);
    }
    
    return avlHandlers;
  }
  
  /**
   * The handler's name may contain placeholders, which are filled from the course and group only.
   */
  public String getName(ContentHandler ch)
  {
    String url = ch.getName();
    return resolveWithCourseGroup(url);
  }
  
 public String getCreateUrl(ContentHandler ch, Content parent)
 {
   String url = ch.getHttpActionCreate();
   return resolveWithContent(url, parent);
 }
 
 /**
  * An absolute path is returned unchanged. A bare file name is placed under the action-bar image
  * folder, so "add.gif" becomes "/images/ci/actionbar/add.gif".
  */
 public String getIconToolbarUrl(ContentHandler ch)
 {
   String url = ch.getIconToolbar();
   if(url.startsWith("/"))
   {
     return url;
   }
   else
   {
     return "/images/ci/actionbar/" + url;
   }
 }
 
 public String getIconListUrl(Content cnt)
 {
   ContentHandler ch = getContentHandler(cnt.getContentHandler());
   
   /*
   * This is the default url. In case, the content exists but the appropriate content handler was not found, 
   * it's most likely that the content handler was either not installed or invalid. Pull the non-available icon 
   * so that at-least something shows up
   */  
   
   String url = ch==null? "document_non.gif" : ch.getIconList();
   
   //rare case that an icon hasn't been defined(content handler not installed correctly)
   if ((url== null) || url.equals(""))
     url = "document_on.gif"; 
   
   //now adjust if necessary for availability
   Calendar now = Calendar.getInstance();
   
   // Content that is switched off, not yet started or already ended gets its icon swapped to the
   // "_non" form. For example, "document_on.gif" becomes "document_non.gif".
   if((cnt.getIsAvailable() == false) || ((cnt.getStartDate() != null) && cnt.getStartDate().after(now)) ||
      ((cnt.getEndDate() != null) && (cnt.getEndDate().before(now))))
   {
     url = StringUtil.replace(url,"_on","_non");
   }
   
   //relative icon paths get the icon set directory of the course prefixed
  if(!url.startsWith("/") && !url.startsWith("http://") && !url.startsWith("https://")){
    String iconStub = ImageUrlUtil.getIconSetStub(_course.getServiceLevelType());
    url = iconStub + url;
  }
   return url;
 }
 
 public String getModifyUrl(Content cnt)
 {
   ContentHandler ch = getContentHandler(cnt.getContentHandler());
   String url = "";
   
   // Without a handler, the URL points at the generic plug-in types page with the raw handle as a
   // query value. That value is not resolved or encoded here.
   if(ch == null)
   {
     //URL to generic unidentified modify content page
     url = "/webapps/blackboard/admin/plugin_types.jsp?content-handler=" + cnt.getContentHandler();
   }
   else
   {
     url = ch.getHttpActionModify();
     url = resolveWithContent(url, cnt);
   }
   return url;
 }
 
 /**
  * Content whose handler cannot be found cannot be copied.
  */
 public boolean canCopy(Content cnt)
 {
   ContentHandler ch = getContentHandler(cnt.getContentHandler());
   return (ch != null ? ch.canCopy() : false);
 }
 
 public String getContentViewUrl(Content content,
                                 User user)
 {
   String strUrl = null;
   if (content.getIsFolder())
   {
     strUrl = getFolderViewUrl(content, user.getId());
   }
   else
   {
     strUrl = getContentItemViewUrl(content, user.getId());
   }
   return strUrl;
}
 
public String getContentViewUrl(Content content)
{
  String strUrl = null;
  if (content.getIsFolder())
  {
    strUrl = getFolderViewUrl(content, null);
  }
  else
  {
    strUrl = getContentItemViewUrl(content, null);
  }
  return strUrl;
}
 
 private String getFolderViewUrl(Content content, Id userId)
 {
   return getContentViewUrl(content.getCourseId(), content.getId(), null, userId);
 }
 
/**
 * Links to the parent folder's listing with this item as the page anchor. An item with no parent
 * uses its own id as the folder.
 */
private String getContentItemViewUrl(Content content, Id userId)
{
  Id rootContentId = content.getId();
  Id parentId = content.getParentId();
  if (!content.getParentId().isSet())
  {
    parentId = rootContentId;
  }
  return getContentViewUrl(content.getCourseId(), parentId, rootContentId, userId);
}
 
 /**
  * The user id parameter is added only when one is given. The anchor is added only when it is set.
  */
 private String getContentViewUrl(Id courseId, Id contentId, Id anchorId, Id optionalUserId)
 {
   StringBuilder urlBuf = new StringBuilder("/webapps/blackboard/content/listContent.jsp");

   //query string
   Map<String, String> queryStringParams = new Hashtable<String, String>();
   queryStringParams.put("course_id", courseId.toExternalString());
   queryStringParams.put("content_id", contentId.toExternalString());
   
   if (optionalUserId != null)
   {
     queryStringParams.put("user_id", optionalUserId.toExternalString());
   }
   String queryString = UrlUtil.getQueryString(queryStringParams);
   // A "?" is added only when the query string built from the parameter map does not already start
   // with one.
   if (!queryString.startsWith("?"))
   {
     urlBuf.append("?");
   }
   urlBuf.append(queryString);

   //append anchor if available
   if ((null != anchorId) && anchorId.isSet())
   {
     urlBuf.append("#").append(anchorId.toExternalString());
   }
   return urlBuf.toString();
 }
 
 /**
  * Returns null when there is no handler or it defines no control-panel view action, so callers
  * must handle null.
  */
 public String getCpViewUrl(Content cnt)
 {
   ContentHandler ch = getContentHandler(cnt.getContentHandler());
   
   if(ch == null)
   {
     return null;
   }
   else
   {
     String url = ch.getHttpActionCpView();
     
     if(StringUtil.isEmpty(url))
     {
       return null;
     }
     else
     {
       return resolveWithContent(url, cnt);
     }
   }
 }
 
 /**
  * Returns null in the same cases as getCpViewUrl, but reads the handler's plain view action.
  */
 public String getViewUrl(Content cnt)
 {
   ContentHandler ch = getContentHandler(cnt.getContentHandler());
   
   if(ch == null)
   {
     return null;
   }
   else
   {
     String url = ch.getHttpActionView();
     
     if(StringUtil.isEmpty(url))
     {
       return null;
     }
     else
     {
       return resolveWithContent(url, cnt);
     }
   }
 }
 
 /**
  * Builds a JavaScript call that submits the removal form with the resolved URL and the
  * HTML-encoded title. The built-in removal page is used when there is no handler, when the
  * handler has no remove action, or when the handler belongs to a plug-in (its plug-in id is set).
  */
 public String getRemoveUrl(Content cnt)
 {
   ContentHandler ch = getContentHandler(cnt.getContentHandler());
   String url = "";
   String jsTitle = JsResource.encodeHTML(cnt.getTitle());
   if(ch == null)
   {
     url = "/webapps/blackboard/content/removeItem_proc.jsp?content_id=@X@content.pk_string@X@&course_id=@X@course.pk_string@X@";
     url = resolveWithContent(url, cnt);
     // The "@hrefTabParams@" token is appended after resolution, so it stays in the string
     // unresolved.
     url = "javascript:submitContentItemRemovalForm('" + url + "@hrefTabParams@','" + jsTitle + "')";
   }
   else
   {
     url = ch.getHttpActionRemove();
     if (StringUtil.isEmpty(url) || ch.getPlugInId().isSet())
     {
       url = "/webapps/blackboard/content/removeItem_proc.jsp?content_id=@X@content.pk_string@X@&course_id=@X@course.pk_string@X@";
       url = resolveWithContent(url, cnt);
       url = "javascript:submitContentItemRemovalForm('" + url + "@hrefTabParams@','" + jsTitle + "')";
     }
     else
     {
       url = resolveWithContent(url, cnt);
       url = "javascript:submitContentItemRemovalForm('" + url + "@hrefTabParams@','" + jsTitle + "')";
     }
   }
   
   return url;
 }
 
 /**
  * Builds a new resolver on every call, adding course, content and group components in that order
  * before filling the template.
  */
 private String resolveWithContent(String strToResolve, Content cnt)
 {
   Resolver resolver = Resolver.getBaseResolver();
   resolver.registerResolverComponent(new CourseResolver(_course));
   resolver.registerResolverComponent(new ContentResolver(_course, cnt));
   resolver.registerResolverComponent(new GroupResolver(_courseGroup));
   return resolver.resolve(strToResolve);
 }
 
 private String resolveWithCourseGroup(String strToResolve)
 {
   Resolver resolver = Resolver.getBaseResolver();
   resolver.registerResolverComponent(new CourseResolver(_course));
   resolver.registerResolverComponent(new GroupResolver(_courseGroup));
   return resolver.resolve(strToResolve);
 }
 
 /**
  * May return null when no handler is registered for the handle. The callers above each test for
  * that case.
  */
 private ContentHandler getContentHandler(String h)
 {
   PlugInManager pm = PlugInManagerFactory.getInstance();
   return pm.getContentHandler(h);
 }
 
  public ContentHandler getContentHandler(Content content)
  {
    return getContentHandler(content.getContentHandler());
  }
}
