/*
 * Declares the names of configuration settings as string constants: most keys start with
 * "bbconfig.", one group starts with "antargs.", and one key has no prefix. The last two constants
 * are not keys; one names a character encoding and one names an environment variable. The class
 * has no methods and no mutable state, so it reads no values and only supplies the strings used to
 * look them up. Each field is a static final String set from a literal, which makes it a
 * compile-time constant that javac copies into every class that uses it, so a changed value
 * reaches a caller only after that caller is recompiled. Several constants hold the same key
 * string, so they are aliases for one setting.
 */
package blackboard.platform.config;

/**
 * Contains a set of application context constants.
 */
public class BbConfig
{

  /**
   * Account Recovery - Account Administrator email address.
   */
  public static final String ADMIN_EMAIL = "bbconfig.admin.email";
  /**
   * Account Recovery - Account Administrator name.
   */
  public static final String ADMIN_NAME = "bbconfig.admin.name";
  /**
   * Starts the "antargs." constants. The prefix is part of the key value, so a setting stored
   * under "antargs.x" and one stored under "bbconfig.x" are two separate keys.
   */
  public static final String ANTARGS_BASEDIR_RELATIVE =
      "antargs.basedir.relative";
  /**
   * Holds the same string as USERS_ADMINISTRATOR_PASSWORD_MD5 further down, so the two constants
   * name one setting. The plain-text key is this string without ".md5".
   */
  public static final String ANTARGS_DEFAULT_USERS_ADMINISTRATOR_PASSWORD_MD5 =
      "antargs.default.users.administrator.password.md5";
  /**
   * Same string as USERS_GUEST_PASSWORD_MD5; both names refer to one setting.
   */
  public static final String ANTARGS_DEFAULT_USERS_GUEST_PASSWORD_MD5 =
      "antargs.default.users.guest.password.md5";
  /**
   * Same string as USERS_INTEGRATION_PASSWORD_MD5; both names refer to one setting.
   */
  public static final String ANTARGS_DEFAULT_USERS_INTEGRATION_PASSWORD_MD5 =
      "antargs.default.users.integration.password.md5";
  /**
   * Same string as USERS_ROOTADMIN_PASSWORD_MD5; both names refer to one setting.
   */
  public static final String ANTARGS_DEFAULT_USERS_ROOTADMIN_PASSWORD_MD5 =
      "antargs.default.users.rootadmin.password.md5";
  /**
   * Oracle Portal Name.
   */
  public static final String ANTARGS_DEFAULT_VI_DB_NAME =
      "antargs.default.vi.db.name";
  /**
   * # Oracle Portal Password for Content Database.
   */
  public static final String ANTARGS_DEFAULT_VI_DB_PASSWORD =
      "antargs.default.vi.db.password";
  /**
   * Oracle Portal Password for Content Statistics Database.
   */
  public static final String ANTARGS_DEFAULT_VI_REPORT_USER_PASSWORD =
      "antargs.default.vi.report.user.password";
  /**
   * Oracle Portal Name for Content Statistics Database.
   */
  public static final String ANTARGS_DEFAULT_VI_STATS_DB_NAME =
      "antargs.default.vi.stats.db.name";
  /**
   * Oracle Portal Password for Content Statistics Database.
   */
  public static final String ANTARGS_DEFAULT_VI_STATS_DB_PASSWORD =
      "antargs.default.vi.stats.db.password";
  /**
   * Cluster Domain ID.
   */
  public static final String APPSERVER_CLUSTER_ID =
      "bbconfig.appserver.cluster.id";
  /**
   * The domain name, full host name and machine name are three independent keys. Nothing here
   * builds one from the others, so each must be set on its own.
   */
  public static final String APPSERVER_DOMAINNAME =
      "bbconfig.appserver.domainname";
  /**
   * Default appserver full hostname.
   */
  public static final String APPSERVER_FULLHOSTNAME =
      "bbconfig.appserver.fullhostname";
  /**
   * Holds only the key name; the value it looks up is separate from APPSERVER_FULLHOSTNAME.
   */
  public static final String APPSERVER_MACHINENAME =
      "bbconfig.appserver.machinename";
  /**
   * Appserver Max Threads Setting
   */
  public static final String APPSERVER_MAXTHREADS =
      "bbconfig.appserver.maxthreads";
  /**
   * Appserver Min Threads Setting
   */
  public static final String APPSERVER_MINTHREADS =
      "bbconfig.appserver.minthreads";
  /**
   * Default appserver port number.
   */
  public static final String APPSERVER_PORTNUMBER =
      "bbconfig.appserver.portnumber";
  /**
   * Key for the service name of the app server. The collab server has its own service-name key
   * further down, COLLABSERVER_SERVICE_NAME.
   */
  public static final String APPSERVER_SERVICE_NAME =
      "bbconfig.appserver.service.name";

  /**
   * Keys for the two assessment cache sizes. The class fixes no unit, default or range for either
   * value.
   */
  public static final String ASSESSMENT_CANVAS_CACHE_SIZE =
      "bbconfig.assessment.canvas.cache.size";
  public static final String ASSESSMENT_RESULT_CACHE_SIZE =
      "bbconfig.assessment.result.cache.size";
  /**
   * Authentication type setting.
   */
  public static final String AUTH_TYPE =
      "bbconfig.auth.type";
  /**
   * This key and the ".win" key after it are two separate strings. Choosing between them is not
   * done here, and the same pattern recurs for BASEDIR, DATABASE_DATADIR, SERVER_SERVICE_STARTTYPE
   * and JAVA_HOME.
   */
  public static final String BASE_SHARED_DIR =
      "bbconfig.base.shared.dir";
  public static final String BASE_SHARED_DIR_WIN =
      "bbconfig.base.shared.dir.win";

  /**
   * Base directory key; its ".win" twin follows.
   */
  public static final String BASEDIR = "bbconfig.basedir";

  /**
   * The ".win" variant is a distinct key, not a derived path.
   */
  public static final String BASEDIR_WIN = "bbconfig.basedir.win";

  /**
   * "public final static" has the same meaning as "public static final", so the different modifier
   * order in this group changes nothing.
   */
  public final static String CACHE_DEFAULT_ELEMENTS = "bbconfig.cache.default.elements";

  /**
   * The cache default keys differ only in their last segment: elements, eternal, evictionpolicy,
   * expiryinterval, timetoidle, timetolive.
   */
  public final static String CACHE_DEFAULT_ETERNAL = "bbconfig.cache.default.eternal";
  public final static String CACHE_DEFAULT_EVICTIONPOLICY = "bbconfig.cache.default.evictionpolicy";
  public final static String CACHE_DEFAULT_EXPIRYINTERVAL = "bbconfig.cache.default.expiryinterval";
  public final static String CACHE_DEFAULT_TIMETOIDLE = "bbconfig.cache.default.timetoidle";
  public final static String CACHE_DEFAULT_TIMETOLIVE = "bbconfig.cache.default.timetolive";

  /**
   * Key for the interval of the expiry checker task. It is a different setting from
   * CACHE_DEFAULT_EXPIRYINTERVAL above, although both mention expiry.
   */
  public final static String CACHE_EXPIRYCHECKER_TASK_INTERVAL =
      "bbconfig.cache.expirychecker.task.interval";

  /**
   * Default HTTP Cache Control setting.
   */
  public final static String CACHE_HANDLER_SETTING =
      "bbconfig.http.cachecontrol";

  /**
   * Collab Default Full HostName.
   */
  public static final String COLLABSERVER_FULLHOSTNAME_DEFAULT =
      "bbconfig.collabserver.fullhostname.default";
  /**
   * Default value for number of collab server HTTP write threads.
   */
  public static final String COLLABSERVER_HTTP_WRITETHREADS =
      "bbconfig.collabserver.http.writethreads";
  /**
   * Collab Server Keystore filename.
   */
  public static final String COLLABSERVER_KEYSTORE_FILENAME =
      "bbconfig.collabserver.keystore.filename";

  /**
   * Collab Server Keystore password.
   */
  public static final String COLLABSERVER_KEYSTORE_PASSWORD =
      "bbconfig.collabserver.keystore.password";

  /**
   * default value for number of collab server lwchat worker threads.
   */
  public static final String COLLABSERVER_LWCHAT_WORKERTHREADS =
      "bbconfig.collabserver.lwchat.workerthreads";
  /**
   * Collab Default http port.
   */
  public static final String COLLABSERVER_PORTNUMBER_HTTP_DEFAULT =
      "bbconfig.collabserver.portnumber.http.default";
  /**
   * Collab Default https port.
   */
  public static final String COLLABSERVER_PORTNUMBER_SSL_DEFAULT =
      "bbconfig.collabserver.portnumber.ssl.default";
  /**
   * Collab Default tcp port.
   */
  public static final String COLLABSERVER_PORTNUMBER_TCP_DEFAULT =
      "bbconfig.collabserver.portnumber.tcp.default";
  /**
   * Run Collab Server on localhost = true; on machine's full hostname = false
   */
  public static final String COLLABSERVER_RUN_ON_LOCALHOST =
      "bbconfig.collabserver.run.on.localhost";
  /**
   * Key for the collab server's service name, separate from the app server's
   * APPSERVER_SERVICE_NAME.
   */
  public static final String COLLABSERVER_SERVICE_NAME =
      "bbconfig.collabserver.service.name";
  /**
   * Only the Windows start type has a key; no non-".win" counterpart is declared.
   */
  public static final String COLLABSERVER_SERVICE_STARTTYPE_WIN =
      "bbconfig.collabserver.service.starttype.win";
  /**
   * default value for number of collab server TCP write threads.
   */
  public static final String COLLABSERVER_TCP_WRITETHREADS =
      "bbconfig.collabserver.tcp.writethreads";
  /**
   * default value for number of collab server vchat worker threads.
   */
  public static final String COLLABSERVER_VCHAT_WORKERTHREADS =
      "bbconfig.collabserver.vchat.workerthreads";

  /**
   * The key contains a hyphen ("cms-user") where the constant name has an underscore, so any code
   * that builds the key by hand must copy the literal exactly.
   */
  public static final String CS_DB_CMS_USER_PASS =
      "bbconfig.cs.db.cms-user.pass";
  /**
   * Key for the sa user of the cs database.
   */
  public static final String CS_DB_SA_USER = "bbconfig.cs.db.sa.user";
  public static final String CS_DB_SYSTEMUSER_PASS =
      "bbconfig.cs.db.systemuser.pass";

  /**
   * One directory key per area: courses, inst, internal, library, orgs and users. The
   * external-data keys further down cover the same areas except internal.
   */
  public static final String CS_DIRS_COURSES = "bbconfig.cs.dirs.courses";

  public static final String CS_DIRS_INST = "bbconfig.cs.dirs.inst";
  public static final String CS_DIRS_INTERNAL = "bbconfig.cs.dirs.internal";
  public static final String CS_DIRS_LIBRARY = "bbconfig.cs.dirs.library";
  public static final String CS_DIRS_ORGS = "bbconfig.cs.dirs.orgs";

  public static final String CS_DIRS_USERS = "bbconfig.cs.dirs.users";


  /**
   * The existing-docstore keys come in filegroup and tablespace sets, each with blob, index and
   * table entries. The existing-global set below has index and table entries but no blob.
   */
  public static final String CS_EXISTING_DOCSTORE_FILEGROUP_BLOB =
      "bbconfig.cs.existing.docstore.filegroup.blob";
  public static final String CS_EXISTING_DOCSTORE_FILEGROUP_INDEX =
      "bbconfig.cs.existing.docstore.filegroup.index";
  public static final String CS_EXISTING_DOCSTORE_FILEGROUP_TABLE =
      "bbconfig.cs.existing.docstore.filegroup.table";
  public static final String CS_EXISTING_DOCSTORE_NAME =
      "bbconfig.cs.existing.docstore.name";
  /**
   * The last segment is "privilegeduser" as one word. The password key two constants down is this
   * string plus ".pass".
   */
  public static final String CS_EXISTING_DOCSTORE_PRIVILEGED_USER =
      "bbconfig.cs.existing.docstore.privilegeduser";
  public static final String CS_EXISTING_DOCSTORE_PRIVILEGED_USER_PASS =
      "bbconfig.cs.existing.docstore.privilegeduser.pass";
  public static final String CS_EXISTING_DOCSTORE_TABLESPACE_BLOB =
      "bbconfig.cs.existing.docstore.tablespace.blob";
  public static final String CS_EXISTING_DOCSTORE_TABLESPACE_INDEX =
      "bbconfig.cs.existing.docstore.tablespace.index";
  public static final String CS_EXISTING_DOCSTORE_TABLESPACE_TABLE =
      "bbconfig.cs.existing.docstore.tablespace.table";

  /**
   * Together with CS_USE_EXISTING_INSTALL, the existing-global keys name the connection settings
   * (jdbcurl, user, privileged user and their passwords) for an existing installation.
   */
  public static final String CS_EXISTING_GLOBAL_FILEGROUP_INDEX =
      "bbconfig.cs.existing.global.filegroup.index";
  public static final String CS_EXISTING_GLOBAL_FILEGROUP_TABLE =
      "bbconfig.cs.existing.global.filegroup.table";
  public static final String CS_EXISTING_GLOBAL_JDBCURL =
      "bbconfig.cs.existing.global.jdbcurl";
  public static final String CS_EXISTING_GLOBAL_PRIVILEGED_USER =
      "bbconfig.cs.existing.global.privilegeduser";
  public static final String CS_EXISTING_GLOBAL_PRIVILEGED_USER_PASS =
      "bbconfig.cs.existing.global.privilegeduser.pass";
  public static final String CS_EXISTING_GLOBAL_TABLESPACE_INDEX =
      "bbconfig.cs.existing.global.tablespace.index";
  public static final String CS_EXISTING_GLOBAL_TABLESPACE_TABLE =
      "bbconfig.cs.existing.global.tablespace.table";
  public static final String CS_EXISTING_GLOBAL_USER =
      "bbconfig.cs.existing.global.user";
  public static final String CS_EXISTING_GLOBAL_USER_PASS =
      "bbconfig.cs.existing.global.user.pass";

  /**
   * These external-data keys map one to one onto the CS_DIRS keys above, minus internal.
   */
  public static final String CS_EXTERNAL_DATA_COURSES =
      "bbconfig.cs.external.data.courses";
  public static final String CS_EXTERNAL_DATA_INST =
      "bbconfig.cs.external.data.inst";
  public static final String CS_EXTERNAL_DATA_LIBRARY =
      "bbconfig.cs.external.data.library";
  public static final String CS_EXTERNAL_DATA_ORGS =
      "bbconfig.cs.external.data.orgs";
  public static final String CS_EXTERNAL_DATA_USERS =
      "bbconfig.cs.external.data.users";
  public static final String CS_EXTERNAL_STORAGE_LOCATION =
      "bbconfig.cs.external.storage.location";
  /**
   * Keys for the notification delay and the report frequency and offset. No unit is given for any
   * of them here.
   */
  public static final String CS_NOTIFICATION_DELAY =
      "bbconfig.cs.notification.delay";
  public static final String CS_REPORT_FREQUENCY =
      "bbconfig.cs.report.frequency";
  public static final String CS_REPORT_OFFSET = "bbconfig.cs.report.offset";
  public static final String CS_USE_EXISTING_INSTALL =
      "bbconfig.cs.use.existing.install";
  public static final String CS_VIRTUAL_SERVER_NAME =
      "bbconfig.cs.virtual.server.name";
  public static final String CS_PRINCIPAL_LOCATION =
      "bbconfig.cs.principal.location";

  /**
   * The admin, instance and stats pools each have init, max and min size keys. Only the instance
   * and stats groups also have a timeout key.
   */
  public static final String DATABASE_ADMIN_INITPOOLSIZE =
      "bbconfig.database.admin.initpoolsize";
  public static final String DATABASE_ADMIN_MAXPOOLSIZE =
      "bbconfig.database.admin.maxpoolsize";
  public static final String DATABASE_ADMIN_MINPOOLSIZE =
      "bbconfig.database.admin.minpoolsize";
  public static final String DATABASE_ADMIN_NAME =
      "bbconfig.database.admin.name";
  public static final String DATABASE_ADMIN_PASSWORD =
      "bbconfig.database.admin.password";
  public static final String DATABASE_DATADIR = "bbconfig.database.datadir";
  public static final String DATABASE_DATADIR_WIN =
      "bbconfig.database.datadir.win";
  public static final String DATABASE_IDENTIFIER =
      "bbconfig.database.identifier";
  /**
   * The last segment names the database type the setting applies to: indexdir is for Oracle, and
   * logdir two entries below is for MS SQL.
   */
  public static final String DATABASE_INDEXDIR_ORACLE =
      "bbconfig.database.indexdir.oracle";
  public static final String DATABASE_INSTANCE_DEFAULTROWPREFETCH =
      "bbconfig.database.instance.defaultrowprefetch";
  public static final String DATABASE_INSTANCE_INITPOOLSIZE =
      "bbconfig.database.instance.initpoolsize";
  public static final String DATABASE_INSTANCE_MAXPOOLSIZE =
      "bbconfig.database.instance.maxpoolsize";
  public static final String DATABASE_INSTANCE_MINPOOLSIZE =
      "bbconfig.database.instance.minpoolsize";
  public static final String DATABASE_INSTANCE_STATEMENTCACHE_SIZE =
      "bbconfig.database.instance.statementcache.size";
  public static final String DATABASE_INSTANCE_TIMEOUT =
      "bbconfig.database.instance.timeout";
  public static final String DATABASE_LOGDIR_MSSQL =
      "bbconfig.database.logdir.mssql";
  public static final String DATABASE_SERVER_FULLHOSTNAME =
      "bbconfig.database.server.fullhostname";
  public static final String DATABASE_SERVER_INSTANCENAME =
      "bbconfig.database.server.instancename";
  public static final String DATABASE_SERVER_INSTANCENAMETYPE_ORACLE =
      "bbconfig.database.server.instancenametype.oracle";
  public static final String DATABASE_SERVER_NAME =
      "bbconfig.database.server.name";
  public static final String DATABASE_SERVER_PORTNUMBER =
      "bbconfig.database.server.portnumber";
  public static final String DATABASE_SERVER_SYSTEMUSERPASSWORD =
      "bbconfig.database.server.systemuserpassword";
  public static final String DATABASE_STATS_INITPOOLSIZE =
      "bbconfig.database.stats.initpoolsize";
  public static final String DATABASE_STATS_MAXPOOLSIZE =
      "bbconfig.database.stats.maxpoolsize";
  public static final String DATABASE_STATS_MINPOOLSIZE =
      "bbconfig.database.stats.minpoolsize";
  public static final String DATABASE_STATS_SERVER_NAME =
      "bbconfig.database.stats.server.name";
  public static final String DATABASE_STATS_TIMEOUT =
      "bbconfig.database.stats.timeout";
  /**
   * DATABASE_TYPE_ORACLE_TNS is this key with ".oracle.tns" appended. The two are separate
   * settings, and reading one does not read the other.
   */
  public static final String DATABASE_TYPE = "bbconfig.database.type";
  public static final String DATABASE_TYPE_ORACLE_TNS =
      "bbconfig.database.type.oracle.tns";
  /**
   * Despite the DATABASE_ prefix, the value is the "antargs." key and equals
   * ANTARGS_DEFAULT_VI_DB_NAME exactly.
   */
  public static final String DATABASE_VI_DB_NAME =
      "antargs.default.vi.db.name";
  /**
   * "antargs.default.vi.db.password" is held by four constants: ANTARGS_DEFAULT_VI_DB_PASSWORD,
   * this one, DEFAULT_VI_DB_PASSWORD and VI_DB_PASSWORD.
   */
  public static final String DATABASE_VI_DB_PASSWORD =
      "antargs.default.vi.db.password";

  /**
   * Default database host, port, user and password keys. Each holds a key name, not a credential.
   */
  public static final String DB_DEFAULT_DBHOST = "bbconfig.db.default.dbhost";

  public static final String DB_DEFAULT_DBPASS = "bbconfig.db.default.dbpass";
  public static final String DB_DEFAULT_DBPORT = "bbconfig.db.default.dbport";
  /**
   * Default database SID.
   */
  public static final String DB_DEFAULT_DBSID = "bbconfig.db.default.sid";
  /**
   * DB_DEFAULT_DBSID above ends in ".sid", not ".dbsid" like the pattern of its siblings, so these
   * keys cannot be derived from the constant names.
   */
  public static final String DB_DEFAULT_DBUSER = "bbconfig.db.default.dbuser";


  /**
   * Oracle Portal Password for Content Database.
   */
  public static final String DEFAULT_VI_DB_PASSWORD =
      "antargs.default.vi.db.password";
  /**
   * Oracle Portal Password for Reporting Database.
   */
  public static final String DEFAULT_VI_STATS_DB_PASSWORD =
      "antargs.default.vi.stats.db.password";

  /**
   * Some keys use underscores inside a segment ("bitbucket_address", "grade_threshold",
   * "http_connector", "pool_size", "seconds_to_wait"), so dots and underscores in the literals
   * must be kept as written.
   */
  public static final String EMAIL_BITBUCKET_ADDRESS =
      "bbconfig.email.bitbucket_address";

  public static final String EMAIL_DEBUG = "bbconfig.email.debug";
  public static final String EMAIL_ENCODING_LOCALE =
      "bbconfig.email.encoding.locale";
  public static final String EMAIL_MAX_RECIPIENTS_SENDEMAIL_PAGE =
      "bbconfig.email.max.recipients.sendemail.page";

  /**
   * The key has an "all" segment that the constant name leaves out.
   */
  public static final String EWS_RULES_REFRESH_TIME =
      "bbconfig.ews.all.rules.refresh.time";

  public static final String FILEUPLOAD_ENABLE_XSS =
      "bbconfig.fileupload.enable.xss";

  public static final String GRADECENTER_CACHE_GRADE_THRESHOLD =
      "bbconfig.gradecenter.cache.grade_threshold";
  /**
   * Separate from WEBSERVER_COMPRESSION further down; the two keys are distinct strings.
   */
  public static final String HTTP_CONNECTOR_COMPRESSION =
      "bbconfig.http_connector.compression";
  /**
   * The institution keys city, country, name, state, type and zip share the "bbconfig.inst."
   * prefix.
   */
  public static final String INST_CITY = "bbconfig.inst.city";
  public static final String INST_COUNTRY = "bbconfig.inst.country";
  public static final String INST_NAME = "bbconfig.inst.name";
  public static final String INST_STATE = "bbconfig.inst.state";
  public static final String INST_TYPE = "bbconfig.inst.type";
  public static final String INST_ZIP = "bbconfig.inst.zip";

  public static final String JAVA_HOME =
      "bbconfig.java.home";
  public static final String JAVA_HOME_WIN =
      "bbconfig.java.home.win";

  public static final String JK_CONNECTOR_POOL_SIZE =
      "bbconfig.jk_connector.pool_size";

  public static final String JVM_OPTIONS_EXTRA_TOMCAT =
      "bbconfig.jvm.options.extra.tomcat";

  /**
   * Holds only the name of the setting. No key material is stored in this class.
   */
  public static final String LANTRONIX_ENCRYPTION_KEY =
      "bbconfig.lantronix.encryption.key";

  public static final String LIBRARY_VERSION =
      "bbconfig.library.version";

  /**
   * Under the "antargs." prefix, unlike most keys here.
   */
  public static final String LICENSEFILE_PATH =
      "antargs.licensefile.path";

  /**
   * The key reads "logging.logjspbreadcrumb" and does not follow the constant name.
   */
  public static final String LOG_JSP_BREADCRUMB =
      "bbconfig.logging.logjspbreadcrumb";
  /**
   * The heap and stack size keys for the servlet container are read on their own; nothing here
   * checks that the minimum heap is below the maximum.
   */
  public static final String MAX_HEAPSIZE_TOMCAT =
      "bbconfig.max.heapsize.tomcat";
  public static final String MAX_STACKSIZE_TOMCAT =
      "bbconfig.max.stacksize.tomcat";
  public static final String MIN_HEAPSIZE_TOMCAT =
      "bbconfig.min.heapsize.tomcat";

  /**
   * Modified and restart dates are stored under separate keys; no date format is fixed here.
   */
  public static final String MODIFIED_DATE = "bbconfig.modified.date";

  public static final String OPTIM_HOST = "bbconfig.optim.host";

  public static final String OPTIM_PORT = "bbconfig.optim.port";

  /**
   * Oracle Client Driver Type for Oracle Databases.
   */
  public static final String ORACLE_CLIENT_DRIVERTYPE =
      "bbconfig.oracle.client.drivertype";

  /**
   * These are names of settings that hold separators, not the separators themselves.
   */
  public static final String OS_FILE_SEPARATOR = "bbconfig.os.file.separator";
  public static final String OS_PATH_SEPARATOR = "bbconfig.os.path.separator";

  public static final String PERL_TRACELEVEL = "bbconfig.perl.tracelevel";

  /**
   * 64bit or 32bit for Platform.
   */
  public static final String PLATFORM_64BIT = "bbconfig.platform.64bit";
  /**
   * SO Suffix for shared library directories.
   */
  public static final String PLATFORM_LIBDIR = "bbconfig.platform.libdir";
  /**
   * Pleasewait settings.
   */
  public static final String PLEASEWAIT_SECONDS_TO_WAIT =
      "bbconfig.pleasewait.seconds_to_wait";

  /**
   * The thread pool size key uses dotted segments ("threadpool.size"), while the wait key above
   * uses underscores.
   */
  public static final String PLEASEWAIT_THREADPOOL_SIZE =
      "bbconfig.pleasewait.threadpool.size";

  public static final String PROXY_SERVER_SOCKET_TIMEOUT =
      "bbconfig.proxy.server.socket.timeout";

  /**
   * The only key in the class with neither the "bbconfig." nor the "antargs." prefix.
   */
  public static final String REQUIRED_JAVA_VERSION =
      "required.java.version";

  public static final String RESTART_DATE = "bbconfig.restart.date";

  public static final String SECURITY_PROVIDER =
      "bbconfig.security.provider";

  /**
   * Several SERVER_ keys keep camel case in their last segment (privPlan, readerID, secretKey,
   * tenderCategory, tenderFlag, tenderNumber). Java string comparison is case-sensitive, so the
   * case must be kept.
   */
  public static final String SERVER_HOST =
      "bbconfig.server.host";

  public static final String SERVER_MAINCLASS =
      "bbconfig.server.mainclass";

  public static final String SERVER_PORT =
      "bbconfig.server.port";

  public static final String SERVER_PRIVPLAN =
      "bbconfig.server.privPlan";

  public static final String SERVER_READERID =
      "bbconfig.server.readerID";

  /**
   * Only the name of the setting; the secret value is not held here.
   */
  public static final String SERVER_SECRETKEY =
      "bbconfig.server.secretKey";

  /**
   * Windows-only service account, password, start type and service name keys for the server.
   */
  public static final String SERVER_SERVICE_ACCOUNT_WIN =
      "bbconfig.server.service.account.win";

  public static final String SERVER_SERVICE_PASSWORD_WIN =
      "bbconfig.server.service.password.win";

  public static final String SERVER_SERVICE_STARTTYPE_WIN =
      "bbconfig.server.service.starttype.win";

  public static final String SERVER_SERVICENAME_WIN =
      "bbconfig.server.servicename.win";

  public static final String SERVER_TENDERCATEGORY =
      "bbconfig.server.tenderCategory";

  public static final String SERVER_TENDERFLAG =
      "bbconfig.server.tenderFlag";

  public static final String SERVER_TENDERNUMBER =
      "bbconfig.server.tenderNumber";

  public static final String SERVER_TYPE =
      "bbconfig.server.type";

  /**
   * SMTP Server Connection Type setting.
   */
  public static final String SMTPSERVER_CONNECTIONTYPE =
      "bbconfig.smtpserver.connectiontype";
  /**
   * SMTP Server host name.
   */
  public static final String SMTPSERVER_HOSTNAME =
      "bbconfig.smtpserver.hostname";

  /**
   * SMTP limits on recipients per message and on header length. The send-email page limit has its
   * own key, EMAIL_MAX_RECIPIENTS_SENDEMAIL_PAGE.
   */
  public static final String SMTPSERVER_MAX_RECIPIENTS_PER_MESSAGE =
      "bbconfig.smtpserver.max.recipients.per.message";

  public static final String SMTPSERVER_MAXHEADERLENGTH =
      "bbconfig.smtpserver.maxheaderlength";

  /**
   * Setting for Tomcat Cluster enabling.
   */
  public static final String TOMCAT_CLUSTER_ENABLE =
      "bbconfig.tomcat.cluster.enable";

  public static final String TOMCAT_HTTP_ENABLE =
      "bbconfig.tomcat.http.enable";


  /**
   * Keys for the Unix web server process settings: keep-alive, timeout, client and request limits,
   * and spare and start server counts.
   */
  public static final String UNIX_HTTPD_KEEPALIVE =
      "bbconfig.unix.httpd.keepalive";
  public static final String UNIX_HTTPD_KEEPALIVETIMEOUT =
      "bbconfig.unix.httpd.keepalivetimeout";
  public static final String UNIX_HTTPD_MAXCLIENTS =
      "bbconfig.unix.httpd.maxclients";
  public static final String UNIX_HTTPD_MAXREQUESTSPERCHILD =
      "bbconfig.unix.httpd.maxrequestsperchild";
  public static final String UNIX_HTTPD_MAXSPARESERVERS =
      "bbconfig.unix.httpd.maxspareservers";
  public static final String UNIX_HTTPD_MINSPARESERVERS =
      "bbconfig.unix.httpd.minspareservers";
  public static final String UNIX_HTTPD_STARTSERVERS =
      "bbconfig.unix.httpd.startservers";

  public static final String UNIX_USERNAME =
      "bbconfig.unix.username";

  /**
   * The allow list and the mode of the URL filter are separate keys.
   */
  public static final String URL_FILTER_ALLOW =
      "bbconfig.url.filter.allow";
  public static final String URL_FILTER_MODE =
      "bbconfig.url.filter.mode";

  /**
   * Default users administrator password in plain text (clear).
   */
  public static final String USERS_ADMINISTRATOR_PASSWORD =
      "antargs.default.users.administrator.password";
  /**
   * Default users administrator password in MD5 encryption.
   */
  public static final String USERS_ADMINISTRATOR_PASSWORD_MD5 =
      "antargs.default.users.administrator.password.md5";
  /**
   * Default users GUEST password in plain text (clear).
   */
  public static final String USERS_GUEST_PASSWORD =
      "antargs.default.users.guest.password";
  /**
   * Default users GUEST password in MD5 encryption.
   */
  public static final String USERS_GUEST_PASSWORD_MD5 =
      "antargs.default.users.guest.password.md5";
  /**
   * The default integration user password in plain text (clear).
   */
  public static final String USERS_INTEGRATION_PASSWORD =
      "antargs.default.users.integration.password";
  /**
   * The default password for the integration user in MD5 encryption.
   */
  public static final String USERS_INTEGRATION_PASSWORD_MD5 =
      "antargs.default.users.integration.password.md5";
  /**
   * The default rootAdmin password in plain text (clear).
   */
  public static final String USERS_ROOTADMIN_PASSWORD =
      "antargs.default.users.rootadmin.password";
  /**
   * The default password for the RootAdmin in MD5 encryption.
   */
  public static final String USERS_ROOTADMIN_PASSWORD_MD5 =
      "antargs.default.users.rootadmin.password.md5";
  /**
   * # Blackboard Version Number.
   */
  public static final String VERSION_NUMBER = "bbconfig.version.number";

  /**
   * # bbportal user password (same as default.vi.db.password).
   */
  public static final String VI_DB_PASSWORD = "antargs.default.vi.db.password";

  /**
   * vi report user password (Content System).
   */
  public static final String VI_REPORT_USER_PASSWORD =
      "antargs.default.vi.report.user.password";

  /**
   * "antargs.default.vi.stats.db.password" is held by three constants: this one,
   * ANTARGS_DEFAULT_VI_STATS_DB_PASSWORD and DEFAULT_VI_STATS_DB_PASSWORD.
   */
  public static final String VI_STATS_DB_PASSWORD =
      "antargs.default.vi.stats.db.password";

  /**
   * The compression switch, level and size bounds are independent keys; nothing here checks the
   * min size against the max.
   */
  public static final String WEBSERVER_COMPRESSION =
      "bbconfig.webserver.compression";
  public static final String WEBSERVER_COMPRESSION_LEVEL =
      "bbconfig.webserver.compression.level";
  public static final String WEBSERVER_COMPRESSION_MAX_FILESIZE =
      "bbconfig.webserver.compression.max.filesize";
  /**
   * This key is the MAX_FILESIZE key with ".mem" appended, so the two are distinct settings.
   */
  public static final String WEBSERVER_COMPRESSION_MAX_FILESIZE_MEM =
      "bbconfig.webserver.compression.max.filesize.mem";
  public static final String WEBSERVER_COMPRESSION_MIN_FILESIZE =
      "bbconfig.webserver.compression.min.filesize";

  /**
   * Web server host, outbound proxy URL, port and site name keys, separate from the APPSERVER_
   * host and port keys.
   */
  public static final String WEBSERVER_FULLHOSTNAME =
      "bbconfig.webserver.fullhostname";
  public static final String WEBSERVER_OUTBOUNDPROXY_URL =
      "bbconfig.webserver.outboundproxy.url";
  public static final String WEBSERVER_PORTNUMBER =
      "bbconfig.webserver.portnumber";
  public static final String WEBSERVER_WEBSITE_NAME =
      "bbconfig.webserver.website.name"; 
  
  /**
   * The remote-admin keys name a server group, a local IP address and a list of allowed IP
   * addresses. Their literals must be used exactly as written.
   */
  public static final String XYTHOSREMOTEADMIN_XYTHOS_SERVERGROUP =
      "bbconfig.xythosremoteadmin.xythos.servergroup";
  
  public static final String XYTHOSREMOTEADMIN_LOCAL_IPADDRESS =
      "bbconfig.xythosremoteadmin.local.ip.adddress";
  public static final String XYTHOSREMOTEADMIN_ALLOW_IPADDRESSES =
      "bbconfig.xythosremoteadmin.allow.ip.adddresses";
  

  /**
   * Default encoding when retrieving properties.
   */
  public static final String ENCODING = "UTF-8";
  /**
   * Environment variable for the push update tool.
   */
  public static final String PUSHUPDATETOOL_ENV_VARIABLE = "BB_RUNNING_PUSHUPDATETOOL";
}
