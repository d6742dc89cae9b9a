/*
 * Plain Java holder of forum settings, not backed by the attribute store. Each field is read and
 * written only through its own getter and setter, with no checks and no link between fields. A new
 * instance has an unset forum id, null strings and every flag false, so code that builds one must
 * set each flag that should be on.
 */
package blackboard.data.discussionboard;

import blackboard.persist.Id;

/**
 * The settings of one forum, kept as forum_registry entries (see ForumManagerImpl.loadPropertiesById
 * and saveProperties).
 */
public class ForumProperties
{
  /**
   * Starts as Id.UNSET_ID rather than null.
   */
  private Id _forumId = Id.UNSET_ID;
  /**
   * Held as a String, not an Id; nothing here parses or checks it.
   */
  private String _forumGradeLineitemPk;
  /**
   * No default beyond null until set.
   */
  private String _anonymousUser;
  /**
   * This and every flag below default to false through Java field initialisation, so a setting
   * never written reads as false.
   */
  private boolean _allowAnonymous;
  private boolean _allowAttachment;
  private boolean _allowCreate;
  private boolean _allowDelete;
  private boolean _allowDeleteTree;
  private boolean _allowEdit;
  /**
   * Forum-wide grading is a separate flag from the per-thread grading flag below; nothing stops
   * both being true at once.
   */
  private boolean _allowForumGrading;
  /**
   * Forum and thread subscription are likewise two independent flags.
   */
  private boolean _allowForumSubscribe;
  private boolean _allowMemberRate;
  private boolean _allowMessageTagging;
  private boolean _allowQuote;
  private boolean _allowThreadAlignments;
  private boolean _allowThreadGrading;
  private boolean _allowThreadSubscribe;
  /**
   * Unlike the allow flags, true here switches a restriction on rather than a permission.
   */
  private boolean _enforceModeration;
  /**
   * Stands apart from the two subscribe flags; no rule ties it to either of them.
   */
  private boolean _includeMessageInSubscription;

  /**
   * Each setter below stores its argument as given, null included for the id and the two strings.
   */
  public Id getForumId() { return _forumId; }
  public void setForumId(Id forumId) { _forumId = forumId; }
  public String getForumGradeLineitemPk() { return _forumGradeLineitemPk; }
  public void setForumGradeLineitemPk(String forumGradeLineitemPk) { _forumGradeLineitemPk = forumGradeLineitemPk; }
  public String getAnonymousUser() { return _anonymousUser; }
  public void setAnonymousUser(String anonymousUser) { _anonymousUser = anonymousUser; }
  public boolean getAllowAnonymous() { return _allowAnonymous; }
  public void setAllowAnonymous(boolean b) { _allowAnonymous = b; }
  public boolean getAllowAttachment() { return _allowAttachment; }
  public void setAllowAttachment(boolean b) { _allowAttachment = b; }
  public boolean getAllowCreate() { return _allowCreate; }
  public void setAllowCreate(boolean b) { _allowCreate = b; }
  public boolean getAllowDelete() { return _allowDelete; }
  public void setAllowDelete(boolean b) { _allowDelete = b; }
  public boolean getAllowDeleteTree() { return _allowDeleteTree; }
  public void setAllowDeleteTree(boolean b) { _allowDeleteTree = b; }
  public boolean getAllowEdit() { return _allowEdit; }
  public void setAllowEdit(boolean b) { _allowEdit = b; }
  public boolean getAllowForumGrading() { return _allowForumGrading; }
  public void setAllowForumGrading(boolean b) { _allowForumGrading = b; }
  public boolean getAllowForumSubscribe() { return _allowForumSubscribe; }
  public void setAllowForumSubscribe(boolean b) { _allowForumSubscribe = b; }
  public boolean getAllowMemberRate() { return _allowMemberRate; }
  public void setAllowMemberRate(boolean b) { _allowMemberRate = b; }
  public boolean getAllowMessageTagging() { return _allowMessageTagging; }
  public void setAllowMessageTagging(boolean b) { _allowMessageTagging = b; }
  public boolean getAllowQuote() { return _allowQuote; }
  public void setAllowQuote(boolean b) { _allowQuote = b; }
  public boolean getAllowThreadAlignments() { return _allowThreadAlignments; }
  public void setAllowThreadAlignments(boolean b) { _allowThreadAlignments = b; }
  public boolean getAllowThreadGrading() { return _allowThreadGrading; }
  public void setAllowThreadGrading(boolean b) { _allowThreadGrading = b; }
  public boolean getAllowThreadSubscribe() { return _allowThreadSubscribe; }
  public void setAllowThreadSubscribe(boolean b) { _allowThreadSubscribe = b; }
  public boolean getEnforceModeration() { return _enforceModeration; }
  public void setEnforceModeration(boolean b) { _enforceModeration = b; }
  public boolean getIncludeMessageInSubscription() { return _includeMessageInSubscription; }
  public void setIncludeMessageInSubscription(boolean b) { _includeMessageInSubscription = b; }
}
