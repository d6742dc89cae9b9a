/*
 * Maps columns of the course_contents table to content properties and, for each row read, picks
 * which concrete content class to create. The static initializer builds three maps from the same
 * base: BASE_MAP holds only the shared scalar columns, MAP_NO_PP adds main_data and extended_data,
 * and MAP adds the same two columns (its clob mapping gets one more flag) plus an unmarshalling
 * post-processing step. When a row is loaded, newObjectInstance reads the handler and folder
 * columns first and looks the handler up in a static table, falling back to the base content
 * class. Each buildBaseMap call reassigns the two static enum mappings, so after initialization
 * they hold the instances inside MAP, the last map built.
 */
package blackboard.persist.content.impl;

import blackboard.base.FormattedText;
import blackboard.data.content.BlankPage;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFileRef;
import blackboard.data.content.ContentFolder;
import blackboard.data.content.CourseDocument;
import blackboard.data.content.CourseLink;
import blackboard.data.content.ExternalLink;
import blackboard.data.content.Lesson;
import blackboard.data.content.LessonPlan;
import blackboard.data.content.Media;
import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbPositionMapping;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ExtendedDataMapping;
import blackboard.platform.plugin.ContentHandlerInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Content persistence
 * 
 */
public class ContentDbMap extends DbBbObjectMap
{
  public static final DbObjectMap MAP;
  public static final DbObjectMap MAP_NO_PP;
  public static final DbObjectMap BASE_MAP;
  /**
   * Reassigned on each of the three buildBaseMap calls; once static initialization ends it refers
   * to the render-type mapping held by MAP.
   */
  public static DbBbEnumMapping RENDER_TYPE_MAPPING = null;
  /**
   * Same as the render-type field: after initialization it is the view-mode mapping inside MAP,
   * not the ones in BASE_MAP or MAP_NO_PP.
   */
  public static DbBbEnumMapping VIEW_MODE_MAPPING = null;

  /**
   * Handler string to the class created for a row; several handles share one class, for example
   * survey, test, chat and blog all load as CourseLink, and audio, image and video all load as
   * Media.
   */
  private static Map<String, Class<? extends Content>> _handlerMap;
  /**
   * Used by newObjectInstance for any handler absent from the handler table.
   */
  private static Class<Content> _defaultClass;

  static
  {
    // BASE_MAP carries no main_data or extended_data mapping, so loading through it leaves those
    // properties unset.
    BASE_MAP = buildBaseMap();
    // A separate fresh map, so the mappings added to it below do not reach BASE_MAP.
    MAP_NO_PP = buildBaseMap();
    MAP_NO_PP.addMapping(new DbClobMapping("MainData", "main_data",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP_NO_PP.addMapping(new ExtendedDataMapping("ExtendedData",
        "extended_data", DbMapping.Use.INPUT, DbMapping.Use.INPUT));

    MAP = buildBaseMap();

    // Differs from the MAP_NO_PP clob mapping only by the trailing true argument.
    MAP.addMapping(new DbClobMapping("MainData", "main_data",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new ExtendedDataMapping("ExtendedData", "extended_data",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT));

    // Only MAP gets this post-processing step; loads through MAP_NO_PP or BASE_MAP skip it.
    MAP.addUnmarshallingPostProcessing(new ContentUnmarshallingPostProcessing());

    ////////////////////////////////////////////
    // create the object class mapping
    ////////////////////////////////////////////
    _defaultClass = Content.class;
    // Keys come from each handler's getHandle(); putting the same handle twice would keep only the
    // later class.
    _handlerMap = new HashMap<String, Class<? extends Content>>();
    _handlerMap.put(ContentHandlerInfo.Item.getHandle(), CourseDocument.class);
    _handlerMap.put(ContentHandlerInfo.Folder.getHandle(), ContentFolder.class);
    _handlerMap.put(ContentHandlerInfo.CourseLink.getHandle(), CourseLink.class);
    _handlerMap.put(ContentHandlerInfo.Survey.getHandle(), CourseLink.class);
    _handlerMap.put(ContentHandlerInfo.Test.getHandle(), CourseLink.class);
    _handlerMap.put(ContentHandlerInfo.Chat.getHandle(), CourseLink.class);
    _handlerMap.put(ContentHandlerInfo.DiscussionBoard.getHandle(), CourseLink.class);
    _handlerMap.put(ContentHandlerInfo.Groups.getHandle(), CourseLink.class);
    _handlerMap.put(ContentHandlerInfo.Blog.getHandle(), CourseLink.class);
    _handlerMap.put(ContentHandlerInfo.Journal.getHandle(), CourseLink.class);
    _handlerMap.put(ContentHandlerInfo.Tools.getHandle(), CourseLink.class);
    _handlerMap.put(ContentHandlerInfo.VirtualClassroom.getHandle(), CourseLink.class);
    _handlerMap.put(ContentHandlerInfo.ExternalLink.getHandle(), ExternalLink.class);
    _handlerMap.put(ContentHandlerInfo.LearningUnit.getHandle(), Lesson.class);
    _handlerMap.put(ContentHandlerInfo.ContentFile.getHandle(), ContentFileRef.class);
    _handlerMap.put(ContentHandlerInfo.LessonPlan.getHandle(), LessonPlan.class);
    _handlerMap.put(ContentHandlerInfo.Audio.getHandle(), Media.class);
    _handlerMap.put(ContentHandlerInfo.Image.getHandle(), Media.class);
    _handlerMap.put(ContentHandlerInfo.Video.getHandle(), Media.class);
    _handlerMap.put(ContentHandlerInfo.BlankPage.getHandle(), BlankPage.class);
  }

  /**
   * Constructor
   * 
   * @param objectClass
   * @param strTableName
   */
  public ContentDbMap(Class<Content> objectClass, String strTableName)
  {
    super(objectClass, strTableName);
  }

  /**
   * The class is chosen per row: a handler of Survey gives CourseLink, an unknown handler gives
   * Content, and a row with folder_ind true and the External Link handler gives ContentFolder
   * instead of ExternalLink.
   */
  @Override
  public Object newObjectInstance(ResultSet rst, String strTableAlias)
      throws SQLException, PersistenceException
  {
    // Both named mappings must exist in this map; buildBaseMap adds "ContentHandler" and "Folder"
    // to every map it builds, so renaming either breaks class selection.
    DbMapping map = getMapping("ContentHandler");
    DbMapping isFolderMap = getMapping("Folder");
    String contentHandler = (String)map.unmarshall(null, rst, strTableAlias);
    // The Boolean is auto-unboxed in the test below, so the folder column must yield a non-null
    // value here.
    Boolean isFolder = (Boolean)isFolderMap.unmarshall(null, rst, strTableAlias);

    // HashMap accepts a null key, so a null handler simply misses the table and falls through to
    // the default class.
    Class<? extends Content> objectClass = _handlerMap.get(contentHandler);
    // folders stored with the "External Link" handler are loaded as content folders
    if (isFolder && ContentHandlerInfo.ExternalLink.getHandle().equals(contentHandler))
    {
      objectClass = ContentFolder.class;
    }
    try
    {
      // Reflective creation needs an accessible no-argument constructor on the chosen class.
      if (objectClass != null)
        return objectClass.newInstance();

      else
        return _defaultClass.newInstance();
    }
    catch (Exception err)
    {
      // Any reflective failure is rethrown as a PersistenceException that keeps the original
      // message and cause.
      throw new PersistenceException(err.getMessage(), err);
    }
  }

  /**
   * Build a base content map. Individual instances customize themselves by
   * adding or removing attributes from the map.
   * 
   * @return A content DB map with most of the standard mappings.
   */
  private static ContentDbMap buildBaseMap()
  {
    // Every map is declared for Content and course_contents; the real class of each row is decided
    // later in newObjectInstance.
    ContentDbMap map = new ContentDbMap(Content.class, "course_contents");

    /*
     * first the pass through element that is used to discriminate the real
     * object class
     */
    map.addMapping(new DbStringMapping("ContentHandler", "cnthndlr_handle",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // id
    map.addMapping(new DbIdMapping("id", Content.DATA_TYPE, "pk1",
        DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // createdDate and modifiedDate use NONE in both positions, unlike the INPUT, INPUT pair given
    // to most columns here.
    map.addMapping(new DbCalendarMapping("createdDate", "dtcreated",
        DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    map.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified",
        DbMapping.Use.NONE, DbMapping.Use.NONE, false));

    // relationships
    map.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE,
        "crsmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The parent id has the content data type, so content rows nest under other content rows in
    // this same table.
    map.addMapping(new DbIdMapping("ParentId", Content.DATA_TYPE, "parent_pk1",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // booleans
    map.addMapping(new DbBooleanMapping("AllowGuests", "allow_guest_ind",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbBooleanMapping("AllowObservers",
        "allow_observer_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbBooleanMapping("IsAvailable", "available_ind",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbBooleanMapping("IsGroupContent", "is_group_content",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbBooleanMapping("IsDescribed", "describe_ind",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Also read directly by newObjectInstance to detect folders stored under the External Link
    // handler.
    map.addMapping(new DbBooleanMapping("Folder", "folder_ind",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbBooleanMapping("IsFromCartridge", "cartridge_ind",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbBooleanMapping("IsLesson", "lesson_ind",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbBooleanMapping("IsReviewable", "reviewable_ind",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // Stored in a static field as well as added to the map, so the field changes on every
    // buildBaseMap call.
    VIEW_MODE_MAPPING = new DbBbEnumMapping("ViewMode", "view_mode",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    // Each view mode is stored as a one-letter code, for example TEXT_ONLY is written as "T".
    VIEW_MODE_MAPPING.bind(Content.ContentView.ICON_ONLY, "I");
    VIEW_MODE_MAPPING.bind(Content.ContentView.TEXT_ONLY, "T");
    VIEW_MODE_MAPPING.bind(Content.ContentView.TEXT_ICON_ONLY, "X");
    // Registers ContentView.DEFAULT with the mapping through setDefault.
    VIEW_MODE_MAPPING.setDefault(Content.ContentView.DEFAULT);
    map.addMapping(VIEW_MODE_MAPPING);
    map.addMapping(new DbBooleanMapping("IsSequential", "sequential_ind",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbBooleanMapping("IsTracked", "tracking_ind",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbBooleanMapping("LaunchInNewWindow", "new_window_ind",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // date mappings
    map.addMapping(new DbCalendarMapping("EndDate", "end_date",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbCalendarMapping("StartDate", "start_date",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // other integers
    map.addMapping(new DbIntegerMapping("DataVersion", "data_version",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // position
    map.addMapping(new DbPositionMapping("Position", "position",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // color
    map.addMapping(new DbStringMapping("TitleColor", "font_color",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // all the strings
    map.addMapping(new DbStringMapping("Title", "title", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbStringMapping("Url", "web_url", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));
    // Passes the same trailing true argument as the Title mapping.
    map.addMapping(new DbStringMapping("OfflineName", "offline_name",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbStringMapping("OfflinePath", "offline_path",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbStringMapping("LinkRef", "link_ref",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Text format is stored as one letter: HTML as "H", smart text as "S", plain text as "P".
    DbBbEnumMapping mapping = new DbBbEnumMapping("TextFormat", "text_format_type",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    mapping.bind(FormattedText.Type.HTML, "H");
    mapping.bind(FormattedText.Type.SMART_TEXT, "S");
    mapping.bind(FormattedText.Type.PLAIN_TEXT, "P");
    mapping.setDefault(FormattedText.Type.DEFAULT);
    map.addMapping(mapping);

    // render type
    RENDER_TYPE_MAPPING = new DbBbEnumMapping("RenderType", "content_type",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    // Render types are stored as short words, for example Content.RenderType.LINK as "LINK".
    RENDER_TYPE_MAPPING.bind(Content.RenderType.REGULAR, "REG");
    RENDER_TYPE_MAPPING.bind(Content.RenderType.LINK, "LINK");
    RENDER_TYPE_MAPPING.bind(Content.RenderType.URL, "URL");
    RENDER_TYPE_MAPPING.bind(Content.RenderType.FILE, "FILE");
    RENDER_TYPE_MAPPING.setDefault(Content.RenderType.DEFAULT);
    map.addMapping(RENDER_TYPE_MAPPING);

    // Returns a new map on each call, which is what lets the static initializer extend MAP and
    // MAP_NO_PP independently.
    return map;
  }
}
