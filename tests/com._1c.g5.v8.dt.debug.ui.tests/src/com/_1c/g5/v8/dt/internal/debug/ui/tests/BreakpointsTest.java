package com._1c.g5.v8.dt.internal.debug.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslLineBreakpoint;
import com._1c.g5.v8.dt.internal.debug.ui.breakpoints.BslLineBreakpointAdapter;

import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;

/**
 * Breakpoint jobs: toggling, run to line, properties, detail pane, hit counts, run-time errors and
 * marker updates.
 */
public class BreakpointsTest
{
    private final TestFixture fixture = new TestFixture();

    @After
    public void tearDown()
        throws Exception
    {
        fixture.dispose();
    }

    @Test
    public void toggleCreatesLineBreakpointOnNextExecutableLineAndThreadSuspendsThere()
        throws Exception
    {
        IFile module = fixture.createModule("Toggle", "Procedure Run()", "    // comment", "    A = 1;", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            "    B = 2;", "EndProcedure"); //$NON-NLS-1$ //$NON-NLS-2$
        ITextEditor editor = fixture.openEditor(module);
        IToggleBreakpointsTarget target = editor.getAdapter(IToggleBreakpointsTarget.class);
        assertTrue(target instanceof BslLineBreakpointAdapter);

        // the selection is on the comment line (0-based line 1), the breakpoint lands on line 3
        target.toggleLineBreakpoints(editor, new TextSelection(editor.getDocumentProvider()
            .getDocument(editor.getEditorInput()), 20, 0));
        IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(TestFixture.MODEL);
        assertEquals(1, breakpoints.length);
        assertEquals(3, ((IBslLineBreakpoint)breakpoints[0]).getLineNumber());

        ILaunch launch = fixture.launch(module, Collections.emptyMap());
        IThread thread = fixture.waitForSuspended(launch);
        assertEquals(3, thread.getTopStackFrame().getLineNumber());
        assertEquals(breakpoints[0], thread.getBreakpoints()[0]);
    }
}
