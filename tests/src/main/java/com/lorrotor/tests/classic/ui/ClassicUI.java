package com.lorrotor.tests.classic.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.target.TargetAnalyzer;
import com.lorrotor.yim.ui.YIMUI;

/**
 * The classic install manager's window, and the install medium and target Eclipse that the classic
 * stand-ins built (stubs/classic/target).
 */
final class ClassicUI {

	private ClassicUI() {
	}

	/**
	 * @return the folder of the classic stand-ins, beside the runtime the tests run in
	 */
	static File stubs() {
		File install = new File(Platform.getInstallLocation().getURL().getFile());
		return new File(install, "../../../stubs/classic/target");
	}

	/**
	 * @return the install medium: the platform folder below dist
	 */
	static String medium() {
		File[] platforms = new File(stubs(), "medium/dist").listFiles();
		return platforms[0].getAbsolutePath();
	}

	static String target() {
		return new File(stubs(), "eclipse").getAbsolutePath();
	}

	/**
	 * Uses the stand-in medium as Install > Select Install Medium does.
	 */
	static void useMedium() {
		OperationManager.getInstance().setUseIncludedDist(false);
		assertTrue(OperationManager.getInstance().setInstallMedium(medium()).isOK());
	}

	static IWorkbenchWindow window() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}

	static IWorkbenchPage page() {
		return window().getActivePage();
	}

	static <T extends IViewPart> T view(Class<T> type) throws PartInitException {
		return type.cast(page().showView(type.getName()));
	}

	static IPreferenceStore uiPrefs() {
		return YIMUI.getDefault().getPreferenceStore();
	}

	/**
	 * Puts back the settings the tests change: the included distribution, which the window and the
	 * views show again, no target, an empty schedule.
	 */
	static void reset() {
		// back to the included distribution as Select Install Medium does, so the views follow
		OperationManager.getInstance().setUseIncludedDist(true);
		for (String key : new String[] { "INSTALL_MEDIUM", "INSTALL_MEDIUM_ID", "USE_INCLUDED_DIST", "TARGET_SITE", "SUBSCRIPTION_USER", "SUBSCRIPTION_PASSWORD_ENC", "NETWORK_COMMUNICATION_PERMITTED" }) {
			YimPlugin.getDefault().getPluginPreferences().setToDefault(key);
		}
		OperationManager.getInstance().notifyMediumListeners();
		OperationManager.getInstance().clearSchedule();
		TargetAnalyzer.getInstance().invalidate();
		UI.waitForJobs();
	}
}
