package com.lorrotor.yim.ui.base.internal.interaction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * The game of falling stones: a shell with the playground, the preview of the next stone and the
 * score, driven by a timer and the keyboard. 'S' starts, 'P' pauses, the arrows move, turn and
 * drop the stone, the space bar lets it fall to the bottom.
 */
public class Grgevf {

	/** 0 not started, 1 paused, 2 running, 3 game over. */
	public int state;

	private final Display display;
	private Shell shell;
	private Playground playground;
	private Preview preview;
	private Label scoreLabel;
	private StonesArea area;
	private int score;
	private int rows;
	private int delay;

	private final Runnable tick = new Runnable() {
		public void run() {
			if (state == 2 && !shell.isDisposed()) {
				area.stoneFall();
				paint();
				display.timerExec(delay, this);
			}
		}
	};

	private final Listener keys = new Listener() {
		public void handleEvent(Event event) {
			if (display.getActiveShell() == shell) {
				key(event);
			}
		}
	};

	public Grgevf(Display display) {
		this.display = display;
	}

	public void open() {
		shell = new Shell(display, SWT.DIALOG_TRIM);
		shell.setLayout(new GridLayout(2, false));
		area = new StonesArea(this);
		playground = new Playground(shell, this);
		playground.setLayoutData(new GridData(Playground.UI_SIZE.x, Playground.UI_SIZE.y));
		Composite side = new Composite(shell, SWT.NONE);
		side.setLayout(new GridLayout(1, false));
		side.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		preview = new Preview(side);
		preview.setLayoutData(new GridData(60, 60));
		scoreLabel = new Label(side, SWT.NONE);
		scoreLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		display.addFilter(SWT.KeyDown, keys);
		shell.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				display.removeFilter(SWT.KeyDown, keys);
				state = 0;
			}
		});
		paint();
		shell.pack();
		shell.open();
	}

	private void key(Event event) {
		char c = Character.toLowerCase(event.character);
		if (c == 's' && state != 2 && state != 1) {
			start();
		} else if (c == 'p' && (state == 1 || state == 2)) {
			state = state == 2 ? 1 : 2;
			if (state == 2) display.timerExec(delay, tick);
		} else if (state == 2) {
			if (event.keyCode == SWT.ARROW_LEFT) area.MoveLeft();
			else if (event.keyCode == SWT.ARROW_RIGHT) area.MoveRight();
			else if (event.keyCode == SWT.ARROW_UP) area.turnStoneRight();
			else if (event.keyCode == SWT.ARROW_DOWN) area.stoneFall();
			else if (c == ' ') area.stoneFallQuick();
			else if (c == 'n') area.cheatNextStone();
		}
		paint();
	}

	private void start() {
		area.reset();
		score = 0;
		rows = 0;
		delay = 800;
		state = 2;
		area.newStone();
		display.timerExec(delay, tick);
	}

	/**
	 * The next stone is on its way: the preview shows the one after it.
	 */
	public void newStone() {
		preview.setBoard(area.previewFallingStone());
	}

	public void gameover() {
		state = 3;
	}

	/**
	 * Rows were cleared: they score, and the stones fall faster.
	 */
	public void plus_reihe(int cleared) {
		rows += cleared;
		score += cleared * cleared * 100;
		delay = Math.max(100, 800 - rows * 20);
	}

	/**
	 * A stone came to rest touching as many blocks, floor or walls.
	 */
	public void stone_points(int contacts) {
		score += contacts;
	}

	public void paint() {
		if (shell == null || shell.isDisposed()) return;
		playground.setBoard(area.getBoard());
		playground.redraw();
		preview.redraw();
		scoreLabel.setText(score + " / " + rows); //$NON-NLS-1$
		scoreLabel.getParent().layout();
	}
}
