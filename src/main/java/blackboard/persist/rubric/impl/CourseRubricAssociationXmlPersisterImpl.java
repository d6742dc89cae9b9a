package blackboard.persist.rubric.impl;

import blackboard.data.ValidationException;
import blackboard.data.rubric.CourseRubricAssociation;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.rubric.CourseRubricAssociationXmlDef;
import blackboard.persist.rubric.CourseRubricAssociationXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a list of CourseRubricAssociation objects into a DOM document under a
 * COURSERUBRICASSOCIATIONS root, with one ASSOCIATION child per item. Each child holds the
 * gradebook and rubric ids in external string form, as GRADEBOOKCOLID and LEARNRUBRICID, which is
 * the shape CourseRubricAssociationXmlLoaderImpl reads back.
 */
public class CourseRubricAssociationXmlPersisterImpl extends BaseXmlPersister implements
    CourseRubricAssociationXmlPersister, CourseRubricAssociationXmlDef
{

  @Override
  public Element persist(List<CourseRubricAssociation> lstAssocations, Document doc) throws ValidationException,
      PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "COURSERUBRICASSOCIATIONS", null);
    // The root is appended directly to the document, and the DOM allows only one document element,
    // so the document passed in must not already have one.
    doc.appendChild(rootElement);

    // An empty list produces a root with no children; an association with a null gradebook or
    // rubric id throws a NullPointerException on toExternalString.
    for (CourseRubricAssociation cra : lstAssocations)
    {
      Element assoElement = XmlUtil.buildChildElement(doc, rootElement, "ASSOCIATION", null);
      XmlUtil.buildChildValueElement(doc, assoElement, "GRADEBOOKCOLID", cra.getGradebookId().toExternalString());
      XmlUtil.buildChildValueElement(doc, assoElement, "LEARNRUBRICID", cra.getRubricId().toExternalString());
    }

    // The returned root is already attached to the document.
    return rootElement;
  }
}
