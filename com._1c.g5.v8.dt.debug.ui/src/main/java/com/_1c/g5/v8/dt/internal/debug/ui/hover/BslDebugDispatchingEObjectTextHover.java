package com._1c.g5.v8.dt.internal.debug.ui.hover;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com.google.inject.Singleton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
    private static final Pattern IDENTIFIER = Pattern.compile("[\\p{L}_][\\p{L}\\p{N}_]*"); //$NON-NLS-1$

    /**
     * A name with its qualifiers and indexes, e.g. {@code Obj.Items[3].Name}.
     */
    private static final Pattern PATH =
        Pattern.compile(IDENTIFIER + "(?:\\[[^\\]]*\\]|\\." + IDENTIFIER + ")*"); //$NON-NLS-1$ //$NON-NLS-2$

    private final IInformationControlCreator hoverControlCreator = new DebugElementInformationControlCreator();

    /**
     * Returns the region of the name or of the path under the offset ({@code Obj.Name}, {@code Arr[3]}),
     * an offset right after it included. Returns {@code null} inside a string literal or a comment,
     * for a name that is called ({@code Name(}) and where there is no name.
     */
    @Override
    public IRegion getHoverRegion(ITextViewer textViewer, int offset)
    {
        IDocument document = textViewer.getDocument();
        try
        {
            IRegion line = document.getLineInformationOfOffset(offset);
            String text = document.get(line.getOffset(), line.getLength());
            int position = offset - line.getOffset();
            Matcher matcher = PATH.matcher(text);
            while (matcher.find())
            {
                if (matcher.start() <= position && position <= matcher.end())
                {
                    String before = text.substring(0, matcher.start());
                    boolean inLiteral = (before.length() - before.replace("\"", "").length()) % 2 == 1; //$NON-NLS-1$ //$NON-NLS-2$
                    boolean called = text.substring(matcher.end()).trim().startsWith("("); //$NON-NLS-1$
                    return inLiteral || called || before.contains("//") ? null //$NON-NLS-1$
                        : new Region(line.getOffset() + matcher.start(), matcher.end() - matcher.start());
                }
            }
            return null;
        }
        catch (BadLocationException e)
        {
            return null;
        }
    }

    /**
     * Returns the frame's {@link IBslVariable} named by the region's text, a local variable before a
     * module variable (names compare ignoring case, as in BSL), or for a path a new watch expression
     * that is being evaluated in the frame. The watch expression is not added to the expression
     * manager. Returns {@code null} when no BSL frame is suspended or no variable has the name.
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
            if (IDENTIFIER.matcher(path).matches())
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
        for (IBslVariable variable : frame.getModuleVariables())
        {
            if (variable.getName().equalsIgnoreCase(name))
            {
                return variable;
            }
        }
        return null;
    }
}
