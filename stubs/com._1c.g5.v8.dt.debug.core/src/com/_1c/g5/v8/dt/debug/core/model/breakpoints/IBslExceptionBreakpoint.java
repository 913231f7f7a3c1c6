package com._1c.g5.v8.dt.debug.core.model.breakpoints;

/**
 * Stand-in for the host IDE's IBslExceptionBreakpoint: a BSL exception breakpoint.
 */
public interface IBslExceptionBreakpoint
    extends IBslBreakpoint
{
}
