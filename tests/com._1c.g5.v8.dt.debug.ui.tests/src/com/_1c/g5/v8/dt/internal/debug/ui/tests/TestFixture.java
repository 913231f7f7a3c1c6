package com._1c.g5.v8.dt.internal.debug.ui.tests;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Projects with BSL modules in the test workspace, their editors and launches of the stand-in
 * runtime; {@link #dispose()} removes all of them.
 */
public class TestFixture
{
    /**
     * The prefix of the stand-in runtime's launch configuration attributes.
     */
    public static final String ATTR = "com._1c.g5.v8.dt.debug.core."; //$NON-NLS-1$

    public static final String MODEL = "com._1c.g5.v8.dt.debug"; //$NON-NLS-1$

    public static final long TIMEOUT = 20000;

    private IProject project;

    /**
     * Creates the project with a module of the given text; lines are joined with '\n'.
     */
    public IFile createModule(String projectName, String... lines)
        throws CoreException
    {
        project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        if (!project.exists())
        {
            project.create(null);
        }
        project.open(null);
        IFile file = project.getFile("Module.bsl"); //$NON-NLS-1$
        ByteArrayInputStream content =
            new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
        if (file.exists())
        {
            file.setContents(content, true, false, null);
        }
        else
        {
            file.create(content, true, null);
        }
        return file;
    }

    public IProject getProject()
    {
        return project;
    }

    /**
     * Opens the module in the workbench's editor for .bsl files.
     */
    public ITextEditor openEditor(IFile file)
        throws CoreException
    {
        return (ITextEditor)IDE.openEditor(getPage(), file);
    }

    public IWorkbenchPage getPage()
    {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /**
     * Launches the module in debug mode with no delay between lines and the given extra attributes
     * (names without the prefix {@link #ATTR}). The workbench neither asks to switch perspectives nor
     * switches them, so no prompt blocks the UI thread.
     */
    public ILaunch launch(IFile module, Map<String, Object> attributes)
        throws CoreException
    {
        IPreferenceStore debugUi = DebugUITools.getPreferenceStore();
        debugUi.setValue("org.eclipse.debug.ui.switch_to_perspective", MessageDialogWithToggle.NEVER); //$NON-NLS-1$
        debugUi.setValue("org.eclipse.debug.ui.switch_perspective_on_suspend", MessageDialogWithToggle.NEVER); //$NON-NLS-1$
        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
        ILaunchConfigurationWorkingCopy configuration = manager
            .getLaunchConfigurationType(ATTR + "RuntimeClient").newInstance(null, "test"); //$NON-NLS-1$ //$NON-NLS-2$
        configuration.setAttribute(ATTR + "ATTR_PROJECT_NAME", module.getProject().getName()); //$NON-NLS-1$
        configuration.setAttribute(ATTR + "ATTR_MODULE_PATH", module.getProjectRelativePath().toString()); //$NON-NLS-1$
        configuration.setAttribute(ATTR + "ATTR_LINE_DELAY", 0); //$NON-NLS-1$
        configuration.setAttributes(prefixed(configuration.getAttributes(), attributes));
        return configuration.launch(ILaunchManager.DEBUG_MODE, null);
    }

    /**
     * Waits until a thread of the launch is suspended and returns it.
     */
    public IThread waitForSuspended(ILaunch launch)
    {
        IThread[] suspended = new IThread[1];
        assertTrue("a thread suspends", UiTestUtil.waitUntil(() -> { //$NON-NLS-1$
            try
            {
                for (IThread thread : launch.getDebugTarget().getThreads())
                {
                    if (thread.isSuspended())
                    {
                        suspended[0] = thread;
                        return true;
                    }
                }
            }
            catch (Exception e)
            {
                // not there yet
            }
            return false;
        }, TIMEOUT));
        return suspended[0];
    }

    /**
     * Terminates the launches, removes the breakpoints, closes the editors and deletes the project.
     */
    public void dispose()
        throws CoreException
    {
        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
        for (ILaunch launch : manager.getLaunches())
        {
            if (launch.canTerminate())
            {
                launch.terminate();
            }
            manager.removeLaunch(launch);
        }
        IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(MODEL);
        DebugPlugin.getDefault().getBreakpointManager().removeBreakpoints(breakpoints, true);
        getPage().closeAllEditors(false);
        UiTestUtil.processEvents();
        if (project != null)
        {
            project.delete(true, null);
        }
    }

    private static Map<String, Object> prefixed(Map<String, Object> all, Map<String, Object> attributes)
    {
        Map<String, Object> result = new java.util.HashMap<>(all);
        attributes.forEach((name, value) -> result.put(ATTR + name, value));
        return result;
    }
}
