/*
 * Writes, lists and looks up system snapshots, each a zip file in the monitor log directory named
 * after the millisecond it was taken. createSnapshot runs privileged and writes its entries in
 * order: system-info.txt, thread-dump.txt, then one entry per buffered log monitor. getSnapshots
 * rebuilds snapshot objects from matching file names and sorts them newest first. getSnapshot
 * recomputes the expected file name from a time and checks that it can be read.
 */
package blackboard.platform.monitor.system.impl;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.monitor.MonitorEvent;
import blackboard.platform.monitor.impl.MonitorServiceEx;
import blackboard.platform.monitor.log.LogMonitor;
import blackboard.platform.monitor.log.LogMonitorServiceFactory;
import blackboard.platform.monitor.log.impl.LogMonitorImpl;
import blackboard.platform.monitor.memory.MemoryMonitorServiceFactory;
import blackboard.platform.monitor.memory.MemoryPoolInfo;
import blackboard.platform.monitor.system.SystemInfoServiceFactory;
import blackboard.platform.monitor.system.SystemSnapshot;
import blackboard.platform.monitor.system.SystemSnapshotService;
import blackboard.platform.monitor.thread.ThreadMonitorServiceFactory;
import blackboard.util.zip.BbZipEntry;
import blackboard.util.zip.BbZipOutputStream;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadInfo;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class SystemSnapshotServiceImpl implements SystemSnapshotService
{
    /**
     * Line drawn around each section of system-info.txt.
     */
    private static final String SEPARATOR = "-----------------------------------------------"; 
    
    private final File _snapshotDir;
    
    public SystemSnapshotServiceImpl()
    {
        File bbdir = ConfigurationServiceFactory.getInstance().getBlackboardDir();
        // Snapshots live under logs/monitor inside the configured Blackboard directory.
        _snapshotDir = new File(bbdir, "logs/monitor");
        // A failed mkdirs only logs a warning; the service is still constructed, and getSnapshots
        // treats a directory it cannot list as empty.
        if (!_snapshotDir.exists())
            if (!_snapshotDir.mkdirs())
            LogServiceFactory.getInstance().logWarning("Unable to create snapshot dir: "+_snapshotDir);
    }

    public File getSnapshotDir()
    {
        return _snapshotDir; 
    }
    
    public SystemSnapshot createSnapshot() throws IOException
    {
        // A null event leaves the Event section out of system-info.txt.
        return createSnapshot(null);
    }
    
    private void writeSystemInfo(BbZipOutputStream zip, SystemSnapshot snap, MonitorEvent<?> event) throws IOException
    {
        BbZipEntry info = new BbZipEntry("system-info.txt");
        zip.putNextEntry(info);
        // The writer wraps the zip stream and is never closed, since closing it would close the
        // whole zip; the flush before closeEntry is what moves its buffered text into this entry.
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(zip, "UTF8"));
        // The timestamp uses SimpleDateFormat's default pattern for the default locale.
        pw.println(new SimpleDateFormat().format(snap.getTime().getTime()));
        pw.println(SEPARATOR);
        pw.println();
        if (event != null)
        {
            pw.println("Event");
            pw.println(SEPARATOR);
            pw.println(event);
            pw.println(SEPARATOR);
            pw.println();
        }
        pw.println("JVM");
        pw.println(SEPARATOR);
        pw.println(SystemInfoServiceFactory.getInstance().getJvmInfo());
        pw.println(SEPARATOR);
        pw.println();
        pw.println("OS");
        pw.println(SEPARATOR);
        pw.println(SystemInfoServiceFactory.getInstance().getOsInfo());
        pw.println(SEPARATOR);
        pw.println();
        pw.println("Memory");
        pw.println(SEPARATOR);
        // Writes one line per memory pool with its name, type and byte counts; MAX is -1 when the
        // pool has no defined maximum.
        List<MemoryPoolInfo> pools = MemoryMonitorServiceFactory.getInstance().getMemoryPools();
        for(MemoryPoolInfo i : pools)
        {
            pw.print(i.getPoolName());
            pw.print(" - TYPE: "+i.getMemoryType().name());
            MemoryUsage u = i.getMemoryUsage();
            pw.print(" INIT: "+u.getInit());
            pw.print(" USED: "+u.getUsed());
            pw.print(" COMMITTED: "+u.getCommitted());
            pw.print(" MAX: "+u.getMax());
            pw.println();
        }
        pw.println(SEPARATOR);
        pw.println();
        pw.flush();
        zip.closeEntry();
    }
    
    private void writeThreadDump(BbZipOutputStream zip) throws IOException
    {
        BbZipEntry info = new BbZipEntry("thread-dump.txt");
        zip.putNextEntry(info);
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(zip, "UTF8"));
        List<ThreadInfo> dump = ThreadMonitorServiceFactory.getInstance().getThreadDump();
        // Each thread gets a header with its name, id and state, then its stack frames indented by
        // a tab, then a blank line.
        for(ThreadInfo t : dump)
        {
            pw.print(t.getThreadName());
            pw.print(" ID: "+t.getThreadId());
            pw.println(" State: "+t.getThreadState().name());
            for (StackTraceElement ste : t.getStackTrace())
            {
                pw.println("\t"+ste);
            }
            pw.println();
        }
        pw.flush();
        zip.closeEntry();
    }

    /**
     * Only LogMonitorImpl monitors expose a buffer, so other registered log monitors add no entry.
     * The cast assumes the log monitor service instance also implements MonitorServiceEx, and a
     * ClassCastException follows if it does not.
     */
    @SuppressWarnings("unchecked")
    private void writeLogBuffers(BbZipOutputStream zip) throws IOException
    {
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(zip, "UTF8"));
        MonitorServiceEx<LogMonitor> mse = (MonitorServiceEx<LogMonitor>)LogMonitorServiceFactory.getInstance();
        for (LogMonitor monitor : mse.getRegisteredMonitors())
        {
            if (monitor instanceof LogMonitorImpl)
            {
                LogMonitorImpl lmi = (LogMonitorImpl)monitor; 
                BbZipEntry log = new BbZipEntry(sanitizeLogName(lmi.getLogName()));
                zip.putNextEntry(log);
                // One writer serves every log entry, so it must be flushed before each closeEntry
                // or its text would spill into the next entry.
                pw.println(lmi.getBuffer());
                pw.flush();
                zip.closeEntry();
            }
        }
    }
    
    /**
     * Turns a log name into a relative zip path under logs/ ending in .log. For example,
     * \logs\bb-services has its backslashes turned into slashes and its leading slash stripped,
     * already starts with logs/, and gets .log appended, giving logs/bb-services.log.
     */
    private String sanitizeLogName(String logName)
    {
        logName = logName.replace('\\', '/');
        while(logName.startsWith("/"))
            logName = logName.substring(1);
        if (!logName.startsWith("logs/"))
            logName = "logs/"+logName;
        if (!logName.endsWith(".log"))
            logName += ".log";
        return logName;
    }
    
    /**
     * doPrivileged lets the file and management bean access run with this code's own permissions,
     * whoever the caller is.
     */
    public SystemSnapshot createSnapshot(final MonitorEvent<?> event) throws IOException
    {
        try {
            return AccessController.doPrivileged(new PrivilegedExceptionAction<SystemSnapshot>() {
                public SystemSnapshot run() throws IOException
                {
                    // The current time in milliseconds becomes the file name, so two snapshots
                    // taken in the same millisecond get the same file name.
                    SystemSnapshot snap = new SystemSnapshotImpl(getSnapshotDir(), Calendar.getInstance());
                    BbZipOutputStream zip = new BbZipOutputStream(snap.getFile());

                    writeSystemInfo(zip, snap, event);
                    writeThreadDump(zip);
                    writeLogBuffers(zip);

                    zip.flush();
                    zip.close();
                    
                    return snap;
                }
            });
        }
        catch (PrivilegedActionException err)
        {
            // run declares only IOException as a checked exception, so the wrapped cause is always
            // one and the cast holds.
            throw (IOException)err.getCause();
        }
    }

    public List<SystemSnapshot> getSnapshots()
    {
        // Only names accepted by FILTER become snapshots, each with its time parsed from the name.
        File[] files = getSnapshotDir().listFiles(FILTER);
        if (files == null)
        {
            // the snapshot dir is missing or unreadable
            files = new File[0];
        }
        List<SystemSnapshot> snaps = new ArrayList<SystemSnapshot>(files.length);
        for(File f : files)
        {
            snaps.add(new SystemSnapshotImpl(f));
        }
        // sort from most recent to oldest
        Collections.sort(snaps, new Comparator<SystemSnapshot>() {
            public int compare(SystemSnapshot o1, SystemSnapshot o2) 
            {
               // The arguments are swapped relative to natural order, so later times sort first.
               return o2.getTime().compareTo(o1.getTime()); 
            }
        });
        return Collections.unmodifiableList(snaps);
    }

    public SystemSnapshot getSnapshot(Calendar time) throws FileNotFoundException
    {
        // The expected name comes from the time's milliseconds, so the time must match the
        // snapshot to the millisecond; a time of 1500 looks for snapshot_1500.zip.
        SystemSnapshot snap = new SystemSnapshotImpl(getSnapshotDir(), time);
        // A missing file and an unreadable file both end in a FileNotFoundException that carries
        // just the file name.
        if (snap.getFile().canRead())
        {
            return snap;
        }
        else
        {
            throw new FileNotFoundException(snap.getFile().getName());
        }
    }
    
    public static final FileFilter FILTER = new FileFilter()
        {
            // find accepts any name that contains this pattern, not only names equal to it, and
            // \d* also allows zero digits.
            private final Pattern _pattern = Pattern.compile("snapshot_\\d*\\.zip");
            public boolean accept(File pathname)
            {
                return _pattern.matcher(pathname.getName()).find();
            }
        };
}
