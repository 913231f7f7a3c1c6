package com._1c.g5.v8.dt.internal.debug.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.internal.debug.ui.preferences.DebugPreferencePage;

import java.lang.reflect.Field;

import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Test;

/**
 * The debug preference page, as the workbench's preference registry finds it.
 */
public class DebugPreferencePageTest
{
    private static final String PAGE_PATH =
        "org.eclipse.debug.ui.DebugPreferencePage/com._1c.g5.v8.dt.debug.ui.preferences.DebugPreferencePage"; //$NON-NLS-1$

    private PreferenceDialog dialog;

    @After
    public void tearDown()
    {
        if (dialog != null)
        {
            dialog.close();
        }
        DebugUiPlugin.getDefault().getPreferenceStore().setToDefault(DebugPreferencePage.INLINEDEBUGGING_PREFERENCE_COLOR);
    }

    @Test
    public void okStoresTheNewInlineDebuggingColor()
        throws Exception
    {
        IPreferenceNode node = PlatformUI.getWorkbench().getPreferenceManager().find(PAGE_PATH);
        assertNotNull("page registered under Run/Debug", node); //$NON-NLS-1$

        dialog = PreferencesUtil.createPreferenceDialogOn(null, node.getId(), null, null);
        dialog.setBlockOnOpen(false);
        dialog.open();
        DebugPreferencePage page = (DebugPreferencePage)dialog.getSelectedPage();
        assertNotNull(page);

        Field colorEditor = DebugPreferencePage.class.getDeclaredField("colorEditor"); //$NON-NLS-1$
        colorEditor.setAccessible(true);
        ((ColorFieldEditor)colorEditor.get(page)).getColorSelector().setColorValue(new RGB(1, 2, 3));
        UiTestUtil.click(UiTestUtil.findButton(dialog.getShell(), "Apply and Close")); //$NON-NLS-1$
        dialog = null;

        assertEquals(new RGB(1, 2, 3), PreferenceConverter.getColor(DebugUiPlugin.getDefault().getPreferenceStore(),
            DebugPreferencePage.INLINEDEBUGGING_PREFERENCE_COLOR));
    }
}
