package com._1c.g5.v8.dt.debug.core.model.breakpoints;

import org.eclipse.debug.core.model.IBreakpoint;

/**
 * Stand-in for the host IDE's IBslBreakpoint: a BSL breakpoint.
 */
public interface IBslBreakpoint
    extends IBreakpoint
{
}
