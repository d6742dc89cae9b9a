package blackboard.platform.servlet;

/**
 * A piece of HTML content placed either at the top or at the bottom.
 */
public class HtmlSnippet
{

  private final String _content; 
  private final boolean _top;
  
  /**
   * Creates a snippet; top selects the top position, otherwise the bottom.
   */
  public HtmlSnippet(String content, boolean top)
  {
    _content = content;
    _top = top;
  }
  
  public String getContent()
  {
    return _content;
  }
  
  public boolean getTop()
  {
    return _top;
  }
  
  /**
   * Always the inverse of getTop, so a snippet is never placed in both positions.
   */
  public boolean getBottom()
  {
    return !_top;
  }
}
