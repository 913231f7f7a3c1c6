package com._1c.g5.v8.dt.internal.debug.ui.areas;

import org.eclipse.osgi.util.NLS;

/**
 * Messages (localized strings) for areas package. NLS fills each public static field from the key
 * with the same name.
 */
final class Messages
    extends NLS
{
    private static final String BUNDLE_NAME = "com._1c.g5.v8.dt.internal.debug.ui.areas.messages"; //$NON-NLS-1$

    public static String DebugAreaConfigureDialog_Attribute;

    public static String DebugAreaConfigureDialog_Message;

    public static String DebugAreaConfigureDialog_Title;

    public static String DebugAreaConfigureDialog_Value;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Holds only static fields, so it is never instantiated.
     */
    private Messages()
    {
    }
}
