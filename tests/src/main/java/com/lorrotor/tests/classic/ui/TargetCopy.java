package com.lorrotor.tests.classic.ui;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.ui.IViewPart;

/**
 * A copy of the target Eclipse stand-in in a folder of its own, for the tests that install into
 * it, and what they look at.
 */
final class TargetCopy {

	private TargetCopy() {
	}

	/**
	 * @return the folder that holds the copy, below a new temporary folder
	 */
	static Path make() throws IOException {
		Path source = Paths.get(ClassicUI.target());
		Path result = Files.createTempDirectory("classic-target").resolve("eclipse");
		try (Stream<Path> files = Files.walk(source)) {
			for (Path each : (Iterable<Path>) files::iterator) {
				Files.copy(each, result.resolve(source.relativize(each).toString()));
			}
		}
		return result;
	}

	/**
	 * Deletes the temporary folder that holds the copy.
	 */
	static void delete(Path copy) throws IOException {
		if (copy == null || !Files.exists(copy.getParent())) return;
		try (Stream<Path> files = Files.walk(copy.getParent())) {
			for (Path each : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
				Files.delete(each);
			}
		}
	}

	/**
	 * @return the names of the features installed in the copy's features folder
	 */
	static List<String> features(Path copy) throws IOException {
		try (Stream<Path> files = Files.list(copy.resolve("features"))) {
			return files.map(each -> each.getFileName().toString()).sorted().collect(Collectors.toList());
		}
	}

	/**
	 * @return the view's own control
	 */
	static Composite control(IViewPart view) {
		return (Composite) view.getSite().getService(MPart.class).getWidget();
	}
}
