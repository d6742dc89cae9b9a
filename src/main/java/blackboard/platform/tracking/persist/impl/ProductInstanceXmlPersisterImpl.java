/*
 * Turns a ProductInstance into a PRODUCT_INSTANCE DOM element and a list of them into a
 * PRODUCT_INSTANCES element. The element's attributes come from the instance's virtual
 * installation and default virtual host. Its children come from two shared persisters: first one
 * element per integration, then one per activity summary, each in list order. The returned
 * elements are created from the given Document but not attached to it, so the caller must append
 * them.
 */
package blackboard.platform.tracking.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.platform.tracking.data.IntegrationInstance;
import blackboard.platform.tracking.data.ProductInstance;
import blackboard.platform.tracking.data.ProductInstanceActivity;
import blackboard.platform.tracking.persist.IntegrationInstanceXmlPersister;
import blackboard.platform.tracking.persist.ProductInstanceActivityXmlPersister;
import blackboard.platform.tracking.persist.ProductInstanceXmlPersister;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProductInstanceXmlPersisterImpl extends BaseXmlPersister implements ProductInstanceXmlPersister,
                                                                                 ProductInstanceXmlDef
{
  public static final String TYPE = "ProductInstanceXmlPersister";

  public Element persist(ProductInstance obj, Document doc) throws ValidationException, PersistenceException
  {
    Element rootElement = doc.createElement(STR_XML_PRODUCT_INSTANCE);

    // The virtual installation and default virtual host must be non-null, since each is
    // dereferenced with no check.
    rootElement.setAttribute(STR_XML_BBUID, obj.getVirtualInstallation().getBbUid());
    rootElement.setAttribute(STR_XML_HOSTNAME, obj.getDefaultVirtualHost().getHostname());

    // The attribute holds the list size, so three integrations give INTEGRATIONS="3" and an empty
    // list gives "0". A null list leaves the attribute out and adds no integration children.
    if (obj.getIntegrations() != null)
    {
      rootElement.setAttribute(STR_XML_INTEGRATIONS, Integer.toString(obj.getIntegrations().size()));
    }

    // Add integration child elements
    List<IntegrationInstance> integrationInstances = obj.getIntegrations();
    Iterator<IntegrationInstance> iterIntegrations = (integrationInstances != null) ? integrationInstances.iterator()
        : null;
    if (iterIntegrations != null)
    {
      Element integrationElement = null;
      IntegrationInstance integration = null;

      IntegrationInstanceXmlPersister integrationXmlPersister = IntegrationInstanceXmlPersister.Default.getInstance();
      while (iterIntegrations.hasNext())
      {
        integration = iterIntegrations.next();
        // Each child is built from the same Document, which lets appendChild accept it.
        integrationElement = integrationXmlPersister.persist(integration, doc);
        rootElement.appendChild(integrationElement);
      }
    }

    // Add activity summary child elements
    List<ProductInstanceActivity> summaries = obj.getActivitySummaries();
    // A null summaries list adds no activity children, and the element is still returned.
    Iterator<ProductInstanceActivity> iterator = (summaries != null) ? summaries.iterator() : null;

    if (iterator != null)
    {
      Element childElement = null;
      ProductInstanceActivity activity = null;

      ProductInstanceActivityXmlPersister activityXmlPersister = ProductInstanceActivityXmlPersister.Default
          .getInstance();
      while (iterator.hasNext())
      {
        activity = iterator.next();
        childElement = activityXmlPersister.persist(activity, doc);
        rootElement.appendChild(childElement);
      }
    }

    return rootElement;
  }

  public Element persistList(List<ProductInstance> list, Document doc) throws ValidationException, PersistenceException
  {
    Element rootElement = doc.createElement(STR_XML_PRODUCT_INSTANCES);
    // The list must be non-null, because iterator() is called on it directly; an empty list yields
    // an empty PRODUCT_INSTANCES element.
    Iterator<ProductInstance> i = list.iterator();
    while (i.hasNext())
    {
      // Reusing persist gives each list entry the same attributes and children as a
      // single-instance call.
      rootElement.appendChild(persist(i.next(), doc));
    }
    return rootElement;
  }

}
