/*
 * Lets the Connect command run through the debug command framework by naming IConnectHandler as
 * the handler type.
 */
package com._1c.g5.v8.dt.internal.debug.ui.actions;

import com._1c.g5.v8.dt.debug.core.commands.IConnectHandler;

import org.eclipse.debug.ui.actions.DebugCommandHandler;

public class ConnectCommandHandler
    extends DebugCommandHandler
{

    @Override
    protected Class<IConnectHandler> getCommandType()
    {
        return IConnectHandler.class;
    }
}
