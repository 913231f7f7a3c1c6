package com._1c.g5.v8.dt.internal.debug.ui.tests;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Helpers for tests that run on the workbench's UI thread.
 */
public final class UiTestUtil
{
    /**
     * Runs the event loop until the condition holds or the timeout passes.
     *
     * @return whether the condition holds
     */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMillis)
    {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                return false;
            }
            if (!display.readAndDispatch())
            {
                try
                {
                    Thread.sleep(10);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs the pending events.
     */
    public static void processEvents()
    {
        Display display = Display.getCurrent();
        while (display.readAndDispatch())
        {
            // keep dispatching
        }
    }

    /**
     * Returns the widgets of the given type under the control, in tree order.
     */
    public static <T extends Widget> List<T> findAll(Control root, Class<T> type)
    {
        List<T> result = new ArrayList<>();
        collect(root, type, result);
        return result;
    }

    /**
     * Returns the button with the given text under the control.
     */
    public static Button findButton(Control root, String text)
    {
        for (Button button : findAll(root, Button.class))
        {
            if (text.equals(button.getText().replace("&", ""))) //$NON-NLS-1$ //$NON-NLS-2$
            {
                return button;
            }
        }
        throw new AssertionError("No button " + text); //$NON-NLS-1$
    }

    /**
     * Clicks the button: selects a check box or radio button and sends the selection event.
     */
    public static void click(Button button)
    {
        if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
        {
            button.setSelection(!button.getSelection());
        }
        button.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        processEvents();
    }

    /**
     * Expands the item of a tree, as a click on its expander does.
     */
    public static TreeItem expand(TreeItem item)
    {
        Event event = new Event();
        event.item = item;
        item.getParent().notifyListeners(SWT.Expand, event);
        item.setExpanded(true);
        return item;
    }

    /**
     * Waits for a new shell (a dialog opened asynchronously) other than the given ones.
     */
    public static Shell waitForShell(String title, long timeoutMillis)
    {
        Shell[] found = new Shell[1];
        waitUntil(() -> {
            for (Shell shell : Display.getCurrent().getShells())
            {
                if (shell.isVisible() && title.equals(shell.getText()))
                {
                    found[0] = shell;
                    return true;
                }
            }
            return false;
        }, timeoutMillis);
        return found[0];
    }

    /**
     * Runs the action on the window of the given type once its shell shows, also from the event loop
     * of a modal dialog that the code under test opens and waits for.
     */
    public static <T> void onShell(Class<T> type, Consumer<T> action)
    {
        Display display = Display.getCurrent();
        display.timerExec(50, new Runnable()
        {
            @Override
            public void run()
            {
                for (Shell shell : display.getShells())
                {
                    if (shell.isVisible() && type.isInstance(shell.getData()))
                    {
                        action.accept(type.cast(shell.getData()));
                        return;
                    }
                }
                display.timerExec(50, this);
            }
        });
    }

    private static <T extends Widget> void collect(Control control, Class<T> type, List<T> result)
    {
        if (type.isInstance(control))
        {
            result.add(type.cast(control));
        }
        if (control instanceof Composite)
        {
            for (Control child : ((Composite)control).getChildren())
            {
                collect(child, type, result);
            }
        }
    }

    private UiTestUtil()
    {
    }
}
