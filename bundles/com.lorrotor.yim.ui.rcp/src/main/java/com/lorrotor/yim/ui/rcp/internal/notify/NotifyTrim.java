/*
 * Keeps a status-trim indicator in every workbench window in step with NotifyService and manages
 * one shared notification popup. start() schedules a system job that creates the single NotifyTrim
 * instance. That instance registers a window listener and a service listener, then posts the first
 * show or hide and the optional auto-open to the UI thread. Each TrimControl label registers its
 * own service listener, which refreshes its icon and tooltip, shows or hides the trim across all
 * windows, and closes the popup when the list empties. The static dialog field is the only record
 * of the popup: non-null means a popup exists, and it is cleared on close or when the popup's
 * shell is disposed.
 */
package com.lorrotor.yim.ui.rcp.internal.notify;

import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.rcp.internal.UIImages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.jface.notifications.AbstractNotificationPopup;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

/**
 * Shows an icon in the status trim of every workbench window while notifications exist; clicking it
 * toggles a popup that lists them.
 */
public class NotifyTrim {
    /**
     * Set by the start job; until it is set, clicks on the trim labels are ignored.
     */
    private static NotifyTrim notifyTrim;

    /**
     * Job family object: the start job reports that it belongs to this family, so code can join or
     * cancel that job by family.
     */
    public static Object TRIM_MANAGER_FAMILY = NotifyTrim.class;
    
    private IWindowListener windowListener;

    /**
     * Non-null while a popup exists; showDialog sets it, and it is cleared by hideNotifyDialog or
     * by the disposal of the popup's shell.
     */
    private static AbstractNotificationPopup dialog;

    /**
     * Runs on the job thread, so widget work is posted to the display. The first pass sets trim
     * visibility in all windows and auto-opens the popup based on the preference alone, without
     * checking NotifyService.isEnabled.
     */
    private NotifyTrim() {
        createWindowListener();
        createNotifyListener();
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                if (haveNotifications()) {
                    showAll();
                } else {
                    hideAll();
                }
                if (haveNotifications() && isAutoOpenEnabled()) {
                    openNotifyDialog();
                }
            }
        });
    }

    /**
     * Each call schedules a job, and a job creates the instance only if none exists yet.
     */
    public static synchronized void start() {
        Job job = new Job("Lorrotor Notifications") {
            
            public boolean belongsTo(Object family) {
                if (family == TRIM_MANAGER_FAMILY)
                    return true;
                return false;
            }
            
            protected IStatus run(IProgressMonitor monitor) {
                if (notifyTrim == null) {
                    notifyTrim = new NotifyTrim();
                }
                return Status.OK_STATUS;
            }
        };
        // A system job is hidden from the progress views.
        job.setSystem(true);
        job.schedule();
    }
    
    private boolean isAutoOpenEnabled() {
        // Reads AUTO_OPEN_NOTIFY from the UI plugin's preference store; a missing key reads as
        // false.
        return getUIPrefs().getBoolean("AUTO_OPEN_NOTIFY");
    }

    private IPreferenceStore getUIPrefs() {
        return UIPlugin.getDefault().getPreferenceStore();
    }

    /**
     * On every change, work is posted to the UI thread. The popup auto-opens only if
     * NotifyService.isEnabled is true, notifications exist and the preference is on; then every
     * window's trim is shown or hidden.
     */
    private void createNotifyListener() {
        INotificationListener listener = new INotificationListener() {
            public void changed(INotification[] notifications) {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        if (NotifyService.isEnabled() && haveNotifications() && isAutoOpenEnabled()) {
                            openNotifyDialog();
                        }
                        if (haveNotifications()) {
                            showAll();
                        } else {
                            hideAll();
                        }
                    }
                });
            }
        };
        NotifyService.getInstance().addNotificationListener(listener);
    }
    
    /**
     * Opens at most one popup; without an active workbench window it instead logs an exception
     * that carries the current stack.
     */
    private static void openNotifyDialog() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        if (!isDialogShowing()) {
            if (window != null) {
                showDialog(window);
            } else {
                String msg = "Could not open notify dialog. No workbench window found.";
                YimPlugin.log(msg, new Exception());
            }
        }
    }
    
    /**
     * Requires an open popup; callers check isDialogShowing first.
     */
    private static void hideNotifyDialog() {
        dialog.close();
        dialog = null;
    }

    private static boolean isDialogShowing() {
        if (dialog != null)
            return true;
        return false;
    }
    
    /**
     * The popup's content is a NotificationsViewer fed the current snapshot. A second service
     * listener pushes later snapshots to the viewer on the UI thread and is removed when the
     * content area is disposed.
     */
    private static void showDialog(IWorkbenchWindow window) {
        dialog = new AbstractNotificationPopup(Display.getDefault()) {
            NotificationsViewer nv;
            @Override
            protected void createContentArea(Composite parent) {
                nv = new NotificationsViewer(parent);
                nv.setInput(NotifyService.getInstance().getNotifications());
                NotifyService.getInstance().addNotificationListener(notifLnr);
                parent.addDisposeListener(event -> NotifyService.getInstance().removeNotificationListener(notifLnr));
            }
            INotificationListener notifLnr = new INotificationListener() {
                public void changed(final INotification[] notifications) {
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            nv.setInput(notifications);
                        }
                    });
                }
            };
        };
        // create builds the shell, so the dispose listener can be attached before open.
        dialog.create();
        // the popup also closes by itself: then it no longer shows
        dialog.getShell().addDisposeListener(event -> dialog = null);
        dialog.open();
    }

    /**
     * The trim's control, contributed to the status trim in plugin.xml. The trim id there is this
     * class's name; getTrim looks it up by the same id, so the two must stay equal.
     */
    public static class TrimControl extends WorkbenchWindowControlContribution {
        @Override
        protected Control createControl(Composite parent) {
            Composite main = new Composite(parent, SWT.NONE);
            main.setLayout(new GridLayout(1, false));
            createLabel(main);
            // Like the trim of old, it shows only while notifications exist.
            parent.getDisplay().asyncExec(new Runnable() {
                public void run() {
                    if (!haveNotifications()) {
                        hide(getWorkbenchWindow());
                    }
                }
            });
            return main;
        }
    }
    
    /**
     * Each label registers its own service listener, which is removed when the label is disposed.
     * On a change, the listener refreshes the icon and tooltip, shows or hides the trim in all
     * windows, and closes the popup once the list is empty. With several windows every label
     * reacts, but show skips trims that are already rendered. A primary-button press toggles the
     * popup only after start's job has created the instance.
     */
    private static Label createLabel(Composite parent) {
        final Label result = new Label(parent, SWT.NONE);
        final INotificationListener listener = new INotificationListener() {
            public void changed(INotification[] notifications) {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        setImageAndTooltip(result);
                        if (haveNotifications()) {
                            showAll();
                        } else {
                            hideAll();
                            if (isDialogShowing()) {
                                hideNotifyDialog();
                            }
                        }
                    }
                });
            }
        };
        NotifyService.getInstance().addNotificationListener(listener);
        result.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                NotifyService.getInstance().removeNotificationListener(listener);
            }
        });
        setImageAndTooltip(result);
        result.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent event) {
                if (event.button == 1 && notifyTrim != null) {
                    toggleShowDialog();
                }
            }
        });
        return result;
    }

    /**
     * 0 notifications shows LORROTOR_D and "No Notifications", 1 shows "1 Notification", and 3 shows
     * "3 Notifications".
     */
    private static void setImageAndTooltip(Label label) {
        int count = NotifyService.getInstance().getNotifications().length;
        if (count == 0) {
           label.setImage(UIImages.getImage(IImageNames.LORROTOR_D));
           label.setToolTipText("No Notifications");
        } else if (count == 1) {
            label.setImage(UIImages.getImage(IImageNames.LORROTOR));
            label.setToolTipText("1 Notification");
        } else {
            label.setImage(UIImages.getImage(IImageNames.LORROTOR));
            label.setToolTipText(count + " Notifications");
        }
    }

    private static void toggleShowDialog() {
        if (isDialogShowing()) {
            hideNotifyDialog();
        } else {
            openNotifyDialog();
        }
    }

    /**
     * New windows get the current trim state when they open; the other window events are ignored.
     */
    private void createWindowListener() {
        windowListener = new IWindowListener() {
            public void windowOpened(IWorkbenchWindow window) {
                if (haveNotifications()) {
                    show(window);
                } else {
                    hide(window);
                }
            }
            public void windowDeactivated(IWorkbenchWindow window) {}
            public void windowClosed(IWorkbenchWindow window) {}
            public void windowActivated(IWorkbenchWindow window) {}
        };
        PlatformUI.getWorkbench().addWindowListener(windowListener);
    }

    private static void showAll() {
        IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
        for (int i = 0; i < windows.length; i++) {
            show(windows[i]);
        }
    }

    private static void hideAll() {
        IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
        for (int i = 0; i < windows.length; i++) {
            hide(windows[i]);
        }
    }

    /**
     * Lays out the shell only when the trim changes from hidden to shown, whereas hide sets the
     * flag and lays out every time.
     */
    private static void show(IWorkbenchWindow window) {
        MUIElement trim = getTrim(window);
        // A window without the contributed trim is skipped.
        if (trim != null && !isShowing(window)) {
            trim.setToBeRendered(true);
            // Laying out the shell makes the shown or hidden trim appear at once.
            window.getShell().layout(true);
        }
    }

    private static void hide(IWorkbenchWindow window) {
        MUIElement trim = getTrim(window);
        if (trim != null) {
            trim.setToBeRendered(false);
            window.getShell().layout(true);
        }
    }
    
    /**
     * False when the window has no trim with this id.
     */
    public static boolean isShowing(IWorkbenchWindow window) {
        MUIElement instance = getTrim(window);
        if (instance != null && instance.isToBeRendered()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Finds the trim by element id (this class's full name) within the window's model; returns
     * null when the window has none.
     */
    private static MUIElement getTrim(IWorkbenchWindow window) {
        String className = NotifyTrim.class.getName();
        MUIElement instance = window.getService(EModelService.class).find(className, window.getService(MWindow.class));
        return instance;
    }

    /**
     * Takes a fresh snapshot on each call, so two successive checks can differ if the list changes
     * in between.
     */
    private static boolean haveNotifications() {
        if (NotifyService.getInstance().getNotifications().length > 0) {
            return true;
        } else {
            return false;
        }
    }
}
