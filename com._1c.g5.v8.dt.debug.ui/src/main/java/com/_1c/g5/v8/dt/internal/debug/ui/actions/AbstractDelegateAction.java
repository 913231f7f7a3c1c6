package com._1c.g5.v8.dt.internal.debug.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Base of the action delegates contributed to views, editors and popup menus. It remembers the part
 * the action works in and the last structured selection, and runs the action on every event.
 */
public abstract class AbstractDelegateAction
    implements IObjectActionDelegate, IViewActionDelegate, IActionDelegate2
{
    private IWorkbenchPart part;

    /**
     * The last selection received, or null when that selection was not a structured one.
     */
    private IStructuredSelection currentSelection;

    @Override
    public void init(IAction action)
    {
        // NO-OP
    }

    @Override
    public void init(IViewPart view)
    {
        part = view;
    }

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
        part = targetPart;
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection)
    {
        currentSelection = selection instanceof IStructuredSelection ? (IStructuredSelection)selection : null;
    }

    @Override
    public void runWithEvent(IAction action, Event event)
    {
        run(action);
    }

    @Override
    public void dispose()
    {
        part = null;
        currentSelection = null;
    }

    /**
     * Returns the part the action works in.
     *
     * @return the view or editor given last, or {@code null} when none was given
     */
    protected IWorkbenchPart getPart()
    {
        return part;
    }

    /**
     * Returns the last selection.
     *
     * @return the last selection if it was a structured one, {@code null} otherwise
     */
    protected IStructuredSelection getCurrentSelection()
    {
        return currentSelection;
    }
}
