package documents;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.FileNotFoundException;
import java.lang.reflect.Method;

/** The storage access framework calls on a picked document tree (DocumentsContract). */
public final class DocumentContractCompat {
	/** DocumentsContract.buildChildDocumentsUriUsingTree(Uri tree, String parentDocumentId) */
	public static Method buildChildDocumentsMethod;
	/** DocumentsContract.deleteDocument(ContentResolver, Uri document) */
	public static Method deleteDocumentMethod;
	public static boolean supported;

	static {
		try {
			buildChildDocumentsMethod = DocumentsContract.class.getMethod("buildChildDocumentsUriUsingTree", Uri.class, String.class);
			deleteDocumentMethod = DocumentsContract.class.getMethod("deleteDocument", ContentResolver.class, Uri.class);
			supported = true;
		} catch (NoSuchMethodException e) {
			supported = false;
		}
	}

	public String getTreeDocumentId(Uri treeUri) {
		return DocumentsContract.getTreeDocumentId(treeUri);
	}

	public Uri buildDocumentUri(Uri treeUri, String documentId) {
		return DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
	}

	/** The new document, or null when the provider refuses it. */
	public Uri createDocument(ContentResolver resolver, Uri parentDocumentUri, String mimeType, String displayName) {
		try {
			return DocumentsContract.createDocument(resolver, parentDocumentUri, mimeType, displayName);
		} catch (FileNotFoundException e) {
			return null;
		}
	}
}
