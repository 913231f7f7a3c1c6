/*
 * Drives the debug UI from end to end: each test writes a module, sets a line breakpoint, launches
 * the module through the fixture and waits for the suspension, then works the Variables view, the
 * Values view, their menus, cell editors and dialogs through their SWT widgets on the UI thread.
 * The debug viewers fill their trees asynchronously, so the helpers look items up by a path of
 * labels and every check on viewer content goes through waitFor with the fixture's timeout. Each
 * test gets its own fixture, and tearDown disposes it so launches, breakpoints, editors and the
 * project do not carry into the next test.
 */
package com._1c.g5.v8.dt.internal.debug.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpointFactory;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.internal.debug.ui.namingcollections.DebugNamingCollectionsService;
import com._1c.g5.v8.dt.internal.debug.ui.values.ValueInputListenerManager;
import com._1c.g5.v8.dt.internal.debug.ui.values.ValuesView;
import com._1c.g5.v8.dt.internal.debug.ui.values.modify.BslValueEditorDialog;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.platform.version.Version;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.internal.ui.VariableValueEditorManager;
import org.eclipse.debug.internal.ui.viewers.model.provisional.TreeModelViewer;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

/**
 * Variables view, Values view and value editor jobs.
 */
@SuppressWarnings("restriction")
public class VariablesTest
{
    private static final String VARS = IDebugUIConstants.ID_VARIABLE_VIEW;

    /**
     * The array variable most tests declare, also its label in the trees.
     */
    private static final String A = "A"; //$NON-NLS-1$

    /**
     * Label of the child node under an array that holds its elements.
     */
    private static final String ELEMENTS = "Elements"; //$NON-NLS-1$

    /**
     * Text of the context-menu command that opens a variable in the Values view.
     */
    private static final String SHOW = "Show in Values"; //$NON-NLS-1$

    private final TestFixture fixture = new TestFixture();

    @After
    public void tearDown()
        throws Exception
    {
        // Terminates the launches before the project they run from is deleted.
        fixture.dispose();
    }

    @Test
    public void showInValues()
        throws Exception
    {
        suspend("A = New Array(2);\nN = 1;"); //$NON-NLS-1$
        Tree t = tree(VARS, "N"); //$NON-NLS-1$
        // With only A selected, the command opens the Values view with A as its root and Elements
        // beneath it.
        menu(t, SHOW, item(t, A)).notifyListeners(SWT.Selection, new Event());
        Tree v = tree(ValuesView.ID, A, ELEMENTS);
        // The Values view's menu does not offer the command at all.
        assertNull(menu(v, SHOW, item(v, A)));
        // Brings the Variables view back to the front and waits for A before t is used again.
        tree(VARS, A);
        // With two variables selected, the command must be missing or disabled.
        MenuItem i = menu(t, SHOW, item(t, A), item(t, "N")); //$NON-NLS-1$
        assertTrue(i == null || !i.isEnabled());
    }

    @Test
    public void valuesFollowAStep()
        throws Exception
    {
        // Suspends at X = 0 while X still holds 1; stepping over that line must update the Values
        // view to 0.
        IBslStackFrame f = suspend("X = 1;", "N = 1;"); //$NON-NLS-1$ //$NON-NLS-2$
        Tree t = tree(VARS, "X"); //$NON-NLS-1$
        menu(t, SHOW, item(t, "X")).notifyListeners(SWT.Selection, new Event()); //$NON-NLS-1$
        Tree v = tree(ValuesView.ID, "X"); //$NON-NLS-1$
        f.stepOver();
        waitFor(() -> "0".equals(item(v, "X").getText(1))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void sortByName()
        throws Exception
    {
        suspend("Zeta = 1;\nalpha = 2;"); //$NON-NLS-1$
        Tree t = tree(VARS, "alpha"); //$NON-NLS-1$
        // The sort action is looked up by its id in the view menu's manager.
        IAction a = ((ActionContributionItem)fixture.getPage().findView(VARS).getViewSite().getActionBars()
            .getMenuManager().find("com._1c.g5.v8.dt.debug.ui.variableview.toolbar.sort")).getAction(); //$NON-NLS-1$
        for (String first : new String[] { "alpha", "Zeta" }) //$NON-NLS-1$ //$NON-NLS-2$
        {
            // The check state is flipped by hand before running the action, as a menu click would
            // flip it.
            a.setChecked(!a.isChecked());
            a.runWithEvent(new Event());
            // The first pass expects alpha before Zeta, which case-insensitive name order gives;
            // the second expects Zeta first again, the order in which the module declares them.
            waitFor(() -> first.equals(t.getItem(0).getText()));
        }
    }

    @Test
    public void copyPath()
        throws Exception
    {
        IWatchExpression e = DebugPlugin.getDefault().getExpressionManager().newWatchExpression(A);
        // The frame suspended at X = 0 is the context in which the watch expression A is
        // evaluated.
        e.setExpressionContext(suspend("A = New Array(3);")); //$NON-NLS-1$
        fixture.getPage().showView(ValuesView.ID);
        // Sends the expression straight to the listener manager to request that the Values view
        // show it.
        DebugUiPlugin.getDefault().getInjector().getInstance(ValueInputListenerManager.class)
            .notifyValuesInputRequested(null, e);
        // The root's label is whatever the expression shows, so null stands for it in the path.
        expand(tree(ValuesView.ID, null, ELEMENTS), null, ELEMENTS);
        Tree v = tree(ValuesView.ID, null, ELEMENTS, "[1]"); //$NON-NLS-1$
        // Selects the root and [1]; the clipboard then holds one path per line, "A" and then
        // "A[1]".
        menu(v, "Copy Path", v.getItem(0), item(v, null, ELEMENTS, "[1]")).notifyListeners(SWT.Selection, new Event()); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(A + System.lineSeparator() + "A[1]", //$NON-NLS-1$
            new Clipboard(v.getDisplay()).getContents(TextTransfer.getInstance()));
    }

    @Test
    public void collectionPages()
        throws Exception
    {
        suspend("A = New Array(25000);"); //$NON-NLS-1$
        TreeItem n = elements();
        // 25000 elements split into pages of 10000: [0...9999], [10000...19999] and
        // [20000...24999], three in all, the last one cut at the array's end.
        waitFor(() -> n.getItemCount() == 3 && "[20000...24999]".equals(n.getItem(2).getText())); //$NON-NLS-1$
        // a page of ten thousand elements is split again into pages of a hundred
        TreeItem p = expand(tree(VARS, A, ELEMENTS, "[0...9999]"), A, ELEMENTS, "[0...9999]"); //$NON-NLS-1$ //$NON-NLS-2$
        // 10000 elements in pages of 100 give 100 pages, the last one being [9900...9999].
        waitFor(() -> p.getItemCount() == 100 && "[9900...9999]".equals(p.getItem(99).getText())); //$NON-NLS-1$
    }

    @Test
    public void collectionRules()
        throws Exception
    {
        DebugUiPlugin p = DebugUiPlugin.getDefault();
        StringBuffer log = new StringBuffer();
        // Records every status the plugin logs while the test runs.
        ILogListener l = (status, id) -> log.append(status);
        p.getLog().addLogListener(l);
        // Sets the project's runtime version before suspend reuses project V.
        new ProjectScope(fixture.createModule("V").getProject()).getNode("com._1c.g5.v8.dt.core") //$NON-NLS-1$ //$NON-NLS-2$
            .put("runtimeVersion", "8.3.7"); //$NON-NLS-1$ //$NON-NLS-2$
        suspend("A = New Array(300);"); //$NON-NLS-1$
        TreeItem n = elements();
        // Under that version 300 elements show directly as 300 items, with no pages.
        waitFor(() -> n.getItemCount() == 300);
        DebugNamingCollectionsService s = p.getInjector().getInstance(DebugNamingCollectionsService.class);
        TypeItem structure = new TypeItem("Structure"); //$NON-NLS-1$
        // Under the latest version a Structure needs no partitioning.
        assertFalse(s.isIndexedVariablePartitionRequired(structure, Version.LATEST));
        Path d = Files.createTempDirectory(null);
        // Builds a bundle that consists of a manifest with a symbolic name only.
        Files.writeString(Files.createDirectories(d.resolve("META-INF")).resolve("MANIFEST.MF"), //$NON-NLS-1$ //$NON-NLS-2$
            "Bundle-SymbolicName: com._1c.g5.v8.dt.platform_v8_3_9\n"); //$NON-NLS-1$
        // Installs the bundle by reference to the temporary directory and starts it.
        p.getBundle().getBundleContext().installBundle("reference:" + d.toUri()).start(); //$NON-NLS-1$
        // Once that bundle is running, a Structure under 8.3.9 does need partitioning.
        assertTrue(s.isIndexedVariablePartitionRequired(structure, Version.create("8.3.9"))); //$NON-NLS-1$
        p.getLog().removeLogListener(l);
        // A split with limit -1 gives one piece more than there are matches, so 2 means each
        // bundle name appears exactly once in the log.
        assertEquals(2, log.toString().split("platform_v8_3_7", -1).length); //$NON-NLS-1$
        assertEquals(2, log.toString().split("platform_v8_3_9", -1).length); //$NON-NLS-1$
    }

    @Test
    public void editInPlace()
        throws Exception
    {
        // Declares one variable each of boolean, date, number, string and array type.
        suspend("B = True;\nD = '20240131';\nM = 5;\nS = \"x\";\nA = New Array(1);"); //$NON-NLS-1$
        Tree t = tree(VARS, A);
        CellEditor c = edit(t, "B"); //$NON-NLS-1$
        // The boolean cell editor is a combo with two items; setValue(1) picks index 1, False.
        assertEquals("[True, False]", Arrays.toString(((ComboBoxCellEditor)c).getItems())); //$NON-NLS-1$
        c.setValue(1);
        // Commits the combo's value as if the user left the cell.
        viewer(VARS).applyEditorValue();
        waitFor(() -> "False".equals(item(t, "B").getText(1))); //$NON-NLS-1$ //$NON-NLS-2$
        for (String e : new String[] { "D DateTimeCellEditor", "M DecimalCellEditor", "S TextCellEditor" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        {
            // Each entry pairs a variable's first letter with its editor's simple class name, e.g.
            // "M DecimalCellEditor".
            assertEquals(e, e.charAt(0) + " " + edit(t, e.substring(0, 1)).getClass().getSimpleName()); //$NON-NLS-1$
        }
        // An array value gets no cell editor.
        assertNull(edit(t, A));
        // Escape restores the old date, Enter applies the new one.
        for (char k : new char[] { SWT.ESC, SWT.CR })
        {
            // Opens a new editor on each pass, since the previous one was closed by the key.
            DateTime d = UiTestUtil.findAll(edit(t, "D").getControl(), DateTime.class).get(0); //$NON-NLS-1$
            // SWT DateTime months start at 0, so (2000, 0, 1) is 1 January 2000.
            d.setDate(2000, 0, 1);
            // GTK sends the date control only the key's release.
            Event e = new Event();
            e.character = k;
            d.notifyListeners(SWT.KeyUp, e);
            // Escape must leave 31.01.2024 from the literal '20240131'; Enter must show
            // 01.01.2000.
            waitFor(() -> !viewer(VARS).isCellEditorActive()
                && item(t, "D").getText(1).startsWith(k == SWT.ESC ? "31.01.2024" : "01.01.2000")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    @Test
    public void moduleGroup()
        throws Exception
    {
        suspend("Var G Export;\nG = 2;\nN = 1;"); //$NON-NLS-1$
        String m = "V.Module"; //$NON-NLS-1$
        Tree t = tree(VARS, m);
        // The exported variable G is not listed at the top level; it appears only under the
        // module's group node.
        waitFor(() -> item(t, "N") != null && item(t, "G") == null); //$NON-NLS-1$ //$NON-NLS-2$
        expand(t, m);
        waitFor(() -> item(t, m, "G") != null && "2".equals(item(t, m, "G").getText(1))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The group node opens no cell editor, and setting its value directly fails with a fixed
        // message.
        assertNull(edit(t, m));
        assertEquals("The variables of a module cannot be modified as a whole.", assertThrows(DebugException.class, //$NON-NLS-1$
            () -> ((IVariable)item(t, m).getData()).setValue("2")).getMessage()); //$NON-NLS-1$
    }

    @Test
    public void changeValue()
        throws Exception
    {
        // Takes the frame's second variable, S, after Count.
        IVariable s = suspend("Count = 5;\nS = 1;").getVariables()[1]; //$NON-NLS-1$
        Tree t = tree(VARS, "S"); //$NON-NLS-1$
        StringBuilder log = new StringBuilder();
        // onShell stops rescheduling after its first match, so this handles one message dialog: it
        // records the dialog's labels and closes it.
        UiTestUtil.onShell(MessageDialog.class, d -> {
            UiTestUtil.findAll(d.getShell(), Label.class).forEach(l -> log.append(l.getText()));
            d.close();
        });
        // radio button|tab|editable text|keys typed over it|the value then shown
        for (String step : new String[] { "0|0|0|12.5x|12.5", "0|1|1|Say \"Hi\"|Say \"Hi\"", "1|0|2|Count * 2|10", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            "1|0|2|Count *|10" }) //$NON-NLS-1$
        {
            // E.g. "1|0|2|Count * 2|10" clicks the first two buttons, stays on tab 0, types into
            // the third editable text and expects 10.
            String[] p = step.split("\\|"); //$NON-NLS-1$
            // Registered before editVariable, because the modal dialog blocks that call and the
            // timer runs from the dialog's own event loop.
            UiTestUtil.onShell(BslValueEditorDialog.class, d -> {
                List<Button> b = UiTestUtil.findAll(d.getShell(), Button.class);
                if ("1".equals(p[0])) //$NON-NLS-1$
                {
                    UiTestUtil.click(b.get(0));
                    UiTestUtil.click(b.get(1));
                }
                UiTestUtil.findAll(d.getShell(), TabFolder.class).get(0).setSelection(Integer.parseInt(p[1]));
                Text x = UiTestUtil.findAll(d.getShell(), Text.class).stream().filter(Text::getEditable).toList()
                    .get(Integer.parseInt(p[2]));
                // Selecting everything makes the first insert replace the current text.
                x.selectAll();
                for (char c : p[3].toCharArray())
                {
                    // Inserts one character at a time, like typed keys; in the first step the text
                    // keeps "12.5", without the x.
                    x.insert(String.valueOf(c));
                }
                log.append(x.getText()).append('|');
                UiTestUtil.click(UiTestUtil.findButton(d.getShell(), "OK")); //$NON-NLS-1$
            });
            // Opens the model's value editor dialog on S; it returns once the dialog's handler has
            // pressed OK.
            VariableValueEditorManager.getDefault().getVariableValueEditor(TestFixture.MODEL).editVariable(s,
                fixture.getPage().getWorkbenchWindow().getShell());
            // In the last step "Count *" is refused, so S keeps 10 from the step before.
            waitFor(() -> p[4].equals(item(t, "S").getText(1))); //$NON-NLS-1$
        }
        // The message dialog's label text comes last, after the four texts taken from the editor.
        assertEquals("12.5|Say \"Hi\"|Count * 2|Count *|The value Count * is not allowed", log.toString()); //$NON-NLS-1$
    }

    /** Suspends at the line X = 0 that follows the code, before the lines after it. */
    private IBslStackFrame suspend(String code, String... after)
        throws Exception
    {
        // The module is the code, then "X = 0;", then the lines that follow it.
        IFile m = fixture.createModule("V", code, "X = 0;", String.join("\n", after)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        PlatformUI.getWorkbench().showPerspective(IDebugUIConstants.ID_DEBUG_PERSPECTIVE,
            fixture.getPage().getWorkbenchWindow());
        DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(DebugUiPlugin.getDefault().getInjector()
            .getInstance(IBslBreakpointFactory.class).createLineBreakpoint(m, code.split("\n").length + 1)); //$NON-NLS-1$
        // No extra launch attributes are passed.
        return (IBslStackFrame)fixture.waitForSuspended(fixture.launch(m, Map.of())).getTopStackFrame();
    }

    private TreeModelViewer viewer(String id)
    {
        Object v = fixture.getPage().findView(id);
        // Debug views hand over their viewer directly; the Values view's selection provider is its
        // viewer.
        return (TreeModelViewer)(v instanceof IDebugView ? ((IDebugView)v).getViewer()
            : ((ValuesView)v).getSite().getSelectionProvider());
    }

    private static void waitFor(BooleanSupplier c)
    {
        assertTrue(UiTestUtil.waitUntil(c, TestFixture.TIMEOUT));
    }

    private Tree tree(String id, String... names)
        throws Exception
    {
        fixture.getPage().showView(id);
        Tree t = (Tree)viewer(id).getControl();
        // Returns only once the whole label path has appeared in the tree.
        waitFor(() -> item(t, names) != null);
        return t;
    }

    /** Returns the item under the path of names; null matches any labelled item. */
    private static TreeItem item(Tree t, String... names)
    {
        TreeItem[] items = t.getItems();
        TreeItem found = null;
        for (String name : names)
        {
            // A null name matches the first item whose label is not empty.
            found = Arrays.stream(items).filter(i -> name == null ? !i.getText().isEmpty() : name.equals(i.getText()))
                .findFirst().orElse(null);
            if (found == null)
            {
                // Any step that finds nothing ends the lookup with null.
                return null;
            }
            items = found.getItems();
        }
        return found;
    }

    private static MenuItem menu(Tree t, String text, TreeItem... selection)
    {
        t.setSelection(selection);
        // Sending Show makes the menu's listeners fill it for the current selection without
        // opening it; an absent command yields null.
        t.getMenu().notifyListeners(SWT.Show, new Event());
        return Arrays.stream(t.getMenu().getItems()).filter(i -> i.getText().equals(text)).findFirst()
            .orElse(null);
    }

    private static TreeItem expand(Tree t, String... names)
    {
        // Waits until the item has child items before sending the expand event.
        waitFor(() -> item(t, names).getItemCount() > 0);
        return UiTestUtil.expand(item(t, names));
    }

    private TreeItem elements()
        throws Exception
    {
        // Expands A first so that its Elements node appears, then expands that node.
        expand(tree(VARS, A), A);
        return expand(tree(VARS, A, ELEMENTS), A, ELEMENTS);
    }

    private CellEditor edit(Tree t, String name)
    {
        TreeModelViewer v = viewer(VARS);
        // Column 1 holds the value; null is returned when no editor becomes active.
        v.editElement(item(t, name).getData(), 1);
        return v.isCellEditorActive() ? v.getCellEditors()[1] : null;
    }
}
