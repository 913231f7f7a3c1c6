package com._1c.g5.v8.dt.debug.core.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IThread;

/**
 * Stand-in for the host IDE's IThreadGroup: a group of threads of a runtime debug target.
 */
public interface IThreadGroup
    extends IRuntimeDebugElement
{
    IThread[] getThreads()
        throws DebugException;

    boolean hasThreads()
        throws DebugException;
}
