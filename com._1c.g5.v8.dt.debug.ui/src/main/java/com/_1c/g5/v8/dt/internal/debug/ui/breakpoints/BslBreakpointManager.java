/*
 * Singleton service that listens both to the platform breakpoint manager and to BSL debugger
 * events. activate creates the label provider and the hit map and registers both listeners;
 * deactivate reverses this, so events are handled only between the two calls. Added or changed BSL
 * breakpoints get a marker message made of a type label and the label-provider text.
 * Line-breakpoint hits are counted down in breakpointHits to decide whether to skip or suspend.
 * Runtime-error, show-object and show-error requests are posted to the UI thread, where they open
 * editors and dialogs.
 */
package com._1c.g5.v8.dt.internal.debug.ui.breakpoints;

import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.common.ui.editors.TextEditorPositioner;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpoint;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpointListener;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpointListenerManager;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslExceptionBreakpoint;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslLineBreakpoint;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslRunToLineBreakpoint;
import com._1c.g5.v8.dt.debug.util.CrossReferenceFinder;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.stacktraces.analyze.IStacktraceAnalyzer;
import com._1c.g5.v8.dt.ui.util.OpenHelper;
import com._1c.g5.wiring.IManagedService;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointListener;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * The class service breakpoints functionality.
 * <br/>
 * It manage breakpoint state and breakpoint hits.
 * <br/>
 * Also for BSL it shows errors when runtime exception is thrown.
 */
@Singleton
public class BslBreakpointManager
	implements IManagedService, IBslBreakpointListener, IBreakpointListener
{

	@Inject
	private IBslBreakpointListenerManager breakpointListenerManager;

	@Inject
	private IBmModelManager modelManager;

	@Inject
	private OpenHelper openHelper;

	@Inject
	private IStacktraceAnalyzer stacktraceAnalyzer;

	private ILabelProvider labelProvider;

	/**
	 * Remaining hits before suspension, per breakpoint. An entry is created on the first counted
	 * hit and removed only by breakpointChanged or deactivate.
	 */
	private Map<IBreakpoint, Integer> breakpointHits;

	@Override
	public void activate()
	{
		labelProvider = DebugUITools.newDebugModelPresentation();
		breakpointHits = Maps.newHashMap();
		DebugPlugin.getDefault()
				.getBreakpointManager()
				.addBreakpointListener(this);
		breakpointListenerManager.addListener(this);
	}

	@Override
	public void deactivate()
	{
		labelProvider.dispose();
		labelProvider = null;
		breakpointHits.clear();
		DebugPlugin.getDefault()
				.getBreakpointManager()
				.removeBreakpointListener(this);
		breakpointListenerManager.removeListener(this);
	}

	@Override
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta)
	{
		/*
		 * Not used.
		 */
	}

	@Override
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta)
	{
		// Any change, including a new hit count, drops the countdown, so the next hit starts again
		// from the breakpoint's stored count.
		breakpointHits.remove(breakpoint);
		if (breakpoint instanceof IBslBreakpoint)
		{
			updateBreakpointMessage((IBslBreakpoint)breakpoint);
		}
	}

	@Override
	public void breakpointAdded(IBreakpoint breakpoint)
	{
		if (breakpoint instanceof IBslBreakpoint)
		{
			updateBreakpointMessage((IBslBreakpoint)breakpoint);
		}
	}

	@Override
	public Action breakpointHit(IBslBreakpoint breakpoint)
	{
		// With a stored count N, the first hit stores N-1 and skips, and later hits decrement the
		// entry. When the entry reaches zero, or N is 1, the breakpoint is marked expired and
		// disabled and execution suspends. For example, with a count of 3 the hits give: 2 and
		// skip, 1 and skip, 0 and suspend. Other breakpoint kinds, counts of zero or less, expired
		// breakpoints and a CoreException all suspend.
		if (breakpoint instanceof IBslLineBreakpoint)
		{
			IBslLineBreakpoint lineBreakpoint = (IBslLineBreakpoint)breakpoint;
			try
			{
				int hitCount = lineBreakpoint.getHitCount();
				if (hitCount > 0 && !lineBreakpoint.isExpired())
				{
					Integer oldHitCount = breakpointHits.get(breakpoint);
					if (oldHitCount == null)
					{
						if (hitCount > 1)
						{
							hitCount = hitCount - 1;
							breakpointHits.put(breakpoint, hitCount);
							return Action.SKIP;
						}
						else
						{
							lineBreakpoint.setExpired(true);
							lineBreakpoint.setEnabled(false);
							return Action.SUSPEND;
						}
					}
					else
					{
						oldHitCount = oldHitCount - 1;
						breakpointHits.put(breakpoint, oldHitCount);
						if (oldHitCount == 0)
						{
							lineBreakpoint.setExpired(true);
							lineBreakpoint.setEnabled(false);
							return Action.SUSPEND;
						}
						else
						{
							return Action.SKIP;
						}
					}
				}
			}
			catch (CoreException e)
			{
				DebugUiPlugin.log(e);
			}
		}
		return Action.SUSPEND;
	}

	@Override
	public void breakpointHasRuntimeError(IBslLineBreakpoint breakpoint, String title, String errorMessage)
	{
		Display display = Display.getDefault();
		if (display == null || display.isDisposed())
		{
			return;
		}

		// Runs later on the UI thread; the display is checked again because it may be disposed
		// before the runnable executes.
		display.asyncExec(() -> {
			if (display.isDisposed())
			{
				return;
			}

			IStatus status = new Status(IStatus.ERROR, DebugUiPlugin.PLUGIN_ID, errorMessage);
			Shell shell = display.getActiveShell();
			BslConditionalBreakpointErrorDialog dialog = new BslConditionalBreakpointErrorDialog(shell, title, status);
			// OK opens the breakpoint's property page so the condition can be edited.
			if (dialog.open() == Window.OK)
			{
				PreferencesUtil.createPropertyDialogOn(display.getActiveShell(), breakpoint, null, null, null)
						.open();
			}
		});
	}

	@Override
	public void showMetadataObjectRequested(URI object)
	{
		Display display = Display.getDefault();
		if (display == null || display.isDisposed())
		{
			return;
		}

		display.asyncExec(() -> {
			openHelper.openEditor(object, null);
		});
	}

	@Override
	public void showErrorRequested(URI moduleUri, int lineNumber, int positionInLine, String moduleName,
			String description, String presentation)
	{
		Display display = Display.getDefault();
		if (display == null || display.isDisposed())
		{
			return;
		}

		display.asyncExec(() -> {
			if (display.isDisposed())
			{
				return;
			}

			// Restores and raises the workbench shell before the module editor and the dialog
			// open.
			Shell shell = DebugUiPlugin.getShell();
			shell.setMinimized(false);
			shell.setFocus();
			shell.forceActive();

			IBmModel model = modelManager.getModel(moduleUri);
			EObject sourceObject = model.getEngine()
					.resolve(moduleUri, null);
			// When the URI does not resolve to a Module, no editor is opened, but the error dialog
			// is still shown.
			if (sourceObject instanceof Module)
			{
				Module module = (Module)sourceObject;

				EObject owner = module.getOwner();

				// The owner's feature that refers to the module, so the editor opens on that part
				// of the owner; it is null when the module has no owner.
				EStructuralFeature reference =
						owner == null ? null : CrossReferenceFinder.findCrossReference(owner, module);

				IEditorPart editor = openHelper.openEditor(owner, reference);
				if (editor != null)
				{
					try
					{
						TextEditorPositioner.positionEditor(editor, lineNumber - 1);
					}
					catch (CoreException e)
					{
						DebugUiPlugin.log(e);
					}
				}
			}

			new BslBreakpointErrorDialog(shell, moduleName, presentation, stacktraceAnalyzer).open();
		});
	}

	private void updateBreakpointMessage(IBslBreakpoint breakpoint)
	{
		// Sets the marker message to "type: info", or to the type alone when the label provider
		// returns null.
		IWorkspaceRunnable runnable = monitor -> {
			String info = labelProvider.getText(breakpoint);
			String type = Messages.BslBreakpointManager_Breakpoint;
			// Run-to-line breakpoints get the same label as line breakpoints.
			if (breakpoint instanceof IBslLineBreakpoint || breakpoint instanceof IBslRunToLineBreakpoint)
			{
				type = Messages.BslBreakpointManager_Line_breakpoint;
			}
			else if (breakpoint instanceof IBslExceptionBreakpoint)
			{
				type = Messages.BslBreakpointManager_Exception_breakpoint;
			}
			if (info != null)
			{
				breakpoint.getMarker().setAttribute(IMarker.MESSAGE, String.format("%s: %s", type, info)); //$NON-NLS-1$
			}
			else
			{
				breakpoint.getMarker().setAttribute(IMarker.MESSAGE, type);
			}
		};
		try
		{
			// Runs the marker update as a workspace operation with no scheduling rule and no
			// progress monitor; failures are only logged.
			ResourcesPlugin.getWorkspace().run(runnable, null, 0, null);
		}
		catch (CoreException e)
		{
			DebugUiPlugin.log(e);
		}
	}
}
