package com._1c.g5.v8.dt.debug.core.model;

import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com._1c.g5.v8.dt.platform.version.Version;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugTarget;

/**
 * Stand-in for the host IDE's IRuntimeDebugClientTarget: a debug target of a runtime.
 */
public interface IRuntimeDebugClientTarget
    extends IDebugTarget, IRuntimeDebugElement
{
    IThreadGroup[] getThreadGroups()
        throws DebugException;

    /**
     * Returns the platform version of the runtime.
     */
    Version getVersion();

    ScriptVariant getScriptVariant();
}
