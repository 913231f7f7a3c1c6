package com._1c.g5.v8.dt.debug.core.commands;

import org.eclipse.debug.core.commands.IDebugCommandHandler;

/**
 * Stand-in for the host IDE's IConnectHandler: the handler of the connect debug command.
 */
public interface IConnectHandler
    extends IDebugCommandHandler
{
}
