/*
 * Wraps an SWT graphics Resource so a Disposables collection can release it along with the others.
 */
package com.lorrotor.uilib.dispose;

import org.eclipse.swt.graphics.Resource;

public class ResourceDisposable implements IDisposable {
	
	private final Resource toDispose;

	public ResourceDisposable(Resource toDispose) {
		this.toDispose = toDispose;
	}

	@Override
	public void dispose() {
		toDispose.dispose();
	}
}
