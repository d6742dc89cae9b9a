package blackboard.base;

import blackboard.platform.intl.BundleManagerFactory;

/**
 * An exception which maintains its internationalized properties, allowing the 
 * localized message to be obtained from the bundle whenever getMessage()
 * is invoked.
 *
 */
public class BundledMessageException extends RuntimeException
{
  
  /**
   * the static bundle key String
   */
  private final String _key;
  
  /**
   * the static bundle name String
   */
  private final String _bundle;
  
  /**
   * the arguments for the message bundle
   */
  private final String[] _args;

  /**
   * @param bundle
   * @param key
   * @param args
   */
  public BundledMessageException(String bundle, String key, String... args)
  {
    _bundle = bundle;
    _key = key;
    _args = args;
  }
  
  /**
   * Constructor
   * 
   * @param cause
   * @param bundle
   * @param key
   * @param args
   */
  public BundledMessageException(Throwable cause, String bundle, String key, String... args)
  {
    this(bundle, key, args);
    // initCause is needed because the delegated constructor sets no cause. A cause can be set only
    // once.
    this.initCause(cause);
  }

  /* (non-Javadoc)
   * @see java.lang.Throwable#getMessage()
   */
  public String getMessage()
  {
    // The text is looked up on every call. No message is passed to the superclass, so this is the
    // only source of the message.
    return BundleManagerFactory.getInstance().getBundle(_bundle).getString(_key, _args);
  }

}
