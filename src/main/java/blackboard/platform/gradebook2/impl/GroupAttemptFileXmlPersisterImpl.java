/*
 * Serializes a list of group attempt files into DOM elements. persistList adds one
 * GROUPATTEMPTFILE element per entry under a GROUPATTEMPTFILES root. Each entry element holds the
 * attempt file's id, its group attempt id, its file type name and a nested file element. The
 * nested file element comes from copying the attempt file's fields into an UploadedFile and
 * handing it to the registered UploadedFileXmlPersister, so the file markup follows that
 * persister's format. Writing the group attempt id also replaces that id on the attempt file
 * object itself, so persisting changes its input.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.content.UploadedFile;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.UploadedFileXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.platform.gradebook2.AttemptFileType;
import blackboard.platform.gradebook2.GroupAttemptFile;
import blackboard.platform.gradebook2.integration.GroupAttemptFileXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GroupAttemptFileXmlPersisterImpl extends BaseXmlPersister
  implements GroupAttemptFileXmlPersister, GroupAttemptFileXmlDef
{
  private Element persist(GroupAttemptFile obj, Document doc)
      throws PersistenceException
  {
    // The root is built before the child writers run, because each of them appends to this element
    // in order: id, group attempt id, file type, then file.
    Element rootElement = XmlUtil.buildElement(doc, "GROUPATTEMPTFILE", null);
    persistId(obj, rootElement);
    persistGroupAttemptId(obj, doc, rootElement);
    persistFileType(obj, doc, rootElement);
    persistFile(obj, doc, rootElement);

    return rootElement;
  }

  private void persistGroupAttemptId(GroupAttemptFile attemptFile, Document doc, Element rootElement)
      throws PersistenceException
  {
    Element aiElement = XmlUtil.buildChildElement(doc, rootElement, "GROUPATTEMPTID", null);

    // The value returned by persistMappedId is stored back on the attempt file, so the caller's
    // object holds the mapped id once serialization has run.
    attemptFile.setGroupAttemptId(persistMappedId(attemptFile.getGroupAttemptId(), aiElement, "value"));
  }

  private void persistFileType(GroupAttemptFile attemptFile, Document doc, Element rootElement) {
    AttemptFileType fileType = attemptFile.getFileType();
    // The enum constant's name is written as the value, so the file type must be set before this
    // method is called.
    XmlUtil.buildChildValueElement(doc, rootElement, "FILETYPE", fileType.name());
  }

  private void persistFile(GroupAttemptFile attemptFile, Document doc, Element rootElement)
      throws PersistenceException
  {
    UploadedFileXmlPersister persister = (UploadedFileXmlPersister)getPersister("UploadedFileXmlPersister");

    // The nested persister builds its element in the same document, so it can be appended to the
    // root directly.
    Element fileElement = persister.persist(createFile(attemptFile), doc);
    rootElement.appendChild(fileElement);
  }

  private UploadedFile createFile(GroupAttemptFile attemptFile)
  {
    UploadedFile uploadedFile = new UploadedFile();
    uploadedFile.setId(attemptFile.getId());
    uploadedFile.setFileName(attemptFile.getName());
    uploadedFile.setFileSize(attemptFile.getSize());
    // The file is always marked as a LINK action and carries the attempt file's link name.
    uploadedFile.setFileAction(UploadedFile.Action.LINK);
    uploadedFile.setLinkName(attemptFile.getLinkName());
    uploadedFile.setModifiedDate(attemptFile.getModifiedDate());
    return uploadedFile;
  }

  public Element persistList(List<GroupAttemptFile> list, Document doc)
      throws PersistenceException
  {
    Element rootElement = doc.createElement("GROUPATTEMPTFILES");

    Iterator<GroupAttemptFile> i = list.iterator();
    while (i.hasNext())
    {
      // Elements keep the list's order. An empty list yields an empty GROUPATTEMPTFILES element.
      rootElement.appendChild(persist(i.next(), doc));
    }

    return rootElement;
  }
}
