/*
 * Fills only the embed map for a QuickTime movie, so the inherited getHtml writes a single EMBED
 * tag. The tag is sized 100 by 100 unless the width and height setters supply non-empty values.
 */
package blackboard.text.html;

import blackboard.text.Renderer;

/**
 * Represent embedded quicktime.
 * @see blackboard.text.html.EmbeddedObject
 * @see blackboard.text.html.EmbeddedMovie
 * @see blackboard.text.html.EmbeddedFlash
 */
public class EmbeddedQuicktime extends EmbeddedObject implements Renderer
{
    /**
     * Default constructor.
     */
    public EmbeddedQuicktime()
    {
        // These defaults survive because setWidth and setHeight ignore empty input.
        _width = DIM;
        _height = DIM;
    }

    /**
     * @see blackboard.text.html.EmbeddedObject#init()
     */
    public void init()
    {
        String controls = "true";
        // Only "none" or "false" turn the controller off; an unset value keeps it on.
        if("none".equals(_isShowControls) || "false".equals(_isShowControls))
        {
            controls = "false";
        }
        _emb.put("TYPE", "video/quicktime");
        _emb.put("NAME",  "AOIQTEmbed");
        _emb.put("WIDTH", _width);
        _emb.put("HEIGHT", _height);
        _emb.put("SRC", _src);
        _emb.put("CONTROLLER", controls);
        _emb.put("LOOP", _isLoop);
        _emb.put("AUTOPLAY", _isAutoStart);        
        /*
         * allows it to expand to fit the player
         */
        _emb.put("SCALE", "tofit"); 
        _emb.put("alt", _alt);
        
        isInit = true;
    }
}
