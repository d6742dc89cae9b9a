/*
 * Collects the string names the forum code uses for its XML fields, on top of those it inherits
 * from CommonXmlDef. The interface has no methods. A class that implements or refers to it gets
 * these constants, and each value repeats the text after the STR_XML_ prefix in upper case, with
 * one exception.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * Interfaces are implicitly abstract and their fields implicitly public static final, so those
 * modifiers change nothing. If CommonXmlDef declares a field with the same name, the one here
 * hides it for access through ForumXmlDef.
 */
public abstract interface ForumXmlDef extends CommonXmlDef
{
  /**
   * Each value is a string literal and so a compile-time constant; Java copies such constants into
   * the classes that use them, so after a value changes those classes must be recompiled to pick
   * it up. String comparison is case-sensitive, so the exact upper-case text matters.
   */
  public static final String STR_XML_TITLE = "TITLE";
  public static final String STR_XML_NEWMESSAGELISTINGFG = "NEWMESSAGELISTINGFG";
  public static final String STR_XML_OLDMESSAGELISTINGFG = "OLDMESSAGELISTINGFG";
  /**
   * Names ending in FG and BG occur in pairs for message header, message body and last viewed.
   * Only an FG form exists for the new and old message listing and for the mail-to entry.
   */
  public static final String STR_XML_MESSAGEHEADERFG = "MESSAGEHEADERFG";
  public static final String STR_XML_MESSAGEMAILTOFG = "MESSAGEMAILTOFG";
  public static final String STR_XML_MESSAGEHEADERBG = "MESSAGEHEADERBG";
  public static final String STR_XML_MESSAGEBODYFG = "MESSAGEBODYFG";
  public static final String STR_XML_MESSAGEBODYBG = "MESSAGEBODYBG";
  public static final String STR_XML_MESSAGESORTBODYBG = "MESSAGESORTBODYBG";
  public static final String STR_XML_LISTINGINCLUDESEMAILANCHOR = "LISTINGINCLUDESEMAILANCHOR";
  /**
   * Two separate names cover attachments: one with the KB suffix and one for a count.
   * MAXATTACHMENTATONETIMECOUNT further down is a third, distinct name.
   */
  public static final String STR_XML_MAXATTACHMENTLIMITKB = "MAXATTACHMENTLIMITKB";
  public static final String STR_XML_MAXATTACHMENTCOUNT = "MAXATTACHMENTCOUNT";
  public static final String STR_XML_MESSAGEDATEUPDATEDISPRIMARY = "MESSAGEDATEUPDATEDISPRIMARY";
  public static final String STR_XML_LISTINGINCLUDESHITS = "LISTINGINCLUDESHITS";
  public static final String STR_XML_LISTINGFONTSIZE = "LISTINGFONTSIZE";
  /**
   * Short values such as MSG, FORUM and TEXT are just as distinct as the long ones. No two
   * constants in this interface share a value.
   */
  public static final String STR_XML_MSG = "MSG";
  public static final String STR_XML_MESSAGENEWINCLUDESCURRENT = "MESSAGENEWINCLUDESCURRENT";
  public static final String STR_XML_FORUM = "FORUM";
  public static final String STR_XML_MESSAGESHOWHITSTOALL = "MESSAGESHOWHITSTOALL";
  public static final String STR_XML_TEXT = "TEXT";
  public static final String STR_XML_MESSAGESTATUSSHOWN = "MESSAGESTATUSSHOWN";
  public static final String STR_XML_ALLOWANONYMOUSPOSTINGS = "ALLOWANONYMOUSPOSTINGS";
  public static final String STR_XML_ALLOWFORUMGRADING = "ALLOWFORUMGRADING";
  public static final String STR_XML_ALLOWSUBSCRIBEFORUM = "ALLOWSUBSCRIBEFORUM";
  public static final String STR_XML_INCLUDEMESSAGESUBSCRIPTION = "INCLUDEMESSAGESUBSCRIPTION";
  public static final String STR_XML_ALLOWMESSAGETAGGING = "ALLOWMESSAGETAGGING";
  /**
   * The names beginning ALLOWADMIN and GIVEADMINPRIVILEGES form a group. Keep new entries of that
   * kind in the same ALLOW... or GIVE... upper-case style.
   */
  public static final String STR_XML_GIVEADMINPRIVILEGESTOTA = "GIVEADMINPRIVILEGESTOTA";
  public static final String STR_XML_ALLOWADMINREMOVEMESSAGE = "ALLOWADMINREMOVEMESSAGE";
  public static final String STR_XML_ALLOWADMINEDITALL = "ALLOWADMINEDITALL";
  public static final String STR_XML_ALLOWADMINTRHEADLOCK = "ALLOWADMINTRHEADLOCK";
  public static final String STR_XML_ALLOWADMINRESPONDALWAYS = "ALLOWADMINRESPONDALWAYS";
  public static final String STR_XML_ALLOWADMINATTACHALWAYS = "ALLOWADMINATTACHALWAYS";
  public static final String STR_XML_ALLOWAUTHOREDIT = "ALLOWAUTHOREDIT";
  public static final String STR_XML_ALLOWAUTHORREMOVE = "ALLOWAUTHORREMOVE";
  public static final String STR_XML_ALLOWSORTANDORDISTINCTION = "ALLOWSORTANDORDISTINCTION";
  public static final String STR_XML_ALLOWLOCKSINARCHIVE = "ALLOWLOCKSINARCHIVE";
  public static final String STR_XML_ALLOWSORTREVERSE = "ALLOWSORTREVERSE";
  public static final String STR_XML_ALLOWMAILTOINARCHIVES = "ALLOWMAILTOINARCHIVES";
  public static final String STR_XML_GIVEADMINPRIVILEGESTOGRADER = "GIVEADMINPRIVILEGESTOGRADER";
  public static final String STR_XML_FORUMGRADEHANDLE = "FORUMGRADEHANDLE";
  public static final String STR_XML_ISNEWLINELITERAL = "ISNEWLINELITERAL";
  public static final String STR_XML_DESCRIPTION = "DESCRIPTION";
  public static final String STR_XML_COLORS = "COLORS";
  public static final String STR_XML_ISHTML = "ISHTML";
  /**
   * CONFERENCEID and GROUPID are plain names like the rest; this interface neither checks nor
   * converts the values stored under them.
   */
  public static final String STR_XML_CONFERENCEID = "CONFERENCEID";
  public static final String STR_XML_TRACKINGWHENCOLLECTING = "TRACKINGWHENCOLLECTING";
  public static final String STR_XML_FORUMDEFAULTSFORNEWMESSAGES = "FORUMDEFAULTSFORNEWMESSAGES";
  public static final String STR_XML_ANONYMOUSNAME = "ANONYMOUSNAME";
  public static final String STR_XML_MESSAGEWITHTHREADWALKER = "MESSAGEWITHTHREADWALKER";
  public static final String STR_XML_ENFORCEMODERATION = "ENFORCEMODERATION";
  public static final String STR_XML_ALLOWFILEATTACHMENTS = "ALLOWFILEATTACHMENTS";
  public static final String STR_XML_MESSAGEDATESHOWSECONDARY = "MESSAGEDATESHOWSECONDARY";
  public static final String STR_XML_ALLOWMEMBERRATE = "ALLOWMEMBERRATE";
  public static final String STR_XML_LASTVIEWEDFG = "LASTVIEWEDFG";
  public static final String STR_XML_MAXATTACHMENTATONETIMECOUNT = "MAXATTACHMENTATONETIMECOUNT";
  public static final String STR_XML_ALLOWSUBSCRIBETHREAD = "ALLOWSUBSCRIBETHREAD";
  public static final String STR_XML_ALLOWTHREADALIGNMENTS = "ALLOWTHREADALIGNMENTS";
  /**
   * STARTDATE and ENDDATE are separate names; nothing here links them.
   */
  public static final String STR_XML_STARTDATE = "STARTDATE";
  public static final String STR_XML_ENDDATE = "ENDDATE";
  public static final String STR_XML_MESSAGETHREADS = "MESSAGETHREADS";
  public static final String STR_XML_HIDEFROMACCESSLISTSYSADMINANDINSTRUCTOR = "HIDEFROMACCESSLISTSYSADMINANDINSTRUCTOR";
  public static final String STR_XML_HIDEARCHIVEDMESSAGES = "HIDEARCHIVEDMESSAGES";
  /**
   * This is the one constant whose name does not match its value: the value is ALLOWDELETETREE,
   * while the name reads ALLDELETETREE. Refer to it through this constant, not through a name
   * built from the value.
   */
  public static final String STR_XML_ALLDELETETREE = "ALLOWDELETETREE";
  public static final String STR_XML_THREADARCHIVE = "THREADARCHIVE";
  public static final String STR_XML_GROUPID = "GROUPID";
  public static final String STR_XML_ALLOWADMINVIEWANONYMOUS = "ALLOWADMINVIEWANONYMOUS";
  public static final String STR_XML_ALLOWQUOTE = "ALLOWQUOTE";
  public static final String STR_XML_LASTVIEWEDBG = "LASTVIEWEDBG";
  public static final String STR_XML_MESSAGETRACKHITS = "MESSAGETRACKHITS";
  public static final String STR_XML_LISTINGSUBJECTTRUNCATEADJUSTMENT = "LISTINGSUBJECTTRUNCATEADJUSTMENT";
  public static final String STR_XML_ALLOWBLOCKINGUSERS = "ALLOWBLOCKINGUSERS";
  public static final String STR_XML_MESSAGEWITHTHREADVIEWER = "MESSAGEWITHTHREADVIEWER";
  public static final String STR_XML_SHOWADVANCEDCONFIG = "SHOWADVANCEDCONFIG";
  public static final String STR_XML_ALLOWNEWTHREADS = "ALLOWNEWTHREADS";
  public static final String STR_XML_ALLOWCUSTOMSETTINGS = "ALLOWCUSTOMSETTINGS";
  public static final String STR_XML_ALLOWTHREADGRADING = "ALLOWTHREADGRADING";
  /**
   * Any name added here must be unique across this interface, because code that matches fields by
   * text cannot tell two equal strings apart.
   */
  public static final String STR_XML_ALLOWPUBLISHWITHOUTPREVIEW = "ALLOWPUBLISHWITHOUTPREVIEW";
}
