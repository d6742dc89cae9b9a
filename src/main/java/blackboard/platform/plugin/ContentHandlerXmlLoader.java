package blackboard.platform.plugin;

import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

/**
 * This is the loader that loads a ContentHandler object from XML data, either from an
 * InputStream or an Element. The format of the XML looks like:
 *
 * <pre>
 * {@code
 * <manifest version="3.2.7">
 *   <service_def version="1.0">
 *     <service_def_info name="MyContentHandlers" vendor="MyCompany" handle="mycomp.contenthandlers.bb"
 *                       serviceVersion="4.5.x.101102700" ipaddr="203.0.113.10"/>
 *     <service_def_extension>
 *       <content_handlers>
 *         <content_handler>
 *           <handle>myCompany.myContentHandler</handle>
 *           <httpActionCreate>upgrade-test/create.jsp?refresh=true&create_action={0}</httpActionCreate>
 *           <httpActionModify>upgrade-test/modify.jsp?refresh=true&modify_action={0}</httpActionModify>
 *           <httpActionRemove>upgrade-test/delete.jsp?refresh=true&delete_action={0}</httpActionRemove>
 *           <iconList>images/kmfile.png</iconList>
 *           <iconToolbar>images/tree_my_icon_ci.png</iconToolbar>
 *           <isAvailable status="false"/>
 *           <isAlignable status="false"/>
 *           <canCopy status="false"/>
 *           <applicationHandle>AUT</applicationHandle>
 *           <displayNames>
 *             <displayName localization="en_us" text="Big Blue Bubble"/>
 *             <displayName localization="fr_ca" text="Grosse bulle bleu"/>
 *           </displayNames>
 *           <httpActionViews>
 *            <httpActionView requestMethod="GET" action="upgrade-test/view.jsp?type=preview&id={0}?refresh=true" contentHandlerView="true"/>
 *            <httpActionView requestMethod="POST" action="upgrade-test/view.jsp" contentHandlerView="false"/>
 *           </httpActionViews>
 *           <types>
 *             <type actionType="build" createText="link"/>
 *           </types>
 *         </content_handler>
 *       </content_handlers>
 *     </service_def_extension>
 *   </service_def>
 * </manifest>
 * }
 * </pre>
 *
 * All elements are required.
 *
 */
public interface ContentHandlerXmlLoader extends Loader
{
    /**
     * The type for this loader.
     */
    static final String TYPE = "ContentHandlerXmlLoader";

    /**
     * Loads data from the element and returns either a list of ContentHandler objects from within
     * the XML. Will throw an exception if the XML does not contain a ContentHandler element.
     *
     * @param xmlElement The element containing the Content Handler data.
     *
     * @return a list of ContentHandler objects loaded from the Element.
     *
     * @throws IllegalArgumentException if the element is null or not a specific XML element.
     * @throws PersistenceException on validation failure or an internal error during load.
     */
    List<ContentHandler> loadList(Element xmlElement) throws IllegalArgumentException, PersistenceException;

    /**
     * Loads data from the InputStream and returns either a list of ContentHandler objects. Will throw
     * an exception if the XML does not contain a ContentHandler element.
     *
     * @param stream The InputStream containing the Content Handler data.
     *
     * @return a list of ContentHandler objects loaded from the InputStream.
     *
     * @throws IllegalArgumentException if the InputStream is null or the stream is not a specific XML element.
     * @throws PersistenceException on validation failure, or an internal error during load.
     */
    List<ContentHandler> loadList(InputStream stream) throws IllegalArgumentException, PersistenceException;

    /**
     * Loads data from the element and returns a ContentHandler object. Will throw an exception if the
     * XML contains more than one content handler element.
     *
     * @param xmlElement The element containing the Content Handler data.
     *
     * @return a ContentHandler object loaded from the Element.
     *
     * @throws IllegalArgumentException if the element is null or not a specific XML element.
     * @throws PersistenceException on validation failure or an internal error during load.
     */
    ContentHandler load(Element xmlElement) throws IllegalArgumentException, PersistenceException;

    /**
     * Loads data from the InputStream and returns a ContentHandler object. Will throw an exception
     * if the XML contains more than one content handler element.
     *
     * @param stream The InputStream containing the Content Handler data.
     *
     * @return a ContentHandler object loaded from the InputStream.
     *
     * @throws IllegalArgumentException if the InputStream is null or the stream is not a specific XML element.
     * @throws PersistenceException on validation failure, or an internal error during load.
     */
    ContentHandler load(InputStream stream) throws IllegalArgumentException, PersistenceException;
}
