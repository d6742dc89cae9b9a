package blackboard.persist.discussionboard.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * Tag names shared by the conference XML loader and persister, so both sides read and write the
 * same element names. Changing a value here breaks reading of XML that was written before the
 * change.
 */
public interface ConferenceXmlDef extends CommonXmlDef {
    /**
     * The XML tag for conferences. Identifies the root node of a conference
     * collection. A collection of Conferences contained in a CONFERENCES XML tag
     * can not be passed to any method other than <code>persistList</code> or
     * <code>loadList</code>.
     */
    public static final String STR_XML_CONFERENCES = "CONFERENCES";
    
    /**
     * The XML tag for a conference. Identifies the root node of a conference.
     */
    public static final String STR_XML_CONFERENCE = "CONFERENCE";
    
    /**
     * The XML tag for a conference's title.
     */
    public static final String STR_XML_TITLE = "TITLE";
    
    /**
     * The XML tag for a conference's description.
     */
    public static final String STR_XML_DESCRIPTION = "DESCRIPTION";
    
    /**
     * The XML tag for a conference's area.
     */
    public static final String STR_XML_AREA = "AREA";
    
    /**
     * The XML tag for a conference's icon.
     */
    public static final String STR_XML_ICON = "ICON";
    
    /**
     * The XML tag for a conference's group identifier.
     */
    public static final String STR_XML_GROUPID = "GROUPID";
    
    /**
     * Used internally by persisters and loaders to represent a formatted text's
     * text value.
     */
    public static final String STR_XML_TEXT = "TEXT";
    
    /**
     * Used internally by persisters and loaders to represent a formatted text's
     * type value.
     */
    public static final String STR_XML_TYPE = "TYPE";
}
