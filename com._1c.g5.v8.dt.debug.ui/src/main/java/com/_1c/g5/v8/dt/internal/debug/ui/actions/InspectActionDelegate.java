/*
 * Opens a popup that evaluates and shows an expression taken from the editor while a BSL debug
 * thread is suspended. run takes the stack frame from the current debug context and builds a watch
 * expression, either from the selected text or, when only the caret is placed, from the hover info
 * at the caret. Then, on the display thread, it creates the popup under the selection, binds the
 * expression to the frame, evaluates it and opens the popup. The action stays disabled until a
 * selection or debug context change finds a suspended thread. init registers the delegate as a
 * debug context listener and dispose removes it.
 */
package com._1c.g5.v8.dt.internal.debug.ui.actions;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugTargetThread;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.internal.debug.ui.hover.BslDebugDispatchingEObjectTextHover;
import com.google.inject.Inject;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.internal.ui.contexts.DebugContextManager;
import org.eclipse.debug.ui.DebugPopup;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.debug.ui.contexts.IDebugContextManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;

/**
 * The action that triggers showing variable's data as a tree popup.
 */
@SuppressWarnings("restriction")
public class InspectActionDelegate
    extends AbstractDelegateAction
    implements IEditorActionDelegate, IWorkbenchWindowActionDelegate, IDebugContextListener
{

    /**
     * Supplies the hover region and hover info used to find the expression under the caret when
     * the selection is empty; it is filled by injection, so it stays null on an instance that was
     * never injected.
     */
    @Inject
    private BslDebugDispatchingEObjectTextHover dispatchingHover;

    /**
     * Action last passed to init or setActiveEditor; debugContextChanged needs it because that
     * callback carries no action of its own.
     */
    private IAction action;

    @Override
    public void run(IAction action)
    {
        // Frame and expression are resolved on the calling thread; the runnable below captures
        // both as effectively final locals.
        IBslStackFrame frame = getFrame();
        IWatchExpression watchExpression = getSelectedExpression(frame);
        if (watchExpression != null)
        {
            // Popup creation, evaluation and opening are queued with asyncExec, so run returns
            // before the popup appears.
            Display.getDefault().asyncExec(new Runnable()
            {

                @Override
                public void run()
                {
                    // The anchor comes from getPopupAnchor on the part's text widget, a point one
                    // line below the middle of the selection; the popup receives the watch
                    // expression it will display.
                    DebugPopup displayPopup = new PendingAwareInspectPopupDialog(
                        getPart().getSite().getShell(), getPopupAnchor(getStyledText(getPart())),
                        "com._1c.g5.v8.dt.debug.ui.commands.Inspect", //$NON-NLS-1$
                        watchExpression);
                    // The frame must be set as the expression's context before evaluate, because
                    // that frame is where the expression is evaluated.
                    watchExpression.setExpressionContext(frame);
                    watchExpression.evaluate();
                    displayPopup.open();
                }
            });
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection)
    {
        super.selectionChanged(action, selection);
        IRuntimeDebugTargetThread thread = getThread();
        // Enabled only when the debug context resolves to a BSL runtime thread that is suspended;
        // a running thread or a context with no matching thread disables the action.
        action.setEnabled(thread != null && thread.isSuspended());
    }

    @Override
    public void setActiveEditor(IAction action, IEditorPart targetEditor)
    {
        // A null editor is ignored, so the previous part and stored action stay in place.
        if (targetEditor != null)
        {
            setActivePart(action, targetEditor);
            this.action = action;
            // Starts disabled; the next selection or debug context change recomputes enablement
            // from the thread state.
            action.setEnabled(false);
        }
    }

    @Override
    public void init(IAction action)
    {
        super.init(action);
        this.action = action;
        IDebugContextManager debugContextManager = DebugContextManager.getDefault();
        // Paired with the removal in dispose; without this registration debugContextChanged never
        // runs, and enablement would not follow suspend and resume.
        debugContextManager.addDebugContextListener(this);
        action.setEnabled(false);
    }

    @Override
    public void init(IWorkbenchWindow window)
    {
        // NO-OP
    }

    @Override
    public void dispose()
    {
        IDebugContextManager debugContextManager = DebugContextManager.getDefault();
        debugContextManager.removeDebugContextListener(this);
        super.dispose();
    }

    @Override
    public void debugContextChanged(DebugContextEvent event)
    {
        // Treats the new debug context as a selection, reusing selectionChanged's enablement check
        // on the action stored by init or setActiveEditor.
        selectionChanged(action, event.getContext());
    }

    /**
     * Resolves the thread from the global debug context. A BSL stack frame yields its own thread;
     * otherwise the context is adapted to a thread directly. Returns null when there is no context
     * or neither adapter fits.
     */
    protected IRuntimeDebugTargetThread getThread()
    {
        IAdaptable adaptable = DebugUITools.getDebugContext();
        if (adaptable != null)
        {
            IStackFrame frame = adaptable.getAdapter(IStackFrame.class);
            if (frame instanceof IBslStackFrame)
            {
                return ((IBslStackFrame)frame).getThread();
            }
            IThread thread = adaptable.getAdapter(IThread.class);
            if (thread instanceof IRuntimeDebugTargetThread)
            {
                return (IRuntimeDebugTargetThread)thread;
            }
        }
        return null;
    }

    /**
     * Returns a watch expression for the selection in the active part, or null when the selection
     * is not text, there is no frame, the part has no text viewer, or the hover yields nothing. A
     * non-empty text selection becomes an expression from its exact text. An empty selection asks
     * the dispatching hover for the region at the caret offset and then its info, which is used as
     * is if it is already a watch expression, or else converted from the variable's watch text.
     */
    protected IWatchExpression getSelectedExpression(IBslStackFrame frame)
    {
        ISelection selection = getTargetSelection();
        if (selection instanceof ITextSelection && frame != null)
        {
            ITextSelection textSelection = (ITextSelection)selection;
            if (textSelection.getLength() == 0 )
            {
                ITextViewer textViewer = getPart().getAdapter(ITextViewer.class);
                if (textViewer != null)
                {
                    IRegion hoverRegion = dispatchingHover.getHoverRegion(textViewer, textSelection.getOffset());
                    Object hoverInfo = dispatchingHover.getHoverInfo2(textViewer, hoverRegion);
                    if (hoverInfo != null)
                    {
                        return  (hoverInfo instanceof IWatchExpression) 
                            ? (IWatchExpression)hoverInfo
                            : createWatchExpression(((IBslVariable)hoverInfo).toWatchExpression());
                    }
                }
            }
            else 
            {
                return createWatchExpression(textSelection.getText());
            }
        }
        return null;
    }

    /**
     * Returns the selection in the currently active part.
     * 
     * @return the target selection
     */
    protected ISelection getTargetSelection()
    {
        // Reads the selection through the part's site selection provider; a missing part or
        // provider gives null, which getSelectedExpression treats as no expression.
        IWorkbenchPart part = getPart();
        if (part != null)
        {
            ISelectionProvider provider = part.getSite().getSelectionProvider();
            if (provider != null)
            {
                return provider.getSelection();
            }
        }
        return null;
    }

    /**
     * Returns the current evaluation context to evaluate the selected watch expression
     * in. Returns <code>null</code> if none.
     * 
     * @return the current evaluation context or <code>null</code>
     */
    protected IBslStackFrame getFrame()
    {
        // Only the stack frame adapter of the current debug context is consulted; with no context
        // the result is null and run finds no expression.
        IAdaptable adaptable = DebugUITools.getDebugContext();
        if (adaptable != null)
        {
            return (IBslStackFrame)adaptable.getAdapter(IStackFrame.class);
        }
        return null;
    }

    /**
     * Returns a suitable anchor point for poping up the watch dialog
     */
    protected Point getPopupAnchor(StyledText textWidget)
    {
        if (textWidget != null)
        {
            Point docRange = textWidget.getSelectionRange();
            // Offset of the selection's middle: x is the start and y the length, so a selection
            // starting at 10 with length 6 gives 13.
            int midOffset = docRange.x + (docRange.y / 2);
            Point point = textWidget.getLocationAtOffset(midOffset);
            point = textWidget.toDisplay(point);
            // The GC is created only to read the font's line height and is disposed right away,
            // since it holds a native resource.
            GC gc = new GC(textWidget);
            gc.setFont(textWidget.getFont());
            int height = gc.getFontMetrics().getHeight();
            gc.dispose();
            // Shifts the anchor down by one line height so the popup opens below the selected text
            // instead of over it.
            point.y += height;
            return point;
        }
        return null;
    }

    /**
     * Prefers the text viewer's widget. Only when the part does not adapt to a text viewer does it
     * try a Control adapter that is a StyledText; otherwise it returns null.
     */
    protected StyledText getStyledText(IWorkbenchPart part)
    {
        ITextViewer viewer = part.getAdapter(ITextViewer.class);
        StyledText textWidget = null;
        if (viewer == null)
        {
            Control control = part.getAdapter(Control.class);
            if (control instanceof StyledText)
                textWidget = (StyledText)control;
        }
        else
        {
            textWidget = viewer.getTextWidget();
        }
        return textWidget;
    }

    /**
     * Brings the expression view to the top.
     */
    protected void showExpressionView()
    {
        // Nothing to do when the active part already is the Expressions view.
        if (getPart().getSite().getId().equals(IDebugUIConstants.ID_EXPRESSION_VIEW))
        {
            return;
        }
        final IWorkbenchPage page = DebugUiPlugin.getActivePage();
        if (page != null)
        {
            IViewPart part = page.findView(IDebugUIConstants.ID_EXPRESSION_VIEW);
            // An absent view is opened and an existing one brought to the top; a failure to open
            // is logged, not thrown.
            if (part == null)
            {
                try
                {
                    page.showView(IDebugUIConstants.ID_EXPRESSION_VIEW);
                }
                catch (PartInitException e)
                {
                    DebugUiPlugin.log(e);
                }
            }
            else
            {
                page.bringToTop(part);
            }
        }
    }

    /**
     * Creates the expression through the platform expression manager without adding it; the popup
     * adds it only when it is persisted.
     */
    private IWatchExpression createWatchExpression(String text)
    {
        return DebugPlugin.getDefault().getExpressionManager().newWatchExpression(text);
    }

}
