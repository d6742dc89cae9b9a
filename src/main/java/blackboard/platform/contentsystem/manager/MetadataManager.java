package blackboard.platform.contentsystem.manager;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.platform.contentsystem.data.IMetadataPickerAttributeValues;
import blackboard.platform.contentsystem.data.IMetadataPickerUserPreference;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class handles the saving and retrieving of metadata associated with an entity.
 *
 */
public interface MetadataManager
{
    /**
     * The persisted codes follow declaration order: COURSECONTENT is stored as CC, DISCUSSIONBOARD
     * as DB, and PORTFOLIOS as PF. Reordering the constants or the values would change that
     * mapping.
     */
    @EnumValueMapping(values = {"CC", "DB", "PF"})
    public enum ContentArea
    {
        COURSECONTENT,
        DISCUSSIONBOARD,
        PORTFOLIOS;

        // This returns the constant name, such as "COURSECONTENT", not the stored code.
        public String getName()
        {
            return name();
        }
    };

    /**
     * These marshal a user's metadata picker preferences and attribute values to and from XML
     * elements of the given document.
     */
    public Element marshallPickerUserPreferenceElement(Id userId, Document document);

    public Element marshallPickerAttributeValuesElement(Id userId, Document document);

    public Object unmarshallPickerUserPreferenceElement(Element element);

    public List< Object > unmarshallPickerAttributeValuesElement(Element element);

    /**
     *  Saves the metadata associated with the given file path
     */
    public void saveMetadata(Properties metadata, String filePath) throws PersistenceException;

    /**
     * Saves the picker preference and its attribute values for the user together.
     */
    public void saveMetadataAndUserPreferences(IMetadataPickerUserPreference userPreference, List<IMetadataPickerAttributeValues> attributeValues, Id userId) throws PersistenceException;

    /**
     * @param userPkString
     * @param filePath
     * @param contentArea
     * @return String
     */
    public String displayMetadata(Id userPkString, String filePath, ContentArea contentArea);

    /**
     *  Saves the metadata associated with the given file path
     */
    public void saveMetadataAndUserPreferences(String metadataDelta, Id userPkString, String docRefPath, String userAgent, ContentArea contentArea) throws PersistenceException;

    /**
     *  Saves the metadata associated with the given file path
     */
    public void saveMetadataAndUserPreferences(Map<String, String> metadata, Id userPkString,
            String docRefPath, String userAgent, ContentArea contentArea) throws PersistenceException;

    /**
     *  Retrieve the metadata attributes from a document reference path
     */
    public String getMetadataAttributesContent(String docRefPath) throws Exception;

    /**
     *  Map metadata to fqn's and pass along to render
     */
    public StringBuilder renderStatic(Map<String, String> metadata, String docRefPath) throws Exception;

    /**
     *  Fetch the metadata for an artifact and pass to render
     */
    public StringBuilder renderDynamic(String docRefPath, Map<String, String> metadata, String context) throws Exception;

    /**
     *  Fetch and parse metadata for MetadataPicker to display artifact values
     */
    public StringBuilder getMetadataPickerArtifactValue(String docRefPath, Map<String, String> metadata, String context) throws Exception;

    /**
     * Batch deletion of SOG Alignment file links from the Metadata Service.
     * @param ids
     * @param conn
     * @throws PersistenceException
     */
    public void removeSOGAlignmentAttributes(List<Id> ids, Connection conn)
            throws PersistenceException;
}
