/*
 * Turns a tool-profile XML descriptor string into a ProxyToolDef for a proxy tool, and hands
 * finished definitions to the proxy tool manager for installation. parseDescription first checks
 * the raw text with cheap substring tests and parses it with a non-validating DOM parser. It then
 * builds an LtiParseContext of term and message-type maps from the profile's LTI version and fills
 * the definition section by section: vendor, tool info, database values, tool instance, required
 * web services, system HTTP actions, and finally the content handlers and menu links under the
 * links element. Missing sections, rejected handlers and bad links are recorded as validation
 * errors or warnings on the definition, while any exception ends parsing with a null result. The
 * parse context is passed down as an argument, so the shared instance keeps no state between
 * calls.
 */
package blackboard.platform.proxytool;

import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.data.navigation.Mask;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.NavigationItem.ComponentType;
import blackboard.data.navigation.NavigationItem.NavigationType;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerType;
import blackboard.platform.plugin.ContentHandlerType.ActionType;
import blackboard.platform.plugin.ContentHandlerType.CreateText;
import blackboard.platform.plugin.PackageInstaller;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.ws.WebserviceConfiguration;
import blackboard.platform.ws.WsToolEntitlements;
import blackboard.util.StringUtil;
import blackboard.xml.NonValidatingDOMParser;
import blackboard.xml.XmlUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parse a tool profile document and set up a new proxy tool.
 */
public class ProxyToolInstaller
{
  /**
   * Created eagerly. The class has no instance fields; every parse keeps its state in locals and
   * in its own LtiParseContext.
   */
  private static ProxyToolInstaller _instance = new ProxyToolInstaller();
  private static LogService LOG = LogServiceFactory.getInstance();

  /**
   * Namespace in which getLocalizedElementText looks for a localization key attribute. Elements
   * without that attribute fall back to their plain text.
   */
  private static final String LOCALIZATION_NS = "http://www.ims.org/lti/localization";

  private ProxyToolInstaller()
  {
  }

  /**
   * Returns the single shared instance; the private constructor keeps callers from creating
   * others.
   */
  public static ProxyToolInstaller getInstance()
  {
    return _instance;
  }


  /**
   * Check if descriptor simply "looks like" is maybe a tool-profile.
   */
  private boolean feelsLikeProxyTool(String desc)
  {
    if (desc == null)
    {
      return false;
    }

    // The test is exact: any whitespace or byte order mark before the XML declaration makes it
    // fail, and the descriptor is rejected before any parsing happens.
    if (!desc.startsWith("<?xml "))
    {
      return false;
    }

    // The hyphenated element names are tried first. If all three hyphenated markers are present,
    // the underscore forms below are not checked.
    if (feelsLike90ProxyTool(desc))
    {
      return true;
    }

    // The underscore form needs the opening tag, the closing tag and the tool_info marker. These
    // are substring tests only, so the real check of the root element name happens in
    // parseDescription after the DOM parse.
    if (desc.indexOf("<tool_profile") == -1)
    {
      return false;
    }

    if (desc.indexOf("</tool_profile>") == -1)
    {
      return false;
    }

    if (desc.indexOf("<tool_info") == -1)
    {
      return false;
    }

    return true;
  }


  /**
   * Substring test for the hyphenated tool-profile open and close tags and the tool-info marker;
   * all three must appear, in any order.
   */
  private boolean feelsLike90ProxyTool(String desc)
  {
    if (desc.indexOf("<tool-profile") == -1)
    {
      return false;
    }

    if (desc.indexOf("</tool-profile>") == -1)
    {
      return false;
    }

    if (desc.indexOf("<tool-info") == -1)
    {
      return false;
    }

    return true;
  }


  /**
   * If attributeName is null, assume we are pulling the raw value inside el.
   */
  private String getRawValue(Element el, String attributeName)
  {
    // A null element gives null, so callers can pass the result of a lookup that found nothing
    // without checking it first.
    if (el == null)
    {
      return null;
    }

    if (attributeName == null)
    { 
      // Only the first child is read. For <code>abc</code> that is the text node "abc". If the
      // first child is an element, DOM gives null as its node value.
      Node n = el.getFirstChild();
      if (n != null)
      {
        return n.getNodeValue();
      }
      else
      {
        return null;
      }
    }
    else
    {
      // DOM getAttribute returns an empty string rather than null when the attribute is absent, so
      // callers test the result with StringUtil.isEmpty or notEmpty.
      return el.getAttribute(attributeName);
    }
  }


  /**
   * Reads the text (attributeName null) or the named attribute of the element that
   * XmlUtil.getFirstNamedElement finds under root. Returns null when root is null or no element is
   * found.
   */
  private String getFirstValue(Element root, String elementName, String attributeName)
  {
    if (root == null)
    {
      return null;
    }

    Element el = XmlUtil.getFirstNamedElement(root, elementName);
    return getRawValue(el, attributeName);
  }


  /**
   * Collect the required services and their entitlements for tool logins and ticket logins.
   */
  private void addRequiredWebservices(ProxyToolDef def, Element wslist)
  {
    // A missing required-webservices section adds no services and no entitlements.
    if (wslist == null)
    {
      return;
    }

    // Services under tool-login feed the tool entitlement list and those under ticket-login feed
    // the ticket list. Either block may be absent, and processAuthTypeWebservices returns at once
    // for a null element.
    Element authType = XmlUtil.getFirstNamedElement(wslist, "tool-login");
    processAuthTypeWebservices(def, authType, WsToolEntitlements.UsageType.Tool);

    authType = XmlUtil.getFirstNamedElement(wslist, "ticket-login");
    processAuthTypeWebservices(def, authType, WsToolEntitlements.UsageType.Ticket);
  }


  private void processAuthTypeWebservices(ProxyToolDef def, Element authType, WsToolEntitlements.UsageType usage)
  {
    if (authType == null)
    {
      return;
    }

    // getElementsByTagName searches all descendants, so service elements nested below direct
    // children are also picked up.
    NodeList services = authType.getElementsByTagName("service");
    if (services != null)
    {
      for (int i = 0; i < services.getLength(); i++)
      {
        if (services.item(i).getNodeType() == Node.ELEMENT_NODE)
        {
          Element service = (Element)services.item(i);
          String serviceName = getRawValue(service, "name");
          // A service with no name attribute is skipped together with all its operations, because
          // getAttribute gives an empty string and notEmpty fails.
          if (StringUtil.notEmpty(serviceName))
          {
            def.addRequiredWebservice(serviceName);

            NodeList operations = service.getElementsByTagName("operation");

            if (operations != null)
            {
              for (int opi = 0; opi < operations.getLength(); opi++)
              {
                // The operation is the element's first text. It is joined to the service name with
                // a colon, so service S with operation op becomes "S:op", and that one method is
                // converted into zero or more entitlement strings.
                String operation = getRawValue((Element)operations.item(opi), null);
                String[] entitlements = WebserviceConfiguration.convertMethodsToEntitlements(new String[] { serviceName + ":" + operation });
                if (entitlements != null)
                {
                  for (String entitlement : entitlements)
                  {
                    // The usage argument picks the list that receives each entitlement. Only Tool
                    // and Ticket are handled; any other usage is logged and its entitlements are
                    // dropped.
                    if (usage.equals(WsToolEntitlements.UsageType.Tool))
                    {
                      def.addRequiredToolEntitlement(entitlement);
                    }
                    else if (usage.equals(WsToolEntitlements.UsageType.Ticket))
                    {
                      def.addRequiredTicketEntitlement(entitlement);
                    }
                    else
                    {
                      LOG.logError("Ignoring entitlement " + entitlement + " as we do not support usage of " + usage);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }


  //
  // CONTENT HANDLERS AND MENU LINKS.
  //

  private static class LtiAction
  {
    /**
     * Message type after translation through the section's new-to-old map. Callers compare it
     * against fixed names such as create, bundle or menu-view.
     */
    public String type;
    private String path;
    /**
     * Created on the first addArg call and left null when the action has no fixed parameters;
     * getFullPath uses that null to return the bare path.
     */
    private List<String> args;

    public void addArg(String key, String value)
    {
      if (args == null)
      {
        args = new ArrayList<String>();
      }

      // Stored already joined as key=value, in insertion order, so getFullPath only has to add
      // separators.
      args.add(key + "=" + value);
    }

    /**
     * Return the path with any fixed args appended as a query string.
     */
    public String getFullPath()
    {
      // Example: path launch with args a=1 and b=2 gives launch?a=1&b=2. With no args the path
      // comes back unchanged.
      StringBuilder res = new StringBuilder(path);

      if (args != null)
      {
        boolean first = true;
        for (String arg : args)
        {
          if (first)
          {
            res.append("?");
            first = false;
          }
          else
          {
            res.append("&");
          }

          res.append(arg);
        }
      }

      return res.toString();
    }

    @Override
    public String toString()
    {
      return "Type: '" + type + "', FullPath: '" + getFullPath() + "'";
    }

  }


  private LtiAction parseAction(LtiParseContext parseContext, Map<String, String> newToOldTypeMap,
      Element e)
  {
    if (e == null)
    {
      return null;
    }

    // An element whose name is not this version's action term gives null, and parseActionList
    // drops it.
    if (!LTIMapping.getMappedTerm(parseContext.termMapping, "action").equals(e.getNodeName()))
    {
      return null;
    }

    LtiAction action = new LtiAction();

    // The type attribute is translated back to the older message name, so callers compare against
    // one vocabulary whichever profile version was parsed.
    action.type = LTIMapping.getMappedTerm(newToOldTypeMap, e.getAttribute("type"));
    action.path = e.getAttribute("path");

    // Every child element is treated as a parameter. Only children with both a non-empty name and
    // a non-empty fixed attribute become query arguments; the others are ignored.
    NodeList params = e.getChildNodes();
    if (params != null)
    {
      for (int i = 0; i < params.getLength(); i++)
      {
        Node n = params.item(i);
        if (n instanceof Element)
        {
          String key = ((Element)n).getAttribute("name");
          String value = ((Element)n).getAttribute("fixed");
          if (StringUtil.notEmpty(key) && StringUtil.notEmpty(value))
          {
            action.addArg(key, value);
          }
        }
      }
    }

    return action;
  }


  private List<LtiAction> parseActionList(LtiParseContext parseContext, Map<String, String> newToOldTypeMap,
      Element allActions)
  {
    // Never returns null: a missing container gives an empty list, so callers can loop over the
    // result directly.
    List<LtiAction> ltiActions = new ArrayList<LtiAction>();
    if (allActions == null)
    {
      return ltiActions;
    }

    NodeList actions = allActions.getChildNodes();
    // Whitespace text nodes and elements that parseAction rejects are skipped. The remaining
    // actions keep document order.
    for (int i = 0; (actions != null) && (i < actions.getLength()); i++)
    {
      Node n = actions.item(i);
      if (n instanceof Element)
      {
        LtiAction action = parseAction(parseContext, newToOldTypeMap, (Element)n);
        if (action != null)
        {
          ltiActions.add(action);
        }
      }
    }

    return ltiActions;
  }


  private void addHttpActions(LtiParseContext parseContext, ProxyToolDef def, Element allActions)
  {
    if (allActions == null)
    {
      return;
    }

    // Top-level actions use the system message-type map, while content handlers and menu links
    // each use their own map.
    List<LtiAction> actions = parseActionList(parseContext, parseContext.systemNewToOldTypeMap, allActions);

    if (actions != null)
    {
      for (LtiAction action : actions)
      {
        // A bundle action does not become an HTTP action. Its full path, including any fixed args,
        // is stored as the definition's bundle instead.
        if (action.type.equals("bundle"))
        {
          def.setBundle(action.getFullPath());
        }
        else
        {
          def.addHttpAction(action.type, action.getFullPath());
        }
      }
    }
  }


  private static class LtiIcon
  {
    /**
     * Trimmed text of the icon element, or its localization key when it has one.
     */
    public String path;
    /**
     * An empty style marks the default icon. Callers use it wherever no listitem or toolbar icon
     * is given.
     */
    public String style;

    @Override
    public String toString()
    {
      return "Path: '" + path + "', Style: '" + style + "'";
    }

  }

  private LtiIcon parseIcon(Element e)
  {
    if (e == null)
    {
      return null;
    }

    if (!"icon".equals(e.getNodeName()))
    {
      return null;
    }


    // Icons with no platform attribute, or with platform blackboard in any letter case, are kept.
    // Icons for other platforms give null and parseIconList drops them.
    String platform = e.getAttribute("platform");
    if (StringUtil.isEmpty(platform) || (platform.equalsIgnoreCase("blackboard")))
    {
      LtiIcon icon = new LtiIcon();
      // Passing null as the element name reads the icon element itself.
      icon.path = getLocalizedElementText(e, null);
      if (icon.path != null)
      {
        icon.path = icon.path.trim();
      }
      icon.style = e.getAttribute("style");
      return icon;
    }

    return null;
  }

  private List<LtiIcon> parseIconList(Element iconList)
  {
    // As with parseActionList, a missing icons element gives an empty list, never null.
    List<LtiIcon> ltiIcons = new ArrayList<LtiIcon>();
    if (iconList == null)
    {
      return ltiIcons;
    }

    NodeList icons = iconList.getChildNodes();
    for (int i = 0; i < icons.getLength(); i++)
    {
      Node n = icons.item(i);
      if (n instanceof Element)
      {
        LtiIcon icon = parseIcon((Element)n);
        if (icon != null)
        {
          ltiIcons.add(icon);
        }
      }
    }

    return ltiIcons;
  }


  /**
   * Read all of the content-handler elements.
   */
  private void readContentHandlerDefs(LtiParseContext parseContext, Element handlersElement, ProxyToolDef proxyDef, Vector<ValidationWarning> warnings)
  {
    if (handlersElement == null)
    {
      return;
    }

    // Handler elements are found anywhere below handlersElement by this version's content-handler
    // term. Each one becomes either one ContentHandler on the definition or a set of warnings.
    NodeList handlerList = handlersElement.getElementsByTagName(LTIMapping.getMappedTerm(parseContext.termMapping, "content-handler"));
    for (int i = 0; i < handlerList.getLength(); i++)
    {
      // These per-handler values are reset on every pass. When an action type appears twice in one
      // handler, the later path overwrites the earlier one.
      String actionCreate = null;
      String actionModify = null;
      String actionRemove = null;
      String actionView = null;
      String actionViewAttempt = null;

      String iconList = null;
      String iconToolbar = null;

      String actionContentCopied = null;
      String actionContentExported = null;
      String actionContentImported = null;
      String actionContentDeleted = null;

      boolean canCopy = true;

      // Warnings for this handler only, kept apart so that a failing handler can be left out
      // without affecting the others.
      List<ValidationWarning> chWarnings = new ArrayList<ValidationWarning>();
      Element handlerElem = (Element)handlerList.item(i);
      // The name may be a localization key rather than display text; see getLocalizedElementText.
      String handlerName = getLocalizedElementText(handlerElem, "name");
      String handlerHandle = XmlUtil.getValueElementValue(handlerElem, "handle");

      Element actionsElem = XmlUtil.getFirstNamedElement(handlerElem, LTIMapping.getMappedTerm(parseContext.termMapping, "http-actions"));
      // Content-handler actions use the content message-type map.
      List<LtiAction> actions = parseActionList(parseContext, parseContext.contentNewToOldTypeMap, actionsElem);
      for (LtiAction action : actions)
      {
        if (action.type.equals("create"))
        {
          actionCreate = action.getFullPath();
        }
        else if (action.type.equals("modify"))
        {
          actionModify = action.getFullPath();
        }
        else if (action.type.equals("remove"))
        {
          actionRemove = action.getFullPath();
        }
        else if (action.type.equals("view"))
        {
          actionView = action.getFullPath();
        }
        else if (action.type.equals("viewattempt"))
        {
          actionViewAttempt = action.getFullPath();
        }
        else if (action.type.equals("content-copied"))
        {
          actionContentCopied = action.getFullPath();
        }
        else if (action.type.equals("content-exported"))
        {
          actionContentExported = action.getFullPath();
        }
        else if (action.type.equals("content-imported"))
        {
          actionContentImported = action.getFullPath();
        }
        else if (action.type.equals("content-deleted"))
        {
          actionContentDeleted = action.getFullPath();
        }
        else
        {
          LOG.logError("Unsupported content-handler action " + action);
        }
      }

      Element typesElem = XmlUtil.getFirstNamedElement(handlerElem, "types");
      // Type problems are added to chWarnings here, so they also keep the handler out below.
      List<ContentHandlerType> handlerTypes = readContentHandlerTypes(typesElem, chWarnings);

      Element iconsElem = XmlUtil.getFirstNamedElement(handlerElem, "icons");

      List<LtiIcon> icons = parseIconList(iconsElem);
      if (icons != null)
      {
        String defaultIcon = null;

        // Example: an icon with no style a.png and a toolbar icon t.png give iconList a.png (the
        // default) and iconToolbar t.png. When several icons share a style, the last one wins.
        for (LtiIcon icon : icons)
        {
          if (StringUtil.isEmpty(icon.style))
          {
            defaultIcon = icon.path;
          }
          else if (icon.style.equals("listitem"))
          {
            iconList = icon.path;
          }
          else if (icon.style.equals("toolbar"))
          {
            iconToolbar = icon.path;
          }
        }

        // The fallback runs after the loop, so a styled icon wins whatever its position relative
        // to the default icon.
        if (StringUtil.isEmpty(iconList))
        {
          iconList = defaultIcon;
        }

        if (StringUtil.isEmpty(iconToolbar))
        {
          iconToolbar = defaultIcon;
        }
      }

      String strCanCopy = getRawValue(XmlUtil.getFirstNamedElement(handlerElem, "can-copy"), null);
      // Only the text false, in any case, turns copying off. A missing can-copy element or any
      // other text leaves copying on.
      canCopy = ("false".equalsIgnoreCase(strCanCopy) ? false : true);

      //
      // All done with the parsing.  BUILD THE Content Handler...
      //
      ContentHandler contentHandler = new ContentHandler();
      contentHandler.setName(handlerName);
      contentHandler.setHandle(handlerHandle);


      // Every handler built here starts out unavailable.
      contentHandler.isAvailable(false);

      contentHandler.canCopy(canCopy);

      // Each raw path is passed through ProxyToolUtil.getNavigationUri together with this
      // definition and handler. The results for create, modify, remove, view and the two icons are
      // kept for the setters below.
      String cookedCreate = ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "create", actionCreate, null, contentHandler, false);
      String cookedModify = ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "modify", actionModify, null, contentHandler, false);
      String cookedRemove = ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "remove", actionRemove, null, contentHandler, false);
      String cookedIconList = ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "icon-iconList", iconList, null, contentHandler, false);
      String cookedIconToolbar = ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "icon-iconToolbar", iconToolbar, null, contentHandler, false);
      String cookedView = ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "view", actionView, null, contentHandler, false);
      // The results of these five calls are not assigned. They differ from the calls above in
      // passing true as the last argument.
      ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "viewattempt", actionViewAttempt, null, contentHandler, true);

      ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "content-copied", actionContentCopied, null, contentHandler, true);
      ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "content-exported", actionContentExported, null, contentHandler, true);
      ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "content-imported", actionContentImported, null, contentHandler, true);
      ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "content-deleted", actionContentDeleted, null, contentHandler, true);

      // set 'em up
      contentHandler.setHttpActionCreate(PackageInstaller.formatContentHref(cookedCreate));
      // The action URIs go through PackageInstaller.formatContentHref, while the icon URIs below
      // are stored exactly as returned.
      contentHandler.setHttpActionModify(PackageInstaller.formatContentHref(cookedModify));
      contentHandler.setHttpActionRemove(PackageInstaller.formatContentHref(cookedRemove));
      contentHandler.setHttpActionView(PackageInstaller.formatContentHref(cookedView));
      contentHandler.setIconList(cookedIconList);
      contentHandler.setIconToolbar(cookedIconToolbar);

      contentHandler.setTypes(handlerTypes);

      contentHandler.validate();
      // Validation warnings are merged with any type warnings gathered earlier for this handler.
      chWarnings.addAll(contentHandler.getValidationWarnings());

      // Each handler is all or nothing. A single warning keeps it off the definition and moves its
      // warnings to the caller's list, which parseDescription later turns into validation errors.
      if (chWarnings.isEmpty())
      {
        proxyDef.addContentHandler(contentHandler);
      }
      else
      {
        warnings.addAll(chWarnings);
      }
    }
  }


  /**
   * Read all of the type elements.
   */
  private List<ContentHandlerType> readContentHandlerTypes(Element typesElem, List<ValidationWarning> chWarnings)
  {
    List<ContentHandlerType> result = new ArrayList<ContentHandlerType>();

    if (typesElem != null)
    {
      // getElementsByTagName also finds type elements nested deeper than direct children.
      NodeList typeList = typesElem.getElementsByTagName("type");
      for (int i = 0; i < typeList.getLength(); i++)
      {
        Element typeElem = (Element)typeList.item(i);
        ActionType actionType = null;
        CreateText createText = null;

        String handlerAction = XmlUtil.getValueElementValue(typeElem, "action-type");
        String handlerCreateText = XmlUtil.getValueElementValue(typeElem, "create-text");

        // A missing create-text defaults to the none constant, so only action-type has to be
        // given.
        if (StringUtil.isEmpty(handlerCreateText))
        {
          handlerCreateText = CreateText.none.name();
        }

        try
        {
          // valueOf needs the exact enum constant name. A missing action-type (null) or an unknown
          // one throws, and the catch below turns that into a warning.
          actionType = ContentHandlerType.ActionType.valueOf(handlerAction);
        }
        catch (Exception e)
        {
          //unsupported action-type
          BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("plugin");
          chWarnings.add(new ValidationWarning(bundle.getString("content.warning.handle"),
                                               bundle.getString("content.warning.type.action",
                                                                new String[]{handlerAction})));
        }

        try
        {
          createText = ContentHandlerType.CreateText.valueOf(handlerCreateText);
        }
        catch (Exception e)
        {
          //unsupported create-text
          BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("plugin");
          chWarnings.add(new ValidationWarning(bundle.getString("content.warning.handle"),
                                               bundle.getString("content.warning.type.createText",
                                                                new String[]{handlerCreateText})));
        }

        // A type with either value invalid is skipped, but the warnings it caused still keep the
        // whole handler out in readContentHandlerDefs.
        if ((actionType != null) && (createText != null))
        {
          result.add(new ContentHandlerType(actionType, createText));
        }
      }
    }

    // When no usable type remains, one default type with action more and create text add is
    // supplied, so the list is never empty.
    if (result.isEmpty())
    {
      result.add(new ContentHandlerType(ActionType.more, CreateText.add));
    }

    return result;
  }


  private String resolveLinkTypeFromLtiCategory(String ltiCategory)
  {
    // No category at all resolves to the link type tool.
    if (StringUtil.isEmpty(ltiCategory))
    {
      return "tool";
    }

    String topLevel = ltiCategory;
    // Only the part before the first dot is looked up. For example, a.b.c looks up a.
    if (topLevel.indexOf('.') != -1)
    {
      String[] parts = ltiCategory.split("\\.");
      topLevel = parts[0];
    }

    String ourCategory = (String)LTIMapping.getLtiToBbCategoryMap().get(topLevel);
    if (ourCategory != null)
    {
      return ourCategory;
    }

    // When the top level has no mapping, the whole original string is returned, dots included, so
    // a.b stays a.b. readMenuLinkDefs accepts it only if it equals one of the link type names it
    // knows.
    return ltiCategory;
  }


  private void readMenuLinkDefs(LtiParseContext parseContext, NodeList linksList, ProxyToolDef proxyDef, NavigationApplication app, Vector<ValidationWarning> warnings)
  {
    if (linksList != null)
    {
      for (int i = 0; i < linksList.getLength(); i++)
      {
        String href = null;
        String iconList = null;
        String linkType = null;
        // The cast relies on the caller passing a getElementsByTagName result, which holds only
        // elements.
        Element linkElem = (Element)linksList.item(i);

        Element categories = XmlUtil.getFirstNamedElement(linkElem, LTIMapping.getMappedTerm(parseContext.termMapping, "category-choice"));
        NodeList allCategories = categories.getChildNodes();

        String ltiCategory = null;

        // Among the category children, one with no platform gives the LTI category and one with
        // platform blackboard (exact case) gives the link type directly. When either kind repeats,
        // the last one wins.
        for (int catIndex = 0; (allCategories != null) && (catIndex < allCategories.getLength()); catIndex++)
        {
          Node n = allCategories.item(catIndex);
          if (n instanceof Element)
          {
            Element e = (Element)n;
            String platform = getRawValue(e, "platform");
            if (StringUtil.isEmpty(platform))
            {
              ltiCategory = getRawValue(e, null);
            }
            else if ("blackboard".equals(platform))
            {
              linkType = getRawValue(e, null);
            }
          }
        }

        // A link type given for this platform takes precedence; only without one is the LTI
        // category mapped.
        if (linkType == null)
        {
          linkType = resolveLinkTypeFromLtiCategory(ltiCategory);
        }

        Element httpActions = XmlUtil.getFirstNamedElement(linkElem, LTIMapping.getMappedTerm(parseContext.termMapping, "http-actions"));
        String description = getLocalizedElementText(linkElem, "description");
        String name = getLocalizedElementText(linkElem, "name");
        // Menu links use their own message-type map, and menu-view is the only action type they
        // recognize.
        List<LtiAction> actions = parseActionList(parseContext, parseContext.menuLinkNewToOldTypeMap, httpActions);
        String unrecognizedAction = null;

        for (LtiAction action : actions)
        {
          if (action.type.equals("menu-view"))
          {
            href = action.getFullPath();
          }
          else
          {
            unrecognizedAction = action.getFullPath();
            LOG.logError("Unsupported action type '" + action.type + "' for menu-link '" + name + "'");
          }
        }

        // Example: actions x and y with no menu-view leave href set to y's full path.
        if (href == null)
        {
          // Fall back to the last unrecognized action
          href = unrecognizedAction;
        }

        // A link with no actions at all adds a warning and is skipped, and the loop goes on with
        // the next link.
        if (href == null)
        {
          warnings.add(new ValidationWarning("No action found for menu-link '" + name + "'"));
        }
        else
        {
          Element iconsElem = XmlUtil.getFirstNamedElement(linkElem, "icons");

          List<LtiIcon> icons = parseIconList(iconsElem);
          // Only the default icon and the listitem icon are used for menu links; toolbar icons are
          // ignored.
          if (icons != null)
          {
            String defaultIcon = null;

            for (LtiIcon icon : icons)
            {
              if (StringUtil.isEmpty(icon.style))
              {
                defaultIcon = icon.path;
              }
              else if (icon.style.equals("listitem"))
              {
                iconList = icon.path;
              }
            }

            if (StringUtil.isEmpty(iconList))
            {
              iconList = defaultIcon;
            }
          }

          //
          // Map the link type onto the navigation settings.
          //
          String family;
          String subGroup;
          NavigationType navType;
          ComponentType componentType;
          String entitlementUid;
          Mask mask;

          // Each recognized link type fixes the family, subgroup, navigation type, component type,
          // enable mask and entitlement. Course-scoped and group types also rewrite href through
          // PackageInstaller, while system_tool and user_tool keep it as given.
          if ("course_tool".equals(linkType))
          {
            family = "0";
            subGroup = "course_tools";
            navType = NavigationType.COURSE;
            componentType = ComponentType.CP_ENTRY;
            entitlementUid = "course.control_panel.VIEW";
            mask = new Mask(3);

            href = PackageInstaller.formatCourseHref(href);
          }
          else if ("system_tool".equals(linkType))
          {
            family = "admin_main";
            subGroup = "system_tools";
            navType = NavigationType.SYSTEM;
            componentType = ComponentType.ADMIN_ENTRY;
            mask = new Mask(1);
            entitlementUid = "system.admin.VIEW";
          }
          else if ("user_tool".equals(linkType))
          {
            family = "0";
            subGroup = "";
            navType = NavigationType.SYSTEM;
            componentType = ComponentType.SYSTEM_ENTRY;
            mask = new Mask(1);
            entitlementUid = "system.generic.VIEW";
          }
          else if ("tool".equals(linkType))
          {
            family = "course_tools_area";
            subGroup = "";
            navType = NavigationType.COURSE;
            componentType = ComponentType.COURSE_ENTRY;
            href = PackageInstaller.formatCourseHref(href);
            mask = new Mask(3);
            entitlementUid = "course.tools.VIEW";
          }
          else if ("communication".equals(linkType))
          {
            // communication gets exactly the same settings as tool.
            family = "course_tools_area";
            subGroup = "";
            navType = NavigationType.COURSE;
            componentType = ComponentType.COURSE_ENTRY;
            href = PackageInstaller.formatCourseHref(href);
            mask = new Mask(3);
            entitlementUid = "course.tools.VIEW";
          }
          else if ("group_tool".equals(linkType))
          {
            family = "agroup";
            subGroup = "";
            navType = NavigationType.GROUP;
            componentType = ComponentType.CHILD;
            href = PackageInstaller.formatGroupHref(href);
            mask = new Mask(3);
            entitlementUid = "course.VIEW";
          }
          else
          {
            // An unknown link type adds a warning and returns from the method, so the menu links
            // after it in the list are not read.
            BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("plugin");
            String errMsg = bundle.getString("navigation.message.invalid", new Object[]{name, linkType});
            String errMsg2 = bundle.getString("navigation.warning.link");
            warnings.add(new ValidationWarning(errMsg, errMsg2));
            return;
          }


          // The handle comes from the application name and the link's 1-based position in
          // linksList. For example, application app and its third link give app-nav-3; skipped
          // links still use up their numbers.
          String handle = app.getApplication() + "-nav-" + (i + 1);
          NavigationItem navigationItem = new NavigationItem();

          navigationItem.setInternalHandle(handle);
          navigationItem.setLabel(name);
          navigationItem.setApplication(app.getApplication());
          navigationItem.setFamily(family);
          navigationItem.setSubGroup(subGroup);
          navigationItem.setDescription(description);
          navigationItem.setNavigationType(navType);
          navigationItem.setComponentType(componentType);
          navigationItem.setIsEnabledMask(mask);
          navigationItem.setEntitlementUid(entitlementUid);

          // The keys here use the 0-based index, unlike the handle. The navigation item is passed
          // instead of a content handler.
          String cookedHref = ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "href-" + i, href, navigationItem, null, false);
          String cookedSrc = ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "icon-" + i, iconList, navigationItem, null, false);

          navigationItem.setHref(cookedHref);
          navigationItem.setSrc(cookedSrc);

          // A failed validation does not stop the loop: the item is left off the definition and
          // its warnings join the list.
          try
          {
            navigationItem.validate();
            proxyDef.addNavigationLink(navigationItem);
          }
          catch (ValidationException ve)
          {
            Vector<ValidationWarning> nlWarnings = ve.getWarnings();
            warnings.addAll(nlWarnings);
          }

        }
      }
    }
  }


  /**
   * Local name of the key attribute, read within LOCALIZATION_NS.
   */
  private static final String LOCALIZATION_TIER1_KEY_ATTR = "key";


  /**
   * A null elementName reads parentElement itself; otherwise the first element with that name
   * below it is read.
   */
  private String getLocalizedElementText(Element parentElement, String elementName)
  {
    Element element = (elementName == null) ? parentElement : XmlUtil.getFirstNamedElement(parentElement, elementName);
    // getAttributeNS gives an empty string when the attribute is absent, which the isEmpty test
    // below treats as no key.
    String text = element.getAttributeNS(LOCALIZATION_NS, LOCALIZATION_TIER1_KEY_ATTR);

    if (StringUtil.isEmpty(text))
    {
      // No localization key, use the element text
      text = getRawValue(element, null);
    }

    return text;
  }


  private void addContentHandlers(LtiParseContext parseContext, ProxyToolDef def, Element allHandlers, Vector<ValidationWarning> warnings)
  {
    if (allHandlers == null)
    {
      return;
    }

    // All handlers are read first, so the check below sees every handle this definition declares.
    readContentHandlerDefs(parseContext, allHandlers, def, warnings);

    //
    // Verify that none of the handles allocated for these handlers are in use by another tool already.
    // If they are, the validation error makes it impossible to install.
    //
    PlugInManager pluginMgr = PlugInManagerFactory.getInstance();
    List<ContentHandler> pkgContentHandlers = def.getContentHandlers();
    ContentHandler existingHandler = null;
    String handle = null;
    Id existingPtId = null;

    if (pkgContentHandlers != null)
    {
      // A handle already registered is accepted when it has no proxy tool owner, or when its owner
      // id equals this definition's pk1. Any other owner adds a validation error to the
      // definition.
      for (ContentHandler prospectiveHandler : pkgContentHandlers)
      {
        handle = prospectiveHandler.getHandle();
        existingHandler = pluginMgr.getContentHandler(handle);
        if (existingHandler != null)
        {
          existingPtId = existingHandler.getProxyToolId();

          if (existingPtId == null)
          {
            // Not owned by any proxy tool
            // Do nothing
          }
          else if (existingPtId.equals(def.getPk1()))
          {
            // upgrade
            // Do nothing
          }
          else
          {
            // Owned by another proxy tool
            def.addValidationError("Content handler " + handle + " is already served by another application");
          }
        }
      }
    }
  }


  private void addLinks(LtiParseContext parseContext, ProxyToolDef def, Element allLinks, NavigationApplicationDbLoader appLoader, Vector<ValidationWarning> warnings)
  {
    if (allLinks == null)
    {
      return;
    }

    // Content handlers are read from the same links element as the menu links, before the menu
    // links.
    addContentHandlers(parseContext, def, allLinks, warnings);

    NodeList menuLinks = allLinks.getElementsByTagName(LTIMapping.getMappedTerm(parseContext.termMapping, "menu-link"));

    // The navigation application is loaded or created only when at least one menu link exists.
    if ( (menuLinks != null) && (menuLinks.getLength() > 0))
    {
      NavigationApplication app = null;
      // Built from the vendor and program ids, so parseVendor and parseToolInfo must run before
      // addLinks.
      String application = ProxyToolUtil.getInstance().buildDefaultProxyToolApplicationName(def.getVendorId(), def.getProgramId());

      try
      {
        // Any exception from the loader falls back to a new, empty NavigationApplication.
        // Otherwise the stored application is reused and its fields are overwritten below.
        app = appLoader.loadByApplication(application);
      }
      catch (Exception ignore)
      {
        app = new NavigationApplication();
      }

      app.setName(def.getProgramId());
      app.setLabel(def.getProgramId());
      app.setApplication(application);

      // The application is registered on the definition before the links are read, so that every
      // link handle built in readMenuLinkDefs uses its name.
      def.addApplication(app);
      readMenuLinkDefs(parseContext, menuLinks, def, app, warnings);

      boolean isCourseTool = false;
      boolean isSystemTool = false;
      boolean isGroupTool = false;
      boolean isOrgTool = false;

      // Walks all of the definition's navigation links, but only those belonging to this
      // application set the tool flags.
      Iterator<NavigationItem> navlinks = def.getNavigationLinks().iterator();
      if (null != navlinks)
      {
        while (navlinks.hasNext())
        {
          NavigationItem ni = (NavigationItem)navlinks.next();
          if (ni.getApplication().equals(app.getApplication()))
          {
            if (null != ni.getSubGroup())
            {
              // Subgroup course_tools marks both a course tool and an org tool, and system_tools
              // marks a system tool; both skip the family test. Family agroup marks a group tool.
              // Links of type tool, communication and user_tool set no flag.
              if (ni.getSubGroup().equals("course_tools"))
              {
                isCourseTool = true;
                isOrgTool = true;
                continue;
              }
              else if (ni.getSubGroup().equals("system_tools"))
              {
                isSystemTool = true;
                continue;
              }
            }
            if (null != ni.getFamily())
            {
              if (ni.getFamily().equals("agroup"))
              {
                isGroupTool = true;
              }
            }
          }
        }

        app.setIsCourseTool(isCourseTool);
        // Unlike the per-link masks, the application's mask has every bit set.
        Mask appMask = new Mask(0xFFFFFFFF);
        app.setIsEnabledMask(appMask);

        app.setProxyToolId(def.getPk1());
        app.setIsCourseTool(isCourseTool);
        app.setIsGroupTool(isGroupTool);
        app.setIsOrgTool(isOrgTool);
        app.setIsSystemTool(isSystemTool);
      }
    }
  }

  //
  // End content handlers and menu links
  //


  private void parseVendor(ProxyToolDef def, Element el)
  {
    // A missing vendor element is recorded as a validation error and leaves the vendor fields
    // unset; parsing carries on.
    if (el == null)
    {
      def.addValidationError("Missing <vendor> element");
      return;
    }

    // The null attribute means the text of the first code and url elements is read.
    def.setVendorId(getFirstValue(el, "code", null));
    def.setVendorUrl(getFirstValue(el, "url", null));
  }


  private void parseToolInfo(ProxyToolDef def, Element el)
  {
    // A missing tool-info element is recorded as a validation error and parsing carries on,
    // leaving the program id unset for the steps that use it.
    if (el == null)
    {
      def.addValidationError("Missing <tool-info> element");
      return;
    }

    // The program id, together with the vendor id, names the navigation application in addLinks.
    def.setProgramId(getFirstValue(el, "code", null));
    def.setVersion(getFirstValue(el, "version", null));
    def.setDescription(getFirstValue(el, "description", null));
  }


  private void parseToolInstance(LtiParseContext parseContext, ProxyToolDef def, Element el)
  {
    if (el == null)
    {
      def.addValidationError("Missing <tool-instance> element");
      return;
    }

    // The contact and security-profile sections are both optional; only the contact's email is
    // read.
    Element contact = XmlUtil.getFirstNamedElement(el, "contact");
    if (contact != null)
    {
      def.setContactInformation(getFirstValue(contact, "email", null));
    }

    Element securityProfile = XmlUtil.getFirstNamedElement(el, "security-profile");
    if (securityProfile != null)
    {
      parseSecurityProfile(def, securityProfile);
    }

    Element baseUrls = XmlUtil.getFirstNamedElement(el, LTIMapping.getMappedTerm(parseContext.termMapping, "base-urls"));
    if (baseUrls != null)
    {
      // Base URLs are matched by their type attribute. A repeated type keeps the last value, and
      // unknown types are only logged.
      NodeList nodeList = baseUrls.getElementsByTagName(LTIMapping.getMappedTerm(parseContext.termMapping, "base-url"));
      if (nodeList != null)
      {
        for (int i = 0; i < nodeList.getLength(); i++)
        {
          Element baseUrl = (Element)nodeList.item(i);
          String type = baseUrl.getAttribute("type");
            if ("http".equals(type))
            {
              def.setBaseUrl(getRawValue(baseUrl, null));
            }
            else if ("https".equals(type))
            {
              def.setSslBaseUrl(getRawValue(baseUrl, null));
            }
            else if ("icon-http".equals(type))
            {
              def.setIconBaseUrl(getRawValue(baseUrl, null));
            }
            else if ("icon-https".equals(type))
            {
              def.setIconSslBaseUrl(getRawValue(baseUrl, null));
            }
            else if ("server-to-server".equals(type))
            {
              def.setServerToServerBaseUrl(getRawValue(baseUrl, null));
            }
            else
            {
              LOG.logError("Unknown base-url type: '" + type + "' with value '" + getRawValue(baseUrl, null) + "'");
            }
        }
      }
    }

  }

  private void parseSecurityProfile(ProxyToolDef def, Element securityProfile)
  {
    // Missing children give null through getFirstValue, and null is passed to the setters as it
    // is.
    def.setDigestAlgorithm(getFirstValue(securityProfile, "digest-algorithm", null));
    def.setOutboundMessageSecurity(getFirstValue(securityProfile, "outbound-message-security", null));
    def.setOutboundWebserviceSecurity(getFirstValue(securityProfile, "outbound-webservice-security", null));
  }


  //
  // Vocabulary and message type remapping for the profile version being parsed.
  // Null maps mean the terms are used as they appear.
  //

  private static class LtiParseContext
  {
    /**
     * The four maps are filled only for profile versions other than the original vocabulary.
     */
    public Map<String, String> contentNewToOldTypeMap = null;
    public Map<String, String> systemNewToOldTypeMap = null;
    public Map<String, String> menuLinkNewToOldTypeMap = null;
    /**
     * termMapping renames element names, while the other three maps rename action types for system
     * actions, content handlers and menu links.
     */
    public Map<String, String> termMapping = null;
  }

  /**
   * Parse a tool profile descriptor. Returns null if it is not a tool profile or parsing fails.
   */
  public ProxyToolDef parseDescription(String desc)
  {
    ProxyToolDef def = null;

    // The text check runs before anything else, so text that is not a tool profile gives null
    // without touching the parser or persistence.
    if (!feelsLikeProxyTool(desc))
    {
      return null;
    }

    InputSource is;
    Document doc;
    Element el;
    Element rootElem;
    String requestedGuid;
    Vector<ValidationWarning> warnings;

    try
    {
      // The loader comes from the current context's virtual installation. It is fetched inside the
      // try, so a failure here also ends in the catch below.
      VirtualInstallation _vi = ContextManagerFactory.getInstance().getContext().getVirtualInstallation();
      BbPersistenceManager bbpm = BbPersistenceManager.getInstance(_vi);
      NavigationApplicationDbLoader appLoader = (NavigationApplicationDbLoader)bbpm.getLoader("NavigationApplicationDbLoader");

      is = new InputSource(new StringReader(desc));
      NonValidatingDOMParser parser = new NonValidatingDOMParser();
      doc = parser.parse(is);

      def = new ProxyToolDef();
      // The raw descriptor text is stored on the definition before any section is read.
      def.setRawDescriptor(desc);

      rootElem = doc.getDocumentElement();

      if (rootElem == null)
      {
        return null;
      }

      // Both root spellings are accepted, matching the two forms checked by feelsLikeProxyTool.
      if ( (rootElem.getNodeName() == null) ||
        ((!rootElem.getNodeName().equals("tool-profile")) && (!rootElem.getNodeName().equals("tool_profile"))) )
      {
        return null;
      }

      // The version is read from a camel-case attribute first, then from an underscore one.
      String ltiVersion = getRawValue(rootElem, "ltiVersion");
      if (StringUtil.isEmpty(ltiVersion))
      {
        ltiVersion = getRawValue(rootElem, "lti_version");
      }

      LtiParseContext parseContext = new LtiParseContext();

      // The original version keeps all maps null. Any other non-empty version, known or not, loads
      // the later version's tables. A missing version is recorded as the original one.
      if (StringUtil.notEmpty(ltiVersion))
      {
        def.setLtiVersion(ltiVersion);

        if (ltiVersion.equals("2.0-July08"))
        {
          // Original vocabulary, the maps stay null.
        }
        else
        {
          if (!ltiVersion.equals("2.0-July09"))
          {
            // Unknown version, fall back to the 2.0-July09 vocabulary.
            LOG.logWarning("Processing a tool profile of version " + ltiVersion + " which is not explicitly supported"
              + " - assuming " + "2.0-July09" + " but if these two are incompatible then"
              + " expect errors.");
          }

          parseContext.termMapping = LTIMapping.lookupToolProfileRemapTable("2.0-July09");
          parseContext.systemNewToOldTypeMap = LTIMapping.lookupNewTo90MesssageTypeTable("2.0-July09", "system");
          parseContext.contentNewToOldTypeMap = LTIMapping.lookupNewTo90MesssageTypeTable("2.0-July09", "content");
          parseContext.menuLinkNewToOldTypeMap = LTIMapping.lookupNewTo90MesssageTypeTable("2.0-July09", "menuLink");
        }
      }
      else
      {
        // No version given, assume 2.0-July08.
        def.setLtiVersion("2.0-July08");
      } 

      // Vendor, tool-info, tool-instance and http-actions are looked up by mapped names, while
      // required-webservices and links keep literal names in every version.
      el = XmlUtil.getFirstNamedElement(rootElem, LTIMapping.getMappedTerm(parseContext.termMapping, "vendor"));
      parseVendor(def, el);

      el = XmlUtil.getFirstNamedElement(rootElem, LTIMapping.getMappedTerm(parseContext.termMapping, "tool-info"));
      parseToolInfo(def, el);

      //
      // With vendor and tool known, fill in the rest of the model from the database.
      //
      def.setValuesFromDb();

      el = XmlUtil.getFirstNamedElement(rootElem, LTIMapping.getMappedTerm(parseContext.termMapping, "tool-instance"));
      parseToolInstance(parseContext, def, el);

      el = XmlUtil.getFirstNamedElement(rootElem, "required-webservices");
      addRequiredWebservices(def, el);

      el = XmlUtil.getFirstNamedElement(rootElem, LTIMapping.getMappedTerm(parseContext.termMapping, "http-actions"));
      addHttpActions(parseContext, def, el);

      // Only links processing fills this list; the other sections write errors straight onto the
      // definition.
      warnings = new Vector<ValidationWarning>();
      el = XmlUtil.getFirstNamedElement(rootElem, "links");
      addLinks(parseContext, def, el, appLoader, warnings);

      // An optional requested_guid attribute on the root sets the definition's GUID; an empty or
      // missing one leaves it unchanged.
      requestedGuid = getRawValue(rootElem, "requested_guid");

      if (StringUtil.notEmpty(requestedGuid))
      { 
        def.setOurGuid(requestedGuid);
      }

      // Each warning is turned into a validation error through toString. The definition is still
      // returned, so callers must check its errors before installing.
      if ( (warnings != null) && (warnings.size()>0) )
      {
        for (ValidationWarning warn : warnings)
        {
          def.addValidationError(warn.toString());
        }
      }
    }
    catch (Exception e)
    {
      // The whole descriptor text is included in the log entry along with the exception.
      LOG.logError("Failed to install tool from '" + desc + "'", e);
      return null;
    }

    return def;
  }


  public String installTool(ProxyToolDef def)
  {
    // Delegates to the proxy tool manager and returns whatever String it gives back.
    return ProxyToolManagerFactory.getInstance().installTool(def);
  }

}
