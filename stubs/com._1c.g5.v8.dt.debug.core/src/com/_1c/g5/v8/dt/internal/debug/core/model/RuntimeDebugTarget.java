package com._1c.g5.v8.dt.internal.debug.core.model;

import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.debug.core.commands.IConnectHandler;
import com._1c.g5.v8.dt.debug.core.model.IConnect;
import com._1c.g5.v8.dt.debug.core.model.IDebugTargetsConfigure;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.debug.core.model.IThreadGroup;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslLineBreakpoint;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslRunToLineBreakpoint;
import com._1c.g5.v8.dt.debug.model.base.data.DebugTargetType;
import com._1c.g5.v8.dt.internal.debug.core.DebugCorePlugin;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com._1c.g5.v8.dt.platform.version.Version;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

/**
 * Stand-in for the host IDE's runtime debug target: it runs one BSL module. Once connected it holds
 * a "Server" thread group, whose thread steps through the module's lines, and a "Client" thread
 * group, whose thread only waits. It terminates when the module thread ends.
 */
public class RuntimeDebugTarget
    extends RuntimeDebugElement
    implements IRuntimeDebugClientTarget, IConnect, IDebugTargetsConfigure
{
    private static final IConnectHandler CONNECT_HANDLER = new ConnectHandler();
    private final ILaunch launch;
    private final IFile file;
    private final String serverUrl;
    private final Version version;
    private final ScriptVariant scriptVariant;
    private final int lineDelay;
    private final CopyOnWriteArrayList<IBreakpoint> breakpoints = new CopyOnWriteArrayList<>();
    private volatile RuntimeThreadGroup[] threadGroups = new RuntimeThreadGroup[0];
    private volatile boolean connected;
    private volatile boolean terminated;
    private volatile Map<String, String> debugArea = new HashMap<>();
    private volatile List<DebugTargetType> autoconnectDebugTargets = new ArrayList<>();

    RuntimeDebugTarget(ILaunch launch, IFile file, String serverUrl, Version version, ScriptVariant scriptVariant,
        int lineDelay)
    {
        super(null);
        this.launch = launch;
        this.file = file;
        this.serverUrl = serverUrl;
        this.version = version;
        this.scriptVariant = scriptVariant;
        this.lineDelay = lineDelay;
    }

    /**
     * Announces the target, installs the BSL breakpoints when debugging and connects if asked.
     */
    void start(boolean connect)
    {
        fireCreationEvent();
        if (ILaunchManager.DEBUG_MODE.equals(launch.getLaunchMode()))
        {
            IBreakpointManager manager = DebugPlugin.getDefault().getBreakpointManager();
            manager.addBreakpointListener(this);
            for (IBreakpoint breakpoint : manager.getBreakpoints(DebugCorePlugin.MODEL_ID))
            {
                breakpointAdded(breakpoint);
            }
        }
        if (connect)
        {
            connect();
        }
    }

    /**
     * Creates the thread groups and starts running the module from its first line, unless the
     * target is already connected or terminated.
     */
    synchronized void connect()
    {
        if (!canConnect())
        {
            return;
        }
        // The server URL is never used to connect: the thread groups are built here and the
        // module's lines run inside this IDE, whereas the real target attaches to a debug server
        // at that URL and gets its threads from the running platform.
        Module module = DebugCorePlugin.getDefault().getModules().getModule(file, true);
        RuntimeThreadGroup server = new RuntimeThreadGroup(this, Messages.RuntimeDebugTarget_Server);
        RuntimeThreadGroup client = new RuntimeThreadGroup(this, Messages.RuntimeDebugTarget_Client);
        server.getRuntimeThreads().add(new RuntimeThread(server, RuntimeThread.getModuleName(module), module));
        client.getRuntimeThreads().add(new RuntimeThread(client, Messages.RuntimeDebugTarget_Idle_thread, null));
        threadGroups = new RuntimeThreadGroup[] { server, client };
        connected = true;
        fireChangeEvent(DebugEvent.CONTENT);
        for (RuntimeThread thread : getRuntimeThreads())
        {
            thread.fireCreationEvent();
            thread.start();
        }
    }

    /**
     * Terminates the target once every module thread has ended.
     */
    void threadTerminated()
    {
        if (connected
            && getRuntimeThreads().stream().allMatch(thread -> thread.isTerminated() || !thread.isModuleThread()))
        {
            terminate();
        }
    }

    public IFile getFile()
    {
        return file;
    }

    public String getServerUrl()
    {
        return serverUrl;
    }

    /**
     * Returns the pause after each line, in milliseconds.
     */
    public int getLineDelay()
    {
        return lineDelay;
    }

    /**
     * Returns the debug area that was configured last.
     */
    public Map<String, String> getDebugArea()
    {
        return debugArea;
    }

    /**
     * Returns the installed BSL breakpoints, run-to-line breakpoints included.
     */
    List<IBreakpoint> getBreakpoints()
    {
        return breakpoints;
    }

    @Override
    public RuntimeDebugTarget getDebugTarget()
    {
        return this;
    }

    @Override
    public ILaunch getLaunch()
    {
        return launch;
    }

    @Override
    public String getName()
    {
        return MessageFormat.format(Messages.RuntimeDebugTarget_Name__0__1, file.getFullPath(), serverUrl);
    }

    @Override
    public Version getVersion()
    {
        return version;
    }

    @Override
    public ScriptVariant getScriptVariant()
    {
        return scriptVariant;
    }

    @Override
    public IThreadGroup[] getThreadGroups()
    {
        return threadGroups.clone();
    }

    @Override
    public IThread[] getThreads()
    {
        return getRuntimeThreads().toArray(new IThread[0]);
    }

    @Override
    public boolean hasThreads()
    {
        return !getRuntimeThreads().isEmpty();
    }

    @Override
    public IProcess getProcess()
    {
        return null;
    }

    @Override
    public boolean supportsBreakpoint(IBreakpoint breakpoint)
    {
        return breakpoint instanceof IBslLineBreakpoint || breakpoint instanceof IBslRunToLineBreakpoint;
    }

    @Override
    public void breakpointAdded(IBreakpoint breakpoint)
    {
        if (supportsBreakpoint(breakpoint))
        {
            breakpoints.addIfAbsent(breakpoint);
        }
    }

    /**
     * A run-to-line breakpoint is removed once it served, so its temporary marker is deleted too.
     */
    @Override
    public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta)
    {
        breakpoints.remove(breakpoint);
        if (breakpoint instanceof IBslRunToLineBreakpoint)
        {
            try
            {
                breakpoint.delete();
            }
            catch (CoreException e)
            {
                DebugCorePlugin.log(e);
            }
        }
    }

    @Override
    public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta)
    {
        // the threads read the breakpoint's attributes whenever they reach its line
    }

    @Override
    public boolean canConnect()
    {
        return !connected && !terminated;
    }

    @Override
    public boolean canDisconnect()
    {
        return connected && !terminated;
    }

    /**
     * Ends the threads and drops the thread groups; the target can connect again.
     */
    @Override
    public synchronized void disconnect()
    {
        connected = false;
        for (RuntimeThread thread : getRuntimeThreads())
        {
            thread.terminate();
        }
        threadGroups = new RuntimeThreadGroup[0];
        fireChangeEvent(DebugEvent.CONTENT);
    }

    @Override
    public boolean isDisconnected()
    {
        return !connected;
    }

    @Override
    public boolean canTerminate()
    {
        return !terminated;
    }

    @Override
    public boolean isTerminated()
    {
        return terminated;
    }

    @Override
    public synchronized void terminate()
    {
        if (terminated)
        {
            return;
        }
        terminated = true;
        for (RuntimeThread thread : getRuntimeThreads())
        {
            thread.terminate();
        }
        DebugPlugin.getDefault().getBreakpointManager().removeBreakpointListener(this);
        fireTerminateEvent();
    }

    @Override
    public boolean canResume()
    {
        return getRuntimeThreads().stream().anyMatch(RuntimeThread::canResume);
    }

    @Override
    public boolean canSuspend()
    {
        return getRuntimeThreads().stream().anyMatch(RuntimeThread::canSuspend);
    }

    @Override
    public boolean isSuspended()
    {
        return getRuntimeThreads().stream().anyMatch(RuntimeThread::isSuspended);
    }

    @Override
    public void resume()
    {
        getRuntimeThreads().stream().filter(RuntimeThread::canResume).forEach(RuntimeThread::resume);
    }

    @Override
    public void suspend()
    {
        getRuntimeThreads().stream().filter(RuntimeThread::canSuspend).forEach(RuntimeThread::suspend);
    }

    @Override
    public boolean supportsStorageRetrieval()
    {
        return false;
    }

    @Override
    public IMemoryBlock getMemoryBlock(long startAddress, long length)
    {
        return null;
    }

    @Override
    public boolean canConfigure()
    {
        return !terminated;
    }

    @Override
    public void configureDebugArea(Map<String, String> area)
    {
        debugArea = new HashMap<>(area);
    }

    @Override
    public List<DebugTargetType> getAutoconnectDebugTargets()
    {
        return new ArrayList<>(autoconnectDebugTargets);
    }

    @Override
    public void setAutoconnectDebugTargets(List<DebugTargetType> types)
    {
        autoconnectDebugTargets = new ArrayList<>(types);
    }

    @Override
    public <T> T getAdapter(Class<T> adapter)
    {
        if (adapter == IProject.class)
        {
            return adapter.cast(file.getProject());
        }
        if (adapter == IConnectHandler.class)
        {
            return adapter.cast(CONNECT_HANDLER);
        }
        return super.getAdapter(adapter);
    }

    private List<RuntimeThread> getRuntimeThreads()
    {
        List<RuntimeThread> threads = new ArrayList<>();
        for (RuntimeThreadGroup group : threadGroups)
        {
            threads.addAll(group.getRuntimeThreads());
        }
        return threads;
    }
}
