package com._1c.g5.v8.dt.internal.debug.ui;

import org.eclipse.ui.IStartup;

/**
 * Starts the plug-in with the workbench, so that its breakpoint manager serves breakpoint hits from
 * the first debug session on.
 */
public class DebugUiStartup
    implements IStartup
{
    @Override
    public void earlyStartup()
    {
        // loading this class has started the plug-in
    }
}
