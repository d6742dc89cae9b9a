/*
 * Holds what the syllabus builder needs to show a course syllabus: a title, three formatted
 * sections each with its own heading, colour and pattern settings, a page style and an ordered
 * list of lessons. Every field except the style and the lesson list starts null. The lesson list
 * is handed out and taken in directly, so changes made through the returned list change this
 * syllabus, and getNumberOfLessons counts them.
 */
package blackboard.data.syllabus;

import blackboard.base.BbEnum;
import blackboard.base.FormattedText;

import java.util.ArrayList;
import java.util.List;

/**
 * A course syllabus as built in the syllabus builder: its texts, colours, style and lessons. It is
 * kept as syllabus.xml beside its content item.
 */
public class CourseSyllabus
{
  /**
   * The page style; its external string names the style sheet that renders the syllabus.
   */
  public static final class Style extends BbEnum
  {
    /**
     * The constructor is private and the class final, so the only Style values are those declared
     * here.
     */
    private Style(String name)
    {
      super(name);
    }

    public static final Style PLAIN = new Style("PLAIN");
    /**
     * _style below starts from this DEFAULT, which is derived from PLAIN.
     */
    public static final Style DEFAULT = (Style) defineDefault(PLAIN);

    public static Style fromExternalString(String externalString)
    {
      // Delegates the lookup to BbEnum, passing Style.class so the match is made among Style
      // values and the result can be cast.
      return (Style) BbEnum.fromExternalString(externalString, Style.class);
    }
  }

  private String _title;
  /**
   * Each formatted section pairs with a plain String heading: description with descriptionTitle,
   * learning objectives with learningObjectivesTitle, required materials with
   * requiredMaterialsTitle.
   */
  private FormattedText _description;
  private String _descriptionTitle;
  private FormattedText _learningObjectives;
  private String _learningObjectivesTitle;
  private FormattedText _requiredMaterials;
  private String _requiredMaterialsTitle;
  private String _headerColor;
  private String _textColor;
  private String _backgroundColor;
  private String _background;
  private String _patternDesign;
  private String _frameColor;
  /**
   * A new syllabus starts in the default style; nothing stops setStyle from storing null.
   */
  private Style _style = Style.DEFAULT;
  /**
   * Starts as an empty ArrayList, so getNumberOfLessons returns "0" on a new syllabus.
   */
  private List<SyllabusLesson> _lessonList = new ArrayList<SyllabusLesson>();

  public String getTitle()
  {
    return _title;
  }

  public void setTitle(String title)
  {
    _title = title;
  }

  public FormattedText getDescription()
  {
    return _description;
  }

  public void setDescription(FormattedText description)
  {
    _description = description;
  }

  public String getDescriptionTitle()
  {
    return _descriptionTitle;
  }

  public void setDescriptionTitle(String descriptionTitle)
  {
    _descriptionTitle = descriptionTitle;
  }

  public FormattedText getLearningObjectives()
  {
    return _learningObjectives;
  }

  public void setLearningObjectives(FormattedText learningObjectives)
  {
    _learningObjectives = learningObjectives;
  }

  public String getLearningObjectivesTitle()
  {
    return _learningObjectivesTitle;
  }

  public void setLearningObjectivesTitle(String learningObjectivesTitle)
  {
    _learningObjectivesTitle = learningObjectivesTitle;
  }

  public FormattedText getRequiredMaterials()
  {
    return _requiredMaterials;
  }

  public void setRequiredMaterials(FormattedText requiredMaterials)
  {
    _requiredMaterials = requiredMaterials;
  }

  public String getRequiredMaterialsTitle()
  {
    return _requiredMaterialsTitle;
  }

  public void setRequiredMaterialsTitle(String requiredMaterialsTitle)
  {
    _requiredMaterialsTitle = requiredMaterialsTitle;
  }

  public String getHeaderColor()
  {
    return _headerColor;
  }

  public void setHeaderColor(String headerColor)
  {
    _headerColor = headerColor;
  }

  public String getTextColor()
  {
    return _textColor;
  }

  public void setTextColor(String textColor)
  {
    _textColor = textColor;
  }

  public String getBackgroundColor()
  {
    return _backgroundColor;
  }

  public void setBackgroundColor(String backgroundColor)
  {
    _backgroundColor = backgroundColor;
  }

  public String getBackground()
  {
    return _background;
  }

  public void setBackground(String background)
  {
    _background = background;
  }

  public String getPatternDesign()
  {
    return _patternDesign;
  }

  public void setPatternDesign(String patternDesign)
  {
    _patternDesign = patternDesign;
  }

  public String getFrameColor()
  {
    return _frameColor;
  }

  public void setFrameColor(String frameColor)
  {
    _frameColor = frameColor;
  }

  public Style getStyle()
  {
    return _style;
  }

  public void setStyle(Style style)
  {
    _style = style;
  }

  public List<SyllabusLesson> getLessonList()
  {
    // Returns the stored list itself, not a copy, so lessons added through it belong to this
    // syllabus.
    return _lessonList;
  }

  public void setLessonList(List<SyllabusLesson> lessonList)
  {
    // Keeps the given list as is; a null list makes getNumberOfLessons throw a
    // NullPointerException.
    _lessonList = lessonList;
  }

  public String getNumberOfLessons()
  {
    // Gives the count as text; a list of three lessons yields "3".
    return String.valueOf(_lessonList.size());
  }
}
