/*
 * Turns an IFeatureReference into ILorrotorMetaData by fetching its feature, scanning the
 * feature's content references for a lorrotor.xml file and parsing that stream with
 * LorrotorMetaDataLoader. Each failure on the way ends in a null adapter with trace output rather
 * than an exception. That covers a missing feature, content provider or entry, as well as a
 * CoreException or IOException.
 */
package com.lorrotor.yim.core.internal.util;

import com.lorrotor.yim.core.model.ILorrotorMetaData;
import com.lorrotor.yim.core.util.ModelUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.update.core.ContentReference;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureContentProvider;
import org.eclipse.update.core.IFeatureReference;

/**
 * Adapts an IFeatureReference to ILorrotorMetaData by reading the feature's lorrotor.xml entry.
 */
public class LorrotorMetaDataAdapterFactory implements IAdapterFactory {
	
	private final static Class[] SUPPORTED_ADAPTER_TYPES = new Class[] { ILorrotorMetaData.class };
	
	private final static String ENTRY_NAME = "lorrotor.xml";
	
	public Object getAdapter(final Object adaptableObject,
			final Class adapterType) {
		Object result = null;
		// Any other adapter type or kind of adaptable object gives null.
		if (adapterType == ILorrotorMetaData.class
				&& adaptableObject instanceof IFeatureReference) {
			final IFeatureReference ref = (IFeatureReference) adaptableObject;
			result = loadLorrotorMetaData(ref);
		}
		return result;
	}

	public Class[] getAdapterList() {
		return SUPPORTED_ADAPTER_TYPES;
	}
	
	private ILorrotorMetaData loadLorrotorMetaData(final IFeatureReference ref) {
		ILorrotorMetaData result = null;
		// The feature id is used only in the trace messages below.
		final String featureId = ModelUtil.getFeatureId(ref);
		try {
			LorrotorMetaDataLoader.traceRequest(featureId);
			final InputStream is = retrieveEntry(ref);
			// A null stream means the feature or its content provider is missing, or no entry is
			// named lorrotor.xml.
			if (is == null) {
				LorrotorMetaDataLoader.traceNotAvailable(featureId);
			}
			else {
			    try {
			        result = LorrotorMetaDataLoader.load(is);
			    } finally {
			        is.close();
			    }
			}
		} catch (CoreException cex) {
			LorrotorMetaDataLoader.traceFailure(featureId, cex);
		} catch (IOException ioex) {
		    LorrotorMetaDataLoader.traceFailure(featureId, ioex);
		}
		return result;
	}
	
	private InputStream retrieveEntry(final IFeatureReference ref)
			throws CoreException, IOException {
		InputStream result = null;
		// getFeature runs with a NullProgressMonitor, so no progress is reported to anyone.
		final IFeature feature = ref
				.getFeature(new NullProgressMonitor());
		if (feature != null) {
			final IFeatureContentProvider cp = feature
					.getFeatureContentProvider();
			if (cp != null) {
				final ContentReference[] fecs = cp
						.getFeatureEntryContentReferences(null);
				result = findEntry(fecs);
			}
		}
		return result;
	}
	
	private InputStream findEntry(final ContentReference[] fecs)
			throws IOException {
		InputStream result = null;
		// The first entry whose file name is lorrotor.xml wins; only the name is compared, not the
		// directory. Entries with no local file are skipped.
		for (int i = 0; result == null && i < fecs.length; i++) {
			final File file = fecs[i].asFile();
			if (file != null) {
				if (ENTRY_NAME.equals(file.getName())) {
					result = fecs[i].getInputStream();
				}
			}
		}
		return result;
	}
	
}
