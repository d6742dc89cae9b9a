/*
 * Looks up the "SOGDbLoader" loader from the database persistence manager on the first call. It
 * caches the loader in a static field, so later calls return the same instance.
 */
package blackboard.persist.metadata.service;

import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * Factory for accesing implementation of <code>SOGLoaderEx</code>.
 *
 * @see SOGLoaderEx
 */
public class SOGLoaderExFactory
{
  private static SOGLoaderEx _theInstance = null;
  private static final String TYPE = "SOGDbLoader";

  /** 
   * Returns <code>SOGLoaderEx</code>.
   * 
   * @return SOGLoaderEx.
   *
   */
  public static SOGLoaderEx getInstance()
  {
    try
    {
      if ( _theInstance == null )
      {
        _theInstance = (SOGLoaderEx) 
          PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader(TYPE);
      }
    } catch ( Exception e ) {
      // Any lookup or cast failure becomes an unchecked exception with this fixed message.
      throw new RuntimeException( "Failed to load SOGLoaderEx class");
    }
    return _theInstance;
  }
}
