/*
 * Selects and reveals a whole 0-based line in an editor adapting to ITextEditor; other editors are
 * left untouched.
 */
package com._1c.g5.v8.dt.common.ui.editors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Stand-in for the host IDE's text editor positioner.
 */
public final class TextEditorPositioner
{
    /**
     * Selects the given 0-based line in the editor and reveals it.
     */
    public static void positionEditor(IEditorPart editor, int line)
        throws CoreException
    {
        ITextEditor textEditor = editor.getAdapter(ITextEditor.class);
        if (textEditor == null)
        {
            return;
        }
        IDocument document = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
        try
        {
            textEditor.selectAndReveal(document.getLineOffset(line), document.getLineLength(line));
        }
        catch (BadLocationException e)
        {
            throw new CoreException(Status.error(e.getMessage(), e));
        }
    }

    private TextEditorPositioner()
    {
    }
}
