/*
 * Renders an IMG tag, optionally wrapped in an anchor, by overriding getHtml instead of using the
 * OBJECT/EMBED path. init fills _obj, and getHtml writes each entry as an attribute in the map's
 * iteration order.
 */
package blackboard.text.html;

import blackboard.text.Renderer;
import blackboard.util.StringUtil;

import java.util.Iterator;

/**
 * Represent the embedded image.
 * 
 */
public class EmbeddedImage extends EmbeddedObject  implements Renderer
{
    /**
     * Border width in pixels used in the inline style. setBorder keeps "0" when it is given an
     * empty value.
     */
    private String _border = "0";
    private String _targetUrl = null;
    private boolean _isNewWindow = true;
 
    public void setBorder(String border)
    {
        if(StringUtil.notEmpty(border))
        {
            _border = border;
        }
    }
    
    public void setTargetUrl(String targetUrl)
    {
        _targetUrl = targetUrl;
    }
    
    public void setNewWindow(boolean isNewWindow)
    {
        _isNewWindow = isNewWindow;
    }
    
    /**
     * @see blackboard.text.html.EmbeddedObject#init()
     */
    public void init()
    {
        _obj.put("src", _src);
        _obj.put("alt", _alt);
        _obj.put("title", _alt);
        _obj.put("height", _height);
        _obj.put("width", _width);
        // For example, a border of "2" yields "border: 2px solid #000000;".
        _obj.put("style", "border: " + _border + "px solid #000000;");
    }
    
    
    public StringBuffer getHtml()
    {
        // init runs on every call, because isInit is never set in this class.
        init();
        if(StringUtil.notEmpty(_targetUrl))
        {
            // add ends each attribute with a space, so this raw target text follows href with a
            // space between them.
            String target = _isNewWindow ? 
                        "target=\"_blank\"" : "";
            _sb.append("<a");
            add("href", _targetUrl);
            _sb.append(target);
            _sb.append(">");
        }
        
        _sb.append("<img ");
        Iterator<String> iObj = _obj.keySet().iterator();
        while( iObj.hasNext() )
        {
            String key = iObj.next();
            String value = _obj.get(key);
            // Empty values are skipped except for alt. An unset alt therefore still produces an
            // empty alt attribute, while title is dropped.
            add(key, value);
        }
        _sb.append(">");
        
        if(StringUtil.notEmpty(_targetUrl))
        {
            _sb.append("</a>");
        }
        
        return _sb;
    }
}
