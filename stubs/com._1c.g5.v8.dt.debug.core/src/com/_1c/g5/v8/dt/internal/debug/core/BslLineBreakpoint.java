package com._1c.g5.v8.dt.internal.debug.core;

import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslLineBreakpoint;
import com._1c.g5.v8.dt.debug.util.DebugNodeModelUtils;

import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.LineBreakpoint;

/**
 * Stand-in for the host IDE's BSL line breakpoint: a persisted line breakpoint on a marker of type
 * {@code com._1c.g5.v8.dt.debug.core.bslLineBreakpointMarker}, with hit count, expired, condition,
 * condition enabled and method signature attributes.
 */
public class BslLineBreakpoint
    extends LineBreakpoint
    implements IBslLineBreakpoint
{
    public static final String MARKER_TYPE = "com._1c.g5.v8.dt.debug.core.bslLineBreakpointMarker"; //$NON-NLS-1$
    private static final String HIT_COUNT = "com._1c.g5.v8.dt.debug.core.hitCount"; //$NON-NLS-1$
    private static final String EXPIRED = "com._1c.g5.v8.dt.debug.core.expired"; //$NON-NLS-1$
    private static final String CONDITION = "com._1c.g5.v8.dt.debug.core.condition"; //$NON-NLS-1$
    private static final String CONDITION_ENABLED = "com._1c.g5.v8.dt.debug.core.conditionEnabled"; //$NON-NLS-1$
    private static final String METHOD_SIGNATURE = "com._1c.g5.v8.dt.debug.core.methodSignature"; //$NON-NLS-1$

    /**
     * Creates the breakpoint of a restored marker; the breakpoint manager sets the marker.
     */
    public BslLineBreakpoint()
    {
    }

    /**
     * Creates an enabled breakpoint on the given 1-based line of the module file. It is persisted but
     * not registered: the caller adds it to the breakpoint manager.
     */
    public BslLineBreakpoint(IResource resource, int lineNumber)
        throws CoreException
    {
        Map<String, Object> attributes = Map.of(IMarker.LINE_NUMBER, lineNumber, IBreakpoint.ENABLED, true,
            IBreakpoint.ID, DebugCorePlugin.MODEL_ID, IBreakpoint.PERSISTED, true, IBreakpoint.REGISTERED, false,
            HIT_COUNT, -1, METHOD_SIGNATURE, getMethodSignature(resource, lineNumber));
        run(getMarkerRule(resource), monitor -> setMarker(resource.createMarker(MARKER_TYPE, attributes)));
    }

    @Override
    public String getModelIdentifier()
    {
        return DebugCorePlugin.MODEL_ID;
    }

    @Override
    public int getHitCount()
        throws CoreException
    {
        return ensureMarker().getAttribute(HIT_COUNT, -1);
    }

    @Override
    public void setHitCount(int hitCount)
        throws CoreException
    {
        // A new hit count starts a new countdown.
        setAttributes(new String[] { HIT_COUNT, EXPIRED }, new Object[] { hitCount, false });
    }

    @Override
    public boolean isExpired()
        throws CoreException
    {
        return ensureMarker().getAttribute(EXPIRED, false);
    }

    @Override
    public void setExpired(boolean expired)
        throws CoreException
    {
        setAttribute(EXPIRED, expired);
    }

    @Override
    public String getCondition()
        throws CoreException
    {
        return ensureMarker().getAttribute(CONDITION, ""); //$NON-NLS-1$
    }

    @Override
    public void setCondition(String condition)
        throws CoreException
    {
        setAttribute(CONDITION, (Object)condition);
    }

    @Override
    public boolean isConditionEnabled()
        throws CoreException
    {
        return ensureMarker().getAttribute(CONDITION_ENABLED, false);
    }

    @Override
    public void setConditionEnabled(boolean enabled)
        throws CoreException
    {
        setAttribute(CONDITION_ENABLED, enabled);
    }

    @Override
    public String getMethodSignature()
        throws CoreException
    {
        return ensureMarker().getAttribute(METHOD_SIGNATURE, ""); //$NON-NLS-1$
    }

    @Override
    public void setMethodSignature(String signature)
        throws CoreException
    {
        setAttribute(METHOD_SIGNATURE, (Object)signature);
    }

    private static String getMethodSignature(IResource resource, int lineNumber)
    {
        Module module = DebugCorePlugin.getDefault().getModules().getModule(resource, true);
        Method method = module == null ? null : DebugNodeModelUtils.getLineMethod(module, lineNumber);
        return method == null ? "" : DebugNodeModelUtils.getMethodSignature(method); //$NON-NLS-1$
    }
}
