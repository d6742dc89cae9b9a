/*
 * Builds a PRODUCT DOM element that carries the product's client id, owned id and version as
 * attributes. Each product instance becomes a nested child element through the shared
 * ProductInstanceXmlPersister, so the result holds the whole product, instance and integration
 * tree.
 */
package blackboard.platform.tracking.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.platform.tracking.data.Product;
import blackboard.platform.tracking.data.ProductInstance;
import blackboard.platform.tracking.persist.ProductInstanceXmlPersister;
import blackboard.platform.tracking.persist.ProductXmlPersister;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProductXmlPersisterImpl extends BaseXmlPersister implements ProductXmlPersister, ProductXmlDef
{
  public static final String TYPE = "ProductXmlPersister";

  public Element persist(Product obj, Document doc) throws ValidationException, PersistenceException
  {
    Element rootElement = doc.createElement(STR_XML_PRODUCT);

    rootElement.setAttribute(STR_XML_CLIENT_ID, obj.getClientId());
    rootElement.setAttribute(STR_XML_PRODUCT_OWNED_ID, obj.getProductOwnedId());
    rootElement.setAttribute(STR_XML_PRODUCT_VERSION, obj.getProductVersion());

    List<ProductInstance> instances = obj.getInstances();
    // A null instances list gives a PRODUCT element with attributes only.
    Iterator<ProductInstance> iterator = (instances != null) ? instances.iterator() : null;

    if (iterator != null)
    {
      Element childElement = null;
      ProductInstance instance = null;

      ProductInstanceXmlPersister instanceXmlPersister = ProductInstanceXmlPersister.Default.getInstance();
      while (iterator.hasNext())
      {
        instance = iterator.next();
        childElement = instanceXmlPersister.persist(instance, doc);

        // A null child is skipped rather than appended, so the element can have fewer children
        // than the product has instances.
        if (childElement != null)
        {
          rootElement.appendChild(childElement);
        }
      }
    }
    return rootElement;
  }

}
