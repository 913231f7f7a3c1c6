/*
 * Holds the localized strings for the debug preference page; when the class loads, NLS fills each
 * public static field from the key of the same name in the messages bundle.
 */
package com._1c.g5.v8.dt.internal.debug.ui.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages
    extends NLS
{
    private static final String BUNDLE_NAME = "com._1c.g5.v8.dt.internal.debug.ui.preferences.messages"; //$NON-NLS-1$

    public static String DebugPreferencePage_Hover_dialog_content_style;
    public static String DebugPreferencePage_Inline_debugging_color;
    public static String DebugPreferencePage_Table;

    public static String DebugPreferencePage_Tree;

    static
    {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private constructor, since the class is used only through its static fields.
     */
    private Messages()
    {
    }
}
