package blackboard.persist;

/**
 * A GlobalCacheListener is a CacheListener that is interested in cache events
 * at a global scope rather than within a single virtual installation.
 */
public interface GlobalCacheListener
    extends CacheListener
{

}
