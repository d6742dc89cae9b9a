/*
 * Declares only a TYPE key and a method that turns a Product into a DOM Element in the given
 * Document; unlike its sibling persisters it has no Default lookup helper.
 */
package blackboard.platform.tracking.persist;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.tracking.data.Product;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract interface ProductXmlPersister extends Persister
{
  public static final String TYPE = "ProductXmlPersister";

  public abstract Element persist(Product product, Document document)
    throws ValidationException, PersistenceException;
}
