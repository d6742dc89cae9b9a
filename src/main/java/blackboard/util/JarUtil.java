package blackboard.util;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Provide functionality to jar a directory
 */
public class JarUtil
{
    private static final int FILE_BUFFER_LENGTH = 10240;

    /**
     * Jar the given file or directory to jarFile -- overwrite by default,
     * don't clean up.
     *
     * @param jarFile         jar file to create
     * @param fileToJar       directory (or file?) to jar
     * @exception IOException if archiving/writing/etc fails
     */
    public static void jar(File jarFile, File fileToJar)
            throws IOException
    {
        jar(jarFile, fileToJar, true);
    }

    /**
     * Jar the given file or directory to jarFile, bOverWrite controls
     * whether the jar file is overwritten or not.  Don't clean up.
     *
     * @param jarFile         jar file to create
     * @param fileToJar       directory (or file?) to jar
     * @param bOverWrite      whether to overwrite the existing file (if any)
     * @exception IOException if archiving/writing/etc fails
     */
    public static void jar(File jarFile, File fileToJar,
            boolean bOverWrite)
            throws IOException
    {
        jar(jarFile, fileToJar, bOverWrite, false);
    }

    /**
     * Jar the given file or directory to jarFile, bOverWrite controls
     * whether the jar file is overwritten or not, bClean controls whether
     * fileToJar is deleted after the archiving.
     *
     * @param jarFile         jar file to create
     * @param fileToJar       directory (or file?) to jar
     * @param bOverWrite      whether to overwrite the existing file (if any)
     * @param bClean          whether to clean/delete the file (dir) that has
     *                        been archived.
     * @exception IOException if archiving/writing/etc fails
     */
    public static void jar(File jarFile, File fileToJar,
            boolean bOverWrite, boolean bClean)
            throws IOException
    {
        // The bundle is loaded up front because all error messages below are localized from it.
        BundleManager bundleMgr = BundleManagerFactory.getInstance();
        BbResourceBundle bundle = bundleMgr.getBundle("java_utils");

        if (jarFile.exists())
        {
            if (!bOverWrite)
            {
                throw new IOException(
                        bundle.getString("jar.error.exists",
                        new String[] {jarFile.getAbsolutePath()}));
            }
            else
            {
                jarFile.delete();
            }
        }

        try
        {
            FileUtil.createNewFile(jarFile, false);
        }
        catch (IOException e)
        {
            // The original IOException is replaced by a localized message and its cause is not
            // kept.
            throw new IOException(
                    bundle.getString("jar.error.archive",
                    new String[] {jarFile.getAbsolutePath()}));
        }

        JarOutputStream jos = null;

        try
        {
            Manifest manifest = new Manifest();
            Attributes attributes = manifest.getMainAttributes();
            attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
            attributes.put(new Attributes.Name("Created-By"), "1.0 (Bb)");

            jos = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(
                    jarFile)), manifest);

            File baseFile = null;

            // A directory is archived relative to itself, so its own name is not in the entry
            // paths. A single file is archived relative to its parent, so the entry is just its
            // file name.
            if (fileToJar.isDirectory())
            {
                baseFile = fileToJar;

                jarDirectory(baseFile, fileToJar, jos);
            }
            else
            {
                baseFile = fileToJar.getParentFile();

                jarFile(baseFile, fileToJar, jos);
            }
        }
        finally
        {
            // The stream is closed even when writing fails, leaving a partial jar on disk.
            if (null != jos)
            {
                jos.flush();
                jos.close();
            }
        }

        // Reached only when archiving did not throw, so the source is never deleted after a
        // failure.
        if (bClean)
        {
            FileUtil.delete(fileToJar);
        }
    }

    /**
     * Private helper for writing out directory structure.
     *
     * @param fileBase        original file we're archiving
     * @param fileDir         any sub-directories we're walking
     * @param jos             jar output stream where we're storing files
     * @exception IOException if archiving/writing/etc fails
     */
    private static void jarDirectory(File fileBase, File fileDir, JarOutputStream jos) throws IOException
    {
        File fileTemp = null;
        String strName = null;
        JarEntry jarEntry = null;

        String[] fileList = fileDir.list();

        // An empty directory gets an explicit entry ending in "/" so it survives in the archive.
        // Non-empty directories get no entry of their own; their paths are implied by the files
        // inside.
        if (fileList.length > 0)
        {
            for (String element : fileList)
            {
                fileTemp = new File(fileDir, element);

                if (fileTemp.isDirectory())
                {
                    jarDirectory(fileBase, fileTemp, jos);
                }
                else // file
                {
                    jarFile(fileBase, fileTemp, jos);
                }
            }
        }
        else // empty dir
        {
            strName = FileUtil.getRelativePathName(fileBase, fileDir) + "/";

            jarEntry = new JarEntry(strName);
            jos.putNextEntry(jarEntry);
            jos.closeEntry();
        }
    }

    /**
     * Private helper for writing out file structure.
     *
     * @param fileBase        original file we're archiving
     * @param fileToJar       file we're writing out
     * @param jos             jar output stream where we're storing files
     * @exception IOException if archiving/writing/etc fails
     */
    private static void jarFile(File fileBase, File fileToJar, JarOutputStream jos) throws IOException
    {
        // Jar the file
        int iRead = 0;
        byte[] byteBuf = new byte[FILE_BUFFER_LENGTH];
        String strName = FileUtil.getRelativePathName(fileBase, fileToJar);
        // Jar entry names must use "/", so Windows separators are converted.
        if (strName.indexOf("\\") > 0)
        {
            strName = strName.replace('\\','/');
        }

        JarEntry jarEntry = new JarEntry(strName);
        jos.putNextEntry(jarEntry);

        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(fileToJar);

            // The file is copied in chunks of 10240 bytes.
            while ((iRead = fis.read(byteBuf, 0, FILE_BUFFER_LENGTH)) != -1)
            {
                jos.write(byteBuf, 0, iRead);
            }

            jos.closeEntry();
        }
        finally
        {
            if (null != fis)
            {
                fis.close();
            }
        }
    }

    /**
     * Return a list of class names in a package.
     * 
     * @param jarName path of the jar file
     * @param packageName package name
     * @return List
     */
    public static List<String> getClassNamesInPackage(String jarName, String packageName)
    {
        List<String> classes = new ArrayList<String>();
        // Any error is logged and an empty list is returned, since the stream overload catches its
        // own failures.
        try (InputStream iStream = new FileInputStream(jarName))
        {
            classes = getClassNamesInPackage(iStream, packageName);
        }

        catch (Exception e)
        {
            LogServiceFactory.getInstance().logDebug("cannot enumerate names", e);
            e.printStackTrace();
        }
        return classes;
    }

    /**
     * Return a list of class names in a package.
     *
     * @param iStream input stream
     * @param packageName package name
     * @return List a list of class names in a package.
     */
    public static List<String> getClassNamesInPackage(InputStream iStream, String packageName)
    {
        ArrayList<String> classes = new ArrayList<String>();
        // Dots become slashes to match entry paths; for example, "a.b" becomes "a/b". This is a
        // prefix match, so subpackages and names like "a/bc/" also match.
        packageName = packageName.replaceAll("\\.", "/");
        try
        {
            JarInputStream jarFile = new JarInputStream(iStream);
            JarEntry jarEntry;

            while (true)
            {
                jarEntry = jarFile.getNextJarEntry();
                if (jarEntry == null)
                {
                    break;
                }

                if ((jarEntry.getName().startsWith(packageName))
                        && (jarEntry.getName().endsWith(".class")))
                {
                    // Names keep the ".class" suffix, so "a/b/C.class" becomes "a.b.C.class".
                    classes.add(jarEntry.getName().replaceAll("/", "\\."));
                }
            }
        }
        catch (Exception e)
        {
            // On a read error, the entries collected so far are returned.
            e.printStackTrace();
        }
        return classes;
    }
}
