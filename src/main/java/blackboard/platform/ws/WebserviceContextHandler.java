/*
 * Connects the web service thread context to the platform's context handling: effective
 * entitlements come from the tool entitlements and restricted entitlements from the ticket
 * entitlements of the current WebserviceContext, while security contexts and key resolution always
 * return empty lists.
 */
package blackboard.platform.ws;

import blackboard.persist.BbPersistenceManager;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextEntry;
import blackboard.platform.context.ContextHandler;
import blackboard.platform.security.EntitlementList;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.SecurityContext;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class WebserviceContextHandler implements ContextHandler
  {

    /**
     * Shared empty results, returned instead of building new objects on each call.
     */
    private static final Entitlements EMPTY_ENTITLEMENTS = new EntitlementList();

    private static final List<SecurityContext> EMPTY_SECURITY_CONTEXTS = new ArrayList<SecurityContext>(
        0);

    private static final List<ContextEntry> EMPTY_CONTEXT_ENTRIES = new LinkedList<ContextEntry>();

    public Entitlements getEffectiveEntitlements(Context ctx)
    {
      // getRawFromThread is used so that asking for entitlements never creates a context; with no
      // context or no tool entitlements the shared empty list is returned.
      WebserviceContext ws = WebserviceContext.getRawFromThread();
      Entitlements ents;
      if(ws != null)
      {
        ents = ws.getToolEntitlements();
      }
      else
      {
        ents = null;
      }
      if(ents == null)
        return EMPTY_ENTITLEMENTS;
      else
        return ents;
    }

    public List<SecurityContext> getSecurityContexts(Context ctx)
    {
      // no security contexts in webservice context
      return EMPTY_SECURITY_CONTEXTS;
    }

    public List<ContextEntry> resolveKeys(HttpServletRequest request, BbPersistenceManager bpm)
    {
      // no keys to resolve in webservice context
      return EMPTY_CONTEXT_ENTRIES;
    }

    /**
     * Unlike getEffectiveEntitlements, returns null rather than an empty list when there is no
     * context or the ticket switch is off.
     */
    public Entitlements getRestrictedEntitlements(Context ctx)
    {
      Entitlements ents = null;

      WebserviceContext ws = WebserviceContext.getRawFromThread();
      if(ws != null)
      {
        ents = ws.getTicketEntitlements();
      }

      return ents;
    }
  }
