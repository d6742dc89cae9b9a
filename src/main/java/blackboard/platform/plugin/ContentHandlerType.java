package blackboard.platform.plugin;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;

/**
 * Data object for "rules" associated with a <i>create</i> action type in a Content Handler.
 *
 */
@Table("content_handler_type")
public class ContentHandlerType extends AbstractIdentifiable
{
    /** Data Type */
    public static final DataType DATA_TYPE = new DataType(ContentHandlerType.class);

    @RefersTo(ContentHandler.class)
    @UpdateUse(Use.None)
    @Column("content_handlers_pk1")
    private Id _contentHandlerId = Id.UNSET_ID;

    /**
     * The default is none. ContentHandler.validate treats two types that share any action type,
     * none included, as a duplicate.
     */
    @Column("action_type")
    private ActionType _actionType = ActionType.none;

    @Column("create_text")
    private CreateText _createText = CreateText.none;

    public ContentHandlerType()
    {
    }

    /**
     * The handler id stays UNSET_ID, and the other two fields take whatever is passed, null
     * included.
     */
    public ContentHandlerType(ActionType actionType, CreateText createText)
    {
        _actionType = actionType;
        _createText = createText;
    }

    public ContentHandlerType(Id contentHandlerId, ActionType actionType, CreateText createText)
    {
        _contentHandlerId = contentHandlerId;
        _actionType = actionType;
        _createText = createText;
    }

    /**
     * Returns the {@link ContentHandler} object's ID.
     * @return A {@link ContentHandler} Id.
     */
    public Id getContentHandlerId()
    {
        return _contentHandlerId;
    }

    /**
     * Sets the {@link ContentHandler} object's ID.
     * @param contentHandlerId The {@link ContentHandler} object's ID.
     */
    public void setContentHandlerId(Id contentHandlerId)
    {
        _contentHandlerId = contentHandlerId;
    }

    /**
     * Returns the {@link ActionType}.
     * @return An {@link ActionType}.
     */
    public ActionType getActionType()
    {
        return _actionType;
    }

    /**
     * Sets the {@link ActionType}.
     * @param actionType The {@link ActionType}.
     */
    public void setActionType(ActionType actionType)
    {
        _actionType = actionType;
    }

    /**
     * Returns the {@link CreateText} value.
     * @return A {@link CreateText} value.
     */
    public CreateText getCreateText()
    {
        return _createText;
    }

    /**
     * Sets the {@link CreateText} value.
     * @param createText The {@link CreateText} value.
     */
    public void setCreateText(CreateText createText)
    {
        _createText = createText;
    }

    /**
     * These entries match the ActionType constants in spelling and order. A new constant needs a
     * matching entry here, and renaming either side changes the value mapped to action_type.
     */
    @EnumValueMapping(values = {"none",
                                "build",
                                "plan",
                                "evaluate",
                                "collaborate",
                                "mashup",
                                "more",
                                "createItem",
                                "createMedia",
                                "createOther",
                                "newPage",
                                "textbook",
                                "image",
                                "video",
                                "audio",
                                "file"})
    public enum ActionType
    {
        none,
        build,
        plan,
        evaluate,
        collaborate,
        mashup,
        more,
        createItem,
        createMedia,
        createOther,
        newPage,
        textbook,
        image,
        video,
        audio,
        file
    }

    /**
     * As with ActionType, keep one value per constant here, spelled like its constant, for the
     * create_text column.
     */
    @EnumValueMapping(values = {"none",
                                "create",
                                "link",
                                "add"})
    public enum CreateText
    {
        none,
        create,
        link,
        add
    }
}
