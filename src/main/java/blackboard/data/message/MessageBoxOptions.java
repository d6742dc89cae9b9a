package blackboard.data.message;

import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Details the options associated with the message box for a user/course combination. An object of this type is
 * optionally associated with a MessageBox object it saves and retrieves data from a couple of files in the
 * MessageBox directory.
 *
 */
public final class MessageBoxOptions
{
    /** Will contain the boolean value for whether or not to apply a personal message signature. */
    private boolean _useSig;
    /** Will contain the signature string. */
    private String _sig;
    /** The path to the file containing the use signet boolean (no file = false; file = true). */
    private File _useSigFile;
    /** The path to the file containing the signet text. */
    private File _sigFile;

    private MessageBoxOptions () { }

    /**
     * Initializes a MessageBoxOptions object from the option files in the message box directory.
     * @param messageBox MessageBox for which to load the options.
     * @return The MessageBoxOptions object associated with the passed-in MessageBox.
     * @throws IOException
     */
    static MessageBoxOptions initMessageBoxOptions(MessageBox messageBox) throws IOException
    {
        MessageBoxOptions options = new MessageBoxOptions();
        // The presence of this file is the flag itself; its content is never read.
        options._useSigFile = new File(messageBox.getDirectory(), ".useSig");
        // Get the Use Signature option.
        options._useSig = options._useSigFile.exists();
        // Get the signature.
        options._sigFile = new File(messageBox.getDirectory(), ".signature");
        // Defaults to an empty signature when no signature file exists.
        options._sig = "";
        if (options._sigFile.exists())
        {
            options._sig = FileUtil.readStringFromFile(options._sigFile);
        }
        return options;
    }

    /**
     * Whether or not to use the signature associated with this MessageBox.
     *
     * @return The useSig value.
     */
    public boolean getUseSignature()
    {
        return _useSig;
    }

    /**
     * Sets whether or not to use the signature associated with this MessageBoxOptions object.
     *
     * @param useSig The useSig value to set.
     */
    public void setUseSignature(boolean useSig)
    {
        _useSig = useSig;
    }

    /**
     * Gets the personal signature text associated with this MessageBox.
     *
     * @return The signature to use with this MessageBox object.
     */
    public String getSignature()
    {
        return _sig;
    }

    /**
     * Sets the personal signature text associated with this MessageBoxOptions object.
     *
     * @param sig The signature to use with this MessageBoxOptions object.
     */
    public void setSignature(String sig)
    {
        _sig = sig;
    }

    /**
     * Saves the useSignature and signature to the message box options files. The use signature file is only created
     * or deleted when its state differs; the signature is written whenever it is not null.
     *
     * @throws IOException
     */
    public void save() throws IOException
    {
        // Use Signature file.
        if (_useSig && !_useSigFile.exists())
        {
            // The flag file is touched only when its state changes, avoiding needless writes.
            FileUtil.createNewFile(_useSigFile, false);
        }
        else if (!_useSig && _useSigFile.exists())
        {
            // The result of delete is ignored, so a failed delete leaves the flag set on the next
            // load.
            _useSigFile.delete();
        }
        // Signature.
        if (null != _sig)
        {
            // Writes even an empty string, replacing any earlier signature with an empty file.
            FileUtil.writeStringToFile(_sig, _sigFile);
        }
    }
}
