/*
 * Builds a CONTENT DOM element from a Content bean and returns it. persist writes the id, title,
 * body, dates, a FLAGS block, link and display fields, parent id and a data version. It then calls
 * persistExtendedData and persistFiles, and finally the metadata XML persister when metadata is
 * present. persistFiles adds a FILES element with one FILE per content file and nests each file's
 * child files as further FILE elements. Child elements appear in call order, so moving a call
 * changes the layout of the output XML.
 */
package blackboard.persist.content.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.ChildFile;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.content.metadata.Metadata;
import blackboard.data.registry.RegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentXmlPersister;
import blackboard.persist.content.metadata.MetadataXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.xml.XmlUtil;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The ContentXmlPersisterImpl persists a Content bean to XML format.
 */
public class ContentXmlPersisterImpl extends BaseXmlPersister
    implements ContentXmlPersister, ContentXmlDef
{
  /*
   * (non-Javadoc)
   * 
   * @see blackboard.persist.content.ContentXmlPersister#persist(blackboard.data .content.Content,
   * org.w3c.dom.Document)
   */
  @Override
  public Element persist(final Content obj, final Document doc)
    throws ValidationException, PersistenceException
  {
    final Element rootElement = XmlUtil.buildElement(doc, "CONTENT", null);

    // The content id is persisted before any child element is added to the root.
    persistId(obj, rootElement);

    XmlUtil.buildChildValueElement(doc, rootElement, "TITLE", obj.getPersistentTitle());

    XmlUtil.buildChildValueElement(doc, rootElement, "TITLECOLOR", obj.getTitleColor());

    // BODY groups the text and its format type; TEXT is created with buildChildElement, while the
    // scalar fields use buildChildValueElement.
    final Element bodyElement = XmlUtil.buildChildElement(doc, rootElement, "BODY", null);
    XmlUtil.buildChildElement(doc, bodyElement, "TEXT", obj.getBody().getText());

    // The body's format type is written as the string from DbFormattedTextMapping.typeToString
    // rather than as the raw type value.
    XmlUtil.buildChildValueElement(doc, bodyElement, "TYPE", DbFormattedTextMapping.typeToString(obj
        .getBody().getType()));

    // persistDates returns the dates element it added, so START and END are placed inside it next
    // to the dates the base class wrote.
    final Element datesElement = persistDates(obj, doc, rootElement);
    XmlUtil.buildChildValueElement(doc, datesElement, "START", XmlUtil.formatDate(obj.getStartDate()));
    XmlUtil.buildChildValueElement(doc, datesElement, "END", XmlUtil.formatDate(obj.getEndDate()));

    // Each flag is written as the text form that String.valueOf gives for its getter's value.
    final Element flagsElement = XmlUtil.buildChildElement(doc, rootElement, "FLAGS", null);
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISAVAILABLE", String.valueOf(obj
        .getIsAvailable()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISFROMCARTRIDGE", String.valueOf(obj
        .getIsFromCartridge()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISFOLDER", String.valueOf(obj.getIsFolder()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISDESCRIBED", String.valueOf(obj
        .getIsDescribed()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISTRACKED",
        String.valueOf(obj.getIsTracked()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISLESSON", String.valueOf(obj.getIsLesson()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISSEQUENTIAL", String.valueOf(obj
        .getIsSequential()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOWGUESTS", String.valueOf(obj
        .getAllowGuests()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOWOBSERVERS", String.valueOf(obj
        .getAllowObservers()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "LAUNCHINNEWWINDOW", String.valueOf(obj
        .getLaunchInNewWindow()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISREVIEWABLE", String.valueOf(obj
        .getIsReviewable()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISGROUPCONTENT", String.valueOf(obj
        .getIsGroupContent()));

    XmlUtil.buildChildValueElement(doc, rootElement, "CONTENTHANDLER", obj.getContentHandler());

    // Enum-valued fields such as render type and view mode go through XmlUtil.writeBbEnum.
    XmlUtil.buildChildValueElement(doc, rootElement, "RENDERTYPE", XmlUtil.writeBbEnum(obj.getRenderType()));

    XmlUtil.buildChildValueElement(doc, rootElement, "URL", obj.getUrl());

    XmlUtil.buildChildValueElement(doc, rootElement, "VIEWMODE", XmlUtil.writeBbEnum(obj.getViewMode()));

    XmlUtil.buildChildValueElement(doc, rootElement, "OFFLINENAME", obj.getOfflineName());

    XmlUtil.buildChildValueElement(doc, rootElement, "OFFLINEPATH", obj.getOfflinePath());

    XmlUtil.buildChildValueElement(doc, rootElement, "LINKREF", obj.getLinkRef());

    // The parent id is written in its external string form.
    XmlUtil.buildChildValueElement(doc, rootElement, "PARENTID", obj.getParentId()
        .toExternalString());

    // The version is read as an Integer, so a missing DataVersion attribute comes back as null;
    // calling intValue on that null would throw, and the check below prevents it.
    Integer version = obj.getBbAttributes().getInteger("DataVersion");

    if (version == null)
    {
      version = 3; // Default when no data version is set.
    }

    XmlUtil.buildChildValueElement(doc, rootElement, "VERSION", String.valueOf(version.intValue()));

    // Extended data and then files follow the scalar fields, so both appear after VERSION in the
    // output.
    persistExtendedData(obj, doc, rootElement);

    persistFiles(doc, rootElement, obj);

    // Metadata is optional: it is read from the bean's attributes under the key Metadata and is
    // written only when present, as the last child of CONTENT.
    Metadata metadata = (Metadata) obj.getBbAttributes().getBbObject("Metadata");

    if (metadata != null)
    {
      // The metadata persister is looked up by name through the base class, and its element is
      // appended directly to the root.
      MetadataXmlPersister persister = (MetadataXmlPersister) getPersister("MetadataXmlPersister");

      rootElement.appendChild(persister.persist(metadata, doc));
    }

    return rootElement;
  }

  /**
   * Persist the files.
   * 
   * @param doc
   * @param rootElement
   * @param content
   * @throws PersistenceException
   */
  private void persistFiles(final Document doc, final Element rootElement, final Content content)
    throws PersistenceException
  {
    // FILES is added even when the content has no files, so a content item without files still
    // carries an empty FILES element.
    Element filesElement = XmlUtil.buildChildElement(doc, rootElement, "FILES", null);
    ContentFile obj = null;
    List<ContentFile> list = content.getContentFiles();
    int i;

    for (i = 0; i < list.size(); i++)
    {
      obj = list.get(i);

      Element fileElement = XmlUtil.buildChildElement(doc, filesElement, "FILE", null);
      // The file's id is read here, before persistId writes the FILE identity, and it is the key
      // for the picker preference lookups further down.
      final Id origId = obj.getId();

      persistId(obj, fileElement);

      XmlUtil.buildChildElement(doc, fileElement, "NAME", obj.getName());

      // Size is a long written in decimal through Long.toString.
      XmlUtil.buildChildValueElement(doc, fileElement, "SIZE", Long.toString(obj.getSize()));

      XmlUtil.buildChildValueElement(doc, fileElement, "FILEACTION", XmlUtil.writeBbEnum(obj.getAction()));

      XmlUtil.buildChildValueElement(doc, fileElement, "LINKNAME", obj.getLinkName());

      XmlUtil.buildChildValueElement(doc, fileElement, "STORAGETYPE", XmlUtil.writeBbEnum(obj
          .getStorageType()));

      persistDates(obj, doc, fileElement);

      // REGISTRY is emitted only when the file has a registry. Each entry becomes a REGISTRYENTRY
      // with key and value attributes and no text, so an empty registry yields an empty REGISTRY
      // element.
      if (obj.getRegistry() != null)
      {
        final Element regElement = XmlUtil.buildChildElement(doc, fileElement, "REGISTRY", null);
        final Collection<RegistryEntry> entries = obj.getRegistry().entries();

        for (final RegistryEntry entry : entries)
        {
          final Element entryElement = XmlUtil.buildChildElement(doc, regElement, "REGISTRYENTRY",
              null);
          entryElement.setAttribute("key", entry.getKey());
          entryElement.setAttribute("value", entry.getValue());
        }
      }

      // The metadata manager is fetched again for each file from the content system service
      // factory.
      final MetadataManager mMgr = ContentSystemServiceExFactory.getInstance()
          .getMetadataManager();
      // Picker attribute values are requested only when a user preference element exists; when the
      // preference is null, neither element is added.
      Element prefElement = mMgr.marshallPickerUserPreferenceElement(origId, doc);

      if (prefElement != null)
      {
        fileElement.appendChild(prefElement);
        prefElement = mMgr.marshallPickerAttributeValuesElement(origId, doc);

        if (prefElement != null)
        {
          fileElement.appendChild(prefElement);
        }
      }

      // Child files are written as nested FILE elements of their content file.
      List<ChildFile> childFiles = obj.getChildFiles();
      // A null or empty child list adds nothing. Child FILE elements carry id, name, size, action,
      // link name and dates, but no storage type, registry or picker data.
      if (childFiles != null && childFiles.size() != 0)
      {
        ChildFile childFile = null;

        for (int j = 0; j < childFiles.size(); j++)
        {
          childFile = childFiles.get(j);

          Element childFileElement = XmlUtil.buildChildElement(doc, fileElement, "FILE", null);

          persistId(childFile, childFileElement);

          XmlUtil.buildChildElement(doc, childFileElement, "NAME", childFile.getName());

          XmlUtil.buildChildValueElement(doc, childFileElement, "SIZE",
              Long.toString(childFile.getSize()));

          XmlUtil.buildChildValueElement(doc, childFileElement, "FILEACTION", XmlUtil.writeBbEnum(childFile
              .getAction()));

          XmlUtil.buildChildValueElement(doc, childFileElement, "LINKNAME", childFile.getLinkName());

          persistDates(childFile, doc, childFileElement);
        }
      }
    }
  }
}
