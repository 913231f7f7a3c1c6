package com._1c.g5.v8.dt.internal.debug.core.model;

import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugElement;
import com._1c.g5.v8.dt.internal.debug.core.DebugCorePlugin;

import org.eclipse.debug.core.model.DebugElement;

/**
 * Stand-in for the host IDE's runtime debug element: an element of the BSL debug model of a
 * runtime debug target.
 */
public abstract class RuntimeDebugElement
    extends DebugElement
    implements IRuntimeDebugElement
{
    protected RuntimeDebugElement(IRuntimeDebugClientTarget target)
    {
        super(target);
    }

    @Override
    public String getModelIdentifier()
    {
        return DebugCorePlugin.MODEL_ID;
    }

    @Override
    public IRuntimeDebugClientTarget getDebugTarget()
    {
        return (IRuntimeDebugClientTarget)super.getDebugTarget();
    }
}
