package com._1c.g5.v8.dt.debug.core.model;

import com._1c.g5.v8.dt.debug.model.base.data.DebugTargetType;
import java.util.List;
import java.util.Map;
import org.eclipse.debug.core.DebugException;

/**
 * Stand-in for the host IDE's IDebugTargetsConfigure: a debug target whose debug area and auto-attached target types can be configured.
 */
public interface IDebugTargetsConfigure
{
    boolean canConfigure();

    /**
     * Applies a debug area: common attribute names with the values that restrict debugging.
     */
    void configureDebugArea(Map<String, String> area)
        throws DebugException;

    List<DebugTargetType> getAutoconnectDebugTargets()
        throws DebugException;

    void setAutoconnectDebugTargets(List<DebugTargetType> types)
        throws DebugException;
}
