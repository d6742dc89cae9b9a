/*
 * Turns an IntegrationInstance into an empty INTEGRATION_INSTANCE DOM element created in the given
 * document; the element is not attached, so the caller appends it where it belongs.
 */
package blackboard.platform.tracking.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.platform.tracking.data.IntegrationInstance;
import blackboard.platform.tracking.persist.IntegrationInstanceXmlPersister;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IntegrationInstanceXmlPersisterImpl extends BaseXmlPersister implements IntegrationInstanceXmlPersister,
                                                                                     IntegrationInstanceXmlDef
{
  /**
   * Type key of this persister; it spells the interface's simple name.
   */
  public static final String TYPE = "IntegrationInstanceXmlPersister";

  /**
   * Builds one INTEGRATION_INSTANCE element; IntegrationInstance holds no values, so it has no
   * attributes.
   */
  public Element persist(IntegrationInstance obj, Document doc) throws ValidationException, PersistenceException
  {
    return doc.createElement(STR_XML_INTEGRATION_INSTANCE);
  }

}
