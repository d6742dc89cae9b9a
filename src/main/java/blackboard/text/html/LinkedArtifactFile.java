package blackboard.text.html;

import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.text.Renderer;
import blackboard.util.ArtifactUtil;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;
import blackboard.util.UrlUtil;

import java.util.Map;

/**
 * This class embeds files as artifacts.
 * @see blackboard.text.html.EmbeddedObject
 * @see blackboard.text.html.LinkedFile
 */
public class LinkedArtifactFile extends EmbeddedObject implements Renderer
{
    /**
     * The name of the link if different from file name. 
     */
    private String _linkName = "";
    /**
     * What type of artifact.
     */
    private String _artifactType;
    /**
     * The artifact file id.
     */
    private String _artifactFileId;
    
    /**
     * This map stores the attribute values for the file.
     */
    private Map<String, String> _attributeValues;

    /**
     * The display format to be used to display the metadata.
     */
    private String _displayFormat;

    /**
     * The URL of the file that this artifact represents.
     */
    private String _fileUrl;

    /**
     * Is the metadata synchronized.
     */
    private boolean _isSynchronized;


    /**
     * Sets the metadata info for the file's representing artifact.
     *
     * @param fileUrl Url of the artifact represents the file.
     * @param attributeValues The attributeValues associated with the file.
     * @param displayFormat Display Format to be used for displaying metadata.
     * @param isSynchronized Set to true if the String representation is to be
     *                       generated 'On the fly'
     */
    public void setLinkMetadataInfo (String fileUrl, Map<String, String> attributeValues, String displayFormat, 
    											boolean isSynchronized)
    {
    	// The map is kept by reference. A null map turns off the metadata block in getHtml.
    	_fileUrl = fileUrl;
    	_attributeValues = attributeValues;
    	_displayFormat = displayFormat;
    	_isSynchronized = isSynchronized;
    }
    /**
     * Set the linkName.
     * @param linkName The linkName to set
     */
    public void setLinkName(String linkName)
    {
        // The name is escaped when set. init builds a name from the source only when the stored
        // name is empty.
        _linkName = TextFormat.escape(linkName);
    }
    /**
     * Set the artifactType.
     * @param type The type to set
     */
    public void setArtifactType(String type)
    {
        // Empty input is ignored. getHtml writes nothing unless both the type and the file id are
        // set.
        if(StringUtil.notEmpty(type))
        {
            _artifactType = type;
        }
        
    }
    /**
     * Set the artifact file id.
     * @param fileId The fileId to set
     */
    public void setArtifactFileId(String fileId)
    {
        if(StringUtil.notEmpty(fileId))
        {
            _artifactFileId = fileId;
        }
    }
    /**
     * @see  blackboard.text.html.EmbeddedObject#init()
     */
    public void init()
    {
        // Takes the last path segment, cuts the query and URL-decodes it. Example:
        // "/a/b/report.pdf?x=1" gives "report.pdf". _src must be non-null here.
        if(StringUtil.isEmpty(_linkName))
        {
            //-- strip the file name from the url
            int nSlash = this._src.lastIndexOf("/");
            String fileName = _src;
            // The test is > 0, not >= 0, so a source whose only slash is the leading one, like
            // "/f.pdf", keeps that slash.
            if (nSlash > 0)
            {
                fileName = _src.substring(nSlash+1);
            }

            // strip query string
            int nQuery = fileName.indexOf("?");
            // Likewise, a name that starts with "?" is left whole.
            if (nQuery > 0)
            {
                fileName = fileName.substring(0, nQuery);
            }

            String textFileName = UrlUtil.decodeUrl(fileName);
            _linkName = textFileName;
            
        }
    }
    /**
     * @see blackboard.text.html.EmbeddedObject#getHtml()
     */
    public StringBuffer getHtml()
    {
        // Runs on every call. After the first call _linkName is set, so init changes nothing.
        init();
        // Without both a type and a file id, nothing is appended and the buffer comes back
        // unchanged.
        if(StringUtil.notEmpty(_artifactType) && 
                StringUtil.notEmpty(_artifactFileId))
        {
            ArtifactUtil.getEmbeddedHtml(_linkName, _artifactFileId, _sb);
            // A metadata failure is logged and swallowed, so the artifact markup already appended
            // is still returned. A failure after the first <br/> leaves that <br/> in the output.
            try
            {
            	if ((_attributeValues != null))
            	{
            		MetadataManager mDataMgr = ContentSystemServiceExFactory
							.getInstance().getMetadataManager();

					// Synchronized metadata is built from the file URL when rendered. Otherwise
					// the stored values are rendered statically. Both are wrapped in <br/> tags.
					if (_isSynchronized)
					{
						_sb.append("<br/>");
						StringBuilder artifactValue = mDataMgr
								.getMetadataPickerArtifactValue(_fileUrl,
										_attributeValues, _displayFormat);

						ArtifactUtil
								.getEmbeddedHtml(artifactValue, _sb);
						_sb.append("<br/>");
					}
					else
					{
						_sb.append("<br/>");
						_sb.append(mDataMgr.renderStatic(_attributeValues,
								_displayFormat));
						_sb.append("<br/>");
					}
            	}
            }
			catch (Exception e)
			{
				LogServiceFactory.getInstance().logError(
						"Could not generate static metadata display", e);
			}
        }
        return _sb;
    }

}
