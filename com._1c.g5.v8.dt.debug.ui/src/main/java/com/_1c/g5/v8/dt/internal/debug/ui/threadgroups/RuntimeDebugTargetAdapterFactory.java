/*
 * Adapts each IRuntimeDebugClientTarget to the thread-group content provider and to the runtime
 * model proxy factory. This lets the Debug view build the target's subtree from thread groups and
 * get model proxies for it. Any other request gets no adapter.
 */
package com._1c.g5.v8.dt.internal.debug.ui.threadgroups;

import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.internal.debug.ui.RuntimeModelProxyFactory;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementContentProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxyFactory;

public class RuntimeDebugTargetAdapterFactory
    implements IAdapterFactory
{
    /**
     * One instance of each adapter serves every target, and the content provider keeps no fields
     * of its own.
     */
    private static final IElementContentProvider RUNTIME_DEBUG_TARGET_CONTENT_PROVIDER = new DebugTargetGroupContentProvider();
    private static final IModelProxyFactory RUNTIME_MODEL_PROXY_FACTORY = new RuntimeModelProxyFactory();

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType)
    {
        // Any other adapter type or adaptable object falls through to null, which the adapter
        // manager reads as no adapter.
        if (IModelProxyFactory.class.equals(adapterType) && adaptableObject instanceof IRuntimeDebugClientTarget)
        {
            return (T)RUNTIME_MODEL_PROXY_FACTORY;
        }
        if (IElementContentProvider.class.equals(adapterType) && adaptableObject instanceof IRuntimeDebugClientTarget)
        {
            return (T)RUNTIME_DEBUG_TARGET_CONTENT_PROVIDER;
        }
        return null;
    }

    @Override
    public Class<?>[] getAdapterList()
    {
        return new Class[] { IModelProxyFactory.class, IElementContentProvider.class };
    }

}
