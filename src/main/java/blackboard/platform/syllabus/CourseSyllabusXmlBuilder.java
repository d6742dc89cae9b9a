/*
 * Turns a CourseSyllabus into a DOM document and back again, and renders that document to HTML
 * through a stylesheet chosen by the syllabus style. convertToXml is the shared first step.
 * createXmlFile writes its result to disk, while translate and translateHeader run it through XSL
 * and then swap the name placeholder for the title. loadCourseSyllabus is the reverse path and
 * finds elements by the same CourseSyllabusXmlDef names, so the writer and reader must change
 * together. Elements that the writer skips when empty (headings, background, pattern, lesson start
 * and end times) are checked for before the reader relies on them.
 */
package blackboard.platform.syllabus;

import blackboard.base.FormattedText;
import blackboard.data.syllabus.CourseSyllabus;
import blackboard.data.syllabus.SyllabusLesson;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;
import blackboard.util.UuidFactory;
import blackboard.xml.XmlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Declares no fields, so an instance holds no state between calls and one instance can be reused
 * for any number of syllabi.
 */
public class CourseSyllabusXmlBuilder {

  /**
   * Creates an XML file at the passed in location and writes a copy of 
   * the attributes contain in the syllabus object out to it.
   * 
   * @param syllabus The syllabus to use
   * @param targetFile The file in which to write the XML
   */
  public void createXmlFile(CourseSyllabus syllabus, File targetFile)
      throws IOException {
    // The whole tree is built in memory before anything is written, and each call puts a freshly
    // generated UUID in it, so exporting the same syllabus twice gives two files that differ.
    Document doc = convertToXml(syllabus);
  
    XmlUtil.createFileFromDoc(targetFile.getAbsolutePath(), doc);
  }
 
  /**
   * Builds the tree in a fixed order: root, then MAIN with optional headings, the lesson label,
   * title, three formatted texts, colours and a new UUID, then NUMOFLESSONS and STYLE on the root,
   * then one LESSON per lesson. The syllabus, its style, its three formatted texts and every
   * lesson description must be non-null, because each is dereferenced without a check.
   */
  public Document convertToXml(CourseSyllabus syllabusObj) {
    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    // The lesson heading text comes from this resource bundle rather than from the syllabus, so it
    // follows the bundle and is the same for every syllabus.
    BbResourceBundle bundle = bundleMgr.getBundle("syllabus_builder");
     
    Document doc = XmlUtil.buildDocument();
    Element rootElement = XmlUtil.buildElement(doc, CourseSyllabusXmlDef.STR_XML_SYLLABUSBUILDER, "");
     
    doc.appendChild(rootElement);
  
    Element childElementMain = XmlUtil.buildChildElement(doc, rootElement, CourseSyllabusXmlDef.STR_XML_MAIN, "");
    rootElement.appendChild(childElementMain);
  
    // The three section headings are written only when non-empty, yet loadCourseSyllabus asks for
    // all three, so a reader must cope with them being absent.
    if (StringUtil.notEmpty(syllabusObj.getDescriptionTitle())) 
    {
      Element childElementDescName = XmlUtil.buildChildElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_DESCTEXT, syllabusObj.getDescriptionTitle());
      childElementMain.appendChild(childElementDescName);
    }
    if (StringUtil.notEmpty(syllabusObj.getLearningObjectivesTitle())) 
    {
      Element childElementLearnName = XmlUtil.buildChildElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_LEARNTEXT, syllabusObj.getLearningObjectivesTitle());
      childElementMain.appendChild(childElementLearnName);
    }
    if (StringUtil.notEmpty(syllabusObj.getRequiredMaterialsTitle())) 
    {
      Element childElementMaterialName = XmlUtil.buildChildElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_MATERIALTEXT, syllabusObj.getRequiredMaterialsTitle());
      childElementMain.appendChild(childElementMaterialName);
    }
    
    Element childElementLessonName = XmlUtil.buildChildElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_LESSONTEXT, bundle.getString("syllabus_lesson.title"));
    childElementMain.appendChild(childElementLessonName);
    
    // Title is written even when empty, unlike the headings above, because the loader and
    // replaceSyllabusName both expect it.
    Element childElementTitle = XmlUtil.buildChildElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_TITLE, syllabusObj.getTitle());
    childElementMain.appendChild(childElementTitle);
    
    // Stores the description section in the xml object.
    FormattedText description = syllabusObj.getDescription();
    writeFormattedTextElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_DESCRIPTION, description);
     
    // Stores the objective section in the xml object
    FormattedText learningObjectives = syllabusObj.getLearningObjectives();
    writeFormattedTextElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_LEARNINGOBJECTIVES, learningObjectives);
    
    //Stores the required materials in the xml object
    FormattedText requiredMaterials = syllabusObj.getRequiredMaterials();
    writeFormattedTextElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_REQUIREDMATERIALS, requiredMaterials);
    
    //Stores the headercolor in xml object.
    Element childElementHeaderColor = XmlUtil.buildChildElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_HEADERCOLOR, syllabusObj.getHeaderColor());
    childElementMain.appendChild(childElementHeaderColor);
    
    // Stores the textcolor in xml object.
    Element childElementTextColor = XmlUtil.buildChildElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_TEXTCOLOR, syllabusObj.getTextColor());
    childElementMain.appendChild(childElementTextColor);
    
    // Background colour, pattern and frame colour are optional here. On load, a present pattern
    // overrides a present colour, so writing both does not round-trip the colour.
    if (StringUtil.notEmpty(syllabusObj.getBackgroundColor()))
    {
      Element childElementBgColor = XmlUtil.buildChildElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_BGCOLOR, syllabusObj.getBackgroundColor());
      childElementMain.appendChild(childElementBgColor);
    }
    if (StringUtil.notEmpty(syllabusObj.getPatternDesign()))
    {
      Element childElementBgPattern = XmlUtil.buildChildElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_BGPATTERN, syllabusObj.getPatternDesign());
      childElementMain.appendChild(childElementBgPattern);
    }
    if (StringUtil.notEmpty(syllabusObj.getFrameColor()))
    {
      Element childElementFrameColor = XmlUtil.buildChildElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_FRAMECOLOR, syllabusObj.getFrameColor());
      childElementMain.appendChild(childElementFrameColor);
    }
    
    // Store UUID in XML
    Element childElementUuid = XmlUtil.buildChildElement(doc, childElementMain, CourseSyllabusXmlDef.STR_XML_UUID, UuidFactory.createUuid());
    // The UUID is generated at export time, not taken from the syllabus, and loadCourseSyllabus
    // never reads it back.
    childElementMain.appendChild(childElementUuid);
    
    // Store the number of lessons.
    Element childElementNumOfLessons = XmlUtil.buildValueElement(doc, CourseSyllabusXmlDef.STR_XML_NUMOFLESSONS, syllabusObj.getNumberOfLessons());
    // NUMOFLESSONS and STYLE sit on the root, not under MAIN, so a stylesheet applied to MAIN
    // alone (translateHeader) cannot see them. The loader reads STYLE from the root and ignores
    // NUMOFLESSONS, counting LESSON elements instead.
    rootElement.appendChild(childElementNumOfLessons);
    
    // Store the style.
    Element childElementStyle = XmlUtil.buildValueElement(doc, CourseSyllabusXmlDef.STR_XML_STYLE, syllabusObj.getStyle().toExternalString());
    rootElement.appendChild(childElementStyle);
    
    List<SyllabusLesson> lessonList = syllabusObj.getLessonList();
      
    // Create the visual lesson nodes using the lesson objects.
    for(int cnt = 0; cnt < lessonList.size(); cnt++)
    {
      SyllabusLesson value = lessonList.get(cnt);
      // Position is the zero-based index in the list; for example, the third lesson is written
      // with pos="2", and the loader passes that string back through setPosition.
      String posValue = Integer.toString(cnt);
    
      Element childElementLessons = XmlUtil.buildChildElement(doc, rootElement, CourseSyllabusXmlDef.STR_XML_LESSON, "");
      // Set the positional attribute.
      childElementLessons.setAttribute("pos", posValue);
      rootElement.appendChild(childElementLessons);
    
      // Get lesson title
      Element childElementLessonTitle = XmlUtil.buildChildElement(doc, childElementLessons, CourseSyllabusXmlDef.STR_XML_LESSONTITLE, value.getTitle());
      childElementLessons.appendChild(childElementLessonTitle);
    
      // Get lesson description
      Element lessonDescription = XmlUtil.buildChildElement(doc, childElementLessons, CourseSyllabusXmlDef.STR_XML_DESCRIPTION, value.getDescription().getText());
      // The formatType attribute carries the text type beside the raw text so that
      // getLessonDescription can rebuild the same FormattedText.
      String descriptionType = DbFormattedTextMapping.typeToString(value.getDescription().getType());
      lessonDescription.setAttribute("formatType", descriptionType);
        
      childElementLessons.appendChild(lessonDescription);
    
      //get lesson date
      Element childElementLessonDate = XmlUtil.buildChildElement(doc, childElementLessons, CourseSyllabusXmlDef.STR_XML_LESSONDATE, value.getLessonDate());
      childElementLessons.appendChild(childElementLessonDate);
    
      //get display lesson time string
      Element childElementLessonTime = XmlUtil.buildChildElement(doc, childElementLessons, CourseSyllabusXmlDef.STR_XML_LESSONTIME, value.getLessonTime());
      childElementLessons.appendChild(childElementLessonTime);
        
      Element childElementLessonTitleColor = XmlUtil.buildChildElement(doc, childElementLessons, CourseSyllabusXmlDef.STR_XML_LESSONTITLECOLOR, value.getLessonTitleColor());
      childElementLessons.appendChild(childElementLessonTitleColor);
    
      //only add start and end times if they exist
      if(value.getHasNoTime() != true)
      {      
        //get lesson start time
        Element childElementLessonStartTime = XmlUtil.buildChildElement(doc, childElementLessons, CourseSyllabusXmlDef.STR_XML_LESSONSTARTTIME, value.getPersistentStartTime());
        // Start and end times exist only for lessons with a time. The loader reads them regardless
        // and decides "no time" from whether LESSONTIME is empty, so LESSONTIME must stay empty
        // for untimed lessons.
        childElementLessons.appendChild(childElementLessonStartTime);
      
        //get lesson end time
        Element childElementLessonEndTime = XmlUtil.buildChildElement(doc, childElementLessons, CourseSyllabusXmlDef.STR_XML_LESSONENDTIME, value.getPersistentEndTime());
        childElementLessons.appendChild(childElementLessonEndTime);
      }
    }
    return doc;
  }
  
  /**
   * Renders the entire document, lessons included, to HTML. Unlike translateHeader, a stylesheet
   * or transform failure propagates to the caller as a TransformerException.
   */
  public String translate(CourseSyllabus syllabus) throws TransformerException {
    Document doc = convertToXml(syllabus);
   
    // use a transformer to get the output
    TransformerFactory tFactory = TransformerFactory.newInstance();
    StreamSource streamSource = getXslStreamSource(syllabus.getStyle());
  
    Transformer transformer = tFactory.newTransformer(streamSource);
  
    // output html without an xml declaration
    transformer.setOutputProperty (OutputKeys.OMIT_XML_DECLARATION, "yes");
    // The html output method with no XML declaration makes the returned string begin directly with
    // markup, ready to be embedded in a page.
    transformer.setOutputProperty (OutputKeys.METHOD, "html");
       
    StringWriter buffer = new StringWriter();
    transformer.transform(new DOMSource(doc), new StreamResult(buffer));
      
    String results = buffer.toString();
    
    // Unescaping runs over the whole transformed output, not only the syllabus texts, and it must
    // happen before the placeholder replacement below.
    results = TextFormat.unescape(results);
    
    results = replaceSyllabusName( syllabus.getTitle(), results );
    
    return results;
  }
  
  
  /**
   * Renders only the MAIN section with the same style sheet, so lesson templates never fire. Any
   * exception during building, loading or transforming is swallowed and yields an empty string.
   */
  public String translateHeader(CourseSyllabus syllabus) {
    String results = "";
    
    try
    {
      Document doc = convertToXml(syllabus);
      // MAIN becomes the transform's source root, so stylesheet templates that match from the
      // document root or read STYLE and NUMOFLESSONS do not apply here.
      Node sourceNode = XmlUtil.getFirstNamedElement(doc.getDocumentElement(), CourseSyllabusXmlDef.STR_XML_MAIN);
      
      // use a transformer to get the output
      TransformerFactory tFactory = TransformerFactory.newInstance();
      StreamSource streamSource = getXslStreamSource(syllabus.getStyle());
    
      Transformer transformer = tFactory.newTransformer( streamSource );
    
      // output html without an xml declaration
      transformer.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, "yes");
      transformer.setOutputProperty(OutputKeys.METHOD, "html");
         
      StringWriter buffer = new StringWriter();
      transformer.transform(new DOMSource(sourceNode),  new StreamResult(buffer));
        
      results = buffer.toString();
      
      results = TextFormat.unescape(results);

      // The output is logged after unescaping but before the title is substituted, so the log
      // shows the raw placeholder.
      LogServiceFactory.getInstance().logDebug(results);
      
      results = replaceSyllabusName( syllabus.getTitle(), results );
    }
    catch (Exception e)
    {
      // Callers cannot tell a failure from a stylesheet that legitimately produced no output.
      results = "";
    }
    
    return results;
  }
  
  
  private String replaceSyllabusName( String syllabusName, String xsl ) {
    String newXsl = "";
    String nameVar = "@X@name@X@";

    syllabusName = StringUtil.replace(syllabusName, " ", "_");
    newXsl = StringUtil.replace(xsl, nameVar, syllabusName);
    return newXsl;
  }
  
  /**
   * Loads the stylesheet from the classpath beside this class, named after the style's external
   * string; a style whose external string is "classic" loads "classic.xsl". A missing resource
   * makes getResourceAsStream return null, which surfaces later when the transformer is built.
   */
  private StreamSource getXslStreamSource(CourseSyllabus.Style syllabusStyle) {
    String fileName = syllabusStyle.toExternalString() + ".xsl";
    InputStream in = getClass().getResourceAsStream(fileName);
    return new StreamSource(in);
  }

  /**
   * Parses the file and fills a new syllabus from the tree. STYLE must be a root child and MAIN
   * must exist, because mainNode is used without a null check. Lessons are read from every LESSON
   * element found under the root.
   */
  public CourseSyllabus loadCourseSyllabus(File syllabusFile) throws FileNotFoundException, IOException, SAXException {
    CourseSyllabus syllabus = new CourseSyllabus();
    
    Document doc = XmlUtil.createDocFromFile(syllabusFile.getAbsolutePath());
    
    Element rootElement = doc.getDocumentElement();
    
    String strStyle = XmlUtil.getValueElementValue(rootElement, CourseSyllabusXmlDef.STR_XML_STYLE);
    syllabus.setStyle(CourseSyllabus.Style.fromExternalString(strStyle));
    
    Element mainNode = XmlUtil.getFirstNamedElement(rootElement, CourseSyllabusXmlDef.STR_XML_MAIN);
   
    syllabus.setDescriptionTitle(XmlUtil.getElementValue(mainNode, CourseSyllabusXmlDef.STR_XML_DESCTEXT));
    syllabus.setLearningObjectivesTitle(XmlUtil.getElementValue(mainNode, CourseSyllabusXmlDef.STR_XML_LEARNTEXT));
    syllabus.setRequiredMaterialsTitle(XmlUtil.getElementValue(mainNode, CourseSyllabusXmlDef.STR_XML_MATERIALTEXT));
    
    syllabus.setTitle(XmlUtil.getElementValue(mainNode, CourseSyllabusXmlDef.STR_XML_TITLE));
    
    Element description = XmlUtil.getFirstNamedElement(mainNode, CourseSyllabusXmlDef.STR_XML_DESCRIPTION);
    syllabus.setDescription(readFormattedTextElement(description));
    
    Element learningObjectives = XmlUtil.getFirstNamedElement(mainNode, CourseSyllabusXmlDef.STR_XML_LEARNINGOBJECTIVES);
    syllabus.setLearningObjectives(readFormattedTextElement(learningObjectives));
    
    Element requiredMaterials = XmlUtil.getFirstNamedElement(mainNode, CourseSyllabusXmlDef.STR_XML_REQUIREDMATERIALS);
    syllabus.setRequiredMaterials(readFormattedTextElement(requiredMaterials));
    
    syllabus.setHeaderColor(XmlUtil.getElementValue(mainNode, CourseSyllabusXmlDef.STR_XML_HEADERCOLOR));
    syllabus.setTextColor(XmlUtil.getElementValue(mainNode, CourseSyllabusXmlDef.STR_XML_TEXTCOLOR));
    
    Element bgColor = XmlUtil.getFirstNamedElement(mainNode, CourseSyllabusXmlDef.STR_XML_BGCOLOR);
    // The getFirstChild check keeps an empty BGCOLOR element from switching the background mode to
    // colour.
    if (bgColor != null && bgColor.getFirstChild() != null) {
      syllabus.setBackgroundColor(XmlUtil.getElementValue(bgColor));
      syllabus.setBackground("bgColor");
    }
    
    Element bgPattern = XmlUtil.getFirstNamedElement(mainNode, CourseSyllabusXmlDef.STR_XML_BGPATTERN);
    // Pattern is checked after colour, so when both are present the mode ends as "bgPattern" and
    // the saved colour is replaced by "FFFFFF".
    if (bgPattern != null && bgPattern.getFirstChild() != null) {
      syllabus.setPatternDesign(XmlUtil.getElementValue(bgPattern));
      syllabus.setBackgroundColor("FFFFFF");
      syllabus.setBackground("bgPattern");
    }
    syllabus.setFrameColor(XmlUtil.getElementValue(mainNode, CourseSyllabusXmlDef.STR_XML_FRAMECOLOR));
    
    // getElementsByTagName returns matches in document order, so lessons come back in file order;
    // pos is only stored and is not used for sorting.
    NodeList lessons = rootElement.getElementsByTagName(CourseSyllabusXmlDef.STR_XML_LESSON);
    
    ArrayList<SyllabusLesson> lessonList = new ArrayList<SyllabusLesson>();
    for (int i = 0; i < lessons.getLength(); i++)
    {
      Element lessonElement = (Element) lessons.item(i);
      SyllabusLesson lesson = new SyllabusLesson();
      
      lesson.setPosition(lessonElement.getAttribute("pos"));
      lesson.setTitle(XmlUtil.getElementValue(lessonElement, CourseSyllabusXmlDef.STR_XML_LESSONTITLE));
      lesson.setDescription(getLessonDescription(lessonElement));
      lesson.setPersistentLessonDate(XmlUtil.getElementValue(lessonElement, CourseSyllabusXmlDef.STR_XML_LESSONDATE));
      String startTime = XmlUtil.getElementValue(lessonElement,CourseSyllabusXmlDef.STR_XML_LESSONSTARTTIME); 
      String endTime = XmlUtil.getElementValue(lessonElement,CourseSyllabusXmlDef.STR_XML_LESSONENDTIME);  
      // For untimed lessons both values come from elements the writer omitted; the no-time
      // decision is made separately below.
      lesson.setPersistentStartEndTimes(startTime, endTime);

      String lessonTime = XmlUtil.getElementValue(lessonElement, CourseSyllabusXmlDef.STR_XML_LESSONTIME);
      // An empty LESSONTIME, which is how the writer stores an untimed lesson, marks the lesson as
      // having no time.
      if(StringUtil.isEmpty(lessonTime))
      {
        lesson.setHasNoTime();
      }
    
      lesson.setLessonTitleColor(XmlUtil.getElementValue(lessonElement, CourseSyllabusXmlDef.STR_XML_LESSONTITLECOLOR));
        
      lessonList.add(lesson);
    }
    syllabus.setLessonList(lessonList);
    return syllabus;
  }
  
  /**
   * Reverses writeFormattedTextElement. The element must be non-null, and a missing formatType
   * attribute falls back to the DEFAULT type.
   */
  private FormattedText readFormattedTextElement(Element element) {
    String text = XmlUtil.getElementValue(element);
    
    FormattedText.Type descriptionType = FormattedText.Type.DEFAULT;
    
    if(element.hasAttributes() && element.getAttributes().getNamedItem("formatType") != null)
    {
      String descriptionTypeStr = element.getAttributes().getNamedItem("formatType").getNodeValue();
      descriptionType = DbFormattedTextMapping.stringToType(descriptionTypeStr);
    }
    
    return new FormattedText(text, descriptionType);
  }
  
  /**
   * The formatted text must be non-null; its type is stored as a string attribute that
   * readFormattedTextElement or getLessonDescription turns back into a type.
   */
  private void writeFormattedTextElement(Document doc, Element element, String elementName, FormattedText formattedText) {
    Element childElementRequiredMaterials = XmlUtil.buildChildElement(doc, element, elementName, formattedText.getText());
    String textType = DbFormattedTextMapping.typeToString(formattedText.getType());
    childElementRequiredMaterials.setAttribute("formatType", textType);
    element.appendChild(childElementRequiredMaterials);
  }
  
  /**
   * Unlike readFormattedTextElement, a missing formatType leaves the type null instead of DEFAULT.
   * The lesson must contain a DESCRIPTION element, because its attributes are read without a null
   * check.
   */
  private FormattedText getLessonDescription(Element lessonElement){
    
    //get description content
    Element description = XmlUtil.getFirstNamedElement(lessonElement, CourseSyllabusXmlDef.STR_XML_DESCRIPTION);
    String descriptionText = XmlUtil.getElementValue(description);
    
    //get the formated type attribute
    Node typeNode = description.getAttributes().getNamedItem("formatType");        
    FormattedText.Type descriptionType = null;
    if(null != typeNode)
    {
      descriptionType = DbFormattedTextMapping.stringToType(typeNode.getNodeValue());
    }
    
    return new FormattedText(descriptionText, descriptionType);
  }
}
