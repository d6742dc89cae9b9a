package blackboard.platform.attributelist;

/**
 * Wrapper for the handle string that uniquely identifies a particular attribute list.
 * 
 * This class should be used whenever a handle will be used, as opposed to using a handle as a String.
 */
public class ListId
{
  private String _handle;

  public ListId(String handle)
  {
    _handle = handle;
  }
  
  /**
   * The external id is just the handle.
   */
  public String generateExternalId()
  {
    return getHandle();
  }
  
  /**
   * For the handle "abc" this gives "listHandle=abc"; the handle is not encoded.
   */
  public String generateRequestParameters()
  {
    return "listHandle=" + getHandle();
  }
  
  /**
   * Every list id answers true here.
   */
  public boolean isSystemLevel()
  {
    return true;
  }
  
  @Override
  public String toString()
  {
    return "ListId [handle: " + _handle + "]";
  }

  public String getHandle()
  {
    return _handle;
  }
  public void setHandle(String _handle)
  {
    this._handle = _handle;
  }
}
