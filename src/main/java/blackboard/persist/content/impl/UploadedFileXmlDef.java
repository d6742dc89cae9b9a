package blackboard.persist.content.impl;

/**
 * This is the XML data definition for an UploadedFile.
 */
public interface UploadedFileXmlDef
{

  /** XML name for FILE */
  static final String STR_XML_FILE = "FILE";
  
  /** XML name for NAME */
  static final String STR_XML_NAME = "NAME";
  
  /** XML name for SIZE */
  static final String STR_XML_SIZE = "SIZE";
  
  /** XML name for FILEACTION */
  static final String STR_XML_FILEACTION = "FILEACTION";
  
  /** XML name for LINKNAME */
  static final String STR_XML_LINKNAME = "LINKNAME";
  
  /** XML name for REGISTRY */
  static final String STR_XML_REGISTRY = "REGISTRY";
}
