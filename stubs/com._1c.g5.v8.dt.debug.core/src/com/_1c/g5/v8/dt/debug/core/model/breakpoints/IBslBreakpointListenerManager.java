package com._1c.g5.v8.dt.debug.core.model.breakpoints;

/**
 * Stand-in for the host IDE's IBslBreakpointListenerManager: the registry of BSL breakpoint listeners.
 */
public interface IBslBreakpointListenerManager
{
    void addListener(IBslBreakpointListener listener);

    void removeListener(IBslBreakpointListener listener);
}
