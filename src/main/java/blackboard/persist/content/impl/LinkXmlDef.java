/*
 * Holds the element and attribute names shared by the Link XML loader and persister, keeping the
 * written and read layouts in step.
 */
package blackboard.persist.content.impl;

import blackboard.persist.impl.CommonXmlDef;

public interface LinkXmlDef extends CommonXmlDef
{
   public static final String STR_XML_LINK = "LINK";
   public static final String STR_XML_REFERREDTO = "REFERREDTO";
   public static final String STR_XML_REFERRER = "REFERRER";
   public static final String STR_XML_TITLE = "TITLE";
   public static final String STR_XML_ATTR_TYPE = "type";
}
