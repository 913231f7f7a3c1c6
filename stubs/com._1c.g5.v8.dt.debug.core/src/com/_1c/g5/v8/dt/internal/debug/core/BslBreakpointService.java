package com._1c.g5.v8.dt.internal.debug.core;

import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpointFactory;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpointListener;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpointListenerManager;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslLineBreakpoint;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslRunToLineBreakpoint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Stand-in for the host IDE's breakpoint factory and breakpoint listener manager. The runtime asks
 * the listeners on breakpoint hits and reports run-time errors to them.
 */
public class BslBreakpointService
    implements IBslBreakpointFactory, IBslBreakpointListenerManager
{
    private final List<IBslBreakpointListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public IBslLineBreakpoint createLineBreakpoint(IResource resource, int lineNumber)
        throws CoreException
    {
        return new BslLineBreakpoint(resource, lineNumber);
    }

    @Override
    public IBslRunToLineBreakpoint createRunToLineBreakpoint(IResource resource, int lineNumber)
        throws CoreException
    {
        return new BslRunToLineBreakpoint(resource, lineNumber);
    }

    @Override
    public void addListener(IBslBreakpointListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removeListener(IBslBreakpointListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Returns the registered listeners.
     */
    public List<IBslBreakpointListener> getListeners()
    {
        return listeners;
    }
}
