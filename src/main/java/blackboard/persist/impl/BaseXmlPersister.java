package blackboard.persist.impl;

import blackboard.base.AppVersion;
import blackboard.data.BbObject;
import blackboard.data.ExtendedData;
import blackboard.data.HasExtendedData;
import blackboard.data.Identifiable;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceContext;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.xml.XmlUtil;

import java.util.Calendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base Persister for XML persistence of {@link BbObject BbObjects}
 *
 * @see blackboard.persist.Persister
 * @see blackboard.persist.Loader
 */
public class BaseXmlPersister
        implements Persister, CommonXmlDef
{
    @Override
    public void init(BbPersistenceManager pm, AppVersion appVersion)
    {
        _pm = pm;
        _appVersion = appVersion;
    }

    /**
     * Get the app version
     *
     * @return AppVersion this persister's version info
     */
    @Override
    public AppVersion getAppVersion()
    {
        return _appVersion;
    }

    protected Persister getPersister(String persisterType)
            throws PersistenceException
    {
        return _pm.getPersister(persisterType, _appVersion);
    }

    /**
     * Write the core attributes of an intended {@link Identifiable} object
     *
     * @param obj    - the Identifiable object being persisted
     * @param element - the element to write the ID attribute to
     * @throws PersistenceException if an error occurs
     */
    protected final void persistId(Identifiable obj,
                                   Element element)
            throws PersistenceException
    {
        // verify an ID is set
        Id oldId = obj.getId();
        // Unset ids are written as an empty attribute, which the loader turns into a newly
        // generated key.
        if (oldId == null || !oldId.isSet()) {
            element.setAttribute(STR_XML_ATTR_ID, "");
        } else {
            // The object is given a newly generated id based on the old external form, and the
            // old-to-new pair is recorded so later references can be remapped.
            Id newId = _pm.generateId(obj.getId().getDataType(), oldId.toExternalString());

            PersistenceContext context = _pm.getContext();

            obj.setId(newId);
            // The isSet check is always true here; registration is skipped only when there is no
            // context.
            if (oldId.isSet() && context != null) {
                context.registerReference(oldId, newId);
            }

            element.setAttribute(STR_XML_ATTR_ID,
                                 newId.toExternalString());
        }
    }

    /**
     * Writes out and maps the provided Id to the current persister context
     *
     * @param id     - the id to be mapped and written
     * @param element - the element to store this mapping in
     * @param strAttrName - the name of the attribute to use
     * @return Id - the mapped id if a mapping existed, otherwise the source id is returned
     * @throws PersistenceException if no persistence context is available
     */
    protected final Id persistMappedId(Id id,
                                       Element element,
                                       String strAttrName)
            throws PersistenceException
    {
        // Unset ids never need a context; set ids do, and fail with an exception without one.
        Id newId = null;

        if (id != null && id.isSet()) {
            PersistenceContext context = _pm.getContext();
            if (context != null) {
                // Ids with no recorded mapping are written unchanged.
                if ((newId = context.mapId(id, _pm.getContainer())) == null) {
                    newId = id;
                }
            } else {
                throw new PersistenceException("PersistenceContext not provided.  A context is required to properly map container Ids");
            }
            element.setAttribute(strAttrName, newId.toExternalString());
            return newId;
        } else {
            element.setAttribute(strAttrName, "");
            // Returns the input, which may be null or unset, after writing an empty attribute.
            return id;
        }
    }

    /**
     * Write the "DATES" element associated with a {@link BbObject}
     * <p/>
     * When the resulting xml is read in it will be processed and the created and modified dates will be
     * preserved when being loaded in.
     *
     * @param obj     - the BbObject to check for the dates
     * @param doc     - the Document to build the element with
     * @param element - the parent element to
     * @return Element - the newly built DATES element
     */
    protected Element persistDates(BbObject obj,
                                   Document doc,
                                   Element element)
    {
        // A new DATES child is appended on every call, so calling twice on one parent gives two
        // DATES elements, and the loader then takes the first one.
        Element datesElement = XmlUtil.buildChildElement(doc, element, STR_XML_DATES, null);

        XmlUtil.buildChildValueElement(doc, datesElement, STR_XML_CREATED,
                                       XmlUtil.formatDate(obj.getCreatedDate()));
        XmlUtil.buildChildValueElement(doc, datesElement, STR_XML_UPDATED,
                                       XmlUtil.formatDate(obj.getModifiedDate()));

        return datesElement;
    }

    /**
     * Write only the modified date
     *
     * @param doc     - the Document
     * @param element - the parent element
     * @return Element - the DATES element
     */
    protected Element persistModifiedDate(Calendar modifiedDate,
                                          Document doc,
                                          Element element)
    {
        // Writes only UPDATED; on load the created date is then parsed from a missing value.
        Element datesElement = XmlUtil.buildChildElement(doc, element, STR_XML_DATES, null);

        XmlUtil.buildChildValueElement(doc, datesElement, STR_XML_UPDATED, XmlUtil.formatDate(modifiedDate));

        return datesElement;
    }

    /**
     * Write the "EXTENDEDDATA" element associated with a {@link HasExtendedData}
     *
     * @param obj     - the HasExtendedData to write
     * @param doc     - the Document to build the element with
     * @param element - the parent element to
     * @return Element - the EXTENDEDDATA element
     */
    protected Element persistExtendedData(HasExtendedData obj,
                                          Document doc,
                                          Element element)
    {
        Element extElement = XmlUtil.buildChildElement(doc, element, STR_XML_EXTDATA, null);

        // For a null object an empty EXTENDEDDATA element is still written.
        if (obj != null) {

            ExtendedData ed = obj.getExtendedData();
            Element entryElement;
            for (String key : ed.keys()) {
                entryElement = XmlUtil.buildChildElement(doc, extElement, STR_XML_ENTRY, ed.getValue(key));
                entryElement.setAttribute(STR_XML_ATTR_KEY, key);
            }
        }
        return extElement;
    }

    protected BbPersistenceManager _pm = null;
    protected AppVersion _appVersion = null;
}
