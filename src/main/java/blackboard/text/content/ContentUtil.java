package blackboard.text.content;

import blackboard.base.BbEnum;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseContentFileManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.text.html.EmbeddedAudio;
import blackboard.text.html.EmbeddedFlash;
import blackboard.text.html.EmbeddedImage;
import blackboard.text.html.EmbeddedMovie;
import blackboard.text.html.EmbeddedObject;
import blackboard.text.html.EmbeddedQuicktime;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentUtil {

    // File types for enhanced toolbox
    // Add new file types here
    private static final String extsAuth[] = {"doc", "ppt", "pps"};
    private static final String extsVideo[] = {"avi", "mpg", "mpeg", "wmv", "asf", "wma", "mpe"};
    private static final String extsVideoQT[] = {"qt", "mov", "moov", "movie"};
    private static final String extsAudio[] = {"aif", "aiff", "au", "mp3", "ra", "ram", "rm", "wav"};
    private static final String extsImage[] = {"png", "gif", "jpg", "jpeg"};
    private static final String extsFlash[] = {"swa", "swf"};
    private static final String extsPackage[] = {"zip"};

    // file types for Enterprise Content
    private static final String extsEBVideo[] = {"ev", "ev2"};
    private static final String extsEBAud[] = {"ea", "ea2"};

    private static final String extsHTML[] = {"html", "htm"};

    /**
     * These are mutable copies of the arrays above and are public, so any change a caller makes
     * alters file-type detection everywhere.
     */
    public static final List<String> alExtsAuth = new ArrayList<String>(Arrays.asList(extsAuth));
    public static final List<String> alExtsVideo = new ArrayList<String>(Arrays.asList(extsVideo));
    public static final List<String> alExtsVideoQT = new ArrayList<String>(Arrays.asList(extsVideoQT));
    public static final List<String> alExtsAudio = new ArrayList<String>(Arrays.asList(extsAudio));
    public static final List<String> alExtsImage = new ArrayList<String>(Arrays.asList(extsImage));
    public static final List<String> alExtsFlash = new ArrayList<String>(Arrays.asList(extsFlash));
    public static final List<String> alExtsPackage = new ArrayList<String>(Arrays.asList(extsPackage));

    public static final List<String> alExtsEBVideo = new ArrayList<String>(Arrays.asList(extsEBVideo));
    public static final List<String> alExtsEBAudio = new ArrayList<String>(Arrays.asList(extsEBAud));
    public static final List<String> alExtsHTML = new ArrayList<String>(Arrays.asList(extsHTML));

    // common strings
    public static final String EMBED_URL_TO_RESOLVE = "@X@EmbeddedFile.location@X@";
    public static final String EMBED_DIR = "embedded";

    // Find extensions in a file
    private static final String strFileExt = "\\.(\\w+)";
    public static final Pattern patternFileExt = Pattern.compile(strFileExt);

    // find a source attribute inside a tag
    private static final String strSRCPattern = "<[^>]*?src=[\"|']{1}([^\"']+)[^<]*?>";
    public static final Pattern patternSRC = Pattern.compile(strSRCPattern, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    // find PARAMs that would imply linking to a file from the Page Builder HTML Page
    static final String strParamPattern = "<PARAM NAME=[\"|']?(FileName|Movie|EVFileName|SOUNDFILENAME)[\"|']?.*?VALUE=[\"|']?(.*?)[\"|'|>]";
    public static final Pattern patternParam = Pattern.compile(strParamPattern, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    // find using file_id(....) field.
    static final String strFindFiles = "@X@file_id\\((.+?)\\)@X@";
    public static final Pattern patternFindFiles = Pattern.compile(strFindFiles);

    /**
     * Perform a safe file move, with special care taken to deal with file name collisions. The destination file name
     * passed into this method is not necessarily the name that will be used for the final file. The final file
     * name used will be returned by this method.<br>
     * <br>
     * Note that this does not rename the file (fileDest.renameTo), it actually moves the file using
     * FileUtil.moveFile to its new location.
     *
     * @param fileSrc The file to move to fileDest. The fileSrc must exist.
     * @param fileDest The proposed filename with path for the source file.
     * @return The actual filename with path that the source file was moved to.
     * @throws IOException if the file could not be moved
     */
    public static File doSafeFileMove(File fileSrc, File fileDest) throws IOException {

        File fileToReturn = fileDest;

        String fileName = fileDest.getName();
        File fileDestParent = new File(fileDest.getParent());

        // A non-null result means a file whose encoded name matches this one already exists in the
        // parent folder.
        String strEncodedDestFilename = FileUtil.findEncodedFileName(fileDestParent, fileName);
        // When there is no collision, the stored name is the encoded form of the requested name,
        // so the returned File can differ from fileDest even then.
        if (strEncodedDestFilename == null) {
            strEncodedDestFilename = FileUtil.encodeFileName(fileName);
            fileToReturn = new File(fileDestParent, strEncodedDestFilename);
        } else {
            // try to find another file name that can be used to move the file to
            int i = 1;

            String newFileName = fileName;
            // 46 is the character code of '.', so this finds the last dot and keeps any earlier
            // dots inside the stub.
            int dotPos = fileName.lastIndexOf(46);
            if (dotPos == -1) {
                dotPos = fileName.length();
            }
            if (dotPos > -1) {
                String fileStub = fileName.substring(0, dotPos);
                String fileExt = fileName.substring(dotPos);

                // Numbered candidates are tried until none collides in the destination folder. For
                // "notes.txt" the tries are "notes_1.txt", "notes_2.txt" and so on. The counter is
                // not reset between tries, so the suffix only grows.
                while (strEncodedDestFilename != null) {
                    newFileName = fileStub + "_" + String.valueOf(i) + fileExt;
                    strEncodedDestFilename = FileUtil.findEncodedFileName(fileDestParent, newFileName);
                    fileName = newFileName;
                    i++;
                }
                strEncodedDestFilename = FileUtil.encodeFileName(newFileName);
                fileToReturn = new File(fileDestParent, strEncodedDestFilename);
            }
        }
        // The move goes to the computed target, and callers must use the returned File rather than
        // fileDest to find the moved file.
        FileUtil.moveFile(fileSrc, fileToReturn);
        return fileToReturn;
    }

    /**
     * Test to see if the file name passed in is a valid extension for the enhanced toolbox.
     *
     * @param strFileName the file name to check
     * @return true if the extension is valid, false if not.
     */
    public static boolean isValidContentForEmbed(String strFileName) {
        // Check if the file extensions are valid for Enhanced Toolbox
        Matcher mFileExt = patternFileExt.matcher(strFileName);
        int dotPos = strFileName.lastIndexOf('.');
        // The search starts at the last dot and the extension is lowercased, as in _getFileType: for
        // "a.b.MP3" the checked extension is "mp3".
        if ((dotPos != -1) && mFileExt.find(dotPos)) {
            String strExtension = mFileExt.group(1).toLowerCase();
            // Package, HTML and office document extensions are left out on purpose, so only media
            // and image types count as embeddable here.
            if ((alExtsVideo.contains(strExtension))
                    || (alExtsVideoQT.contains(strExtension))
                    || (alExtsAudio.contains(strExtension))
                    || (alExtsImage.contains(strExtension))
                    || (alExtsFlash.contains(strExtension))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Test to see if the file type passed in is valid for the enhanced toolbox.
     *
     * @param _fileType the file type to check
     * @return true if this is valid, false if not.
     */
    public static boolean isValidContentForEmbed(FileType _fileType) {
        // This keeps the same set of types as the string overload; FileType values are shared
        // constants, so comparing them with == is enough.
        if ((_fileType == ContentUtil.FileType.VIDEO) ||
                (_fileType == ContentUtil.FileType.VIDEO_QT) ||
                (_fileType == ContentUtil.FileType.AUDIO) ||
                (_fileType == ContentUtil.FileType.FLASH) ||
                (_fileType == ContentUtil.FileType.IMAGE)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Searches through a file name, and returns the file extension, if any, <i>including the dot</i>. For
     * example, an argument of "Code\test.Example.JAVA" would yield ".java". Will always return lower cased
     * characters. If no extension is found an empty string is returned.
     * <p>
     * If there is no extension in the file name given, this method will lookup the resource in the content service,
     * and if found, will use the base name on the service to determine its extension.
     *
     * @param fileName The file name with path to inspect for file extension.
     * @return String The file extension found, or empty string if none was found.
     */
    public static String getFileExtension(String fileName) {
        // The extension comes from the last dot onwards and includes that dot, so
        // "Code\test.Example.JAVA" gives ".java". Only when the name has no dot at all is it
        // looked up as a document in the content service.
        int dotPos = fileName.lastIndexOf(".");
        if (dotPos == -1) {
            // try finding in the content service
            Resource csFile = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getDocument(fileName);
            if (csFile != null) {
                // get the baseName,
                String baseName = csFile.getBaseName();
                // A resource without a dot in its base name falls through and also returns the
                // empty string.
                dotPos = baseName.lastIndexOf('.');

                if (dotPos != -1) {
                    return baseName.substring(dotPos).toLowerCase();
                }
            }
            return "";
        } else {
            return fileName.substring(dotPos).toLowerCase();
        }
    }


    /**
     * Retrieve the FileType for the file extension of the file name passed in. If the
     * the file name does not have a valid extension in the file system, it will be looked
     * up in the content service to see if a base name exists. If one does, then the FileType
     * will be determined based on the base name.
     *
     * @param strFileName the file name to find an extension for
     * @return ContentUtil.FileType the file extension type
     */
    public static FileType getFileType(String strFileName) {
        // The content service is only asked when the name itself gives no known type, so names
        // with a known extension avoid the document lookup.
        FileType ft = _getFileType(strFileName);
        if (ft != FileType.UNKNOWN) {
            return ft;
        }

        // The name is treated as a document path in the content service, and that resource's base
        // name supplies the extension.
        Resource csFile = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getDocument(strFileName);
        if (csFile != null) {
            return _getFileType(csFile.getBaseName());
        }
        return ft;
    }

    /**
     * For the file name given, determine the FileType of the file extension. If no match
     * is found <i>FileType.UNKNOWN</i> will be returned.
     *
     * @param strFileName the file name to find an extension for
     * @return ContentUtil.FileType the file extension type
     */
    private static FileType _getFileType(String strFileName) {
        if (StringUtil.isEmpty(strFileName)) {
            return FileType.UNKNOWN;
        }

        Matcher mFileExt = ContentUtil.patternFileExt.matcher(strFileName);
        int dotPos = strFileName.lastIndexOf('.');

        // The search starts at the last dot so only the final extension counts: "clip.v1.MOV"
        // yields "mov" and maps to VIDEO_QT. A name that ends in a dot, or whose last dot is
        // followed by no word character, yields UNKNOWN.
        if ((dotPos == -1) || (mFileExt.find(dotPos) == false)) {
            return FileType.UNKNOWN;
        }

        // Lowercasing makes the lookup case-insensitive, because every extension list holds
        // lowercase entries only.
        String strExtension = mFileExt.group(1).toLowerCase();

        // The lists do not overlap, so the order of these checks only matters if an extension is
        // later added to two lists.
        if (ContentUtil.alExtsVideo.contains(strExtension)) {
            return FileType.VIDEO;
        } else if (ContentUtil.alExtsVideoQT.contains(strExtension)) {
            return FileType.VIDEO_QT;
        } else if (ContentUtil.alExtsAudio.contains(strExtension)) {
            return FileType.AUDIO;
        } else if (ContentUtil.alExtsImage.contains(strExtension)) {
            return FileType.IMAGE;
        } else if (ContentUtil.alExtsFlash.contains(strExtension)) {
            return FileType.FLASH;
        } else if (ContentUtil.alExtsPackage.contains(strExtension)) {
            return FileType.PACKAGE;
        } else if (ContentUtil.alExtsHTML.contains(strExtension)) {
            return FileType.HTML;
        } else if (ContentUtil.alExtsAuth.contains(strExtension)) {
            return FileType.AUTH;
        }
        return FileType.UNKNOWN;
    }


    /**
     * Check the input string to see if it refers to either to file content or to a remote link.
     *
     * @param strInput the input to be checked
     * @return true if the link refers to content, false if not.
     */
    public static boolean isContentToBeChanged(String strInput) {
        // Check if the link starts with @ or / or has a :// in it (to be a remote link)

        if (!(strInput.startsWith("@") || strInput.startsWith("/")) &&
                strInput.matches(".*?://.*?") == false) {
            return true;
        }

        return false;
    }


    /**
     * Reads the HTML content file, and searches for image file links that link
     * to image files that do not exist.
     *
     * @param fileInput the file to inspect
     *
     * @return true if at least one missing image is found, false if all are there or are remote
     * @throws IOException if there is a problem reading the file
     */
    public static boolean isMissingImagesInFile(File fileInput) throws IOException {

        boolean isMissingImages = false;

        StringBuilder sbFileData = new StringBuilder(FileUtil.readStringFromFile(fileInput));

        Matcher mSRC = patternSRC.matcher(sbFileData.toString());

        // The whole file is scanned even after a missing image is found, and all matches are
        // checked.
        while (mSRC.find()) {
            if (ContentUtil.isContentToBeChanged(mSRC.group(1)) == true) {
                // Relative sources are resolved against the folder that holds the HTML file
                // itself.
                File fileMissingImage = new File(fileInput.getParent(), mSRC.group(1));

                if (fileMissingImage.exists() == false) {
                    isMissingImages = true;
                }
            }
        }
        return isMissingImages;
    }


    /**
     * Find if there are missing images in the source input passed in.
     *
     * @param source the HTML source to inspect
     * @return true if a source attribute refers to local content, false if not
     */
    public static boolean isMissingImagesInContentBlock(String source) {

        Matcher mSRC = patternSRC.matcher(source);

        // Returns at the first local-looking source without checking whether the file exists, so a
        // true result means only that a local reference is present.
        while (mSRC.find()) {
            if (ContentUtil.isContentToBeChanged(mSRC.group(1)) == true) {
                return true;
            }
        }

        return false;
    }


    /**
     * Read a HTML content block looking for missing image files for images that
     * do not exist in the embedded directory.
     *
     * @param _course the course owning the content
     * @param _content the content the HTML belongs to
     * @param strInput the HTML to inspect
     * @return true if at least one referenced image is missing
     * @throws FileSystemException
     */
    public static boolean isMissingImagesInHTML(Course _course, Content _content, String strInput) throws FileSystemException {

        boolean isMissingImages = false;

        // Builds the whole list only to test that it is not empty, so every source in the HTML is
        // checked.
        if (getMissingImageListFromHTML(_course, _content, strInput).isEmpty() == false) {
            isMissingImages = true;
        }

        return isMissingImages;
    }


    /**
     * Retrieves a list of non-existent image files that the HTML file passed in references.
     *
     * @param _course the course owning the content
     * @param _content the content the HTML belongs to
     * @param strInput the HTML to inspect
     * @return a list of non-existent images, or empty if they all exist or no images exist.
     * @throws FileSystemException
     */
    public static List<String> getMissingImageListFromHTML(Course _course, Content _content, String strInput) throws FileSystemException {

        CourseContentFileManager cMgr = (CourseContentFileManager) FileSystemServiceFactory.getInstance().getFileManager(Content.DATA_TYPE);

        // Get the root directory of the environment
        File contentDir = cMgr.getRootDirectory(_course, _content.getId());

        // Construct the embeddfile directory variable
        File embededContentDir = new File(contentDir, EMBED_DIR);

        List<String> alBrokenImages = new ArrayList<String>();

        Matcher mSRC = patternSRC.matcher(strInput);

        while (mSRC.find()) {
            if (ContentUtil.isContentToBeChanged(mSRC.group(1)) == true) {
                // Check for the missing image file in embedded dir.
                // This makes the assumption that the missing file is embedded
                // in Blackboard, and not somewhere else on server.
                File fileMissingImage = new File(embededContentDir, mSRC.group(1));

                // Each missing name is added once, so a repeated reference produces a single
                // entry, kept in order of first appearance.
                if ((fileMissingImage.exists() == false) && (alBrokenImages.contains(mSRC.group(1)) == false)) {
                    alBrokenImages.add(mSRC.group(1));
                }
            }
        }

        return alBrokenImages;
    }

    /**
     * This is not localized, and will not support multiple extensions for file types.
     */
    public static final class FileType extends BbEnum {
        /** Video file */
        public static final FileType VIDEO = new FileType("VIDEO");
        /** Quicktime video */
        public static final FileType VIDEO_QT = new FileType("VIDEO_QT");
        /** Sound file */
        public static final FileType AUDIO = new FileType("AUDIO");
        /** Image file (gif, jpg, jpeg, png) */
        public static final FileType IMAGE = new FileType("IMAGE");
        /** Web-based Flash file */
        public static final FileType FLASH = new FileType("FLASH");
        /** Packages, for instance 'ZIP' file */
        public static final FileType PACKAGE = new FileType("PACKAGE");
        /** HTML file */
        public static final FileType HTML = new FileType("HTML");
        /** Office document file (doc, ppt, pps) */
        public static final FileType AUTH = new FileType("AUTH");
        /** Unknown file type */
        public static final FileType UNKNOWN = new FileType("UNKNOWN");

        private FileType(String enumFieldName) {
            super(enumFieldName);
        }

        /**
         * The cast relies on BbEnum returning an array typed as FileType for this class.
         */
        public static FileType[] getValues() {
            return (FileType[]) BbEnum.getValues(FileType.class);
        }

        /**
         * Throws IllegalArgumentException when the string matches no FileType constant.
         */
        public static FileType fromExternalString(String externalString) throws IllegalArgumentException {
            return (FileType) BbEnum.fromExternalString(externalString, FileType.class);
        }
    }

    public static String getEmbedForFile(String srcUrl, String fileName) {
        EmbeddedObject embObj = null;
        // getFileType may query the content service when the name has no known extension.
        ContentUtil.FileType cfType = ContentUtil.getFileType(fileName);
        if (ContentUtil.FileType.VIDEO == cfType) {
            embObj = new EmbeddedMovie();
        } else if (ContentUtil.FileType.VIDEO_QT == cfType) {
            embObj = new EmbeddedQuicktime();
        } else if (ContentUtil.FileType.AUDIO == cfType) {
            embObj = new EmbeddedAudio();
            embObj.setIsShowControls("true");
        } else if (ContentUtil.FileType.FLASH == cfType) {
            EmbeddedFlash embFlash = new EmbeddedFlash();
            embFlash.setQuality("best");
            embObj = embFlash;
        } else if (ContentUtil.FileType.IMAGE == cfType) {
            EmbeddedImage embImg = new EmbeddedImage();
            embImg.setBorder(null); // set border explicitly to null
            embImg.setWidth("300px"); // set a default width
            embObj = embImg;
        } else {
            embObj = new EmbeddedFlash(); // just use flash, we don't know what it is.
        }
        embObj.setSource(srcUrl + (fileName.startsWith("/") ? "" : "/") + fileName);

        return embObj.getHtml().toString();
    }

    /**
     * Return a description of the file type of the file name and MIME type provided.
     *
     * @param filename Canonical name of the file to find an extension with
     * @param mimeType Internet MIME type used to help lookup type name
     * @return A description of the provided file type, e.g., "Adobe PDF File"
     */
    public static String getFileTypeDescription(String filename, String mimeType) {
        // Use content.type: for extensions and content.type.mime: for mime types
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("cs_content");
        String type = mimeType;
        // The MIME type is tried first. "application/pdf" becomes the key
        // "content.type.mime.application.pdf". A null MIME type skips this step.
        if (null != type) {
            type = type.replace('/', '.');
            String descr = lookupFileType(bundle,"content.type.mime." + type);
            if (null != descr)
                return descr;
        }
        String ext = ContentUtil.getFileExtension(filename); // Includes the dot
        // The bundle keys carry no dot, so ".pdf" is looked up as "content.type.pdf". An empty
        // extension gives the key "content.type.".
        if (ext.startsWith("."))
            ext = ext.substring(1);
        String descr = lookupFileType(bundle,"content.type." + ext);
        if (null != descr)
            return descr;

        // No specific description found, so provide a generic type description.
        LogServiceFactory.getInstance().logInfo("Unable to find file type description for " + 
                                                 filename + " (MIME type: " + mimeType + ")");
        // The generic description is formatted with the raw MIME type, which may be null.
        return bundle.getString("content.type.mime.unknown", mimeType);
    }

    private static String lookupFileType(BbResourceBundle bundle, String key) {
        String value = bundle.getString(key);
        // A missing key is detected by the bundle handing back the key itself, so a value that
        // equals its own key is also treated as missing.
        if (StringUtil.isEqual(key,value)) // Missed the lookup
            return null;
        return value;
    }
}
