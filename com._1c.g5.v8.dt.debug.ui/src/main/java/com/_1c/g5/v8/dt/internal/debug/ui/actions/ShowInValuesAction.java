/*
 * Shows the values view for a single selected element. run exits unless exactly one element is
 * selected, brings the values view forward, and then passes the source part and the element to the
 * injected listener manager as a values input request.
 */
package com._1c.g5.v8.dt.internal.debug.ui.actions;

import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.internal.debug.ui.values.ValueInputListenerManager;
import com.google.inject.Inject;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

/**
 * The action that shows the values view and requests the selected element to be shown in it.
 */
public class ShowInValuesAction
    extends AbstractDelegateAction
{

    /**
     * Injected manager that delivers the values input request for the selected element.
     */
    @Inject
    private ValueInputListenerManager valueInputListenerManager;

    @Override
    public void run(IAction action)
    {
        IStructuredSelection selection = getCurrentSelection();
        // Missing, empty or multi-element selections are ignored, so the view is neither shown nor
        // notified.
        if (selection == null || selection.size() != 1)
        {
            return;
        }
        // Showing the view first means a view opened by this call is already on the page when the
        // request is sent.
        showValuesView();
        Object element = selection.getFirstElement();
        valueInputListenerManager.notifyValuesInputRequested(getPart(), element);
    }

    /**
     * Brings the values view to the top.
     */
    protected void showValuesView()
    {
        IWorkbenchPart targetPart = getPart();
        // Skipped when the action runs from the values view itself; otherwise an absent view is
        // opened and an existing one brought to the top, and open failures are logged.
        if (targetPart != null
            && targetPart.getSite().getId().equals("com._1c.g5.v8.dt.debug.ui.values.ValuesView")) //$NON-NLS-1$
        {
            return;
        }
        final IWorkbenchPage page = DebugUiPlugin.getActivePage();
        if (page != null)
        {
            IViewPart part = page.findView("com._1c.g5.v8.dt.debug.ui.values.ValuesView"); //$NON-NLS-1$
            if (part == null)
            {
                try
                {
                    page.showView("com._1c.g5.v8.dt.debug.ui.values.ValuesView"); //$NON-NLS-1$
                }
                catch (PartInitException e)
                {
                    DebugUiPlugin.log(e);
                }
            }
            else
            {
                page.bringToTop(part);
            }
        }
    }

}
