/*
 * Keeps BSL line-breakpoint markers on valid lines while the document is edited. updateMarker
 * reads the parsed module through the document's read-only model access and moves the position to
 * the line the validator accepts. It also records the enclosing method signature on the
 * breakpoint. Under the IMarkerUpdater contract, returning false deletes the marker. That happens
 * for a deleted position, a marker without a breakpoint, a non-line marker, a non-BSL document, or
 * a target line already taken by another line breakpoint.
 */
package com._1c.g5.v8.dt.internal.debug.ui.breakpoints;

import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextDocument;
import com._1c.g5.v8.dt.common.Pair;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslLineBreakpoint;
import com._1c.g5.v8.dt.debug.util.BreakpointLocationValidator;
import com._1c.g5.v8.dt.debug.util.DebugNodeModelUtils;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.ui.texteditor.IMarkerUpdater;
import org.eclipse.ui.texteditor.MarkerUtilities;
import org.eclipse.xtext.resource.XtextResource;

/**
 * The class {@link BslBreakpointMarkerUpdater} is used to update markers' lines during text edition.
 */
public class BslBreakpointMarkerUpdater
	implements IMarkerUpdater
{

	@Override
	public String getMarkerType()
	{
		return "com._1c.g5.v8.dt.debug.core.bslBreakpointMarker"; //$NON-NLS-1$
	}

	@Override
	public String[] getAttribute()
	{
		// Declares LINE_NUMBER as the only attribute this updater maintains.
		return new String[] { IMarker.LINE_NUMBER };
	}

	@Override
	public boolean updateMarker(IMarker marker, IDocument document, Position position)
	{
		if (position.isDeleted())
		{
			return false;
		}

		IBreakpointManager manager = DebugPlugin.getDefault()
				.getBreakpointManager();
		IBreakpoint breakpoint = manager.getBreakpoint(marker);
		if (breakpoint == null)
		{
			return false;
		}

		try
		{
			// Returning false here deletes the marker for non-line breakpoint markers and for
			// documents that are not BSL documents.
			if (!isLineBreakpoint(marker) || !(document instanceof BslXtextDocument))
			{
				return false;
			}

			Pair<Integer, String> lineNumberAndMethodSignature = ((BslXtextDocument)document)
					.readOnlyDataModel(dataModel -> getLineNumberAndMethodSignature((XtextResource)dataModel, document,
							position));
			int validLineNumber = lineNumberAndMethodSignature.first;

			// When another line breakpoint on the same resource already sits on the target line,
			// false drops this marker so two breakpoints do not share a line.
			IBslLineBreakpoint lineBreakpoint = getLineBreakpoint(marker.getResource(), validLineNumber, marker);
			if (lineBreakpoint != null)
			{
				return false;
			}

			// Writes the line attribute only when the validated line differs from the stored one.
			if (MarkerUtilities.getLineNumber(marker) != validLineNumber)
			{
				MarkerUtilities.setLineNumber(marker, validLineNumber);
			}

			((IBslLineBreakpoint)breakpoint).setMethodSignature(lineNumberAndMethodSignature.second);

			return true;

		}
		catch (CoreException e)
		{
			DebugUiPlugin.log(e);
		}
		return false;
	}

	private boolean isLineBreakpoint(IMarker marker)
	{
		return MarkerUtilities.isMarkerType(marker, "com._1c.g5.v8.dt.debug.core.bslLineBreakpointMarker"); //$NON-NLS-1$
	}

	private IBslLineBreakpoint getLineBreakpoint(IResource resource, int lineNumber, IMarker currentMarker)
		throws CoreException
	{
		IBreakpointManager manager = DebugPlugin.getDefault()
				.getBreakpointManager();
		for (IBreakpoint breakpoint : manager.getBreakpoints("com._1c.g5.v8.dt.debug")) //$NON-NLS-1$
		{
			if (breakpoint instanceof IBslLineBreakpoint)
			{
				IBslLineBreakpoint lineBreakpoint = (IBslLineBreakpoint)breakpoint;
				IMarker marker = lineBreakpoint.getMarker();
				// Excludes the marker being updated by comparing ids, and compares the
				// breakpoint's stored line, not the live document position.
				if (marker != null && marker.exists()
						&& "com._1c.g5.v8.dt.debug.core.bslLineBreakpointMarker".equals(marker.getType()) //$NON-NLS-1$
						&& currentMarker.getId() != marker.getId()
						&& lineBreakpoint.getLineNumber() == lineNumber
						&& resource.equals(marker.getResource()))
				{
					return lineBreakpoint;
				}
			}
		}
		return null;
	}

	private Pair<Integer, String> getLineNumberAndMethodSignature(XtextResource dataModel, IDocument document,
			Position position)
		throws BadLocationException
	{
		final Module module = (Module)dataModel.getParseResult()
				.getRootASTElement();

		int validLine = BreakpointLocationValidator
				.getValidLocation(module, document.getLineOfOffset(position.getOffset()) + 1);
		Method method = DebugNodeModelUtils.getLineMethod(module, validLine);
		// The signature is null when the validated line lies outside every method.
		String methodSignature = method != null ? DebugNodeModelUtils.getMethodSignature(method) : null;
		return Pair.newPair(validLine, methodSignature);
	}
}
