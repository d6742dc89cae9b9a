/*
 * Declares how ProductInstanceActivity objects become DOM Elements in a caller-supplied Document,
 * either one object at a time or a whole list. Default.getInstance finds the implementation
 * registered under TYPE with the XML persistence manager.
 */
package blackboard.platform.tracking.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.tracking.data.ProductInstanceActivity;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract interface ProductInstanceActivityXmlPersister extends Persister
{
  public static final String TYPE = "ProductInstanceActivityXmlPersister";

  public abstract Element persist(ProductInstanceActivity productInstanceActivity, Document document)
    throws ValidationException, PersistenceException;

  /**
   * Returns one Element for the whole list rather than one Element per item.
   */
  public abstract Element persistList(List<ProductInstanceActivity> productInstanceActivities, Document document)
    throws ValidationException, PersistenceException;


  public static final class Default
  {
    /**
     * Looks the persister up again on every call, with no caching here, and casts the result, so a
     * wrong registration under TYPE surfaces as a ClassCastException.
     */
    public static ProductInstanceActivityXmlPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getXmlPersistenceManager();
      return (ProductInstanceActivityXmlPersister)pm.getPersister(TYPE);
    }
  }
}
