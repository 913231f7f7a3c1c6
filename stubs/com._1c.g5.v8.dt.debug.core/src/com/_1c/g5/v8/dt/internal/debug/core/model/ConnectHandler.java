package com._1c.g5.v8.dt.internal.debug.core.model;

import com._1c.g5.v8.dt.debug.core.commands.IConnectHandler;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.IRequest;
import org.eclipse.debug.core.commands.AbstractDebugCommand;
import org.eclipse.debug.core.commands.IEnabledStateRequest;

/**
 * Stand-in for the host IDE's connect command handler: it connects the runtime debug targets that
 * are not connected.
 */
public class ConnectHandler
    extends AbstractDebugCommand
    implements IConnectHandler
{
    @Override
    protected void doExecute(Object[] targets, IProgressMonitor monitor, IRequest request)
    {
        for (Object target : targets)
        {
            ((RuntimeDebugTarget)target).connect();
        }
    }

    @Override
    protected boolean isExecutable(Object[] targets, IProgressMonitor monitor, IEnabledStateRequest request)
    {
        for (Object target : targets)
        {
            if (!((RuntimeDebugTarget)target).canConnect())
            {
                return false;
            }
        }
        return true;
    }

    @Override
    protected Object getTarget(Object element)
    {
        return element instanceof RuntimeDebugTarget ? element : null;
    }
}
