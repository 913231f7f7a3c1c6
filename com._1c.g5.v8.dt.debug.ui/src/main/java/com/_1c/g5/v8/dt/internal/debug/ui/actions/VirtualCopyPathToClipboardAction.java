/*
 * Copies the display path of each selected node in a tree model viewer to the clipboard, one path
 * per line. run takes the viewer's structured selection, maps each item through getLabel, joins
 * the results with the platform line separator, and writes the text through ClipboardUtils using
 * the viewer's shell.
 */
package com._1c.g5.v8.dt.internal.debug.ui.actions;

import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.internal.ui.viewers.model.TimeTriggeredProgressMonitorDialog;
import org.eclipse.debug.internal.ui.viewers.model.provisional.TreeModelViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Action to copy variable or expression display path to clipboard.
 */
public class VirtualCopyPathToClipboardAction
    extends Action
{
    private TreeModelViewer sourceModelViewer;

    /**
     * Creates a VirtualCopyPathToClipboardAction for given properties viewer.
     * 
     * @param sourceModelViewer variables model viewer with virtual nodes support
     */
    public VirtualCopyPathToClipboardAction(TreeModelViewer sourceModelViewer)
    {
        super();
        // checkNotNull throws NullPointerException on a null viewer, so sourceModelViewer is never
        // null after construction.
        this.sourceModelViewer = Preconditions.checkNotNull(sourceModelViewer);
        setText(Messages.VirtualCopyPathToClipboardAction_Action_text);
        setImageDescriptor(
            PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
        setDisabledImageDescriptor(
            PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));
    }

    @Override
    public void run()
    {
        // Time-triggered progress dialog with a 500 ms delay; it is made cancelable, and its
        // monitor is checked once before copying.
        ProgressMonitorDialog dialog = new TimeTriggeredProgressMonitorDialog(
            sourceModelViewer.getControl().getShell(), 500);
        dialog.setCancelable(true);
        IProgressMonitor monitor = dialog.getProgressMonitor();
        if (!monitor.isCanceled())
        {
            String paths = Arrays.stream(sourceModelViewer.getStructuredSelection().toArray())
                .map(this::getLabel).collect(Collectors.joining(System.lineSeparator()));
            ClipboardUtils.writeToClipboard(paths, sourceModelViewer.getControl().getShell());
        }
    }

    /**
     * A BSL variable gives its watch expression text and a watch expression gives its own text, so
     * the copied line is the expression that evaluates that node; null or any other item gives
     * null.
     */
    private String getLabel(Object item)
    {
        if (item != null)
        {
            if (item instanceof IBslVariable)
            {
                return ((IBslVariable)item).toWatchExpression();
            }
            if (item instanceof IWatchExpression)
            {
                return ((IWatchExpression)item).getExpressionText();
            }
        }
        return null;
    }
}
