package com._1c.g5.v8.dt.internal.debug.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpointFactory;
import com._1c.g5.v8.dt.debug.model.base.data.DebugTargetType;
import com._1c.g5.v8.dt.internal.debug.core.model.RuntimeDebugTarget;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.internal.ui.viewers.model.provisional.TreeModelViewer;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Debug view's jobs and the runtime's status handlers.
 */
@SuppressWarnings("restriction")
public class DebugViewTest
{
    /**
     * Launch attribute keys, used in the attribute maps passed to the fixture's launch.
     */
    private static final String URL = "ATTR_SERVER_URL"; //$NON-NLS-1$

    private static final String PASSWORD = "ATTR_SERVER_PASSWORD"; //$NON-NLS-1$

    private static final String OK = "OK"; //$NON-NLS-1$

    private final TestFixture fixture = new TestFixture();

    private IFile module;

    private IDebugView view;

    @Before
    public void setUp()
        throws Exception
    {
        PlatformUI.getWorkbench().showPerspective(IDebugUIConstants.ID_DEBUG_PERSPECTIVE,
            fixture.getPage().getWorkbenchWindow());
        module = fixture.createModule("DebugView", "Procedure P()", "A = 1;", "B = 2;", "EndProcedure"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(DebugUiPlugin.getDefault()
            .getInjector().getInstance(IBslBreakpointFactory.class).createLineBreakpoint(module, 3));
        view = (IDebugView)fixture.getPage().showView(IDebugUIConstants.ID_DEBUG_VIEW);
    }

    @After
    public void tearDown()
        throws Exception
    {
        // Status dialogs are suppressed again after secondSessionIsShownWithoutBlocking turns them
        // on, so that no later modal error dialog holds up a test.
        ErrorDialog.AUTOMATED_MODE = true;
        settle();
        fixture.dispose();
    }

    @Test
    public void suspendedFrameIsSelectedUnderItsGroup()
        throws Exception
    {
        // it suspends once the view has installed the target's proxy
        IThread t = suspended(Map.of("ATTR_LINE_DELAY", 2000)); //$NON-NLS-1$
        RuntimeDebugTarget d = (RuntimeDebugTarget)t.getDebugTarget();
        Object[] g = d.getThreadGroups();
        // The expected path runs from the launch through the target and its first thread group to
        // the thread and its top frame; the second group must hold exactly one child.
        TreePath p = new TreePath(new Object[] { d.getLaunch(), d, g[0], t, t.getTopStackFrame() });
        assertTrue(UiTestUtil.waitUntil(() -> new TreeSelection(p).equals(view.getViewer().getSelection()), TestFixture.TIMEOUT));
        assertEquals(1, children(d.getLaunch(), d, g[1]));
    }

    @Test
    public void hiddenOrEndedTargetHasNoChildren()
        throws Exception
    {
        // Three launches: one hidden by its own attribute, one hidden through a process that
        // carries the hide attribute, and one that is terminated after its two children have been
        // seen.
        ILaunch hidden = suspended(Map.of("ATTR_HIDE_DEBUG_TARGET", true)).getLaunch(); //$NON-NLS-1$
        ILaunch owner = suspended(Map.of(URL, "b")).getLaunch(); //$NON-NLS-1$
        // A live process is needed for its attribute to be read, and the external sleep command
        // must exist on the machine running the test.
        DebugPlugin.newProcess(owner, new ProcessBuilder("sleep", "60").start(), "p") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .setAttribute("com._1c.g5.v8.dt.debug.core.process.hideDebugTarget", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        ILaunch ended = suspended(Map.of(URL, "c")).getLaunch(); //$NON-NLS-1$
        settle();
        assertEquals(2, children(ended, ended.getDebugTarget()));
        // Once terminated, the third target must lose its children, just as the two hidden ones
        // never show any.
        ended.terminate();
        settle();
        for (ILaunch l : new ILaunch[] { hidden, owner, ended })
        {
            assertEquals(0, children(l, l.getDebugTarget()));
        }
    }

    @Test
    public void connectRunsOnlyWhenTheTargetCan()
        throws Exception
    {
        // With connect-at-start off, the target stays unconnected until Connect runs.
        ILaunch a = fixture.launch(module, Map.of("ATTR_CONNECT_AT_START", false)); //$NON-NLS-1$
        IAction button = button("connect"); //$NON-NLS-1$
        // with another view active the command reaches its handler, not the view's action
        fixture.getPage().showView(IDebugUIConstants.ID_VARIABLE_VIEW);
        settle();
        // Connect must be refused both with an empty selection and with only the launch selected;
        // selecting the target itself then enables the button.
        assertConnectDisabled();
        assertConnectDisabled(a);
        select(a, a.getDebugTarget());
        settle();
        assertTrue(button.isEnabled());
        button.runWithEvent(new Event());
        fixture.waitForSuspended(a);
        // A second launch on another URL exercises the command path through the handler service
        // instead of the toolbar button.
        a = fixture.launch(module, Map.of("ATTR_CONNECT_AT_START", false, URL, "b")); //$NON-NLS-1$ //$NON-NLS-2$
        settle();
        select(a, a.getDebugTarget());
        settle();
        connect();
        fixture.waitForSuspended(a);
        // Once the target has connected, Connect is refused again even with that target selected.
        assertConnectDisabled(a, a.getDebugTarget());
    }

    @Test
    public void configureSetsAreaAndAutoAttach()
        throws Exception
    {
        // Two attribute names, one per line; the Debug Area answer checks table row 1 and the
        // result holds only Region, so the table lists the names in file order.
        fixture.getProject().getFile("CommonAttributes.txt").create("Company\nRegion".getBytes(), true, false, null); //$NON-NLS-1$ //$NON-NLS-2$
        new ProjectScope(fixture.getProject()).getNode("com._1c.g5.v8.dt.core").put("runtimeVersion", "8.3.20"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // a new view's pulldown opens empty before anything configurable was selected
        fixture.getPage().closeAllPerspectives(false, false);
        PlatformUI.getWorkbench().showPerspective(IDebugUIConstants.ID_DEBUG_PERSPECTIVE,
            fixture.getPage().getWorkbenchWindow());
        view = (IDebugView)fixture.getPage().showView(IDebugUIConstants.ID_DEBUG_VIEW);
        IAction button = button("configure"); //$NON-NLS-1$
        // A freshly created view's pulldown menu has no items before anything configurable is
        // selected.
        assertEquals(0, button.getMenuCreator().getMenu(view.getViewer().getControl()).getItemCount());
        RuntimeDebugTarget t = (RuntimeDebugTarget)suspended(Map.of()).getDebugTarget();
        // Only SERVER auto-attaches at first, which is why just the last menu item starts selected
        // below.
        t.setAutoconnectDebugTargets(List.of(DebugTargetType.SERVER));
        select(t.getLaunch(), t);
        assertTrue(UiTestUtil.waitUntil(button::isEnabled, TestFixture.TIMEOUT));
        // The answer is scheduled before the button runs, because the Debug Area dialog is modal
        // and runWithEvent returns only after it closes.
        answer("Debug Area", shell -> { //$NON-NLS-1$
            UiTestUtil.findAll(shell, Table.class).get(0).getItem(1).setChecked(true);
            click(shell, OK);
        });
        button.runWithEvent(new Event());
        // The area maps the checked name to an empty value.
        assertEquals(Map.of("Region", ""), t.getDebugArea()); //$NON-NLS-1$ //$NON-NLS-2$

        MenuItem[] items = button.getMenuCreator().getMenu(view.getViewer().getControl()).getItems();
        assertEquals(4, items.length);
        // From the SERVER setting, item 3 stands for SERVER and item 0 for CLIENT.
        assertTrue(items[3].getSelection() && !items[0].getSelection());
        items[0].setSelection(true);
        // setSelection sends no event, so Selection is fired by hand; the type is then added after
        // SERVER.
        items[0].notifyListeners(SWT.Selection, new Event());
        assertEquals(List.of(DebugTargetType.SERVER, DebugTargetType.CLIENT), t.getAutoconnectDebugTargets());
    }

    @Test
    public void credentialsReachTheRuntime()
        throws Exception
    {
        // Each dialog check appends one flag, and both must be true at the end.
        List<Boolean> states = new ArrayList<>();
        answer("Debug Server Password", shell -> { //$NON-NLS-1$
            Text text = UiTestUtil.findAll(shell, Text.class).get(0);
            // The password field must mask its input, and OK must start disabled while the field
            // is empty.
            states.add((text.getStyle() & SWT.PASSWORD) != 0 && !UiTestUtil.findButton(shell, OK).isEnabled());
            text.setText("pw"); //$NON-NLS-1$
            click(shell, OK);
        });
        // The launch waits in the password dialog until the answer clicks OK; children under the
        // launch show that it went ahead.
        assertTrue(fixture.launch(module, Map.of(PASSWORD, "pw")).hasChildren()); //$NON-NLS-1$
        answer("Infobase User Name and Password", shell -> { //$NON-NLS-1$
            UiTestUtil.findAll(shell, Text.class).get(0).setText("u"); //$NON-NLS-1$
            // With only the user name filled, OK must stay disabled.
            states.add(!UiTestUtil.findButton(shell, OK).isEnabled());
            UiTestUtil.findAll(shell, Text.class).get(1).setText("pw"); //$NON-NLS-1$
            click(shell, OK);
        });
        assertTrue(fixture.launch(module, Map.of("ATTR_SERVER_USER_NAME", "u", PASSWORD, "pw", URL, "b")).hasChildren()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        assertEquals(List.of(true, true), states);
        // Cancelling the password dialog must make the launch fail with a CoreException instead of
        // continuing.
        answer("Debug Server Password", shell -> click(shell, "Cancel")); //$NON-NLS-1$ //$NON-NLS-2$
        assertThrows(CoreException.class, () -> fixture.launch(module, Map.of(PASSWORD, "pw", URL, "c"))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void secondSessionIsShownWithoutBlocking()
        throws Exception
    {
        // A first suspended session makes the next launch a second session.
        suspended(Map.of());
        // A one-element array lets the lambda record the shell it found.
        Shell[] dialog = new Shell[1];
        // the test harness suppresses status dialogs
        ErrorDialog.AUTOMATED_MODE = false;
        answer("Problem Occurred", shell -> { //$NON-NLS-1$
            dialog[0] = shell;
            shell.close();
        });
        fixture.launch(module, Map.of());
        // The launch returns before the dialog appears, so the shell is still null at this point;
        // the dialog only shows up later.
        assertTrue(dialog[0] == null);
        assertTrue(UiTestUtil.waitUntil(() -> dialog[0] != null, TestFixture.TIMEOUT));
    }

    private IThread suspended(Map<String, Object> a)
        throws CoreException
    {
        return fixture.waitForSuspended(fixture.launch(module, a));
    }

    /**
     * An empty path clears the selection; otherwise the path is selected, then both the toolbar
     * button and the command handler must refuse to connect.
     */
    private void assertConnectDisabled(Object... path)
    {
        select(path);
        settle();
        assertFalse(button("connect").isEnabled()); //$NON-NLS-1$
        // executeCommand throws NotEnabledException when the command's handler is disabled.
        assertThrows(NotEnabledException.class, DebugViewTest::connect);
    }

    private static void connect()
        throws Exception
    {
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com._1c.g5.v8.dt.debug.ui.commands.Connect", null); //$NON-NLS-1$
    }

    private IAction button(String id)
    {
        // The cast fails if the toolbar contribution with this id is not an action item.
        return ((ActionContributionItem)view.getViewSite().getActionBars().getToolBarManager()
            .find("com._1c.g5.v8.dt.debug.ui.debugview.toolbar." + id)).getAction(); //$NON-NLS-1$
    }

    private void select(Object... path)
    {
        // forced like a click, past a suspended frame's sticky selection
        ((TreeModelViewer)view.getViewer())
            .setSelection(path.length == 0 ? TreeSelection.EMPTY : new TreeSelection(new TreePath(path)), false, true);
    }

    private int children(Object... path)
    {
        // Child count that the viewer holds for the element at this path.
        return ((TreeModelViewer)view.getViewer()).getChildCount(new TreePath(path));
    }

    private static void answer(String title, Consumer<Shell> answer)
    {
        // timers run in the event loop of a modal dialog too
        Display.getCurrent().timerExec(100, () -> {
            // If no shell with the title is open yet, the call schedules itself again, so the
            // search repeats every 100 ms until the dialog appears.
            Shell shell = UiTestUtil.waitForShell(title, -1);
            if (shell == null)
            {
                answer(title, answer);
            }
            else
            {
                answer.accept(shell);
            }
        });
    }

    private static void click(Shell shell, String button)
    {
        UiTestUtil.click(UiTestUtil.findButton(shell, button));
    }

    private static void settle()
    {
        // The condition never holds, so this waits out the full 1000 ms and ignores the false
        // result.
        UiTestUtil.waitUntil(() -> false, 1000);
    }
}
