/*
 * Shows a runtime debug target in the Debug view with its thread groups as children, in place of a
 * flat list of threads. When the launch or any of its processes has the hide-debug-target
 * attribute set, the target shows no children at all. In the Debug view context, both the child
 * count and the children go through hasChildren, which reads the launch from the first segment of
 * the update's element path. Other presentation contexts fall back to the inherited thread-based
 * behaviour.
 */
package com._1c.g5.v8.dt.internal.debug.ui.threadgroups;

import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;

import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.internal.ui.model.elements.DebugTargetContentProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.viewers.TreePath;

/**
 * Content provider for the debug model.
 *
 */
public class DebugTargetGroupContentProvider extends DebugTargetContentProvider
{
    /**
     * Returns zero for a disconnected or terminated target before hasChildren runs, so a dead
     * target never reads its thread groups. Otherwise the count is the number of thread groups,
     * which is the same array that getChildren slices.
     */
    @Override
    protected int getChildCount(Object element, IPresentationContext context, IViewerUpdate monitor) throws CoreException
    {
        if (IDebugUIConstants.ID_DEBUG_VIEW.equals(context.getId()))
        {
            // The cast holds because RuntimeDebugTargetAdapterFactory hands out this provider only
            // for IRuntimeDebugClientTarget objects.
            IRuntimeDebugClientTarget target = (IRuntimeDebugClientTarget)element;
            if (target.isDisconnected() || target.isTerminated() || !hasChildren(target, context, monitor))
            {
                return 0;
            }
            return target.getThreadGroups().length;
        }
        return super.getChildCount(element, context, monitor);
    }

    /**
     * Returns the requested index and length range of the thread-group array through the inherited
     * getElements. It does not check for disconnect or termination, because getChildCount has
     * already reported zero children for such a target.
     */
    @Override
    protected Object[] getChildren(Object parent, int index, int length, IPresentationContext context,
            IViewerUpdate monitor) throws CoreException
    {
        if (IDebugUIConstants.ID_DEBUG_VIEW.equals(context.getId()))
        {
            IRuntimeDebugClientTarget target = (IRuntimeDebugClientTarget)parent;
            if (hasChildren(target, context, monitor))
            {
                return getElements(target.getThreadGroups(), index, length);
            }
            return new Object[0];
        }
        return super.getChildren(parent, index, length, context, monitor);
    }

    /**
     * In the Debug view tree the first path segment is the launch. If that launch or one of its
     * processes is marked hidden, the target reports no children whatever it holds. When the first
     * segment is not a launch, only the inherited check applies.
     */
    @Override
    protected boolean hasChildren(Object element, IPresentationContext context, IViewerUpdate monitor)
            throws CoreException
    {
        TreePath path = monitor.getElementPath();
        Object first = path.getFirstSegment();
        if (first instanceof ILaunch //
                && isDebugTargetHidden((ILaunch)first))
        {
            return false;
        }
        return super.hasChildren(element, context, monitor);
    }

    private boolean isDebugTargetHidden(ILaunch launch)
    {
        // Boolean.valueOf treats a missing attribute (null) or any value other than "true"
        // (ignoring case) as not hidden. The launch's own attribute is tested first, then each
        // process until one matches.
        return Boolean.valueOf(launch.getAttribute("com._1c.g5.v8.dt.debug.core.process.hideDebugTarget")) //$NON-NLS-1$
                || (Arrays.stream(launch.getProcesses()).anyMatch(p -> isDebugTargetHidden(p)));
    }

    private boolean isDebugTargetHidden(IProcess process)
    {
        return Boolean.valueOf(process.getAttribute("com._1c.g5.v8.dt.debug.core.process.hideDebugTarget")); //$NON-NLS-1$
    }
}
