package com._1c.g5.v8.dt.internal.debug.core;

import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslRunToLineBreakpoint;

import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.LineBreakpoint;

/**
 * Stand-in for the host IDE's run-to-line breakpoint: a temporary line breakpoint on a marker of
 * type {@code com._1c.g5.v8.dt.debug.core.bslRunToLineBreakpointMarker}, neither persisted nor
 * registered; the run-to-line handler hands it to the debug target itself.
 */
public class BslRunToLineBreakpoint
    extends LineBreakpoint
    implements IBslRunToLineBreakpoint
{
    public static final String MARKER_TYPE = "com._1c.g5.v8.dt.debug.core.bslRunToLineBreakpointMarker"; //$NON-NLS-1$

    /**
     * Creates the breakpoint of an existing marker; the breakpoint manager sets the marker.
     */
    public BslRunToLineBreakpoint()
    {
    }

    /**
     * Creates an enabled breakpoint on the given 1-based line of the module file.
     */
    public BslRunToLineBreakpoint(IResource resource, int lineNumber)
        throws CoreException
    {
        Map<String, Object> attributes = Map.of(IMarker.LINE_NUMBER, lineNumber, IBreakpoint.ENABLED, true,
            IBreakpoint.ID, DebugCorePlugin.MODEL_ID, IBreakpoint.PERSISTED, false, IBreakpoint.REGISTERED, false);
        run(getMarkerRule(resource), monitor -> setMarker(resource.createMarker(MARKER_TYPE, attributes)));
    }

    @Override
    public String getModelIdentifier()
    {
        return DebugCorePlugin.MODEL_ID;
    }
}
