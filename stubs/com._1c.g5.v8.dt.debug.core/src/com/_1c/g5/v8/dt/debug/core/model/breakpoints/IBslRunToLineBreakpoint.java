package com._1c.g5.v8.dt.debug.core.model.breakpoints;

import org.eclipse.debug.core.model.ILineBreakpoint;

/**
 * Stand-in for the host IDE's IBslRunToLineBreakpoint: a temporary breakpoint of run to line.
 */
public interface IBslRunToLineBreakpoint
    extends IBslBreakpoint, ILineBreakpoint
{
}
