package blackboard.text.html;

import blackboard.platform.contentsystem.data.artifact.ArtifactType;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.text.Renderer;
import blackboard.util.ArtifactUtil;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;
import blackboard.util.UrlUtil;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * Represent the linked file or anchor.
 * @see blackboard.text.html.EmbeddedObject
 * @see blackboard.text.html.LinkedArtifactFile
 */
public class LinkedFile extends EmbeddedObject implements Renderer, Serializable
{
    /**
     * Serial UID.
     */
    private static final long serialVersionUID = -2548500728440667406L;
    /**
     * Should this file open in a new window. Default is No.
     */
    private String _isNewWindow = "No";
    /**
     * Name of the anchor link if different from file name. Default is no link 
     * name. We'll use the source file name.
     */
    private String _linkName = "";
    /**
     * This map stores the attribute values for the file.
     */
    private Map<String, String> _attributeValues;

    /**
     * The display format to be used to display the metadata.
     */
    private String _displayFormat;

    /**
     * The URL of the file.
     */
    private String _fileUrl;

    /**
     * Is the metadata synchronized.
     */
    private boolean _isSynchronized;
    /**
     * Artifact (for icon) type.
     */
    private String _artifactType;
    
    /**
     * Set this to "Yes" if a new window should be created.
     * @param isNewWindow The isNewWindow to set
     */
    public void setIsNewWindow(String isNewWindow)
    {
        // Only the exact string "Yes" opens a new window; "yes" or "true" do not.
        _isNewWindow = isNewWindow;
    }
    /**
     * Set the name of the link if different from the URL.
     * @param linkName The linkName to set
     */
    public void setLinkName(String linkName)
    {
        // Stored as given and appended to the anchor text without escaping. Only a name derived in
        // init is escaped.
        _linkName = linkName;
    }
    /**
     * Set the artifact type associated with this link.
     * @param artifactType The artifact type name.
     */
    public void setArtifactType(String artifactType)
    {
        _artifactType = artifactType;
    }
    /**
     * Sets the metadata info for the associated file.
     * 
     * @param fileUrl Url of the file.
     * @param attributeValues The attributeValues associated with the file.
     * @param displayFormat Display Format to be used for displaying metadata.
     * @param isSynchronized Set to true if the String representation is to be
     *                       generated 'On the fly'
     */
    public void setLinkMetadataInfo (String fileUrl, Map<String, String> attributeValues, String displayFormat, 
    									boolean isSynchronized)
    {
    	_fileUrl = fileUrl;
    	_attributeValues = attributeValues;
    	_displayFormat = displayFormat;
    	_isSynchronized = isSynchronized;
    }
    /**
     * Copies this instance's link metadata info to another LinkedFile instance.
     * @param destFile The LinkedFile to receive the metadata info.
     */
    public void copyLinkMetadataInfo (LinkedFile destFile)
    {
    	// destFile receives the same attribute map reference, not a copy.
    	destFile.setLinkMetadataInfo(_fileUrl, _attributeValues, _displayFormat, _isSynchronized);
    }
    /**
     * @see blackboard.text.html.EmbeddedObject#init()
     */
    public void init()
    {
        // add escapes href when it is written.
        _obj.put("href", _src);
        // Takes the last path segment, cuts the query, URL-decodes it, then escapes it because it
        // becomes the anchor text. Example: "/a/b/report.pdf?x=1" gives "report.pdf". _src must be
        // non-null here.
        if(StringUtil.isEmpty(_linkName))
        {
            //-- strip the file name from the url
            int nSlash = this._src.lastIndexOf("/");
            String fileName = _src;
            // The test is > 0, so a leading-only slash, as in "/f.pdf", is kept. A name starting
            // with "?" is also kept whole.
            if (nSlash > 0)
            {
                fileName = _src.substring(nSlash+1);
            }

            // strip query string
            int nQuery = fileName.indexOf("?");
            if (nQuery > 0)
            {
                fileName = fileName.substring(0, nQuery);
            }

            String textFileName = UrlUtil.decodeUrl(fileName);
            textFileName = TextFormat.escape(textFileName);
            _linkName = textFileName;
            
        }
        // Case-sensitive match, the same as the setter's rule.
        if("Yes".equals(_isNewWindow))
        {
            _obj.put("target", "_blank");
        }
    } 
    
    /**
     * @see blackboard.text.html.EmbeddedObject#getHtml()
     */
    public StringBuffer getHtml()
    {
        // Runs on every call. Repeating the puts leaves the map unchanged, and the name is derived
        // only while it is empty.
        init();
        _sb.append("<a ");
        if (_attributeValues != null)
        {
        	if (_isSynchronized)
        	{
        		// The class attribute is written only for synchronized metadata, before the map
        		// attributes.
        		_sb.append(" class=\"embedded_artifact_name\" ");
        	}
        }
        
        // href and target come out in HashMap order, which is not fixed.
        Iterator<String> iObj = _obj.keySet().iterator();
        while( iObj.hasNext() )
        {
            String key = iObj.next();
            String value = _obj.get(key);
            add(key, value);
        }
        // add the artifact type
        if(StringUtil.notEmpty(_artifactType) &&
                ArtifactType.fromName(_artifactType) != null)
        {
            add("artifacttype", _artifactType);
        }
        
        _sb.append(">");
        // Written without escaping here. A derived name was escaped in init.
        _sb.append(_linkName);
        _sb.append("</a>");
        
        // Metadata failures are logged and the anchor is still returned. A failure after the first
        // <br/> leaves that <br/> in the buffer.
        try
        {
        	if (_attributeValues != null)
        	{
        		MetadataManager mDataMgr = ContentSystemServiceExFactory
						.getInstance().getMetadataManager();

				// Synchronized metadata is built from the file URL when rendered. Otherwise the
				// stored values are rendered statically.
				if (_isSynchronized)
				{
					_sb.append("<br/>");
					StringBuilder artifactValue = mDataMgr
							.getMetadataPickerArtifactValue(_fileUrl,
									_attributeValues, _displayFormat);

					ArtifactUtil.getEmbeddedHtml(artifactValue, _sb);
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
        return _sb;
    }
    
    /**
     * returns the file url.
     * @return String the file url.
     */
    public String getFileUrl()
    {
    	return _fileUrl;
    }
}
