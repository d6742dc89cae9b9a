package blackboard.platform.reporting.prompt.impl;

import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.prompt.RenderHelper;
import blackboard.platform.servlet.processing.JspCapture;
import blackboard.util.StringUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/**
 * Generates HTML for DATE/DATE_FROM/DATE_TO Prompt widget.
 * This code block generates a date_picker HTML piece.
 */
public class DatePickerPrompt extends AbstractPrompt 
{
  /**
   * Calendar we want to display.  
   */
  private final Calendar _value;

  
  /**
   * Creates a new prompt for the specified parameter.
   *
   * @param parameterInfo ParameterInfo
   * @param date Date
   */
  public DatePickerPrompt(ParameterInfo parameterInfo, Date date)
  {
    // Use the other constructor as it is more generic.
    this(parameterInfo, dateToCalendar(date));
  }
  
  /**
   * Creates a new prompt for the specified parameter.
   *
   * @param parameterInfo ParameterInfo
   * @param date Calendar
   */
  public DatePickerPrompt(ParameterInfo parameterInfo, Calendar date)
  {
    super(parameterInfo);  
    // May be null when the prompt is built from a null Date.
    _value = date;
  }

  /**
   * Render the prompt content.
   *
   * @param context PageContext
   */
  public void render(PageContext context, RenderHelper helper) throws IOException
  {
    try
    {   
      // Assumes an HTTP request and response; any other type fails the cast.
      HttpServletRequest request = (HttpServletRequest) context.getRequest();
      HttpServletResponse response = (HttpServletResponse) context.getResponse();
    
      JspCapture jspCapture = new JspCapture(request, response);
      jspCapture.addRequestAttribute("startDate", getCalendarValue(helper));
      jspCapture.addRequestStringAttribute("startDateFieldName", helper.getFieldName());   
      // The field name is passed both raw and escaped, the escaped form being selected by the true
      // flag.
      jspCapture.addRequestStringAttribute("startDateFieldNameEscaped", helper.getFieldName(), true);
      // The JSP's output is captured as a string and then written into this page.
      String jspOutput = jspCapture.capture("/webapis/reporting/prompt/date_picker.jsp");
      context.getOut().println(jspOutput);
    }
    catch(ServletException e)
    {
      // render declares only IOException, so a ServletException is rethrown unchecked.
      throw new RuntimeException(e);
    }
  }
  

  /**
   * Takes a string that is in the format yyyy-MM-dd and converts it to a Calendar instance
   * @param strDate String representing the date
   * @return Calendar instance representing the same date
   */
  public static final Calendar stringToCalendar(String strDate) throws ParseException
  {
    // Null or empty input returns null rather than throwing.
    if(StringUtil.isEmpty(strDate))
    {
      return null;
    }
    // A new formatter is made per call because SimpleDateFormat is not thread-safe. It is lenient,
    // so out-of-range fields roll over instead of failing. The time is midnight in the default
    // time zone.
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    Date date = formatter.parse(String.valueOf(strDate));
    return dateToCalendar(date);
  }
  
  /**
   * Retrieves the calendar to use when rendering the date prompt. If the user 
   * has overiden the value in prompt attributes, then the override value is 
   * used. Otherwise the value passed by the report writer during prompt 
   * creation is used.
   * 
   * @param helper Render helper  
   * @return Calendar instance to use when rendering the prompt
   */
  private Calendar getCalendarValue(RenderHelper helper)
  {
    // Precedence is the user's prompt default first, then the report writer's value; the result
    // may still be null.
    Calendar calendar = getOverridenValue(helper);
    if(calendar == null)
    {
      calendar = getDefaultValue();
    }
    return calendar;
  }
  
  /**
   * Retrieves a calendar instance from the date specified by the user for 
   * prompt rendering. 
   * 
   * @param helper Render helper
   * @return Calendar instance corresponding to the date specified by the user
   */
  private Calendar getOverridenValue(RenderHelper helper)
  {
    Calendar calendar = null;
    String userSpecifiedValue = helper.getDefaultValue();
    
    if(StringUtil.notEmpty(userSpecifiedValue))
    {
      try
      {
        calendar = stringToCalendar(userSpecifiedValue);
      }
      catch(ParseException e)
      {
        // Format of prompt default value is invalid, so render prompt with
        // the default value returned by report parameter.
        calendar = getDefaultValue();
      }
    }
    // Null when the user gave no value, which lets getCalendarValue fall back.
    return calendar;
  }
  
  /**
   * Retrieves the default calendar to use when rendering the date prompt. 
   * This value is only used when a prompt override is not provided.
   *  
   * @return Default calendar value
   */
  private Calendar getDefaultValue()
  {
    return _value;
  }
  
  /**
   * Takes a Date and converts it to a Calendar instance
   * @param date a date
   * @return Calendar instance representing the same date
   */
  private static final Calendar dateToCalendar(Date date)
  {
    if(date == null)
    {
      return null;
    }
    // The calendar uses the default time zone and locale.
    Calendar calendar = new GregorianCalendar();
    calendar.setTime(date);
    return calendar;
  }
}
