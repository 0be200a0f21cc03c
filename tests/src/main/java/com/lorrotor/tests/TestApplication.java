package com.lorrotor.tests;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.testing.ITestHarness;
import org.eclipse.ui.testing.TestableObject;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.lorrotor.tests.ui.UI;

/**
 * Runs the tests of this bundle inside the assembled runtime: starts the application named by
 * <code>-testApplication</code> (a workbench application; <code>none</code> runs without one) and,
 * once its workbench is up, runs every <code>*Test</code> class matching <code>-tests</code> (a
 * regular expression over class names, or the system property <code>lorrotor.tests</code>) with
 * JUnit 5 in the UI thread. The exit code is the number of failed tests, or the application's
 * restart if it asks for one before its workbench is up (a launcher after its self-update).
 * <code>-answer &lt;title&gt;=&lt;button&gt;</code> answers the dialog with that title with the
 * button, should the application open it while it starts, and prints the dialog's texts.
 */
public class TestApplication implements IApplication, ITestHarness {

	private TestableObject testable;
	private String filter = System.getProperty("lorrotor.tests", ".*");
	private long failures = -1;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		String application = "org.eclipse.ui.ide.workbench";
		for (int i = 0; i + 1 < args.length; i++) {
			if ("-testApplication".equals(args[i])) application = args[i + 1];
			if ("-tests".equals(args[i])) filter = args[i + 1];
			if ("-answer".equals(args[i])) answer(args[i + 1].split("="));
		}
		if ("none".equals(application)) {
			runAll();
		} else {
			testable = PlatformUI.getTestableObject();
			testable.setTestHarness(this);
			Object result = application(application).start(context);
			if (failures < 0 && IApplication.EXIT_RESTART.equals(result)) return result;
		}
		return Integer.valueOf((int) Math.min(failures, 100));
	}

	private static void answer(String[] answer) {
		Display.getDefault();
		UI.whenShellOpens(answer[0], shell -> {
			Stream<String> texts = Stream.concat(UI.all(shell, Label.class).stream().map(Label::getText), UI.all(shell, Text.class).stream().map(Text::getText));
			System.out.println("Answered " + answer[0] + " " + texts.map(String::trim).filter(text -> !text.isEmpty()).toList() + " with " + answer[1]);
			UI.click(UI.button(shell, answer[1]));
		});
	}

	private static IApplication application(String id) throws Exception {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getExtension(Platform.PI_RUNTIME, Platform.PT_APPLICATIONS, id).getConfigurationElements()) {
			for (IConfigurationElement run : element.getChildren("run")) {
				return (IApplication) run.createExecutableExtension("class");
			}
		}
		throw new IllegalArgumentException("No application " + id);
	}

	@Override
	public void runTests() {
		testable.testingStarting();
		testable.runTest(this::runAll);
		testable.testingFinished();
	}

	private void runAll() {
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		List<DiscoverySelector> selectors = new ArrayList<>();
		Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
		while (entries != null && entries.hasMoreElements()) {
			String name = entries.nextElement().getPath().replaceFirst("^/", "").replace(".class", "").replace('/', '.');
			if (name.matches(filter)) {
				try {
					selectors.add(selectClass(bundle.loadClass(name)));
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		Launcher launcher = LauncherFactory.create(LauncherConfig.builder().enableTestEngineAutoRegistration(false)
				.enableLauncherSessionListenerAutoRegistration(false).enableLauncherDiscoveryListenerAutoRegistration(false)
				.enablePostDiscoveryFilterAutoRegistration(false).enableTestExecutionListenerAutoRegistration(false)
				.addTestEngines(new JupiterTestEngine()).build());
		SummaryGeneratingListener summary = new SummaryGeneratingListener();
		launcher.execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors).build(), summary);
		TestExecutionSummary result = summary.getSummary();
		PrintWriter out = new PrintWriter(System.out, true);
		result.printFailuresTo(out, 30);
		result.printTo(out);
		failures = result.getTotalFailureCount() + (selectors.isEmpty() ? 1 : 0);
	}

	@Override
	public void stop() {
	}
}
