/*
 * Names the XML elements of a language pack manifest. readPackageDef in LanguagePackUtil finds the
 * languagepack element under the root and reads the locale, name, bbversion, version and
 * leftToRight values from it.
 */
package blackboard.platform.intl;

public interface LanguagePackXmlDef
{
  static final String STR_XML_MANIFEST = "manifest";

  static final String STR_XML_LANGUAGEPACK = "languagepack";

  static final String STR_XML_NAME = "name";

  static final String STR_XML_LOCALE = "locale";
  
  static final String STR_XML_EDITABLE = "editable";

  static final String STR_XML_ALIAS = "alias";

  static final String STR_XML_HANDLE = "handle";

  static final String STR_XML_DESC = "description";

  static final String STR_XML_VERSION = "version";

  static final String STR_XML_DOC = "documentation";

  static final String STR_XML_HREF = "href";

  static final String STR_XML_REQ = "requires";
  
  static final String STR_XML_BBVERSION = "bbversion";
  
  /**
   * readPackageDef reads this value through XmlUtil.parseBoolean with a default of true.
   */
  static final String STR_XML_LEFT_TO_RIGHT = "leftToRight";

  static final String STR_XML_VENDOR = "vendor";
  
  static final String STR_XML_VENDORID = "id";
  
  static final String STR_XML_VENDORURL = "url";

}
