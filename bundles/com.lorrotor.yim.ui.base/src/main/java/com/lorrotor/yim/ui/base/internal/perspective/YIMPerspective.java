/*
 * Builds the initial page layout with the editor area hidden but still used as the anchor that
 * every folder is placed against. The components and profile views go to a left folder, the
 * edit-installation view to a bottom folder and the info panel to a top folder. A right
 * placeholder folder holds the feedback and my-place views until they are opened. Outside the
 * launcher a fixed toolbar view is added at the top; inside it, the four main views cannot be
 * closed. View and perspective shortcuts are added, and three views are made uncloseable in every
 * case.
 */
package com.lorrotor.yim.ui.base.internal.perspective;

import com.lorrotor.yim.core.util.PlatformUtil;
import com.lorrotor.yim.ui.base.internal.views.components.ComponentsView;
import com.lorrotor.yim.ui.base.internal.views.feedback.FeedbackView;
import com.lorrotor.yim.ui.base.internal.views.scenario.ProfileView;
import com.lorrotor.yim.ui.base.internal.views.template.EditInstallationView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IPlaceholderFolderLayout;
import org.eclipse.ui.IViewLayout;
import org.eclipse.ui.PlatformUI;

/**
 * Perspective of the installation manager; the editor area is hidden.
 *
 */
public class YIMPerspective implements IPerspectiveFactory {

	public static final String ID = "com.lorrotor.yim.ui.base.internal.perspective.YIMPerspective";



	public void createInitialLayout(final IPageLayout layout) {

		// The hidden editor area still takes space, so each ratio below divides whatever space it
		// keeps at that point.
		layout.setEditorAreaVisible(false);

		// Toolbar view only outside the launcher
		if (! PlatformUtil.getInstance().isLorrotorLauncher()) {
			// showTitle=false removes the title bar; a TOP ratio of 0.05 gives the toolbar 5% of
			// the height, above everything else.
			layout.addStandaloneView("com.lorrotor.yim.ui.base.internal.views.standalone.CustomToolbar", false, IPageLayout.TOP, 0.05f, IPageLayout.ID_EDITOR_AREA);
			layout.getViewLayout("com.lorrotor.yim.ui.base.internal.views.standalone.CustomToolbar").setMoveable(false);
			layout.getViewLayout("com.lorrotor.yim.ui.base.internal.views.standalone.CustomToolbar").setCloseable(false);
		}

		// For LEFT the new folder gets the ratio: 30% of the width, with 70% left to the editor
		// area.
		final IFolderLayout left = layout.createFolder("left", IPageLayout.LEFT, 0.30f, IPageLayout.ID_EDITOR_AREA);
		left.addView(ComponentsView.class.getName());
		left.addView(ProfileView.class.getName());

		// Search + customize:
		final IFolderLayout rightBottom = layout.createFolder("bottomRight", IPageLayout.BOTTOM, 0.48f, IPageLayout.ID_EDITOR_AREA);
		rightBottom.addView(EditInstallationView.class.getName());
		// Created after the bottom split, so its 75% is taken from the upper 48% that the editor
		// area kept.
		final IFolderLayout rightTop = layout.createFolder("middleTop", IPageLayout.TOP, 0.75f, IPageLayout.ID_EDITOR_AREA);
		rightTop.addView("com.lorrotor.yim.ui.base.internal.views.search.InfoPanel");


		// Views opened on demand, at the right
		final IPlaceholderFolderLayout fast = layout.createPlaceholderFolder("fast", IPageLayout.RIGHT, 0.8f, IPageLayout.ID_EDITOR_AREA);
		fast.addPlaceholder(FeedbackView.class.getName());
		fast.addPlaceholder("com.lorrotor.yim.ui.base.internal.places.views.myplace.MyPlaceView");

		addViewShortcuts(layout);

		addPerspectiveShortcuts(layout);

		// Repeats the launcher check because the main views must exist in the layout before they
		// can be locked.
		if (PlatformUtil.getInstance().isLorrotorLauncher()) {
			final String[] viewIds = new String[] {
				ComponentsView.class.getName(),
				ProfileView.class.getName(),
				"com.lorrotor.yim.ui.base.internal.views.search.InfoPanel",
				EditInstallationView.class.getName()
			};
			makeNotCloseable(layout, viewIds);
		}

		// Applies in every mode, so the edit-installation view is locked twice in the launcher,
		// which has no further effect.
		makeNotCloseable(layout, EditInstallationView.class.getName(), "com.lorrotor.yim.ui.base.internal.places.views.myplace.MyPlaceView",
			FeedbackView.class.getName());

	}

	// Helper to make not closeable
	private void makeNotCloseable(IPageLayout layout, String...viewIds) {
		for (int i = 0; i < viewIds.length; i++) {
			IViewLayout candidate = layout.getViewLayout(viewIds[i]);
			// Ids without a view layout are skipped instead of failing.
			if (candidate != null) {
				candidate.setCloseable(false);
			}
		}
	}

	/**
	 * Adds some views to the "show views" menu.
	 */
	private void addViewShortcuts(IPageLayout layout) {
		layout.addShowViewShortcut(EditInstallationView.class.getName());
		layout.addShowViewShortcut(ComponentsView.class.getName());
		layout.addShowViewShortcut(ProfileView.class.getName());
		layout.addShowViewShortcut("com.lorrotor.yim.ui.base.internal.views.search.InfoPanel");
	}

	private void addPerspectiveShortcuts(final IPageLayout layout) {
		IPerspectiveRegistry reg = PlatformUI.getWorkbench().getPerspectiveRegistry();
		// Adds only the workbench's default perspective to the perspective switcher.
		layout.addPerspectiveShortcut(reg.getDefaultPerspective());
	}
}
