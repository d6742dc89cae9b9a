package blackboard.persist.rubric.impl;

import blackboard.data.rubric.CourseRubricAssociation;
import blackboard.data.rubric.Rubric;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.rubric.CourseRubricAssociationXmlDef;
import blackboard.persist.rubric.CourseRubricAssociationXmlLoader;
import blackboard.platform.gradebook2.GradebookType;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parses an XML stream into a list of CourseRubricAssociation objects, one for each ASSOCIATION
 * element under a COURSERUBRICASSOCIATIONS root. The public load parses the stream and checks the
 * root, then hands each element to the private load. That method turns the GRADEBOOKCOLID and
 * LEARNRUBRICID values into ids of the gradebook and rubric data types. A parse failure is wrapped
 * in a PersistenceException, and a wrong root name gives an IllegalArgumentException. The element
 * names match those written by CourseRubricAssociationXmlPersisterImpl.
 */
public class CourseRubricAssociationXmlLoaderImpl extends BaseXmlLoader implements CourseRubricAssociationXmlLoader,
    CourseRubricAssociationXmlDef
{

  @Override
  public List<CourseRubricAssociation> load(InputStream is) throws IllegalArgumentException, PersistenceException
  {

    Document doc;
    Element rootElement;
    try
    {
      doc = XmlUtil.createDocFromInputStream(is);
      rootElement = doc.getDocumentElement();
    }
    catch(Exception e)
    {
      // Any parsing failure, including I/O errors from the stream, becomes a PersistenceException
      // that keeps the cause.
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }

    // The root name is checked only after a successful parse, so a well-formed document with
    // another root gives IllegalArgumentException, not PersistenceException.
    if (!rootElement.getNodeName().equals("COURSERUBRICASSOCIATIONS"))
    {
      throw new IllegalArgumentException();
    }

    List<CourseRubricAssociation> lstCRAssociation = new ArrayList<CourseRubricAssociation>();
    // By the DOM standard, getElementsByTagName searches all descendants, so ASSOCIATION elements
    // nested at any depth are included, in document order.
    NodeList gradeBookColIdElements = rootElement.getElementsByTagName("ASSOCIATION");
    for (int i = 0; i < gradeBookColIdElements.getLength(); i++)
    {
      Element gradebookColIdElement = (Element) gradeBookColIdElements.item(i);
      lstCRAssociation.add(load(gradebookColIdElement));
    }
    // A root with no ASSOCIATION elements yields an empty list.
    return lstCRAssociation;
  }

  private CourseRubricAssociation load(Element element) throws IllegalArgumentException,
    PersistenceException
  {
    if (!element.getNodeName().equals("ASSOCIATION"))
    {
      throw new IllegalArgumentException();
    }

    // Only the gradebook and rubric ids are filled; the association's own id is left unset.
    CourseRubricAssociation cra = new CourseRubricAssociation();
    cra.setGradebookId(Id
        .generateId(GradebookType.DATA_TYPE, XmlUtil.getValueElementValue(element, "GRADEBOOKCOLID")));
    cra.setRubricId(Id.generateId(Rubric.DATA_TYPE, XmlUtil.getValueElementValue(element, "LEARNRUBRICID")));

    return cra;
  }

}
