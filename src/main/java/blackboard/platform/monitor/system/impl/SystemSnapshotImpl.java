/*
 * Pairs a snapshot's zip file with the time it was taken, linking the two through the file name,
 * which embeds the time in milliseconds. One constructor builds the name from a directory and a
 * time; the other reads the time back from an existing file's name.
 */
package blackboard.platform.monitor.system.impl;

import blackboard.platform.monitor.system.SystemSnapshot;

import java.io.File;
import java.util.Calendar;

public class SystemSnapshotImpl implements SystemSnapshot 
{

    /**
     * For a time of 1500 ms this gives snapshot_1500.zip.
     */
    private static final String FORMAT = "snapshot_%d.zip"; 
    
    private final File _snapshotFile;
    private final Calendar _snapshotTime;
    
    public SystemSnapshotImpl(File snapshotFile)
    {
        _snapshotFile = snapshotFile;
        _snapshotTime = parseTime(snapshotFile);
    }
    
    public SystemSnapshotImpl(File dir, Calendar time)
    {
        _snapshotFile = new File(dir, String.format(FORMAT, time.getTimeInMillis()));
        _snapshotTime = time;
    }
    
    /**
     * Reads the digits between the last '_' and the last '.', so snapshot_1500.zip gives 1500; a
     * non-numeric part throws NumberFormatException.
     */
    private Calendar parseTime(File f)
    {
        String name = f.getName();
        int start = name.lastIndexOf('_');
        int end = name.lastIndexOf('.');
        long millis = Long.parseLong(name.substring(start+1,end));
        Calendar time = Calendar.getInstance(); 
        time.setTimeInMillis(millis);
        return time;
    }
    
    public File getFile()
    {
        return _snapshotFile;
    }

    public Calendar getTime()
    {
        return _snapshotTime;
    }

}
