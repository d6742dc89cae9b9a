/*
 * Splits a leading HTML comment off a content body and keeps its inner text as an external id.
 */
package blackboard.platform.proxytool;

public class ContentBodyTextHelper {

    public ContentBodyTextHelper(String fullBody) {
        int endOfExternal = fullBody.indexOf("-->");
        // The id needs at least three characters: "<!--abc-->text" gives id "abc" and body "text".
        if (endOfExternal > 6 && fullBody.indexOf("<!--") == 0) {
            extId = fullBody.substring(4, endOfExternal);
            body = fullBody.substring(endOfExternal+3);
        } else {
            extId = "";
            body = fullBody;
        }
    }

    public String getExtId() {
        return extId;
    }

    public String getBody() {
        return body;
    }

    private String extId;
    private String body;

}
