/*
 * Loads, saves and deletes discussion forums, and adds logic around them. Loading, saving and
 * deleting are handed to the forum loader and persister singletons. Forum options live as
 * key/value registry rows: loadPropertiesById and saveProperties map them to and from a
 * ForumProperties object, with booleans stored as "Y" or "N". Per-user admin and blocked flags are
 * written to UserForumSettings rows, and group checks go from forum to conference owner to group
 * membership. Subscription email runs sendSubscriptionEmails → prepareSubscriptionEmails →
 * createEmail, which gathers forum and thread subscribers and builds one BCC mail for each
 * published message.
 */
package blackboard.data.discussionboard.datamanager.impl;

import blackboard.base.BbEnum;
import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.GroupMembership;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.ForumProperties;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.data.discussionboard.datamanager.DiscussionboardException;
import blackboard.data.discussionboard.datamanager.ForumManager;
import blackboard.data.discussionboard.datamanager.ForumManagerEx;
import blackboard.data.discussionboard.datamanager.MessageManager;
import blackboard.data.discussionboard.datamanager.MessageManagerFactory;
import blackboard.data.registry.ForumRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.data.registry.RegistryEntry;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.GroupMembershipDbLoader;
import blackboard.persist.discussionboard.ForumDbLoader;
import blackboard.persist.discussionboard.ForumDbPersister;
import blackboard.persist.discussionboard.UserForumSettingsDbLoader;
import blackboard.persist.discussionboard.UserForumSettingsDbPersister;
import blackboard.persist.discussionboard.UserMsgStateDbLoader;
import blackboard.persist.discussionboard.impl.MessageTagDAO;
import blackboard.persist.registry.ForumRegistryEntryDbLoader;
import blackboard.persist.registry.ForumRegistryEntryDbPersister;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserEmailView;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.email.BbMail;
import blackboard.platform.email.BbMailManagerFactory;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.DiscussionBoardFileManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.tagging.Tag;
import blackboard.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @see blackboard.data.discussionboard.datamanager.ForumManager
 */
public class ForumManagerImpl implements ForumManagerEx {

  /**
   * Returns an instance of this manager
   *
   * @return ForumManager
   */
  public static ForumManager getInstance() {
    // A new instance is returned on every call; the class keeps no fields, so instances share no
    // state.
    return new ForumManagerImpl();
  }

  // ----- PersistentObject Interfaces -----

  /**
   * save/update
   *
   */
  public void save(Forum forum) throws PersistenceException, ValidationException {
    // Persisting comes first so the forum has its stored id when the embedded-resource link is
    // registered below; the conference is then loaded only to find the course id that link needs.
    ForumDbPersister.Default.getInstance().persist(forum);
    // get the conference to get the course id
    Conference conf = new ConferenceManagerImpl().loadById(forum.getConferenceId());
    // register embedded file resource
    ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().registerEmbeddedResourceLink(conf.getCourseId(), forum.getId(), forum.getDescription());
  }

  /**
   * Deletes the given Forum object
   *
   * @param forum the Forum object to delete
   * @throws PersistenceException
   */
  public void delete(Forum forum) throws PersistenceException {
    // A null forum is ignored silently rather than raising an error, unlike deleteById, which
    // passes its id straight to the persister.
    if ( forum == null ) {
      return;
    }
    ForumDbPersister.Default.getInstance().deleteById(forum.getId());
  }

  /**
   * deleteById
   *
   */
  public void deleteById(Id forumId) throws PersistenceException, KeyNotFoundException {
    ForumDbPersister.Default.getInstance().deleteById(forumId);
  }

  
  /**
   * Removes every forum of one conference in a single persister call rather than loading and
   * deleting each forum.
   */
  public void deleteByConferenceId (Id conferenceId) throws PersistenceException, KeyNotFoundException{
    ForumDbPersister.Default.getInstance().deleteByConferenceId(conferenceId);
  }
  
  /**
   * update
   *
   */
  public void update(Forum forum) throws PersistenceException, ValidationException {
    // Uses the same persist call as save but skips the conference lookup and the embedded-resource
    // registration, so description links are not re-registered here.
    ForumDbPersister.Default.getInstance().persist(forum);
  }


  // ----- Additional APIs -----

  /**
   * loadByConferenceId
   *
   */
  public List<Forum> loadByConferenceId(Id conferenceId) throws PersistenceException, KeyNotFoundException {
    return ForumDbLoader.Default.getInstance().loadByConferenceId(conferenceId);
  }


  /**
   * Two steps: the course id is resolved to its conference id, then the forums are loaded by
   * conference as in loadByConferenceId.
   */
  public List<Forum> loadByCourseId(Id courseId) throws PersistenceException, KeyNotFoundException {
    Id conf_id = new ConferenceManagerImpl().getConferenceIdFromCourseId(courseId);
    return loadByConferenceId(conf_id);
  }

  /**
   * loadById
   *
   */
  public Forum loadById(Id forumId) throws PersistenceException, KeyNotFoundException {
    return ForumDbLoader.Default.getInstance().loadById(forumId);
  }

  /**
   * setForumAdminByUsernames
   *
   */
  public void setForumAdminByUsernames(Id forumId, String[] usernames, boolean isAdmin)
      throws PersistenceException, KeyNotFoundException, ValidationException {

    // The loop upserts one settings row per user and persists it at once, so if a later lookup
    // fails, the users already handled stay saved.
    UserForumSettings ufs = null;
    for ( String username : usernames ) {
      // The strings are matched as batch UIDs, not user names, whatever the parameter is called.
      User user = UserDbLoader.Default.getInstance().loadByBatchUid(username);
      try {
        // A missing row surfaces as KeyNotFoundException; it is turned into null so the branch
        // below creates a fresh row for this forum and user.
        ufs = UserForumSettingsDbLoader.Default.getInstance().loadByForumIdAndUserId(forumId, user.getId());
      } catch ( KeyNotFoundException ke ) {
        ufs = null;
      }
      if ( ufs == null ) {
        ufs = new UserForumSettings();
        ufs.setForumId(forumId);
        ufs.setUserId(user.getId());
      }
      // Only the admin flag is changed; a loaded row keeps its other settings, such as the forum
      // role.
      ufs.setAdminInd(isAdmin);
      UserForumSettingsDbPersister.Default.getInstance().persist(ufs);
    }
  }

  /**
   * setBlockUsersByUsernames
   *
   */
  public void setBlockUsersByUsernames(Id forumId, String[] usernames, boolean isBlock)
      throws PersistenceException, KeyNotFoundException, ValidationException {

    // Same load-or-create pattern as setForumAdminByUsernames, but it changes the forum role
    // instead of the admin flag.
    UserForumSettings ufs = null;
    for ( String username : usernames ) {
      User user = UserDbLoader.Default.getInstance().loadByBatchUid(username);
      try {
        ufs = UserForumSettingsDbLoader.Default.getInstance().loadByForumIdAndUserId(forumId, user.getId());
      } catch ( KeyNotFoundException ke ) {
        ufs = null;
      }
      if ( ufs == null ) {
        ufs = new UserForumSettings();
        ufs.setForumId(forumId);
        ufs.setUserId(user.getId());
      }
      // With isBlock false a blocked user gets the default role back; any other role is left as
      // it was, and a missing settings row is still created and saved.
      if ( isBlock ) {
        ufs.setForumRole(UserForumSettings.ForumRole.BLOCKED);
      } else if ( ufs.getForumRole() == UserForumSettings.ForumRole.BLOCKED ) {
        ufs.setForumRole(UserForumSettings.ForumRole.DEFAULT);
      }
      UserForumSettingsDbPersister.Default.getInstance().persist(ufs);
    }
  }

  /**
   * loadWithStatusByConferenceId
   *
   */
  public List<Forum> loadWithStatusByConferenceId(Id conferenceId, Id userId) throws PersistenceException, KeyNotFoundException {
    // Hands the user id to the loader, which returns the conference's forums with status for that
    // user.
    return ForumDbLoader.Default.getInstance().loadForumsByConferenceIdWithStatus(conferenceId, userId);
  }

  /**
   * Missing registry rows do not fail; each property falls back to a default, mostly FALSE through
   * getBooleanRegistryValue.
   */
  public ForumProperties loadPropertiesById(Id forumId) throws PersistenceException, KeyNotFoundException {
    //actually loads all properties that we can think of
    Registry fr = ForumRegistryEntryDbLoader.Default.getInstance().loadRegistryByForumId(forumId);
    ForumProperties fp = new ForumProperties();
    fp.setForumId(forumId);
    //Boolean/String-based properties
    RegistryEntry tmp_entry = fr.getEntry("ALLOW_ANONYMOUS");
    fp.setAllowAnonymous(getBooleanRegistryValue(tmp_entry));
    tmp_entry = fr.getEntry("ALLOW_ATTACHMENT");
    fp.setAllowAttachment(getBooleanRegistryValue(tmp_entry));
    tmp_entry = fr.getEntry("ALLOW_CREATE");
    fp.setAllowCreate(getBooleanRegistryValue(tmp_entry));
    tmp_entry = fr.getEntry("ALLOW_DELETE");
    fp.setAllowDelete(getBooleanRegistryValue(tmp_entry));
    tmp_entry = fr.getEntry("ALLOW_DELETE_TREE");
    fp.setAllowDeleteTree(getBooleanRegistryValue(tmp_entry));
    tmp_entry = fr.getEntry("ALLOW_EDIT");
    fp.setAllowEdit(getBooleanRegistryValue(tmp_entry));
    tmp_entry = fr.getEntry("ALLOW_FORUM_GRADING");
    fp.setAllowForumGrading(getBooleanRegistryValue(tmp_entry));
    tmp_entry = fr.getEntry("ALLOW_FORUM_SUBSCRIBE");
    fp.setAllowForumSubscribe(getBooleanRegistryValue(tmp_entry));
    tmp_entry = fr.getEntry("ALLOW_MEMBER_RATE");
    fp.setAllowMemberRate(getBooleanRegistryValue(tmp_entry));
    tmp_entry = fr.getEntry("ALLOW_MESSAGE_TAGGING");
    fp.setAllowMessageTagging(getBooleanRegistryValue(tmp_entry));
    tmp_entry = fr.getEntry("ALLOW_QUOTE");
    // Unlike the other flags, quoting defaults to TRUE when the row or its value is missing; a
    // stored "N" still gives FALSE.
    fp.setAllowQuote((tmp_entry == null || tmp_entry.getValue() == null) ? Boolean.TRUE : getBooleanRegistryValue(tmp_entry));
    tmp_entry = fr.getEntry("ALLOW_THREAD_ALIGNMENTS");
    fp.setAllowThreadAlignments(getBooleanRegistryValue(tmp_entry));
    tmp_entry = fr.getEntry("ALLOW_THREAD_GRADING");
    fp.setAllowThreadGrading(getBooleanRegistryValue(tmp_entry));
    tmp_entry = fr.getEntry("ALLOW_SUBSCRIBE");
    fp.setAllowThreadSubscribe(getBooleanRegistryValue(tmp_entry));
    tmp_entry = fr.getEntry("ANONYMOUS_USER");
    // Without a stored value the resource key "anonymous.label" is used as the anonymous display
    // name.
    fp.setAnonymousUser((tmp_entry == null || tmp_entry.getValue() == null) ? "anonymous.label" : tmp_entry.getValue());
    tmp_entry = fr.getEntry("ENFORCE_MODERATION");
    fp.setEnforceModeration(getBooleanRegistryValue(tmp_entry));
    //forum grade
    if ( fp.getAllowForumGrading() )
    {
    	// The grade handle is read only when forum grading is on; otherwise the property is left
    	// unset even if a row exists.
    	tmp_entry = fr.getEntry("FORUM_GRADE_HANDLE");
    	fp.setForumGradeLineitemPk(tmp_entry == null ? null : tmp_entry.getValue());
    }
    tmp_entry = fr.getEntry("INCLUDE_MESSAGE_IN_SUBSCRIPTION");
    fp.setIncludeMessageInSubscription(getBooleanRegistryValue(tmp_entry));
    return fp;
  }

  
  /**
   * Each property is written as its own registry row through setForumProperty, so every call loads
   * or creates, then persists, one row.
   */
  public void saveProperties(ForumProperties fp) throws PersistenceException, ValidationException {
    //Store booleans as Y or N
    setForumProperty("ALLOW_ANONYMOUS", fp.getAllowAnonymous() ? "Y" : "N", fp.getForumId());
    setForumProperty("ALLOW_ATTACHMENT", fp.getAllowAttachment() ? "Y" : "N", fp.getForumId());
    setForumProperty("ALLOW_CREATE", fp.getAllowCreate() ? "Y" : "N", fp.getForumId());
    setForumProperty("ALLOW_DELETE", fp.getAllowDelete() ? "Y" : "N", fp.getForumId());
    setForumProperty("ALLOW_DELETE_TREE", fp.getAllowDeleteTree() ? "Y" : "N", fp.getForumId());
    setForumProperty("ALLOW_EDIT", fp.getAllowEdit() ? "Y" : "N", fp.getForumId());
    setForumProperty("ALLOW_FORUM_GRADING", fp.getAllowForumGrading() ? "Y" : "N", fp.getForumId());
    setForumProperty("ALLOW_FORUM_SUBSCRIBE", fp.getAllowForumSubscribe() ? "Y" : "N", fp.getForumId());
    setForumProperty("ALLOW_MEMBER_RATE", fp.getAllowMemberRate() ? "Y" : "N", fp.getForumId());
    setForumProperty("ALLOW_MESSAGE_TAGGING", fp.getAllowMessageTagging() ? "Y" : "N", fp.getForumId());
    setForumProperty("ALLOW_QUOTE", fp.getAllowQuote() ? "Y" : "N", fp.getForumId());
    setForumProperty("ALLOW_THREAD_ALIGNMENTS", fp.getAllowThreadAlignments() ? "Y" : "N", fp.getForumId());
    setForumProperty("ALLOW_THREAD_GRADING", fp.getAllowThreadGrading() ? "Y" : "N", fp.getForumId());
    setForumProperty("ALLOW_SUBSCRIBE", fp.getAllowThreadSubscribe() ? "Y" : "N", fp.getForumId());
    // A null anonymous name is stored as "anonymous.label", the same default loadPropertiesById
    // uses for a missing row.
    setForumProperty("ANONYMOUS_USER", fp.getAnonymousUser() == null ? "anonymous.label" : fp.getAnonymousUser(), fp.getForumId());
    setForumProperty("ENFORCE_MODERATION", fp.getEnforceModeration() ? "Y" : "N", fp.getForumId());
    // Written as is, with no Y/N mapping or default, unlike the other keys.
    setForumProperty("FORUM_GRADE_HANDLE", fp.getForumGradeLineitemPk(), fp.getForumId());
    setForumProperty("INCLUDE_MESSAGE_IN_SUBSCRIPTION", fp.getIncludeMessageInSubscription() ? "Y" : "N", fp.getForumId());
  }

  /**
   * Only "Y" in any letter case gives TRUE; for example "y" gives TRUE, while "N", "yes", a null
   * value or a null entry all give FALSE.
   */
  private Boolean getBooleanRegistryValue(RegistryEntry re) {
    if ( re != null ) {
      String value = re.getValue();
      if ( value == null ) {
        return Boolean.FALSE;
      }
      if ( value.equalsIgnoreCase("Y") ) {
        return Boolean.TRUE;
      }
      return Boolean.FALSE;
    }
    return Boolean.FALSE;
  }

  /**
   * Upserts one registry row: the existing row is loaded, or a new one is built when loading
   * throws.
   */
  public void setForumProperty(String key, String value, Id forumId) throws PersistenceException, ValidationException {
    ForumRegistryEntryDbLoader fr_loader = ForumRegistryEntryDbLoader.Default.getInstance();
    ForumRegistryEntryDbPersister fr_persister = ForumRegistryEntryDbPersister.Default.getInstance();
    ForumRegistryEntry fre = null;
    try {
      // Any PersistenceException from this load is treated as a missing row.
      fre = fr_loader.loadByKeyAndForumId(key, forumId);
    } catch ( PersistenceException e ) {
      //expected if it hasn't been initialized yet
      fre = new ForumRegistryEntry();
      fre.setKey(key);
      fre.setForumId(forumId);
      // This return does not skip the finally block, so the new entry still gets its value and is
      // persisted.
      return;
    } finally {
      // runs for both the loaded and the newly created entry
      fre.setValue(value);
      fr_persister.persist(fre);
    }
  }
  
  /**
   * Returns null when loading throws PersistenceException, so callers cannot tell a missing row
   * from a failed lookup.
   */
  public String getForumProperty(String key, Id forumId) throws PersistenceException{
    ForumRegistryEntryDbLoader fr_loader = ForumRegistryEntryDbLoader.Default.getInstance();
    ForumRegistryEntry fre = null;
    try {
        fre = fr_loader.loadByKeyAndForumId(key, forumId);
    } catch ( PersistenceException e ) {
        return null;
    }
    return fre.getValue();
  }
  
  /**
   * Gives three results: null when no row can be loaded, TRUE for a stored "Y" in any case, FALSE
   * for any other value.
   */
  public Boolean getForumPropertyBoolean(String key, Id forumId) throws PersistenceException{
      ForumRegistryEntryDbLoader fr_loader = ForumRegistryEntryDbLoader.Default.getInstance();
      ForumRegistryEntry fre = null; 
      try {
          fre = fr_loader.loadByKeyAndForumId(key, forumId);
      } catch ( PersistenceException e ) {
          return null;
      }
      return getBooleanRegistryValue(fre);
  }


  public void reposition(Id forumId, int position) throws PersistenceException, KeyNotFoundException {
    ForumDbPersister.Default.getInstance().reposition(forumId, position);
  }

  public ConferenceOwner.OwnerType getConferenceOwnerType(Forum f) throws PersistenceException {
    return getConferenceOwnerType(f, null);
  }

  /**
   * A conference passed in is used directly and saves a database load; otherwise one is loaded
   * only when the forum's conference id is non-null and set.
   */
  public ConferenceOwner.OwnerType getConferenceOwnerType(Forum f, Conference c) throws PersistenceException {
    // The empty default flows to the StringUtil.notEmpty check below, so an unset id or a missing
    // owner yields null, not an exception.
    String name = "";
    if ( c == null ) {
      Id conf_id = f.getConferenceId();
      ConferenceManagerImpl confMgrImpl = new ConferenceManagerImpl();
      if ( (null != conf_id) && conf_id.isSet() ) {
        Conference conf = confMgrImpl.loadById(conf_id);
        if ( conf.getOwner() != null ) {
          name = conf.getOwner().getOwnerName().toFieldName();
        }
      }
    } else {
      if ( c.getOwner() != null ) {
        name = c.getOwner().getOwnerName().toFieldName();
      }
    }
    if ( StringUtil.notEmpty(name) ) {
      // The owner name is reduced to its field name and mapped back to the OwnerType enum.
      return (ConferenceOwner.OwnerType) BbEnum.fromFieldName(name, ConferenceOwner.OwnerType.class);
    } else {
      return null;
    }
  }

  /**
   * Returns the owning group id only when the forum's conference is owned by a group; course-owned
   * conferences, missing owners and load failures all give null.
   */
  public Id getGroupId(Forum f) {
    Id conf_id = f.getConferenceId();
    ConferenceManagerImpl confMgrImpl = new ConferenceManagerImpl();
    try {
      Conference conf = confMgrImpl.loadById(conf_id);
      if ( conf.getOwner() == null || !ConferenceOwner.OwnerType.GROUP.equals(conf.getOwner().getOwnerName()) )
      {
        return null;
      }
      return conf.getOwner().getOwnerId();
    } catch ( PersistenceException e ) {
      return null;
    }
  }

  /**
   * Determine if a user is a member of the group that owns the given forum.
   * @param f the forum
   * @param cm the user's course membership
   * @return true if the user belongs to the owning group
   */
  public boolean isUserInGroup(Forum f, CourseMembership cm) {
    // A forum not owned by a group gives false before any membership lookup.
    Id g_id = getGroupId(f);
    if ( g_id == null )
    {
      return false;
    }
    try {
      GroupMembershipDbLoader gm_loader = GroupMembershipDbLoader.Default.getInstance();
      // Checks the course membership's user against the group; the membership's course is not
      // used.
      GroupMembership gm = gm_loader.loadByGroupAndUserId(g_id, cm.getUserId());
      if ( gm == null ) {
        return false;
      }
    } catch ( KeyNotFoundException ke ) {
      // A missing membership is a plain no and is not logged; other persistence failures below are
      // logged and also give false.
      return false;
    } catch ( PersistenceException e ) {
      LogServiceFactory.getInstance().logError("Error loading object from database.", e);
      return false;
    }
    return true;
  }

  /**
   * Same membership check as the forum-based overload, but the caller supplies the group id
   * directly, and a null group id gives false.
   */
  public boolean isUserInGroup(Id groupId, Id userId) {

    if ( groupId == null ) {
      return false;
    }
    try {
      GroupMembershipDbLoader gm_loader = GroupMembershipDbLoader.Default.getInstance();
      GroupMembership gm = gm_loader.loadByGroupAndUserId(groupId, userId);
      if ( gm == null ) {
        return false;
      }
    } catch ( KeyNotFoundException ke ) {
      return false;
    } catch ( PersistenceException e ) {
      LogServiceFactory.getInstance().logError("Error loading object from database.", e);
      return false;
    }
    return true;
  }

  public Id copy(Id s_forum_id, Id t_conference_id, boolean ifCopyAll, boolean copyAlignments, String session_id, String forum_name) throws PersistenceException {
    // Passes all options and the session id to the loader's single-forum copy and returns the id
    // it reports.
    return ForumDbLoader.Default.getInstance().forumSingleCopy(s_forum_id, t_conference_id, ifCopyAll, copyAlignments, session_id, forum_name);
  }


  /**
   * loadMessageCount
   *
   */
  public List<Conference> loadMessageCount(Id forum_id, Id thread_id) throws PersistenceException {
    return ForumDbLoader.Default.getInstance().MsgCountByForumIdOrThreadId(forum_id, thread_id);
  }


  /**
   * get a list of tags for the forum
   */
  public List<Tag> loadForumMessageTags(Id forumId){
    // A new DAO is created for each call.
    MessageTagDAO dao = new MessageTagDAO();
    return dao.loadTagsByForumId(forumId);
  }
  
  //build list of users subscribed to a particular thread.
  private List<UserEmailView> loadUsersSubscribedToThread(Id topMessageInThreadId) {
    // Any exception is logged at info level and the list built so far is returned, so a failure
    // yields a partial or empty list, never an error.
    List<UserEmailView> userList = new ArrayList<UserEmailView>();
    try {
      List<UserMsgState> umsList = UserMsgStateDbLoader.Default.getInstance().loadSubscribedByMsgMainId(topMessageInThreadId);
      for ( int i = 0; i < umsList.size(); i++ ) {
        UserMsgState ums = umsList.get(i);
        UserEmailView user = new UserEmailView(ums.getUser());
        userList.add(user);
      }
    } catch ( Exception e1 ) {
      LogServiceFactory.getInstance().logInfo("user message states could not be loaded for message " + topMessageInThreadId.toExternalString(), e1);
    }
    return userList;
  }

  // build list of users subscribed to a particular forum
  private List<UserEmailView> loadUsersSubscribedToForum(Id forumId) {
    List<UserEmailView> userList = new ArrayList<UserEmailView>();
    try {
      List<UserForumSettings> umsList = UserForumSettingsDbLoader.Default.getInstance().loadSubscribedByForumId(forumId);
      for ( int i = 0; i < umsList.size(); i++ ) {
        UserForumSettings ums = umsList.get(i);
        // Settings rows without a loaded user are skipped, so they add no recipient.
        User user = ums.getUser();
        if ( user != null ) {
          UserEmailView uev = new UserEmailView(user);
          userList.add(uev);
        }
      }
    } catch ( Exception e1 ) {
      LogServiceFactory.getInstance().logInfo("user message states could not be loaded for forum " + forumId.toExternalString(), e1);
    }
    return userList;
  }
  
  //create the subscription email
  private BbMail createEmail(List<UserEmailView> subscribers, String emailUrl, Forum forum, Message message, Course course) throws KeyNotFoundException, PersistenceException {
    // Reads the forum's cached properties; prepareSubscriptionEmails loads them first when
    // missing, which is the path that reaches here.
    ForumProperties fp = forum.getProperties();
    String forumTitle = forum.getTitle();
    String prefixSubject = forumTitle;
    String toAlias = "";
    BbResourceBundle dbBundle = BundleManagerFactory.getInstance().getBundle("discussion_board");
    // With a course, the subject prefix is the course title and the To alias is the course id;
    // without one, the forum title and a bundle alias are used.
    if ( null != course ) {
      prefixSubject = course.getTitle();
      toAlias = course.getCourseId();
    } else {
      toAlias = dbBundle.getString("subscription.mail.alias");
    }
    String subject = dbBundle.getString("subscription.mail.subject", prefixSubject, message.getSubject());
    // email with From field set to manager, no reply to
    User manager = UserDbLoader.Default.getInstance().loadByUserName("Administrator");
    BbMail subMail = BbMailManagerFactory.getInstance().createMessage();
    subMail.setFrom(manager);
    subMail.addBccUsers(subscribers);
    subMail.setRecipientAlias(toAlias);
    subMail.setSubject(subject);
    subMail.doNotBccSender();
    if ( fp.getIncludeMessageInSubscription() ) {
      String body = dbBundle.getString("subscription.mail.bodyContained", message.getPostedName(), emailUrl);
      FormattedText msgBody = message.getBody();
      // Message text and embedded files are added only when the body has text; an empty body gives
      // just the template line with poster name and URL.
      if ( null != msgBody && msgBody.getText().length() > 0 ) {
        body += "\n\n" + msgBody.getText();
        DiscussionBoardFileManager dMgr = (DiscussionBoardFileManager) FileSystemServiceFactory.getInstance().getFileManager(Message.DATA_TYPE);
        try {
          // With no course in context the unset id is used to find the message's file directory.
          Id courseIdObj = (course != null ? course.getId() : Id.UNSET_ID);
          // Files are attached from the "embedded" subfolder of the message's root directory.
          File dbDirectory = new File(dMgr.getRootDirectory(courseIdObj, message.getId()), "embedded");
          if ( dbDirectory.exists() ) {
            File[] files = dbDirectory.listFiles();
            if ( files.length > 0 ) {
              for (File f: files) {
                subMail.addAttachment( f.getAbsolutePath(), f.getName());
              }
            } //attached embedded files
          }
        } catch ( Exception e ) {
          // Attachment problems are logged and the email is still sent, just without some or all
          // of the files.
          LogServiceFactory.getInstance().logError("Could not attach VTBE files for message to subscription email.", e);
        }
      }
      subMail.setBody(body);
    } else {
      // Short form: a template naming poster, forum and subject, then the URL and a footer, each
      // separated by a blank line.
      String body = dbBundle.getString("subscription.mail.body", message.getPostedName(), forumTitle, message.getSubject());
      String footer = dbBundle.getString("subscription.mail.footer");
      body = body + "\n\n" + emailUrl + "\n\n" + footer;
      subMail.setBody(body);
    }
    return subMail;
  }

  // build the subscription email for a published message, or null if nobody is subscribed
  protected BbMail prepareSubscriptionEmails(String emailUrl, Message message, Forum forum, Course course) throws KeyNotFoundException, PersistenceException {
    BbMail subMail = null;
    if ( forum != null ) {
      ForumProperties fp = forum.getProperties();
      if ( (null == fp) ) {
        fp = loadPropertiesById(forum.getId());
        forum.setProperties(fp);
      }
      if ( message != null) {
        // Only published messages trigger mail; for any other lifecycle the method returns null.
        if ( message.getLifecycle().equals(Message.MessageLifecycle.PUBLISHED)) {
          // Forum and thread subscribers are appended without deduplication, so a user subscribed
          // both ways appears twice in this list. Example: forum subscribe on with 2 subscribers
          // and thread subscribe off gives size 2 and one email; both flags off gives size 0 and
          // null.
          List<UserEmailView> subscribers = new ArrayList<UserEmailView>();
          if ( null != fp && fp.getAllowForumSubscribe() ) {
            subscribers.addAll(loadUsersSubscribedToForum(forum.getId()));
          }
          if ( null != fp && fp.getAllowThreadSubscribe() ) {
            MessageManager m = MessageManagerFactory.getMessageManagerInstance();
            // Thread subscriptions are stored on the thread's top message, so the posted reply is
            // mapped to its top thread first.
            Message topThread = m.loadTopThreadById(message.getId());
            subscribers.addAll(loadUsersSubscribedToThread(topThread.getId()));
          }
          if ( subscribers.size() > 0 ) {
            subMail = createEmail(subscribers, emailUrl, forum, message, course);
          }
        } //lifecycle published
      } //have message
    } //have forum
    return subMail;
  }

  /**
   * send subscription emails
   *
   * @param replyMessage - newly posted message
   */
  public void sendSubscriptionEmails(String emailUrl, Message replyMessage, Forum forum) {
    try {
      // The course comes from the current request context and may be null; createEmail then uses
      // the forum title and the default alias.
      Context ctx = ContextManagerFactory.getInstance().getContext();
      Course course = ctx.getCourse();
      BbMail subMail = prepareSubscriptionEmails(emailUrl, replyMessage, forum, course);
      if ( null != subMail ) {
        // One mail with all subscribers in BCC is sent; a null result means nothing to send.
        subMail.send();
      }
    } catch ( Exception e ) {
      BbResourceBundle dbBundle = BundleManagerFactory.getInstance().getBundle("discussion_board");
      // Every failure, including lookup or send errors, is wrapped in DiscussionboardException
      // with a localized message; the method declares no checked exceptions, so that exception is
      // unchecked.
      throw new DiscussionboardException(dbBundle.getString("subscription.mail.error"), e);
    }
  }
}
