package blackboard.platform.nautilus;

import blackboard.util.StringUtil;

import java.util.HashMap;

/**
 * Represents a notification with an associated subject and body.
 * 
 *
 */
public class SimpleMessage 
{
  /**
   * Subject and body are stored as the plain attribute names "subject" and "body", so setAttribute
   * with either name replaces them.
   */
  private final HashMap<String, String> _messageAttributes;
  
  /**
   * Constructs a simple message.
   */
  public SimpleMessage()
  {
    this._messageAttributes = new HashMap<String, String>();
  }
  
  
  /**
   * Constructs a simple message with the specified subject and body.  Empty values
   * are not stored.
   * 
   */
  public SimpleMessage(String subject, String body)
  {
    this._messageAttributes = new HashMap<String, String>();
    // Empty or null subject and body are skipped, so their getters return null rather than an
    // empty string.
    if (StringUtil.notEmpty(subject))
    {
      this.setAttribute("subject", subject);
    }
    if (StringUtil.notEmpty(body))
    {
      this.setAttribute("body", body);
    }
  }
  
  /**
   * Gets the message subject
   * @return the subject
   */
  public String getSubject()
  {
    return this.getAttribute("subject");
  }
  
  /**
   * Gets the message body
   * @return the body
   */
  public String getBody()
  {
    return this.getAttribute("body");
  }
  
  /**
   * Set an attribute name to contain a (locale-appropriate) value
   * @param name
   * @param value
   */
  public void setAttribute(String name, String value)
  {
    this._messageAttributes.put(name, value);
  }
  
  /**
   * Get the named attribute
   * @param name
   * @return the attribute value, or null if not set
   */
  public String getAttribute(String name)
  {
    return this._messageAttributes.get(name);
  }
}
