/*
 * Checks the debug preference page through a real preference dialog opened on the node the
 * workbench registers beneath the Run/Debug page. open() finds that node by its path, opens a
 * non-blocking dialog and keeps it in the dialog field so tearDown can close it. A test that
 * closes the dialog itself clears that field first. editor() reads the page's private color editor
 * by reflection. tearDown resets the color and hover-style preferences to their defaults so that
 * values written by one test do not reach the next.
 */
package com._1c.g5.v8.dt.internal.debug.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.internal.debug.ui.inlinedebug.IInlineDebuggerService;
import com._1c.g5.v8.dt.internal.debug.ui.preferences.DebugPreferencePage;

import java.lang.reflect.Field;

import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Test;

/**
 * The debug preference page, as the workbench's preference registry finds it.
 */
@SuppressWarnings("restriction")
public class DebugPreferencePageTest
{
    /**
     * Node ids from the Run/Debug page down to this page, joined by a slash, which is the form the
     * preference manager's find takes.
     */
    private static final String PAGE_PATH =
        "org.eclipse.debug.ui.DebugPreferencePage/com._1c.g5.v8.dt.debug.ui.preferences.DebugPreferencePage"; //$NON-NLS-1$

    /**
     * The store that the page writes when it is applied and that tearDown resets.
     */
    private final IPreferenceStore store = DebugUiPlugin.getDefault().getPreferenceStore();

    private PreferenceDialog dialog;

    @After
    public void tearDown()
    {
        if (dialog != null)
        {
            dialog.close();
        }
        store.setToDefault(DebugPreferencePage.INLINEDEBUGGING_PREFERENCE_COLOR);
        store.setToDefault(DebugPreferencePage.HOVERDIALOG_PREFERENCE_STYLE);
    }

    @Test
    public void okStoresTheColorAndTheStyleAndHandsTheColorToTheInlineDebugger()
        throws Exception
    {
        DebugPreferencePage page = open();
        editor(page).getColorSelector().setColorValue(new RGB(1, 2, 3));
        Combo combo = UiTestUtil.findAll(page.getControl(), Combo.class).get(0);
        // Combo.select sends no event, so the Selection event is fired by hand for the page to
        // notice the change.
        combo.select(0);
        combo.notifyListeners(SWT.Selection, new Event());
        UiTestUtil.click(UiTestUtil.findButton(dialog.getShell(), "Apply and Close")); //$NON-NLS-1$
        // Apply and Close has already closed the dialog, so the field is cleared to stop tearDown
        // closing it a second time.
        dialog = null;

        assertEquals(new RGB(1, 2, 3),
            PreferenceConverter.getColor(store, DebugPreferencePage.INLINEDEBUGGING_PREFERENCE_COLOR));
        // Combo item 0 is expected to be the tree style.
        assertEquals(DebugPreferencePage.HOVERDIALOG_STYLE_AS_TREE,
            store.getString(DebugPreferencePage.HOVERDIALOG_PREFERENCE_STYLE));
        // The service's private color field is read by reflection to check that applying the page
        // passed the new color on, beyond writing it to the store.
        Object service = DebugUiPlugin.getDefault().getInjector().getInstance(IInlineDebuggerService.class);
        Field color = service.getClass().getDeclaredField("color"); //$NON-NLS-1$
        color.setAccessible(true);
        assertEquals(new RGB(1, 2, 3), color.get(service));
    }

    @Test
    public void restoreDefaultsShowsTheDefaultsOfTheInitializer()
        throws Exception
    {
        // These defaults live in the platform debug UI store, not the plugin's own store, and are
        // checked before the page is opened.
        IPreferenceStore debug = DebugUIPlugin.getDefault().getPreferenceStore();
        assertEquals("always", debug.getDefaultString("org.eclipse.debug.ui.switch_perspective_on_suspend")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(0, debug.getDefaultInt("org.eclipse.debug.ui.max_detail_length")); //$NON-NLS-1$
        // Non-default values are stored first so that Restore Defaults has something visible to
        // change.
        store.setValue(DebugPreferencePage.INLINEDEBUGGING_PREFERENCE_COLOR, "1,2,3"); //$NON-NLS-1$
        store.setValue(DebugPreferencePage.HOVERDIALOG_PREFERENCE_STYLE, DebugPreferencePage.HOVERDIALOG_STYLE_AS_TREE);

        DebugPreferencePage page = open();
        UiTestUtil.click(UiTestUtil.findButton(dialog.getShell(), "Restore Defaults")); //$NON-NLS-1$
        // The widgets are checked, not the store, because Restore Defaults only updates the page
        // until it is applied.
        assertEquals(new RGB(0x74, 0x74, 0x74), editor(page).getColorSelector().getColorValue());
        assertEquals("Table", UiTestUtil.findAll(page.getControl(), Combo.class).get(0).getText()); //$NON-NLS-1$
    }

    private DebugPreferencePage open()
    {
        IPreferenceNode node = PlatformUI.getWorkbench().getPreferenceManager().find(PAGE_PATH);
        assertNotNull("page registered under Run/Debug", node); //$NON-NLS-1$
        // A null shell and no display filter give the full preference dialog selected on this
        // page; without blocking, open() returns and the test can drive the widgets.
        dialog = PreferencesUtil.createPreferenceDialogOn(null, node.getId(), null, null);
        dialog.setBlockOnOpen(false);
        dialog.open();
        return (DebugPreferencePage)dialog.getSelectedPage();
    }

    private static ColorFieldEditor editor(DebugPreferencePage page)
        throws Exception
    {
        // getDeclaredField throws NoSuchFieldException if the page no longer has a field named
        // colorEditor.
        Field colorEditor = DebugPreferencePage.class.getDeclaredField("colorEditor"); //$NON-NLS-1$
        colorEditor.setAccessible(true);
        return (ColorFieldEditor)colorEditor.get(page);
    }
}
