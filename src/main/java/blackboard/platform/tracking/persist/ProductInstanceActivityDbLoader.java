/*
 * Contract for loading every ProductInstanceActivity from the database. Default is a
 * DbLoaderFactory bound to this interface and the TYPE key, through which callers obtain the
 * implementation.
 */
package blackboard.platform.tracking.persist;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.tracking.data.ProductInstanceActivity;

import java.sql.Connection;
import java.util.List;

public abstract interface ProductInstanceActivityDbLoader extends Loader
{
  public static final String TYPE = "ProductInstanceActivityDbLoader";
  public static final DbLoaderFactory<ProductInstanceActivityDbLoader> Default =
    DbLoaderFactory.newInstance(ProductInstanceActivityDbLoader.class, TYPE);
  
  public abstract List<ProductInstanceActivity> loadAll()
    throws KeyNotFoundException, PersistenceException;

  /**
   * This overload runs the load on a connection the caller supplies instead of one the loader
   * chooses.
   */
  public abstract List<ProductInstanceActivity> loadAll(Connection connection)
    throws KeyNotFoundException, PersistenceException;
}
