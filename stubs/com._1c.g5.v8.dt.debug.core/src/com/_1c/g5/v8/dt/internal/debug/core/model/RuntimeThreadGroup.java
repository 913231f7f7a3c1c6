package com._1c.g5.v8.dt.internal.debug.core.model;

import com._1c.g5.v8.dt.debug.core.model.IThreadGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.debug.core.model.IThread;

/**
 * Stand-in for the host IDE's thread group: the threads of one kind of runtime process, such as the
 * server or the client.
 */
public class RuntimeThreadGroup
    extends RuntimeDebugElement
    implements IThreadGroup
{
    private final String name;
    private final List<RuntimeThread> threads = new CopyOnWriteArrayList<>();

    RuntimeThreadGroup(RuntimeDebugTarget target, String name)
    {
        super(target);
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public IThread[] getThreads()
    {
        return threads.toArray(new IThread[0]);
    }

    @Override
    public boolean hasThreads()
    {
        return !threads.isEmpty();
    }

    List<RuntimeThread> getRuntimeThreads()
    {
        return threads;
    }
}
