/*
 * Declares how ProductInstance objects are written as DOM Elements into a caller-supplied
 * Document, either singly or as a list. Default.getInstance looks up the implementation registered
 * under TYPE with the XML persistence manager.
 */
package blackboard.platform.tracking.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.tracking.data.ProductInstance;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract interface ProductInstanceXmlPersister extends Persister
{
  public static final String TYPE = "ProductInstanceXmlPersister";

  public abstract Element persist(ProductInstance productInstance, Document document)
    throws ValidationException, PersistenceException;

  /**
   * Produces a single Element that represents the whole list.
   */
  public abstract Element persistList(List<ProductInstance> productInstances, Document document)
    throws ValidationException, PersistenceException;

  
  public static final class Default
  {
    /**
     * Fetches the XML manager and casts the persister registered under TYPE; a mismatched
     * registration fails with a ClassCastException.
     */
    public static ProductInstanceXmlPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getXmlPersistenceManager();
      return (ProductInstanceXmlPersister)pm.getPersister(TYPE);
    }
  }
}
