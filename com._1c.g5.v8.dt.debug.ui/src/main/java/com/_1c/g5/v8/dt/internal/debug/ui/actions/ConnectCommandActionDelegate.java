/*
 * Puts the Connect action into the Debug view tool bar by wrapping a ConnectCommandAction. It also
 * enables the action directly from the selection: only when the first selected element is a debug
 * element that implements IConnect and reports it can connect. The view init hands off to the
 * window init so that the base delegate follows the window's debug context.
 */
package com._1c.g5.v8.dt.internal.debug.ui.actions;

import com._1c.g5.v8.dt.debug.core.model.IConnect;

import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.internal.ui.commands.actions.DebugCommandActionDelegate;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ConnectCommandActionDelegate
    extends DebugCommandActionDelegate
    implements IViewActionDelegate
{

    public ConnectCommandActionDelegate()
    {
        setAction(new ConnectCommandAction());
    }

    @Override
    public void init(IAction action)
    {
        super.init(action);
        // Starts disabled until a selection arrives, after the base class has bound the action.
        action.setEnabled(false);
    }

    @Override
    public void init(IViewPart view)
    {
        // As an action of the Debug view's tool bar it follows the debug context of the view's window.
        init(view.getSite().getWorkbenchWindow());
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection)
    {
        // The base update runs first. The enabled state set below then overrides whatever it
        // decided.
        super.selectionChanged(action, selection);

        if (selection instanceof IStructuredSelection)
        {
            IStructuredSelection structuredSelection = (IStructuredSelection)selection;
            if (!structuredSelection.isEmpty())
            {
                Object target = structuredSelection.getFirstElement();
                if (target instanceof IDebugElement)
                {
                    // A debug element that is not an IConnect disables the action, and so does an
                    // IConnect whose canConnect returns false. Only the first element is looked
                    // at, even in a multi-selection.
                    action.setEnabled(target instanceof IConnect && ((IConnect)target).canConnect());
                    return;
                }
            }
        }
        // Reached for a non-structured selection, an empty one, or a first element that is not a
        // debug element.
        action.setEnabled(false);
    }
}
