/*
 * Reads and deletes links between discussion-board messages and tags. The single-message and forum
 * lookups run named external select queries with a bound Id and collect the Tag rows. The two
 * batch lookups write message primary keys straight into the SQL as "in" clauses of at most 1,000
 * keys each and group the returned tags by message Id. The deletes remove MessageTag rows by
 * message, optionally narrowed by tag. Every query runs through getDAOSupport(), which also
 * supplies the MessageTag map used by the first batch lookup and by the deletes.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageTag;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.platform.tagging.Tag;
import blackboard.platform.tagging.service.TagDbMap;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageTagDAO extends SimpleDAO<MessageTag> {

    public MessageTagDAO() {
        // The class passed here is the type that getDAOSupport() and its getMap() are built for in
        // the methods below.
        super(MessageTag.class, "MessageTag");
    }

    /**
     * This method queries on db and returns the tags associated with passed messageId.
     */
    public List<Tag> loadTagsByMessageId(Id messageId) {
        ExternalSelectQuery query = (ExternalSelectQuery) ExternalQueryFactory.getInstance().loadSelect("discussionboard/message_tag/loadTagsByMessageId", TagDbMap.MAP);
        // The message Id is bound as the msgmain_pk1 parameter of the named query.
        query.setValue("msgmain_pk1", messageId);
        getDAOSupport().execute(query);
        return (new QueryLoader<Tag>()).getResults(query);
    }

    public Map<Id, List<Tag>> loadTagsByMessageIds(List<Id> messageIds) {

        /*
         * The messageIds are split into "in" clauses of at most 1,000 items each, joined with "or".
         */
        StringBuilder msgIdsInClause = new StringBuilder("m.msgmain_pk1 in (");

        // Example: with 2,500 Ids a new group opens at i = 1000 and i = 2000, giving groups of
        // 1,000, 1,000 and 500 joined by "or". An empty list yields "m.msgmain_pk1 in ()".
        int i = 0;
        for (Id id : messageIds) {
            if (i != 0) {
                if (i % 1000 == 0) {
                    msgIdsInClause.append(" ) or m.msgmain_pk1 in ( ");
                } else {
                    msgIdsInClause.append(", ");
                }
            }
            // Each Id must be a PkId, or the cast throws ClassCastException; its numeric key is
            // appended as text.
            msgIdsInClause.append(((PkId) id).getPk1());
            i++;
        }
        msgIdsInClause.append(")");

        ExternalSelectQuery query = (ExternalSelectQuery) ExternalQueryFactory.getInstance().loadSelect("discussionboard/message_tag/loadTagsByMessageIds");
        // Both maps are added so that each result row unmarshals into a MessageTag object and a
        // Tag object.
        query.addMap(this.getDAOSupport().getMap());
        query.addMap(TagDbMap.MAP);
        // The clause is inserted as query text through setVariable, not bound as a value the way
        // setValue is used in loadTagsByMessageId.
        query.setVariable("msgIds_inClause", msgIdsInClause.toString());
        this.getDAOSupport().execute(query);
        Map<Id, List<Tag>> result = new HashMap<Id, List<Tag>>();

        // the message that the following tags are added to
        Id currentMessageId = null;
        // A Tag is filed under currentMessageId, which changes only the first time a message Id is
        // seen. So each row needs its MessageTag before its Tag, and all rows of one message must
        // arrive together for tags to land under the right message.
        List<List<Object>> queryResults = query.getResults();
        for (List<Object> row : queryResults) {
            for (Object o : row) {
                if (o instanceof MessageTag) {
                    MessageTag mt = (MessageTag) o;
                    if (!result.containsKey(mt.getMessageId())) {
                        currentMessageId = mt.getMessageId();
                        result.put(mt.getMessageId(), new ArrayList<Tag>());
                    }
                } else if (o instanceof Tag) {
                    Tag t = (Tag) o;
                    List<Tag> tags = result.get(currentMessageId);
                    tags.add(t);
                }
            }
        }
        return result;
    }

    /**
     * loads tag cloud data for messages with passed Ids.
     * @return a Map of lists of tags keyed by the MessageId.
     */
    public Map<Id, List<Tag>> loadTagCloudForMessages(List<Id> messageIds) {

        // Builds the same grouping of at most 1,000 keys per "in" clause as loadTagsByMessageIds,
        // here on an unprefixed pk1 column.
        StringBuilder pk_IdsInClause = new StringBuilder("pk1 in (");
        int i = 0;
        for (Id id : messageIds) {
            if (i != 0) {
                if (i % 1000 == 0) {
                    pk_IdsInClause.append(" ) or pk1 in ( ");
                } else {
                    pk_IdsInClause.append(", ");
                }
            }
            pk_IdsInClause.append(((PkId) id).getPk1());
            i++;
        }
        pk_IdsInClause.append(")");

        ExternalSelectQuery query = (ExternalSelectQuery) ExternalQueryFactory.getInstance().loadSelect("discussionboard/message_tag_db_specific/loadTagCloudForMessage", TagDbMap.MAP);

        query.setVariable("pk_IdsInClause", pk_IdsInClause.toString());
        final Map<Id, List<Tag>> result = new HashMap<Id, List<Tag>>();

        // The handler fills result while the rows are read. It takes the message key from each
        // row's own msgmain_pk1 column, so unlike loadTagsByMessageIds the row order does not
        // matter.
        query.setRowHandler(new RowHandler() {

            @Override
            public Object processRow(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException {
                DbUnmarshaller um = ((ExternalSelectQuery) query).getUnmarshaller();
                Object row = um.unmarshall();
                Tag t = null;
                if (row instanceof Tag) {
                    t = (Tag) row;

                    // The key is built as a Message Id from the integer column, so the map's keys
                    // carry Message.DATA_TYPE.
                    Id msgId = Id.generateId(Message.DATA_TYPE, DbUtil.getInteger(rst, "msgmain_pk1"));
                    List<Tag> tags = result.get(msgId);
                    if (tags == null) {
                        tags = new ArrayList<Tag>();
                        result.put(msgId, tags);
                    }

                    tags.add(t);
                }
                // Returns the Tag, or null for a row that did not unmarshal into a Tag; such rows
                // add nothing to result.
                return t;
            }

        });
        this.getDAOSupport().execute(query);
        // result is fully populated only after execute has run the row handler over every row.
        return result;
    }

    public List<Tag> loadTagsByForumId(Id forumId) {
        ExternalSelectQuery query = (ExternalSelectQuery) ExternalQueryFactory.getInstance().loadSelect("discussionboard/message_tag/loadTagsByForumId", TagDbMap.MAP);
        // The forum Id is bound as the forummain_pk1 parameter of the named query.
        query.setValue("forummain_pk1", forumId);
        getDAOSupport().execute(query);
        return (new QueryLoader<Tag>()).getResults(query);
    }

    public void deleteByMessageIdAndTagId(Id messageId, Id tagId) {
        SimpleDeleteQuery query = new SimpleDeleteQuery(this.getDAOSupport().getMap());
        // Restricts the delete by message and by tag, both given as Ids through the MessageTag
        // map.
        query.addWhere("messageId", messageId);
        query.addWhere("tagId", tagId);
        this.getDAOSupport().delete(query);
    }

    public void deleteByMessageId(Id messageId) {
        SimpleDeleteQuery query = new SimpleDeleteQuery(this.getDAOSupport().getMap());
        // With only the message condition, every tag link of that message is removed.
        query.addWhere("messageId", messageId);
        this.getDAOSupport().delete(query);
    }
}
