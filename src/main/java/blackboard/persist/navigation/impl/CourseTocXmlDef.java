/*
 * Names the XML elements for a CourseToc. Both the XML loader and the XML persister implement it,
 * so writing and reading use the same names. The five flag names sit under a FLAGS element, and
 * the rest sit under the COURSETOC root.
 */
package blackboard.persist.navigation.impl;

import blackboard.persist.impl.CommonXmlDef;

public interface CourseTocXmlDef extends CommonXmlDef
{
  static final String STR_XML_COURSETOC                 = "COURSETOC";

  static final String STR_XML_LABEL                     = "LABEL";
  static final String STR_XML_URL                       = "URL";
  static final String STR_XML_TARGETTYPE                = "TARGETTYPE";
  static final String STR_XML_INTERNALHANDLE            = "INTERNALHANDLE";

  static final String STR_XML_LAUNCHINNEWWINDOW         = "LAUNCHINNEWWINDOW";
  static final String STR_XML_ISENABLED                 = "ISENABLED";
  static final String STR_XML_ISENTRYPOINT              = "ISENTYRPOINT";
  static final String STR_XML_ALLOWOBSERVERS            = "ALLOWOBSERVERS";
  static final String STR_XML_ALLOWGUESTS               = "ALLOWGUESTS";
}
