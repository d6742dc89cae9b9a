package blackboard.platform.monitor.cache;

/**
 * An interface containing basic information about a specific cache
 * managed by the cache manager service.
 */
public interface CacheInfo
{
  /**
   * 
   * @return Name of the cache
   */
  public String getCacheName();

  /**
   * Return the size of the disk buffer used for <tt>DiskStore</tt> expiration in MB.
   * 
   * @return Size of the disk buffer in MB
   */
  public int getDiskBufferSize();

  /**
   * Return the <tt>MemoryStoreEvictionPolicy</tt> for the store.
   * 
   * @return Eviction policy for cache elements
   * @see CacheConfiguration.MemoryStoreEvictionPolicy
   */
  public String getEvictionPolicy();

  /**
   * @return Time to idle in seconds
   */
  public long getTimeToIdle();

  /**
   * @return Time to live in seconds
   */
  public long getTimeToLive();

  /**
   * Does this cache persist to disk?
   */
  public boolean getIsDiskPersistent();

  /**
   * Can this cache's elements ever expire?
   */
  public boolean getIsEternal();

  /**
   * Is this cache allowed to overflow to disk?
   */
  public boolean getIsOverflowToDisk();

  /**
   * @return Number of elements in the cache
   */
  public long getLength();

  /**
   * @return Number of cache elements in memory
   */
  public long getNumElementsInMemory();

  /**
   * @return Number of hits on this cache
   */
  public long getNumHits();

  /**
   * @return Number of misses on this cache
   */
  public long getNumMisses();

  /**
   * @return Number of disk hits on this cache
   */
  public long getNumDiskHits();

  /**
   * @return Size of the cache in bytes
   */
  public long getSize();

}
