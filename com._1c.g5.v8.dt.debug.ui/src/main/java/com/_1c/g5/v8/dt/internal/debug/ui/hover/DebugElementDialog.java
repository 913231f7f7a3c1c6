package com._1c.g5.v8.dt.internal.debug.ui.hover;

import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.internal.debug.ui.preferences.DebugPreferencePage;
import com._1c.g5.v8.dt.internal.debug.ui.values.ValueTreeRoot;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.viewers.model.provisional.PresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.TreeModelViewer;
import org.eclipse.debug.ui.DebugPopup;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A debug popup that shows a debug element, an expression or a variable, with its children in a
 * tree, and below it the detail of the selected element's value (of the element itself while
 * nothing is selected). The preference {@link DebugPreferencePage#HOVERDIALOG_PREFERENCE_STYLE}
 * chooses the tree: {@link DebugPreferencePage#HOVERDIALOG_STYLE_AS_TREE} gives one label per
 * item, {@link DebugPreferencePage#HOVERDIALOG_STYLE_AS_TABLE} gives the name, value and type
 * columns of the Variables view.
 * <p>
 * The inspect popup opens it as a window of its own. The debug hover builds its contents into the
 * hover's shell with {@link #createContents(Composite)} and passes its colors, focus and input on.
 * The size and location are kept in a section of the plug-in's dialog settings per class.
 */
@SuppressWarnings("restriction")
public class DebugElementDialog
    extends DebugPopup
{
    /**
     * Tree to details, used until a caller sets its own weights.
     */
    private static final int[] DEFAULT_SASH_WEIGHTS = new int[] { 75, 25 };

    /**
     * The popup is not made smaller than this, because the tree fills in only after it opens.
     */
    private static final int MIN_WIDTH = 300;

    private static final int MIN_HEIGHT = 250;

    private static final String[] TABLE_COLUMNS = new String[] { IDebugUIConstants.COLUMN_ID_VARIABLE_NAME,
        IDebugUIConstants.COLUMN_ID_VARIABLE_VALUE, IDebugUIConstants.COLUMN_ID_VARIABLE_VALUE_TYPE };

    private IDebugElement element;

    private Control contents;

    private SashForm sashForm;

    private TreeModelViewer viewer;

    private Text detailsText;

    private PresentationContext presentationContext;

    private IDebugModelPresentation modelPresentation;

    /**
     * The columns of the tree, or {@code null} for a tree of labels. Read from the preference when
     * the contents are created.
     */
    private String[] columns;

    /**
     * The weights last set or read; they stay readable after the sash is disposed.
     */
    private int[] sashWeights = DEFAULT_SASH_WEIGHTS;

    /**
     * The value whose detail was asked for last; details computed for an older value are dropped.
     */
    private IValue detailValue;

    /**
     * Creates the dialog.
     *
     * @param shell the parent shell
     * @param anchor the point the dialog is anchored to, may be {@code null}
     * @param commandId the command that persists the dialog, may be {@code null}
     */
    public DebugElementDialog(Shell shell, Point anchor, String commandId)
    {
        super(shell, anchor, commandId);
    }

    /**
     * Creates the contents of the popup into the given parent. Public, so that the debug hover can
     * build the popup into its own shell.
     *
     * @param parent the parent composite, cannot be {@code null}
     * @return the created contents
     */
    @Override
    public Control createContents(Composite parent)
    {
        contents = super.createContents(parent);
        return contents;
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        String style = DebugUiPlugin.getDefault().getPreferenceStore()
            .getString(DebugPreferencePage.HOVERDIALOG_PREFERENCE_STYLE);
        columns = DebugPreferencePage.HOVERDIALOG_STYLE_AS_TABLE.equals(style) ? TABLE_COLUMNS : null;

        sashForm = new SashForm(parent, SWT.VERTICAL);

        // The elements are labelled and expanded as in the Variables view.
        presentationContext = new PresentationContext(IDebugUIConstants.ID_VARIABLE_VIEW);
        int treeStyle = SWT.MULTI | SWT.VIRTUAL | (columns == null ? SWT.NONE : SWT.FULL_SELECTION);
        viewer = new TreeModelViewer(sashForm, treeStyle, presentationContext);
        // The element is the only top item; its children are shown right away.
        viewer.setAutoExpandLevel(2);

        detailsText = new Text(sashForm, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
        sashForm.setWeights(sashWeights);

        modelPresentation = DebugUITools.newDebugModelPresentation();
        viewer.addSelectionChangedListener(event -> showDetail());
        // A refreshed element (an expression that finished its evaluation) gets its detail again.
        viewer.addModelChangedListener((delta, proxy) -> showDetail());

        if (element != null)
        {
            setInput(element);
        }
        return sashForm;
    }

    /**
     * Returns the control that holds the tree and the details, which the callers lay out.
     *
     * @return the sash holding the tree and the details
     */
    public Control getBackgroundControl()
    {
        return sashForm;
    }

    /**
     * Sets the weights of the tree and of the details.
     *
     * @param tree the weight of the tree, positive
     * @param details the weight of the details, positive
     */
    public void initSashWeights(int tree, int details)
    {
        sashWeights = new int[] { tree, details };
        sashForm.setWeights(sashWeights);
    }

    /**
     * Returns the current weights of the tree and of the details; once the sash is disposed, the
     * last known ones.
     *
     * @return the weights, tree first, then details
     */
    public int[] getSashWeights()
    {
        if (sashForm != null && !sashForm.isDisposed())
        {
            sashWeights = sashForm.getWeights();
        }
        return sashWeights;
    }

    /**
     * Shows the element and its children. Called before the contents exist, the element is shown
     * when they are created.
     *
     * @param element the element to show, an expression or a variable, cannot be {@code null}
     */
    public void setInput(IDebugElement element)
    {
        this.element = element;
        if (viewer != null)
        {
            viewer.setInput(new ValueTreeRoot(element, columns));
            showDetail();
        }
    }

    /**
     * Returns the element shown.
     *
     * @return the element, or {@code null} before an input was set
     */
    public IDebugElement getElement()
    {
        return element;
    }

    /**
     * Applies a foreground color to the contents, for a popup built into a colored hover.
     *
     * @param foreground the color, cannot be {@code null}
     */
    public void setForeground(Color foreground)
    {
        applyForegroundColor(foreground, contents);
    }

    /**
     * Applies a background color to the contents, except to the controls of
     * {@link #getBackgroundColorExclusions()}.
     *
     * @param background the color, cannot be {@code null}
     */
    public void setBackground(Color background)
    {
        applyBackgroundColor(background, contents);
    }

    /**
     * Gives the focus to the tree.
     */
    public void setFocus()
    {
        viewer.getControl().setFocus();
    }

    /**
     * Tells whether the tree or the details have the focus.
     *
     * @return {@code true} if a control of the dialog has the focus
     */
    public boolean isDialogFocused()
    {
        return viewer.getControl().isFocusControl() || detailsText.isFocusControl();
    }

    /**
     * Releases what the dialog holds besides its controls. The shell stays open: it belongs to the
     * caller, who closes the window or disposes the hover.
     */
    public void dispose()
    {
        modelPresentation.dispose();
        presentationContext.dispose();
    }

    @Override
    protected Control getFocusControl()
    {
        return viewer.getControl();
    }

    /**
     * Public, so that the debug hover can ask it.
     */
    @Override
    public boolean getPersistSize()
    {
        return super.getPersistSize();
    }

    /**
     * Public, so that the debug hover can ask it.
     */
    @Override
    public boolean getPersistLocation()
    {
        return super.getPersistLocation();
    }

    /**
     * Public, so that the debug hover can ask it.
     */
    @Override
    public Point getInitialLocation(Point initialSize)
    {
        return super.getInitialLocation(initialSize);
    }

    /**
     * Returns the stored or the default size, but at least {@value #MIN_WIDTH} by
     * {@value #MIN_HEIGHT}. Public, so that the debug hover can ask it.
     */
    @Override
    public Point getInitialSize()
    {
        Point initialSize = super.getInitialSize();
        initialSize.x = Math.max(initialSize.x, MIN_WIDTH);
        initialSize.y = Math.max(initialSize.y, MIN_HEIGHT);
        return initialSize;
    }

    /**
     * Returns the section of the plug-in's dialog settings named after the class.
     */
    @Override
    protected IDialogSettings getDialogSettings()
    {
        // Called from the constructor of the popup, so it must not use the fields.
        return DialogSettings.getOrCreateSection(DebugUiPlugin.getDefault().getDialogSettings(),
            getClass().getName());
    }

    /**
     * Shows the detail of the selected element's value, or of the element's value while nothing is
     * selected. The model presentation may compute it on another thread.
     */
    private void showDetail()
    {
        IStructuredSelection selection = viewer.getStructuredSelection();
        Object item = selection.isEmpty() ? element : selection.getFirstElement();
        IValue value;
        try
        {
            value = getValue(item);
        }
        catch (DebugException e)
        {
            detailValue = null;
            detailsText.setText(e.getStatus().getMessage());
            return;
        }
        detailValue = value;
        if (value == null)
        {
            // Pending expressions and elements without a value have no detail.
            detailsText.setText(""); //$NON-NLS-1$
            return;
        }
        Display display = detailsText.getDisplay();
        modelPresentation.computeDetail(value, (computedValue, result) -> display.asyncExec(() -> {
            // Dropped when the popup is gone or another element was selected meanwhile.
            if (!detailsText.isDisposed() && computedValue == detailValue)
            {
                detailsText.setText(result == null ? "" : result); //$NON-NLS-1$
            }
        }));
    }

    private IValue getValue(Object item)
        throws DebugException
    {
        if (item instanceof IVariable)
        {
            return ((IVariable)item).getValue();
        }
        if (item instanceof IExpression)
        {
            return ((IExpression)item).getValue();
        }
        return null;
    }
}
