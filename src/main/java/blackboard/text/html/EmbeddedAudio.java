/*
 * Fills only the embed attribute map for an audio clip, so the inherited getHtml writes a single
 * EMBED tag. The values come from the EmbeddedObject setters and are read once, when init runs.
 */
package blackboard.text.html;

import blackboard.text.Renderer;
import blackboard.text.content.ContentUtil;
import blackboard.util.StringUtil;

/**
 * Use this class to construct the embedded audio html.
 * @see blackboard.text.html.EmbeddedObject
 * @see blackboard.text.html.EmbeddedMovie
 * @see blackboard.text.html.EmbeddedFlash
 */
public class EmbeddedAudio extends EmbeddedObject implements Renderer
{
    /**
     * @see blackboard.text.html.EmbeddedObject#init()
     */
    public void init()
    {
        // Controls stay on unless the setting is exactly "none" or "false". An unset (null)
        // setting leaves them on.
        boolean controls = true;
        if("none".equals(_isShowControls) || "false".equals(_isShowControls))
        {
            controls = false;
        }
        
        String extension = ContentUtil.getFileExtension(_src);
        // An extension that contains "wma", in any case, picks the Windows Media type. Any other
        // or empty extension falls back to the WAV type.
        if(StringUtil.notEmpty(extension) && extension.toLowerCase().
                                                contains("wma"))
        {
            _emb.put("TYPE", "audio/x-ms-wma");
        }
        else
        {
            _emb.put("TYPE", "audio/x-wav");
        }
        _emb.put("NAME",  "AOIAudioEmbed");
        _emb.put("WIDTH", _width);
        _emb.put("HEIGHT", _height);
        _emb.put("SRC", _src);
        _emb.put("CONTROLLER", String.valueOf(controls));
        if(!controls)
        {
            _emb.put("hidden", "true");
        }
        _emb.put("LOOP", _isLoop);
        _emb.put("AUTOPLAY", _isAutoStart); 
        _emb.put("alt", _alt);
        // Marks init as done so that getHtml does not run it a second time.
        isInit = true;
    }
}
