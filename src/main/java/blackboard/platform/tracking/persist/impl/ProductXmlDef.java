/*
 * Names of the PRODUCT element and of its three attributes, as written by ProductXmlPersisterImpl.
 */
package blackboard.platform.tracking.persist.impl;

import blackboard.persist.impl.CommonXmlDef;

public interface ProductXmlDef extends CommonXmlDef
{
  public static final String STR_XML_PRODUCT = "PRODUCT";
  public static final String STR_XML_PRODUCT_OWNED_ID = "PRODUCT_OWNED_ID";
  public static final String STR_XML_PRODUCT_VERSION = "PRODUCT_VERSION";
  public static final String STR_XML_CLIENT_ID = "CLIENT_ID";
}
