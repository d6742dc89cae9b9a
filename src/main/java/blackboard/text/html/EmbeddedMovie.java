/*
 * Builds a Windows Media style player. init fills an OBJECT tag with PARAM children and a nested
 * EMBED fallback, which the inherited getHtml writes out. An optional SAMI captions file and
 * captioning id are added as extra params only when they are set.
 */
package blackboard.text.html;

import blackboard.text.Renderer;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

/**
 * Represent the embedded movie.
 * @see blackboard.text.html.EmbeddedObject
 * @see blackboard.text.html.EmbeddedFlash
 */
public class EmbeddedMovie extends EmbeddedObject implements Renderer
{
    /**
     * Name of the sami txt file for captions.
     */
    protected String _samiFile;
    /**
     * GUUID captioning ID.
     */
    protected String _captioningId;
    /**
     * Set the name of the sami file.
     * @param samiFile The samiFile to set
     */
    public void setSamiFile(String samiFile)
    {
        _samiFile = samiFile;
    }
    /**
     * Set the existing Guuid for captioning.
     * @param captioningId The captioningId to set
     */
    public void setCaptioningId(String captioningId)
    {
        _captioningId = captioningId;
    }
    /**
     * @see  blackboard.text.html.EmbeddedObject#init()
     */
    public void init()
    {
        // A fresh UUID on each init keeps the id distinct when several players appear on one page.
        _obj.put("id",  "MediaPlayer" + UuidFactory.createUuid());
        _obj.put("classid",  "clsid:6BF52A52-394A-11d3-B153-00C04F79FAA6");
        
        _obj.put("type",  "application/x-oleobject");        
        // Width and height are added to the object only when set. The embed copies them unchecked,
        // but add omits empty values anyway.
        if(StringUtil.notEmpty(_width))
        {
            _obj.put("width", _width);
        }
        if(StringUtil.notEmpty(_height))
        {
            _obj.put("height", _height);
        }
        _param.put("Url", _src);
        _param.put("AutoStart", _isAutoStart);
        // Looping is expressed as a play count of 9999 rather than a flag. Without looping, no
        // PlayCount param is written.
        if("true".equalsIgnoreCase(_isLoop))
        {
            _param.put("PlayCount", "9999");
        }
        _param.put("ControlType", "2");
        // The raw controls setting goes to UIMode. If it was never set it is null, and addParam
        // omits it.
        _param.put("UIMode", _isShowControls);
        _param.put("ShowDisplay", "0");
        _param.put("ShowStatusBar", "1");
        _param.put("AutoSize", "1");
        
        if(StringUtil.notEmpty(_samiFile))
        {
            _param.put("SAMIFileName", _samiFile);
        }
        if(StringUtil.notEmpty(_captioningId))
        {
            _param.put("captioningID", _captioningId);
        }
        
        // emb      
        String controls = "true";
        // The embed needs a boolean. Controls are off only for exactly "none" or "false", so null
        // or any other UI mode string leaves them on.
        if("none".equals(_isShowControls) || "false".equals(_isShowControls))
        {
            controls = "false";
        }
       
        _emb.put("TYPE", "video/mpeg");
        _emb.put("WIDTH", _width);
        _emb.put("HEIGHT", _height);
        _emb.put("SRC", _src);
        _emb.put("CONTROLLER", controls);
        _emb.put("LOOP", _isLoop);
        _emb.put("AUTOPLAY", _isAutoStart); 
        
        _emb.put("SCALE", "tofit");
        _emb.put("alt", _alt);
        
        isInit = true;
    }
}
