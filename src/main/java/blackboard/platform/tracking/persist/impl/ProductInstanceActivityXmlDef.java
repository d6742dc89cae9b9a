package blackboard.platform.tracking.persist.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * Element names for product-instance activity XML, written inside a PRODUCT_INSTANCE element.
 */
public interface ProductInstanceActivityXmlDef extends CommonXmlDef
{
  /**
   * One element per activity.
   */
  public static final String STR_XML_PRODUCT_INSTANCE_ACTIVITY = "PRODUCT_INSTANCE_ACTIVITY";
  /**
   * The wrapper that persistList fills with the single elements.
   */
  public static final String STR_XML_PRODUCT_INSTANCE_ACTIVITIES = "PRODUCT_INSTANCE_ACTIVITIES";
}
