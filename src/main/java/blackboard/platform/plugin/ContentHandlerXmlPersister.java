package blackboard.platform.plugin;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This persister creates XML data from a set of ContentHandler objects. The XML follows the set of rules noted
 * in the ContentHandlerXmlLoader interface.
 *
 */
public interface ContentHandlerXmlPersister extends Persister
{
    /**
     * Persistor type.
     */
    static final String TYPE = "ContentHandlerXmlPersister";

    /**
     * Convert a list of ContentHandler objects into an XML content handlers element and adds
     * it to the Document as a child of the 'content_handler' element and returns the element added.
     *
     * @param contentHandlers The list of content handlers to gather the XML from.
     * @param document The Document to add the data to.
     *
     * @return the Element that was created and inserted into the Document.
     *
     * @throws ValidationException if a field is not valid.
     * @throws PersistenceException on an internal error.
     */
    Element persistList(List<ContentHandler> contentHandlers, Document document) throws ValidationException, PersistenceException;

    /**
     * Convert the ContentHandler object into an XML content_handler element and adds
     * it to the Document as a child of the 'content_handlers' element and returns the element added.
     *
     * @param contentHandler The content handler to gather the XML from.
     * @param document The Document to add the data to.
     *
     * @return the Element that was created and inserted into the Document.
     *
     * @throws ValidationException if a field is not valid.
     * @throws PersistenceException on an internal error.
     */
    Element persist(ContentHandler contentHandler, Document document) throws ValidationException, PersistenceException;
}
