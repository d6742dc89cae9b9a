/*
 * Writes product-instance activities as DOM elements. persist creates one empty
 * PRODUCT_INSTANCE_ACTIVITY element, and persistList wraps one such element per list entry in a
 * PRODUCT_INSTANCE_ACTIVITIES element. Elements are created in the given document, but the wrapper
 * is left unattached for the caller to place.
 */
package blackboard.platform.tracking.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.platform.tracking.data.ProductInstanceActivity;
import blackboard.platform.tracking.persist.ProductInstanceActivityXmlPersister;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProductInstanceActivityXmlPersisterImpl extends BaseXmlPersister
                                                     implements ProductInstanceActivityXmlPersister,
                                                                ProductInstanceActivityXmlDef
{
  /**
   * Type key of this persister; it spells the interface's simple name.
   */
  public static final String TYPE = "ProductInstanceActivityXmlPersister";

  /**
   * Builds one PRODUCT_INSTANCE_ACTIVITY element; ProductInstanceActivity holds no values, so it
   * has no attributes.
   */
  public Element persist(ProductInstanceActivity obj, Document doc) throws ValidationException, PersistenceException
  {
    return doc.createElement(STR_XML_PRODUCT_INSTANCE_ACTIVITY);
  }

  /**
   * The list must be non-null; an empty list gives an empty PRODUCT_INSTANCE_ACTIVITIES wrapper.
   */
  public Element persistList(List<ProductInstanceActivity> list, Document doc) throws ValidationException,
      PersistenceException
  {
    Element rootElement = doc.createElement(STR_XML_PRODUCT_INSTANCE_ACTIVITIES);
    // Children follow the list's iteration order, so a list of three gives a wrapper with three
    // child elements; a null entry still yields an element, since persist ignores its argument.
    Iterator<ProductInstanceActivity> i = list.iterator();
    while (i.hasNext())
    {
      rootElement.appendChild(persist(i.next(), doc));
    }
    return rootElement;
  }

}
