/*
 * Detail pane for line breakpoints, registered under ID with a localized name and description.
 * Each editor it builds shows a hit-count editor above a condition editor, and the condition
 * editor gets the resource service provider and module locator passed in here.
 */
package com._1c.g5.v8.dt.internal.debug.ui.breakpoints;

import com._1c.g5.v8.dt.debug.core.model.IBslModuleLocator;
import com.google.common.collect.Lists;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.xtext.resource.IResourceServiceProvider;

public class BslLineBreakpointDetailPane
    extends AbstractDetailPane
{

    /**
     * Identifier passed to the base class to identify this detail pane.
     */
    public static final String ID = "com._1c.g5.v8.dt.debug.ui.lineBreakpointDetailPane"; //$NON-NLS-1$

    private IResourceServiceProvider resourceServiceProvider;
    
    private IBslModuleLocator bslModuleLocator;

    public BslLineBreakpointDetailPane(IResourceServiceProvider resourceServiceProvider, IBslModuleLocator bslModuleLocator)
    {
        super(Messages.BslLineBreakpointDetailPane_Line_breakpoint_detail_name,
            Messages.BslLineBreakpointDetailPane_Line_breakpoint_detail_description,
            ID);
        this.resourceServiceProvider = resourceServiceProvider;
        this.bslModuleLocator = bslModuleLocator;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected AbstractBreakpointEditor createEditor(Composite parent)
    {
        // List order sets the stacking order, so the hit count appears above the condition.
        return new CompositeBreakpointEditor(Lists.newArrayList(
            new BslBreakpointHitCountEditor(),
            new BslBreakpointConditionEditor(resourceServiceProvider, bslModuleLocator)));
    }
}
