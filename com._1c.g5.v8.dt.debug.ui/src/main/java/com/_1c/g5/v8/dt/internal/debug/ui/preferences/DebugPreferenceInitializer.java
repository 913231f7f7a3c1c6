/*
 * Registers default values, which apply only where the user has set nothing: the inline-debugging
 * colour and hover dialog style in this plugin's store, and two settings in the Eclipse Debug UI
 * plugin's own store.
 */
package com._1c.g5.v8.dt.internal.debug.ui.preferences;

import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

public class DebugPreferenceInitializer
    extends AbstractPreferenceInitializer
{
    @Override
    public void initializeDefaultPreferences()
    {
        IPreferenceStore store = DebugUiPlugin.getDefault().getPreferenceStore();
        // PreferenceConverter stores the RGB in its string form under the colour key.
        PreferenceConverter.setDefault(store,
            DebugPreferencePage.INLINEDEBUGGING_PREFERENCE_COLOR,
            new RGB(0x74, 0x74, 0x74));

        // Table is the default hover style; the page's combo offers tree or table.
        store.setDefault(DebugPreferencePage.HOVERDIALOG_PREFERENCE_STYLE,
            DebugPreferencePage.HOVERDIALOG_STYLE_AS_TABLE);

        initializeCommonDebugDefaultPreferences();
    }

    private void initializeCommonDebugDefaultPreferences()
    {
        // This is the Eclipse Debug UI plugin, not this plugin, so these defaults change standard
        // Eclipse debug preferences.
        IPreferenceStore store = DebugUIPlugin.getDefault().getPreferenceStore();
        store.setDefault("org.eclipse.debug.ui.switch_perspective_on_suspend", //$NON-NLS-1$
            "always"); //$NON-NLS-1$
        store.setDefault("org.eclipse.debug.ui.max_detail_length", 0); //$NON-NLS-1$
    }
}
