/*
 * Collects disposables and releases them together in insertion order. dispose empties the
 * collection, so a second call only touches entries added since the first.
 */
package com.lorrotor.uilib.dispose;

import com.lorrotor.lib.internal.Activator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;

public class Disposables {
	
	private List<IDisposable> disposables = new ArrayList<IDisposable>();
	private boolean disposed = false;

	public void add(IDisposable disposable){
		this.disposables.add(disposable);
	}
	
	public void dispose(){
		Iterator<IDisposable> it = this.disposables.iterator();
		// The flag is set before any entry runs, so isDisposed already reports true while the
		// entries are being disposed.
		disposed = true;
		while (it.hasNext()){
			final IDisposable each = it.next();
			// SafeRunner logs a failing dispose through Activator and moves on, so one failure
			// does not stop the rest; null entries are skipped.
			SafeRunner.run(new ISafeRunnable() {
				@Override
				public void run() throws Exception {
					if (each != null){
						each.dispose();
					}
				}
				@Override
				public void handleException(Throwable caught) {
					Activator.log(caught);
				}
			});
			it.remove();
		}
	}
	
	public boolean isDisposed(){
		return this.disposed;
	}
}
