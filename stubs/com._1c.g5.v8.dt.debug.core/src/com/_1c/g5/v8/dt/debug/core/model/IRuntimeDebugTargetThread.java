package com._1c.g5.v8.dt.debug.core.model;

import org.eclipse.debug.core.model.IThread;

/**
 * Stand-in for the host IDE's IRuntimeDebugTargetThread: a thread of a runtime debug target.
 */
public interface IRuntimeDebugTargetThread
    extends IThread, IRuntimeDebugElement
{
    IThreadGroup getThreadGroup();
}
