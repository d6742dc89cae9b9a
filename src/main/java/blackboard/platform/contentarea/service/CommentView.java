package blackboard.platform.contentarea.service;

import blackboard.base.FormattedText;

/**
 * View object for showing one comment; every text field is required and cannot be null.
 */
public class CommentView
{
  /**
   * Construct a CommentView with all values given.
   *
   * @param   commentIdStr id of comment.
   * @param   entityIdStr  id of the entity associated with this comment.
   * @param   author name representing the user who sent the comment.
   * @param   subject subject of the comment.
   * @param   body text of the comment.
   * @param   date date/time of when comment was added.
   * @param   manage show modify action for this comment.
   * @throws IllegalArgumentException if commentIdStr is null.
   * @throws IllegalArgumentException if entityIdStr is null.
   * @throws IllegalArgumentException if author is null.
   * @throws IllegalArgumentException if subject is null.
   * @throws IllegalArgumentException if body is null.
   * @throws IllegalArgumentException if date is null.
   */
  public CommentView(String   commentIdStr,
                     String   entityIdStr,
                     String   author,
                     String   subject,
                     FormattedText body,
                     String   date,
                     boolean  manage)
  {
    // Each argument is checked before anything is assigned, so a bad call never leaves a
    // half-built view.
    if (null == commentIdStr)
      throw new IllegalArgumentException(" commentIdStr is null ");
    if (null == entityIdStr)
      throw new IllegalArgumentException(" entityIdStr is null ");
    if (null == author)
      throw new IllegalArgumentException(" author is null ");
    if (null == subject)
      throw new IllegalArgumentException(" subject is null ");
    if (null == body)
      throw new IllegalArgumentException(" body is null ");
    if (null == date)
      throw new IllegalArgumentException(" date is null ");
    _commentIdStr = commentIdStr;
    _entityIdStr = entityIdStr;
    _author   = author;
    _subject  =  subject;
    _body     = body;
    _date     = date;
    // Only manage comes in through the constructor; _canRemove has no setter here and stays false.
    _canManage   = manage;
  }

  public String getCommentIdStr()
  {
    return _commentIdStr;
  }

  public String  getAuthor()
  {
    return _author;
  }

  public String getEntityIdStr()
  {
    return _entityIdStr;
  }

  public String getDate()
  {
    return _date;
  }

  public String getSubject()
  {
    return _subject;
  }

  public FormattedText getBody()
  {
    return _body;
  }

  public boolean  getCanManage()
  {
    return _canManage;
  }

  public boolean  getCanRemove()
  {
    return _canRemove;
  }


  /**
   * Builds a link to a client-side script; the id is placed inside quotes as given, with no
   * escaping, so it must not contain quote characters.
   */
  public String getManageUrl()
  {
    return "javascript:submitModify('" + _commentIdStr + "');";
  }


  private final String       _commentIdStr;
  private final String       _entityIdStr;
  private final String       _author;
  private final String       _subject;
  private final FormattedText        _body;
  private final String       _date;
  private boolean            _canRemove;
  private final boolean      _canManage;
}
