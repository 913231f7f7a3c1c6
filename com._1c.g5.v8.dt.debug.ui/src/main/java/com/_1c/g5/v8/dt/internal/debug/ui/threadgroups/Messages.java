/*
 * Loads localized strings through Eclipse NLS, and the static initializer fills each public static
 * String field from the bundle key of the same name.
 */
package com._1c.g5.v8.dt.internal.debug.ui.threadgroups;

import org.eclipse.osgi.util.NLS;

public class Messages
    extends NLS
{
    private static final String BUNDLE_NAME = "com._1c.g5.v8.dt.internal.debug.ui.threadgroups.messages"; //$NON-NLS-1$

    public static String RuntimeDebugTargetProxy_Job_name;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
