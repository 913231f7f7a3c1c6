package com._1c.g5.v8.dt.internal.debug.ui;

import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.internal.debug.ui.threadgroups.RuntimeDebugTargetProxy;

import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxy;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxyFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.ui.IDebugUIConstants;

/**
 * Creates the model proxy of a runtime debug target in the Debug view, which updates the target's
 * thread groups and threads there. Other views and elements get none.
 */
@SuppressWarnings("restriction")
public class RuntimeModelProxyFactory
    implements IModelProxyFactory
{
    @Override
    public IModelProxy createModelProxy(Object element, IPresentationContext context)
    {
        if (IDebugUIConstants.ID_DEBUG_VIEW.equals(context.getId()) && element instanceof IRuntimeDebugClientTarget)
        {
            return new RuntimeDebugTargetProxy((IRuntimeDebugClientTarget)element);
        }
        return null;
    }
}
