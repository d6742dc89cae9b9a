/*
 * Declares how an IntegrationInstance is turned into a DOM Element inside a caller-supplied
 * Document. Default.getInstance finds the implementation registered under TYPE with the XML
 * persistence manager. Unlike the sibling XML persisters, this interface does not extend
 * Persister.
 */
package blackboard.platform.tracking.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.tracking.data.IntegrationInstance;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract interface IntegrationInstanceXmlPersister
{
  public static final String TYPE = "IntegrationInstanceXmlPersister";

  public abstract Element persist(IntegrationInstance paramIntegrationInstance, Document paramDocument)
    throws ValidationException, PersistenceException;


  public static final class Default
  {
    /**
     * Each call fetches the XML persistence manager from the factory and casts whatever persister
     * is registered under TYPE, so a registration of the wrong class fails here with a
     * ClassCastException.
     */
    public static IntegrationInstanceXmlPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getXmlPersistenceManager();
      return (IntegrationInstanceXmlPersister)pm.getPersister(TYPE);
    }
  }
}
