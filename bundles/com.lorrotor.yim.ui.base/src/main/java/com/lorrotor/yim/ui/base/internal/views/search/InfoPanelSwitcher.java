/*
 * Switches one stacked panel between a profile view, a content view, a team view, a provisioning
 * view, offline controls and an embedded browser. createControls puts a StackLayout on the parent,
 * and every view is built lazily on that parent the first time it is asked for, so createControls
 * must run before any show method or action getter. Each show method sets the view's input and
 * then raises it with setTop. Browser pages are kept in a doubly linked list of LocationState
 * nodes whose current entry is top; the browser's location listeners and the Back and Forward
 * actions extend and walk that list.
 */
package com.lorrotor.yim.ui.base.internal.views.search;

import com.lorrotor.client.common.model.ManagedProfiles;
import com.lorrotor.client.common.model.MyProfiles;
import com.lorrotor.client.common.model.PublicProfiles;
import com.lorrotor.client.common.model.TeamProfiles;
import com.lorrotor.client.common.ui.IControlsCreator;
import com.lorrotor.model.ITeam;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.internal.actions.EditProfileFactory;
import com.lorrotor.yim.ui.base.internal.views.BrowserInstallListener;
import com.lorrotor.yim.ui.base.internal.views.OfflineControls;
import com.lorrotor.yim.ui.base.internal.views.ProvisioningViewer;
import com.lorrotor.yim.ui.base.internal.views.SimpleProvisioningViewer;
import com.lorrotor.yim.ui.base.internal.views.scenario.IGroup;
import com.lorrotor.yim.ui.base.internal.views.schedule.ProfileCustomization;

import java.net.URI;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Allows to display different IInstallables in the UI.
 * NOT yet GUI implementation-independent.
 */
public class InfoPanelSwitcher implements IControlsCreator {

	private StackLayout stackLayout;
	private ContentViewer contentViewer;
	private ProvisioningViewer provisioningViewer;
	private Browser browserViewer;
	private Composite topParent;
	private ForwardAction forwardAction;
	private BackAction backAction;
	private Composite offlineControls;
	
	/**
	 * One history entry: either uri is set and the page is reloaded with setUrl, or only data is
	 * set and the HTML is rendered again with setText.
	 */
	class LocationState {
		LocationState next = null;
		LocationState previous = null;
		String uri = null;
		String data = null;
	}
	/**
	 * head is the first entry ever pushed and top the current one; both stay null until the first
	 * push, which keeps hasNext and hasPrevious false and makes the navigation actions do nothing.
	 */
	LocationState head = null;
	LocationState top = null;
	private ProfileViewer profileViewer;
	private TeamViewer teamViewer;

	/**
	 * Links the new entry after top and makes it current. Overwriting top.next drops any forward
	 * entries, so after going back from C to B in A-B-C, pushing D leaves A-B-D.
	 */
	private void push(LocationState newState) {
		if (head == null) {
			head = newState;
		} else {
			top.next = newState;
			newState.previous = top;
		}
		top = newState;
	}

	private boolean hasNext() {
		if (top == null)
			return false;
		if (top.next != null)
			return true;
		return false;
	}

	private boolean hasPrevious() {
		if (top == null)
			return false;
		if (top.previous != null)
			return true;
		return false;
	}

	/**
	 * With no next entry top is returned unchanged, so Forward shows the current page again; the
	 * result is null only while nothing has been pushed.
	 */
	private LocationState moveForward() {
		if (hasNext())
			top = top.next;
		return top;
	}
	
	private LocationState moveBackwards() {
		if (hasPrevious())
			top = top.previous;
		return top;
	}
	
	public InfoPanelSwitcher() {
	}

	@Override
	public void createControls(Composite parent) {
		this.topParent = parent;
		stackLayout = new StackLayout();
		parent.setLayout(stackLayout);
		this.topParent.setBackground(UIPlugin.getBgColor());
	}
	
	public void showInContentViewer(ILorrotorProfile profile){
		getProfileViewer().setInput(profile);
		setTop(getProfileViewer());
	}

	private ProfileViewer getProfileViewer() {
		if(profileViewer == null){
			profileViewer = new ProfileViewer(topParent);
		}
		return profileViewer;
	}
	/**
	 * Both steps are needed: StackLayout shows a new topControl only after the parent is laid out
	 * again.
	 */
	private void setTop(Control control){
		this.stackLayout.topControl = control;
		this.topParent.layout();		
	}

	/**
	 * Logs with a fresh exception, which carries a stack trace, and falls back to
	 * SimpleProvisioningViewer when EditProfileFactory.getInstance returns null.
	 */
	private ProvisioningViewer createProvisioningViewer(Composite parent) {
		EditProfileFactory factory = EditProfileFactory.getInstance();
		ProvisioningViewer result = null;
		if(factory != null){
			result = factory.createProvisioningViewer(parent);
		}else {
			UIPlugin.log("Could not obtain EditProfileFactory. Is yim.provisioning running?", new Exception());
			result = new SimpleProvisioningViewer(parent);
		}
		return result;
	}

	private Composite createOfflineControls(Composite parent) {
		Composite offlineControls = new Composite(parent, SWT.BORDER);
		new OfflineControls(false).createControls(offlineControls);
		return offlineControls;
	}

	/**
	 * Shows a history entry without pushing it; the location listener also skips an http or https
	 * location equal to top.uri, so going back or forward does not grow the list.
	 */
	private void showInBrowser(LocationState newState) {
		if (newState.uri != null)
			getBrowserViewer().setUrl(newState.uri);
		else
			getBrowserViewer().setText(newState.data);
	}
	
	/**
	 * Every "<head>" in data becomes "<head><base href=...>" so relative links in the HTML resolve
	 * against baseUrl; without a "<head>" the text is shown unchanged. The modified HTML is what
	 * gets stored, so showing the entry again keeps the base.
	 */
	public void showInBrowser(String data, String baseUrl) {
		String baseS = "<head><base href=\"" + baseUrl + "\">";
		data = data.replace("<head>", baseS);
		LocationState milestone = new LocationState();
		milestone.data=data;
		push(milestone);
		getBrowserViewer().setText(data);
	}

	/**
	 * The URI is recorded before loading, so the later changed event finds it equal to top.uri and
	 * does not push it a second time.
	 */
	public void showInBrowser(URI uri) {
		LocationState milestone = new LocationState();
		milestone.uri=uri.toString();
		push(milestone);
		getBrowserViewer().setUrl(uri.toString());
	}

	private Composite getOfflineControls() {
		if(offlineControls == null){
			offlineControls = createOfflineControls(topParent);
		}
		return offlineControls;
	}

	private ContentViewer getInstallableViewer() {
		if(contentViewer == null){
			contentViewer = new ContentViewer(topParent);
		}
		return contentViewer;
	}

	private TeamViewer getTeamViewer(){
		if(teamViewer == null){
			teamViewer = new TeamViewer(topParent);
		}
		return teamViewer;
	}

	/**
	 * Creates the browser on first use together with the Back and Forward actions, which is why
	 * getBackAction and getForwardAction call this first.
	 */
	private Browser getBrowserViewer() {
		if(browserViewer == null){
			// On GTK the default engine (WebKitGTK) is tried first; if it cannot be created, it
			// is tried once more.
			if (Platform.getWS().equals("gtk")){
				try {
					browserViewer = new Browser(topParent, SWT.NONE);
				} catch (Exception e) {
					browserViewer = new Browser(topParent, SWT.NONE);
				} catch (SWTError e) {
					browserViewer = new Browser(topParent, SWT.NONE);
				}

			} else {
				browserViewer = new Browser(topParent, SWT.NONE);
			}
			browserViewer.setBackgroundMode(SWT.INHERIT_FORCE);
			browserViewer.setJavascriptEnabled(true);
			browserViewer.addLocationListener(new BrowserInstallListener());
			backAction = new BackAction(browserViewer);
			forwardAction = new ForwardAction(browserViewer);
			browserViewer.addLocationListener(new LocationAdapter() {

				@Override
				public void changed(LocationEvent event) {
					// Only http and https pages that differ from the current entry are recorded,
					// and only once the history is non-empty; pages reached before the first
					// showInBrowser push are never recorded.
					if ((event.location.startsWith("http:") || event.location.startsWith("https:")) && (top != null && ! event.location.equals(top.uri))) {
						LocationState milestone = new LocationState();
						milestone.uri=event.location;
						push(milestone);
					}
					// Runs on every location change, recorded or not, so the enabled state of both
					// actions follows the current position in the list.
					backAction.setEnabled(hasPrevious());
					forwardAction.setEnabled(hasNext());
				}

			});
			browserViewer.addLocationListener(new LocationAdapter() {

				@Override
				public void changed(LocationEvent event) {
					// Any navigation inside the browser, including one started by a link in the
					// page, brings the browser to the front of the stack.
					setTop(getBrowserViewer());
				}

			});
		}
		return browserViewer;
	}

	private ProvisioningViewer getProvisioningViewer() {
		if(this.provisioningViewer == null){
			provisioningViewer = createProvisioningViewer(topParent);
		}
		return provisioningViewer;
	}

	private class BackAction extends Action {
		private final Browser browser;

		public BackAction(final Browser browser) {
			this.browser = browser;
			setId("com.lorrotor.yim.ui.base.internal.views.search.InfoPanel.back");
			setImageDescriptor(UIImages.getImageDescriptor("BACK"));
			setToolTipText("Back");
		}

		@Override
		public void run() {
			// A null entry means nothing has been pushed yet.
			LocationState mileStone = moveBackwards();
			if (mileStone == null)
				return;
			showInBrowser(mileStone);
			setTop(getBrowserViewer());
		}

	}

	public Action getBackAction() {
		getBrowserViewer(); // Ensure that backAction is properly initialized
		return backAction;
	}
	
	public Action getForwardAction() {
		getBrowserViewer(); // Ensure that forwardAction is properly initialized
		return forwardAction;
	}

	private class ForwardAction extends Action {
		private final Browser browser;

		public ForwardAction(final Browser browser) {
			this.browser = browser;
			setId("com.lorrotor.yim.ui.base.internal.views.search.InfoPanel.forward");
			setImageDescriptor(UIImages.getImageDescriptor("FORWARD"));
			setToolTipText("Forward");
		}

		@Override
		public void run() {
			LocationState mileStone = moveForward();
			if (mileStone == null)
				return;
			showInBrowser(mileStone);
			setTop(getBrowserViewer());
		}
	}

	public void showInContentViewer(IGroup installable) {
		getInstallableViewer().setInput(installable);
		setTop(getInstallableViewer());
	}
	
	public void showInContentViewer(PublicProfiles publicProfiles) {
		getInstallableViewer().setInput(publicProfiles);
		setTop(getInstallableViewer());
	}

	public void showInProvisioningViewer(ProfileCustomization profileCustomization) {
		getProvisioningViewer().setInput(profileCustomization);
		setTop(getProvisioningViewer());
	}

	public void showInContentViewer(ManagedProfiles managedProfiles) {
		getInstallableViewer().setInput(managedProfiles);
		setTop(getInstallableViewer());
	}
	
	public void showInContentViewer(MyProfiles myProfiles) {
		getInstallableViewer().setInput(myProfiles);
		setTop(getInstallableViewer());
	}
	
	public void showInContentViewer(TeamProfiles teamProfiles) {
		getInstallableViewer().setInput(teamProfiles);
		setTop(getInstallableViewer());
	}
	
	/**
	 * The offline composite is built once by createOfflineControls and reused on later calls.
	 */
	public void showOffline() {
		setTop(getOfflineControls());
	}

	public void showInContentViewer(ITeam team) {
		getTeamViewer().setInput(team);
		setTop(getTeamViewer());
	}
	
}
