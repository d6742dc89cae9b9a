package blackboard.util;

import blackboard.platform.intl.BundleManagerFactory;
import blackboard.text.html.EmbeddedObject;

import java.util.regex.Pattern;

/**
 * Pattern for finding artifacts, and utility methods for outputting artifacts.
 *
 */
public class ArtifactUtil {
  /** String used to surround artifacts */
  public static final String BB_ARTIFACT_TAG = "bb_artifact";
  public static final String ARTIFACT_FILE_ID = "file_id";
  public static final String ARTIFACT_TYPE = "type";
  public static final String ARTIFACT_CSS_CLASS = "embedded_artifact_name";
  private static String ARTIFACT_HTML_STYLE = "border:none;border-left:3px solid #657CA3;border-bottom:1px solid #657CA3;background:#ffffff;padding:1px 4px; color:#233759; font-size:90%;";

  /**
   * Pattern to find artifacts.
   *
   */
  public static final Pattern ARTIFACT_PATTERN = Pattern.compile("(<\\s*a\\s*[^>]+bbcswebdav/xid-(\\w+)\"[^>]*>([^<]+)</a>)", Pattern.CASE_INSENSITIVE);

  /**
   * Pattern to find 9.0 era artifacts.
   *
   */
  public static final Pattern ARTIFACT_90_ID_PATTERN = Pattern.compile("(<\\s*input\\s*[^>]*\\sid\\s*=\\s*\"artifact_(\\w+)\"[^>]*>)", Pattern.CASE_INSENSITIVE);
  /**
   * Group 2 is the value attribute's text after its first colon, up to the closing quote.
   */
  public static final Pattern ARTIFACT_90_NAME_PATTERN = Pattern.compile("(<\\s*input\\s*[^>]*\\svalue\\s*=\"[^:]+:([^\"]+)\"[^>]*>)", Pattern.CASE_INSENSITIVE);
  /**
   * Group 2 is the id suffix after metadataArtifact_, as written by the metadata getEmbeddedHtml.
   */
  public static final Pattern METADATA_ARTIFACT_PATTERN = Pattern.compile("(<\\s*input[^>]*\\sid\\s*=\\s*\"metadataArtifact_(.*?)\".*?>)",Pattern.CASE_INSENSITIVE);

  /** Pattern to find external document artifacts */
  public static final Pattern EMBEDDED_ARTIFACT_PATTERN = Pattern.compile("(<\\s*a\\s*[^>]+bbcswebdav/xid-(\\w+)\"[^>]*artifacttype=\"(\\w+)\"[^<]+</a>)", Pattern.CASE_INSENSITIVE);

  /**
   * Pattern that identifies file URLs
   */
  public static final Pattern GENERIC_WEBDAV_PATTERN = Pattern.compile(
      "<\\s*(a|img|embed|param|object)[^>]+bbcswebdav/([^-]+-([^\"]+))\"[^>]*>", Pattern.CASE_INSENSITIVE);

  /**
   * Get the html for embedding an artifact.
   * @param strLinkName display name for artifact
   * @param strArtifactFileId File id of artifact
   * @param buffer buffer to append to, or null for a new one
   * @return embedded message
   */
  public static StringBuffer getEmbeddedHtml(String strLinkName, String strArtifactFileId, StringBuffer buffer) {
	  // A given buffer is appended to and returned itself; null starts a fresh one.
	  StringBuffer stringBuffer = buffer;
	  if(stringBuffer == null)
		  stringBuffer = new StringBuffer();
    // properly HTML-encode artifact name before rendering in input tag
    if (StringUtil.notEmpty(strLinkName) && StringUtil.notEmpty(strArtifactFileId))
    {
      String strName = TextFormat.escape(strLinkName);
      String strDisplayValue = BundleManagerFactory.getInstance().getBundle("js_wysiwyg").getString("artifact.name") + " " + strName;
      // Measured after escaping, so the size attribute matches the escaped text's character count.
      int length = strDisplayValue.length();
      stringBuffer.append(" <input ");
      EmbeddedObject.add("class", ARTIFACT_CSS_CLASS, stringBuffer);
      // ARTIFACT_90_ID_PATTERN reads this id back, capturing the file id when it is all word
      // characters.
      EmbeddedObject.add("id", "artifact_" + strArtifactFileId, stringBuffer);
      EmbeddedObject.add("disabled", "true", stringBuffer);
      EmbeddedObject.add("size", String.valueOf(length), stringBuffer);
      EmbeddedObject.add("value", strDisplayValue, stringBuffer);
      EmbeddedObject.add("style", ARTIFACT_HTML_STYLE, stringBuffer);
      stringBuffer.append("/>");
    }
    // If the name or the file id is empty, nothing is appended.
    return stringBuffer;
  }

  /**
   * Get the html for embedding a metadata artifact.
   * @param metadataPickerArtifactValue metadata picker artifact value
   * @param buffer buffer to append to, or null for a new one
   * @return embedded message
   */
  public static StringBuffer getEmbeddedHtml(StringBuilder metadataPickerArtifactValue, StringBuffer buffer) {
	  StringBuffer stringBuffer = buffer;
	  if(stringBuffer == null)
		  stringBuffer = new StringBuffer();
      String strName = "Metadata";
      String strDisplayValue = strName;
      // The label is a fixed literal, so size is always 8.
      int length = strDisplayValue.length();
      stringBuffer.append(" <input ");
      EmbeddedObject.add("class", ARTIFACT_CSS_CLASS, stringBuffer);
      // metadataPickerArtifactValue must not be null; its text is the id suffix
      // METADATA_ARTIFACT_PATTERN captures.
      EmbeddedObject.add("id", "metadataArtifact_" + metadataPickerArtifactValue.toString(), stringBuffer);
      EmbeddedObject.add("disabled", "true", stringBuffer);
      EmbeddedObject.add("size", String.valueOf(length), stringBuffer);
      EmbeddedObject.add("value", strDisplayValue, stringBuffer);
      EmbeddedObject.add("style", ARTIFACT_HTML_STYLE, stringBuffer);
      stringBuffer.append("/>");
    return stringBuffer;
  }

}
