package blackboard.platform.course.recycle.impl;

import blackboard.platform.intl.BundleManagerFactory;

/**
 * An exception whose localized message is built from a resource key, a bundle ID and an optional
 * set of arguments.
 */
public class RecycleException
    extends RuntimeException
{

  private final String _key;

  private final String _bundle;

  private final String[] _args;

  /**
   * Constructor.
   * 
   * @param cause The underlying cause
   * @param key The resource key of the message
   * @param bundle The localization bundle holding the key
   * @param args Arguments for the message
   */
  public RecycleException(Throwable cause, String key, String bundle, String... args)
  {
    super(cause);
    _key = key;
    _bundle = bundle;
    // The varargs array is stored as given, not copied.
    _args = args;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getLocalizedMessage()
  {
    return BundleManagerFactory.getInstance().getBundle(_bundle).getString(_key, _args);
  }

}
