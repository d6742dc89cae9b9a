package blackboard.platform.collab;

import blackboard.persist.Id;

/**
 * <pre>
 * 
 * Holds data about a member of a collaboration collection that the current user can view.
 * 
 * </pre>
 *
 */
public class CollabContributor
{
  /**
   * Immutable apart from the view URL, which can be replaced after construction through
   * setViewUrl.
   */
  private Id _courseUserId;
  private String _localeName;
  /**
   * A count of entries, stored as given; the constructor does not check that it is non-negative.
   */
  private int _numEntries;
  private boolean _hasNewEntries;
  private boolean _hasNewComments;
  /**
   * The only mutable field, so a caller can attach or rewrite the link after the contributor list
   * has been built.
   */
  private String _viewUrl;

  /**
   * Normal constructor.
   * 
   * @param courseUserId
   * @param localeName
   * @param numEntries
   * @param hasNewEntries
   * @param hasNewComments
   * @param viewUrl - a link to the contributor view page of single collaboration collection
   */
  public CollabContributor(Id courseUserId,
                           String localeName,
                           int numEntries,
                           boolean hasNewEntries,
                           boolean hasNewComments,
                           String viewUrl)
  {
    _courseUserId = courseUserId;
    _localeName = localeName;
    _numEntries = numEntries;
    _hasNewEntries = hasNewEntries;
    _hasNewComments = hasNewComments;
    _viewUrl = viewUrl;
  }

  /**
   * The course user id of the contributor.
   * 
   * @return
   */
  public Id getCourseUserId()
  {
    return _courseUserId;
  }

  /**
   * The contributor's locale name.
   * 
   * @return
   */
  public String getLocaleName()
  {
    return _localeName;
  }

  /**
   * The number of entries submitted by the contributor.
   * 
   * @return
   */
  public int getNumEntries()
  {
    return _numEntries;
  }

  /**
   * Returns true if the contributor has new entries.
   * 
   * @return
   */
  public boolean getHasNewEntries()
  {
    return _hasNewEntries;
  }

  /**
   * Returns true if the current user has a new comment submitted by the contributor.
   * 
   * @return
   */
  public boolean getHasNewComments()
  {
    return _hasNewComments;
  }

  /**
   * Returns a link to single collaboration collection view page for the current user.
   * 
   * @return
   */
  public String getViewUrl()
  {
    return _viewUrl;
  }

  /**
   * @param viewUrl
   */
  public void setViewUrl(String viewUrl)
  {
    // Replaces the link given to the constructor; null is stored as is.
    _viewUrl = viewUrl;
  }

}
