/*
 * Package-private holder for the strings used by the credentials dialog and handler. When the
 * class loads, NLS gives each public static field the value of the key with the same name in the
 * messages bundle. A field renamed without its key therefore gets no translated text.
 */
package com._1c.g5.v8.dt.internal.debug.ui.statushandlers;

import org.eclipse.osgi.util.NLS;

/**
 * A helper class to get NLSed messages.
 */
final class Messages
    extends NLS
{
    private static final String BUNDLE_NAME = "com._1c.g5.v8.dt.internal.debug.ui.statushandlers.messages"; //$NON-NLS-1$

    public static String DebugServerCredentialsDialog_Infobase_user_name_and_password;
    public static String DebugServerCredentialsDialog_Password;
    public static String DebugServerCredentialsDialog_User_name;
    public static String DebugServerCredentialsDialog_Target_debug_server__0__requires_full_credentials;
    public static String DebugServerCredentialsRequiredHandler_Information;
    public static String DebugServerCredentialsRequiredHandler_Password_cannot_be_empty;
    public static String DebugServerCredentialsRequiredHandler_Target_debug_server__0__requires_credentials;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private constructor, because the class only carries static fields.
     */
    private Messages()
    {
    }
}
