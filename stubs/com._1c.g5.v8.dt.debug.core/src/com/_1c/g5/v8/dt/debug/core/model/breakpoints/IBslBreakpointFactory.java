package com._1c.g5.v8.dt.debug.core.model.breakpoints;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Stand-in for the host IDE's IBslBreakpointFactory: the factory of BSL breakpoints.
 */
public interface IBslBreakpointFactory
{
    IBslLineBreakpoint createLineBreakpoint(IResource resource, int lineNumber)
        throws CoreException;

    IBslRunToLineBreakpoint createRunToLineBreakpoint(IResource resource, int lineNumber)
        throws CoreException;
}
