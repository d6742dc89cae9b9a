package blackboard.persist.impl;

import blackboard.base.AppVersion;
import blackboard.data.BbObject;
import blackboard.data.ExtendedData;
import blackboard.data.HasExtendedData;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.xml.XmlUtil;

import java.util.Calendar;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Base Loader for XML persistence of {@link BbObject BbObjects}
 *
 * @see blackboard.persist.Persister
 * @see blackboard.persist.Loader
 */
public class BaseXmlLoader
        implements Loader, CommonXmlDef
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
     * @return AppVersion this loader's version info
     */
    @Override
    public AppVersion getAppVersion()
    {
        return _appVersion;
    }

    protected Loader getLoader(String loaderType)
            throws PersistenceException
    {
        return _pm.getLoader(loaderType, _appVersion);
    }

    /**
     * Loads out the common attributes of a stored {@link blackboard.data.Identifiable} object
     *
     * @param dataType  - the data type intended to be represented by this ID
     * @param element   - the XML Element to load from
     * @return  Id - the id loaded in from the XML
     * @throws PersistenceException if an error occurs
     */
    protected final Id loadId(DataType dataType,
                              Element element)
            throws PersistenceException
    {
        // An absent attribute gives an empty string from DOM, so the empty check covers both null
        // and missing.
        String strId = element.getAttribute(CommonXmlDef.STR_XML_ATTR_ID);

        // With no stored id, a freshly created key is used, so every load of such an element
        // yields a new distinct id.
        if (strId == null || strId.length() == 0) {
            return XmlUtil.parseId(_pm.getContainer(), dataType, XmlUtil.createKey());
        }

        return XmlUtil.parseId(_pm.getContainer(), dataType, strId);
    }

    /**
     * Load the datetime elements into the {@link BbObject}
     *
     * @param obj - the object the date should be loaded into
     * @return Element DATES element
     */
    protected final Element loadDates(BbObject obj, Element element)
    {
        // Returns null, and leaves the object's dates untouched, when there is no direct DATES
        // child.
        Element datesElement = getDatesElement(element);

        if (datesElement == null) {
            return null;
        }

        obj.setCreatedDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, STR_XML_CREATED)));
        // An absent updated value falls back to the created date.
        obj.setModifiedDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, STR_XML_UPDATED),
                                              obj.getCreatedDate()));

        return datesElement;
    }

    /**
     * Loads the extended data information into the {@link HasExtendedData}
     *
     * @param obj - the object the extended data will load into
     * @return Element EXTENDEDDATA element
     */
    protected final Element loadExtendedData(HasExtendedData obj,
                                             Element element)
    {
        // The object always gets fresh ExtendedData, replacing any existing data, even when the
        // element has no EXTENDEDDATA child.
        ExtendedData ed = new ExtendedData();
        obj.setExtendedData(ed);

        Element extElement = XmlUtil.getFirstNamedElement(element, STR_XML_EXTDATA, false);

        if (extElement != null) {
            int i = 0;
            Element entry = null;
            NodeList entryList = extElement.getElementsByTagName(STR_XML_ENTRY);
            // Loops until item() returns null past the end; entries are matched at any depth below
            // the element, and a repeated key keeps the last value.
            while ((entry = (Element)entryList.item(i++)) != null) {
                ed.setValue(entry.getAttribute(STR_XML_ATTR_KEY),
                            XmlUtil.getElementValue(entry));
            }
        }
        return extElement;
    }

    /**
     * Get the last modified date for the element.
     *
     * @param element source element
     * @return Calendar the modified date
     */
    protected Calendar getModifiedDate(Element element)
    {
        Element datesElement = getDatesElement(element);

        if (datesElement == null) {
            return null;
        }

        // Only the updated value is read; with no DATES child the result is null.
        return XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, STR_XML_UPDATED));
    }

    /**
     * Get the datesElement, handling the case where element is the datesElement
     *
     * @param element the root element containing the dates element or a date element
     * @return Element datesElement
     */
    private Element getDatesElement(Element element)
    {
        Element datesElement = element;

        if (!datesElement.getNodeName().equals(STR_XML_DATES)) {
            datesElement = XmlUtil.getFirstNamedElement(element, STR_XML_DATES, false);
        }

        // ensure the dates element is a unique child of the parent element.  This prevents
        // getting a nested dates element as one of the dates element.
        if (datesElement == null || (datesElement == element || datesElement.getParentNode() == element)) {
            return datesElement;
        }
        return null;
    }

    protected BbPersistenceManager _pm = null;
    protected AppVersion _appVersion = null;
}
