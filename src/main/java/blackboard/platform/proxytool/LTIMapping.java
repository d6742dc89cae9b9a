package blackboard.platform.proxytool;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Lookup tables between the vocabularies of the tool profiles (LTI versions) and the original
 * proxy-tool vocabulary that the installer and the request code work in.
 * "2.0-July08" is the original vocabulary: it has no tables.
 */
public class LTIMapping
{
  /**
   * The only version with tables; every other version string, including null, keeps the original
   * names.
   */
  private static final String JULY09 = "2.0-July09";

  /** Original element names of a tool profile to their 2.0-July09 names. */
  private static final Map<String, String> JULY09_TERMS = new HashMap<String, String>();

  /** Per action kind (system, content, menuLink): 2.0-July09 message types to the original action types. */
  private static final Map<String, Map<String, String>> JULY09_TYPES = new HashMap<String, Map<String, String>>();

  /** Link types to the message_type sent with a 2.0-July09 request. */
  private static final Map<String, String> JULY09_MESSAGE_TYPES = new HashMap<String, String>();

  /** Original request argument names to their 2.0-July09 names. */
  private static final Map<String, String> JULY09_ARGUMENTS = new HashMap<String, String>();

  /** Top-level LTI categories to the link types of the installer. */
  private static final Map<String, String> LTI_TO_BB_CATEGORY = new HashMap<String, String>();

  /**
   * The tables are filled once, at class initialisation, and are only read afterwards; callers get
   * read-only views.
   */
  static
  {
    // Pairs of {original name, 2.0-July09 name}; for example "http-actions" becomes "messages".
    // "vendor" keeps its name.
    String[][] terms = { { "vendor", "vendor" }, { "tool-info", "tool_info" }, { "tool-instance", "tool_instance" },
                        { "base-urls", "base_urls" }, { "base-url", "base_url" }, { "http-actions", "messages" },
                        { "action", "message" }, { "content-handler", "resource_handler" },
                        { "menu-link", "menu_link" }, { "category-choice", "category_choice" } };
    for (String[] t : terms)
    {
      JULY09_TERMS.put(t[0], t[1]);
    }

    // These tables map the 2.0-July09 type to the original type, the opposite direction to the
    // element names above.
    Map<String, String> system = new HashMap<String, String>();
    system.put("tool_bundle", "bundle");
    system.put("tool_registered", "registered");
    system.put("tool_unregistered", "unregistered");
    JULY09_TYPES.put("system", system);

    Map<String, String> content = new HashMap<String, String>();
    content.put("content_create", "create");
    content.put("content_modify", "modify");
    content.put("content_remove", "remove");
    content.put("content_view", "view");
    content.put("content_view_attempt", "viewattempt");
    content.put("content_copied", "content-copied");
    content.put("content_exported", "content-exported");
    content.put("content_imported", "content-imported");
    content.put("content_deleted", "content-deleted");
    JULY09_TYPES.put("content", content);

    Map<String, String> menuLink = new HashMap<String, String>();
    menuLink.put("menu_view", "menu-view");
    JULY09_TYPES.put("menuLink", menuLink);

    // Every launch link type sends the same message type. A link type missing here gets no message
    // type and no argument renaming.
    String[] launchTypes = { "tool", "course_tool", "system_tool", "user_tool", "group_tool", "communication" };
    for (String linkType : launchTypes)
    {
      JULY09_MESSAGE_TYPES.put(linkType, "basic-lti-launch-request");
    }

    // For example, "userid" is sent as "user_id".
    JULY09_ARGUMENTS.put("userid", "user_id");
    JULY09_ARGUMENTS.put("role", "roles");
    JULY09_ARGUMENTS.put("course_id", "context_id");
    JULY09_ARGUMENTS.put("content_id", "resource_link_id");
    JULY09_ARGUMENTS.put("returnurl", "launch_presentation_return_url");

    // Every value here is one of the launch link types above, so a mapped category gets a message
    // type.
    LTI_TO_BB_CATEGORY.put("course", "course_tool");
    LTI_TO_BB_CATEGORY.put("system", "system_tool");
    LTI_TO_BB_CATEGORY.put("user", "user_tool");
    LTI_TO_BB_CATEGORY.put("group", "group_tool");
    LTI_TO_BB_CATEGORY.put("communication", "communication");
    LTI_TO_BB_CATEGORY.put("tool", "tool");
  }

  /**
   * The name of a term in a mapping; the term itself when there is no mapping or no entry.
   */
  public static String getMappedTerm(Map<String, String> mapping, String term)
  {
    // A null mapping stands for the original vocabulary, so the term stays unchanged.
    if (mapping == null)
    {
      return term;
    }
    String mapped = mapping.get(term);
    return mapped == null ? term : mapped;
  }

  /**
   * The element names of a tool profile version, or null for the original vocabulary.
   */
  public static Map<String, String> lookupToolProfileRemapTable(String ltiVersion)
  {
    // Wrapped as read-only so callers cannot change the shared static table.
    return JULY09.equals(ltiVersion) ? Collections.unmodifiableMap(JULY09_TERMS) : null;
  }

  /**
   * The message types of one kind of action (system, content or menuLink) of a version, mapped to
   * the original action types; null when the version or kind has none.
   */
  public static Map<String, String> lookupNewTo90MesssageTypeTable(String ltiVersion, String kind)
  {
    if (!JULY09.equals(ltiVersion))
    {
      return null;
    }
    Map<String, String> table = JULY09_TYPES.get(kind);
    // An unknown kind gives null, as an unknown version does.
    return table == null ? null : Collections.unmodifiableMap(table);
  }

  /**
   * The message_type of a request for a link type, or null when the version sends none.
   */
  public static String lookupMessageType(String ltiVersion, String linkType)
  {
    return JULY09.equals(ltiVersion) ? JULY09_MESSAGE_TYPES.get(linkType) : null;
  }

  /**
   * The new names of the request arguments of a link type, or null when they keep their names.
   */
  public static Map<String, String> lookupLinkArgumentRemapTable(String ltiVersion, String linkType)
  {
    // Arguments are renamed only for link types that send a message type.
    if (!JULY09.equals(ltiVersion) || !JULY09_MESSAGE_TYPES.containsKey(linkType))
    {
      return null;
    }
    return Collections.unmodifiableMap(JULY09_ARGUMENTS);
  }

  public static Map<String, String> getLtiToBbCategoryMap()
  {
    return Collections.unmodifiableMap(LTI_TO_BB_CATEGORY);
  }
}
