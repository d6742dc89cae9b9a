/*
 * Turns discussion board request parameters into context entries. resolveKeys runs four loaders in
 * a fixed order, for forum_id, message_id, thread_id and conf_id, each appending to one shared
 * list. When a loader finds its parameter and loads the object, it attaches a resolver for it and
 * adds two entries: the loaded id and the object. An empty parameter or a failed load adds
 * nothing. The entitlement and security methods contribute nothing of their own.
 */
package blackboard.platform.context.impl;

import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.datamanager.ConferenceManager;
import blackboard.data.discussionboard.datamanager.DiscussionBoardManager;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.discussionboard.ForumDbLoader;
import blackboard.persist.discussionboard.MessageDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextEntry;
import blackboard.platform.context.ContextHandler;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.EntitlementList;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.SecurityContext;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;
import blackboard.util.resolver.ConferenceResolver;
import blackboard.util.resolver.ForumResolver;
import blackboard.util.resolver.MessageResolver;
import blackboard.util.resolver.Resolver;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class DiscussionboardContextHandlerImpl implements ContextHandler {

  @Override
  public List<ContextEntry> resolveKeys(HttpServletRequest request, BbPersistenceManager bpm) {
    // Entries appear in loader order; for example, a request whose forum_id and thread_id both
    // load yields forum_id, forum, thread_id, thread.
    List<ContextEntry> ceList = new ArrayList<ContextEntry>();
    loadForum(request, bpm, ceList);
    loadMessage(request, bpm, ceList);
    loadParentMessage(request, bpm, ceList);
    loadConference(request, bpm, ceList);
    return ceList;
  }

  private void loadForum(HttpServletRequest request, BbPersistenceManager bpm, List<ContextEntry>  ceList) {
    // An absent or empty parameter skips the lookup entirely, leaving forumInContext null.
    String forumPkStr = UrlUtil.getRequestParameter(request, "forum_id");
    Forum forumInContext = null;
    if (StringUtil.notEmpty(forumPkStr)) {
      Id forumId = Id.UNSET_ID;
      try {
        // A key string that cannot become an Id makes generateId throw, and the load can throw
        // too; either is caught below and logged at info, no entries are added, and the remaining
        // loaders still run.
        forumId = bpm.generateId(Forum.DATA_TYPE, forumPkStr);
        forumInContext = ForumDbLoader.Default.getInstance().loadById(forumId);
      } catch (Exception e) {
        LogServiceFactory.getInstance().logInfo("Error loading forum from context parameter: " + forumPkStr, e);
      }
    }
    if (null != forumInContext) {
      // The resolver is attached only once the forum has loaded, and before its entries are added.
      Resolver.attachResolverToContext(new ForumResolver(forumInContext));
      // The id entry comes from the loaded object, not from the raw parameter text.
      ceList.add(new ContextEntry("forum_id", forumInContext.getId()));
      ceList.add(new ContextEntry("forum", forumInContext));
    }
  }

  private void loadMessage(HttpServletRequest request, BbPersistenceManager bpm, List<ContextEntry>  ceList) {
    String messagePkStr = UrlUtil.getRequestParameter(request, "message_id");
    Message messageInContext = null;
    if (StringUtil.notEmpty(messagePkStr)) {
      Id messageId = Id.UNSET_ID;
      try {
        messageId = bpm.generateId(Message.DATA_TYPE, messagePkStr);
        messageInContext = MessageDbLoader.Default.getInstance().loadById(messageId);
      } catch (Exception e) {
        LogServiceFactory.getInstance().logInfo("Error loading message from context parameter: " + messagePkStr, e);
      }
    }
    if (null != messageInContext) {
      // When message_id and thread_id both load, two MessageResolver instances are attached, the
      // message's first.
      Resolver.attachResolverToContext(new MessageResolver(messageInContext));
      ceList.add(new ContextEntry("message_id", messageInContext.getId()));
      ceList.add(new ContextEntry("message", messageInContext));
    }
  }

  private void loadParentMessage(HttpServletRequest request, BbPersistenceManager bpm, List<ContextEntry>  ceList) {
    // thread_id also names a message and loads through the same Message loader, but its entries
    // use the keys thread_id and thread, so they stay separate from message_id and message.
    String messagePkStr = UrlUtil.getRequestParameter(request, "thread_id");
    Message messageInContext = null;
    if (StringUtil.notEmpty(messagePkStr)) {
      Id messageId = Id.UNSET_ID;
      try {
        messageId = bpm.generateId(Message.DATA_TYPE, messagePkStr);
        messageInContext = MessageDbLoader.Default.getInstance().loadById(messageId);
      } catch (Exception e) {
        LogServiceFactory.getInstance().logInfo("Error loading parent message from context parameter: " + messagePkStr, e);
      }
    }
    if (null != messageInContext) {
      Resolver.attachResolverToContext(new MessageResolver(messageInContext));
      ceList.add(new ContextEntry("thread_id", messageInContext.getId()));
      ceList.add(new ContextEntry("thread", messageInContext));
    }
  }

  private void loadConference(HttpServletRequest request, BbPersistenceManager bpm, List<ContextEntry>  ceList) {
    String conferencePkStr = UrlUtil.getRequestParameter(request, "conf_id");
    Conference conferenceInContext = null;
    if (StringUtil.notEmpty(conferencePkStr)) {
      Id conferenceId = Id.UNSET_ID;
      try {
        conferenceId = bpm.generateId(Conference.DATA_TYPE, conferencePkStr);
        // Conferences load through the discussion board conference manager rather than a DbLoader.
        ConferenceManager cm = DiscussionBoardManager.getConferenceManager();
        conferenceInContext = cm.loadById(conferenceId);
      } catch (Exception e) {
        LogServiceFactory.getInstance().logInfo("Error loading conference from context parameter: " + conferencePkStr, e);
      }
    }
    if (null != conferenceInContext) {
      Resolver.attachResolverToContext(new ConferenceResolver(conferenceInContext));
      ceList.add(new ContextEntry("conf_id", conferenceInContext.getId()));
      ceList.add(new ContextEntry("conference", conferenceInContext));
    }
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.context.ContextHandler#getEffectiveEntitlements(blackboard.platform.context.Context)
   * Returns an empty entitlement list rather than null. */
  @Override
  public Entitlements getEffectiveEntitlements(Context ctx)
  {
	EntitlementList entitlements = new EntitlementList();

    return entitlements;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.context.ContextHandler#getSecurityContexts(blackboard.platform.context.Context)
   */
  @Override
  public List<SecurityContext> getSecurityContexts(Context ctx)
  {
    // return an empty list instead of null
    return new ArrayList<SecurityContext>();
  }
  
  @Override
  public Entitlements getRestrictedEntitlements(Context ctx)
  {
    // Unlike the two methods above, this returns null rather than an empty value, so callers have
    // to allow for null.
    return null;
  }

}
