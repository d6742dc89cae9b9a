package blackboard.platform.tracking.persist.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * Element names for integration-instance XML, written inside a PRODUCT_INSTANCE element.
 */
public interface IntegrationInstanceXmlDef extends CommonXmlDef
{
  /**
   * One such element per integration, built by IntegrationInstanceXmlPersisterImpl.
   */
  public static final String STR_XML_INTEGRATION_INSTANCE = "INTEGRATION_INSTANCE";
}
