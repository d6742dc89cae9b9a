/*
 * Declares reading a Module back from a DOM element; unlike the database loaders,
 * Default.getInstance asks the XML persistence manager, not the database one, for the loader under
 * TYPE.
 */
package blackboard.portal.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.Module;
import org.w3c.dom.Element;

/**
 * Reads a module from its XML form.
 */
public interface ModuleXmlLoader extends Loader
{
  public static final String TYPE = "ModuleXmlLoader";

  /**
   * Declares IllegalArgumentException, an unchecked exception, rather than PersistenceException.
   */
  Module load(Element rootElement) throws IllegalArgumentException;

  public static final class Default
  {
    public static ModuleXmlLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getXmlPersistenceManager();
      return (ModuleXmlLoader) pm.getLoader(TYPE);
    }
  }
}
