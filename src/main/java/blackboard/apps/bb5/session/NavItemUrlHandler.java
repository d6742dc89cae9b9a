package blackboard.apps.bb5.session;

import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.CourseContext;
import blackboard.util.TextFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.http.HttpServletRequest;

/**
 * This is our navigation item URL handler; it will convert application-embedded handles
 * into actual content values.
 */
@Deprecated
public class NavItemUrlHandler
{
  private final BbSession      _session;
  private String               _referrer;

  private final HttpServletRequest _request;
  
  /**
   * Constructor for the NavItemUrlHandler object
   *
   * @param session Session context for current login.
   * @param request The servlet request, must not be null 
   */
  public NavItemUrlHandler(HttpServletRequest request, BbSession session)
  {
    this._request = request;
    this._session = session;
  }

  
  /**
   * Takes a raw URL and provides content for the parameters specified in the URL
   */
  public String encodeUrl(String url)
  {
    String val = url;
    // The referrer is set from the first URL only and kept for later calls.
    if (_referrer == null)
      _referrer = url;

    ArrayList<ContextEntity> entityList = ContextEntity.parseContextEntity(url);
    Iterator<ContextEntity> it = entityList.iterator();
    while (it.hasNext())
    {
      ContextEntity ce = it.next();
      if (!ce.isValid())
        continue;
      String escape = queryObjectAttribute(ce);
      // Handles without a known escape or value stay unreplaced in the URL.
      if (val == null || ce.getValue() == null || escape == null)
        continue;
      val = TextFormat.replace(val,escape, ce.getValue());
    }
    return val;
  }

  /**
   * Returns the regex-escaped handle to replace, or null when the handle is not one of the three
   * known ones.
   */
  private String queryObjectAttribute(ContextEntity entity)
  {
    /*
     * esc is needed to decouple the attribute for the content bean from the search
     * parameter for replacing in the original url.  Eg. ${crsmain_pk1} will has value "21"
     * but is not matched when counting the parameters; the '$','{','}' listed will
     * not be found in the attribute to replace.
     */
    String esc = null;
    
    String obj = entity.getAttribute();
    if (obj.equalsIgnoreCase(ContextEntity.ATTRIBUTE_COURSE_PK1))
    {
      esc = ContextEntity.ESC_ATTRIBUTE_COURSE_PK1;
      CourseContext ctx = _session.lookupCourseContext(_request);
      if(ctx != null)
      {
        Id id = ctx.getCourseId();
        if(id != null && id.isSet())
        {
          // Rebuilt from the external string so pk1 and pk2 can be read separately.
          PkId pk = new PkId(id.getContainer(), id.getDataType(), id.toExternalString());
          entity.setValue(String.valueOf(pk.getPk1()));
        }
      }
    }
    else if(obj.equalsIgnoreCase(ContextEntity.ATTRIBUTE_COURSE_PK2))
    {
      esc = ContextEntity.ESC_ATTRIBUTE_COURSE_PK2;
      CourseContext ctx = _session.lookupCourseContext(_request);
      if(ctx != null)
      {
        Id id = ctx.getCourseId();
        if(id != null && id.isSet())
        {
          PkId pk = new PkId(id.getContainer(), id.getDataType(), id.toExternalString());
          entity.setValue(String.valueOf(pk.getPk2()));
        }
      }

    }
    else if(obj.equalsIgnoreCase(ContextEntity.ATTRIBUTE_USER_ID))
    {
      esc = ContextEntity.ESC_ATTRIBUTE_USER_ID;
      // The user handle is replaced by the session user name.
      entity.setValue(_session.getUserName());
    }

    return esc;
  }
  

  
  static class ContextEntity
  {

    /**
     * Compared against the whole matched text including ${ and }, case-insensitively.
     */
    static final String ATTRIBUTE_COURSE_PK1 = "${crsmain_pk1}";
    static final String ATTRIBUTE_COURSE_PK2 = "${crsmain_sos_id_pk2}";
    static final String ATTRIBUTE_USER_ID    = "${user_id}";            
    
    // static escaped expressions for replacing real values in original string
    static final String ESC_ATTRIBUTE_COURSE_PK1  = "\\$\\{crsmain_pk1\\}";
    static final String ESC_ATTRIBUTE_COURSE_PK2  = "\\$\\{crsmain_sos_id_pk2\\}";
    static final String ESC_ATTRIBUTE_USER_ID = "\\$\\{user_id\\}";

    private String _attribute;
    private String _value;

    protected String getAttribute()
    {
      return _attribute;
    }

    protected String getValue()
    {
      return _value;
    }

    protected void setValue(String val)
    {
      _value = val;
    }

    protected boolean equals(ContextEntity ce)
    {
      if (getAttribute().equalsIgnoreCase(ce.getAttribute()))
        return true;
      return false;
    }

    protected boolean isValid()
    {
      if ( _attribute != null)
        return true;
      return false;
    }

    public String toString()
    {
      return _attribute;
    }

    static ArrayList<ContextEntity> parseContextEntity(String url)
    {
      ArrayList<ContextEntity> aList = new ArrayList<ContextEntity>(10);
      try
      {
        Matcher m = Pattern.compile("\\$\\{([^ \\$]+)\\}").matcher(url);
        while (m.find())
        {
          ContextEntity ce = new ContextEntity();
          // Keeps the whole match, e.g. "${user_id}", because handles are compared with their
          // braces.
          ce._attribute = m.group(0);
          aList.add(ce);
        }
      }
      catch (PatternSyntaxException pse)
      {
      }
      return aList;
    }
  }
}
