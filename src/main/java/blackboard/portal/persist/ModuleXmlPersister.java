/*
 * Declares writing a Module as a DOM element, with the implementation looked up by TYPE in the XML
 * persistence manager rather than the database one.
 */
package blackboard.portal.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.Module;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a module in its XML form.
 */
public interface ModuleXmlPersister extends Persister
{
  public static final String TYPE = "ModuleXmlPersister";

  /**
   * Takes the owning Document, since DOM nodes are created through a Document, and returns the
   * resulting Element.
   */
  Element persist(Module obj, Document doc) throws PersistenceException;

  public static final class Default
  {
    public static ModuleXmlPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getXmlPersistenceManager();
      return (ModuleXmlPersister) pm.getPersister(TYPE);
    }
  }
}
