package com._1c.g5.v8.dt.debug.core.model.breakpoints;

import org.eclipse.emf.common.util.URI;

/**
 * Stand-in for the host IDE's IBslBreakpointListener: a listener of BSL breakpoint hits and run-time errors.
 */
public interface IBslBreakpointListener
{
    /**
     * What a thread does at a hit breakpoint.
     */
    enum Action
    {
        SKIP, SUSPEND
    }

    Action breakpointHit(IBslBreakpoint breakpoint);

    void breakpointHasRuntimeError(IBslLineBreakpoint breakpoint, String title, String errorMessage);

    void showMetadataObjectRequested(URI object);

    void showErrorRequested(URI moduleUri, int lineNumber, int positionInLine, String moduleName, String description,
        String presentation);
}
