package blackboard.text.html;

import blackboard.base.BbEnum;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.text.Renderer;
import blackboard.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Abstract class to represent the embedded object.
 * @see blackboard.text.html.EmbeddedMovie
 * @see blackboard.text.html.EmbeddedQuicktime
 * @see blackboard.text.html.EmbeddedFlash
 * @see blackboard.text.html.EmbeddedAudio
 */
public abstract class EmbeddedObject implements Renderer
{
    /**
     * Dimensions 100.
     */
    public static final String DIM = "100";
    /**
     * Width 320.
     */
    public static final String DIM_WIDTH = "320";
    /**
     * Height 240.
     */
    public static final String DIM_HEIGHT = "240";
    
    /**
     * Is initialized.
     */
    protected boolean isInit = false;
    /**
     * Alt text to show if rendering to a non-supported type.
     */
    protected String _alt;
    /**
     * ID of the object. This is the CLSID for IE.
     */
    protected String _id;
    /**
     * Class id of the object. This is the CLASSID for IE.
     */
    protected String _classId;
    /**
     * Code base of the object.
     */
    protected String _codeBase;
    /**
     * Name of the embedded object.
     */
    protected String _name;
    /**
     * Type of the object this is a value that the player will be using the 
     * render for. E.g. video/qt, video/MPEG, etc.
     */
    protected String _type;
    /**
     * Source of the file.
     */
    protected String _src;
    /**
     * AutoStart - True || False.
     */
    protected String _isAutoStart;
    /**
     * Loop -- True || False.
     */
    protected String _isLoop;
    /**
     * Show the Media controls.
     */
    protected String _isShowControls = null;
    /**
     * Width.
     */
    protected String _width;
    /**
     * Height.
     */
    protected String _height;
    /**
     * Internal SB object.
     */
    protected StringBuffer _sb = null;
    /**
     * Map of any other attributes that we can toss in.
     */
    protected Map<String, String> _attributes;
    /**
     * Map of the object attributes.
     */
    protected Map<String, String> _obj;
    /**
     * Map of embed (NETSCAPE) attributes.
     */
    protected Map<String, String> _emb;
    /**
     * Map of params for the object tag.
     */
    protected Map<String, String> _param;
    /**
     * Bundle from the "tags" language pack.
     */
    protected BbResourceBundle _bundle = null;
    /**
     * Internal type list.
     */
    public static final class Type extends BbEnum
    {
        /**
         * Private constructor.
         * @param enumValue The internal value.
         */
        private Type(String enumValue)
        {
            super(enumValue);
        }        
        /**
         * Default instantiation.
         */
        public static final Type DEFAULT;
        
        /**
         * Represents a file object.
         */
        public static final Type FILE = new Type("FILE");

        /**
         * Represents a Mpeg type of movie.
         */
        public static final Type MPEG = new Type("MPEG");
        /**
         * Represents an audio.
         */
        public static final Type AUDIO = new Type("AUDIO");
        /**
         * Represents a quicktime movie.
         */
        public static final Type QT = new Type("QT");
        /**
         * Represents a flash movie.
         */
        public static final Type SWF = new Type("SWF");
        /**
         * Represents a realtime server.
         */
        public static final Type REAL = new Type("REAL");
        /**
         * Represents an image type.
         */
        public static final Type IMAGE = new Type("IMAGE");

        static 
        {
            // The static block runs after the constants above are created, so FILE exists when it
            // is made the default. DEFAULT is final, so it can only be assigned here.
            DEFAULT = (Type)BbEnum.defineDefault(FILE);
        }
    }
    /**
     * Default constructor.
     */
    public EmbeddedObject()
    {
        // One buffer per instance. Every render appends to it, and nothing in this class clears
        // it.
        _sb = new StringBuffer();
        _bundle = BundleManagerFactory.getInstance().
                                        getBundle("tags");
        // Hashmap is not synch safe, but we don't care here.
        _obj = new HashMap<String, String>();
        // HashMap iteration order is unspecified, so attributes and params are not written in the
        // order they were put.
        _emb = new HashMap<String, String>();
        _param = new HashMap<String, String>();
    }
    /**
    * Set the alt value.
    * @param alt The value to use for alt.
    */
    public void setAlt(String alt)
    {
        // Empty input leaves the current alt in place, which is null if it was never set.
        // setSource, setHeight and setWidth follow the same rule.
        if(StringUtil.notEmpty(alt))
        {
            _alt = alt;
        }
    }
    /**
     * Get the source URL.
     * @return String source URL.
     */
    public String getSource()
    {
        return _src;
    }
    /**
     * Set the source URL.
     * @param src The src to set
     */
    public void setSource(String src)
    {
        if(StringUtil.notEmpty(src))
        {
            _src = src;
        }
    }
    /**
     * Set the auto start parameter.
     * @param isAutoStart The isAutoStart to set
     */
    public void setAutoStart(String isAutoStart)
    {
        // Only "true" or "yes" in any case give "true". Anything else, including null, gives
        // "false". The field is null only if this setter is never called.
        if("true".equalsIgnoreCase(isAutoStart) || "yes".
                                        equalsIgnoreCase(isAutoStart))
        {
            _isAutoStart = "true";
        }
        else
        {
            _isAutoStart = "false";            
        }
    }
    /**
     * Set loop parameter.
     * @param isLoop The isLoop to set
     */
    public void setIsLoop(String isLoop)
    {
        if("true".equalsIgnoreCase(isLoop) || 
                "yes".equalsIgnoreCase(isLoop))
        {
            _isLoop = "true";
        }
        else
        {
            _isLoop = "false";            
        }
    }
    /**
     * Set the isShowControls value.
     * @param isShowControls The isShowControls to set
     */
    public void setIsShowControls(String isShowControls)
    {
        // Empty input means hidden ("false"). Any other value is kept as given, so subclasses
        // compare it against "none" and "false" themselves.
        if(StringUtil.isEmpty(isShowControls))
        {
            _isShowControls = "false";
        }
        else
        {
            _isShowControls = isShowControls;
        }
    }
    /**
     * Set the height.
     * @param height The height to set
     */
    public void setHeight(String height)
    {
        if(StringUtil.notEmpty(height))
        {
            _height = height;
        }
    }
    /**
     * Set the width.
     * @param width The width to set
     */
    public void setWidth(String width)
    {
        if(StringUtil.notEmpty(width))
        {
            _width = width;
        }
    }
    /**
     * Add key value pair to the internal buffer.
     * @param key String key
     * @param value String value
     */
    protected void add(String key, String value)
    {
        add(key, value, this._sb);        
    }
    
    /**
     * Writes one attribute as ' key="value" ' with a space on each side. A null buffer or an empty
     * key writes nothing.
     */
    public static void add(String key, 
            String value, StringBuffer stringBuffer)
    {
        if(null == stringBuffer)
        {
            return;
        }
        if(StringUtil.isEmpty(key))
        {
            return;
        }
        // An empty value drops the attribute, except alt, which is written as alt="".
        if(StringUtil.isEmpty(value))
        {
            /* Except when the key is "alt", an attribute with a blank value
             * is not output.
             */
            if("alt".equals(key))
            {
                stringBuffer.append(" " + key + "" + "=\"" + "" + "\" ");
            }
        }
        else
        {
            // Only the value is escaped; the key is written as given.
            stringBuffer.append(" " + key + "" + "=\"" + 
                    escapeAttribute(value) + "\" ");
        }
    }
    /**
     * Encodes the characters that have a special meaning inside a quoted
     * HTML attribute value.
     * @param value The raw attribute value.
     * @return String the encoded value.
     */
    private static String escapeAttribute(String value)
    {
        // The value must not be null; both callers check it is non-empty first. Each character is
        // handled once, so nothing is double-escaped. Example: a"b&c becomes a&quot;b&amp;c.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    /**
     * add name value pairs for the object param tags to the internal buffer.
     * If the name or value is empty the param will be ignored.
     * @param name The name of the param.
     * @param value The value of the param.
     */
    protected void addParam(String name, String value)
    {
        addParam(name, value, this._sb);        
    }
    /**
     * add name value pairs for the object param tags.
     * NOTE: That this method does null value checking.
     * if param is null then it will not be displayed.
     * @param name The name of the param
     * @param value The value of the param
     * @param stringBuffer StringBuffer object.
     */
    public static void addParam(String name, String value, 
                        StringBuffer stringBuffer)
    {
        if(stringBuffer == null)
        {
            return;
        }
        // An empty value drops the whole PARAM. Unlike add, there is no exception for alt.
        if(!StringUtil.notEmpty(value))
        {
            // early return
            return;
        }
        if(StringUtil.notEmpty(name))
        {
            // Both name and value are escaped here, while add escapes only the value.
            stringBuffer.append("<PARAM name=\"" + escapeAttribute(name) + 
                                "\" value=\"" + 
                                escapeAttribute(value) + "\">");
        }
    }
    /**
     * Use this for initializing rendering. Every class will have custom method
     * so this IS an abstract method.
     */
    public abstract void init();
    /**
     * @see blackboard.text.Renderer#getStartHtml()
     */
    public StringBuffer getStartHtml()
    {
        // LinkedFile and EmbeddedImage override getHtml, so these casts reach the same overrides
        // that the plain getHtml() call below would.
        if(this instanceof LinkedFile)
        {
            return ((LinkedFile)this).getHtml();
        }
        if(this instanceof EmbeddedImage)
        {
            return ((EmbeddedImage)this).getHtml();
        }
        return getHtml();
    }
    /**
     * Generates the html output.
     * @return StringBuffer html output.
     */
    public StringBuffer getHtml()
    {
        // init runs here only while isInit is false. Subclasses set isInit at the end of init so
        // the maps are not filled twice.
        if(!isInit)
        {
            this.init();
        }
        //object?
        boolean isObject = false;
        // An empty map suppresses its tag. Audio and QuickTime fill only _emb and render as a bare
        // EMBED. Movie and Flash fill both, giving an EMBED nested in an OBJECT.
        if(_obj.size() > 0 )
        {
            isObject = true;
        }
        // embeded        
        boolean isEmbed = false;
        if(_emb.size() > 0)
        {
            isEmbed = true;
        }
                
        // build our string buffer.
        if(isObject)
        {
            _sb.append("<OBJECT ");
            Iterator<String> iObj = _obj.keySet().iterator();
            while( iObj.hasNext() )
            {
                String key = iObj.next();
                String value = _obj.get(key);
                add(key, value);
            }
            _sb.append(">");
            // PARAMs are written only when _obj is non-empty. They go right after the OBJECT start
            // tag and before the nested EMBED.
            Iterator<String> iParam = _param.keySet().iterator();
            while( iParam.hasNext() )
            {
                String key = iParam.next();
                String value = _param.get(key);
                addParam(key, value);
            }
        }
        
        if(isEmbed)
        {
            _sb.append("<EMBED ");
            Iterator<String> iEmb = _emb.keySet().iterator();
            while( iEmb.hasNext() )
            {
                String key = iEmb.next();
                String value = _emb.get(key);
                add(key, value);
            }
            _sb.append("></EMBED>");
        }
        
        // OBJECT is closed after EMBED so that the EMBED sits inside it.
        if(isObject)
        {
            _sb.append("</OBJECT>");
        }
        
        // Returns the internal buffer itself, which later calls keep appending to.
        return _sb;
    }
    /**
     * @see blackboard.text.Renderer#getEndHtml()
     */
    public StringBuffer getEndHtml()
    {
        // do nothing here.
        return null;
    }
    
   /**
    * Converts the string value 'true' to '1'; any other value becomes '0'.
    * 
    * @param strBool String of 'true' or 'false'.
    * @return String '1' if the parameter value is 'true', otherwise '0'.
    */
   protected String tfToIntString(String strBool)
   {
       // Case-sensitive: only exactly "true" gives "1". The setters normalize loop and autostart
       // to lowercase, but a controls value like "True" gives "0".
       if("true".equals(strBool))
       {
           return "1";
       }
       
       return "0";
   }
}
