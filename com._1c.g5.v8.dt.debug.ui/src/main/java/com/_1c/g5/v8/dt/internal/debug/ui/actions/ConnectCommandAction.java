/*
 * Tool bar action for connecting to a debug target. The debug command framework runs it against
 * the current debug context. It supplies a fixed label, tooltip, help context, id and icons. Its
 * command type names IConnectHandler as the handler that does the work.
 */
package com._1c.g5.v8.dt.internal.debug.ui.actions;

import com._1c.g5.v8.dt.debug.core.commands.IConnectHandler;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;

import org.eclipse.debug.ui.actions.DebugCommandAction;
import org.eclipse.jface.resource.ImageDescriptor;

public class ConnectCommandAction
    extends DebugCommandAction
{

    public ConnectCommandAction()
    {
        // Binds the action to the Connect command so key bindings for that command reach it.
        setActionDefinitionId("com._1c.g5.v8.dt.debug.ui.commands.Connect"); //$NON-NLS-1$
    }

    @Override
    public String getText()
    {
        return Messages.ConnectCommandAction_Connect;
    }

    @Override
    public String getHelpContextId()
    {
        return "com._1c.g5.v8.dt.debug.ui.connect_action_context"; //$NON-NLS-1$
    }

    @Override
    public String getId()
    {
        return "com._1c.g5.v8.dt.debug.ui.debugview.toolbar.connect"; //$NON-NLS-1$
    }

    @Override
    public String getToolTipText()
    {
        return Messages.ConnectCommandAction_Connect;
    }

    @Override
    public ImageDescriptor getDisabledImageDescriptor()
    {
        // The disabled icon comes from the dlcl16 folder, while the normal and hover icons share
        // the elcl16 image.
        return DebugUiPlugin.getImageDescriptor("com._1c.g5.v8.dt.debug.ui/dlcl16/connect_co.gif"); //$NON-NLS-1$
    }

    @Override
    public ImageDescriptor getHoverImageDescriptor()
    {
        return DebugUiPlugin.getImageDescriptor("com._1c.g5.v8.dt.debug.ui/elcl16/connect_co.gif"); //$NON-NLS-1$
    }

    @Override
    public ImageDescriptor getImageDescriptor()
    {
        return DebugUiPlugin.getImageDescriptor("com._1c.g5.v8.dt.debug.ui/elcl16/connect_co.gif"); //$NON-NLS-1$
    }

    /**
     * The base action uses this type to look up a handler for the selected debug elements and to
     * decide enablement.
     */
    @Override
    protected Class<IConnectHandler> getCommandType()
    {
        return IConnectHandler.class;
    }
}
