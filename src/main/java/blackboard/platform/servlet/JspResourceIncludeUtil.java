package blackboard.platform.servlet;

import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.JsResource;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility class to not only to maintain the order in which scripts and styles 
 * included are included into a page, but also to enable export of said scripts
 * and styles to a decoratorPanel tag in some template jsp. 
 * 
 * Scripts are unique in the list, keyed by their path, and keep the position
 * at which they were first included with respect to other scripts
 * included on the page. 
 * 
 * This makes the following assumptions of its usage:
 *   a) All scripts that need to be rendered will be included on the main content
 *      jsp within *one* top-level <page:page...> tag. 
 *   b) Nested page tags exist for the purpose of rendering content on different 
 *      "parts" of the jsp e.g. header, footer, decoratorPanel. 
 *   c) This util will only be used within a top-level page tag.
 */
public class JspResourceIncludeUtil
{
  /**
   * One instance per thread, so each request thread collects its own resources;
   * releaseThreadInstance must be called at the end of the request or the next request served by a
   * pooled thread sees stale entries.
   */
  private static ThreadLocal<JspResourceIncludeUtil> _threadInstance = new ThreadLocal<JspResourceIncludeUtil>();
  
  private static final String ERROR_MSG = "JspResourceIncludeUtil is disabled - Check: \na) that this JSP has a top-level page tag, \nb) that this JSP doesn't have more than one top-level page tag, \nc) that a tag which uses this util is not used outside of the page-level tag.";
  
  private boolean _enabled;
  private final Map<String, String> _jsFiles;
  private final Map<String, String> _jsMessages;
  private final Map<String, String> _cssFiles;
  private final Map<String, HtmlSnippet> _htmlSnippets;
  
  private final List<String> _onLoadJsSnippets;
  private final Map<String, List<String>> _onRemoveObjectJsSnippets;
  private final Map<String, String> _onLoadUniqueJsSnippets;
  private final Map<String, List<String>> _ajaxRequestJsSnippets;
  private final List<String> _onLoadJsSnippetsNotInDWRBatch;
  private final List<String> _jsBlocks;
  private final List<String> _cssBlocks;
  private final String _version;
  
  private boolean _inAjaxMode;
  private String _widgetIdInAjax;
  
  /**
   * Gets the thread instance.
   * 
   * @return the thread instance
   */
  public static JspResourceIncludeUtil getThreadInstance()
  {
    // Lazily created; a new instance starts disabled, so every add method throws until
    // setEnabled(true) is called.
    JspResourceIncludeUtil instance = _threadInstance.get();
    if (instance == null)
    {
      instance = new JspResourceIncludeUtil();
      _threadInstance.set(instance);
    }
    return instance;
  }
  
  /**
   * Releases a thread instance.
   */
  public static void releaseThreadInstance()
  {
    _threadInstance.remove();
  }
  
  /**
   * utility method to build a string for use in javascript code snippet.  This is used in token replacement
   * and provides escaping for the body and guarantees a closing ; 
   * @param templatedSnippet snippet containing {0}, {1}, ... tokens
   * @param args token replacements; null is treated as empty
   * @return the snippet with tokens replaced, ending in ;
   */
  public static String generateJsSnippet(String templatedSnippet, String... args) {
	  String resultSnippet, arg;
	  resultSnippet = templatedSnippet;
	  for ( int i = 0; i < args.length; i++ ) {
		  arg = args[i];
		  if ( arg == null )
			  arg = "";
		  // Each {i} token is replaced as a regex; quoteReplacement keeps $ and \ in the argument
		  // literal. A null argument becomes an empty string.
		  resultSnippet = resultSnippet.replaceAll("\\{" + i + "\\}", Matcher.quoteReplacement( arg ));
	  }
	  // A trailing semicolon is added unless the trimmed snippet already ends in one, so "foo()"
	  // becomes "foo();".
	  if ( !resultSnippet.trim().endsWith( ";" ))
		  resultSnippet += ";";
	  return resultSnippet;
  }
  
  public static class AjaxUtil
  {
    public static final String AJAX_MODE = "ajaxMode";
    public static final String LIST_AJAX_MODE_SUFFIX_MARQUEE_TEXT = "TEXT-->";
    public static final String LIST_AJAX_MODE_START_MARQUEE_TEXT = "<!--START";
    public static final String LIST_AJAX_MODE_END_MARQUEE_TEXT = "<!--END";
    
    public static boolean isPageRequestInAjaxMode( HttpServletRequest request )
    {
      return !StringUtil.isEmpty( UrlUtil.getRequestParameter( request, AJAX_MODE ) );
    }
    
    public static String getWidgetIdInAjaxMode( HttpServletRequest request )
    {
      String paramValue = UrlUtil.getRequestParameter( request, AJAX_MODE );
      return StringUtil.isEmpty(paramValue) ? null : paramValue;
    }
  }
  
  private JspResourceIncludeUtil()
  {
    _enabled = false;
    // LinkedHashMap keeps first-inclusion order; putting an existing path again keeps its original
    // position.
    _jsFiles = new LinkedHashMap<String, String>();
    _cssFiles = new LinkedHashMap<String, String>();
    _jsMessages = new HashMap<String, String>();
    _onLoadJsSnippets = new ArrayList<String>();
    // Insertion-ordered, and a repeated key replaces the earlier snippet without moving it.
    _onLoadUniqueJsSnippets = new LinkedHashMap<String, String>();
    _ajaxRequestJsSnippets = new HashMap<String, List<String>>();
    _onRemoveObjectJsSnippets = new HashMap<String, List<String>>();
    _onLoadJsSnippetsNotInDWRBatch = new ArrayList<String>();
    _htmlSnippets = new HashMap<String, HtmlSnippet>();
    _jsBlocks = new ArrayList<String>();
    _cssBlocks = new ArrayList<String>();
    // The build number is appended as v= to each file url, so a new build gets fresh urls.
    _version = LicenseManagerFactory.getInstance().getBuildNumber();
    _inAjaxMode = false;
    _widgetIdInAjax = null;
  }
  
  public boolean isEnabled()
  {
    return _enabled;
  }
  
  public Map<String, String> getJsFiles()
  {
    return _jsFiles;
  }
  
  public Map<String, String> getCssFiles()
  {
    return _cssFiles;
  }
  
  public Map<String, String> getJsMessages()
  {
    return _jsMessages;
  }
  
  public Map<String, HtmlSnippet> getHtmlSnippets()
  {
    return _htmlSnippets;
  }
  
  public List<String> getOnLoadUniqueJsSnippets()
  {
    // Returns a copy; changing it does not affect the stored snippets.
    return new ArrayList<String>( _onLoadUniqueJsSnippets.values() );
  }
  
  public List<String> getOnLoadJsSnippets()
  {
    return _onLoadJsSnippets;
  }
  
  public List<String> getAjaxRequestJsSnippets( String widgetId )
  {
    // Returns null when no snippet has been added for this widget.
    return _ajaxRequestJsSnippets.get( widgetId );
  }
  
  public List<String> getOnRemoveObjectJsSnippets( String widgetId )
  {
    return _onRemoveObjectJsSnippets.get( widgetId );
  }
  
  public List<String> getOnLoadJsSnippetsNotInDWRBatch()
  {
    return _onLoadJsSnippetsNotInDWRBatch;
  }
  
  public List<String> getJsBlocks()
  {
    return _jsBlocks;
  }
  
  public List<String> getCssBlocks()
  {
    return _cssBlocks;
  }
  
  public void setEnabled(boolean enabled)
  {
    _enabled = enabled;
  }
  
  public boolean isInAjaxMode()
  {
    return _inAjaxMode;
  }
  
  public void setInAjaxMode( boolean  ajaxMode )
  {
    _inAjaxMode = ajaxMode;
  }
  
  public void setWidgetIdInAjax( String widgetRenderedInAjax )
  {
    // Only the first widget id is kept until unSetWidgetRenderedInAjax clears it.
    if( _widgetIdInAjax == null )
    {
      _widgetIdInAjax = widgetRenderedInAjax;
    }
  }
  
  public void unSetWidgetRenderedInAjax()
  {
    if( _widgetIdInAjax != null )
      _widgetIdInAjax = null;
  }
  
  public boolean renderWidget()
  {
    // Outside ajax mode everything renders; in ajax mode only while a widget id is set.
    return (!_inAjaxMode || (_inAjaxMode && _widgetIdInAjax != null));
  }
  
  public boolean widgetIdInAjaxSet()
  {
    return (_widgetIdInAjax != null);
  }
  
  /**
   * Adds a css file, versioned with the build number.
   * Throws IllegalStateException when the util is disabled.
   * 
   * @param path the css file path
   */
  public void addCssFile( String path )
  {
    if (_enabled)
    {
      StringBuilder actualPath = new StringBuilder( path );
      // Uses & when the path already has a query string, so "a.css?x=1" becomes
      // "a.css?x=1&v=<build>".
      if ( path.indexOf( "?" ) >= 0 ) 
        actualPath.append( "&v=" ).append( _version );
      else 
        actualPath.append( "?v=" ).append( _version );
      // Keyed by the path as given, so the same file added twice stays a single entry.
      _cssFiles.put( path, actualPath.toString() );
    }
    else
    {
      throw new IllegalStateException( ERROR_MSG );
    }
  }
  /**
   * Adds a js file, versioned with the build number; relative paths are
   * prefixed with the request's context path.
   * Throws IllegalStateException when the util is disabled.
   * 
   * @param path the js file path
   */
  public void addJsFile( String path )
  {
    if (_enabled)
    {
      StringBuilder actualPath = new StringBuilder();
      // A relative path gets the context path and a slash in front; without a current request only
      // the slash is added.
      if (!path.startsWith( "/" ))
      {
        // Assumes the current context is a ContextImpl; otherwise a ClassCastException is thrown.
        HttpServletRequest request = ( (ContextImpl)ContextManagerFactory.getInstance().getContext() ).getRequest();
        if (request != null)
        {
          String ctxPath = request.getContextPath();
          actualPath.append( ctxPath );
        }
        actualPath.append( "/" );
      }
      actualPath.append( path );
      if ( path.indexOf( "?" ) >= 0 ) 
        actualPath.append( "&v=" ).append( _version );
      else 
        actualPath.append( "?v=" ).append( _version );
      _jsFiles.put( path, actualPath.toString() );
    }
    else
    {
      throw new IllegalStateException( ERROR_MSG );
    }
  }
  
  public void addOnLoadJsSnippetNotInDWRBatch( String snippet )
  {
    addOnLoadJsSnippet( snippet, true, false );
  }

  public void addOnRemoveObjectJsSnippet( String snippet )
  {
    addOnLoadJsSnippet( snippet, false, true );
  }
  
  public void addOnLoadUniqueJsSnippet( String uniqueKey, String snippet )
  {
    _onLoadUniqueJsSnippets.put( uniqueKey, snippet );
  }

  public void addOnLoadJsSnippet( String snippet )
  {
    addOnLoadJsSnippet( snippet, false, false );
  }

  private void addOnLoadJsSnippet( String snippet, boolean withinDWRBatch, boolean onRemoveObjectJs )
  {
    if (_enabled)
    {
      String toAdd = snippet;
      if (!snippet.trim().endsWith( ";" ))
        toAdd += ";";
      
      // Removal snippets skip the ajax and DWR-batch routing and always go under the "onLoad" key.
      if( onRemoveObjectJs ) // for obj removal, the key will always be "onLoad"
      {
        List<String> removeSnippets = _onRemoveObjectJsSnippets.get( "onLoad" );
        if( removeSnippets == null )
        {
          removeSnippets = new ArrayList<String>();
          _onRemoveObjectJsSnippets.put( "onLoad", removeSnippets );
        }
        removeSnippets.add( toAdd );
        return;
      }
      
      if( isInAjaxMode() && widgetIdInAjaxSet() )
      {
        // The "default" fallback never applies, because widgetIdInAjaxSet already requires a
        // non-null id.
        String key = ( _widgetIdInAjax != null ) ? _widgetIdInAjax : "default";
        List<String> ajaxSnippets = _ajaxRequestJsSnippets.get( key );
        if( ajaxSnippets == null )
        {
          ajaxSnippets = new ArrayList<String>();
          _ajaxRequestJsSnippets.put( key, ajaxSnippets );
        }
        ajaxSnippets.add( toAdd );
      }
      else
      {
        // True for withinDWRBatch selects the NotInDWRBatch list, as
        // addOnLoadJsSnippetNotInDWRBatch passes true.
        Collection<String> snippets = (withinDWRBatch)? _onLoadJsSnippetsNotInDWRBatch : _onLoadJsSnippets;
        snippets.add( toAdd );
      }
    }
    else
    {
      throw new IllegalStateException( ERROR_MSG );
    }
  }
  
  public void addOnLoadJsSnippet( String templatedSnippet, String... args) {
	  if ( _enabled )
		  _onLoadJsSnippets.add( JspResourceIncludeUtil.generateJsSnippet( templatedSnippet, args ) );
	  else
		  throw new IllegalStateException( ERROR_MSG );
  }
  
  public void addHtmlSnippet( String identifier, String htmlSnippet, boolean top )
  {
    if (_enabled)
    {
      _htmlSnippets.put(identifier, new HtmlSnippet(htmlSnippet, top));
    }
    else
    {
      throw new IllegalStateException( ERROR_MSG );
    }
  }
  
  public void addJsBlock( String blocks )
  {
    if( _enabled )
    {
      _jsBlocks.add( blocks );
    }
    else
    {
      throw new IllegalStateException( ERROR_MSG );
    }
  }
  
  public void addCssBlock( String blocks )
  {
    if( _enabled )
    {
      _cssBlocks.add( blocks );
    }
    else
    {
      throw new IllegalStateException( ERROR_MSG );
    }
  }

  /**
   * Adds the JS-encoded bundle message under the given unique key.
   * 
   * @param bundle the resource bundle
   * @param bundleKey the key of the message in the bundle
   * @param unqiueKey the key under which the message is stored
   */
  public void addJsBundleMessage( BbResourceBundle bundle, String bundleKey, String unqiueKey )
  {
    // This may be overwritten but that is OK.
    if (_enabled)
    {
      // A key added earlier is replaced by the newer message.
      _jsMessages.put( unqiueKey, JsResource.encode( bundle.getString( bundleKey ) ) );
    }
    else
    {
      throw new IllegalStateException( ERROR_MSG );
    }
  }

  public void addJsBundleMessage( BbResourceBundle bundle, String bundleKey )
  {
    if (_enabled)
    {
      addJsBundleMessage( bundle, bundleKey, bundleKey );
    }
    else
    {
      throw new IllegalStateException( ERROR_MSG );
    }
  }

  public void addJsBundleMessage( String uniqueKey, String value )
  {
    if (_enabled)
    {
      _jsMessages.put( uniqueKey, JsResource.encode( value ) );
    }
    else
    {
      throw new IllegalStateException( ERROR_MSG );
    }
  }

  public void addJsBundleMessages( Map<String, String> jsMsgs )
  {
    if (_enabled)
    {
      // These values are stored as given, without the JsResource encoding the other overloads
      // apply.
      _jsMessages.putAll( jsMsgs );
    }
    else
    {
      throw new IllegalStateException( ERROR_MSG );
    }
  }

}
