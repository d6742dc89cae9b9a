/*
 * Content item that links to another place in the course, rendered as a link in the same window
 * and handled by the course-link handler. Its description is stored as the item's body.
 */
package blackboard.data.content;

import blackboard.base.FormattedText;
import blackboard.persist.DataType;
import blackboard.platform.plugin.ContentHandlerInfo;

public class CourseLink extends Content
{
	public CourseLink()
    {
		// These defaults are set on every new instance and can be changed later through the
		// attribute map.
		_bbAttributes.setBbEnum("RenderType", RenderType.LINK);
		_bbAttributes.setBoolean("LaunchInNewWindow", false);
	    _bbAttributes.setString("ContentHandler", ContentHandlerInfo.CourseLink.getHandle());
    }

	public FormattedText getDescription()
	{
		// The description and the body are one value, so setDescription overwrites the body.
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

	public static final DataType DATA_TYPE = new DataType(CourseLink.class);
}
