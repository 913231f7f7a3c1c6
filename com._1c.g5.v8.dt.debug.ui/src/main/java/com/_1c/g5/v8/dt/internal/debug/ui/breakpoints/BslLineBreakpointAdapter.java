/*
 * Toggles BSL line breakpoints from an Xtext editor on .bsl files and refuses method breakpoints
 * and watchpoints. A toggle first maps the selected line to a valid breakpoint location in the
 * parsed module. It then deletes the breakpoint already registered at that resource and line, or
 * creates a new one through the factory and adds it to the debug platform's breakpoint manager.
 * Modifier clicks on an existing breakpoint are handled separately: Shift flips its enabled state
 * and Ctrl opens its property dialog. The static getEditor check is also used by the run-to-line
 * adapter to decide which parts qualify.
 */
package com._1c.g5.v8.dt.internal.debug.ui.breakpoints;

import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextDocument;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpointFactory;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslLineBreakpoint;
import com._1c.g5.v8.dt.debug.util.BreakpointLocationValidator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTargetExtension2;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.ui.editor.XtextEditor;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;

public class BslLineBreakpointAdapter
    implements IToggleBreakpointsTargetExtension2
{

    /**
     * Factory, supplied by the constructor, that creates every new line breakpoint this adapter
     * registers.
     */
    private IBslBreakpointFactory breakpointFactory;

    /**
     * Takes the part itself when it is an Xtext editor, otherwise asks the part for an adapter.
     * Returns that editor only when its input adapts to a resource whose extension is bsl in any
     * letter case. For example, Module.BSL is accepted, while Form.xml or a file with no extension
     * gives null.
     */
    public static XtextEditor getEditor(IWorkbenchPart part)
    {
        XtextEditor xtextEditor;
        if (part instanceof XtextEditor)
        {
            xtextEditor = (XtextEditor)part;
        }
        else
        {
            xtextEditor = part.getAdapter(XtextEditor.class);
        }
        if (xtextEditor != null)
        {
            IResource resource = xtextEditor.getEditorInput().getAdapter(IResource.class);
            if (resource != null)
            {
                String extension = resource.getFileExtension();
                if (extension != null)
                {
                    if ("bsl".equalsIgnoreCase(extension)) //$NON-NLS-1$
                    {
                        return xtextEditor;
                    }
                }
            }
        }
        return null;
    }

    public BslLineBreakpointAdapter(IBslBreakpointFactory breakpointFactory)
    {
        this.breakpointFactory = breakpointFactory;
    }

    @Override
    public boolean canToggleMethodBreakpoints(IWorkbenchPart part, ISelection selection)
    {
        // We do not support toggling of method lines yet.
        return false;
    }

    @Override
    public void toggleMethodBreakpoints(IWorkbenchPart part, ISelection selection)
        throws CoreException
    {
        // We do not support toggling of method lines yet.
    }

    @Override
    public boolean canToggleWatchpoints(IWorkbenchPart part, ISelection selection)
    {
        // We do not support toggling of watchExpression lines yet.
        return false;
    }

    @Override
    public void toggleWatchpoints(IWorkbenchPart part, ISelection selection)
        throws CoreException
    {
        // We do not support toggling of watchExpression lines yet.
    }

    @Override
    public void toggleLineBreakpoints(IWorkbenchPart part, ISelection selection)
        throws CoreException
    {
        final XtextEditor xtextEditor = getEditor(part);
        if (xtextEditor != null)
        {
            // Callers must pass a text selection; any other selection type makes this cast fail.
            final ITextSelection textSelection = (ITextSelection)selection;
            IUnitOfWork<Integer, XtextResource> work = new IUnitOfWork<Integer, XtextResource>()
            {

                @Override
                public Integer exec(XtextResource state)
                    throws Exception
                {
                    return BreakpointLocationValidator.getValidLocation((Module)state.getParseResult()
                        .getRootASTElement(),
                        textSelection.getStartLine() + 1);
                }
            };
            int lineNumber = 0;
            // BSL documents are read through their data-model read method and other Xtext
            // documents through plain readOnly. Both run the same unit of work.
            if (xtextEditor.getDocument() instanceof BslXtextDocument)
            {
                lineNumber = ((BslXtextDocument)xtextEditor.getDocument()).readOnlyDataModel(work);
            }
            else
            {
                lineNumber = xtextEditor.getDocument().readOnly(work);
            }

            // The lookup uses the adjusted line, so toggling on a line that maps to an existing
            // breakpoint removes that breakpoint instead of adding a second one.
            final IBslLineBreakpoint breakpoint = getBreakpoint(xtextEditor, lineNumber);
            if (breakpoint != null)
            {
                deleteBreakpoint(breakpoint);
                return;
            }
            IBslLineBreakpoint lineBreakpoint =
                breakpointFactory.createLineBreakpoint(xtextEditor.getEditorInput()
                    .getAdapter(IResource.class), lineNumber);
            // The new breakpoint is added to the breakpoint manager only when the factory reports
            // it as persisted.
            if (lineBreakpoint.isPersisted())
            {
                DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(lineBreakpoint);
            }

        }
    }

    @Override
    public boolean canToggleLineBreakpoints(IWorkbenchPart part, ISelection selection)
    {
        // Same qualification as getEditor: only Xtext editors on .bsl resources can toggle.
        if (getEditor(part) != null)
        {
            return true;
        }
        return false;
    }

    @Override
    public void toggleBreakpoints(IWorkbenchPart part, ISelection selection)
        throws CoreException
    {
        // A plain toggle always means a line breakpoint, since method breakpoints and watchpoints
        // are refused.
        toggleLineBreakpoints(part, selection);
    }

    @Override
    public boolean canToggleBreakpoints(IWorkbenchPart part, ISelection selection)
    {
        return canToggleLineBreakpoints(part, selection);
    }

    @Override
    public void toggleBreakpointsWithEvent(IWorkbenchPart part, ISelection selection, Event event)
        throws CoreException
    {
        // With no event, no qualifying editor, no breakpoint on the clicked line or no modifier
        // key, control falls through to the plain toggle at the end.
        if (event != null)
        {
            XtextEditor xtextEditor = getEditor(part);
            if (xtextEditor != null)
            {
                ITextSelection textSelection = (ITextSelection)selection;
                // Uses the raw clicked line plus one without the validator, so modifier clicks act
                // only on a breakpoint at exactly that line.
                int lineNumber = textSelection.getStartLine() + 1;
                IBreakpoint existingBreakpoint = getBreakpoint(xtextEditor, lineNumber);
                if (existingBreakpoint != null)
                {
                    // if shift-click then toggle break-point enabled and return
                    if ((event.stateMask & SWT.MOD2) > 0)
                    {
                        existingBreakpoint.setEnabled(!existingBreakpoint.isEnabled());
                        return;
                    }

                    // if ctrl-click then open properties and return
                    if ((event.stateMask & SWT.MOD1) > 0)
                    {
                        // With null page id and null page filter, the dialog opens on the
                        // breakpoint with every property page and none preselected.
                        PreferencesUtil.createPropertyDialogOn(xtextEditor.getSite().getShell(),
                            existingBreakpoint,
                            null,
                            null,
                            null).open();
                        return;
                    }
                }
            }
        }
        toggleBreakpoints(part, selection);
    }

    @Override
    public boolean canToggleBreakpointsWithEvent(IWorkbenchPart part, ISelection selection, Event event)
    {
        return canToggleBreakpoints(part, selection);
    }

    /**
     * Scans all breakpoints of the com._1c.g5.v8.dt.debug model and returns the first line
     * breakpoint whose marker resource equals the editor's resource and whose line matches.
     * Returns null when there is none.
     */
    protected IBslLineBreakpoint getBreakpoint(XtextEditor xtextEditor, int lineNumber)
        throws CoreException
    {
        IResource resource = xtextEditor.getEditorInput().getAdapter(IResource.class);
        IBreakpoint[] breakpoints =
            DebugPlugin.getDefault().getBreakpointManager().getBreakpoints("com._1c.g5.v8.dt.debug"); //$NON-NLS-1$

        for (int i = 0; i < breakpoints.length; i++)
        {
            IBreakpoint breakpoint = breakpoints[i];
            if (resource.equals(breakpoint.getMarker().getResource()))
            {
                if (breakpoint instanceof IBslLineBreakpoint)
                {
                    if (((IBslLineBreakpoint)breakpoint).getLineNumber() == lineNumber)
                    {
                        return (IBslLineBreakpoint)breakpoint;
                    }
                }
            }
        }
        return null;

    }

    protected void deleteBreakpoint(IBslLineBreakpoint breakpoint)
        throws CoreException
    {
        // Only breakpoints with an enabled condition ask for confirmation first; cancelling the
        // dialog keeps the breakpoint.
        if (breakpoint.isConditionEnabled())
        {
            Display display = PlatformUI.getWorkbench().getDisplay();
            boolean needToDelete = MessageDialog
                .openConfirm(display.getActiveShell(),
                    Messages.BslLineBreakpointAdapter_Confirm_delete,
                    Messages.BslLineBreakpointAdapter_Are_you_sure);
            if (needToDelete)
            {
                breakpoint.delete();
            }
        }
        else
        {
            breakpoint.delete();
        }
    }

}
