package com._1c.g5.v8.dt.internal.debug.ui.inlinedebug;

import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextEditor;
import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.internal.debug.ui.preferences.DebugPreferencePage;
import com.google.inject.Singleton;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.JFaceTextUtil;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;

/**
 * Shows the values of a stack frame's variables in the BSL editor, each at the end of the nearest
 * line at or above the frame's line that names the variable, e.g. {@code Count = 5}. The values are
 * painted over the editor's text widget in the inline-debugging colour of the preferences. Must be
 * called in the UI thread.
 */
@Singleton
public class InlineDebuggerService
    implements IInlineDebuggerService
{
    private static final String PAINTER_KEY = InlineDebuggerService.class.getName();

    private static final String NOT_WORD_BEFORE = "(?<![\\p{L}\\p{N}_])"; //$NON-NLS-1$

    private static final String NOT_WORD_AFTER = "(?![\\p{L}\\p{N}_])"; //$NON-NLS-1$

    /**
     * Pixels between the end of a line and its values.
     */
    private static final int GAP = 16;

    /**
     * The painters of the editors still open.
     */
    private final Set<InlineValuesPainter> painters = new HashSet<>();

    private boolean enabled;

    private Color color;

    /**
     * Creates the service, disabled, with the colour of the preferences.
     */
    public InlineDebuggerService()
    {
        color = new Color(PreferenceConverter.getColor(DebugUiPlugin.getDefault().getPreferenceStore(),
            DebugPreferencePage.INLINEDEBUGGING_PREFERENCE_COLOR));
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        if (!enabled)
        {
            for (InlineValuesPainter painter : painters)
            {
                painter.show(Collections.emptyMap());
            }
        }
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public void setColor(RGB color)
    {
        this.color = new Color(color);
        for (InlineValuesPainter painter : painters)
        {
            painter.redraw();
        }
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
        InlineValuesPainter painter = (InlineValuesPainter)widget.getData(PAINTER_KEY);
        if (painter == null)
        {
            painter = new InlineValuesPainter(widget);
        }
        painter.show(enabled && stackFrame != null ? getLineValues(viewer, stackFrame) : Collections.emptyMap());
    }

    /**
     * Returns the text to show at the end of each line of the text widget.
     */
    private Map<Integer, String> getLineValues(ITextViewer viewer, IBslStackFrame stackFrame)
    {
        Map<Integer, String> lineValues = new TreeMap<>();
        IDocument document = viewer.getDocument();
        try
        {
            // Frame lines are 1-based, document lines 0-based.
            int frameLine = Math.min(stackFrame.getLineNumber() - 1, document.getNumberOfLines() - 1);
            for (IVariable variable : stackFrame.getVariables())
            {
                String name = variable.getName();
                int widgetLine = JFaceTextUtil.modelLineToWidgetLine(viewer, findLine(document, name, frameLine));
                // No line names the variable, or the line is folded.
                if (widgetLine >= 0)
                {
                    String value = name + " = " + variable.getValue().getValueString(); //$NON-NLS-1$
                    lineValues.merge(widgetLine, value, (first, second) -> first + ", " + second); //$NON-NLS-1$
                }
            }
        }
        catch (DebugException | BadLocationException e)
        {
            DebugUiPlugin.log(e);
        }
        return lineValues;
    }

    /**
     * Returns the nearest line at or above the given one where the name stands as a whole word,
     * ignoring case as BSL does, or -1.
     */
    private static int findLine(IDocument document, String name, int lastLine)
        throws BadLocationException
    {
        Pattern word = Pattern.compile(NOT_WORD_BEFORE + Pattern.quote(name) + NOT_WORD_AFTER,
            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        for (int line = lastLine; line >= 0; line--)
        {
            IRegion region = document.getLineInformation(line);
            if (word.matcher(document.get(region.getOffset(), region.getLength())).find())
            {
                return line;
            }
        }
        return -1;
    }

    /**
     * Paints the values after the ends of their lines, over the text widget of one editor.
     */
    private final class InlineValuesPainter
        implements PaintListener
    {
        private final StyledText widget;

        private Map<Integer, String> lineValues = Collections.emptyMap();

        private InlineValuesPainter(StyledText widget)
        {
            this.widget = widget;
            widget.setData(PAINTER_KEY, this);
            widget.addPaintListener(this);
            widget.addDisposeListener(event -> painters.remove(this));
            painters.add(this);
        }

        private void show(Map<Integer, String> lineValues)
        {
            this.lineValues = lineValues;
            redraw();
        }

        private void redraw()
        {
            widget.redraw();
        }

        @Override
        public void paintControl(PaintEvent event)
        {
            event.gc.setFont(widget.getFont());
            event.gc.setForeground(color);
            for (Map.Entry<Integer, String> entry : lineValues.entrySet())
            {
                int line = entry.getKey();
                // The text may have lost lines since the values were computed.
                if (line < widget.getLineCount())
                {
                    int lineEndOffset = widget.getOffsetAtLine(line) + widget.getLine(line).length();
                    Point lineEnd = widget.getLocationAtOffset(lineEndOffset);
                    event.gc.drawString(entry.getValue(), lineEnd.x + GAP, lineEnd.y, true);
                }
            }
        }
    }
}
