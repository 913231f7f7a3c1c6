/*
 * Status handler that queues the status for display through the workbench StatusManager, shown and
 * blocking, and returns null immediately without waiting for the user.
 */
package com._1c.g5.v8.dt.internal.debug.ui.statushandlers;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

public class DebugSessionDuplicationAttemptHandler
    implements IStatusHandler
{
    @Override
    public Object handleStatus(IStatus status, Object source)
        throws CoreException
    {
        Display display = getDisplay();
        if (display != null)
        {
            display.asyncExec(() -> {
                // The runnable runs later, so the display may have been disposed by then, for
                // example during shutdown.
                if (!display.isDisposed())
                {
                    StatusManager.getManager().handle(status, StatusManager.SHOW | StatusManager.BLOCK);
                }
            });
        }

        return null;
    }

    private Display getDisplay()
    {
        return PlatformUI.getWorkbench().getDisplay();
    }
}
