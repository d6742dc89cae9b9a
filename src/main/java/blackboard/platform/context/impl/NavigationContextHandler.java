/*
 * Supplies the navigation context entries for a request and turns navigation items into parameter
 * maps. resolveKeys loads one item for each nav_bridge request value into the nav_bridge_list
 * entry, then attaches navigation and request-parameter resolvers to the context. getParameterMap
 * reads a bridge item's query string, then overlays values from its parent item's URL for names
 * that are also context attributes. The entitlement and security methods supply nothing.
 */
package blackboard.platform.context.impl;

import blackboard.data.navigation.NavigationItem;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextEntry;
import blackboard.platform.context.ContextHandler;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.EntitlementList;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.SecurityContext;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;
import blackboard.util.resolver.NavigationResolver;
import blackboard.util.resolver.RequestParamterResolver;
import blackboard.util.resolver.Resolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;

/**
 * ContextHandler implementation for all context keys related to
 * supporting navigation.
 */
public class NavigationContextHandler implements ContextHandler
{
  /**
   * 
   * {@inheritDoc}
   * 
   * @see blackboard.platform.context.ContextHandler#resolveKeys(javax.servlet.http.HttpServletRequest, blackboard.persist.BbPersistenceManager)
   */
  @Override
  public List<ContextEntry> resolveKeys(HttpServletRequest request, BbPersistenceManager bpm)
  {
    List<ContextEntry> entries = new LinkedList<ContextEntry>();
    // Exactly one entry is always returned. When the request has no nav_bridge parameter, its
    // value is an empty list rather than null.
    entries.add(new ContextEntry("nav_bridge_list", loadNavigationBridges(request)));

    Resolver.attachResolverToContext(new NavigationResolver(request));
    Resolver.attachResolverToContext(new RequestParamterResolver(request));

    return entries;
  }

  private List<NavigationItem> loadNavigationBridges(HttpServletRequest request)
  {
    try
    {
      List<NavigationItem> bridges = new LinkedList<NavigationItem>();
      NavigationItemDbLoader loader = NavigationItemDbLoader.Default.getInstance();
      // getParameterValues returns null when the parameter is absent. Repeated values keep their
      // order, and duplicates load the same item twice.
      String[] params = request.getParameterValues("nav_bridge");
      if (params != null)
      {
        for (String item : params)
        {
          bridges.add(loader.loadByInternalHandle(item));
        }
      }
      return bridges;
    }
    catch (Exception err)
    {
      // If any one handle fails to load, the items already loaded are dropped. The error is logged
      // and an empty list is returned, so callers never get a partial list or an exception.
      LogServiceFactory.getInstance().logError(err.getMessage(), err);
      return new LinkedList<NavigationItem>();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Entitlements getEffectiveEntitlements(Context ctx)
  {
    return new EntitlementList();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Entitlements getRestrictedEntitlements(Context ctx)
  {
    // Returns null rather than an empty object, unlike the two neighbouring methods.
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<SecurityContext> getSecurityContexts(Context ctx)
  {
    return new ArrayList<SecurityContext>(0);
  }

  /**
   * Utility method to consolidate the process for turning a NavigationItem into a Map of
   * request parameter names and their values.
   * 
   * @param bridge the navigation item to read parameters from
   * @return map of parameter names to their first values
   */
  public static final Map<String, String> getParameterMap(NavigationItem bridge)
  {
    Map<String, String> paramMap = new HashMap<String, String>();
    try
    {
      String bridgeHref = bridge.getRealHref();
      // Without a '?', the bridge adds nothing, and only the parent overlay below can fill the
      // map.
      int index = bridgeHref.indexOf('?');
      if (index != -1)
      {
        bridgeHref = bridgeHref.substring(index + 1);
        // Only the query part is resolved and parsed. For example, tool.jsp?mode=view&id=_5_1
        // gives {mode=view, id=_5_1} when resolution leaves it unchanged.
        String resolved = Resolver.getDefaultResolver().resolve(bridgeHref);
        Map<String, List<String>> parsedParams = UrlUtil.getParameterMapping(resolved);

        // populate into a map of parameter names to String values
        for (Entry<String, List<String>> entry : parsedParams.entrySet())
        {
          // Only the first value of a repeated parameter is kept, so a=1&a=2 maps a to 1.
          paramMap.put(entry.getKey(), entry.getValue().get(0));
        }
      }

      // load the NavigationItem that represents the parent and look for any parameters
      // that also occur in the current context
      NavigationItem parent = NavigationItemDbLoader.Default.getInstance().loadByInternalHandle(bridge.getFamily());
      // Unlike the bridge's href, the parent's whole href is resolved and parsed.
      String resolved = Resolver.getDefaultResolver().resolve(parent.getHref());
      Map<String, List<String>> parsedParams = UrlUtil.getParameterMapping(resolved);
      Context ctx = ContextManagerFactory.getInstance().getContext();
      for (Entry<String, List<String>> entry : parsedParams.entrySet())
      {
        Object value = ctx.getAttribute(entry.getKey());
        if (value != null)
        {
          String paramValue = entry.getValue().get(0);
          // A parent value replaces the bridge's value only when its name is a non-null context
          // attribute and the value is non-empty. For example, bridge course_id=_1_1 and parent
          // course_id=_2_1 give _2_1, while an empty parent value keeps _1_1.
          if (StringUtil.notEmpty(paramValue))
          {
            paramMap.put(entry.getKey(), paramValue);
          }
        }
      }
    }
    catch (KeyNotFoundException err)
    {
    }
    catch (PersistenceException err)
    {
      // A missing parent is swallowed above, and the map built so far is returned. Any other
      // persistence failure is rethrown unchecked as an invalid family code.
      throw new IllegalStateException("Invalid family code for navigation item "
          + bridge.getInternalHandle(), err);
    }
    return paramMap;
  }
}
