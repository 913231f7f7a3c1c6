/*
 * Builds the property page for a BSL breakpoint: a read-only header showing the line number and
 * module file name, and below it an editor for hit count and condition. createContents lays out a
 * one-column main composite holding a two-column header. It fills the header from the breakpoint's
 * line number and marker resource, then builds the editors under it. The editor field is created
 * while the page is built and read again in performOk. performOk saves it only when it reports
 * unsaved changes, and then the standard OK handling runs.
 */
package com._1c.g5.v8.dt.internal.debug.ui.breakpoints;

import com._1c.g5.v8.dt.debug.core.model.IBslModuleLocator;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpoint;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslLineBreakpoint;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.xtext.resource.IResourceServiceProvider;

public class BslBreakpointPage 
    extends PropertyPage
{

    /**
     * Injected collaborators that are passed on to the condition editor. They must be set before
     * createContents runs, because the editor is built there.
     */
    @Inject
    private IResourceServiceProvider resourceServiceProvider;
    
    @Inject
    private IBslModuleLocator bslModuleLocator;
    
    private AbstractBreakpointEditor editor;

    public BslBreakpointPage()
    {
        super();
    }
    
    @Override
    protected Control createContents(Composite parent)
    {
        // Hides the Restore Defaults and Apply buttons, so edits are written only through
        // performOk.
        noDefaultAndApplyButton();
        Composite mainComposite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(mainComposite);

        Composite headerComposite = new Composite(mainComposite, SWT.NONE);
        GridDataFactory.fillDefaults().applyTo(headerComposite);
        // Two columns put each caption label next to its read-only value field.
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(headerComposite);
        createTypeSpecificLabels(headerComposite);
        createTypeSpecificEditors(mainComposite);

        return mainComposite;
    }

    @Override
    public boolean performOk()
    {
        try
        {
            // Saves only when some sub-editor has changes. A CoreException from saving is only
            // logged, so OK handling still goes ahead.
            if (editor.isDirty())
            {
                editor.doSave();
            }
        }
        catch (CoreException e)
        {
            DebugUiPlugin.log(e);
        }

        return super.performOk();
    }

    protected IBslBreakpoint getBreakpoint()
    {
        // The element the page was opened on must be an IBslBreakpoint; any other element makes
        // this cast throw ClassCastException.
        return (IBslBreakpoint)getElement();
    }

    @SuppressWarnings("unchecked")
    protected void createTypeSpecificEditors(Composite parent)
    {
        try
        {
            String type = getBreakpoint().getMarker().getType();
            // Only the line breakpoint marker type gets a page title and the hit-count plus
            // condition editor pair.
            if ("com._1c.g5.v8.dt.debug.core.bslLineBreakpointMarker".equals(type)) //$NON-NLS-1$
            {
                setTitle(Messages.BslBreakpointPage_Line_breakpoint_title);
                editor =
                    new CompositeBreakpointEditor(Lists.newArrayList(new BslBreakpointHitCountEditor(),
                        new BslBreakpointConditionEditor(resourceServiceProvider, bslModuleLocator)));
            }

            // Widgets are created before setInput so that each sub-editor has controls to fill
            // from the breakpoint.
            editor.createControl(parent);
            editor.setInput(getBreakpoint());

        }
        catch (CoreException e)
        {
            // A failure while reading the marker or loading the input is shown in the page's error
            // area instead of propagating.
            setErrorMessage(e.getMessage());

        }
    }

    protected void createTypeSpecificLabels(Composite parent)
    {
        IBslBreakpoint breakpoint = getBreakpoint();
        if (breakpoint instanceof IBslLineBreakpoint)
        {
            IBslLineBreakpoint lineBreakpoint = (IBslLineBreakpoint)breakpoint;
            // Holds the line number text. It stays empty when the number is zero or negative, or
            // when reading it fails, and then the line row is left out.
            StringBuffer breakpointInfo = new StringBuffer(4);
            try
            {
                int lineNumber = lineBreakpoint.getLineNumber();
                if (lineNumber > 0)
                {
                    breakpointInfo.append(lineNumber);
                }
            }
            catch (CoreException e)
            {
                DebugUiPlugin.log(e);
            }

            if (breakpointInfo.length() > 0)
            {
                Label info = new Label(parent, SWT.NONE);
                info.setText(Messages.BslBreakpointPage_Line_number); 
                Text text = new Text(parent, SWT.READ_ONLY);
                text.setText(breakpointInfo.toString());
                text.setBackground(parent.getBackground());
                GridDataFactory.fillDefaults().applyTo(info);
            }

            IResource resource = breakpoint.getMarker().getResource();
            if (resource != null)
            {
                Label info = new Label(parent, SWT.NONE);
                info.setText(Messages.BslBreakpointPage_Module);
                Text text = new Text(parent, SWT.READ_ONLY);
                // Shows only the last path segment. For example, a resource at
                // src/CommonModules/Foo/Module.bsl is shown as Module.bsl.
                text.setText(resource.getProjectRelativePath().lastSegment());
                text.setBackground(parent.getBackground());
                GridDataFactory.fillDefaults().applyTo(info);
                text.setBackground(parent.getBackground());
            }
        }
    }

}
