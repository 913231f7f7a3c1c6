package com._1c.g5.v8.dt.internal.debug.core;

import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextDocument;
import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextEditor;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.xtext.ui.editor.XtextEditor;

/**
 * Stand-in for the host IDE's BSL editor: a text editor whose document is a
 * {@link BslXtextDocument} adapts to a {@link BslXtextEditor} standing over it.
 */
public class BslEditorAdapterFactory
    implements IAdapterFactory
{
    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType)
    {
        ITextEditor editor = (ITextEditor)adaptableObject;
        IDocumentProvider provider = editor.getDocumentProvider();
        if (adapterType == XtextEditor.class && provider != null
            && provider.getDocument(editor.getEditorInput()) instanceof BslXtextDocument)
        {
            return adapterType.cast(new BslXtextEditor(editor));
        }
        return null;
    }

    @Override
    public Class<?>[] getAdapterList()
    {
        return new Class<?>[] { XtextEditor.class };
    }
}
