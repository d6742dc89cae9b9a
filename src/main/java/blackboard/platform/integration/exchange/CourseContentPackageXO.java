/*
 * Pairs an input stream with a package name. The stream is held as given and is neither read nor
 * closed here, so its owner must manage it.
 */
package blackboard.platform.integration.exchange;

import java.io.InputStream;

public class CourseContentPackageXO {

    private final InputStream _inputStream;
    private final String _packageName;

    public CourseContentPackageXO(InputStream is, String packageName) {
        _inputStream = is;
        _packageName = packageName;
    }

    public InputStream getInputStream() {
        return _inputStream;
    }

    public String getPackageName() {
        return _packageName;
    }
}
