/*
 * Supplies a thread group's threads as its children in the Debug view. Children are the group's
 * thread array, paged by index and length through the inherited getElements, and the count is that
 * array's length. hasChildren asks the group directly through hasThreads. supportsContextId limits
 * the provider to the Debug view.
 */
package com._1c.g5.v8.dt.internal.debug.ui.threadgroups;

import com._1c.g5.v8.dt.debug.core.model.IThreadGroup;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.internal.ui.model.elements.ElementContentProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;
import org.eclipse.debug.ui.IDebugUIConstants;

/**
 * Content provider for the thread group debug model.
 *
 */
public class ThreadGroupContentProvider
    extends ElementContentProvider
{
    @Override
    protected Object[] getChildren(Object parent, int index, int length, IPresentationContext context,
            IViewerUpdate monitor) throws CoreException
    {
        IThreadGroup threadGroup = (IThreadGroup)parent;
        IThread[] threads = threadGroup.getThreads();
        return getElements(threads, index, length);
    }

    /**
     * Reads getThreads again on each call rather than caching it, so the count reflects the group
     * at the time of the request.
     */
    @Override
    protected int getChildCount(Object element, IPresentationContext context, IViewerUpdate monitor)
            throws CoreException
    {
        IThreadGroup threadGroup = (IThreadGroup)element;
        IThread[] threads = threadGroup.getThreads();
        return threads.length;
    }

    @Override
    protected boolean hasChildren(Object element, IPresentationContext context, IViewerUpdate monitor)
            throws CoreException
    {
        IThreadGroup threadGroup = (IThreadGroup)element;
        return threadGroup.hasThreads();
    }

    /**
     * The base class treats any other presentation context as unsupported.
     */
    @Override
    protected boolean supportsContextId(String id)
    {
        return IDebugUIConstants.ID_DEBUG_VIEW.equals(id);
    }
}
