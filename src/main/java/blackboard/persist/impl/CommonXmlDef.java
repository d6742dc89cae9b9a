package blackboard.persist.impl;

/**
 * Interface containing common XML element and attribute names used by the
 * {@link blackboard.persist.Persister Persisters} and {@link blackboard.persist.Loader Loaders}
 * which process XML.
 *
 * @see blackboard.persist.impl.BaseXmlPersister
 * @see blackboard.persist.impl.BaseXmlLoader
 */
public interface CommonXmlDef
{
    /**
     * These names are shared by the XML persisters and loaders; changing one breaks reading of XML
     * already written.
     */
    static public final String STR_XML_CREATED = "CREATED";
    static public final String STR_XML_DATES = "DATES";
    static public final String STR_XML_ENTRY = "ENTRY";
    static public final String STR_XML_EXTDATA = "EXTENDEDDATA";
    static public final String STR_XML_FLAGS = "FLAGS";
    static public final String STR_XML_ISAVAILABLE = "ISAVAILABLE";
    static public final String STR_XML_UPDATED = "UPDATED";

    static public final String STR_XML_ATTR_ID = "id";
    static public final String STR_XML_ATTR_KEY = "key";
    static public final String STR_XML_ATTR_VALUE = "value";
}
