package blackboard.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * This class contains extended file utility functions.
 * 
 */
public class FileUtilEx
{
    /**
     * Move a file, sourceFile, to destinationFile.
     * If the destination directory does not exist, it is created.
     * 
     * @param sourceFile File to be moved.
     * @param destinationFile File object to be used as destination.
     * @return True if move operation succeeds, and false if fails.
     * 
     * @throws IOException
     */
    public static boolean moveFile(File sourceFile, File destinationFile)
        throws IOException
    {
        if (null == sourceFile)
        {
            return false;
        }
        if (null == destinationFile)
        {
            return false;
        }

        FileUtil.makeDirs(destinationFile);
        destinationFile = FileUtil.getSafeFile(destinationFile);

        // Rename is tried first, and copy-then-delete is the fallback. renameTo can fail, for
        // example across file systems.
        if (renameFile(sourceFile, destinationFile))
        {
            return true;            
        }

        if (copyFile(sourceFile, destinationFile))
        {
            // The source is deleted only after the copy reports success. This copy always
            // overwrites the destination.
            FileUtil.delete(sourceFile);
            return true;
        }

        return false;
    }

    /**
     * Copies a file.
     * If the destination directory does not exist, it is created.
     * 
     * @param sourceFile    File to be copied.
     * @param destinationFile name for the file
     * @return True if copy operation succeeds, and false if fails.
     *
     * @throws IOException
     */
    public static boolean copyFile(File sourceFile, File destinationFile)
        throws IOException
    {
        // Overwriting is always allowed here.
        return copyFile(sourceFile, FileUtil.getSafeFile(destinationFile), true);
    }

    /**
     * Copies source file to destination.
     * <br>
     * If the destination directory does not exist, it is created.
     * If shouldOverwrite is true and destination exists, then destination
     * is overwritten. If shouldOverwrite is false, then
     * source file is not copied if file destination exists.</br>
     *
     * @param source the file to copy
     * @param dest the destination file or directory
     * @param shouldOverwrite whether an existing destination may be overwritten
     * @return true if the file was copied
     *
     * @throws IOException
     */
    protected static boolean copyFile(
        File source, 
        File dest, 
        boolean shouldOverwrite)
        throws IOException
    {
        if (null == source) 
        {
            return false;
        }
        if (null == dest)
        {
            return false;
        }
        // With overwriting off, an existing destination returns false before any directory is
        // created.
        if (!shouldOverwrite && dest.exists())
        {
            return false; // Was not copied    
        }

        FileUtil.makeDirs(dest);

        // A directory destination receives the file under the source's own name. Copying a
        // directory onto a directory returns false.
        if (dest.isDirectory())
        {
            if (source.isDirectory())
            {
                return false; // can't force a directory over a directory.
            }
            else
            {
                dest = new File(dest, FileUtil.getFileName(source.getAbsolutePath()));
            }
        }

        FileUtil.createNewFile(dest, false);
 
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try
        {
            inChannel = new FileInputStream(source).getChannel();
            outChannel = new FileOutputStream(dest).getChannel();

            long count = inChannel.size();
            long position = 0;
            // Data moves in chunks of at most 65535 bytes, and position advances by the bytes
            // actually transferred. For example, a 150000-byte file needs at least three calls:
            // 65535 + 65535 + 18930.
            final long MAX_TRANSFER = 65535l;

            while (position < count)
            {
                position += inChannel.transferTo(
                    position, 
                    MAX_TRANSFER, 
                    outChannel);
            }
        }
        finally
        {
            // Closing each channel also releases the stream it was opened from, since those
            // streams are not held in variables.
            if (null != inChannel)
            {
                inChannel.close();
            }
            
            if (null != outChannel)
            {
                outChannel.close();
            }
        }

        return true;
    }

    /**
     * rename a file
     *
     * @param sourceFile the source file to rename
     * @param destinationFile the destination to move to
     * @return true if renamed
     *
     * @throws IOException if the parent directory cannot be created
     */
    protected static boolean renameFile(File sourceFile, File destinationFile)
        throws IOException
    {
        // Create parent dir if needed
        File parentDir = destinationFile.getParentFile();
        
        // An IOException is thrown only when the parent cannot be created. A failed rename just
        // returns false.
        if ((!parentDir.exists()) && (!parentDir.mkdirs()))
        {
            throw new IOException("Could not create parent directory: " 
                + parentDir.toString());
        }

        // Move the resources
        return sourceFile.renameTo(destinationFile);
    }
}
