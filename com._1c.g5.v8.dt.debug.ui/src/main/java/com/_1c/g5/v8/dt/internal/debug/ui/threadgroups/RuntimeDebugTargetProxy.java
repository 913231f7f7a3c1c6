/*
 * Keeps the Debug view tree in step with a debug target whose threads sit under thread groups. It
 * swaps in RuntimeThreadEventHandler for thread events and passes the same handler to the
 * stack-frame handler. installed starts that handler listening to the viewer, and it schedules a
 * delayed background job that fires one delta. That delta either expands the path to a suspended
 * thread and selects its top frame, or it only expands and selects the target. installed relies on
 * createEventHandlers having already stored the handler; otherwise threadEventHandler is null.
 */
package com._1c.g5.v8.dt.internal.debug.ui.threadgroups;

import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugTargetThread;
import com._1c.g5.v8.dt.debug.core.model.IThreadGroup;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ModelDelta;
import org.eclipse.debug.internal.ui.viewers.update.DebugEventHandler;
import org.eclipse.debug.internal.ui.viewers.update.DebugTargetEventHandler;
import org.eclipse.debug.internal.ui.viewers.update.DebugTargetProxy;
import org.eclipse.debug.internal.ui.viewers.update.StackFrameEventHandler;
import org.eclipse.jface.viewers.Viewer;

@SuppressWarnings("restriction")
public class RuntimeDebugTargetProxy
    extends DebugTargetProxy
{
    /**
     * Delay in milliseconds before the initial expand-and-select job runs.
     */
    private static final int INITIALIZE_JOB_DELAY = 500;
    /**
     * Set in createEventHandlers and used by installed to hand the viewer to the handler.
     */
    private RuntimeThreadEventHandler threadEventHandler;
    /**
     * The proxy's own reference to the target, used to build deltas below. It is null only if the
     * constructor received null.
     */
    private IDebugTarget debugTarget;

    /**
     * Constructs a proxy to the given debug target
     *
     * @param target
     */
    public RuntimeDebugTargetProxy(IDebugTarget target)
    {
        super(target);
        this.debugTarget = target;
    }

    /**
     * Creates and returns event handlers.
     */
    @Override
    protected DebugEventHandler[] createEventHandlers()
    {
        // The same handler instance goes to StackFrameEventHandler, so frame events use the
        // group-aware thread handling too.
        threadEventHandler = new RuntimeThreadEventHandler(this);
        return new DebugEventHandler[] { new DebugTargetEventHandler(this), threadEventHandler,
                new StackFrameEventHandler(this, threadEventHandler) };
    }

    /**
     * Init thread collapse/expand listener.
     *
     * @see IModelProxy#installed(Viewer)
     */
    @Override
    public void installed(final Viewer viewer)
    {
        // The job checks isDisposed because the proxy may be disposed during the delay. It is a
        // system job, so it stays out of the progress UI.
        Job job = new Job(Messages.RuntimeDebugTargetProxy_Job_name)
        {
            @Override
            protected IStatus run(IProgressMonitor monitor)
            {
                if (!isDisposed())
                {
                    doInstalled(viewer);
                }
                return Status.OK_STATUS;
            }
        };
        job.setSystem(true);
        job.schedule(INITIALIZE_JOB_DELAY);
        // This runs at once on the caller's thread, while the job's delta is fired only after the
        // delay.
        threadEventHandler.init(viewer);
    }

    /**
     * Chooses a suspended thread and returns a delta that expands the path to it and selects its
     * top frame. It returns null when the target is null, no thread qualifies, the chosen thread
     * has no top frame, or a DebugException is caught and logged. Scanning starts after
     * currentThread, or at the first thread when currentThread is null. It runs forward normally
     * and backward from the last thread when tryStep is true. The first suspended thread with
     * breakpoints wins; otherwise the first suspended thread met is used.
     */
    @Override
    protected ModelDelta getNextSuspendedThreadDelta(IThread currentThread, boolean tryStep)
    {
        if (debugTarget == null)
        {
            return null;
        }
        try
        {
            IThread[] threads = debugTarget.getThreads();
            ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
            ILaunch launch = debugTarget.getLaunch();
            int launchIndex = indexOf(manager.getLaunches(), debugTarget.getLaunch());
            int targetIndex = indexOf(debugTarget.getLaunch().getChildren(), debugTarget);
            IThread thread = null;
            int threadIndex = -1;
            // With no current thread every thread can qualify from the start. Otherwise found
            // turns true only after the current thread is passed, so the current thread itself is
            // never chosen.
            boolean found = currentThread == null;
            int start = tryStep ? threads.length - 1 : 0;
            int end = tryStep ? -1 : threads.length;
            int inc = tryStep ? -1 : 1;

            // Example: with threads A, B, C and current thread B, a forward scan considers only C
            // and a tryStep scan considers only A. If currentThread is not in the array, no thread
            // qualifies and null is returned.
            for (int i = start; i != end; i += inc)
            {
                IThread t = threads[i];
                if (found && t.isSuspended())
                {
                    IBreakpoint[] breakpoints = t.getBreakpoints();
                    if (breakpoints != null && breakpoints.length > 0)
                    {
                        thread = t;
                        threadIndex = i;
                        break;
                    }
                    // Keeps the first suspended thread without breakpoints as a fallback while the
                    // scan goes on looking for one stopped at a breakpoint.
                    if (thread == null)
                    {
                        thread = t;
                        threadIndex = i;
                    }
                }
                found = found || t.equals(currentThread);
            }
            if (thread != null)
            {
                IStackFrame topFrame = thread.getTopStackFrame();
                if (topFrame != null)
                {
                    // The root node is the launch manager. Each addNode call takes the element,
                    // its index in the parent, the flags (0 means no change) and its child count,
                    // so the viewer can place the nodes itself.
                    ModelDelta rootDelta = new ModelDelta(manager, 0);
                    ModelDelta parentDelta = rootDelta.addNode(launch, launchIndex, 0, //
                            debugTarget.getLaunch().getChildren().length);

                    // A runtime thread sits under its group, so the target's child count here is
                    // the number of groups, not threads, and the thread's index is the one in its group.
                    if (thread instanceof IRuntimeDebugTargetThread && debugTarget instanceof IRuntimeDebugClientTarget)
                    {
                        IThreadGroup threadGroup = ((IRuntimeDebugTargetThread)thread).getThreadGroup();
                        IThreadGroup[] groups = ((IRuntimeDebugClientTarget)debugTarget).getThreadGroups();
                        int threadGroupIndex = indexOf(groups, threadGroup);
                        // threadIndex is replaced by the thread's position inside its group.
                        // Example: target threads t0, t1, t2 split as group one {t0} and group two
                        // {t1, t2}; t2 has flat index 2 but in-group index 1.
                        threadIndex = indexOf(threadGroup.getThreads(), thread);
                        parentDelta = parentDelta.addNode(debugTarget, targetIndex, 0, groups.length);
                        parentDelta = parentDelta.addNode(threadGroup, threadGroupIndex, 0,
                                threadGroup.getThreads().length);
                    }
                    else
                    {
                        // Used when either the thread or the target is not a runtime type: the
                        // threads sit directly under the target, so its child count is the thread
                        // count.
                        parentDelta =
                                parentDelta.addNode(debugTarget, targetIndex, 0, threads.length);
                    }
                    // EXPAND on the thread, with its frame count, reveals its frames. SELECT on
                    // the top frame at index 0 selects it, and a child count of 0 leaves the frame
                    // unexpanded.
                    parentDelta = parentDelta.addNode(thread, threadIndex,
                            IModelDelta.EXPAND, thread.getStackFrames().length);

                    parentDelta = parentDelta.addNode(topFrame, 0,
                            IModelDelta.SELECT,
                            0);
                    return rootDelta;
                }
            }
        }
        catch (DebugException e)
        {
            DebugUiPlugin.log(e);
        }
        return null;
    }

    /**
     * Fires the suspended-thread delta when there is one. Otherwise it fires a delta that only
     * expands and selects this target. If building that fallback throws DebugException, nothing is
     * fired.
     */
    private void doInstalled(Viewer viewer)
    {
        if (debugTarget == null)
        {
            return;
        }

        // create a viewer state delta that selects
        // the next suspended thread
        ModelDelta delta = getNextSuspendedThreadDelta(null, false);
        // if no suspended thread is found, then
        // expand only this proxy
        if (delta == null)
        {
            try
            {
                ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
                ILaunch launch = debugTarget.getLaunch();
                int launchIndex = indexOf(manager.getLaunches(), debugTarget.getLaunch());
                int targetIndex = indexOf(debugTarget.getLaunch().getChildren(), debugTarget);
                delta = new ModelDelta(manager, 0);
                ModelDelta parentDelta = delta.addNode(launch, launchIndex, 0, //
                        debugTarget.getLaunch().getChildren().length);
                // The child count comes from getTargetChildCount, so a dead target or a
                // non-runtime target is announced with zero children.
                parentDelta = parentDelta.addNode(debugTarget, targetIndex, //
                        IModelDelta.EXPAND | IModelDelta.SELECT, //
                        getTargetChildCount(debugTarget));
            }
            catch (DebugException exception)
            {
                // the target children could not be retrieved, don't force expansion
                return;
            }
        }

        fireModelChanged(delta);
    }

    /**
     * Gives the same count as DebugTargetGroupContentProvider.getChildCount, except for its
     * hidden-launch check. The result is zero when the target is disconnected or terminated, and
     * otherwise the number of thread groups. Any other target type gets zero.
     */
    private int getTargetChildCount(IDebugTarget target) throws DebugException
    {
        if (target instanceof IRuntimeDebugClientTarget)
        {
            IRuntimeDebugClientTarget runtimeTarget = (IRuntimeDebugClientTarget)target;
            if (runtimeTarget.isDisconnected() || runtimeTarget.isTerminated())
            {
                return 0;
            }
            return runtimeTarget.getThreadGroups().length;
        }
        return 0;
    }
}
