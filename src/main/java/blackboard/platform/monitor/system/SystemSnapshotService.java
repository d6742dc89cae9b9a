/*
 * Creates snapshots of the running system, optionally tied to a monitor event, lists the stored
 * ones, and finds one by the time it was taken.
 */
package blackboard.platform.monitor.system;

import blackboard.platform.monitor.MonitorEvent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public interface SystemSnapshotService 
{
    public SystemSnapshot createSnapshot() throws IOException;
    public SystemSnapshot createSnapshot(MonitorEvent<?> event) throws IOException;
    public List<SystemSnapshot> getSnapshots();
    public SystemSnapshot getSnapshot(Calendar time) throws FileNotFoundException;
}
