/*
 * Tests Inspect and the debug hover in the BSL editor, and the sort action of the Expressions
 * view. The tests run against a module opened by open() and suspended by suspend() at a breakpoint
 * on its Done line. suspend() uses the editor that open() stores, so open() must run first. Text
 * offsets into that module place the caret, the selection and the hover. Popups are found as
 * visible child shells of the editor's shell and polled through await(), which fails the test on
 * timeout. tearDown removes every expression, resets the sash weight and hover style preferences,
 * then disposes the fixture.
 */
package com._1c.g5.v8.dt.internal.debug.ui.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.internal.debug.ui.inlinedebug.InlineDebuggerService;
import com._1c.g5.v8.dt.internal.debug.ui.preferences.DebugPreferencePage;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IExpressionManager;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlExtension;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;

/**
 * Inspect and the debug hover in the BSL editor; the sorted Expressions view.
 */
public class EditorEvaluationTest
{
    /**
     * Id of the command that opens the inspect popup.
     */
    private static final String INSPECT = "com._1c.g5.v8.dt.debug.ui.commands.Inspect"; //$NON-NLS-1$

    /**
     * Preference key for the inspect popup's sash weights, stored as two numbers joined by a
     * colon.
     */
    private static final String WEIGHTS = "com._1c.g5.v8.dt.debug.ui.inspectPopupSashWeights"; //$NON-NLS-1$

    private final TestFixture fixture = new TestFixture();

    private final IExpressionManager manager = DebugPlugin.getDefault().getExpressionManager();

    private final IPreferenceStore store = DebugUiPlugin.getDefault().getPreferenceStore();

    private ITextHover hover;

    private ITextEditor editor;

    @After
    public void tearDown()
        throws Exception
    {
        manager.removeExpressions(manager.getExpressions());
        store.setToDefault(WEIGHTS);
        store.setToDefault(DebugPreferencePage.HOVERDIALOG_PREFERENCE_STYLE);
        fixture.dispose();
    }

    @Test
    public void inspectShowsTheNameAtTheCaretAndPersists()
        throws Exception
    {
        // The stored weights come back after closing as 600:400, so the popup reads 60:40 and
        // writes its weights out on a 1000 scale.
        store.setValue(WEIGHTS, "60:40"); //$NON-NLS-1$
        open();
        suspend();
        // A caret inside Arr with nothing selected makes Inspect evaluate the name at the caret.
        editor.selectAndReveal(47, 0);
        Shell popup = inspect("\"Arr\"|Array"); //$NON-NLS-1$
        await(() -> UiTestUtil.findAll(popup, Tree.class).get(0).getItem(0).getItemCount() > 0);
        StyledText text = editor.getAdapter(ITextViewer.class).getTextWidget();
        // The popup must open at the caret's x and below the caret line.
        Point caret = text.toDisplay(text.getLocationAtOffset(47));
        assertEquals(caret.x, popup.getLocation().x);
        assertTrue(popup.getLocation().y > caret.y);
        Tree tree = UiTestUtil.findAll(popup, Tree.class).get(0);
        // Expands two levels under the Arr row and takes the first item there; for Array(300) it
        // is expected to be the partition [0...99].
        TreeItem partition = expand(expand(tree.getItem(0)).getItem(0)).getItem(0);
        Event select = new Event();
        select.item = partition;
        // Tree.setSelection sends no event, so a Selection event carrying the item is sent by
        // hand; the partition must then show an empty detail pane.
        tree.setSelection(partition);
        tree.notifyListeners(SWT.Selection, select);
        Text detail = UiTestUtil.findAll(popup, Text.class).get(0);
        await(() -> "[0...99]".equals(partition.getText()) && detail.getText().isEmpty()); //$NON-NLS-1$

        press(SWT.CTRL, SWT.SHIFT, 'i');
        await(popup::isDisposed);
        assertEquals("Arr", manager.getExpressions()[0].getExpressionText()); //$NON-NLS-1$
        assertTrue(fixture.getPage().isPartVisible(fixture.getPage().findView(IDebugUIConstants.ID_EXPRESSION_VIEW)));
        assertEquals("600:400", store.getString(WEIGHTS)); //$NON-NLS-1$
    }

    @Test
    public void inspectIsEnabledWhileSuspendedAndEvaluatesSelectedText()
        throws Exception
    {
        // Run > Inspect
        IAction action = action(open().getEditorSite().getActionBars(),
            "org.eclipse.ui.run/com._1c.g5.v8.dt.debug.ui.editor.actions.inspect"); //$NON-NLS-1$
        // Disabled before any thread is suspended, then enabled once one is.
        assertFalse(action.isEnabled());
        IThread thread = suspend();
        await(action::isEnabled);

        // An unparseable value gives the default weights, which the popup writes as 750:250 when
        // it closes.
        store.setValue(WEIGHTS, "60:a"); //$NON-NLS-1$
        // Selects the 9 characters Count = 5 at offset 31, so the selected text is evaluated as an
        // expression, with the value True.
        editor.selectAndReveal(31, 9);
        inspect("\"Count = 5\"|True").close(); //$NON-NLS-1$
        // Closing the popup without the key adds no watch expression.
        assertEquals(0, manager.getExpressions().length);
        assertEquals("750:250", store.getString(WEIGHTS)); //$NON-NLS-1$
        StyledText text = editor.getAdapter(ITextViewer.class).getTextWidget();
        // The inline debugger stores its values on the text widget under the service's class name.
        assertArrayEquals(new Object[] { 5, "Count = 5, Arr = Array" }, inlineValues(text)); //$NON-NLS-1$
        thread.resume();
        // Resuming must disable the action and clear the inline values.
        await(() -> !action.isEnabled() && inlineValues(text).length == 0);
    }

    @Test
    public void hoverShowsTheVariableOrPathUnderTheMouse()
        throws Exception
    {
        ITextViewer viewer = open().getAdapter(ITextViewer.class);
        suspend();
        // the hover that the editor's viewer shows under the mouse
        Method textHover = TextViewer.class.getDeclaredMethod("getTextHover", int.class, int.class); //$NON-NLS-1$
        textHover.setAccessible(true);
        hover = (ITextHover)textHover.invoke(viewer, 33, 0);
        // Evaluation runs in the background, so this waits until a result exists; at offset 76 the
        // index inside Arr[1] yields the whole path as a watch expression, while plain names yield
        // variables.
        await(() -> hoverInfo(viewer, 76) instanceof IWatchExpression);
        assertEquals("Arr[1]", ((IWatchExpression)hoverInfo(viewer, 76)).getExpressionText()); //$NON-NLS-1$
        Object info = hoverInfo(viewer, 33);
        assertEquals("Count", ((IVariable)info).getName()); //$NON-NLS-1$
        assertEquals("Total", ((IVariable)hoverInfo(viewer, 4)).getName()); //$NON-NLS-1$

        IDialogSettings settings = DebugUiPlugin.getDefault().getDialogSettings();
        // Dialog settings of 30 and 70 must appear as sash weights 300 and 700; after
        // setWeights(1, 1) on that 1000 scale, disposing stores 500 for the tree.
        settings.put("SashWeightTree", 30); //$NON-NLS-1$
        settings.put("SashWeightDetails", 70); //$NON-NLS-1$
        IInformationControl control = hover(info);
        Tree tree = showing("Count|5"); //$NON-NLS-1$
        // The table style shows three columns and the tooltip background color.
        assertEquals(3, tree.getColumnCount());
        assertEquals(tree.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND), tree.getBackground());
        SashForm sash = UiTestUtil.findAll(popup(), SashForm.class).get(0);
        assertArrayEquals(new int[] { 300, 700 }, sash.getWeights());
        sash.setWeights(1, 1);
        control.dispose();
        assertEquals(500, settings.getInt("SashWeightTree")); //$NON-NLS-1$

        // An input that is neither a variable nor an expression leaves the control without
        // contents.
        control = hover(viewer);
        assertFalse(((IInformationControlExtension)control).hasContents());
        control.dispose();
        // With the tree style there is a single name = value row and no columns, so column 1's
        // text is empty.
        store.setValue(DebugPreferencePage.HOVERDIALOG_PREFERENCE_STYLE, DebugPreferencePage.HOVERDIALOG_STYLE_AS_TREE);
        control = hover(info);
        assertEquals(0, showing("Count = 5|").getColumnCount()); //$NON-NLS-1$
        control.dispose();
    }

    @Test
    public void sortExpressionsKeepsTheTextOrderWhileChecked()
        throws Exception
    {
        IAction sort = action(fixture.getPage().showView(IDebugUIConstants.ID_EXPRESSION_VIEW).getViewSite()
            .getActionBars(), "com._1c.g5.v8.dt.debug.ui.expressionview.toolbar.sort"); //$NON-NLS-1$
        // Sorting ignores case: ab comes before Count, and renaming the fifth entry, Total, to 0
        // moves it to the front.
        add("Total", "Message", "Count", "Price"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        sort.setChecked(true);
        sort.run();
        assertEquals("Count,Message,Price,Total", texts()); //$NON-NLS-1$
        add("ab"); //$NON-NLS-1$
        ((IWatchExpression)manager.getExpressions()[4]).setExpressionText("0"); //$NON-NLS-1$
        assertEquals("0,ab,Count,Message,Price", texts()); //$NON-NLS-1$
        // Unchecking keeps the current order and appends new expressions at the end.
        sort.setChecked(false);
        sort.run();
        add("1"); //$NON-NLS-1$
        assertEquals("0,ab,Count,Message,Price,1", texts()); //$NON-NLS-1$
    }

    /**
     * Opens a module: the module variable Total at 4, Count at 31, Arr at 46, the index of Arr[1] at 76, Done
     * at 92 on line 5.
     */
    private ITextEditor open()
        throws Exception
    {
        editor = fixture.openEditor(fixture.createModule("Evaluation", //$NON-NLS-1$
            "Var Total;\nProcedure Run()\n    Count = 5;\n    Arr = New Array(300);\n    Arr[1] = Count;\n    Done = True;\nEndProcedure")); //$NON-NLS-1$
        return editor;
    }

    private IThread suspend()
        throws Exception
    {
        // Offset 92 is on the Done line, so the run stops there.
        editor.getAdapter(IToggleBreakpointsTarget.class).toggleLineBreakpoints(editor,
            new TextSelection(editor.getDocumentProvider().getDocument(editor.getEditorInput()), 92, 0));
        IThread thread = fixture.waitForSuspended(
            fixture.launch(editor.getEditorInput().getAdapter(IFile.class), Collections.emptyMap()));
        await(() -> ((ITextSelection)editor.getSelectionProvider().getSelection()).getStartLine() == 5);
        fixture.getPage().activate(editor);
        return thread;
    }

    private Shell inspect(String row)
        throws Exception
    {
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(INSPECT, null);
        await(() -> popup() != null);
        showing(row);
        return popup();
    }

    private Tree showing(String row)
    {
        Tree tree = UiTestUtil.findAll(popup(), Tree.class).get(0);
        // The row is compared as column 0 and column 1 joined by a bar, so a trailing bar means
        // column 1 is empty.
        await(() -> tree.getItemCount() > 0 && row.equals(tree.getItem(0).getText() + '|' + tree.getItem(0).getText(1)));
        return tree;
    }

    private IInformationControl hover(Object input)
    {
        // Builds the hover control directly, with the editor's shell as parent and the given
        // input, without moving the mouse.
        IInformationControl control =
            ((ITextHoverExtension)hover).getHoverControlCreator().createInformationControl(editor.getSite().getShell());
        ((IInformationControlExtension2)control).setInput(input);
        control.setVisible(true);
        return control;
    }

    private Object hoverInfo(ITextViewer viewer, int offset)
    {
        // Takes the hover region at the offset, then asks the hover for its info in that region.
        return ((ITextHoverExtension2)hover).getHoverInfo2(viewer, hover.getHoverRegion(viewer, offset));
    }

    private static TreeItem expand(TreeItem item)
    {
        // Children load lazily, so this waits for them, expands, then waits until the first child
        // has a label.
        await(() -> item.getItemCount() > 0);
        UiTestUtil.expand(item);
        await(() -> !item.getItem(0).getText().isEmpty());
        return item;
    }

    private static Object[] inlineValues(StyledText text)
    {
        return (Object[])text.getData(InlineDebuggerService.class.getName());
    }

    /**
     * Presses the keys together, as on the keyboard.
     */
    private static void press(int... keys)
    {
        // Every key goes down in order before any goes up, so the modifiers are still held when
        // the letter is pressed.
        for (int type : new int[] { SWT.KeyDown, SWT.KeyUp })
        {
            for (int key : keys)
            {
                Event event = new Event();
                event.type = type;
                event.keyCode = key;
                event.character = (char)key;
                Display.getCurrent().post(event);
            }
        }
    }

    private Shell popup()
    {
        // Returns any visible child shell of the editor's shell, or null when none is showing.
        return Arrays.stream(editor.getSite().getShell().getShells()).filter(Shell::isVisible).findAny().orElse(null);
    }

    private static void await(BooleanSupplier condition)
    {
        assertTrue(UiTestUtil.waitUntil(condition, TestFixture.TIMEOUT));
    }

    private static IAction action(IActionBars bars, String id)
    {
        // The id is a slash-separated menu path, starting with the menu that holds the action.
        return ((ActionContributionItem)bars.getMenuManager().findUsingPath(id)).getAction();
    }

    private void add(String... texts)
    {
        for (String text : texts)
        {
            // Each expression is added separately, so with sorting on every addition is placed
            // into order at once.
            manager.addExpression(manager.newWatchExpression(text));
        }
    }

    private String texts()
    {
        // The expressions in the manager's current order, joined by commas.
        return Arrays.stream(manager.getExpressions()).map(e -> e.getExpressionText())
            .collect(Collectors.joining(",")); //$NON-NLS-1$
    }
}
