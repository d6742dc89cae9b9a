/*
 * Content item that points to an external URL. It renders as a URL in the same window, starts with
 * no URL and uses the external-link handler. The description is stored as the item's body, and
 * setUrl accepts a java.net.URL and stores its string form.
 */
package blackboard.data.content;

import blackboard.base.FormattedText;
import blackboard.persist.DataType;
import blackboard.platform.plugin.ContentHandlerInfo;

import java.net.URL;

public class ExternalLink extends Content
{
	public ExternalLink()
    {
		_bbAttributes.setBbEnum("RenderType", RenderType.URL);
		_bbAttributes.setBoolean("LaunchInNewWindow", false);
		// The URL starts null until setUrl is called.
		_bbAttributes.setString("Url", (String) null);
	    _bbAttributes.setString("ContentHandler", ContentHandlerInfo.ExternalLink.getHandle());
    }

	public void setUrl(URL url)
	{
		// Stores the URL's string form through the superclass's String setter; a null URL throws
		// NullPointerException here.
		super.setUrl(url.toString());
	}

	public FormattedText getDescription()
	{
		// Reads the body, so the description and the body are the same stored value.
		FormattedText retVal = getBody();
		return retVal;
	}

	public void setDescription(FormattedText desc)
	{
		setBody(desc);
	}

	public DataType getDataType()
	{
		return DATA_TYPE;
	}

	// Static variables.
	public static final DataType DATA_TYPE = new DataType(ExternalLink.class);
    
    /**
     * @deprecated Migrate to <code>DATA_TYPE</code>.
     */
    @Deprecated
    public static final DataType EXTERNAL_LINK_DATA_TYPE = DATA_TYPE; 
}
