/*
 * Keeps entitlements in a hash set and answers membership questions against it: has, hasAny and
 * hasAll query the set, then pass their outcome to a nested logger. When a registry flag is on,
 * the logger writes one line per check to a dedicated debug file log. Each line holds the thread,
 * the user, the request path, a best-guess caller and the result. Identity comes from
 * Entitlement.equals and hashCode, which compare only the uid, so two entitlements with the same
 * uid count as one.
 */
package blackboard.platform.security;

import blackboard.data.registry.SystemRegistryUtil;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * A concrete implementation of Entitlements. EntitlementList is simply a collection of Entitlement objects.
 * 
 */
public class EntitlementList implements Entitlements
{
  /**
   * Entitlements added here need a non-null uid, because Entitlement.hashCode dereferences it on
   * every add or lookup.
   */
  HashSet<Entitlement> _entitlementSet;
  /**
   * Each list has its own logger instance, but the flag that switches logging on is a static field
   * shared by all of them.
   */
  private EntitlementCheckLogger _logger = new EntitlementCheckLogger();
  
  /**
   * Creates a new empty list.
   */
  public EntitlementList()
  {
    _entitlementSet = new HashSet<Entitlement>();
  }

  /**
   * Each name becomes an Entitlement identified only by its uid, so repeated names collapse:
   * {"a","a","b"} gives size 2.
   */
  public EntitlementList(String [] entitlementNames)
  {
    this();
    for(String uid : entitlementNames)
      add(new Entitlement(uid));
  }
  
  public EntitlementList(Collection<? extends Entitlement> entitlements)
  {
    this();
    _entitlementSet.addAll(entitlements);
  }

  /**
   * Add an entitlement item to list
   * 
   * @param entitlement
   */
  public void add(Entitlement entitlement)
  {
    _entitlementSet.add(entitlement);
  }

  /**
   * Add entitlement items to list
   * 
   * @param entitlements
   */
  public void addAll(Iterable<Entitlement> entitlements)
  {
    for(Entitlement e : entitlements)
    {
      _entitlementSet.add(e);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.security.Entitlements#hasAny(blackboard.platform.security.Entitlements)
   */
  public boolean hasAny(Entitlements otherEntitlements)
  {
    // Stops at the first match. An empty argument leaves the result false, so hasAny of nothing is
    // false.
    boolean result = false;
    for ( Entitlement entitlement : otherEntitlements )
    {
      result = _entitlementSet.contains(entitlement);
      if ( result )
        break;
    }
    _logger.logCheckAnyEntitlement(otherEntitlements, _entitlementSet, result);
    return result;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.security.Entitlements#hasAll(blackboard.platform.security.Entitlements)
   */
  public boolean hasAll(Entitlements otherEntitlements)
  {
    // The result starts false and is only set inside the loop, so an empty argument returns false
    // rather than true. Example: with the set {a,b}, checking {a,c} finds a (true), then c
    // (false), breaks, and returns false.
    boolean result = false;
    for ( Entitlement entitlement : otherEntitlements )
    {
      result = _entitlementSet.contains(entitlement);
      if ( ! result )
        break;
    }
    _logger.logCheckAllEntitlements(otherEntitlements, _entitlementSet, result);
    return result;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.security.Entitlements#has(blackboard.platform.security.Entitlement)
   */
  public boolean has(Entitlement anEntitlement)
  {
    boolean result = _entitlementSet.contains(anEntitlement);
    _logger.logCheckEntitlement(anEntitlement, _entitlementSet, result);
    return result;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Iterable#iterator()
   */
  public Iterator<Entitlement> iterator()
  {
    // HashSet gives no defined order, so iteration order and toString output can vary between
    // runs.
    return _entitlementSet.iterator();
  }

  public int size()
  {
    return _entitlementSet.size();
  }
  
  @Override
  public String toString()
  {
    // Builds text such as "{ x  }" for a set holding x; there are two spaces before the closing
    // brace because every element is followed by a space. An empty list gives "{  }".
    StringBuilder buf = new StringBuilder("{ ");
    for ( Entitlement e : this )
      buf.append( e + " " );
    buf.append(" }");
    return buf.toString();
  }
  
  
  
  private final static class EntitlementCheckLogger
  {
    private static final String LOGNAME     = "bb-entitlement-debug-log";
    private static final String LOGFILE    = "logs/bb-entitlement-debug-log.txt";
    private static final String REGISTRY_KEY = "debug.log.entitlement_checking";
    private static final String MESSAGE = ",thread=%d,user=%s,url=%s,caller=%s,result=%s,%s";
    private static final String CHECK_ONE_PASSED = "check for entitlement [%s] passed.";
    private static final String CHECK_ONE_FAILED = "check for entitlement [%s] failed.";
    private static final String CHECK_ANY_PASSED = "check for any entitlement in set %s passed; found %s.";
    private static final String CHECK_ANY_FAILED = "check for any entitlement in set %s failed.";
    private static final String CHECK_ALL_PASSED = "check for all entitlements in set %s passed.";
    private static final String CHECK_ALL_FAILED = "check for all entitlements in set %s failed; did not find %s.";
    
    /**
     * A null value means the flag has not been read yet; volatile makes a value read by one thread
     * visible to the others. Once the value is cached, later changes to the registry flag have no
     * effect.
     */
    private static volatile Boolean LOGGING = null;
    
    static boolean isLogging()
    {
      if ( LOGGING == null )
      {
        // If the registry read throws, LOGGING stays null, so the next call retries and this call
        // returns false.
        try { LOGGING = SystemRegistryUtil.getBoolean(REGISTRY_KEY, false); }
        catch ( Throwable t ) { }
      }
     return LOGGING == null ? false : LOGGING.booleanValue();
    }
    
    void logCheckEntitlement(Entitlement checked, HashSet<Entitlement> available, boolean result)
    {
      if ( ! isLogging() )
        return;
      
      // Any failure while formatting or writing is printed to stderr and swallowed, so logging
      // never changes the result of a check.
      try
      {
        log(String.format(result ? CHECK_ONE_PASSED : CHECK_ONE_FAILED, checked), result);
      }
      catch ( Throwable t )
      {
        t.printStackTrace(System.err);
      }
    }
    
    
    void logCheckAnyEntitlement(Entitlements checked, HashSet<Entitlement> available, boolean result)
    {
      if ( ! isLogging() )
        return;
      
      try
      {
        // on success, report which of the checked entitlements were found; on failure, report nothing extra
        Set<Entitlement> required;
        if ( result )
        {
          required = new HashSet<Entitlement>();
          for ( Entitlement entitlement : checked )
            required.add(entitlement);
          // Keeps every checked entitlement that is present, not only the first one hasAny found:
          // checked {a,c} with available {a,b} leaves {a}.
          required.retainAll(available);
        }
        else
          required = null;
        
        // On failure the null argument has no matching %s in CHECK_ANY_FAILED and is simply
        // ignored by String.format.
        log(String.format(result ? CHECK_ANY_PASSED : CHECK_ANY_FAILED, checked, required), result);
      }
      catch ( Throwable t )
      {
        t.printStackTrace(System.err);
      }
    }
    
    
    void logCheckAllEntitlements(Entitlements checked, HashSet<Entitlement> available, boolean result)
    {
      if ( ! isLogging() )
        return;
      
      try
      {
        Set<Entitlement> required;
        if ( result )
          required = null;
        else
        {
          required = new HashSet<Entitlement>();
          for ( Entitlement entitlement : checked )
            required.add(entitlement);
          // Reports every missing entitlement, even though hasAll stopped at the first miss:
          // checked {a,c} with available {a,b} leaves {c}.
          required.removeAll(available);
        }
        
        log(String.format(result ? CHECK_ALL_PASSED : CHECK_ALL_FAILED, checked, required), result);
      }
      catch ( Throwable t )
      {
        t.printStackTrace(System.err);
      }
    }
    
    
    private void log(String msg, boolean result)
    {
      getLog().logFatal(formatLogMsg(msg, result));
    }
    
    
    private String formatLogMsg(String msg, boolean result)
    {
      Context context = ContextManagerFactory.getInstance().getContext();

      String requestUrl;
      // The path is empty when there is no context or the request URL is empty.
      if ( context == null || ! StringUtil.notEmpty(context.getRequestUrl()) )
        requestUrl = "";
      else
      {
        String url = context.getRequestUrl();
        requestUrl = url.substring(url.indexOf('/', "https://".length()));
      }
      String user = context == null || context.getUser() == null ? "" : context.getUser().getUserName();
      
      // The format starts with a comma, giving for example
      // ",thread=12,user=jdoe,url=/webapps/x,caller=...,result=passed,check for entitlement [e]
      // passed.".
      return String.format(MESSAGE, Thread.currentThread().getId(), user, requestUrl, getCallerInfo(context), result ? "passed" : "failed", msg);
    }
    
    
    private String getCallerInfo(Context context)
    {
      // The stack comes from a fresh exception and is searched from the last element, the
      // outermost frame, inward, so the outermost JSP frame wins.
      StackTraceElement[] stacks = new Exception().getStackTrace();
      // 14 characters, the length of "blackboard.web", are cut from the class name. Example:
      // "blackboard.web.admin.foo_005fbar_jsp" becomes ".admin.foo_005fbar_jsp", then
      // "/admin/foo_005fbar_jsp", then "/admin/foo_005fbar.jsp", then "/admin/foo_bar.jsp".
      int startIndex = "blackboard.web".length();
      
      // look for a JSP
      for ( int i = stacks.length - 1; i >=0; i-- )
      {
        StackTraceElement stack = stacks[i];
        String fileName = stack.getFileName();
        if ( fileName == null || ! fileName.endsWith("_jsp.java") )
          continue;
        
        String className = stack.getClassName();
        className = className.substring(startIndex);
        className = className.replaceAll("\\.", "/");
        className = className.replaceAll("_jsp$", ".jsp" );
        className = className.replaceAll("_005f", "_");
        className = className.replaceAll("_002d", "-");
        className = className.replaceAll("_002e", ".");
        
        // The instanceof test already fails for null, so the null check adds nothing to the
        // outcome.
        if ( context != null && context instanceof ContextImpl )
        {
          // we have a servlet request, so it is possible to determine the context path and thus the app name
          HttpServletRequest request = ((ContextImpl)context).getRequest();
          if ( request != null )
          {
            // The context path is prefixed, for example "/webapps/x" plus "/..." plus
            // "/admin/foo_bar.jsp".
            StringBuilder buf = new StringBuilder(request.getContextPath());
            buf.append("/...");
            buf.append(className);
            return buf.toString();
          }
        }
        
        return className;
      }
      
      // look for a blackboard class
      for ( int i = stacks.length - 1; i >=0; i-- )
      {
        // When no JSP frame is found, the outermost frame whose class name contains "blackboard."
        // is used instead, reported as "Class:method (Line n)".
        if ( ! stacks[i].getClassName().contains("blackboard.") )
          continue;
        
        StringBuilder buf = new StringBuilder(stacks[i].getClassName());
        buf.append(':');
        buf.append(stacks[i].getMethodName());
        buf.append(" (Line ");
        buf.append(stacks[i].getLineNumber());
        buf.append(")");
        return buf.toString();
      }
      
      // we didn't find anything useful
      return "";
    }
    
    
    private Log getLog()
    {
      // Looks the log up by name on each call. On the first miss it defines the file log; if
      // definition fails or still yields nothing, it falls back to the default log.
      LogService ls = LogServiceFactory.getInstance();
      Log log = ls.getConfiguredLog(LOGNAME);
      if ( log == null )
      {
        try
        {
          ls.defineNewFileLog(LOGNAME, LOGFILE, LogService.Verbosity.DEBUG, false);
          
          log = ls.getConfiguredLog(LOGNAME);
        }
        catch ( Throwable t )
        {
          t.printStackTrace(System.err);
        }
      }
      if ( log == null )
        log = ls.getDefaultLog();
      return log;
    }
  }
  
}
