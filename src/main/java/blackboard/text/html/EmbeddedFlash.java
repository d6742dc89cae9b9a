/*
 * Builds a Flash player as an OBJECT tag with PARAM children and a nested EMBED tag that carries
 * the same settings. Both are written by the inherited getHtml after init fills the three maps.
 * Loop, autoplay and menu go to the params as "1" or "0" and to the embed as "true" or "false".
 */
package blackboard.text.html;

import blackboard.text.Renderer;

/**
 * Represent embedded flash.
 * @see blackboard.text.html.EmbeddedObject
 * @see blackboard.text.html.EmbeddedMovie
 */
public class EmbeddedFlash extends EmbeddedObject implements Renderer
{
    /**
     * low quality.
     */
    public static final String QUALITY_0 = "low";
    /**
     * medium quality.
     */
    public static final String QUALITY_1 = "medium";
    /**
     * high quality.
     */
    public static final String QUALITY_2 = "high";
    /**
     * best quality.
     */
    public static final String QUALITY_3 = "best";
    /**
     * Quality of the movie.
     */
    protected String _quality = null;
    
    /**
     * Set the _quality of the movie.
     * @param quality The quality to set
     */
    public void setQuality(String quality)
    {
        _quality = quality;
    }

    /**
     * @see blackboard.text.html.EmbeddedObject#init()
     */
    public void init()
    {
        // Overwrites whatever setIsShowControls stored, so the menu param is always "1" and MENU
        // is always "true".
        _isShowControls = "true";
        _obj.put("ID", "FlashPlayer");
        _obj.put("CLASSID", 
                "clsid:D27CDB6E-AE6D-11cf-96B8-444553540000");
        _obj.put("CODEBASE", 
                "http://download.macromedia.com/pub/shockwave/cabs/flash/swflash.cab#version=6,0,40,0"); 
        _obj.put("WIDTH", _width);
        _obj.put("HEIGHT", _height);
        
        //param     
        _param.put("movie", _src);
        // tfToIntString needs exactly "true". A loop flag that was never set stays null and
        // becomes "0".
        _param.put("loop", tfToIntString(_isLoop));
        // Quality is null unless setQuality ran. addParam and add drop empty values, so in that
        // case the quality param and the QUALITY attribute are left out.
        _param.put("quality", _quality);
        _param.put("wmode", "transparent");
        _param.put("play", tfToIntString(_isAutoStart));
        _param.put("menu", tfToIntString(_isShowControls));
        
        //emb
        _emb.put("TYPE", "application/x-shockwave-flash");
        _emb.put("SRC", _src);
        _emb.put("WIDTH", _width);
        _emb.put("HEIGHT", _height);
        _emb.put("LOOP", _isLoop);
        _emb.put("PLAY", _isAutoStart);
        _emb.put("QUALITY", _quality);
        _emb.put("wmode", "transparent");
        _emb.put("MENU", _isShowControls);
        _emb.put("PLUGINSPAGE", 
            "http://www.macromedia.com/shockwave/download/index.cgi?P1_Prod_Version=ShockwaveFlash");
        _emb.put("alt", _alt);
        
        isInit = true;
    }    
}
