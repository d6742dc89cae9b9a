package blackboard.data.announcement;

import blackboard.data.content.Content;
import blackboard.data.content.Link;

/**
 * The Extended Announcement class contains the Announcement and the Content, Link and Available Status.
 *  
 */
public class ExtendedAnnouncement  
{
  /**
   * Only the wrapped announcement is fixed at construction; every other field starts as null or
   * false and is filled in separately through its setter.
   */
  private final Announcement _announcement;
  private String _firstName;
  private String _lastName;
  private String _courseName;
  private Content _content;
  private Link _link;
  private String _url;
  private String _linkTitle;
  /**
   * Stored here apart from the announcement's own restriction dates, so it reflects only what the
   * setter was last given.
   */
  private boolean _isAvailable;

  /**
   * Constructor
   *
   * @param announcement Initial value of announcement.
   */
  public ExtendedAnnouncement(Announcement announcement)
  {
    this._announcement = announcement;
  }

  /**
   * Returns the first name of the Creator
   * 
   * @return The first name of the user
   */
  public String getFirstName()
  {
    return _firstName;
  }

  /**
   * Sets the first name of the Creator
   * 
   * @param firstName The first name of the Creator
   */
  public void setFirstName(String firstName)
  {
    _firstName = firstName;
  }

  /**
   * Returns the last name of the Creator
   * 
   * @return The last name of the Creator
   */
  public String getLastName()
  {
    return _lastName;
  }

  /**
   * Set the last name of the Creator
   * 
   * @param lastName The last name of the Creator
   */
  public void setLastName(String lastName)
  {
    _lastName = lastName;
  }

  /**
   * Returns the Course Name
   * 
   * @return The Course Name
   */
  public String getCourseName()
  {
    return _courseName;
  }

  /**
   * Set the Course Name
   * 
   * @param courseName The Course Name
   */
  public void setCourseName(String courseName)
  {
    _courseName = courseName;
  }

  /**
   * Returns the Announcement
   * 
   * @return the Announcement
   */
  public Announcement getAnnouncement()
  {
    return _announcement;
  }

  /**
   * Returns the Content
   * 
   * @return the Content
   */
  public Content getContent()
  {
    return _content;
  }

  /**
   * Set the Content
   * 
   * @param content the Content
   */
  public void setContent(Content content)
  {
    _content = content;
  }

  /**
   * Returns the Link
   * 
   * @return the Link
   */
  public Link getLink()
  {
    return _link;
  }

  /**
   * Set the Link
   * 
   * @param link the Link
   */
  public void setLink(Link link)
  {
    _link = link;
  }

  /**
   * Returns the Url of the Link
   * 
   * @return the Url of the Link
   */
  public String getUrl()
  {
    return _url;
  }

  /**
   * Set the Url of the Link
   * 
   * @param url the Url of the Link
   */
  public void setUrl(String url)
  {
    this._url = url;
  }

  /**
   * Returns the Title of the Link
   * 
   * @return the Title of the Link
   */
  public String getLinkTitle()
  {
    return _linkTitle;
  }

  /**
   * Set the Title of the Link
   * 
   * @param linkTitle the Title of the Link
   */
  public void setLinkTitle(String linkTitle)
  {
    this._linkTitle = linkTitle;
  }

  /**
   * Returns the Availability of the Announcement
   * 
   * @return the Availability of the Announcement
   */
  public boolean getIsAvailable()
  {
    return _isAvailable;
  }

  /**
   * Set availability of the announcement
   * 
   * @param isAvailable availability of announcement 
   */
  public void setAvailable(boolean isAvailable)
  {
    // The setter is named setAvailable while the getter is getIsAvailable; bean-style property
    // lookups may not pair the two.
    this._isAvailable = isAvailable;
  }

}
