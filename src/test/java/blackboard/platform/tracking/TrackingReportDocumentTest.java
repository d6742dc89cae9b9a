/*
 * Builds the product report document from a stubbed product and checks its shape. The
 * installation's first real product instance supplies only its virtual installation and default
 * host. Those are wrapped in an anonymous ProductInstance whose integrations and activity
 * summaries are fixed lists, and that in turn sits inside an anonymous Product that returns just
 * this one instance. The persister, looked up by name, writes the whole tree into one DOM
 * document, and the assertions read it back by tag name.
 */
package blackboard.platform.tracking;

import static org.junit.Assert.assertEquals;

import blackboard.persist.XmlContainer;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.tracking.data.IntegrationInstance;
import blackboard.platform.tracking.data.Product;
import blackboard.platform.tracking.data.ProductInstance;
import blackboard.platform.tracking.data.ProductInstanceActivity;
import blackboard.platform.tracking.persist.ProductXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The system report's document build, as TrackingReportTask.execute does it before the
 * upload: the product persister from the XML persistence manager writes the product, its instance
 * (the installation's first one, given two integrations and one activity summary by the test), and
 * those children through their own persisters.
 */
public class TrackingReportDocumentTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void reportDocumentHoldsInstanceIntegrationsAndActivities() throws Exception
  {
    // Only the installed instance's virtual installation and default host are reused; its real
    // integrations and activities are replaced below, so the counts asserted later are known in
    // advance.
    final ProductInstance installed = new Product().getInstances().get(0);
    final ProductInstance instance = new ProductInstance(installed.getVirtualInstallation(),
                                                         installed.getDefaultVirtualHost())
    {
      public List<IntegrationInstance> getIntegrations()
      {
        // Two empty integrations, so the INTEGRATIONS attribute should read "2" and two
        // INTEGRATION_INSTANCE children should appear.
        return Arrays.asList(new IntegrationInstance(), new IntegrationInstance());
      }

      public List<ProductInstanceActivity> getActivitySummaries()
      {
        return Collections.singletonList(new ProductInstanceActivity());
      }
    };
    Product product = new Product()
    {
      public List<ProductInstance> getInstances()
      {
        return Collections.singletonList(instance);
      }
    };

    // The cast holds only if the manager binds this name to a ProductXmlPersister for the BB6X
    // version; otherwise a ClassCastException ends the test here.
    ProductXmlPersister persister = (ProductXmlPersister) PersistenceServiceFactory.getInstance()
        .getXmlPersistenceManager().getPersister("ProductXmlPersister", XmlContainer.BB6X_APPVERSION);
    Document doc = XmlUtil.buildDocument();
    // persist builds the element against doc; appending it makes it the document element read
    // below.
    doc.appendChild(persister.persist(product, doc));

    Element root = doc.getDocumentElement();
    assertEquals("PRODUCT", root.getTagName());
    // item(0) is the first PRODUCT_INSTANCE in document order, and the stub product has exactly
    // one instance.
    Element instanceElement = (Element) root.getElementsByTagName("PRODUCT_INSTANCE").item(0);
    assertEquals(installed.getVirtualInstallation().getBbUid(), instanceElement.getAttribute("BBUID"));
    assertEquals("2", instanceElement.getAttribute("INTEGRATIONS"));
    assertEquals(2, instanceElement.getElementsByTagName("INTEGRATION_INSTANCE").getLength());
    assertEquals(1, instanceElement.getElementsByTagName("PRODUCT_INSTANCE_ACTIVITY").getLength());
  }
}
