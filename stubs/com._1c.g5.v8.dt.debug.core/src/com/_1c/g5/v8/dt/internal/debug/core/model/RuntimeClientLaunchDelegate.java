package com._1c.g5.v8.dt.internal.debug.core.model;

import com._1c.g5.v8.dt.debug.core.DebugCredentials;
import com._1c.g5.v8.dt.internal.debug.core.DebugCorePlugin;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com._1c.g5.v8.dt.platform.version.Version;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

/**
 * Stand-in for the host IDE's runtime client launch: it runs a .bsl module of a workspace project as
 * a {@link RuntimeDebugTarget}; in run mode breakpoints are not installed. The launch configuration
 * attributes:
 * <ul>
 * <li>{@link #ATTR_PROJECT_NAME} (String) the project;</li>
 * <li>{@link #ATTR_MODULE_PATH} (String) the project-relative path of the .bsl module;</li>
 * <li>{@link #ATTR_SERVER_URL} (String) the debug server URL, by default {@value #DEFAULT_SERVER_URL};</li>
 * <li>{@link #ATTR_SERVER_PASSWORD} (String) the password the server needs, none by default: the
 * launch asks for it through status 2002 and goes on only with that password;</li>
 * <li>{@link #ATTR_SERVER_USER_NAME} (String) the user name the server needs, none by default: the
 * launch asks for user and password through status 2003 and goes on only with both;</li>
 * <li>{@link #ATTR_CONNECT_AT_START} (boolean) whether the target connects at once, true by default;
 * otherwise it starts disconnected until its connect handler connects it;</li>
 * <li>{@link #ATTR_HIDE_DEBUG_TARGET} (boolean) whether the Debug view hides the target's thread
 * groups (launch attribute {@value #HIDE_DEBUG_TARGET}), false by default;</li>
 * <li>{@link #ATTR_SCRIPT_VARIANT} (String) ENGLISH (default) or RUSSIAN;</li>
 * <li>{@link #ATTR_LINE_DELAY} (int) the pause after each line in milliseconds, by default
 * {@value #DEFAULT_LINE_DELAY};</li>
 * <li>{@link #ATTR_RUNTIME_VERSION} (String) the runtime's platform version such as 8.3.21, by
 * default the project's.</li>
 * </ul>
 * A launch for a module and server that a running target already debugs raises status 2004 and
 * ends without a target.
 */
public class RuntimeClientLaunchDelegate
    implements ILaunchConfigurationDelegate
{
    public static final String TYPE_ID = "com._1c.g5.v8.dt.debug.core.RuntimeClient"; //$NON-NLS-1$
    public static final String ATTR_PROJECT_NAME = "com._1c.g5.v8.dt.debug.core.ATTR_PROJECT_NAME"; //$NON-NLS-1$
    public static final String ATTR_MODULE_PATH = "com._1c.g5.v8.dt.debug.core.ATTR_MODULE_PATH"; //$NON-NLS-1$
    public static final String ATTR_SERVER_URL = "com._1c.g5.v8.dt.debug.core.ATTR_SERVER_URL"; //$NON-NLS-1$
    public static final String ATTR_SERVER_USER_NAME = "com._1c.g5.v8.dt.debug.core.ATTR_SERVER_USER_NAME"; //$NON-NLS-1$
    public static final String ATTR_SERVER_PASSWORD = "com._1c.g5.v8.dt.debug.core.ATTR_SERVER_PASSWORD"; //$NON-NLS-1$
    public static final String ATTR_CONNECT_AT_START = "com._1c.g5.v8.dt.debug.core.ATTR_CONNECT_AT_START"; //$NON-NLS-1$
    public static final String ATTR_HIDE_DEBUG_TARGET = "com._1c.g5.v8.dt.debug.core.ATTR_HIDE_DEBUG_TARGET"; //$NON-NLS-1$
    public static final String ATTR_SCRIPT_VARIANT = "com._1c.g5.v8.dt.debug.core.ATTR_SCRIPT_VARIANT"; //$NON-NLS-1$
    public static final String ATTR_LINE_DELAY = "com._1c.g5.v8.dt.debug.core.ATTR_LINE_DELAY"; //$NON-NLS-1$
    public static final String ATTR_RUNTIME_VERSION = "com._1c.g5.v8.dt.debug.core.ATTR_RUNTIME_VERSION"; //$NON-NLS-1$

    /**
     * The launch attribute that hides the debug target's thread groups in the Debug view.
     */
    public static final String HIDE_DEBUG_TARGET = "com._1c.g5.v8.dt.debug.core.process.hideDebugTarget"; //$NON-NLS-1$
    public static final String DEFAULT_SERVER_URL = "http://localhost:1550"; //$NON-NLS-1$
    public static final int DEFAULT_LINE_DELAY = 20;

    /**
     * The status code that asks for the debug server's password.
     */
    public static final int PASSWORD_REQUIRED = 2002;

    /**
     * The status code that asks for the debug server's user name and password.
     */
    public static final int CREDENTIALS_REQUIRED = 2003;

    /**
     * The status code that tells a debug session of the module and server is already running.
     */
    public static final int SESSION_DUPLICATION = 2004;

    @Override
    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
        throws CoreException
    {
        IPath path = new Path(configuration.getAttribute(ATTR_PROJECT_NAME, "")) //$NON-NLS-1$
            .append(configuration.getAttribute(ATTR_MODULE_PATH, "")); //$NON-NLS-1$
        IFile file = path.segmentCount() > 1 ? ResourcesPlugin.getWorkspace().getRoot().getFile(path) : null;
        if (file == null || !file.exists())
        {
            throw new CoreException(
                error(MessageFormat.format(Messages.RuntimeClientLaunchDelegate_Module__0__does_not_exist, path)));
        }
        String serverUrl = configuration.getAttribute(ATTR_SERVER_URL, DEFAULT_SERVER_URL);
        if (isRunning(file, serverUrl))
        {
            handleStatus(IStatus.WARNING, SESSION_DUPLICATION, MessageFormat.format(
                Messages.RuntimeClientLaunchDelegate_Session_of__0__on__1__is_running, file.getFullPath(), serverUrl),
                serverUrl);
            DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
            return;
        }
        checkCredentials(configuration, serverUrl);
        if (configuration.getAttribute(ATTR_HIDE_DEBUG_TARGET, false))
        {
            launch.setAttribute(HIDE_DEBUG_TARGET, Boolean.TRUE.toString());
        }
        String runtimeVersion = configuration.getAttribute(ATTR_RUNTIME_VERSION, ""); //$NON-NLS-1$
        Version version = runtimeVersion.isEmpty()
            ? DebugCorePlugin.getDefault().getProjects().getProject(file.getProject()).getVersion()
            : Version.create(runtimeVersion);
        launch.setSourceLocator(frame -> file);
        RuntimeDebugTarget target = new RuntimeDebugTarget(launch, file, serverUrl, version,
            ScriptVariant.valueOf(configuration.getAttribute(ATTR_SCRIPT_VARIANT, ScriptVariant.ENGLISH.name())),
            configuration.getAttribute(ATTR_LINE_DELAY, DEFAULT_LINE_DELAY));
        launch.addDebugTarget(target);
        target.start(configuration.getAttribute(ATTR_CONNECT_AT_START, true));
    }

    private static boolean isRunning(IFile file, String serverUrl)
    {
        for (IDebugTarget target : DebugPlugin.getDefault().getLaunchManager().getDebugTargets())
        {
            if (target instanceof RuntimeDebugTarget && !target.isTerminated()
                && file.equals(((RuntimeDebugTarget)target).getFile())
                && serverUrl.equals(((RuntimeDebugTarget)target).getServerUrl()))
            {
                return true;
            }
        }
        return false;
    }

    private static void checkCredentials(ILaunchConfiguration configuration, String serverUrl)
        throws CoreException
    {
        String userName = configuration.getAttribute(ATTR_SERVER_USER_NAME, ""); //$NON-NLS-1$
        String password = configuration.getAttribute(ATTR_SERVER_PASSWORD, ""); //$NON-NLS-1$
        boolean accepted = true;
        if (!userName.isEmpty())
        {
            Object answer = handleStatus(IStatus.INFO, CREDENTIALS_REQUIRED, MessageFormat.format(
                Messages.RuntimeClientLaunchDelegate_Server__0__needs_user_and_password, serverUrl), serverUrl);
            accepted = answer instanceof DebugCredentials && userName.equals(((DebugCredentials)answer).getUserName())
                && password.equals(((DebugCredentials)answer).getPassword());
        }
        else if (!password.isEmpty())
        {
            accepted = password.equals(handleStatus(IStatus.INFO, PASSWORD_REQUIRED,
                MessageFormat.format(Messages.RuntimeClientLaunchDelegate_Server__0__needs_password, serverUrl),
                serverUrl));
        }
        if (!accepted)
        {
            throw new CoreException(error(
                MessageFormat.format(Messages.RuntimeClientLaunchDelegate_Server__0__refused_credentials, serverUrl)));
        }
    }

    /**
     * Hands the status to its handler with the source and returns the handler's answer, or
     * {@code null} when no handler is registered.
     */
    private static Object handleStatus(int severity, int code, String message, Object source)
        throws CoreException
    {
        IStatus status = new Status(severity, DebugCorePlugin.PLUGIN_ID, code, message, null);
        IStatusHandler handler = DebugPlugin.getDefault().getStatusHandler(status);
        return handler == null ? null : handler.handleStatus(status, source);
    }

    private static IStatus error(String message)
    {
        return new Status(IStatus.ERROR, DebugCorePlugin.PLUGIN_ID, message);
    }
}
