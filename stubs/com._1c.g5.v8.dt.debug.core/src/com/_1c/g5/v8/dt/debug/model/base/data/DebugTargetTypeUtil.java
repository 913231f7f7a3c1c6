package com._1c.g5.v8.dt.debug.model.base.data;

import com._1c.g5.v8.dt.core.platform.IV8Project;

/**
 * Stand-in for the host IDE's debug target type utilities.
 */
public final class DebugTargetTypeUtil
{
    /**
     * A project supports the target types that its platform version already has.
     */
    public static boolean isDebugTargetTypeSupported(DebugTargetType type, IV8Project project)
    {
        return project != null && project.getVersion() != null && !project.getVersion().isLessThan(type.getSince());
    }

    public static String getPresentation(DebugTargetType type)
    {
        return type.getPresentation();
    }

    private DebugTargetTypeUtil()
    {
    }
}
