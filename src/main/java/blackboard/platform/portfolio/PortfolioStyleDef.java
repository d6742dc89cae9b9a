/*
 * Lists PortfolioStyle's property names as string constants, one per stored setting. The settings
 * are the layout and button style Ids and the header and footer flags, heights and content. They
 * also cover the overall, page, section and navigation font settings, the background color, image
 * Id and editability, the navigation style and layout editability.
 */
package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

public interface PortfolioStyleDef extends BbObjectDef {
    
	/**
	 * These name the Id properties read by getPortfolioLayoutId and getButtonStylesId.
	 */
	public static final String PRTFL_LAYOUT_ID = "portfolioLayoutId";
	public static final String BUTTONSTYLES_ID = "buttonStylesId";
    public static final String HEADER_AVAILABLE = "headerAvailable";
    public static final String FOOTER_AVAILABLE = "footerAvailable";
    public static final String PAGE_TITLE_HIDDEN = "pageTitleHidden";
    public static final String SEC_TITLE_HIDDEN = "secTitleHidden";
    public static final String HEADER_EDITABLE = "headerEditable";
    public static final String FOOTER_EDITABLE = "footerEditable";
    /**
     * Both are int properties, and PortfolioStyle starts them at 20 and 30.
     */
    public static final String HEADER_HEIGHT = "headerHeight";
    public static final String FOOTER_HEIGHT = "footerHeight";
    public static final String HEADER = "header";
    public static final String FOOTER = "footer";
    public static final String FONT = "font";
    public static final String FONT_COLOR = "fontColor";
    public static final String FONT_SIZE = "fontSize";
    public static final String FONT_EDITABLE = "fontEditable";
    public static final String PAGE_FONT = "pageFont";
    public static final String PAGE_FONT_COLOR = "pageFontColor";
    public static final String PAGE_FONT_SIZE = "pageFontSize";
    public static final String PAGE_FONT_EDITABLE = "pageFontEditable";
    public static final String SEC_FONT = "secFont";
    public static final String SEC_FONT_COLOR = "secFontColor";
    public static final String SEC_FONT_SIZE = "secFontSize";
    public static final String SEC_FONT_EDITABLE = "secFontEditable";
    public static final String NAV_FONT = "navFont";
    public static final String NAV_FONT_COLOR = "navFontColor";
    public static final String NAV_FONT_SIZE = "navFontSize";
    public static final String NAV_FONT_EDITABLE = "navFontEditable";
    /**
     * The three DEFAULT keys name the page, section and navigation flags that mark whether each
     * font is the default one.
     */
    public static final String PAGE_FONT_DEFAULT = "pageFontDefault";
    public static final String SEC_FONT_DEFAULT = "secFontDefault";
    public static final String NAV_FONT_DEFAULT = "navFontDefault";
    public static final String BACKGROUND_COLOR = "backgroundColor";
    public static final String NAV_BACKGROUND_COLOR = "navBackgroundColor";
    public static final String BACKGROUND_EDITABLE = "backgroundEditable";
    /**
     * Names only the image's Id property; the Attachment object and its persisted flag on
     * PortfolioStyle have no key in this list.
     */
    public static final String BACKGROUND_IMAGE_ID = "backgroundImageId";
    /**
     * Values under this key are enum names such as TEXT or BUTTON, since PortfolioStyle stores
     * NavigationStyle.name() as a String.
     */
    public static final String NAVIGATION_STYLE = "navigationStyle";
    public static final String LAYOUT_EDITABLE = "layoutEditable";
}
