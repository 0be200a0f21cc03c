/*
 * Follows the workbench window's selection and shows the first selected element through an
 * InfoPanelSwitcher. Components and other installables become component-info URLs, which are built
 * from the Monsoon configuration, the current slice, the place database and the element's id.
 * Profiles, groups, profile categories and teams go to the content viewer, and profile
 * customizations go to the provisioning viewer. The welcome page loads when the part is created,
 * from the Home action, and on each proxy-watcher notification. Notifications are moved onto the
 * UI thread and skipped once the view is disposed. setSearchText posts a search and shows the HTML
 * that comes back.
 */
package com.lorrotor.yim.ui.base.internal.views.search;

import com.lorrotor.client.common.model.ManagedProfiles;
import com.lorrotor.client.common.model.MyProfiles;
import com.lorrotor.client.common.model.PublicProfiles;
import com.lorrotor.client.common.model.TeamProfiles;
import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.ISliceReference;
import com.lorrotor.model.ITeam;
import com.lorrotor.model.ILorrotorConfiguration;
import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.model.persistence.proxy.ProxyWatcher;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.core.util.PlatformUtil;
import com.lorrotor.yim.core.util.URITemplateParser;
import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.internal.views.scenario.IGroup;
import com.lorrotor.yim.ui.base.internal.views.schedule.ProfileCustomization;

import java.net.URI;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.ViewPart;
import org.osgi.framework.Version;

public class InfoPanel extends ViewPart {
  public static final String ID = "com.lorrotor.yim.ui.base.internal.views.search.InfoPanel";

  /**
   * Besides loading the welcome page, running this action resets previousObject through
   * setWelcomeURI.
   */
  public class HomeAction extends Action {
    public HomeAction() {
      setId(ID + ".home");
      setImageDescriptor(UIImages.getImageDescriptor("INFO"));
      setToolTipText("Go to Welcome page");
    }

    @Override
    public void run() {
      setWelcomeURI();
    }
  }

  /**
   * Read once in the constructor and used by setWelcomeURI. showInBrowser and setSearchText
   * instead fetch a Monsoon from the operation manager on every call.
   */
  private IMonsoon monsoon;

  private ISelectionListener selServiceListener;

  private final InfoPanelSwitcher infoPanelSwitcher = new InfoPanelSwitcher();

  private Object previousObject;

  /**
   * Set first thing in dispose and checked inside the queued runnable, because a notification
   * queued before disposal can still run afterwards.
   */
  private boolean disposed;

  private final ProxyWatcher proxyWatcher = new ProxyWatcher(UIPlugin.getDefault().getBundle()
      .getBundleContext());

  /**
   * The watcher's notification goes through asyncExec on the default display, so the welcome page
   * is always set on the UI thread and never inside the notifying call.
   */
  private final Runnable delayedWelcomeURI = new Runnable() {
    public void run() {
      Display.getDefault().asyncExec(new Runnable() {
        public void run() {
          if (disposed) {
            return;
          }
          setWelcomeURI();
        }
      });
    }
  };

  public InfoPanel() {
    this.monsoon = YimPlugin.getOperationManager().getMonsoon();
    proxyWatcher.addNotifiable(delayedWelcomeURI);
  }

  /**
   * This is a callback that will allow us to create the viewer and initialize it.
   */
  @Override
  public void createPartControl(Composite parent) {
    // Controls must exist before setWelcomeURI shows anything. The listener is registered last, so
    // no selection reaches display before the switcher is ready.
    infoPanelSwitcher.createControls(parent);
    setWelcomeURI();
    addActions();
    selServiceListener = createSelectionListener();
    getSelectionService().addSelectionListener(selServiceListener);
  }

  @Override
  public void dispose() {
    disposed = true;
    // selServiceListener is null if createPartControl never ran, and then no listener needs
    // removing.
    if (selServiceListener != null) {
      getSelectionService().removeSelectionListener(selServiceListener);
      selServiceListener = null;
    }
    getViewSite().setSelectionProvider(null);
    super.dispose();
  }

  private ISelectionService getSelectionService() {
    IWorkbenchWindow workbenchWindow = getViewSite().getWorkbenchWindow();
    return workbenchWindow.getSelectionService();
  }

  private ISelectionListener createSelectionListener() {
    return new ISelectionListener() {
      public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        handleSelectionChange(selection);
      }
    };
  }

  /**
   * Non-structured selections are ignored. Only the first element of a multi-selection is shown,
   * and an empty selection yields null, which display drops.
   */
  private void handleSelectionChange(ISelection selection) {
    if (selection instanceof IStructuredSelection) {
      IStructuredSelection sel = (IStructuredSelection) selection;
      display(sel.getFirstElement());
    }
  }

  /**
   * Null and repeated selections (equal by equals()) are ignored, so the current page stays and is
   * not reloaded; the welcome page and a search forget the selection shown before.
   */
  private void display(Object obj) {
    if (obj == null) {
      return;
    }
    if (obj.equals(previousObject)) {
      return;
    }
    // previousObject is recorded before dispatch, so reselecting an object of an unhandled type is
    // skipped too.
    previousObject = obj;
    // Components are tested first so that they keep their own version. Any other installable falls
    // to the next branch and is shown with version 0.0.0.
    if (obj instanceof IMonsoonComponent) {
      String id = ((IMonsoonComponent) obj).getId();
      showInBrowser(id, ((IMonsoonComponent) obj).getVersion());
    } else if (obj instanceof ILorrotorInstallable) {
      String id = ((ILorrotorInstallable) obj).getId();
      showInBrowser(id, Version.parseVersion("0.0.0"));
    } else if (obj instanceof ILorrotorProfile) {
      infoPanelSwitcher.showInContentViewer((ILorrotorProfile) obj);
    } else if (obj instanceof IGroup) {
      infoPanelSwitcher.showInContentViewer((IGroup) obj);
    } else if (obj instanceof PublicProfiles) {
      infoPanelSwitcher.showInContentViewer((PublicProfiles) obj);
    } else if (obj instanceof MyProfiles) {
      infoPanelSwitcher.showInContentViewer((MyProfiles) obj);
    } else if (obj instanceof TeamProfiles) {
      infoPanelSwitcher.showInContentViewer((TeamProfiles) obj);
    } else if (obj instanceof ManagedProfiles) {
      infoPanelSwitcher.showInContentViewer((ManagedProfiles) obj);
    } else if (obj instanceof ProfileCustomization) {
      infoPanelSwitcher.showInProvisioningViewer((ProfileCustomization) obj);
    } else if (obj instanceof ITeam) {
      infoPanelSwitcher.showInContentViewer((ITeam) obj);
    }
  }

  /**
   * Fills the component-info template with the slice ID, the place database name and the id. It
   * then appends the slice references and the version. If the configuration reports offline, the
   * offline page is shown and no URL is built.
   */
  private void showInBrowser(String id, Version version) {
    IOperationManager oma = YimPlugin.getOperationManager();
    IMonsoon monsoon = oma.getMonsoon();
    ILorrotorConfiguration configuration;
    try {
      configuration = monsoon.getConfiguration();
    } catch (OfflineException e) {
      infoPanelSwitcher.showOffline();
      return;
    }
    URI componentInfoTemplateURI = configuration.getComponentInfoTemplateURI2();
    ISlice slice = oma.getSlice();
    URI url = URITemplateParser.parseRepositoryURI(componentInfoTemplateURI, slice.getSliceID(),
        monsoon.getDatabaseForPlace().getName(), id);
    URI withReferencesArg = SearchURIBuilder.appendSlicesArg(url, slice.getReferences(), version);
    infoPanelSwitcher.showInBrowser(withReferencesArg);
  }

  private void setWelcomeURI() {
    // The page no longer shows the selection, so selecting it again shows it.
    previousObject = null;
    // The ping check runs first, but getConfiguration can still throw OfflineException, so both
    // paths lead to the offline page.
    if (!monsoon.ping()) {
      infoPanelSwitcher.showOffline();
      return;
    }

    ILorrotorConfiguration configuration;
    try {
      configuration = monsoon.getConfiguration();
    } catch (OfflineException e) {
      infoPanelSwitcher.showOffline();
      return;
    }

    URI uri;
    if (PlatformUtil.getInstance().isLorrotorLauncher())
      uri = configuration.getLauncherWelcomeURI();
    else
      uri = configuration.getIDEWelcomeURI();

    // A welcome URI that ends like an image is shown as markup holding an img tag, and its URI
    // string is passed alongside that markup.
    if (looksLikeAnIm1age(uri)) {
      // Wrap the image in a small HTML page
      String s = new StringBuilder().append("<img src='").append(uri).append("'/>").toString();
      infoPanelSwitcher.showInBrowser(s, uri.toString());
    } else {
      infoPanelSwitcher.showInBrowser(uri);
    }
  }

  private boolean looksLikeAnIm1age(URI uri) {
    String uriString = uri.toString().toLowerCase();
    if (uriString.endsWith("gif") || uriString.endsWith("png") || uriString.endsWith("jpg")
        || uriString.endsWith("jpeg")) {
      return true;
    }

    return false;
  }

  /**
   * Adds the actions in the toolbar in the right order.
   */
  private void addActions() {
    // Items appear in the order they are added: back, home, forward.
    IToolBarManager tbm = getViewSite().getActionBars().getToolBarManager();
    tbm.add(infoPanelSwitcher.getBackAction());
    tbm.add(new HomeAction());
    tbm.add(infoPanelSwitcher.getForwardAction());
  }

  @Override
  public void setFocus() {
    // nothing
  }

  /**
   * Resets previousObject so that reselecting the last element shows it again. Element 0 of the
   * search request fills the search URI template, and element 1 becomes the POST body. The
   * response is shown as HTML together with the URI string. An OfflineException shows the offline
   * page before any request is made.
   */
  public void setSearchText(String text) {
    previousObject = null;
    IOperationManager oma = YimPlugin.getOperationManager();
    IMonsoon monsoon = oma.getMonsoon();
    Set<ISliceReference> references = oma.getSlice().getReferences();
    ILorrotorConfiguration config;
    try {
      config = monsoon.getConfiguration();
    } catch (OfflineException e) {
      infoPanelSwitcher.showOffline();
      return;
    }
    Object[] searchRequest = monsoon.getSearchUtility().getSearchRequest(text, references);
    String placesDB = monsoon.getDatabaseForPlace().getName();
    URI uri =
        URITemplateParser.parseSearchURI(config.getSearchTemplateURI2(), (String) searchRequest[0],
            placesDB);
    String searchResult = monsoon.doPost(uri, (String) searchRequest[1]);
    infoPanelSwitcher.showInBrowser(searchResult, uri.toString());
  }
}
