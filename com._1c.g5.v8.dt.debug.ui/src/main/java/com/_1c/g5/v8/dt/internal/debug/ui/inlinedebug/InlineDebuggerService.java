package com._1c.g5.v8.dt.internal.debug.ui.inlinedebug;

import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextEditor;
import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.internal.debug.ui.breakpoints.BslLineBreakpointAdapter;
import com._1c.g5.v8.dt.internal.debug.ui.preferences.DebugPreferencePage;
import com.google.inject.Singleton;

import java.util.StringJoiner;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.debug.ui.sourcelookup.ISourceLookupResult;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.JFaceTextUtil;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.IEditorPart;
import org.eclipse.xtext.ui.editor.XtextEditor;

/**
 * Shows the values of a stack frame's variables in the BSL editor, e.g. {@code Count = 5, Price = 12.5},
 * painted after the end of the frame's line in the inline-debugging colour of the preferences. Must
 * be called in the UI thread. As a listener of the debug context, it shows them for the BSL stack
 * frame that becomes the debug context and clears them when the context changes.
 */
@Singleton
public class InlineDebuggerService
    implements IInlineDebuggerService, IDebugContextListener
{
    private static final String VALUES_KEY = InlineDebuggerService.class.getName();

    /**
     * Pixels between the end of the line and the values.
     */
    private static final int GAP = 16;

    private boolean enabled;

    private RGB color;

    /**
     * The editor that shows the values of the debug context's frame, or {@code null}.
     */
    private BslXtextEditor editor;

    /**
     * Creates the service, disabled, with the colour of the preferences.
     */
    public InlineDebuggerService()
    {
        color = PreferenceConverter.getColor(DebugUiPlugin.getDefault().getPreferenceStore(),
            DebugPreferencePage.INLINEDEBUGGING_PREFERENCE_COLOR);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public void setColor(RGB color)
    {
        this.color = color;
    }

    /**
     * Shows the values of the frame's variables in the editor, replacing those shown before. A
     * {@code null} frame, e.g. once the thread resumes, or a disabled service clears them.
     */
    @Override
    public void displayInlineDebugging(BslXtextEditor editor, IBslStackFrame stackFrame)
    {
        Object target = editor.getAdapter(ITextOperationTarget.class);
        if (!(target instanceof ITextViewer))
        {
            return;
        }
        ITextViewer viewer = (ITextViewer)target;
        StyledText widget = viewer.getTextWidget();
        if (widget.getData(VALUES_KEY) == null)
        {
            widget.addPaintListener(paint());
        }
        widget.setData(VALUES_KEY, new Object[0]);
        if (enabled && stackFrame != null)
        {
            try
            {
                StringJoiner values = new StringJoiner(", "); //$NON-NLS-1$
                for (IVariable variable : stackFrame.getVariables())
                {
                    values.add(variable.getName() + " = " + variable.getValue().getValueString()); //$NON-NLS-1$
                }
                // frame lines are 1-based, document lines 0-based; -1 when the line is folded
                int line = JFaceTextUtil.modelLineToWidgetLine(viewer, stackFrame.getLineNumber() - 1);
                widget.setData(VALUES_KEY, new Object[] { line, values.toString() });
            }
            catch (DebugException e)
            {
                DebugUiPlugin.log(e);
            }
        }
        widget.redraw();
    }

    @Override
    public void debugContextChanged(DebugContextEvent event)
    {
        if (editor != null)
        {
            displayInlineDebugging(editor, null);
            editor = null;
        }
        Object context = ((IStructuredSelection)event.getContext()).getFirstElement();
        if (context instanceof IBslStackFrame)
        {
            // the editor of the frame's source, if it is open
            ISourceLookupResult source = DebugUITools.lookupSource(context, null);
            IEditorPart part = DebugUiPlugin.getActivePage().findEditor(source.getEditorInput());
            XtextEditor frameEditor = part == null ? null : BslLineBreakpointAdapter.getEditor(part);
            if (frameEditor instanceof BslXtextEditor)
            {
                editor = (BslXtextEditor)frameEditor;
                displayInlineDebugging(editor, (IBslStackFrame)context);
            }
        }
    }

    private PaintListener paint()
    {
        return event -> {
            StyledText widget = (StyledText)event.widget;
            Object[] values = (Object[])widget.getData(VALUES_KEY);
            // the text may have lost lines since the values were computed
            if (values.length == 0 || (int)values[0] < 0 || (int)values[0] >= widget.getLineCount())
            {
                return;
            }
            int line = (int)values[0];
            Point lineEnd = widget.getLocationAtOffset(widget.getOffsetAtLine(line) + widget.getLine(line).length());
            Color foreground = new Color(color);
            event.gc.setFont(widget.getFont());
            event.gc.setForeground(foreground);
            event.gc.drawString((String)values[1], lineEnd.x + GAP, lineEnd.y, true);
        };
    }
}
