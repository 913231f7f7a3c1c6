/*
 * Tells the Breakpoints view which detail panes to use and builds them. When exactly one line
 * breakpoint is selected, BslLineBreakpointDetailPane.ID is the only pane type offered and also
 * the default; any other selection gets no pane. For that ID the factory creates the pane, passing
 * on the injected services, and supplies its name and description. For any other ID, every method
 * returns null.
 */
package com._1c.g5.v8.dt.internal.debug.ui.breakpoints;

import com._1c.g5.v8.dt.debug.core.model.IBslModuleLocator;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslLineBreakpoint;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.Set;

import org.eclipse.debug.ui.IDetailPane;
import org.eclipse.debug.ui.IDetailPaneFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.xtext.resource.IResourceServiceProvider;

/**
 * Offers the line breakpoint detail pane to the Breakpoints view when a single line breakpoint is
 * selected. It is created by the plug-in's injector.
 */
public class BslBreakpointDetailPaneFactory
    implements IDetailPaneFactory
{
    /**
     * Injected after construction and passed to every pane created, so both fields are null in a
     * factory that was not injected.
     */
    @Inject
    private IResourceServiceProvider resourceServiceProvider;

    @Inject
    private IBslModuleLocator bslModuleLocator;

    @Override
    public Set<String> getDetailPaneTypes(IStructuredSelection selection)
    {
        if (isSingleLineBreakpoint(selection))
        {
            return Collections.singleton(BslLineBreakpointDetailPane.ID);
        }
        return Collections.emptySet();
    }

    @Override
    public String getDefaultDetailPane(IStructuredSelection selection)
    {
        // Null tells the view there is no default pane for this selection.
        return isSingleLineBreakpoint(selection) ? BslLineBreakpointDetailPane.ID : null;
    }

    @Override
    public IDetailPane createDetailPane(String paneID)
    {
        if (BslLineBreakpointDetailPane.ID.equals(paneID))
        {
            return new BslLineBreakpointDetailPane(resourceServiceProvider, bslModuleLocator);
        }
        // Unknown IDs, and a null ID, yield no pane.
        return null;
    }

    @Override
    public String getDetailPaneName(String paneID)
    {
        if (BslLineBreakpointDetailPane.ID.equals(paneID))
        {
            return Messages.BslLineBreakpointDetailPane_Line_breakpoint_detail_name;
        }
        return null;
    }

    @Override
    public String getDetailPaneDescription(String paneID)
    {
        if (BslLineBreakpointDetailPane.ID.equals(paneID))
        {
            return Messages.BslLineBreakpointDetailPane_Line_breakpoint_detail_description;
        }
        return null;
    }

    private boolean isSingleLineBreakpoint(IStructuredSelection selection)
    {
        // Example: a null selection, an empty selection, or two line breakpoints selected all give
        // false.
        return selection != null && selection.size() == 1 && selection.getFirstElement() instanceof IBslLineBreakpoint;
    }
}
