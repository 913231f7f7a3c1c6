/*
 * Toggles sorting in the Variables view by storing the action's checked state as a property of the
 * presentation context of the view's viewer. init(IViewPart) seeds the property from the current
 * state. run updates it and refreshes the viewer so the variables are listed again with the new
 * setting.
 */
package com._1c.g5.v8.dt.internal.debug.ui.actions;

import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.TreeModelViewer;
import org.eclipse.debug.internal.ui.views.variables.VariablesView;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class SortVariablesAction
    implements IViewActionDelegate, IActionDelegate2
{
    private VariablesView variablesView;
    private IAction action;

    @Override
    public void run(IAction action)
    {
        // The view's viewer is cast to the tree model viewer that carries the presentation
        // context; a null viewer makes run do nothing.
        TreeModelViewer viewer = (TreeModelViewer)variablesView.getViewer();
        if (viewer != null)
        {
            final IPresentationContext presentationContext = viewer.getPresentationContext();
            presentationContext.setProperty("com._1c.g5.v8.dt.debug.ui.SortVariables", //$NON-NLS-1$
                action.isChecked());
            // the content providers read the property when the view lists the variables again
            viewer.refresh();
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection)
    {
        /* do nothing */
    }

    @Override
    public void init(IAction action)
    {
        // Stored for init(IViewPart), which reads the checked state, so this init has to run
        // first.
        this.action = action;
    }

    @Override
    public void dispose()
    {
        /* do nothing */
    }

    @Override
    public void runWithEvent(IAction action, Event event)
    {
        run(action);
    }

    @Override
    public void init(IViewPart view)
    {
        // Seeds the property with the current checked state, so the first listing already matches
        // the toggle before run is ever called.
        variablesView = (VariablesView)view;
        final TreeModelViewer viewer = (TreeModelViewer)variablesView.getViewer();
        if (viewer != null)
        {
            final IPresentationContext presentationContext = viewer.getPresentationContext();
            presentationContext.setProperty("com._1c.g5.v8.dt.debug.ui.SortVariables", //$NON-NLS-1$
                action.isChecked());
        }
    }
    
}
