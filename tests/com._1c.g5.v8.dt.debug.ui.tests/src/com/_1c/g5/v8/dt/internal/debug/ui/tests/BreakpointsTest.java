package com._1c.g5.v8.dt.internal.debug.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslLineBreakpoint;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.internal.debug.ui.breakpoints.BslBreakpointManager;
import com._1c.g5.v8.dt.internal.debug.ui.breakpoints.BslLineBreakpointAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.debug.ui.actions.IRunToLineTarget;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTargetExtension2;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;

/**
 * Breakpoint jobs in BSL editors, the workbench's breakpoint parts and the runtime.
 */
public class BreakpointsTest
{
    /**
     * Label of the button that applies and closes a breakpoint's property dialog.
     */
    private static final String OK = "Apply and Close"; //$NON-NLS-1$

    /**
     * Label of the check box that turns a hit count on or off, in both the property page and the
     * detail pane.
     */
    private static final String HITS = "Hit count:"; //$NON-NLS-1$

    private static final String A = "    A = 1;"; //$NON-NLS-1$

    /**
     * Counter shared by all tests, so each module gets a new name (Bp1, Bp2, ...) and never reuses
     * one from an earlier test.
     */
    private static int runs;

    private final TestFixture fixture = new TestFixture();

    private IFile module;

    private ITextEditor editor;

    @After
    public void tearDown()
        throws Exception
    {
        // Tests that need real error dialogs turn automated mode off, so it is restored here
        // before the fixture is disposed.
        ErrorDialog.AUTOMATED_MODE = true;
        fixture.dispose();
    }

    @Test
    public void toggleSetsAndDeletesBreakpoint()
        throws Exception
    {
        var bp = toggle("    // comment", A); //$NON-NLS-1$
        assertTrue(target() instanceof BslLineBreakpointAdapter);
        assertEquals(3, bp.getLineNumber());

        var thread = fixture.waitForSuspended(launch());
        assertEquals(bp, thread.getBreakpoints()[0]);

        // A plain double-click on the same comment line resolves to the same breakpoint and
        // deletes it, leaving no markers on the module.
        doubleClickRuler(1, SWT.NONE);
        assertEquals(0, markers());
    }

    @Test
    public void toggleRules()
        throws Exception
    {
        var bp = toggle(A);
        // With Shift held, a ruler double-click flips enablement instead of deleting.
        doubleClickRuler(1, SWT.MOD2);
        assertFalse(bp.isEnabled());

        // Once the breakpoint has a condition, toggling it off asks for confirmation: Cancel keeps
        // the marker and OK deletes it.
        bp.setConditionEnabled(true);
        UiTestUtil.onShell(MessageDialog.class, d -> click(d.getShell(), "Cancel")); //$NON-NLS-1$
        target().toggleLineBreakpoints(editor, at(1));
        assertTrue(bp.getMarker().exists());
        UiTestUtil.onShell(MessageDialog.class, d -> click(d.getShell(), "OK")); //$NON-NLS-1$
        target().toggleLineBreakpoints(editor, at(1));
        assertFalse(bp.getMarker().exists());

        var text = fixture.getProject().getFile("a.txt"); //$NON-NLS-1$
        text.create(new byte[0], true, false, null);
        // An editor for a file that is not a BSL module offers no toggle target.
        assertNull(fixture.openEditor(text).getAdapter(IToggleBreakpointsTarget.class));
    }

    @Test
    public void runToLine()
        throws Exception
    {
        toggle(A, "    // comment", "    B = 2;"); //$NON-NLS-1$ //$NON-NLS-2$
        var thread = fixture.waitForSuspended(launch());
        editor.getAdapter(IRunToLineTarget.class).runToLine(editor, at(2), thread);
        waitFor(() -> thread.getTopStackFrame().getLineNumber() == 4);
        // After the run, only the original breakpoint's marker should remain on the module.
        waitFor(() -> markers() == 1);
    }

    @Test
    public void propertiesPage()
        throws Exception
    {
        var bp = toggle(A);
        List<Object> shown = new ArrayList<>();
        // The page's text fields come in the order line, resource, hit count, condition, as the
        // indices here and in propertiesPageRules show.
        UiTestUtil.onShell(PreferenceDialog.class, d -> {
            var texts = find(d, Text.class);
            shown.addAll(Arrays.asList(texts.get(0).getText(), texts.get(1).getText()));
            click(d.getShell(), HITS);
            texts.get(2).setText("3"); //$NON-NLS-1$
            click(d.getShell(), "Conditional"); //$NON-NLS-1$
            texts.get(3).setText("A > 0"); //$NON-NLS-1$
            click(d.getShell(), OK);
        });
        // Ctrl (MOD1) with a ruler double-click opens the breakpoint's property dialog.
        doubleClickRuler(1, SWT.MOD1);

        assertEquals(Arrays.asList("2", "Module.bsl"), shown); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(3, bp.getHitCount());
        assertEquals("A > 0", bp.getCondition()); //$NON-NLS-1$
        assertTrue(bp.isConditionEnabled());
    }

    @Test
    public void propertiesPageRules()
        throws Exception
    {
        var bp = toggle(A);
        int[] changes = new int[1];
        IResourceChangeListener listener = e -> changes[0] += e.findMarkerDeltas(null, true).length;
        var ws = ResourcesPlugin.getWorkspace();
        // The build runs before the listener is added, so only marker changes made by the dialog
        // are counted.
        build();
        ws.addResourceChangeListener(listener);
        // Pressing OK with nothing edited must write nothing to the marker.
        click(properties(bp).getShell(), OK);
        ws.removeResourceChangeListener(listener);
        assertEquals(0, changes[0]);

        bp.setHitCount(3);
        var d = properties(bp);
        Text hits = find(d, Text.class).get(2);
        // Input that is not a positive count, such as "-" or "-5", is replaced by "1".
        hits.setText("-"); //$NON-NLS-1$
        assertEquals("1", hits.getText()); //$NON-NLS-1$
        hits.setText("-5"); //$NON-NLS-1$
        assertEquals("1", hits.getText()); //$NON-NLS-1$
        // Unchecking the hit count stores -1 on OK, whatever the hit count field holds.
        click(d.getShell(), HITS);
        find(d, Text.class).get(3).setText("B"); //$NON-NLS-1$
        click(d.getShell(), OK);
        assertEquals(-1, bp.getHitCount());

        bp.setCondition("C"); //$NON-NLS-1$
        d = properties(bp);
        var history = find(d, Combo.class).get(0);
        // Entry 1 of the history is the earlier condition "B", after the newer "C". SWT sends no
        // Selection event for a programmatic select, so the listener is notified by hand.
        history.select(1);
        history.notifyListeners(SWT.Selection, new Event());
        assertEquals("B", find(d, Text.class).get(3).getText()); //$NON-NLS-1$
        // The dialog is closed without applying, so the condition stays "C".
        d.close();
    }

    @Test
    public void detailPane()
        throws Exception
    {
        var bp = toggle(A);
        var view = fixture.getPage().showView("org.eclipse.debug.ui.BreakpointView"); //$NON-NLS-1$
        var shell = view.getSite().getShell();
        // The selection is set again on each poll until the detail pane shows the hit count check
        // box.
        waitFor(() -> {
            ((IDebugView)view).getViewer().setSelection(new StructuredSelection(bp));
            return UiTestUtil.findButton(shell, HITS) != null;
        });
        var enablement = UiTestUtil.findButton(shell, HITS);
        UiTestUtil.click(enablement);
        ((Text)enablement.getParent().getChildren()[1]).setText("2"); //$NON-NLS-1$
        ((ISaveablePart)view).doSave(null);
        assertEquals(2, bp.getHitCount());
    }

    @Test
    public void hitCountAndMessage()
        throws Exception
    {
        var bp = toggle(A);
        var message = "Line breakpoint: Module.bsl [line: 2]"; //$NON-NLS-1$
        assertEquals(message, bp.getMarker().getAttribute("message")); //$NON-NLS-1$
        // Each build gives the marker message time to update; the hit count suffix is checked only
        // after the second one.
        build();
        bp.setHitCount(3);
        build();
        assertEquals(message + " [hit count: 3]", bp.getMarker().getAttribute("message")); //$NON-NLS-1$ //$NON-NLS-2$
        // The launch() before ::isTerminated runs once, when the method reference is made, so each
        // of these lines starts exactly one launch. The first two launches use up hits 1 and 2
        // without suspending.
        waitFor(launch()::isTerminated);
        waitFor(launch()::isTerminated);
        var third = launch();
        assertEquals(2, fixture.waitForSuspended(third).getTopStackFrame().getLineNumber());
        assertTrue(bp.isExpired());
        assertFalse(bp.isEnabled());
        third.terminate();
        // a new hit count after the expiry counts down again
        bp.setHitCount(2);
        bp.setEnabled(true);
        build();
        // With a hit count of 2, one launch runs through and the next one suspends.
        waitFor(launch()::isTerminated);
        fixture.waitForSuspended(launch());
    }

    @Test
    public void conditionError()
        throws Exception
    {
        var bp = toggle(A);
        bp.setCondition("A"); //$NON-NLS-1$
        bp.setConditionEnabled(true);
        // Without automated mode, JFace opens the error dialog instead of returning at once, so
        // the handler can act on it.
        ErrorDialog.AUTOMATED_MODE = false;
        Object[] element = new Object[1];
        // The condition "A" makes the runtime report a condition error in a dialog. Its Edit
        // Condition button should open the breakpoint's property page, whose element is recorded
        // before that dialog is closed.
        UiTestUtil.onShell(ErrorDialog.class, d -> {
            UiTestUtil.onShell(PreferenceDialog.class, p -> {
                element[0] = ((PropertyPage)p.getSelectedPage()).getElement();
                p.close();
            });
            click(d.getShell(), "Edit Condition"); //$NON-NLS-1$
        });
        launch();
        waitFor(() -> bp.equals(element[0]));
    }

    @Test
    public void runtimeError()
        throws Exception
    {
        module("    A = 1 / 0;"); //$NON-NLS-1$
        var window = fixture.getPage().getWorkbenchWindow().getShell();
        // Minimizing first lets the test check that the error brings the workbench window back.
        window.setMinimized(true);
        ErrorDialog.AUTOMATED_MODE = false;
        List<Object> shown = new ArrayList<>();
        UiTestUtil.onShell(ErrorDialog.class, d -> {
            // At the time the dialog shows, the module should be open with its selection on line
            // index 1, the line that divides.
            var e = (ITextEditor)fixture.getPage().getActiveEditor();
            var list = UiTestUtil.findAll(d.getShell(), org.eclipse.swt.widgets.List.class).get(0);
            shown.add(e.getEditorInput().getAdapter(IFile.class));
            shown.add(((TextSelection)e.getSelectionProvider().getSelection()).getStartLine());
            // A Ctrl+C key event sent to the details list copies the message, the {module(line)}
            // header and the statement, each on its own line.
            var copy = event(SWT.CTRL);
            copy.keyCode = 'c';
            list.getListeners(SWT.KeyDown)[0].handleEvent(copy);
            shown.add(new Clipboard(list.getDisplay()).getContents(TextTransfer.getInstance()));
            click(d.getShell(), "Analyze"); //$NON-NLS-1$
            // Analyze closes the dialog, so its shell is read back as null.
            shown.add(d.getShell());
        });
        launch();
        waitFor(() -> shown.size() == 4);

        var error = "{" + module.getProject().getName() + ".Module(2)}: Division by zero"; //$NON-NLS-1$ //$NON-NLS-2$
        assertFalse(window.getMinimized());
        assertEquals(Arrays.asList(module, 1, "Division by zero\n  " + error + "\n  A = 1 / 0;\n", null), shown); //$NON-NLS-1$ //$NON-NLS-2$
        // The header with the error should also show up in some styled text of the window.
        waitFor(() -> UiTestUtil.findAll(window, StyledText.class).stream().anyMatch(t -> t.getText().contains(error)));

        fixture.getPage().closeAllEditors(false);
        // Opening the module by its platform resource URI should bring it back as the active
        // editor once all editors are closed.
        DebugUiPlugin.getDefault().getInjector().getInstance(BslBreakpointManager.class)
            .showMetadataObjectRequested(URI.createPlatformResourceURI(module.getFullPath().toString(), true));
        waitFor(() -> module.equals(fixture.getPage().getActiveEditor().getEditorInput().getAdapter(IFile.class)));
    }

    @Test
    public void markerUpdater()
        throws Exception
    {
        var bp = toggle(A, "    B = 2;"); //$NON-NLS-1$
        var document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
        // Offset 16 is just past "Procedure Run()\n", so "//" comments out A = 1. "Procedure
        // Go(X)" has the same 15 characters, so the offsets stay valid.
        document.replace(16, 0, "//"); //$NON-NLS-1$
        document.replace(0, 15, "Procedure Go(X)"); //$NON-NLS-1$
        editor.doSave(null);
        // On save, the breakpoint moves to the next executable line, B = 2, and takes the new
        // method signature.
        assertEquals(3, bp.getLineNumber());
        assertEquals("Go(X)", bp.getMethodSignature()); //$NON-NLS-1$

        document.replace(16, 2, ""); //$NON-NLS-1$
        target().toggleLineBreakpoints(editor, at(1));
        document.replace(16, 0, "//"); //$NON-NLS-1$
        editor.doSave(null);
        assertTrue(bp.getMarker().exists());
        assertEquals(1, markers());

        // A module with no executable lines keeps no breakpoints at all.
        document.set(""); //$NON-NLS-1$
        editor.doSave(null);
        assertEquals(0, markers());
    }

    private void module(String... body)
        throws Exception
    {
        module = fixture.createModule("Bp" + ++runs, "Procedure Run()\n" + String.join("\n", body) + "\nEndProcedure"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    private IBslLineBreakpoint toggle(String... body)
        throws Exception
    {
        module(body);
        editor = fixture.openEditor(module);
        target().toggleLineBreakpoints(editor, at(1));
        var bps = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(TestFixture.MODEL);
        // Each test expects to start with no breakpoints of the model, so exactly one should exist
        // after the toggle.
        assertEquals(1, bps.length);
        return (IBslLineBreakpoint)bps[0];
    }

    private int markers()
        throws Exception
    {
        return module.findMarkers(null, true, 0).length;
    }

    private ILaunch launch()
        throws Exception
    {
        return fixture.launch(module, Map.of());
    }

    private IToggleBreakpointsTargetExtension2 target()
    {
        return (IToggleBreakpointsTargetExtension2)editor.getAdapter(IToggleBreakpointsTarget.class);
    }

    private TextSelection at(int line)
        throws Exception
    {
        var d = editor.getDocumentProvider().getDocument(editor.getEditorInput());
        // An empty selection at the start of the 0-based document line, as the toggle and
        // run-to-line targets take it.
        return new TextSelection(d, d.getLineOffset(line), 0);
    }

    /**
     * Double-clicks the editor's ruler on the line with the modifier keys.
     */
    private void doubleClickRuler(int line, int stateMask)
    {
        var text = editor.getAdapter(ITextViewer.class).getTextWidget();
        ((CompositeRuler)editor.getAdapter(IVerticalRulerInfo.class)).setLocationOfLastMouseButtonActivity(0,
            text.getLinePixel(line) + 1);
        editor.getAction("RulerDoubleClick").runWithEvent(event(stateMask)); //$NON-NLS-1$
    }

    private static void build()
        throws Exception
    {
        ResourcesPlugin.getWorkspace().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
    }

    private static Event event(int stateMask)
    {
        Event event = new Event();
        event.stateMask = stateMask;
        return event;
    }

    private static PreferenceDialog properties(IBslLineBreakpoint bp)
    {
        // The dialog opens without blocking so the test can drive it; the caller must press OK or
        // close it.
        PreferenceDialog d = PreferencesUtil.createPropertyDialogOn(null, bp, null, null, null);
        d.setBlockOnOpen(false);
        d.open();
        return d;
    }

    private static <T extends Widget> List<T> find(PreferenceDialog d, Class<T> type)
    {
        // Widgets are searched only inside the page that is currently selected.
        return UiTestUtil.findAll(((PropertyPage)d.getSelectedPage()).getControl(), type);
    }

    private static void click(Shell shell, String button)
    {
        UiTestUtil.click(UiTestUtil.findButton(shell, button));
    }

    private static void waitFor(Callable<Boolean> condition)
    {
        // An exception or failed assertion in the condition counts as not yet true, and the test
        // fails only when TIMEOUT passes.
        assertTrue(UiTestUtil.waitUntil(() -> {
            try
            {
                return condition.call();
            }
            catch (Exception | AssertionError e)
            {
                return false;
            }
        }, TestFixture.TIMEOUT));
    }
}
