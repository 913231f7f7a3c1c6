package com._1c.g5.v8.dt.debug.core.model.breakpoints;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.ILineBreakpoint;

/**
 * Stand-in for the host IDE's IBslLineBreakpoint: a BSL line breakpoint.
 */
public interface IBslLineBreakpoint
    extends IBslBreakpoint, ILineBreakpoint
{
    /**
     * Returns the hit count, or -1 when there is none.
     */
    int getHitCount()
        throws CoreException;

    void setHitCount(int hitCount)
        throws CoreException;

    boolean isExpired()
        throws CoreException;

    void setExpired(boolean expired)
        throws CoreException;

    String getCondition()
        throws CoreException;

    void setCondition(String condition)
        throws CoreException;

    boolean isConditionEnabled()
        throws CoreException;

    void setConditionEnabled(boolean enabled)
        throws CoreException;

    String getMethodSignature()
        throws CoreException;

    void setMethodSignature(String signature)
        throws CoreException;
}
