package blackboard.platform.session.impl;

import blackboard.persist.AbstractObjectCache;

import java.util.List;

/**
 * Cache class for BbSession.
 */
public class BbSessionCache extends AbstractObjectCache<BbSessionImpl>
{

  /** The cache name. */
  private static final String CACHE_NAME = "blackboard.platform.session.impl.BbSessionImpl";

  /** The prefix for the MD5 key. */
  private static final String MD5_PREFIX = "session:md5:";

  /** The prefix for the secure MD5 key. */
  private static final String SECURE_MD5_PREFIX = "session:secure_md5:";

  /**
   * Returns the Singleton instance of this object.
   * @return the Singleton instance of this object.
   */
  public static final BbSessionCache getInstance()
  {
    return INSTANCE;
  }

  /**
   * Returns the object stored in the cache by md5 key.
   *
   * @param md5 the md5 key
   * @return object built from cache entry; null if not found
   */
  public BbSessionImpl getByMd5(String md5)
  {
    // Looks the session up under "session:md5:" plus the hash, the same key getKeys adds, so the
    // prefix here and in getKeys must stay equal.
    return getByKey(md5, MD5_PREFIX);
  }

  /**
   * Returns the object stored in the cache by secure md5 key.
   *
   * @param md5 the secure md5 key
   * @return object built from cache entry; null if not found
   */
  public BbSessionImpl getBySecureMd5(String md5)
  {
    return getByKey(md5, SECURE_MD5_PREFIX);
  }

  /**
   * Flushes the session from the cache by md5 key.
   *
   * @param md5 the md5 key
   */
  public void flushByMd5(String md5)
  {
    // Drops only the entry reached through this prefix.
    flushByKey(md5, MD5_PREFIX);
  }

  /**
   * Flushes the session from the cache by secure md5 key.
   *
   * @param md5 the secure md5 key
   */
  public void flushBySecureMd5(String md5)
  {
    flushByKey(md5, SECURE_MD5_PREFIX);
  }


  /**
   * INSTANCE is declared after the static final constants above it, but it only uses an implicit
   * constructor, so initialization order doesn't affect it; getInstance returns this single
   * instance.
   */
  private static final BbSessionCache INSTANCE = new BbSessionCache();

  @Override
  protected List<String> getKeys(BbSessionImpl t)
  {
    // Extends the keys from the superclass with one alias per session hash so a lookup by either
    // hash finds the same cached object; a session whose hashes are both null is cached only under
    // the superclass keys.
    List<String> keys = super.getKeys(t);
    if (t != null)
    {
      String s = t.getBbSessionIdMd5();
      if (s != null)
      {
        // The prefixes keep the two hash namespaces apart, so an equal string used as a plain hash
        // and as a secure hash maps to two different keys.
        keys.add(MD5_PREFIX + s);
      }
      s = t.getBbSecureSessionIdMd5();
      if (s != null)
      {
        keys.add(SECURE_MD5_PREFIX + s);
      }
    }
    return keys;
  }

  /*
   * (non-Javadoc)
   * @see blackboard.persist.AbstractObjectCache#getCacheName()
   */
  @Override
  protected String getCacheName()
  {
    return CACHE_NAME;
  }
}
