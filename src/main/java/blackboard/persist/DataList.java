package blackboard.persist;

import java.util.List;

/**
 * Common ancestor for all List implementations which contain persistable
 * objects.
 * Provides a close() method which allows the list to release any shared
 * resources that it may be holding.
 * 
 */


public interface DataList<E> extends List<E>
{
  /**
     * Releases a resource that this object may be holding.
     *
     * If after calling this method you call another method on this object that
     * would need the resources you will get an exception.
     */
    void close();
}
