package com._1c.g5.v8.dt.debug.model.base.data;

import com._1c.g5.v8.dt.platform.version.Version;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the host IDE's debug target types: the kinds of runtime processes a debug session
 * can attach to, each available from a platform version on.
 */
public enum DebugTargetType
{
    CLIENT("Client", Version.V8_3_20), //$NON-NLS-1$
    MANAGED_CLIENT("Managed client", Version.V8_3_20), //$NON-NLS-1$
    WEB_CLIENT("Web client", Version.V8_3_20), //$NON-NLS-1$
    SERVER("Server", Version.V8_3_20), //$NON-NLS-1$
    MOBILE_CLIENT("Mobile client", Version.V8_3_21); //$NON-NLS-1$

    public static final List<DebugTargetType> VALUES = Collections.unmodifiableList(Arrays.asList(values()));

    private final String presentation;

    private final Version since;

    DebugTargetType(String presentation, Version since)
    {
        this.presentation = presentation;
        this.since = since;
    }

    String getPresentation()
    {
        return presentation;
    }

    Version getSince()
    {
        return since;
    }
}
