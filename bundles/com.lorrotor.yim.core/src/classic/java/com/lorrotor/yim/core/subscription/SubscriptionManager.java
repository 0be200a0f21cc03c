package com.lorrotor.yim.core.subscription;

import com.lorrotor.yim.core.IPreferenceNames;
import com.lorrotor.yim.core.YimPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Preferences.IPropertyChangeListener;
import org.eclipse.core.runtime.Preferences.PropertyChangeEvent;

public class SubscriptionManager implements IPreferenceNames {

	/**
	 * Created lazily by getInstance; construction registers a preference listener that is never
	 * removed.
	 */
	private static SubscriptionManager _instance;

	private List listeners = new ArrayList();

	private SubscriptionManager() {
		super();
		createListener();
	}

	private void createListener() {
		Preferences prefs = YimPlugin.getDefault().getPluginPreferences();
		prefs.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				String prop = event.getProperty();
				// Only the two subscription keys trigger notification; other preference changes
				// are ignored.
				if ("SUBSCRIPTION_USER".equals(prop) || "SUBSCRIPTION_PASSWORD_ENC".equals(prop))
						notifyListeners();
			}
		});
	}

	public synchronized static SubscriptionManager getInstance() {
		if (_instance == null) _instance = new SubscriptionManager();
		return _instance;
	}

	/**
	 * Check if this installation is no subscription installation (subscriptionless) at all.
	 * 
	 * @return <code>true</code> if this installation is no subscription installation, else <code>false</code>
	 */
	public boolean isContainedOnly() {
		return !hasSubscriptionInfo();
	}

	/**
	 * Check if there is a locally stored data set available that seems to be a valid (which means not empty) subscription.
	 * 
	 * @return <code>true</code> if there is a locally stored valid subscription, else <code>false</code>
	 */
	public boolean hasSubscriptionInfo() {
		Preferences prefs = getPrefs();
		String email = prefs.getString("SUBSCRIPTION_USER");
		String pwd = prefs.getString("SUBSCRIPTION_PASSWORD_ENC");

		// only return true if there is valid (non empty) subscription data
		if (!isEmpty(email) && !isEmpty(pwd) && seemsToBeEmail(email)) return true;
		return false;
	}

	public void addSubscriptionDataChangedListener(ISubscriptionDataChangedListener listener) {
		this.listeners.add(listener);
	}

	public void removeSubscriptionDataChangedListener(ISubscriptionDataChangedListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Only checks that both characters occur somewhere, in any order: "a.b@c" passes.
	 */
	private boolean seemsToBeEmail(String candidate) {
		if (candidate.indexOf("@") != -1 && candidate.indexOf(".") != -1) return true;
		else return false;
	}

	/**
	 * null counts as empty.
	 */
	private boolean isEmpty(String candidate) {
		if (candidate != null && candidate.length() != 0) return false;
		else return true;
	}

	private Preferences getPrefs() {
		return YimPlugin.getDefault().getPluginPreferences();
	}

	/**
	 * Listeners run in registration order. One added twice is notified twice, and a remove drops
	 * only one occurrence.
	 */
	private void notifyListeners() {
		Iterator it = this.listeners.iterator();
		while (it.hasNext()) {
			ISubscriptionDataChangedListener listener = (ISubscriptionDataChangedListener)it.next();
			listener.subscriptionDataChanged();
		}
	}
}
