/*
 * Supplies debug hover popups that embed a DebugElementDialog inside a JFace
 * AbstractInformationControl. The creator builds an ExpressionInformationControl, whose
 * constructor makes the dialog and then calls create(); that runs createContent, which hands the
 * popup's composite to the dialog, and the dialog adopts the popup shell as its own. Size,
 * location, colors, focus and input are forwarded to the dialog or taken from it. Sash weights are
 * read from the plugin's dialog settings when content is built, and written back when the popup is
 * hidden or disposed. Focus listeners are driven by shell activation events, and focus loss is not
 * reported while the dialog has focus.
 */
package com._1c.g5.v8.dt.internal.debug.ui.hover;

import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;

import java.lang.reflect.Field;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.AbstractInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * DebugHover information control creator.
 */
public class DebugElementInformationControlCreator implements IInformationControlCreator
{

    /**
     * Each call builds a new, resizable expression control for the given parent shell.
     */
    @Override
    public IInformationControl createInformationControl(Shell parent)
    {
        return new ExpressionInformationControl(parent, true);
    }

    private static class ExpressionInformationControl extends AbstractInformationControl
        implements IInformationControlExtension2
    {

        /**
         * Keys under which the tree and details sash weights are stored in the plugin's dialog
         * settings.
         */
        private static final String SASH_WEIGHT_TREE = "SashWeightTree"; //$NON-NLS-1$

        private static final String SASH_WEIGHT_DETAILS = "SashWeightDetails"; //$NON-NLS-1$

        /**
         * Limit on the sum of the red, green and blue components, which ranges from 0 to 765; a
         * sum above 382, about half of that maximum, counts as bright.
         */
        private static final int BRIGHT_THRESHOLD = 382;

        /**
         * The dialog whose contents are drawn inside this popup's shell; most popup operations
         * delegate to it.
         */
        final DebugElementDialog debugElementDialog;
        /**
         * Identity comparison means a listener object is registered at most once, even if it is
         * added again.
         */
        final ListenerList<FocusListener> focusListeners;

        ExpressionInformationControl(Shell parentShell, boolean resizable)
        {
            super(parentShell, resizable);
            focusListeners = new ListenerList<>(ListenerList.IDENTITY);

            // The dialog must exist before create() runs, because create() invokes createContent,
            // which uses it; the anchor and the command id are left null.
            debugElementDialog = new DebugExpressionInformationControl(parentShell, null, null);
            create();
        }

        @Override
        public Point computeSizeHint()
        {
            // When the dialog persists its size, the stored initial size replaces the computed
            // hint.
            if (!this.debugElementDialog.getPersistSize())
                return super.computeSizeHint();
            return this.debugElementDialog.getInitialSize();
        }

        @Override
        public void dispose()
        {
            // Settings are saved before the dialog is disposed, since persistSettings reads the
            // sash weights from the dialog.
            persistSettings(getShell());
            this.debugElementDialog.dispose();

            super.dispose();
        }

        /*
         * @see
         * org.eclipse.jface.text.IInformationControlExtension#isFocusControl()
         */
        @Override
        public boolean isFocusControl()
        {
            // The popup counts as focused if either its own controls or the embedded dialog hold
            // focus.
            if (super.isFocusControl())
                return true;

            if (!this.debugElementDialog.isDialogFocused())
                return false;

            return true;
        }

        /*
         * @see IInformationControl#setVisible(boolean)
         */
        @Override
        public void setVisible(boolean visible)
        {
            // Weights are saved only on hiding; showing the popup does not write settings.
            if (!visible)
                persistSettings(getShell());

            super.setVisible(visible);
        }

        /*
         * @see
         * org.eclipse.jface.text.AbstractInformationControl#setForegroundColor
         * (org.eclipse.swt.graphics.Color)
         */
        @Override
        public void setForegroundColor(Color foreground)
        {
            super.setForegroundColor(foreground);
            // The color is also pushed into the dialog so that its widgets match the popup.
            this.debugElementDialog.setForeground(foreground);
        }

        /*
         * @see
         * org.eclipse.jface.text.AbstractInformationControl#setBackgroundColor
         * (org.eclipse.swt.graphics.Color)
         */
        @Override
        public void setBackgroundColor(Color background)
        {
            super.setBackgroundColor(background);
            this.debugElementDialog.setBackground(background);
        }

        /*
         * @see
         * org.eclipse.jface.text.AbstractInformationControl#setFocus()
         */
        @Override
        public void setFocus()
        {
            super.setFocus();
            this.debugElementDialog.setFocus();
        }

        /*
         * @see IInformationControlExtension#hasContents()
         */
        @Override
        public boolean hasContents()
        {
            // Contents depend only on whether the dialog currently holds an element.
            if (this.debugElementDialog.getElement() != null)
            {
                return true;
            }
            return false;
        }

        public void setInput(Object input)
        {
            // Inputs that are not debug elements are ignored, and the previous input stays in
            // place.
            if (input instanceof IDebugElement)
                this.debugElementDialog.setInput((IDebugElement)input);
        }

        /*
         * @see org.eclipse.jface.text.IInformationControlExtension3#
         * getInformationPresenterControlCreator()
         */
        public IInformationControlCreator getInformationPresenterControlCreator()
        {
            // The enriched presenter is built the same way as the hover itself, as a resizable
            // expression control.
            return new DebugElementInformationControlCreator()
            {
                @Override
                public IInformationControl createInformationControl(Shell parent)
                {
                    return new ExpressionInformationControl(parent, true);
                }
            };
        }

        /*
         * @see
         * org.eclipse.jface.text.AbstractInformationControl#setSize(int, int)
         */
        @Override
        public void setSize(int width, int height)
        {
            // With a persisted size, the requested width and height are discarded in favor of the
            // dialog's initial size.
            if (!this.debugElementDialog.getPersistSize())
                super.setSize(width, height);
            else
            {
                Point initialSize = this.debugElementDialog.getInitialSize();
                super.setSize(initialSize.x, initialSize.y);
            }
        }

        @Override
        public void setLocation(Point location)
        {
            // A persisted location is derived from the dialog's initial size rather than from the
            // requested point.
            if (!this.debugElementDialog.getPersistLocation())
                super.setLocation(location);
            else
                super.setLocation(this.debugElementDialog.getInitialLocation(this.debugElementDialog.getInitialSize()));
        }

        /*
         * @see
         * org.eclipse.jface.text.AbstractInformationControl#createContent(org.
         * eclipse.swt.widgets.Composite)
         */
        @Override
        protected void createContent(Composite parent)
        {
            // The parent fills the popup, and the dialog's background control grabs all the space
            // inside it.
            GridLayoutFactory.fillDefaults().applyTo(parent);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);

            this.debugElementDialog.createContents(parent);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(this.debugElementDialog.getBackgroundControl());

            // Weights can only be restored after createContents has built the sashes.
            initSashWeights();

            // A bright shell background is replaced by the system info colors; for example, white
            // gives 255 * 3 = 765 > 382 and switches, while a dark background keeps its colors.
            if (isBrightColor(getShell().getBackground()))
            {
                setForegroundColor(getShell().getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
                setBackgroundColor(getShell().getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
            }
        }

        /*
         * @see org.eclipse.jface.text.IInformationControl#
         * addFocusListener(org.eclipse.swt.events.FocusListener)
         */
        @Override
        public void addFocusListener(FocusListener listener)
        {
            // Shell listeners are attached only when the first focus listener arrives, so the
            // shell carries at most one activation and deactivation pair.
            if (this.focusListeners.isEmpty())
            {
                Shell shell = getShell();
                shell.addListener(SWT.Activate, this.activationListener);
                shell.addListener(SWT.Deactivate, this.deactivationListener);
            }

            this.focusListeners.add(listener);
        }

        /*
         * @see
         * org.eclipse.jface.text.IInformationControl#removeFocusListener
         * (org.eclipse.swt.events.FocusListener)
         */
        @Override
        public void removeFocusListener(FocusListener listener)
        {
            this.focusListeners.remove(listener);

            // Once the last focus listener is gone, the shell listeners are detached again.
            if (this.focusListeners.isEmpty())
            {
                Shell shell = getShell();
                shell.removeListener(SWT.Activate, this.activationListener);
                shell.removeListener(SWT.Deactivate, this.deactivationListener);
            }
        }

        /**
         * Restores the weights of the tree and details sashes from the dialog
         * settings, if both are stored and positive.
         */
        protected void initSashWeights()
        {
            // The weights are applied only when both are positive; an unparsable entry yields -1
            // and leaves the dialog's own weights untouched.
            IDialogSettings settings = getDialogSettings(false);
            if (settings != null)
            {
                int tree = getIntSetting(settings, SASH_WEIGHT_TREE);
                if (tree > 0)
                {
                    int details = getIntSetting(settings, SASH_WEIGHT_DETAILS);
                    if (details > 0)
                    {
                        this.debugElementDialog.initSashWeights(tree, details);
                    }
                }
            }
        }

        /**
         * Persists the sash weights of this control as dialog settings.
         * 
         * @param shell
         *            the shell of this control
         */
        protected void persistSettings(Shell shell)
        {
            // Only a live, resizable shell saves anything; weights[0] is stored as the tree weight
            // and weights[1] as the details weight.
            if (shell != null && !shell.isDisposed() && isResizable())
            {
                IDialogSettings settings = getDialogSettings(true);
                int[] weights = this.debugElementDialog.getSashWeights();
                settings.put(SASH_WEIGHT_TREE, weights[0]);
                settings.put(SASH_WEIGHT_DETAILS, weights[1]);

            }
        }

        /**
         * Returns the dialog settings for this control, which are the plugin's
         * dialog settings.
         * 
         * @return the dialog settings for this control
         */
        protected IDialogSettings getDialogSettings(boolean supplyDefault)
        {
            // The supplyDefault argument is not consulted; the plugin-wide settings are always
            // returned.
            return DebugUiPlugin.getDefault().getDialogSettings();
        }

        /**
         * Returns the integer value of the setting with the given
         * <code>key</code> from the given <code>section</code>.
         * 
         * @param section
         *            the section providing the setting
         * @param key
         *            the key of the requested setting
         * @return the integer value of the given setting, or -1 if it is not a
         *         number
         */
        protected int getIntSetting(IDialogSettings section, String key)
        {
            try
            {
                // A stored "40" returns 40, while a value that cannot be parsed is caught below
                // and becomes -1.
                return section.getInt(key);
            }
            catch (NumberFormatException e)
            {
                return -1;
            }
        }

        private boolean isBrightColor(Color color)
        {
            // For example, the color (200, 200, 0) gives a sum of 400 > 382, so it counts as
            // bright.
            if (color.getRed() + color.getGreen() + color.getBlue() > BRIGHT_THRESHOLD)
            {
                return true;
            }
            return false;
        }

        /**
         * Shell activation is reported to every registered listener as focus gained.
         */
        private final Listener activationListener = new Listener()
        {
            @Override
            public void handleEvent(final Event event)
            {
                focusListeners.forEach(focusListener -> focusListener.focusGained(new FocusEvent(event)));
            }

        };

        private final Listener deactivationListener = new Listener()
        {
            @Override
            public void handleEvent(final Event event)
            {
                if (debugElementDialog != null)
                {
                    // Focus moving into the dialog itself is not reported as focus lost, so the
                    // popup stays open.
                    if (debugElementDialog.isDialogFocused())
                        return;
                }

                focusListeners.forEach(focusListener -> focusListener.focusLost(new FocusEvent(event)));
            }
        };

        /**
         * A dialog variant that renders into the hover's shell instead of opening a shell of its
         * own.
         */
        class DebugExpressionInformationControl extends DebugElementDialog
        {
            /**
             * Create this dialog
             * 
             * @param shell
             *            The parent shell.
             * @param anchor
             *            The anchor point of the dialog, may be null.
             * @param commandId
             *            The command id passed to the dialog, may be null.
             */
            public DebugExpressionInformationControl(Shell shell, Point anchor, String commandId)
            {
                super(shell, anchor, commandId);
            }

            @Override
            public Control createContents(final Composite parent)
            {

                // Make the hover shell the shell of this dialog.
                // Reflection is used because the shell field of Window is private.
                try
                {
                    // The private shell field of Window is set by reflection; on failure the error
                    // is only logged and the steps below still run.
                    Field shellField = Window.class.getDeclaredField("shell"); //$NON-NLS-1$
                    shellField.setAccessible(true);
                    shellField.set(this, parent.getShell());
                }
                catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e)
                {
                    DebugUiPlugin.log(e);
                }

                Shell shell = getShell();
                configureShell(shell);

                // Add a focus-out listener so we can save the dialog bounds.
                shell.addListener(SWT.FocusOut, new Listener()
                {
                    public void handleEvent(Event event)
                    {
                        // The dialog bounds are saved each time the shell loses focus.
                        saveDialogBounds(shell);
                    }
                });
                // Bounds are initialized only when no persisted size applies.
                if (!getPersistSize())
                    initializeBounds();

                return super.createContents(parent);
            }

            @Override
            protected Point getDefaultSize()
            {
                // The qualified super call reaches AbstractInformationControl's hint directly,
                // skipping the outer override, which itself defers to this dialog's initial size.
                return ExpressionInformationControl.super.computeSizeHint();
            }
        }
    }
}
