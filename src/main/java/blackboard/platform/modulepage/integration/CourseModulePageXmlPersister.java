/*
 * Builds a DOM tree from course module pages. persistList wraps one element per page and may add a
 * single MODULEREFS block. persist assembles each page from its tab, layout family, layouts,
 * module layouts and required modules, with each part handled by its own persist method. Ids are
 * written through the inherited persistId and persistMappedId. For the layout family, layouts and
 * module layouts, the id returned by persistMappedId is stored back on the object through its
 * setter, so persisting changes the objects passed in.
 */
package blackboard.platform.modulepage.integration;

import blackboard.base.FormattedText;
import blackboard.data.navigation.Tab;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.LayoutFamilyRequiredModule;
import blackboard.portal.data.ModuleLayout;
import blackboard.xml.XmlUtil;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CourseModulePageXmlPersister extends BaseXmlPersister implements CourseModulePageXmlDef
{

	/**
	 * Persists all course module pages, followed by the module references of the
	 * first page that has any.
	 */
	public Element persistList(List<CourseModulePage> cmps, Document doc) throws PersistenceException
	{
		Element rootElement = XmlUtil.buildElement(doc, "COURSEMODULEPAGES", null);
		// Stays null until a page returns a non-null map, so that map is the one written. An empty
		// map also counts: if pages A and B return an empty map and a filled map, MODULEREFS is
		// written empty and B's entries are dropped.
		Map<String, Id> modRefs = null;
		for (CourseModulePage cmp : cmps)
		{
			rootElement.appendChild(persist(cmp, doc));
			if (modRefs == null)
			{
				modRefs = cmp.getModRefs();
			}
		}
		// When the list is empty or every page returns null, no MODULEREFS element is produced.
		// Otherwise it comes after all COURSEMODULEPAGE children.
		if (modRefs != null)
		{
			rootElement.appendChild(persistModRefs(modRefs, doc));
		}
		return rootElement;
	}

	public Element persistModRefs(Map<String, Id> modRefs, Document doc)
	{
		Element rootElement = XmlUtil.buildElement(doc, "MODULEREFS", null);
		// Writes one MODULE per key, in the map's own iteration order, pairing the external form
		// of the id with its key.
		for (String extRef : modRefs.keySet())
		{
			Element moduleElement = XmlUtil.buildChildElement(doc, rootElement, "MODULE", null);
			// Every value in the map must be non-null, because toExternalString is called on it
			// directly.
			XmlUtil.buildChildValueElement(doc, moduleElement, "id", modRefs.get(extRef).toExternalString());
			XmlUtil.buildChildValueElement(doc, moduleElement, "EXTREF", extRef);
		}
		return rootElement;
	}

	public Element persistLayoutFamilyRequiredModules(List<LayoutFamilyRequiredModule> reqMods, Document doc) throws PersistenceException {
		// Produces one REQUIREDMOD per entry, holding a MODULEID and a LAYOUTFAMILYID element.
		// Each of these gets its mapped id under the key value.
		Element rootElement = XmlUtil.buildElement(doc, "REQUIREDMODS", null);

		for (LayoutFamilyRequiredModule reqMod : reqMods) {
			Element reqModElement = XmlUtil.buildChildElement(doc, rootElement, "REQUIREDMOD", null);

			Element modIdElement = XmlUtil.buildChildElement(doc, reqModElement, "MODULEID", null);
			// The id returned here is discarded, so unlike the other persist methods, the
			// required-module objects are left unchanged.
			persistMappedId(reqMod.getModuleId(), modIdElement, "value");

			Element layoutFamilyIdElement = XmlUtil.buildChildElement(doc, reqModElement, "LAYOUTFAMILYID", null);
			persistMappedId(reqMod.getLayoutFamilyId(), layoutFamilyIdElement, "value");
		}

		return rootElement;
	}

	public Element persist(CourseModulePage cmp, Document doc) throws PersistenceException
	{
		// Children are appended in this fixed order: TAB, LAYOUTFAMILY, LAYOUTS, MODULELAYOUTS,
		// REQUIREDMODS.
		Element rootElement = XmlUtil.buildElement(doc, "COURSEMODULEPAGE", null);
		rootElement.appendChild(persistTab(cmp.getTab(), doc));
		rootElement.appendChild(persistLayoutFamily(cmp.getLayoutFamily(), doc));
		// LAYOUTS is created even when the page has no layouts, so an empty list yields an empty
		// element rather than none.
		Element layoutsElement = XmlUtil.buildChildElement(doc, rootElement, "LAYOUTS", null);
		{
			for (Layout layout : cmp.getLayouts())
			{
				layoutsElement.appendChild(persistLayout(layout, doc));
			}
		}
		// MODULELAYOUTS follows the same rule as LAYOUTS and is present even with no module
		// layouts.
		Element moduleLayoutsElement = XmlUtil.buildChildElement(doc, rootElement, "MODULELAYOUTS", null);
		{
			for (ModuleLayout modLayout : cmp.getModLayouts())
			{
				moduleLayoutsElement.appendChild(persistModuleLayout(modLayout, doc));
			}
		}
		rootElement.appendChild(persistLayoutFamilyRequiredModules(cmp.getReqMods(), doc));
		return rootElement;
	}

	public Element persistTab(Tab obj, Document doc) throws PersistenceException
	{
		Element rootElement = XmlUtil.buildElement(doc, "TAB", null);
		// Writes the tab's own id onto the TAB element using the inherited persistId.
		persistId(obj, rootElement);

		XmlUtil.buildChildValueElement(doc, rootElement, "COURSESEARCHLABEL", obj.getCourseSearchLabel());
		XmlUtil.buildChildValueElement(doc, rootElement, "EXTREF", obj.getExtRef());
		XmlUtil.buildChildValueElement(doc, rootElement, "LINKSLABEL", obj.getLinksLabel());
		XmlUtil.buildChildValueElement(doc, rootElement, "INTERNALHANDLE", obj.getNavigationItemHandle());
		XmlUtil.buildChildValueElement(doc, rootElement, "LABEL", obj.getPersistentLabel());
		// Enum-valued fields pass through XmlUtil.writeEnum, while plain string fields are written
		// as returned by their getters.
		XmlUtil.buildChildValueElement(doc, rootElement, "SCOPE", XmlUtil.writeEnum(obj.getScope()));
		FormattedText pageHeader = obj.getPageHeader();
		// The header text and its format type are written together or not at all. A missing
		// PAGEHEADER therefore means the tab had no header.
		if(pageHeader != null)
		{
		XmlUtil.buildChildValueElement(doc, rootElement, "PAGEHEADER", pageHeader.getText());
		XmlUtil.buildChildValueElement(doc, rootElement, "PAGEHEADER_FORMAT_TYPE", pageHeader.getType().toFieldName());
		
		}
		XmlUtil.buildChildValueElement(doc, rootElement, "TITLETYPE", XmlUtil.writeEnum(obj.getTitleType()));
		XmlUtil.buildChildValueElement(doc, rootElement, "SEARCHLABEL", obj.getSearchLabel());
		XmlUtil.buildChildValueElement(doc, rootElement, "SHORTNAME", obj.getShortName());
		XmlUtil.buildChildValueElement(doc, rootElement, "SPONSORSLABEL", obj.getSponsorsLabel());
		XmlUtil.buildChildValueElement(doc, rootElement, "TYPE", XmlUtil.writeEnum(obj.getType()));
		XmlUtil.buildChildValueElement(doc, rootElement, "TOOLSLABEL", obj.getToolsLabel());
		XmlUtil.buildChildValueElement(doc, rootElement, "URL", obj.getUrl());
    // Each flag is written as the text String.valueOf gives for the getter's result, grouped under
    // one FLAGS element.
    Element flagsElement = XmlUtil.buildChildElement(doc, rootElement, "FLAGS", null);
    {
			XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOWDELETE", String.valueOf(obj.getAllowDelete()));
			XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOWDISABLE", String.valueOf(obj.getAllowDisable()));
			XmlUtil.buildChildValueElement(doc, flagsElement, "ISCOURSESEARCHAVAILABLE", String.valueOf(obj.getIsCourseSearchAvailable()));
			XmlUtil.buildChildValueElement(doc, flagsElement, "ISENABLED", String.valueOf(obj.getIsEnabled()));
			XmlUtil.buildChildValueElement(doc, flagsElement, "ISLINKSAVAILABLE", String.valueOf(obj.getIsLinksAvailable()));
			XmlUtil.buildChildValueElement(doc, flagsElement, "ISSEARCHAVAILABLE", String.valueOf(obj.getIsSearchAvailable()));
			XmlUtil.buildChildValueElement(doc, flagsElement, "ISSPONSORSAVAILABLE", String.valueOf(obj.getIsSponsorsAvailable()));
			XmlUtil.buildChildValueElement(doc, flagsElement, "ISTOOLSAVAILABLE", String.valueOf(obj.getIsToolsAvailable()));
			XmlUtil.buildChildValueElement(doc, flagsElement, "RESTRICTTOROLES", String.valueOf(obj.getRestrictToRoles()));
    }
		return rootElement;
	}
	
	public Element persistLayoutFamily(LayoutFamily obj, Document doc) throws PersistenceException
	{
		// Built with doc.createElement, so the element stays unattached until the caller appends
		// it, as persist does.
		Element rootElement = doc.createElement("LAYOUTFAMILY");
		persistId(obj, rootElement);

		// Widths and the family type use writeBbEnum, unlike the writeEnum calls in persistTab.
		XmlUtil.buildChildValueElement(doc, rootElement, "FOOTERWIDTH", XmlUtil.writeBbEnum(obj.getFooterWidth()));
    XmlUtil.buildChildValueElement(doc, rootElement, "HEADERWIDTH", XmlUtil.writeBbEnum(obj.getHeaderWidth()));
    XmlUtil.buildChildValueElement(doc, rootElement, "LAYOUTFAMILYTYPE", XmlUtil.writeBbEnum(obj.getLayoutFamilyType()));
		Element flagsElement = XmlUtil.buildChildElement(doc, rootElement, "FLAGS", null);
		{
			XmlUtil.buildChildValueElement(doc, flagsElement, "ISCUSTOMIZABLE", String.valueOf(obj.getCustomizableInd()));
		}
		Element tabElement = XmlUtil.buildChildElement(doc, rootElement, "TABID", null);
		// Stores the mapped tab id back on the family, so the object holds the id that was written
		// to the XML.
		obj.setTabId(persistMappedId(obj.getTabId(), tabElement, "value"));
		return rootElement;
	}
	
	public Element persistLayout(Layout obj, Document doc) throws PersistenceException
	{
		Element rootElement = doc.createElement("LAYOUT");
		persistId(obj, rootElement);

		// The three content column values are written as decimal text through String.valueOf.
		XmlUtil.buildChildValueElement(doc, rootElement, "CONTENTCOLUMN1", String.valueOf(obj.getContentColumn1()));
		XmlUtil.buildChildValueElement(doc, rootElement, "CONTENTCOLUMN2", String.valueOf(obj.getContentColumn2()));
		XmlUtil.buildChildValueElement(doc, rootElement, "CONTENTCOLUMN3", String.valueOf(obj.getContentColumn3()));
		Element flagsElement = XmlUtil.buildChildElement(doc, rootElement, "FLAGS", null);
		{
			XmlUtil.buildChildValueElement(doc, flagsElement, "ISDEFAULT", String.valueOf(obj.getDefaultInd()));
		}
		XmlUtil.buildChildValueElement(doc, rootElement, "LAYOUTTYPE", XmlUtil.writeBbEnum(obj.getLayoutType()));
		
		Element layoutFamilyElement = XmlUtil.buildChildElement(doc, rootElement, "LAYOUTFAMILYID", null);
		// Replaces the layout's family id with the mapped value. The same write-back happens for
		// the user id below.
		obj.setLayoutFamilyId(persistMappedId(obj.getLayoutFamilyId(), layoutFamilyElement, "value"));
		
		XmlUtil.buildChildValueElement(doc, rootElement, "LAYOUTUISTYLE", obj.getUIStyle());
		XmlUtil.buildChildValueElement(doc, rootElement, "MENUCOLUMNWIDTH", String.valueOf(obj.getMenuColumnWidth()));
		XmlUtil.buildChildValueElement(doc, rootElement, "MENUCOLUMNWIDTHTYPE", XmlUtil.writeBbEnum(obj.getMenuColumnWidthType()));
		
		Element userElement = XmlUtil.buildChildElement(doc, rootElement, "USERID", null);
		obj.setUserId(persistMappedId(obj.getUserId(), userElement, "value"));
		return rootElement;
	}
	
	public Element persistModuleLayout(ModuleLayout obj, Document doc) throws PersistenceException
	{
		// Unattached like the other elements from createElement; persist appends it under
		// MODULELAYOUTS.
		Element rootElement = doc.createElement("MODULELAYOUT");
		persistId(obj, rootElement);

		// COLUMNNUMBER and POSITION are written as decimal text.
		XmlUtil.buildChildValueElement(doc, rootElement, "COLUMNNUMBER", String.valueOf(obj.getColumnNumber()));
		XmlUtil.buildChildValueElement(doc, rootElement, "POSITION", String.valueOf(obj.getPosition()));
		Element flagsElement = XmlUtil.buildChildElement(doc, rootElement, "FLAGS", null);
		{
			XmlUtil.buildChildValueElement(doc, flagsElement, "ISMANUALLYADDED", String.valueOf(obj.getManuallyAddedInd()));
			XmlUtil.buildChildValueElement(doc, flagsElement, "ISMINIMIZED", String.valueOf(obj.getMinimizedInd()));
		}
		
		Element layoutElement = XmlUtil.buildChildElement(doc, rootElement, "LAYOUTID", null);
		// The layout id and module id are both replaced on the object with their mapped values, in
		// the same order they are written.
		obj.setLayoutId(persistMappedId(obj.getLayoutId(), layoutElement, "value"));
		
		Element moduleElement = XmlUtil.buildChildElement(doc, rootElement, "MODULEID", null);
		obj.setModuleId(persistMappedId(obj.getModuleId(), moduleElement, "value"));
		return rootElement;
	}
}
