-- The account that ApplicationLauncher sets as the user of the running context
-- (UserDbLoader.loadByUserName("administrator")), and that EMailDistributorImpl sends from.
-- Loaded after users-courses-security.sql, which creates users. The stored password is no MD5 hash,
-- so no password matches it, and the account is unavailable (available_ind N), which refuses a web
-- login.
INSERT IGNORE INTO users (user_id, passwd, system_role, row_status, available_ind, firstname, lastname, email)
  VALUES ('administrator', '!', 'Z', 0, 'N', 'System', 'Administrator', 'admin@localhost');
-- The other reserved accounts (BatchUserEntityHelper's protected names, in that order), made right
-- after it so they hold pk1 2, 3 and 4: the guest user (UserDbLoader.loadGuestUser), and root_admin
-- and integration, which UserCollection leaves out by name and UserSearch by pk1 (3, 4). Unavailable
-- and with no usable password, as administrator.
INSERT IGNORE INTO users (user_id, passwd, system_role, row_status, available_ind, firstname, lastname)
  VALUES ('guest', '!', 'U', 0, 'N', 'Guest', 'User'), ('root_admin', '!', 'Z', 0, 'N', 'Root', 'Administrator'),
         ('integration', '!', 'X', 0, 'N', 'Integration', 'User');

-- The course roles that receive notifications (NautilusEntitlement: the instructor role views
-- submissions notifications and their settings, the student role views notifications).
DELETE FROM course_roles_entitlement WHERE entitlement_uid IN ('notifications.submissions.VIEW', 'notifications.VIEW');
DELETE FROM entitlement WHERE entitlement_uid IN ('notifications.submissions.VIEW', 'notifications.VIEW');
INSERT INTO entitlement (entitlement_uid, entitlement_type, label)
  VALUES ('notifications.submissions.VIEW', 'Course', 'notifications.submissions.VIEW'),
         ('notifications.VIEW', 'Course', 'notifications.VIEW');
INSERT INTO course_roles_entitlement (course_role, entitlement_uid)
  VALUES ('P', 'notifications.submissions.VIEW'), ('S', 'notifications.VIEW');

-- The built-in course tools, one application row each (application string as in
-- CourseNavigationApplicationType), which NavigationApplicationUtil and CourseToolUtil load by
-- application: enabled_mask 7 = Mask.SYSTEM | Mask.COURSE | Mask.ORG; course and organization
-- tools (course_tool_ind, org_tool_ind: NavigationApplication.Type.COURSE, as for the course and
-- organization bits); the rest at NavigationApplication's defaults (masks 0, flags N, no plug-in
-- or proxy tool). No "application" bundle ships, so label and name are the application string.
CREATE TEMPORARY TABLE seed_course_tool (app VARCHAR(255));
INSERT INTO seed_course_tool
  VALUES ('avl_rule'), ('address_book'), ('announcements'), ('blogs'), ('calendar'), ('chalkcourse'),
         ('collaboration'), ('content'), ('bb-cntplayer'), ('student_clp_course_link'), ('bbcms'),
         ('bbcms-extractor'), ('bbcms-linkcheck'), ('bbcms-portfolio'), ('cs_portfolio_tool'),
         ('discussion_board'), ('dropbox'), ('ews'), ('course_email'), ('bb-glossary'),
         ('instructor_gradebook'), ('groups'), ('journal'), ('manual'), ('messages'), ('observer_tools'),
         ('performance_dashboard'), ('personal_info'), ('review_status'), ('course_roster'),
         ('send_email'), ('staff_information'), ('student_gradebook'), ('tasks'), ('course_tools_area');
DELETE FROM application WHERE application IN (SELECT app FROM seed_course_tool);
INSERT INTO application (allow_guest_mask, allow_observer_mask, application, can_allow_guest_ind,
    can_allow_observer_ind, can_relabel_ind, can_configure_ind, enabled_mask, relabel_ind, label, name,
    ssl_ind, system_tool_ind, course_tool_ind, org_tool_ind, group_tool_ind)
  SELECT 0, 0, app, 'N', 'N', 'N', 'N', 7, 'N', app, app, 'N', 'N', 'Y', 'Y', 'N' FROM seed_course_tool;
DROP TEMPORARY TABLE seed_course_tool;

-- The system's conference owner, which ConferenceDbLoaderImpl looks up once by owner_table SYSTEM
-- (ConferenceOwnerDbMap). It stands for no record: owner_pk1 0 (the owner id is read back as a
-- PkId, so it cannot be NULL; no course or group has pk1 0). Made once, so its pk1 stays.
INSERT INTO conference_owner (owner_table, owner_pk1)
  SELECT 'SYSTEM', 0 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM conference_owner WHERE owner_table = 'SYSTEM');

-- The system course (course id SYSTEM), which CourseDbLoader.loadSystemCourse loads and which must
-- be available with row status 0: its content holds each tab's links (TabLinkDbLoaderImpl, the
-- folder of the menu entry oc_tab<tab id>), and it stands in for a missing course (blogs' files,
-- navigation items). Service level S (Course.ServiceLevel.SYSTEM), which course searches and
-- counts leave out. Made once (course_id is unique), so its pk1 stays.
INSERT IGNORE INTO course_main (course_id, service_level, row_status, available_ind) VALUES ('SYSTEM', 'S', 0, 'Y');

-- The group role of every new group member (GroupMembership's default, GroupRoleDAO.getDefaultIdentifier).
INSERT IGNORE INTO group_role (identifier) VALUES ('BB_PARTICIPANT');

-- The modules of a group's page, which GroupModulePageManagerImpl.createPage looks up by external
-- reference (ModuleDbLoader.loadByExtRef) when a course group is made. No "module" bundle ships, so
-- the title is the external reference. Made once, so their pk1 stay (module_layout names them).
INSERT INTO module (ext_ref, title, enabled_ind)
  SELECT s.ext_ref, s.ext_ref, 'Y' FROM (SELECT 'learning/group-properties' AS ext_ref
    UNION ALL SELECT 'learning/group-tools' UNION ALL SELECT 'learning/group-coursework') s
  WHERE NOT EXISTS (SELECT 1 FROM module m WHERE m.ext_ref = s.ext_ref);

-- The core attribute definitions of users and courses (entity keys "user" and "course" of the
-- entity-type registry): one row per attribute of UserDbMap and CourseDbMap, named as the map
-- names it, on its table and column. AttributeDefinitionManager loads them by entity key and name
-- (attribute lists, list criteria, batch files of courses). The attributes whose values are
-- platform enums or files (Gender, EducationLevel, EnrollmentType, DurationType, PaceType,
-- ServiceLevelType, NavStyle, DefaultContentView, BannerImageFile) have no value type here and are
-- left out. The enum columns hold ordinals (DbJavaEnumMapping): value_type of
-- PropertyAttributeDefinition.ValueType, attribute_def_type 0 = Core, status 0 = Active. The label
-- is the name (no "attribute_definition" bundle ships). Required as the batch files require them;
-- the key and the creation and modification dates are not writable. Made once, so their pk1 stay.
CREATE TEMPORARY TABLE seed_attribute (entity VARCHAR(64), name VARCHAR(255), col VARCHAR(255), vt VARCHAR(64));
INSERT INTO seed_attribute
  VALUES ('user', 'id', 'pk1', 'Id'), ('user', 'createdDate', 'dtcreated', 'DateTime'),
         ('user', 'modifiedDate', 'dtmodified', 'DateTime'), ('user', 'PortalRoleId', 'institution_roles_pk1', 'Id'),
         ('user', 'DataSourceId', 'data_src_pk1', 'Id'), ('user', 'SystemRole', 'system_role', 'ShortString'),
         ('user', 'RowStatus', 'row_status', 'Integer'), ('user', 'BatchUid', 'batch_uid', 'ShortString'),
         ('user', 'UserName', 'user_id', 'ShortString'), ('user', 'Password', 'passwd', 'ShortString'),
         ('user', 'GivenName', 'firstname', 'ShortString'), ('user', 'MiddleName', 'middlename', 'ShortString'),
         ('user', 'FamilyName', 'lastname', 'ShortString'), ('user', 'BirthDate', 'birthdate', 'DateTime'),
         ('user', 'LastLoginDate', 'last_login_date', 'DateTime'), ('user', 'Title', 'title', 'ShortString'),
         ('user', 'StudentId', 'student_id', 'ShortString'), ('user', 'Email', 'email', 'ShortString'),
         ('user', 'JobTitle', 'job_title', 'ShortString'), ('user', 'Department', 'department', 'ShortString'),
         ('user', 'Company', 'company', 'ShortString'), ('user', 'Street1', 'street_1', 'ShortString'),
         ('user', 'Street2', 'street_2', 'ShortString'), ('user', 'City', 'city', 'ShortString'),
         ('user', 'State', 'state', 'ShortString'), ('user', 'ZipCode', 'zip_code', 'ShortString'),
         ('user', 'Country', 'country', 'ShortString'), ('user', 'BusinessPhone1', 'b_phone_1', 'ShortString'),
         ('user', 'BusinessPhone2', 'b_phone_2', 'ShortString'), ('user', 'HomePhone1', 'h_phone_1', 'ShortString'),
         ('user', 'HomePhone2', 'h_phone_2', 'ShortString'), ('user', 'MobilePhone', 'm_phone', 'ShortString'),
         ('user', 'BusinessFax', 'b_fax', 'ShortString'), ('user', 'HomeFax', 'h_fax', 'ShortString'),
         ('user', 'WebPage', 'webpage', 'ShortString'), ('user', 'Settings', 'settings', 'UnlimitedString'),
         ('user', 'Locale', 'locale', 'ShortString'), ('user', 'CDRomDriveMac', 'cdromdrive_mac', 'ShortString'),
         ('user', 'CDRomDrivePC', 'cdromdrive_pc', 'ShortString'), ('user', 'IsInfoPublic', 'public_ind', 'Boolean'),
         ('user', 'ShowAddressInfo', 'address_ind', 'Boolean'), ('user', 'ShowAddContactInfo', 'phone_ind', 'Boolean'),
         ('user', 'ShowWorkInfo', 'work_ind', 'Boolean'), ('user', 'ShowEmailInfo', 'email_ind', 'Boolean'),
         ('user', 'IsAvailable', 'available_ind', 'Boolean'), ('user', 'CardNumber', 'card_number', 'ShortString'),
         ('course', 'id', 'pk1', 'Id'), ('course', 'createdDate', 'dtcreated', 'DateTime'),
         ('course', 'modifiedDate', 'dtmodified', 'DateTime'), ('course', 'ButtonStyleId', 'buttonstyles_pk1', 'Id'),
         ('course', 'CartridgeId', 'cartridge_pk1', 'Id'), ('course', 'ClassificationId', 'classifications_pk1', 'Id'),
         ('course', 'DataSourceId', 'data_src_pk1', 'Id'), ('course', 'Title', 'course_name', 'ShortString'),
         ('course', 'CourseId', 'course_id', 'ShortString'), ('course', 'Description', 'course_desc', 'UnlimitedString'),
         ('course', 'RowStatus', 'row_status', 'Integer'), ('course', 'BatchUid', 'batch_uid', 'ShortString'),
         ('course', 'SourcedidSource', 'sourcedid_source', 'ShortString'), ('course', 'AbsoluteLimit', 'abs_limit', 'Long'),
         ('course', 'SoftLimit', 'soft_limit', 'Long'), ('course', 'UploadLimit', 'upload_limit', 'Long'),
         ('course', 'StartDate', 'start_date', 'DateTime'), ('course', 'EndDate', 'end_date', 'DateTime'),
         ('course', 'EnrollmentStartDate', 'enroll_start_date', 'DateTime'),
         ('course', 'EnrollmentEndDate', 'enroll_end_date', 'DateTime'), ('course', 'NumDaysOfUse', 'days_of_use', 'Integer'),
         ('course', 'Fee', 'fee', 'Float'), ('course', 'EnrollmentAccessCode', 'enroll_access_code', 'ShortString'),
         ('course', 'InstitutionName', 'institution_name', 'ShortString'), ('course', 'Locale', 'locale', 'ShortString'),
         ('course', 'IsLocaleEnforced', 'is_locale_enforced', 'Boolean'), ('course', 'NavColorFg', 'textcolor', 'ShortString'),
         ('course', 'NavColorBg', 'background_color', 'ShortString'), ('course', 'IsNavCollapsible', 'collapsible_ind', 'Boolean'),
         ('course', 'AllowGuests', 'allow_guest_ind', 'Boolean'), ('course', 'ShowInCatalog', 'catalog_ind', 'Boolean'),
         ('course', 'IsLockedOut', 'lockout_ind', 'Boolean'), ('course', 'HasDescriptionPage', 'desc_page_ind', 'Boolean'),
         ('course', 'IsAvailable', 'available_ind', 'Boolean'), ('course', 'AllowObservers', 'allow_observer_ind', 'Boolean'),
         ('course', 'AsmtUpgradeVersion', 'asmt_upgrade_version', 'Long');
INSERT INTO attribute_definition (name, label, table_name, column_name, attribute_def_type, is_external, is_secure,
    is_securable, user_visible_ind, writable_ind, is_system_required, entity_datatype, value_type, status)
  SELECT name, name, IF(entity = 'user', 'users', 'course_main'), col, 0, 'N', 'N', 'N', 'Y',
         IF(name IN ('id', 'createdDate', 'modifiedDate'), 'N', 'Y'),
         IF(name IN ('UserName', 'GivenName', 'FamilyName', 'CourseId', 'Title'), 'Y', 'N'), entity,
         FIELD(vt, 'Boolean', 'Date', 'DateTime', 'Enum', 'Float', 'FormattedText', 'Id', 'Integer', 'LoadableCourseId',
               'LoadableUserId', 'Long', 'LongString', 'MediumString', 'ShortString', 'Time', 'TinyString', 'UniqueId',
               'UnlimitedString') - 1, 0
  FROM seed_attribute s
  WHERE NOT EXISTS (SELECT 1 FROM attribute_definition a WHERE a.entity_datatype = s.entity AND a.name = s.name);
DROP TEMPORARY TABLE seed_attribute;

-- The default brand (PortalBrandingDbLoader.loadDefault: default_ind) and its association, which
-- BrandingManagerImpl.getBrandingByHostNameAndRole falls back to for any host and role that no
-- other brand names; its association names the host "DEFAULT" that the manager's rules reserve for
-- it. Course names shown as names (PortalBranding's default, coursenameusage N). Its theme is the
-- default theme of portal-integration-reporting.sql (ext_ref as_default), which
-- ThemeManager.getThemebyBrandingId reads. Made once.
INSERT INTO virtual_hosts (name, default_ind, coursenameusage, theme_pk1)
  SELECT 'Default', 'Y', 'N', (SELECT pk1 FROM theme WHERE ext_ref = 'as_default') FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM virtual_hosts WHERE default_ind = 'Y');
INSERT INTO brand_association (host_name, virtual_hosts_pk1, available_ind)
  SELECT 'DEFAULT', v.pk1, 'Y' FROM virtual_hosts v
  WHERE v.default_ind = 'Y' AND NOT EXISTS (SELECT 1 FROM brand_association b WHERE b.virtual_hosts_pk1 = v.pk1);

-- The reports links of evidence-area and e-portfolio templates, which EvidenceAreaTemplateSearch and
-- EPortfolioTemplateSearch load by internal handle, one per context type, and in whose URL they
-- replace the placeholder @X@<token>.id@X@ by the template's id: the templates' reporting page
-- (getReportingUrl, parameter <token>_id) in the outcomes web application that their other links
-- name. No application, the rest at NavigationItem's defaults, as its persister writes them. Made once.
CREATE TEMPORARY TABLE seed_reports_item (handle VARCHAR(255), token VARCHAR(64));
INSERT INTO seed_reports_item
  VALUES ('clp_course_reports_evidencearea_template', 'clp_evidencearea_template'),
         ('clp_course_work_space_reports_evidencearea_template', 'clp_evidencearea_template'),
         ('clp_ee_reports_evidencearea_template', 'clp_evidencearea_template'),
         ('clp_ee_work_space_reports_evidencearea_template', 'clp_evidencearea_template'),
         ('clp_unit_reports_evidencearea_template', 'clp_evidencearea_template'),
         ('clp_unit_work_space_reports_evidencearea_template', 'clp_evidencearea_template'),
         ('clp_program_reports_evidencearea_template', 'clp_evidencearea_template'),
         ('clp_program_work_space_reports_evidencearea_template', 'clp_evidencearea_template'),
         ('clp_course_reports_prtfl_template', 'prtfl_template'),
         ('clp_course_work_space_reports_prtfl_template', 'prtfl_template'),
         ('clp_ee_reports_prtfl_template', 'prtfl_template'),
         ('clp_ee_work_space_reports_prtfl_template', 'prtfl_template'),
         ('clp_unit_reports_prtfl_template', 'prtfl_template'),
         ('clp_unit_work_space_reports_prtfl_template', 'prtfl_template'),
         ('clp_program_reports_prtfl_template', 'prtfl_template'),
         ('clp_program_work_space_reports_prtfl_template', 'prtfl_template');
INSERT INTO navigation_item (application, href, internal_handle, enabled_mask, position, component_type, navigation_type)
  SELECT '', CONCAT('/webapps/caliper/execute/reporting/displayDefinitions?', token, '_id=@X@', token, '.id@X@'),
         handle, 0, 0, 'NONE', 'SYSTEM'
  FROM seed_reports_item s WHERE NOT EXISTS (SELECT 1 FROM navigation_item n WHERE n.internal_handle = s.handle);
DROP TEMPORARY TABLE seed_reports_item;

-- The institution's courses and community tabs, which the links to a course are built with:
-- TabManager.loadByNavigationItem by their navigation item handle (Tab.TabType courses and
-- community: CourseXO, NautilusUtils' course links of notification mails) and the id of their
-- tab/tab group row (getTabTabGroupIdStr; TabGroupViewClassManager for MyPlacesUtil). Each is an
-- enabled module tab of system scope in a tab group of its own, of the same label and open to every
-- role (restrict_to_roles N); the rest at Tab's and TabGroup's defaults (flags N, no URL). No "tab"
-- bundle ships, so the label is the handle. Made once, so their pk1 stay.
CREATE TEMPORARY TABLE seed_tab (handle VARCHAR(255), pos INT);
INSERT INTO seed_tab VALUES ('courses', 1), ('community', 2);
INSERT INTO tab (allow_delete, allow_disable, enabled_ind, label, internal_handle, position, restrict_to_roles,
    links_avl_ind, search_avl_ind, sponsors_avl_ind, tools_avl_ind, scope, tab_type, title_type, course_search_avl_ind)
  SELECT 'N', 'N', 'Y', handle, handle, pos, 'N', 'N', 'N', 'N', 'N', 'S', 'M', 'T', 'N'
  FROM seed_tab s WHERE NOT EXISTS (SELECT 1 FROM tab t WHERE t.internal_handle = s.handle);
INSERT INTO tab_group (label, position, enabled_ind, allow_add_personal_tab_ind, allow_add_system_tab_ind, restrict_to_roles)
  SELECT handle, pos, 'Y', 'N', 'N', 'N' FROM seed_tab s
  WHERE NOT EXISTS (SELECT 1 FROM tab_tab_group tg JOIN tab t ON tg.tab_pk1 = t.pk1 WHERE t.internal_handle = s.handle);
INSERT INTO tab_tab_group (tab_pk1, tab_group_pk1, position)
  SELECT t.pk1, g.pk1, 0 FROM seed_tab s JOIN tab t ON t.internal_handle = s.handle
    JOIN tab_group g ON g.pk1 = (SELECT MAX(x.pk1) FROM tab_group x WHERE x.label = s.handle)
  WHERE NOT EXISTS (SELECT 1 FROM tab_tab_group tg WHERE tg.tab_pk1 = t.pk1);
DROP TEMPORARY TABLE seed_tab;
