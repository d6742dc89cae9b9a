/*
 * Unchecked exception whose message puts the code in square brackets before the text, for example
 * "[WSFW001]Invalid session".
 */
package blackboard.platform.ws;

public class WebserviceException extends RuntimeException
  {
  private static final long serialVersionUID = 8600855258907169238L;

  public WebserviceException(String code, String message)
    {
    super("[" + code + "]" + message);
    }

  public WebserviceException(String code, String message, Throwable t)
    {
    super("[" + code + "]" + message, t);
    }
  }
