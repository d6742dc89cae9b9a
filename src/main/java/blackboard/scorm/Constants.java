/*
 * Holds two string constants, a plugin company and a plugin name, shared statically.
 */
package blackboard.scorm;

public class Constants {
    public static final String PLUGIN_COMPANY = "bb";
    public static final String PLUGIN_NAME = "cntplayer";
}
