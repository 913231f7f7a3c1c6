package com._1c.g5.v8.dt.internal.debug.core;

import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextDocument;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.FileDocumentProvider;

/**
 * Stand-in for the host IDE's document provider of .bsl files: the text editor of a .bsl workspace
 * file gets a {@link BslXtextDocument} of the file.
 */
public class BslDocumentProvider
    extends FileDocumentProvider
{
    @Override
    protected IDocument createDocument(Object element)
        throws CoreException
    {
        if (element instanceof IFileEditorInput)
        {
            IFileEditorInput input = (IFileEditorInput)element;
            IFile file = input.getFile();
            IDocument document =
                new BslXtextDocument(URI.createPlatformResourceURI(file.getFullPath().toString(), true));
            if (setDocumentContent(document, input, getEncoding(element)))
            {
                setupDocument(element, document);
                return document;
            }
        }
        return super.createDocument(element);
    }
}
