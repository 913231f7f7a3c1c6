/*
 * Maps each IThreadGroup to one shared ThreadGroupContentProvider so the Debug view can list a
 * group's threads. Every other adapter type or adaptable object gets null.
 */
package com._1c.g5.v8.dt.internal.debug.ui.threadgroups;

import com._1c.g5.v8.dt.debug.core.model.IThreadGroup;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementContentProvider;

public class ThreadGroupAdapterFactory
    implements IAdapterFactory
{
    private static final IElementContentProvider THREAD_GROUP_CONTENT_PROVIDER =
            new ThreadGroupContentProvider();

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType)
    {
        // Comparing Class objects by reference is enough here, since a loaded class has a single
        // Class instance.
        if (IElementContentProvider.class == adapterType && adaptableObject instanceof IThreadGroup)
        {
            return (T)THREAD_GROUP_CONTENT_PROVIDER;
        }
        return null;
    }

    @Override
    public Class<?>[] getAdapterList()
    {
        return new Class[] { IElementContentProvider.class };
    }
}
