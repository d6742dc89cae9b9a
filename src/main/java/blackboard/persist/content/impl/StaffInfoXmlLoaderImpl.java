/*
 * Builds a staff information object from an XML element. load(Element) checks the root name, picks
 * the class from ISFOLDER, and then copies fields from the root and from the optional FLAGS,
 * CONTACT, NAME and OFFICE children. load(InputStream) parses a document and delegates, wrapping
 * any failure in a PersistenceException.
 */
package blackboard.persist.content.impl;

import blackboard.base.FormattedText;
import blackboard.data.BbFile;
import blackboard.data.content.StaffInfo;
import blackboard.data.content.StaffInfoFolder;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.StaffInfoXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.xml.XmlUtil;

import java.io.InputStream;

import org.w3c.dom.Element;

public class StaffInfoXmlLoaderImpl extends BaseXmlLoader implements StaffInfoXmlLoader, StaffInfoXmlDef
{
	public StaffInfo load(Element rootElement)
		throws IllegalArgumentException, PersistenceException
	{
		// Any root element other than STAFFINFO is rejected before anything is built.
		if (!rootElement.getNodeName().equals(STR_XML_STAFFINFO))
		{
		throw new IllegalArgumentException();
		}

		// create a staff information or folder object depending on XML data
		boolean bIsFolder = XmlUtil.parseBoolean(XmlUtil.getValueElementValue(rootElement, STR_XML_ISFOLDER), false);
		StaffInfo obj = null;
		if (bIsFolder)
		{
			obj = new StaffInfoFolder();
		}
		else
		{
			obj = new StaffInfo();
		}

		// load the fields
		obj.setId(loadId(obj.getDataType(), rootElement));
		obj.setTitle(XmlUtil.getValueElementValue(rootElement, STR_XML_TITLE));
		obj.setTitleColor(XmlUtil.getValueElementValue(rootElement, STR_XML_TEXTCOLOR));
		// The biography text is read from TEXT directly, and the two flags choose its format.
		obj.setBiography(new FormattedText(
			XmlUtil.getElementValue(rootElement, STR_XML_TEXT),
			DbFormattedTextMapping.flagsToType
			(
				XmlUtil.parseBoolean(XmlUtil.getValueElementValue(rootElement, STR_XML_ISHTML)),
				XmlUtil.parseBoolean(XmlUtil.getValueElementValue(rootElement, STR_XML_ISNEWLINELITERAL))
			)
		));

		Element flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS", false);
		if (flagsElement != null) {
		     // If ISAVAILABLE is absent, the object's current availability serves as the default
		     // and stays unchanged.
		     obj.setIsAvailable(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISAVAILABLE"), obj.getIsAvailable()));
		}

		Element contactElement = XmlUtil.getFirstNamedElement(rootElement, STR_XML_CONTACT, false);

		if(contactElement != null)
		{
			Element nameElement = XmlUtil.getFirstNamedElement(contactElement, STR_XML_NAME, false);

			if(nameElement != null)
			{
				obj.setSirTitle(XmlUtil.getValueElementValue(nameElement, STR_XML_FORMALTITLE));
				obj.setGivenName(XmlUtil.getValueElementValue(nameElement, STR_XML_GIVEN));
				obj.setFamilyName(XmlUtil.getValueElementValue(nameElement, STR_XML_FAMILY));
			}

			// Email, phone, office hours and address are each tried first with
			// getValueElementValue. Only when that gives null or an empty string is
			// getElementValue used.
			obj.setEmail(XmlUtil.getValueElementValue(contactElement, STR_XML_EMAIL));
			if (obj.getEmail() == null || obj.getEmail().length() == 0)
			{
				obj.setEmail(XmlUtil.getElementValue(contactElement, STR_XML_EMAIL));
			}
			obj.setPhone(XmlUtil.getValueElementValue(contactElement, STR_XML_PHONE));
			if (obj.getPhone() == null || obj.getPhone().length() == 0)
			{
				obj.setPhone(XmlUtil.getElementValue(contactElement, STR_XML_PHONE));
			}

			Element officeElement = XmlUtil.getFirstNamedElement(contactElement, STR_XML_OFFICE, false);

			if(officeElement != null)
			{
				obj.setOfficeHours(XmlUtil.getValueElementValue(officeElement, STR_XML_HOURS));
				if (obj.getOfficeHours() == null || obj.getOfficeHours().length() == 0)
				{
					obj.setOfficeHours(XmlUtil.getElementValue(officeElement, STR_XML_HOURS));
				}

				obj.setOfficeAddress(XmlUtil.getValueElementValue(officeElement, STR_XML_ADDRESS));
				if (obj.getOfficeAddress() == null || obj.getOfficeAddress().length() == 0)
				{
					obj.setOfficeAddress(XmlUtil.getElementValue(officeElement, STR_XML_ADDRESS));
				}
			}
		}

		obj.setHomePageUrl(XmlUtil.getValueElementValue(rootElement, STR_XML_HOMEPAGE));
		// An image file is always set, built from whatever the IMAGE lookup returns.
		obj.setImageFile(new BbFile(XmlUtil.getValueElementValue(rootElement, STR_XML_IMAGE)));
		// Dates are read last by the base loader.
		loadDates(obj, rootElement);
		return obj;
	}

	public StaffInfo load(InputStream is)
		throws IllegalArgumentException, PersistenceException
	{
		try
		{
			return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
		}
		catch (Exception e)
		{
			BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
			// The message comes from the "common" resource bundle, and the original exception is
			// kept as the cause.
			throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
		}
	}
}
