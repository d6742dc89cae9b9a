package blackboard.base;

/**
 * Represents a version number for a type of app.
 */
public class AppVersion {
	
	/**
	 * The appId column in the version table to use for BB5 apps
	 */
	public static final String BB5_APP_NAME = "bb5";
	
	/**
	 * The platform column in the version table to use for Oracle databases
	 */
	public static final String ORACLE_DB_TYPE = "oracle";
	
	/**
	 * The platform column for the version table to use for SQL Server databases
	 */
	public static final String SQLSERVER_DB_TYPE = "sqlserver";
	
	/**
	 * The platform column for the version table to use for MySQL databases
	 */
	public static final String MYSQL_DB_TYPE = "mysql";
	
	/**
	 * All three values are final and set only by the constructor. None of them is checked, so any
	 * of them may be null.
	 */
	private final String _appName;
	private final String _type;
	private final String _versionNum;
	
	public AppVersion(String appName, String type, String versionNum) {
		_appName = appName;
		_type = type;
		_versionNum = versionNum;
	}
	
	/**
	 * Returns the app name unique value with which to identify the app (i.e., the value
	 * stored in the appId column of the version table).
	 * 
	 * @return The app name
	 */
	public String getAppName() {
		return _appName;
	}
	
	/**
	 * Gets the type of app being represented. This value is optional and can be null
	 * if a single type of an app is being stored in the version table. This is used
	 * by the app framework for database apps and will correspond to the platform
	 * being used (i.e., Oracle or SQL Server).
	 * 
	 * @return The app type or null if none
	 */
	public String getType() {
		return _type;
	}
	
	/**
	 * Gets the version number of the currently-used app.
	 * 
	 * @return The current version number
	 */
	public String getVersionNum() {
		return _versionNum;
	}
	
	@Override
	public String toString() {
		// A null type prints as the text null. For example, app "bb5" with no type and version "2"
		// gives "bb5:null:2".
		return getAppName() + ":" + getType() + ":" + getVersionNum();
	}
}
