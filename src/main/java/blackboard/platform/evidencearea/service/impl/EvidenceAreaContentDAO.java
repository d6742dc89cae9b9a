package blackboard.platform.evidencearea.service.impl;

import blackboard.data.IdentifiableDef;
import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.service.impl.AttachmentDbMap;
import blackboard.platform.evidencearea.EvidenceAreaContent;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.OrderBy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to handle the database calls for the Evidence Area contents
 *
 */
public class EvidenceAreaContentDAO extends SimpleDAO<EvidenceAreaContent>
{
    // Singleton
    private static final EvidenceAreaContentDAO INSTANCE = new EvidenceAreaContentDAO();
    
    protected static final DbObjectMap MAP = AnnotationMappingFactory.getMap(EvidenceAreaContent.class);
    
    /**
     * Returns the data access object for Evidence Area Content.
     *
     * @return the instance of the Evidence Area Content DAO.
     */
    public static final EvidenceAreaContentDAO getInstance()
    {
        return INSTANCE;
    }
    
    /**
     * Private constructor
     */
    private EvidenceAreaContentDAO()
    {
        super(EvidenceAreaContent.class);
    }
    
    /**
     * @param artifactId the artifact ID for which to load the associated <code>EvidenceAreaContent</code>
     * @return a list of <code>EvidenceAreaContents</code> loaded by <code>artifactId</code>
     */
    public List<EvidenceAreaContent> getByArtifactId(Id artifactId)
    {
        // A new query is made on every call, because the query keeps per-load merge state.
        final SimpleJoinQuery q = new ContentQuery(artifactId);
        
        return getDAOSupport().loadList(q);
    }
    
    /**
     * Nested interface to define aliases for properties
     */
    protected interface Def extends IdentifiableDef
    {
        String TEMPLATE_CONTENT_ID = "templateContentId";
        
        String ARTIFACT_ID = "artifactId";
    }
    
    /**
     * Nested query class
     *
     */
    private static final class ContentQuery extends SimpleJoinQuery
    {
        /**
         * Holds the content already seen in this query, keyed by external id string, so later
         * joined rows for the same content add to the first object. The map lives as long as the
         * query, so one instance should serve only one load.
         */
        private final Map<String, EvidenceAreaContent> _map = new HashMap<String, EvidenceAreaContent>();
        
        /**
         * Constructs a new instance of ContentQuery giving and aliases for the
         * EvidenceAreaContent and Attachments database tables then sets the WHERE
         * clause for the particular artifact and adds the ORDER BY clause.
         * 
         * @param artifactId
         *            the artifact id used to find the contents.
         */
        private ContentQuery(Id artifactId)
        {
            super(MAP, "a");
            
            // Joins the file link table on b.entityId = a.id; the flag is false so the link row
            // itself is not unmarshalled and does not take a slot in the row object list.
            addJoin(JoinType.LeftOuter, EvidenceAreaDbMap.FILE_MAP, "b", "entityId", "id", false);
            // Left outer joins keep contents with no file or no text; when one is absent, its slot
            // in the row list is null, which transformRow checks for.
            addJoin(JoinType.LeftOuter, AttachmentDbMap.MAP, "c", "id", "b", "attachmentId", true);
            // Only the attachment (c) and text (d) joins return objects, so each row list is
            // [content, attachment, text] and transformRow reads those indexes.
            addJoin(JoinType.LeftOuter, EvidenceAreaTextDAO.MAP, "d", "artifactContentId", "id", true);
            
            final Criteria c = getCriteria();
            c.add(c.createBuilder("a").equal(Def.ARTIFACT_ID, artifactId));
            
            final OrderBy o = getOrderBy();
            // Ordering by display order keeps the merged list in the same order as the first row
            // of each content.
            o.add(o.createBuilder("a").ascending("displayOrder"));
        }
        
        /**
         * Merges the joined rows of one content into a single object, collecting its
         * attachments and text; rows of an already seen content yield null.
         * 
         * @see blackboard.persist.impl.SimpleJoinQuery#transformRow(java.util.List)
         */
        @Override
        protected Object transformRow(List<Object> objects)
        {
            // A content with several files yields one row per file, each with a fresh copy of the
            // content in slot 0; the first copy seen is the one kept.
            EvidenceAreaContent eac = (EvidenceAreaContent)objects.get(0);
            
            boolean existing = false;
            final String eacId = eac.getId().getExternalString();
            
            if (_map.containsKey(eacId))
            {
                eac = _map.get(eacId);
                existing = true;
            }
            else
            {
                // The attachment list is reset only the first time a content is seen, so rows that
                // follow add to it and do not replace it.
                eac.setAttachments(new ArrayList<Attachment>());
                _map.put(eacId, eac);
            }
            
            // Could be an index mismatch but I think it will be fine since we only process text and files
            final Attachment file = (Attachment)objects.get(1);
            if (file != null)
                eac.getAttachments().add(file);
            
            // The text is set again on every row of the same content, so only the last non-null
            // text is kept.
            final EvidenceAreaText text = (EvidenceAreaText)objects.get(2);
            if (text != null)
                eac.setText(text);
            
            // A null return marks a duplicate row; for example, three rows for one content with
            // two files and a text give one object holding both files. This relies on the list
            // loader skipping nulls.
            return existing ? null : eac;
        }
    }
}
