package blackboard.platform.portfolio;

import blackboard.base.FormattedText;
import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.contentarea.Attachment;

import java.util.Calendar;

/**
 * This class represents a portfolio style.
 *  
 */
public class PortfolioStyle implements Identifiable {

    /**
     * Colors are six hex digits with no leading '#', for example "003366".
     */
    public static final DataType DATA_TYPE = new DataType(PortfolioStyle.class);
    public static final String DEFAULT_FONT_COLOR = "000000";
    /**
     * Together with DEFAULT_WHITE, this is the default for the navigation area: white text on this
     * color.
     */
    public static final String DEFAULT_BLUE = "003366";
    public static final String DEFAULT_WHITE = "FFFFFF";
    public static final String DEFAULT_FONT_SIZE = "12px";
    public static final String DEFAULT_FONT = "Arial";  
    
    /**
     * Header and footer default to different heights, 20 and 30. No unit is stored with the
     * number.
     */
    private static final int DEFAULT_HEADER_HEIGHT = 20;
    private static final int DEFAULT_FOOTER_HEIGHT = 30;
    
    /**
     * Ids start as Id.UNSET_ID rather than null, so callers can test isSet() without a null check
     * first.
     */
    private Id _id = Id.UNSET_ID;
    private Id _portfolioLayoutId = Id.UNSET_ID;
    private Id _buttonStylesId = Id.UNSET_ID;
    private Id _backgroundImageId = Id.UNSET_ID;
    /**
     * Both dates stay null until they are set.
     */
    private Calendar _createdDate;
    private Calendar _modifiedDate;
       
    /**
     * Every availability, editable, default and hidden flag starts as true, so a new style allows
     * all edits and hides titles.
     */
    private boolean _headerAvailable = true;
    private boolean _headerEditable = true;
    private boolean _footerAvailable = true;
    private boolean _footerEditable = true;
    private boolean _fontEditable = true;
    private boolean _pageFontEditable = true;
    private boolean _secFontEditable = true;
    private boolean _navFontEditable = true;
    private boolean _pageFontDefault = true;
    private boolean _pageTitleHidden = true;
    private boolean _secTitleHidden = true;
    private boolean _secFontDefault = true;
    private boolean _navFontDefault = true;
    private boolean _backgroundEditable = true;
    private boolean _layoutEditable = true;
    
    private int _headerHeight = DEFAULT_HEADER_HEIGHT;
    private int _footerHeight = DEFAULT_FOOTER_HEIGHT;
    
    private String _fontColor = DEFAULT_FONT_COLOR;
    private String _pageFontColor = DEFAULT_FONT_COLOR;
    private String _secFontColor = DEFAULT_FONT_COLOR;
    /**
     * The navigation text is white, not DEFAULT_FONT_COLOR, to contrast with the blue navigation
     * background.
     */
    private String _navFontColor = DEFAULT_WHITE;
    private String _backgroundColor = DEFAULT_WHITE;
    private String _navBackgroundColor = DEFAULT_BLUE;
    
    /**
     * The font families start null; DEFAULT_FONT is not applied here. A reset copies null into the
     * section fonts unless _font has been set first.
     */
    private String _font;
    private String _fontSize = DEFAULT_FONT_SIZE;
    private String _pageFont;
    private String _pageFontSize = DEFAULT_FONT_SIZE;
    private String _secFont;
    private String _secFontSize = DEFAULT_FONT_SIZE;
    private String _navFont;
    private String _navFontSize = DEFAULT_FONT_SIZE;
    /**
     * Stored as the enum constant's name, so a value read back must match a NavigationStyle name
     * exactly for valueOf to accept it.
     */
    private String _navigationStyle = NavigationStyle.TEXT.name();
    
    private FormattedText _header;
    private FormattedText _footer;
    
    private Attachment _backgroundImage;
    /**
     * Starts true, which fits the state with no image: there is nothing left to persist.
     */
    private boolean _attachmentPersisted = true;
           
    /**
     * The stored navigation style string is expected to be one of these names.
     */
    public enum NavigationStyle {
    	TEXT, BUTTON;
    }
    
    @Override
    public DataType getDataType() {
        return DATA_TYPE;
    }
       
    /**
     * Returns the Attachment to use for this style.
     * 
     * @return The Attachment, or null if no background image should be applied.
     */
    public Attachment getBackgroundImage()
    {
        return _backgroundImage;
    }
    
    /**
     * Sets the Attachment to use for this style.  This method will also set
     * the _attachmentPersisted field to false.
     * 
     * @param backgroundImage The Attachment to use for the backgound image.
     */
    public void setBackgroundImage(Attachment backgroundImage) {
    	// An image passed in through this overload is always treated as new and not yet saved.
    	setBackgroundImage(backgroundImage, false);
    }

    /**
     * Sets the Attachment to use for this style.  The _attachmentPersisted field is used
     * to determine whether the Attachment has already been persisted.
     * 
     * @param backgroundImage The Attachment to use for the backgound image.
     * @param attachmentPersisted True if the Attachment has already been persisted, or false if
     * it has not been persisted yet.  
     */
    public void setBackgroundImage(Attachment backgroundImage, boolean attachmentPersisted)
    {
        _backgroundImage = backgroundImage;
        // The persistence layer checks this flag to decide whether the attachment still has to be
        // saved.
        _attachmentPersisted = attachmentPersisted;
    }
    
    /**
     * Return whether the Attachment has already been persisted
     * 
     * @return True if it has already been persisted, False if it has not been persisted yet.
     */
    public boolean isAttachmentPersisted() {
    	return _attachmentPersisted;
    }
    
    /**
     * Sets whether the Attachment has already been persisted
     * 
     * @param attachmentPersisted True if it has already been persisted, False if it has not been persisted yet.
     */
    public void setAttachmentPersisted(boolean attachmentPersisted) {
    	_attachmentPersisted = attachmentPersisted;
    }
    
	/**
     * Return the background color of the style.
     * 
     * @return Background color of the style.   
     */
    public String getBackgroundColor() {
        return _backgroundColor;
    }

    /**
     * Set the background color of the style.
     */
    public void setBackgroundColor( String backgroundColor ) {
        this._backgroundColor = backgroundColor;
    }
    
    /**
     * Return the background image id of the style.
     * 
     * @return ID of the background image.   
     */
    public Id getBackgroundImageId() {
    	// Kept apart from _backgroundImage; one setter does not update the other.
    	return this._backgroundImageId;
    }
    
    /**
     * Set the background image id of the style.
     */
    public void setBackgroundImageId( Id backgroundImageId ) {
    	this._backgroundImageId = backgroundImageId;
    }
    
    /**
     * returns button styles id.
     * @return Id
     */
    public Id getButtonStylesId() {
        return _buttonStylesId;
    }

    /**
     * sets button styles id.
     * @param buttonStylesId
     */
    public void setButtonStylesId(Id buttonStylesId) {
        _buttonStylesId = buttonStylesId;
    }
        
    /**
     * Returns whether the style's background image/color is editable.
     * 
     * @return boolean: true: editable, false: not editable
     */
    public boolean isBackgroundEditable() {
        return _backgroundEditable;
    }

    /**
     * Set whether the style's background image/color is editable.
     * 
     * @param bgEditableInd boolean, true: editable, false: not editable
     */
    public void setBackgroundEditable(boolean bgEditableInd) {
        this._backgroundEditable = bgEditableInd;
    }
    
    /**
     * Returns whether the style's layout is editable.
     * 
     * @return boolean: true: editable, false: not editable
     */
    public boolean isLayoutEditable() {
        return _layoutEditable;
    }

    /**
     * Set whether the style's layout is editable.
     * 
     * @param layoutEditableInd boolean
     */
    public void setLayoutEditable(boolean layoutEditableInd) {
        this._layoutEditable = layoutEditableInd;
    }
    
    /**
     * Gets the date and time when this style was created.
     * 
     * @return Date and time (in the Calendar primitive) that this style was created.
     */
    public Calendar getCreatedDate() {
        return _createdDate;
    }
    
    /**
     * Sets the date and time this style was created.
     * 
     * @param createdDate Date and time (in the Calendar primitive) that this style was created.
     */
    public void setCreatedDate(Calendar createdDate) {
        this._createdDate = createdDate;
    }

    /**
     * returns navigation style of the styles
     * 
     * @return navigation style.
     */
    public String getNavigationStyle() {
    	return this._navigationStyle;
    }
    
    /**
     * set navigation style of the styles
     * 
     * @param navigationStyle: NavigationStyle enum e.g. NavigationStyle.TEXT.name()
     */
    public void setNavigationStyle( String navigationStyle ) {
    	// Not checked against NavigationStyle, so any string is accepted.
    	this._navigationStyle = navigationStyle;
    }
    
    /**
     * Returns the overall Font family.
     * 
     * @return Font family name.
     */
    public String getFont() {
		return _font;
	}

    /**
     * Set the overall Font family.
     * 
     * @param font Font family name.
     */
	public void setFont(String font) {
		_font = font;
	}
	
    /**
     * Returns the color of the overall Font.
     * 
     * @return Overall color of the font.
     */
    public String getFontColor() {
        return _fontColor;
    }

    /**
     * Sets the color of the overall Font.
     *  
     * @param fontColor Overall color of the font.
     */
    public void setFontColor(String fontColor) {
        this._fontColor = fontColor;
    }
    
    /**
     * Returns whether overall font properties are editable.
     * 
     * @return boolean, true: editable, false: not editable.
     */
    public boolean isFontEditable() {
        return _fontEditable;
    }
    
    /**
     * Set whether overall font properties are editable.
     * 
     * @param fontEditableInd boolean, true: editable, false: not editable.
     */
    public void setFontEditable(boolean fontEditableInd) {
        this._fontEditable = fontEditableInd;
    }
    
    
    /**
     * Returns the size of the overall Font.
     *  
     * @return Size of the font.           
     */
    public String getFontSize() {
        return _fontSize;
    }
    
    /**
     * Set the size of the overall Font.
     * 
     * @param fontSize Font size.
     */
    public void setFontSize(String fontSize) {
        this._fontSize = fontSize;
    }
    
    /**
     * Return footer content.
     * 
     * @return Footer content.
     */
    public FormattedText getFooter() {
        return _footer;
    }
    
    /**
     * Set footer content of the style
     * 
     * @param footer
     */
    public void setFooter(FormattedText footer) {
        this._footer = footer;
    }
    
    /**
     * Returns whether the style's footer is editable.
     * 
     * @return boolean; true: editable, false: not editable.
     */
    public boolean isFooterEditable() {
        return _footerEditable;
    }
    
    /**
     * Set whether the style's footer is editable.
     * 
     * @param footerEditableInd boolean; true: editable, false: not editable
     */
    public void setFooterEditable(boolean footerEditableInd) {
        this._footerEditable = footerEditableInd;
    }
     
    /**
     * Return footer height.
     * 
     * @return Footer height.
     */
    public int getFooterHeight() {
        return _footerHeight;
    }
    
    /**
     * Set footer height of the style
     * 
     * @param footerHeight Footer height.
     */
    public void setFooterHeight(int footerHeight) {
        // Any int is accepted, including zero and negative values.
        this._footerHeight = footerHeight;
    }
    
    /**
     * Returns whether the style's footer is available.
     * 
     * @return boolean; true: available, false: not available.
     */
    public boolean isFooterAvailable() {
        return _footerAvailable;
    }
    
    /**
     * Set whether the style's footer is available.
     * 
     * @param footerInd boolean; true: available, false: not available 
     */
    public void setFooterAvailable(boolean footerInd) {
        this._footerAvailable = footerInd;
    }
    
    /**
     * Return whether the style's page title is hidden or not.
     * 
     * @return boolean; true: hidden, false: not hidden
     */
    public boolean isPageTitleHidden() {
        return _pageTitleHidden;
    }
    
    /**
     * Set whether the style's page title is hidden or not.
     * 
     * @param pageTitleHidden boolean; true: hidden, false: not hidden
     */
    public void setPageTitleHidden( boolean pageTitleHidden ) {
    	this._pageTitleHidden = pageTitleHidden;
    }
    
    /**
     * Return the header content.
     * 
     * @return header content.
     */
    public FormattedText getHeader() {
        return _header;
    }
    
    /**
     * Set the header content of the style.
     * 
     * @param header content.
     */
    public void setHeader( FormattedText header ) {
        this._header = header;
    }
    
    /**
     * Return whether the style's header is editable or not.
     * 
     * @return boolean, true: editable, false: not editable
     */
    public boolean isHeaderEditable() {
        return _headerEditable;
    }
    
    /**
     * Set whether the style's header is editable or not.
     * 
     * @param headerEditableInd boolean, true: editable, false: not editable
     */
    public void setHeaderEditable( boolean headerEditableInd ) {
        this._headerEditable = headerEditableInd;
    }
        
    /**
     * Return the style's header height.
     * 
     * @return header height.
     */
    public int getHeaderHeight() {
        return _headerHeight;
    }
    
    /**
     * Set the style's header height.
     * 
     * @param headerHeight header height.
     */
    public void setHeaderHeight( int headerHeight ) {
        // Any int is accepted, including zero and negative values.
        this._headerHeight = headerHeight;
    }
   
    /**
     * Returns whether the style's header is available.
     * 
     * @return boolean; true: available, false: not available.
     */
    public boolean isHeaderAvailable() {
        return _headerAvailable;
    }
    
    /**
     * Set whether the style's header is available.
     * 
     * @param headerInd boolean; true: available, false: not available 
     */
    public void setHeaderAvailable( boolean headerInd ) {
        this._headerAvailable = headerInd;
    }

    /**
     * Return whether the style's section title is hidden or not.
     * 
     * @return boolean; true: hidden, false: not hidden
     */
    public boolean isSecTitleHidden() {
        return _secTitleHidden;
    }
    
    /**
     * Set whether the style's section title is hidden or not.
     * 
     * @param secTitleHidden boolean; true: hidden, false: not hidden
     */
    public void setSecTitleHidden( boolean secTitleHidden ) {
    	this._secTitleHidden = secTitleHidden;
    }
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Id getId() {
		return _id;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setId(Id id) {
		_id = id;
	}
	
	/**
	 * Returns the date and time when this style was updated.
     * 
	 * @return Date and time (in the Calendar primitive) that this style was modified.
	 */
	public Calendar getModifiedDate() {
		return _modifiedDate;
	}
	
    /**
     * Sets the date and time this style was updated.
     * 
     * @param modifiedDate Date and time (in the Calendar primitive) that this style was modified.
     */
	public void setModifiedDate( Calendar modifiedDate ) {
		this._modifiedDate = modifiedDate;
	}

	/**
	 * returns navigation background color of the styles
	 * 
	 * @return String background color 
	 */
	public String getNavBackgroundColor() {
		return _navBackgroundColor;
	}
	
    /**
     * sets navigation background color of the styles
     * 
     */
	public void setNavBackgroundColor( String navBackgroundColor ) {
		this._navBackgroundColor = navBackgroundColor;
	}

    /**
     * returns NavFont
     * 
     */
	public String getNavFont() {
		return _navFont;
	}
		
    /**
     * sets NavFont
     * 
     */
	public void setNavFont(String navFont) {
		_navFont = navFont;
	}
	
    /**
     * returns NavFontColor
     * 
     */
	public String getNavFontColor() {
		return this._navFontColor;
	}
		
    /**
     * sets NavFontColor
     * 
     */
	public void setNavFontColor(String navFontColor) {
		this._navFontColor = navFontColor;
	}

    /**
     * Returns whether a navigation font is default
     * 
     * @return boolean, true: default, false: not default.
     */
    public boolean isNavFontDefault() {
        return _navFontDefault;
    }
	    
    /**
     * Set whether an navigation font is default.
     * 
     * @param navFontDefaultInd boolean, true: default, false: not default.
     */
    public void setNavFontDefault(boolean navFontDefaultInd) {
        this._navFontDefault = navFontDefaultInd;
    }
    
    /**
     * Returns whether the navigation font properties are editable
     * 
     * @return boolean, true: editable, false: not editable.
     */
    public boolean isNavFontEditable() {
        return _navFontEditable;
    }
    
    /**
     * Set whether the navigation section font properties are editable
     * 
     * @param navFontEditableInd boolean: true: editable, false: not editable.
     */
    public void setNavFontEditable(boolean navFontEditableInd) {
        this._navFontEditable = navFontEditableInd;
    }
    
    /**
     * returns NavFontSize
     * 
     */
	public String getNavFontSize() {
		return this._navFontSize;
	}
		
    /**
     * sets NavFontSize
     * 
     */
	public void setNavFontSize( String navFontSize ) {
		this._navFontSize = navFontSize;
	}
    
	/**
	 * Helper method to reset all navigation section font properties to default (same as overall Font Properties)
	 * 
	 */
	public void resetNavFontProperties() {
		// The colors go back to the fixed defaults, not to _fontColor, because the navigation area
		// has its own color scheme.
		this._navBackgroundColor = DEFAULT_BLUE;
		this._navFont = this._font;
		this._navFontColor = DEFAULT_WHITE;
		this._navFontSize = this._fontSize;
	}

    /**
     * returns PageFont
     * 
     */
	public String getPageFont() {
		return this._pageFont;
	}
		
    /**
     * sets PageFont
     * 
     */
	public void setPageFont( String pageFont ) {
		this._pageFont = pageFont;
	}
	
    /**
     * returns PageFontColor
     * 
     */
	public String getPageFontColor() {
		return this._pageFontColor;
	}
		
    /**
     * sets PageFontColor
     * 
     */
	public void setPageFontColor( String pageFontColor ) {
		this._pageFontColor = pageFontColor;
	}

    /**
     * Returns whether a page font is default
     * 
     * @return boolean, true: default, false: not default.
     */
    public boolean isPageFontDefault() {
        return _pageFontDefault;
    }
	    
    /**
     * Set whether an page font is default.
     * 
     * @param pageFontDefaultInd boolean, true: default, false: not default.
     */
    public void setPageFontDefault(boolean pageFontDefaultInd) {
        this._pageFontDefault = pageFontDefaultInd;
    }
    
    /**
     * Returns whether the page font properties are editable
     * 
     * @return boolean, true: editable, false: not editable.
     */
    public boolean isPageFontEditable() {
        return _pageFontEditable;
    }
    
    /**
     * Set whether the page font properties are editable
     * 
     * @param pageFontEditableInd boolean: true: editable, false: not editable.
     */
    public void setPageFontEditable(boolean pageFontEditableInd) {
        this._pageFontEditable = pageFontEditableInd;
    }
    
    /**
     * returns PageFontSize
     * 
     */
	public String getPageFontSize() {
		return this._pageFontSize;
	}
		
    /**
     * sets PageFontSize
     * 
     */
	public void setPageFontSize( String pageFontSize ) {
		this._pageFontSize = pageFontSize;
	}
    
	/**
	 * Helper method to reset all page font properties to default (same as overall Font Properties)
	 * 
	 */
	public void resetPageFontProperties() {
		this._pageFont = this._font;
		this._pageFontColor = this._fontColor;
		this._pageFontSize = this._fontSize;
	}
	
	/**
	 * returns portfolio layout Id
	 * 
	 * @return portfolio layout Id.
	 */
	public Id getPortfolioLayoutId() {
		return this._portfolioLayoutId;
	}

	/**
	 * sets portfolio layout Id
	 * 
	 * @param portfolioLayoutId
	 */
	public void setPortfolioLayoutId( Id portfolioLayoutId ) {
		this._portfolioLayoutId = portfolioLayoutId;
	}
	
    /**
     * returns SecFont
     * 
     */
	public String getSecFont() {
		return this._secFont;
	}
		
    /**
     * sets SecFont
     * 
     */
	public void setSecFont( String secFont ) {
		this._secFont = secFont;
	}
	
    /**
     * returns SecFontColor
     * 
     */
	public String getSecFontColor() {
		return this._secFontColor;
	}
		
    /**
     * sets SecFontColor
     * 
     */
	public void setSecFontColor( String secFontColor ) {
		this._secFontColor = secFontColor;
	}

    /**
     * Returns whether a section font is default
     * 
     * @return boolean, true: default, false: not default.
     */
    public boolean isSecFontDefault() {
        return _secFontDefault;
    }
	    
    /**
     * Set whether an section font is default.
     * 
     * @param secFontDefaultInd boolean, true: default, false: not default.
     */
    public void setSecFontDefault(boolean secFontDefaultInd) {
        this._secFontDefault = secFontDefaultInd;
    }
    
    /**
     * Returns whether the section font properties are editable
     * 
     * @return boolean, true: editable, false: not editable.
     */
    public boolean isSecFontEditable() {
        return _secFontEditable;
    }
    
    /**
     * Set whether the section font properties are editable
     * 
     * @param secFontEditableInd boolean: true: editable, false: not editable.
     */
    public void setSecFontEditable(boolean secFontEditableInd) {
        this._secFontEditable = secFontEditableInd;
    }
    
    /**
     * returns SecFontSize
     * 
     */
	public String getSecFontSize() {
		return this._secFontSize;
	}
		
    /**
     * sets SecFontSize
     * 
     */
	public void setSecFontSize( String secFontSize ) {
		this._secFontSize = secFontSize;
	}
    
	/**
	 * Helper method to reset all section font properties to default (same as overall Font Properties)
	 * 
	 */
	public void resetSecFontProperties() {
		this._secFont = this._font;
		this._secFontColor = this._fontColor;
		this._secFontSize = this._fontSize;
	}
	
 }
