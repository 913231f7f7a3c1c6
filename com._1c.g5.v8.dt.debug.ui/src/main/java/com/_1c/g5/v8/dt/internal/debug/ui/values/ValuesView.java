package com._1c.g5.v8.dt.internal.debug.ui.values;

import com._1c.g5.v8.dt.internal.debug.ui.actions.VirtualCopyPathToClipboardAction;
import com.google.inject.Inject;

import org.eclipse.debug.internal.ui.viewers.model.provisional.PresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.TreeModelViewer;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

/**
 * The view that shows one variable or expression with its children, in the name and value columns
 * of the Variables view. It shows what {@link ValueInputListenerManager} is asked to show, for
 * example by the "Show in Values" action. Its context menu, registered under the view id, copies
 * the paths of the selected elements and takes contributions.
 */
@SuppressWarnings("restriction")
public class ValuesView
    extends ViewPart
    implements IValueInputListener
{
    /**
     * The id of the view.
     */
    public static final String ID = "com._1c.g5.v8.dt.debug.ui.values.ValuesView"; //$NON-NLS-1$

    private static final String[] COLUMNS = new String[] { IDebugUIConstants.COLUMN_ID_VARIABLE_NAME,
        IDebugUIConstants.COLUMN_ID_VARIABLE_VALUE };

    @Inject
    private ValueInputListenerManager valueInputListenerManager;

    private PresentationContext presentationContext;

    private TreeModelViewer viewer;

    @Override
    public void createPartControl(Composite parent)
    {
        // The elements are labelled and expanded as in the Variables view.
        presentationContext = new PresentationContext(IDebugUIConstants.ID_VARIABLE_VIEW, this);
        viewer = new TreeModelViewer(parent, SWT.MULTI | SWT.VIRTUAL | SWT.FULL_SELECTION, presentationContext);
        // The element is the only top item; its children are shown right away.
        viewer.setAutoExpandLevel(2);
        getSite().setSelectionProvider(viewer);
        createContextMenu();
        valueInputListenerManager.addListener(this);
    }

    @Override
    public void valuesInputRequested(IWorkbenchPart source, Object element)
    {
        viewer.setInput(new ValueTreeRoot(element, COLUMNS));
    }

    @Override
    public void setFocus()
    {
        viewer.getControl().setFocus();
    }

    @Override
    public void dispose()
    {
        valueInputListenerManager.removeListener(this);
        presentationContext.dispose();
        super.dispose();
    }

    private void createContextMenu()
    {
        MenuManager menuManager = new MenuManager();
        menuManager.add(new VirtualCopyPathToClipboardAction(viewer));
        menuManager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
        viewer.getControl().setMenu(menuManager.createContextMenu(viewer.getControl()));
        getSite().registerContextMenu(menuManager, viewer);
    }
}
