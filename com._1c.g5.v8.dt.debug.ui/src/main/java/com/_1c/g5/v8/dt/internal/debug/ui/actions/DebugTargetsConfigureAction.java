/*
 * Drives a tool bar action and pulldown for configuring debug targets. It tracks the debug context
 * to find an element that implements IDebugTargetsConfigure and stores it in configure, enabling
 * the action by canConfigure. Running opens a dialog seeded with the project's common attributes;
 * on OK it applies the area and writes back the auto-connect target list. The pulldown builds one
 * checkbox per supported target type, and toggling one rewrites that list. Which init was called
 * decides where the context listener is registered, and dispose removes it from the same place.
 */
package com._1c.g5.v8.dt.internal.debug.ui.actions;

import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.debug.core.model.IDebugTargetsConfigure;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugElement;
import com._1c.g5.v8.dt.debug.model.base.data.DebugTargetType;
import com._1c.g5.v8.dt.debug.model.base.data.DebugTargetTypeUtil;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.internal.debug.ui.areas.DebugAreaConfigureDialog;
import com._1c.g5.v8.dt.metadata.mdclass.CommonAttribute;
import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.internal.ui.contexts.DebugContextManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;
import org.eclipse.ui.PlatformUI;
import org.eclipse.xtext.resource.IResourceServiceProvider;

public class DebugTargetsConfigureAction
    implements IViewActionDelegate, IWorkbenchWindowPulldownDelegate2, IActionDelegate2, IDebugContextListener
{

    /**
     * Filled by injection. The injected services map a launch configuration's project name to a
     * project and then to its configuration.
     */
    @Inject
    private IV8ProjectManager v8projectManager;

    @Inject
    private IConfigurationProvider configurationProvider;

    @Inject
    private IResourceServiceProvider provider;

    /**
     * Set by init(IWorkbenchWindow) or lazily by getWorkbenchWindow; cleared on dispose.
     */
    private IWorkbenchWindow window;
    /**
     * Non-null only after init(IViewPart). dispose uses it to choose which listener registration
     * to remove.
     */
    private IViewPart view;
    /**
     * Kept from init(IAction) so that debugContextChanged updates the same action's enablement.
     */
    private IAction action;

    /**
     * Last configurable element found by selectionChanged. run, fillMenu and the toggle actions
     * read it. A later selection that disables the action leaves it unchanged.
     */
    private IDebugTargetsConfigure configure;

    /**
     * The pulldown menu opened last. It is disposed when the next one is created and on dispose.
     */
    private Menu menu;

    @Override
    public void runWithEvent(IAction action, Event event)
    {
        run(action);
    }

    @Override
    public void run(IAction action)
    {
        // configure is null before any configurable selection and stale after one that disables
        // the action, so a disabled run does nothing.
        if (!action.isEnabled())
        {
            return;
        }

        try
        {
            List<CommonAttribute> attributes = null;
            IV8Project project = null;
            // Only a runtime element leads to a project. Otherwise the dialog gets a null project
            // and an empty attribute list.
            if (configure instanceof IRuntimeDebugElement)
            {
                project = getV8Project(((IRuntimeDebugElement)configure).getDebugTarget());
                Configuration configuration = getConfiguration(project);
                if (configuration != null)
                {
                    attributes = configuration.getCommonAttributes();
                }
            }
            DebugAreaConfigureDialog dialog =
                new DebugAreaConfigureDialog(getWorkbenchWindow().getShell(), window.getWorkbench(), configure,
                    attributes == null ? Lists.<CommonAttribute> newArrayList() : attributes, provider, project);

            dialog.create();
            if (dialog.open() == Window.OK)
            {
                // The chosen area is applied first. Then the current auto-connect list is read and
                // passed back to the same setter the menu toggles use.
                configure.configureDebugArea(dialog.getResult());
                updateAutoattachDebugTargets(configure.getAutoconnectDebugTargets());
            }
        } catch (CoreException e)
        {
            // A CoreException from reading the launch configuration or the project's configuration
            // is only logged, with no message to the user.
            DebugUiPlugin.log(e);
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection)
    {
        // The debug context wins over the passed selection. If the context element is not
        // configurable, its debug target is tried instead; for example, a selected stack frame
        // leads to its target. With no element at all, a single selected launch supplies its debug
        // target.
        IAdaptable adaptable = DebugUITools.getDebugContext();
        if (adaptable != null)
        {
            IDebugElement element = adaptable.getAdapter(IDebugElement.class);
            if (!(element instanceof IDebugTargetsConfigure))
            {
                if (element == null)
                {
                    if (selection instanceof IStructuredSelection)
                    {
                        IStructuredSelection structuredSelection = (IStructuredSelection)selection;
                        // Exactly one launch is required, so a multi-selection leaves element null
                        // and disables the action.
                        if (structuredSelection.size() == 1 && structuredSelection.getFirstElement() instanceof ILaunch)
                        {
                            element = ((ILaunch)structuredSelection.getFirstElement()).getDebugTarget();
                        }
                    }
                } else
                {
                    element = element.getDebugTarget();
                }
            }

            if (element instanceof IDebugTargetsConfigure)
            {
                configure = (IDebugTargetsConfigure)element;
                action.setEnabled(configure.canConfigure());
                return;
            }
        }
        // Reached when there is no debug context or nothing resolves to a configurable element.
        action.setEnabled(false);
    }

    @Override
    public void dispose()
    {
        // Removes the listener from where init registered it: the part listener when a view was
        // given, otherwise the global context manager.
        if (view != null)
        {
            DebugUITools.removePartDebugContextListener(view.getSite(), this);
        } else
        {
            DebugContextManager.getDefault().removeDebugContextListener(this);
        }
        if (menu != null)
        {
            menu.dispose();
        }
        window = null;
        view = null;
        configure = null;
    }

    @Override
    public void init(IAction action)
    {
        action.setEnabled(false);
        this.action = action;
        // A pulldown of a view's tool bar takes its menu from the action's menu creator.
        action.setMenuCreator(new IMenuCreator()
        {
            @Override
            public Menu getMenu(Control parent)
            {
                return DebugTargetsConfigureAction.this.getMenu(parent);
            }

            @Override
            public Menu getMenu(Menu parent)
            {
                return DebugTargetsConfigureAction.this.getMenu(parent);
            }

            @Override
            public void dispose()
            {
                // the last menu is disposed with the action delegate
            }
        });
    }

    @Override
    public void init(IWorkbenchWindow window)
    {
        this.window = window;
        // Context changes arrive in debugContextChanged, which repeats the enablement check.
        DebugContextManager.getDefault().addDebugContextListener(this);
    }

    @Override
    public void init(IViewPart view)
    {
        this.view = view;
        // The listener follows the debug context of this view's site only.
        DebugUITools.addPartDebugContextListener(view.getSite(), this);
    }

    @Override
    public Menu getMenu(Control parent)
    {
        // Each call disposes the previous menu before building a fresh one, so at most one menu is
        // alive and its check states are read anew.
        if (menu != null)
        {
            menu.dispose();
        }
        menu = new Menu(parent);
        fillMenu(menu);
        return menu;
    }

    @Override
    public Menu getMenu(Menu parent)
    {
        // Same as the Control variant, but for a menu shown as a cascade under a parent menu.
        if (menu != null)
        {
            menu.dispose();
        }
        menu = new Menu(parent);
        fillMenu(menu);
        return menu;
    }

    @Override
    public void debugContextChanged(DebugContextEvent event)
    {
        // Reuses the selection logic with the new context, applied to the action kept from
        // init(IAction).
        selectionChanged(action, event.getContext());
    }

    protected IWorkbenchWindow getWorkbenchWindow()
    {
        // A view action is initialized with a view, not a window, so the active workbench window
        // is used and cached.
        if (window == null)
        {
            window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        }
        return window;
    }

    protected void fillMenu(Menu menu)
    {
        try
        {
            // The project decides which target types are offered. As in run, only a runtime element
            // has one. If reading it fails, the error is logged and the menu stays empty.
            IV8Project project = configure instanceof IRuntimeDebugElement
                ? getV8Project(((IRuntimeDebugElement)configure).getDebugTarget()) : null;
            // Types appear in DebugTargetType.VALUES order. Types the project does not support are
            // left out, and a null project is passed to the support check as is.
            for (DebugTargetType type : DebugTargetType.VALUES)
            {
                if (DebugTargetTypeUtil.isDebugTargetTypeSupported(type, project))
                {
                    addToMenu(menu, new ToggleAutoattachDebugTargetAction(type));
                }
            }
        } catch (CoreException e)
        {
            DebugUiPlugin.log(e);
        }
    }

    protected void addToMenu(Menu menu, IAction action)
    {
        ActionContributionItem item = new ActionContributionItem(action);
        // An index of -1 appends the item at the end of the menu.
        item.fill(menu, -1);
    }

    /**
     * One checkbox for a target type. Its label is formatted from the type's presentation, and its
     * checked state is read from configure when the menu is built.
     */
    protected class ToggleAutoattachDebugTargetAction
        extends Action
    {
        private final DebugTargetType type;

        protected ToggleAutoattachDebugTargetAction(DebugTargetType type)
        {
            super(MessageFormat.format(Messages.DebugTargetsConfigureAction_Auto_attach__0,
                DebugTargetTypeUtil.getPresentation(type)), IAction.AS_CHECK_BOX);
            this.type = type;
            try
            {
                // If reading fails, the box stays unchecked and the error is logged.
                setChecked(configure.getAutoconnectDebugTargets().contains(type));
            } catch (DebugException e)
            {
                DebugUiPlugin.log(e);
            }
        }

        @Override
        public void run()
        {
            try
            {
                List<DebugTargetType> autoattachTypes = configure.getAutoconnectDebugTargets();
                if (!isChecked())
                {
                    autoattachTypes.remove(type);
                } else
                {
                    autoattachTypes.add(type);
                }
                updateAutoattachDebugTargets(autoattachTypes);
            } catch (DebugException e)
            {
                DebugUiPlugin.log(e);
            }

        }
    }

    /**
     * Shared by the dialog path and the toggles. A DebugException from the setter is logged and
     * not rethrown.
     */
    protected void updateAutoattachDebugTargets(List<DebugTargetType> selected)
    {
        try
        {
            configure.setAutoconnectDebugTargets(selected);
        } catch (DebugException e)
        {
            DebugUiPlugin.log(e);
        }
    }

    private Configuration getConfiguration(IV8Project project)
        throws CoreException
    {
        // A null project gives a null configuration, which run turns into an empty attribute list.
        return project != null ? configurationProvider.getConfiguration(project.getProject()) : null;
    }

    private IV8Project getV8Project(IRuntimeDebugClientTarget debugTarget)
        throws CoreException
    {
        // The project name comes from a launch configuration attribute. A missing attribute gives
        // null, and so no project.
        String name = debugTarget.getLaunch()
            .getLaunchConfiguration()
            .getAttribute("com._1c.g5.v8.dt.debug.core.ATTR_PROJECT_NAME", (String)null); //$NON-NLS-1$

        return name != null ? v8projectManager.getProject(name) : null;
    }
}
