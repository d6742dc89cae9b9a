/*
 * Constants naming the persisted properties of a notification item: course, content and owner
 * links, start, due and end dates, source and event descriptors, sender and receiver fields, and
 * indicator flags.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.data.IdentifiableDef;

/**
 * Property names of notification items.
 */
public interface NotificationItemDef extends IdentifiableDef
{

    /**
     * The constant names echo column names such as CRSMAIN_PK1, while the values are property
     * names such as courseId.
     */
    public final static String CRSMAIN_PK1           = "courseId";
    public final static String DTCREATED             = "dtcreated";
    public final static String OWNER_PK1             = "ownerUserId";
    public final static String COURSE_CONTENT_PK1    = "courseContentId";
    public final static String PARENT_CONTENT_PK1    = "parentContentId";



    public final static String START_DATE = "startDate";
    public final static String DUE_DATE = "dueDate";
    public final static String END_DATE = "endDate";


    public final static String SOURCE_ID = "sourceId";
    public final static String SOURCE_TYPE = "sourceType";

    public final static String EVENT_TYPE = "eventType";
    public final static String EVENT_URL = "eventUrl";

    public final static  String PARENT_ID = "parentId";


    public final static String RECEIVER_SOURCE = "receiverSource";
    public final static String SENDER_SOURCE   = "senderSource";

    public final static String TITLE = "title";
    public final static  String TYPE = "type";


    /**
     * These three values keep an underscore form, while OVERRIDE_SETTINGS_IND uses camel case, so
     * each constant's string, not its name, is what must match.
     */
    public final static String DATA_PENDING_IND = "data_pending_ind";
    public final static String CAN_REPLACE_IND  = "can_replace_ind";
    public final static String IMPORTANT_IND    = "important_ind";
    public final static String OVERRIDE_SETTINGS_IND    = "overrideSettings";

    public final static String DEFAULT_RECEIVER_STATUS = "defaultReceiverStatus";
    public final static String DEFAULT_SENDER_STATUS   = "defaultSenderStatus";

}
