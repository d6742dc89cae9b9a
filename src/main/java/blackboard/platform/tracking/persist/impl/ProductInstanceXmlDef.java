/*
 * Names of the elements and attributes that ProductInstanceXmlPersisterImpl writes for one product
 * instance and for a list of product instances.
 */
package blackboard.platform.tracking.persist.impl;

import blackboard.persist.impl.CommonXmlDef;

public interface ProductInstanceXmlDef extends CommonXmlDef
{
  public static final String STR_XML_PRODUCT_INSTANCE = "PRODUCT_INSTANCE";
  public static final String STR_XML_PRODUCT_INSTANCES = "PRODUCT_INSTANCES";
  public static final String STR_XML_BBUID = "BBUID";
  public static final String STR_XML_HOSTNAME = "HOSTNAME";
  public static final String STR_XML_INTEGRATIONS = "INTEGRATIONS";
}
