package com._1c.g5.v8.dt.internal.debug.core;

import com._1c.g5.v8.dt.stacktraces.analyze.IStacktraceAnalyzer;

import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Stand-in for the host IDE's stack trace analyzer: it writes the stack trace it is given to the
 * console "Stack trace analysis" and shows that console in the Console view.
 */
public class StacktraceConsole
    implements IStacktraceAnalyzer
{
    @Override
    public synchronized void analyze(String stacktrace, IProject project, IProgressMonitor monitor)
    {
        IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
        MessageConsole console = getConsole(manager);
        try (MessageConsoleStream stream = console.newMessageStream())
        {
            if (project != null)
            {
                stream.println(MessageFormat.format(Messages.StacktraceConsole_Project__0, project.getName()));
            }
            stream.println(stacktrace);
        }
        catch (IOException e)
        {
            DebugCorePlugin.log(e);
        }
        manager.showConsoleView(console);
    }

    private static MessageConsole getConsole(IConsoleManager manager)
    {
        for (IConsole console : manager.getConsoles())
        {
            if (console instanceof MessageConsole && Messages.StacktraceConsole_Name.equals(console.getName()))
            {
                return (MessageConsole)console;
            }
        }
        MessageConsole console = new MessageConsole(Messages.StacktraceConsole_Name, null);
        manager.addConsoles(new IConsole[] { console });
        return console;
    }
}
