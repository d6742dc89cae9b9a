/*
 * Gives well-known content handler kinds a fixed handle string each; ContentHandler.isAssignment,
 * isSurvey and isTest compare a handler's stored handle with the matching constant's getHandle()
 * to classify it.
 */
package blackboard.platform.plugin;

/**
 * Define the most common CONTENT HANDLERS along with a default HANDLE for each.
 */

public enum ContentHandlerInfo
{

    /**
     * Each constant passes its handle to the constructor; editing the Assignment, Survey or Test
     * strings changes which stored handlers ContentHandler recognizes.
     */
    Assignment("resource/x-bb-assignment"),
    Audio("resource/x-bb-audio"),
    BlankPage("resource/x-bb-blankpage"),
    Blog("resource/x-bb-bloglink"),
    Chat("resource/x-bb-chatlink"),
    CourseLink("resource/x-bb-courselink"),
    DiscussionBoard("resource/x-bb-forumlink"),
    ExternalLink("resource/x-bb-externallink"),
    ContentFile("resource/x-bb-file"),
    Folder("resource/x-bb-folder"),
    Groups("resource/x-bb-grouplink"),
    Image("resource/x-bb-image"),
    IMS("resource/x-plugin-ims"),
    Item("resource/x-bb-document"),
    Journal("resource/x-bb-journallink"),
    LearningUnit("resource/x-bb-lesson"),
    LessonPlan("resource/x-bb-lesson-plan"),
    ModulePage("resource/x-bb-module-page"),
    NLN("resource/x-plugin-nln"),
    SafeAssign("resource/x-mdb-assignment"),
    ScholarBookmark("resource/x-plugin-scholarbookmark"),
    ScholarStream("resource/x-plugin-scholarstream"),
    Scorm("resource/x-plugin-scorm"),
    SelfAndPeerAssessment("resource/x-bbpi-selfpeer-type1"),
    Survey("resource/x-bb-asmt-survey-link"),
    Syllabus("resource/x-bb-syllabus"),
    Test("resource/x-bb-asmt-test-link"),
    Tools("resource/x-bb-toollink"),
    Video("resource/x-bb-video"),
    VirtualClassroom("resource/x-bb-vclink");

    /**
     * Assigned only in the constructor and never changed afterwards.
     */
    private String _handle;

    /**
     * Constructor
     * 
     * @param handle the content handler handle
     */
    ContentHandlerInfo(String handle)
    {
        _handle = handle;
    }

    /**
     * Get the handle associated with the ContentHandler
     * 
     * @return handle
     */
    public String getHandle()
    {
        // Returns the string exactly as declared, so the case-sensitive equals checks in
        // ContentHandler need an exact match.
        return _handle;
    }
}
