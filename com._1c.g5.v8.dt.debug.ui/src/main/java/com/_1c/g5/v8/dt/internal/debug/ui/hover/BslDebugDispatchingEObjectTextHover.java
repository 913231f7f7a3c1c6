package com._1c.g5.v8.dt.internal.debug.ui.hover;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com.google.inject.Singleton;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;

/**
 * The debug hover of the BSL editor. While a BSL stack frame is suspended, it shows the value of
 * what is under the mouse: a plain name gives the frame's variable of that name, a path such as
 * {@code Obj.Name} or {@code Arr[3]} gives a watch expression evaluated in the frame. The value is
 * shown as a tree by the controls of {@link DebugElementInformationControlCreator}.
 * <p>
 * The hover implements the text hover interfaces itself rather than extending the Xtext
 * dispatching hover, whose injected members need the services of a language that this plug-in's
 * injector does not have.
 */
@Singleton
public class BslDebugDispatchingEObjectTextHover
    implements ITextHover, ITextHoverExtension, ITextHoverExtension2
{
    private static final char DOT = '.';

    private static final char OPENING_BRACKET = '[';

    private static final char CLOSING_BRACKET = ']';

    private static final char QUOTE = '"';

    private static final String CONTINUATION = "|"; //$NON-NLS-1$

    private static final String COMMENT = "//"; //$NON-NLS-1$

    private final IInformationControlCreator hoverControlCreator = new DebugElementInformationControlCreator();

    /**
     * Returns the region of the name or of the path under the offset: the identifier there with its
     * qualifiers on the left ({@code Obj.Name} when the offset is on {@code Name}), or, on a bracket
     * or an index, the path up to the closing bracket ({@code Arr[3]}). An offset right after a name
     * counts as on it, like a caret at the end of a word. Returns {@code null} inside a string literal
     * or a comment, for a name that is called ({@code Name(}), after a call ({@code Func().Name})
     * and where there is no name.
     */
    @Override
    public IRegion getHoverRegion(ITextViewer textViewer, int offset)
    {
        IDocument document = textViewer.getDocument();
        try
        {
            IRegion line = document.getLineInformationOfOffset(offset);
            String text = document.get(line.getOffset(), line.getLength());
            int[] path = findPath(text, offset - line.getOffset());
            return path == null ? null : new Region(line.getOffset() + path[0], path[1] - path[0]);
        }
        catch (BadLocationException e)
        {
            return null;
        }
    }

    /**
     * Returns the frame's {@link IBslVariable} named by the region's text (names compare ignoring
     * case, as in BSL), or for a path a new watch expression that is being evaluated in the frame.
     * The watch expression is not added to the expression manager. Returns {@code null} when no BSL
     * frame is suspended or no variable has the name.
     */
    @Override
    public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion)
    {
        IBslStackFrame frame = getSuspendedFrame();
        if (frame == null || hoverRegion == null)
        {
            return null;
        }
        try
        {
            String path = textViewer.getDocument().get(hoverRegion.getOffset(), hoverRegion.getLength());
            if (isIdentifier(path))
            {
                return findVariable(frame, path);
            }
            IWatchExpression expression = DebugPlugin.getDefault().getExpressionManager().newWatchExpression(path);
            // Setting the context starts the evaluation.
            expression.setExpressionContext(frame);
            return expression;
        }
        catch (BadLocationException e)
        {
            return null;
        }
        catch (DebugException e)
        {
            DebugUiPlugin.log(e);
            return null;
        }
    }

    /**
     * Not used: the hover gives debug elements through {@link #getHoverInfo2(ITextViewer, IRegion)},
     * which the text viewer asks instead, and has no text form of them.
     */
    @Deprecated
    @Override
    public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion)
    {
        return null;
    }

    @Override
    public IInformationControlCreator getHoverControlCreator()
    {
        return hoverControlCreator;
    }

    /**
     * Returns the BSL stack frame of the current debug context if it is suspended.
     */
    private IBslStackFrame getSuspendedFrame()
    {
        IAdaptable adaptable = DebugUITools.getDebugContext();
        if (adaptable != null)
        {
            IStackFrame frame = adaptable.getAdapter(IStackFrame.class);
            if (frame instanceof IBslStackFrame && frame.isSuspended())
            {
                return (IBslStackFrame)frame;
            }
        }
        return null;
    }

    private IBslVariable findVariable(IBslStackFrame frame, String name)
        throws DebugException
    {
        for (IVariable variable : frame.getVariables())
        {
            if (variable instanceof IBslVariable && variable.getName().equalsIgnoreCase(name))
            {
                return (IBslVariable)variable;
            }
        }
        return null;
    }

    /**
     * Returns the start and the end of the path at the position of a line, or {@code null}.
     */
    private static int[] findPath(String line, int position)
    {
        if (!isCode(line, position))
        {
            return null;
        }
        int at = position;
        if (!isPathChar(line, at) && isPathChar(line, at - 1))
        {
            at--;
        }
        if (!isPathChar(line, at))
        {
            return null;
        }
        if (isIdentifierPart(line.charAt(at)))
        {
            int start = at;
            while (start > 0 && isIdentifierPart(line.charAt(start - 1)))
            {
                start--;
            }
            int end = at;
            while (end < line.length() && isIdentifierPart(line.charAt(end)))
            {
                end++;
            }
            if (isIdentifierStart(line.charAt(start)))
            {
                return isCalled(line, end) ? null : extendQualifiers(line, start, end);
            }
            // Otherwise a number, which may be an index.
        }
        // A bracket, or an index that is not a name, such as the 3 of Arr[3].
        int opening = line.charAt(at) == OPENING_BRACKET ? at
            : findOpeningBracket(line, line.charAt(at) == CLOSING_BRACKET ? at - 1 : at);
        if (opening < 0)
        {
            return null;
        }
        int closing = findClosingBracket(line, opening);
        int start = findOperandStart(line, opening);
        if (closing < 0 || start < 0)
        {
            return null;
        }
        return extendQualifiers(line, start, closing + 1);
    }

    /**
     * Tells whether the position of a line is code, outside of string literals and comments. A line
     * that starts with the continuation mark continues a multi-line string literal.
     */
    private static boolean isCode(String line, int position)
    {
        boolean inString = line.trim().startsWith(CONTINUATION);
        for (int i = 0; i < position && i < line.length(); i++)
        {
            char c = line.charAt(i);
            if (c == QUOTE)
            {
                // A doubled quote inside a literal closes and opens it again.
                inString = !inString;
            }
            else if (!inString && line.startsWith(COMMENT, i))
            {
                return false;
            }
        }
        return !inString;
    }

    /**
     * Adds to a path the qualifiers on its left: {@code Obj.} and {@code Arr[1].}. Returns
     * {@code null} when a qualifier is not a name, as in {@code Func().Name}, which cannot be shown
     * without calling the function.
     */
    private static int[] extendQualifiers(String line, int start, int end)
    {
        int pathStart = start;
        while (pathStart > 0 && line.charAt(pathStart - 1) == DOT)
        {
            pathStart = findOperandStart(line, pathStart - 1);
            if (pathStart < 0)
            {
                return null;
            }
        }
        return new int[] { pathStart, end };
    }

    /**
     * Returns the start of the name with its indexes ({@code Arr[1][2]}) that ends right before the
     * given index, or -1 when there is no such name there, for example after a call.
     */
    private static int findOperandStart(String line, int end)
    {
        int start = end;
        while (start > 0 && line.charAt(start - 1) == CLOSING_BRACKET)
        {
            start = findOpeningBracket(line, start - 2);
            if (start < 0)
            {
                return -1;
            }
        }
        int nameEnd = start;
        while (start > 0 && isIdentifierPart(line.charAt(start - 1)))
        {
            start--;
        }
        return start < nameEnd && isIdentifierStart(line.charAt(start)) ? start : -1;
    }

    /**
     * Returns the index of the opening bracket that is not closed up to the given index (included),
     * or -1.
     */
    private static int findOpeningBracket(String line, int from)
    {
        int depth = 0;
        boolean inString = false;
        for (int i = from; i >= 0; i--)
        {
            char c = line.charAt(i);
            if (c == QUOTE)
            {
                inString = !inString;
            }
            else if (!inString && c == CLOSING_BRACKET)
            {
                depth++;
            }
            else if (!inString && c == OPENING_BRACKET)
            {
                if (depth == 0)
                {
                    return i;
                }
                depth--;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the bracket that closes the opening one at the given index, or -1.
     */
    private static int findClosingBracket(String line, int opening)
    {
        int depth = 0;
        boolean inString = false;
        for (int i = opening + 1; i < line.length(); i++)
        {
            char c = line.charAt(i);
            if (c == QUOTE)
            {
                inString = !inString;
            }
            else if (!inString && c == OPENING_BRACKET)
            {
                depth++;
            }
            else if (!inString && c == CLOSING_BRACKET)
            {
                if (depth == 0)
                {
                    return i;
                }
                depth--;
            }
        }
        return -1;
    }

    /**
     * Tells whether the name that ends at the given index is followed by an opening parenthesis,
     * so that it names a procedure or a function rather than a value.
     */
    private static boolean isCalled(String line, int end)
    {
        int next = end;
        while (next < line.length() && Character.isWhitespace(line.charAt(next)))
        {
            next++;
        }
        return next < line.length() && line.charAt(next) == '(';
    }

    private static boolean isPathChar(String line, int index)
    {
        if (index < 0 || index >= line.length())
        {
            return false;
        }
        char c = line.charAt(index);
        return isIdentifierPart(c) || c == OPENING_BRACKET || c == CLOSING_BRACKET;
    }

    private static boolean isIdentifier(String text)
    {
        if (text.isEmpty() || !isIdentifierStart(text.charAt(0)))
        {
            return false;
        }
        for (int i = 1; i < text.length(); i++)
        {
            if (!isIdentifierPart(text.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    private static boolean isIdentifierStart(char c)
    {
        return Character.isLetter(c) || c == '_';
    }

    private static boolean isIdentifierPart(char c)
    {
        return Character.isLetterOrDigit(c) || c == '_';
    }
}
