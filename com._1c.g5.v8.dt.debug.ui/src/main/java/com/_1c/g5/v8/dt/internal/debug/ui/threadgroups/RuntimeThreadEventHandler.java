/*
 * Handles thread debug events for a tree in which each thread's path runs launch, runtime target,
 * thread group, thread. Thread indices are positions within the group, not within the target. It
 * also listens to the SWT tree: expanding a runtime thread's item passes the thread to
 * queueSuspendedThread, and collapsing it passes the thread to removeQueuedThread. Create and
 * terminate events from runtime threads that have no group are dropped. init attaches the tree
 * listener, and dispose detaches it.
 */
package com._1c.g5.v8.dt.internal.debug.ui.threadgroups;

import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugTargetThread;
import com._1c.g5.v8.dt.debug.core.model.IThreadGroup;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ModelDelta;
import org.eclipse.debug.internal.ui.viewers.provisional.AbstractModelProxy;
import org.eclipse.debug.internal.ui.viewers.update.ThreadEventHandler;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

@SuppressWarnings("restriction")
public class RuntimeThreadEventHandler
    extends ThreadEventHandler
    implements TreeListener
{

    /**
     * Set by init only when the viewer's control is a Tree; dispose uses it to remove the
     * listener.
     */
    private Tree tree;

    public RuntimeThreadEventHandler(AbstractModelProxy proxy)
    {
        super(proxy);
    }

    /**
     * Removes the tree listener first so that no more expand or collapse events reach the handler,
     * then runs the inherited disposal.
     */
    @Override
    public synchronized void dispose()
    {
        if (tree != null)
        {
            tree.removeTreeListener(this);
        }
        super.dispose();
    }

    /**
     * Adds the launch, target and thread-group nodes, all NO_CHANGE, and returns the deepest node
     * so the caller can add the thread beneath it. The casts assume both the thread and its target
     * are runtime types. If reading the groups throws DebugException, the error is logged and the
     * deepest node added so far is returned.
     */
    @Override
    protected ModelDelta addPathToThread(ModelDelta delta, IThread thread)
    {
        ILaunch launch = thread.getLaunch();
        ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
        Object[] launchChildren = launch.getChildren();
        delta = delta.addNode(launch, indexOf(launches, launch), IModelDelta.NO_CHANGE, launchChildren.length);

        IRuntimeDebugClientTarget debugTarget = (IRuntimeDebugClientTarget)thread.getDebugTarget();
        try
        {

            // The target's child count is its group count, matching what
            // DebugTargetGroupContentProvider reports to the viewer.
            delta = delta.addNode(debugTarget, indexOf(launchChildren, debugTarget), //
                    IModelDelta.NO_CHANGE, debugTarget.getThreadGroups().length);

            IRuntimeDebugTargetThread runtimeThread = (IRuntimeDebugTargetThread)thread;
            IThreadGroup threadGroup = runtimeThread.getThreadGroup();
            int index = indexOf(debugTarget.getThreadGroups(), threadGroup);
            delta = delta.addNode(threadGroup, index, IModelDelta.NO_CHANGE, threadGroup.getThreads().length);
        }
        catch (DebugException e)
        {
            DebugUiPlugin.log(e);
        }

        return delta;
    }

    /**
     * Returns the index of the thread in its thread group.
     *
     * @param thread
     * @return Returns the index of the thread.
     */
    @Override
    protected int indexOf(IThread thread)
    {
        IRuntimeDebugTargetThread runtimeThread = (IRuntimeDebugTargetThread)thread;
        try
        {
            return indexOf(runtimeThread.getThreadGroup().getThreads(), runtimeThread);
        }
        catch (CoreException e)
        {
            // A failure to read the group's threads is reported as index -1.
            return -1;
        }
    }

    /**
     * Only items whose data is a runtime thread are handled; group, target and frame items are
     * ignored.
     */
    @Override
    public void treeCollapsed(TreeEvent e)
    {
        Widget widget = e.item;
        if (widget instanceof TreeItem)
        {
            TreeItem item = (TreeItem)widget;
            Object data = item.getData();
            if (data instanceof IRuntimeDebugTargetThread)
            {
                IThread thread = (IThread)data;
                removeQueuedThread(thread);
            }
        }

    }

    @Override
    public void treeExpanded(TreeEvent e)
    {
        Widget widget = e.item;
        if (widget instanceof TreeItem)
        {
            TreeItem item = (TreeItem)widget;
            Object data = item.getData();
            if (data instanceof IRuntimeDebugTargetThread)
            {
                IThread thread = (IThread)data;
                queueSuspendedThread(thread);
            }
        }
    }

    /**
     * Dropped events come from runtime threads without a group, because addPathToThread and
     * indexOf both need the group to build the thread's path.
     */
    @Override
    protected void handleCreate(DebugEvent event)
    {
        if (isMissingRequiredThreadGroup(event))
        {
            return;
        }
        super.handleCreate(event);
    }

    @Override
    protected void handleTerminate(DebugEvent event)
    {
        if (isMissingRequiredThreadGroup(event))
        {
            return;
        }
        super.handleTerminate(event);
    }

    /**
     * Called from RuntimeDebugTargetProxy.installed. When the viewer's control is not a Tree, no
     * listener is added and tree stays null.
     */
    protected void init(Viewer viewer)
    {
        Control control = viewer.getControl();
        if (control instanceof Tree)
        {

            this.tree = (Tree)control;
            // SWT widgets may only be touched on the display thread, so the listener is registered
            // later through asyncExec, unless the handler has been disposed by then.
            tree.getDisplay().asyncExec(() -> {
                if (!isDisposed())
                {
                    tree.addTreeListener(RuntimeThreadEventHandler.this);
                }
            });
        }

    }

    /**
     * Returns true only for a runtime thread whose getThreadGroup returns null; events from any
     * other source pass through.
     */
    protected boolean isMissingRequiredThreadGroup(DebugEvent event)
    {
        Object source = event.getSource();
        if (source instanceof IRuntimeDebugTargetThread)
        {
            IRuntimeDebugTargetThread thread = (IRuntimeDebugTargetThread)source;
            if (thread.getThreadGroup() == null)
            {
                return true;
            }
        }
        return false;
    }
}
