/*
 * Wraps one stored navigation item, plus its optional navigation application and tab, and turns it
 * into labels, URLs, icons and access decisions for the current request context. Creation goes
 * through the static createInstance factories, which load the application and, for "lf_" handles,
 * the tab, while the constructor captures the context's course, user, group and content. Most text
 * is passed through encodeParameters, which resolves "@X@" templates against those captured
 * objects. loadAncestors walks the family chain upward and gives each control the bridge
 * parameters accumulated from the root down, and getUrl and getRedirectUrl append them.
 * loadChildren then hands them on to children.
 */
package blackboard.data.navigation;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.CourseToolUtil;
import blackboard.data.course.Group;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.navigation.CourseNavigationApplicationDbLoader;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.session.BbSession;
import blackboard.util.ImageUrlUtil;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;
import blackboard.util.resolver.ApplicationResolver;
import blackboard.util.resolver.ContentResolver;
import blackboard.util.resolver.CourseResolver;
import blackboard.util.resolver.CourseRoleResolver;
import blackboard.util.resolver.GroupResolver;
import blackboard.util.resolver.NavigationResolver;
import blackboard.util.resolver.ReportLabelResolver;
import blackboard.util.resolver.Resolver;
import blackboard.util.resolver.ResolverComponent;
import blackboard.util.resolver.SystemRoleResolver;
import blackboard.util.resolver.TabResolver;
import blackboard.util.resolver.TargetUserResolver;
import blackboard.util.resolver.UserResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Instances are not thread-bound, but they capture context values at construction, so a control
 * built for one request should not be reused for another user or course.
 */
public final class NavigationItemControl {
    
        /**
         * Never null after construction; most methods dereference it directly.
         */
        private NavigationItem _ni = null;
        /**
         * Null when the item names no application; label localization and the application masks
         * are then skipped.
         */
        private NavigationApplication _na = null;
        /**
         * Cache filled by loadAncestors, ordered root first with this control last.
         */
        private List<NavigationItemControl> _ancestors = null;
        /**
         * Cache filled by loadChildren; loadChildrenByfamilyAndComponentType does not use it.
         */
        private List<NavigationItemControl> _children = null;
        private Tab _tab = null;
        private Course _course = null;
        private User _user = null;
        private Group _group = null;
        private Content _content = null;
        /**
         * True when the context had no course and the system course was substituted, which makes
         * the role check skip the per-course observer, guest and course tool rules.
         */
        private boolean _safeCourse = false;
        /**
         * Query string of bridge parameters, without a leading separator, that addBridgeParams
         * appends; null until loadAncestors or a parent's loadChildren sets it.
         */
        private String _bridgeParameters = null;
        /**
         * Matches the literal that getUrl and getRedirectUrl append when getMode returns a mode.
         */
        public static final String QUICK_MODE = "&mode=quick";
        /**
         * Context attribute key under which getMode caches the edit mode; getMode uses the same
         * literal.
         */
        public static final String QUICK_MODE_ATTR = "quick_mode";
        /**
         * Context attribute key holding Boolean.TRUE once getMode has looked the mode up for this
         * context.
         */
        public static final String QUICK_MODE_SET = "quick_mode_set";
        /**
         * Set on the first getCachedLabel call and never refreshed.
         */
        private String _cachedLabel = null;

        private NavigationItemControl(NavigationItem ni, NavigationApplication na, Tab tab) {
            this._ni = ni;
            this._na = na;
            this._tab = tab;
            Context ctx = ContextManagerFactory.getInstance().getContext();
            this._course = ctx.getCourse();
            if(this._course == null) {
                // Falls back to the system course; if that load fails as well, _course stays null
                // while _safeCourse is still set to true.
                this._course = getSafeCourse(this._course);
                this._safeCourse = true;
            }

            this._user = ctx.getUser();
            this._group = ctx.getGroup();
            this._content = ctx.getContent();
        }

        public NavigationItem getNavigationItem() {
            return this._ni;
        }

        public String getPersistentLabel() {
            return this._ni.getPersistentLabel();
        }

        /**
         * Resolves the label against the objects captured from the context at construction, not
         * the current context.
         */
        public String getLabel() {
            return this.getLabel(this._course, this._user, this._group, this._content);
        }

        /**
         * Later changes to the context or item do not change the returned value once it is cached.
         */
        public String getCachedLabel() {
            if(this._cachedLabel == null) {
                this._cachedLabel = this.getLabel();
            }

            return this._cachedLabel;
        }

        public String getLabel(Course crs, User usr, Group grp) {
            return this.getLabel(crs, usr, grp, null);
        }

        /**
         * The persistent label doubles as the bundle key, and a localized value wins over the
         * stored label. Note that the localized path resolves templates with the captured instance
         * fields, so crs, usr, grp and content only affect the fallback label.
         */
        public String getLabel(Course crs, User usr, Group grp, Content content) {
            if(this._na != null) {
                String value = this.getLocalizedString(this._ni.getPersistentLabel());
                if(value != null) {
                    return value;
                }
            }

            return this.encodeParameters(this._ni.getLabel(), crs, usr, grp, content);
        }

        public String getUserLabel() {
            return this.getUserLabel(this._course, this._user, this._group, this._content);
        }

        public String getUserLabel(Course crs, User usr, Group grp) {
            return this.getUserLabel(crs, usr, grp, null);
        }

        public String getUserLabel(Course crs, User usr, Group grp, Content content) {
            return this.encodeParameters(this._ni.getUserLabel(), crs, usr, grp, content);
        }

        public String getFullUrl(String host) {
            return this.getFullUrl(host, this._course, this._user, this._group);
        }

        /**
         * The application's SSL setting decides the scheme, and only the admin tab item can also
         * be switched to SSL by the admin SSL setting. A "javascript:" URL is returned as is, so
         * it is never prefixed with host and scheme. Content is not passed, so content templates
         * in the href resolve without it.
         */
        public String getFullUrl(String host, Course crs, User usr, Group grp) {
            boolean useSSL = applicationRequiresSSL(this._na);
            if(!useSSL && this._ni.getInternalHandle().equals(Tab.TabType.admin.getHandle())) {
                useSSL = UrlUtil.isAdminSSL();
            }

            String url = this.getUrl(crs, usr, grp);
            if(!url.startsWith("javascript:")) {
                url = UrlUtil.calculateFullUrl(host, useSSL, url);
            }

            return url;
        }

        /**
         * The user label is returned raw, without template resolution; only the fallback getLabel
         * resolves templates.
         */
        public String getDisplayLabel() {
            String userLabel = this._ni.getUserLabel();
            return StringUtil.isEmpty(userLabel)?this.getLabel():userLabel;
        }

        /**
         * When the item has a redirect URL, the resolved redirect URL with bridge and quick-mode
         * parameters is returned; otherwise getUrl is returned.
         */
        public String getDisplayUrl() {
            String userUrl = this._ni.getRedirectUrl();
            return StringUtil.isEmpty(userUrl)?this.getUrl():this.getRedirectUrl();
        }

        /**
         * A missing or failing application lookup is treated as no application, which still lets a
         * forced SSL setting return true.
         */
        public static boolean applicationRequiresSSL(String application) {
            NavigationApplication na = null;

            try {
                NavigationApplicationDbLoader naLoader = NavigationApplicationDbLoader.Default.getInstance();
                na = naLoader.loadByApplication(application);
            } catch (PersistenceException pe) {
                na = null;
            }

            return applicationRequiresSSL(na);
        }

        /**
         * Reads the "ssl_ind" registry entry. "f" forces SSL for every application, and "y"
         * enables it so that the application's own flag decides. Any other value, or a missing
         * key, yields false. For example, "Y" with an application whose getUseSsl is false gives
         * false, while "F" gives true even when na is null. Other persistence errors are rethrown
         * unchecked.
         */
        public static boolean applicationRequiresSSL(NavigationApplication na) {
            boolean useSSL = false;
            boolean sslEnabled = false;
            boolean sslForced = false;

            try {
                SystemRegistryEntry sreSSLInd = SystemRegistryEntryDbLoader.Default.getInstance().loadByKey("ssl_ind");
                if(sreSSLInd.getValue().equalsIgnoreCase("y")) {
                    sslEnabled = true;
                } else if(sreSSLInd.getValue().equalsIgnoreCase("f")) {
                    sslForced = true;
                }
            } catch (KeyNotFoundException knfe) {
                sslEnabled = false;
            } catch (PersistenceException pe) {
                throw new RuntimeBbServiceException(pe);
            }

            if(sslForced) {
                useSSL = true;
            } else if(sslEnabled && na != null) {
                useSSL = na.getUseSsl();
            }

            return useSSL;
        }

        /**
         * Returns the quick edit mode, or null, computing it at most once per context. After the
         * first call, quick_mode_set is true and the cached attribute is returned without touching
         * the session.
         */
        public static String getMode() {
            String mode = null;
            ContextManager cm = ContextManagerFactory.getInstance();
            Context ctx = cm.getContext();
            mode = (String)ctx.getAttribute("quick_mode");
            Boolean isSet = (Boolean)ctx.getAttribute("quick_mode_set");
            if(isSet == null || !isSet.booleanValue()) {
                // The session global key is read only when the context has no cached result yet.
                BbSession bbSession = ctx.getSession();

                try {
                    if(bbSession != null) {
                        mode = bbSession.getGlobalKey("content.edit.mode");
                    }

                    // Only values starting with "q" or "Q" count as quick mode; for example
                    // "quick" is kept and "normal" becomes null.
                    if(mode != null && mode.indexOf("q") != 0 && mode.indexOf("Q") != 0) {
                        mode = null;
                    }
                } catch (PersistenceException pe) {
                    ;
                }

                // Cached even when null or when the lookup failed, so later calls in the same
                // context do not retry.
                ctx.setAttribute("quick_mode", mode);
                ctx.setAttribute("quick_mode_set", Boolean.TRUE);
            }

            return mode;
        }

        /**
         * Appends the stored bridge parameters with "?" when the URL has no query yet and "&"
         * otherwise; an empty URL is left empty so no bare query string is produced.
         */
        private void addBridgeParams(StringBuilder _encoded) {
            if(StringUtil.notEmpty(_encoded.toString()) && StringUtil.notEmpty(this._bridgeParameters)) {
                _encoded.append(_encoded.indexOf("?") == -1?"?":"&");
                _encoded.append(this._bridgeParameters);
            }

        }

        /**
         * The order matters: bridge parameters go in first so that they can supply the "?" that
         * quick mode needs. The quick-mode suffix is only added when a query already exists, so
         * "/x?a=1" becomes "/x?a=1&mode=quick" while "/x" stays unchanged.
         */
        public String getRedirectUrl() {
            StringBuilder _encoded = new StringBuilder(this.encodeParameters(this._ni.getRedirectUrl(), this._course, this._user, this._group, this._content));
            this.addBridgeParams(_encoded);
            if(null != getMode() && _encoded.indexOf("?") > -1) {
                _encoded.append("&mode=quick");
            }

            return _encoded.toString();
        }

        public String getUrl() {
            return this.getUrl(this._course, this._user, this._group, this._content);
        }

        public String getUrl(Course crs, User usr, Group grp) {
            return this.getUrl(crs, usr, grp, null);
        }

        /**
         * Same steps as getRedirectUrl applied to the href, but a "javascript:" URL never gets the
         * quick-mode suffix, even if it contains "?".
         */
        public String getUrl(Course crs, User usr, Group grp, Content content) {
            StringBuilder tempUrl = new StringBuilder(this.encodeParameters(this._ni.getHref(), crs, usr, grp, content));
            this.addBridgeParams(tempUrl);
            if(null != getMode() && !tempUrl.toString().startsWith("javascript:") && tempUrl.indexOf("?") > -1) {
                tempUrl.append("&mode=quick");
            }

            return tempUrl.toString();
        }

        /**
         * Uses the stored description as the bundle key, falling back to the resolved stored
         * description when no localized value is found.
         */
        public String getDescription() {
            if(this._na != null) {
                String value = this.getLocalizedString(this._ni.getDescription());
                if(value != null) {
                    return value;
                }
            }

            return this.getDescription(this._course, this._user, this._group, this._content);
        }

        public String getDescription(Course crs, User usr, Group grp) {
            return this.getDescription(crs, usr, grp, null);
        }

        public String getDescription(Course crs, User usr, Group grp, Content content) {
            return this.encodeParameters(this._ni.getDescription(), crs, usr, grp, content);
        }

        /**
         * Requires _na to be non-null. A plug-in application looks the key up in its "common"
         * bundle only when the plug-in is localized. An application without a plug-in id but with
         * a proxy tool id uses that tool's strings. Null means the caller should fall back to the
         * stored text.
         */
        private String getLocalizedString(String key) {
            String localizedValue = null;
            Id plugInId = this._na.getPlugInId();
            if(plugInId != Id.UNSET_ID) {
                PlugInManager plgMgr = PlugInManagerFactory.getInstance();
                if(plgMgr.isPlugInLocalized(plugInId)) {
                    localizedValue = LocalizationUtil.getBundleString("common", key, plugInId);
                    return this.encodeParameters(localizedValue, this._course, this._user, this._group, this._content);
                }
            } else {
                Id proxyToolId = this._na.getProxyToolId();
                if(proxyToolId != Id.UNSET_ID) {
                    localizedValue = LocalizationUtil.getBundleString(key, proxyToolId);
                    if(localizedValue != null) {
                        return this.encodeParameters(localizedValue, this._course, this._user, this._group, this._content);
                    }
                }
            }

            return null;
        }

        public String getHandle() {
            return this._ni.getInternalHandle();
        }

        public Boolean getLaunchInd() {
            return this._ni.getLaunchInd();
        }

        public String getTarget() {
            return this._ni.getTarget();
        }

        /**
         * The application icon takes priority. Otherwise the item source is mapped to its
         * "_li.gif" variant, for example "a_u.gif" becomes "a_li.gif" and "b_on.gif" becomes
         * "/images/ci/icons/b_li.gif", while any other source is returned unchanged. An empty
         * string results when neither is set.
         */
        public String getSmallIcon() {
            String icon = "";
            if(null != this._na) {
                icon = this._na.getSmallIcon();
            }

            if(StringUtil.isEmpty(icon) && null != this._ni) {
                String navItemSrc = this._ni.getSrc();
                if(StringUtil.notEmpty(navItemSrc)) {
                    if(navItemSrc.indexOf("_u.gif") >= 0) {
                        icon = StringUtil.replace(navItemSrc, "_u.gif", "_li.gif");
                    } else if(navItemSrc.indexOf("_on.gif") >= 0) {
                        icon = StringUtil.replace(navItemSrc, "_on.gif", "_li.gif");
                        icon = "/images/ci/icons/" + icon;
                    } else {
                        icon = navItemSrc;
                    }
                }
            }

            return icon;
        }

        /**
         * Depends on the captured course, so it needs a course or the system course fallback to
         * have loaded.
         */
        public String getLargeIcon() {
            String icon = ImageUrlUtil.getTitlebarIcon(this._ni, this._na, this._course.getServiceLevelType());
            return icon;
        }

        public boolean isAvailable() {
            int mask = getMask(this._course);
            return this.isAvailable(mask);
        }

        public boolean isAvailable(Course course) {
            int mask = getMask(course);
            return this.isAvailable(mask);
        }

        /**
         * maskType comes from getMask. The item's enabled mask is checked at 2 when maskType is 4
         * and at 1 for every other value, while the application mask, if any, is checked at
         * maskType itself. For example, a course item in a community course (mask 4) reads the
         * item mask at 2 and the application mask at 4.
         */
        public boolean isAvailable(int maskType) {
            boolean val = true;
            int stupidFix = 1;
            if(maskType == 4) {
                stupidFix = 2;
            }

            val &= this._ni.getIsEnabledMask().getValue(stupidFix);
            if(this._na != null) {
                val &= this._na.getIsEnabledMask().getValue(maskType);
            }

            return val;
        }

        /**
         * The request is ignored; the check uses the captured user and course.
         */
        @Deprecated
        public boolean userHasAccess(HttpServletRequest req) {
            return this.userHasAccess();
        }

        public boolean getUserHasAccess() {
            return this.userHasAccess();
        }

        public boolean userHasAccess() {
            return this.userHasAccess(this._user, this._course);
        }

        public boolean userHasAccess(User user, Course crs) {
            return this.userHasAccess(user, crs, null);
        }

        /**
         * Checks run in order: availability, entitlement, virtual-installation handles, then
         * system role rules, with the first failure returning false. When cm is given, the
         * entitlement is checked against that membership; otherwise it is checked for the current
         * context. The entitlement string is template-resolved with the captured fields rather
         * than the arguments.
         */
        public boolean userHasAccess(User user, Course crs, CourseMembership cm) {
            boolean hasAccess = true;
            int mask = getMask(crs);
            if(!this.isAvailable(mask)) {
                return false;
            } else {
                // An empty entitlement means no entitlement check is made.
                if(!this._ni.getEntitlementUid().equals("")) {
                    String entitlementUid = this._ni.getEntitlementUid();
                    entitlementUid = this.encodeParameters(entitlementUid, this._course, this._user, this._group, this._content);
                    boolean allowed = cm != null?SecurityUtil.userHasEntitlement(user, cm, new Entitlement(entitlementUid)):SecurityUtil.userHasEntitlement(entitlementUid);
                    if(!allowed) {
                        return false;
                    }
                }

                // Virtual installation admin links are reserved for root_admin
                if((this._ni.getInternalHandle().equals("vinst_admin_profile") || this._ni.getInternalHandle().equals("vinst_manage")) && !user.getUserName().equals("root_admin")) {
                    return false;
                } else if(!userWithSystemRoleAllowedAccessToToolLink(user, mask, crs)) {
                    return false;
                } else {
                    return hasAccess;
                }
            }
        }

        public int getMask() {
            return this.getMask(this._course);
        }

        /**
         * System items map to 1 whatever the course. With a course, group items map to 16 in a
         * community course, 8 in a full course, and 0 otherwise, and other items map to 4 in a
         * community course and 2 otherwise. A null course for a non-system item gives 0.
         */
        public int getMask(Course crs) {
            int mask = 0;
            if(this._ni.getNavigationType() == NavigationItem.NavigationType.SYSTEM) {
                mask = 1;
            } else if(null != crs) {
                if(this._ni.getNavigationType() == NavigationItem.NavigationType.GROUP) {
                    if(crs.getServiceLevelType() == Course.ServiceLevel.COMMUNITY) {
                        mask = 16;
                    } else if(crs.getServiceLevelType() == Course.ServiceLevel.FULL) {
                        mask = 8;
                    }
                } else if(crs.getServiceLevelType() == Course.ServiceLevel.COMMUNITY) {
                    mask = 4;
                } else {
                    mask = 2;
                }
            }

            return mask;
        }

        /**
         * A null user or a missing application passes. Observers and guests are first checked
         * against the application masks at this mask. Then, for a real course only, they are
         * checked against the course's own allow flags and its per-course application record,
         * which must also be enabled.
         */
        private boolean userWithSystemRoleAllowedAccessToToolLink(User user, int mask, Course crs) {
            if(user != null) {
                User.SystemRole userRole = user.getSystemRole();
                boolean userIsObserver = userRole.equals(User.SystemRole.OBSERVER);
                boolean userIsGuest = userRole.equals(User.SystemRole.GUEST);
                if(this._na != null) {
                    if((!userIsObserver || this._na.getAllowObserverMask().getValue(mask)) && (!userIsGuest || this._na.getAllowGuestMask().getValue(mask))) {
                        if(crs != null && !this._safeCourse) {
                            if((userIsObserver && !crs.getAllowObservers()) || (userIsGuest && !crs.getAllowGuests())) {
                                return false;
                            }

                            try {
                                CourseNavigationApplicationDbLoader cniLoader = CourseNavigationApplicationDbLoader.Default.getInstance();
                                CourseNavigationApplication cni = cniLoader.loadByCourseIdAndApplication(crs.getId(), this._na.getApplication());
                                if(!cni.getIsEnabled()) {
                                    return false;
                                }

                                if((!userIsObserver || cni.getAllowObservers()) && (!userIsGuest || cni.getAllowGuests())) {
                                    return true;
                                }

                                return false;
                            } catch (KeyNotFoundException ke) {
                                LogServiceFactory.getInstance().logInfo("No such CourseNavigationApplication object exists", ke);

                                try {
                                    return CourseToolUtil.isToolAvailableForCourseUser(this._na.getApplication(), user, crs);
                                } catch (PersistenceException pe) {
                                    // Persistence failures here are logged and access is granted.
                                    LogServiceFactory.getInstance().logWarning("An error occurred while attempting to check navigation app availability in course", pe);
                                    return true;
                                }
                            } catch (PersistenceException pe) {
                                LogServiceFactory.getInstance().logWarning("An error occurred while attempting to get instance of CourseNavigationApplicationDbLoader or loading a CourseNavigationApplication object", pe);
                                return true;
                            }
                        }
                    } else {
                        return false;
                    }
                }
            }

            return true;
        }

        /**
         * Parent is the second-to-last ancestor, because the list ends with this control; a root
         * item, whose list has one entry, returns null.
         */
        public NavigationItemControl loadParent() {
            try {
                List<NavigationItemControl> ancestors = this.loadAncestors();
                return ancestors.size() < 2?null:ancestors.get(ancestors.size() - 2);
            } catch (PersistenceException pe) {
                throw new RuntimeBbServiceException(pe);
            }
        }

        /**
         * Keys the context's bridge items by the handle they target, so a later bridge with the
         * same target replaces an earlier one. An absent list gives an empty map.
         */
        private Map<String, NavigationItem> getBridgeMap() {
            List<NavigationItem> items = ContextManagerFactory.getInstance().getContext().getNavigationBridgeList();
            HashMap<String, NavigationItem> bridgeMap = new HashMap<>(items != null?items.size():0);
            if(items != null) {
                Iterator<NavigationItem> itemItr = items.iterator();

                while(itemItr.hasNext()) {
                    NavigationItem item = itemItr.next();
                    bridgeMap.put(item.getTargetHandle(), item);
                }
            }

            return bridgeMap;
        }

        /**
         * A bridge targeting the item redirects the upward walk to the bridge's family instead of
         * the item's own.
         */
        private String getFamily(NavigationItem item, Map<String, NavigationItem> bridgeMap) {
            NavigationItem bridge = bridgeMap.get(item.getInternalHandle());
            return bridge == null?item.getFamily():bridge.getFamily();
        }

        /**
         * Builds and caches the chain from the top item down to this one, by prepending each
         * family parent until the family is null, empty or "0". A second pass gives each control
         * the bridge parameters of all bridges at or above it. For example, with chain A, B, C and
         * a bridge targeting B, A gets "" and both B and C get B's parameters. The ancestor
         * controls are new instances, so their own caches start empty.
         */
        public List<NavigationItemControl> loadAncestors() throws PersistenceException, KeyNotFoundException {
            if(this._ancestors != null) {
                return this._ancestors;
            } else {
                Map<String, NavigationItem> bridgeMap = this.getBridgeMap();
                NavigationItemDbLoader niDbLdr = NavigationItemDbLoader.Default.getInstance();
                String family = null;
                List<NavigationItemControl> lst = new ArrayList<>();
                // This control is inserted first, and each parent is then pushed in front of it.
                lst.add(0, this);

                NavigationItem ni;
                for(family = this.getFamily(this._ni, bridgeMap); family != null && !family.equals("") && !family.equals("0"); family = this.getFamily(ni, bridgeMap)) {
                    ni = niDbLdr.loadByInternalHandle(family);
                    lst.add(0, createInstance(ni, this._tab));
                }

                StringBuilder parameters = new StringBuilder();
                Iterator<NavigationItemControl> nicItr = lst.iterator();

                while(nicItr.hasNext()) {
                    NavigationItemControl nic = nicItr.next();
                    NavigationItem bridge = bridgeMap.get(nic.getHandle());
                    if(bridge != null) {
                        if(parameters.length() > 0) {
                            parameters.append('&');
                        }

                        NavigationResolver.appendNavBridgeParameters(parameters, bridge, false);
                    }

                    // Also sets this control's own bridge parameters, which is why URLs only carry
                    // bridge parameters after loadAncestors has run.
                    nic._bridgeParameters = parameters.toString();
                }

                this._ancestors = lst;
                return lst;
            }
        }

        /**
         * Children are loaded once by this item's handle as their family, share this control's
         * tab, and inherit its bridge parameters when they are set.
         */
        public List<NavigationItemControl> loadChildren() throws PersistenceException, KeyNotFoundException {
            if(this._children != null) {
                return this._children;
            } else {
                NavigationItemDbLoader niDbLdr = NavigationItemDbLoader.Default.getInstance();
                List<NavigationItemControl> lst = new ArrayList<>();
                Iterator<NavigationItem> niItr = niDbLdr.loadByFamily(this._ni.getInternalHandle()).iterator();

                while(niItr.hasNext()) {
                    NavigationItemControl child = createInstance(niItr.next(), this._tab);
                    if(this._bridgeParameters != null) {
                        child._bridgeParameters = this._bridgeParameters;
                    }

                    lst.add(child);
                }

                this._children = lst;
                return lst;
            }
        }

        /**
         * Same as loadChildren but filtered by component type and not cached, so each call
         * reloads.
         */
        public List<NavigationItemControl> loadChildrenByfamilyAndComponentType(NavigationItem.ComponentType ct) throws PersistenceException, KeyNotFoundException {
            NavigationItemDbLoader niDbLdr = NavigationItemDbLoader.Default.getInstance();
            List<NavigationItemControl> lst = new ArrayList<>();
            Iterator<NavigationItem> niItr = niDbLdr.loadByFamilyAndComponentType(this._ni.getInternalHandle(), ct).iterator();

            while(niItr.hasNext()) {
                NavigationItemControl child = createInstance(niItr.next(), this._tab);
                if(this._bridgeParameters != null) {
                    child._bridgeParameters = this._bridgeParameters;
                }

                lst.add(child);
            }

            return lst;
        }

        public static NavigationItemControl createInstance(String handle) throws PersistenceException, KeyNotFoundException {
            NavigationItem ni = NavigationItemDbLoader.Default.getInstance().loadByInternalHandle(handle);
            return createInstance(ni, null);
        }

        /**
         * An empty tabId, or the text "null" in any case, means no tab; otherwise the tab is
         * loaded by its id and a missing tab raises KeyNotFoundException.
         */
        public static NavigationItemControl createInstance(String handle, String tabId) throws PersistenceException, KeyNotFoundException {
            NavigationItem ni = NavigationItemDbLoader.Default.getInstance().loadByInternalHandle(handle);
            Tab tab = null;
            if(StringUtil.notEmpty(tabId) && !"null".equalsIgnoreCase(tabId)) {
                Id id = PersistenceServiceFactory.getInstance().getDbPersistenceManager().generateId(Tab.DATA_TYPE, tabId);
                tab = TabManagerFactory.getInstance().loadById(id);
            }

            return createInstance(ni, tab);
        }

        public static NavigationItemControl createInstance(NavigationItem ni) throws PersistenceException, KeyNotFoundException {
            return createInstance(ni, null);
        }

        /**
         * An application is loaded only when the item names one. A failing load propagates, while
         * a missing tab for an "lf_" item is tolerated and left null.
         */
        public static NavigationItemControl createInstance(NavigationItem ni, Tab t) throws PersistenceException, KeyNotFoundException {
            NavigationApplication na = null;
            if(!ni.getApplication().equals("")) {
                na = NavigationApplicationDbLoader.Default.getInstance().loadByApplication(ni.getApplication());
            }

            if(t == null && ni.getInternalHandle().startsWith("lf_")) {
                try {
                    t = TabManagerFactory.getInstance().loadByNavigationItem(ni.getInternalHandle());
                } catch (KeyNotFoundException knfe) {
                    t = null;
                }
            }

            return new NavigationItemControl(ni, na, t);
        }

        /**
         * Every item becomes a control in input order, with no access filtering, and the first
         * failing load aborts the whole list.
         */
        public static List<NavigationItemControl> createList(List<NavigationItem> itemList) throws PersistenceException {
            List<NavigationItemControl> controlList = new ArrayList<>();
            Iterator<NavigationItem> itemItr = itemList.iterator();

            while(itemItr.hasNext()) {
                NavigationItem ni = itemItr.next();
                controlList.add(createInstance(ni));
            }

            return controlList;
        }

        /**
         * Keeps only the controls that the current context's user can access, preserving input
         * order.
         */
        public static List<NavigationItemControl> createAccessibleList(List<NavigationItem> itemList) throws PersistenceException {
            List<NavigationItemControl> controlList = new ArrayList<>();
            Iterator<NavigationItem> itemItr = itemList.iterator();

            while(itemItr.hasNext()) {
                NavigationItem ni = itemItr.next();
                NavigationItemControl nic = createInstance(ni);
                if(nic.userHasAccess()) {
                    controlList.add(nic);
                }
            }

            return controlList;
        }

        private String encodeParameters(String str, Course crs, User usr, Group grp, Content content) {
            if(!StringUtil.isEmpty(str) && str.indexOf("@X@") >= 0) {
                Resolver resolver = Resolver.getBaseResolver();
                if(this._na != null) {
                    resolver.registerResolverComponent(new ApplicationResolver(this._na));
                }

                if(crs != null) {
                    resolver.registerResolverComponent(new CourseResolver(crs));
                    if(content != null) {
                        resolver.registerResolverComponent(new ContentResolver(crs, content));
                    }
                }

                if(usr != null) {
                    resolver.registerResolverComponent(new UserResolver(usr));
                }

                if(grp != null) {
                    resolver.registerResolverComponent(new GroupResolver(grp));
                }

                if(this._tab != null) {
                    resolver.registerResolverComponent(new TabResolver(this._tab));
                }

                resolver.registerResolverComponent(new SystemRoleResolver());
                resolver.registerResolverComponent(new CourseRoleResolver(getSafeCourse(crs)));
                resolver.registerResolverComponent(new TargetUserResolver());
                resolver.registerResolverComponent(new ReportLabelResolver(crs));
                List<ResolverComponent> additionalResolvers = Resolver.retrieveResolversFromContext();
                if(additionalResolvers != null) {
                    Iterator<ResolverComponent> rcItr = additionalResolvers.iterator();

                    while(rcItr.hasNext()) {
                        ResolverComponent rc = rcItr.next();
                        resolver.registerResolverComponent(rc);
                    }
                }

                return resolver.resolve(str);
            } else {
                return str;
            }
        }

        /**
         * Returns the given course, or the system course when it is null; any failure while
         * loading it yields null.
         */
        private static Course getSafeCourse(Course course) {
            if(course != null) {
                return course;
            } else {
                try {
                    CourseDbLoader courseLoader = CourseDbLoader.Default.getInstance();
                    course = courseLoader.loadSystemCourse();
                } catch (Exception e) {
                    ;
                }

                return course;
            }
        }
    }
