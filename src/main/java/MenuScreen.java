/*
 * Opens, lays out, paints and drives a set of modal dialog panels, each chosen by a negative mode
 * code, that show game information and let the player pick options with the keys. open resets the
 * shared static state, prepares the shared buttons and per-mode resources, sets a default size in
 * dims and then calls the mode's draw routine with a null Graphics as a measuring pass that can
 * widen the panel. paint draws the frame and optional title, then calls the same draw routine with
 * a real Graphics in painting mode. handleKeys moves focus between rows and the cursor within a
 * row, bounded by getOptionCount, and turns a confirmed selection into result and sometimes
 * chosenLevel. A selection is acted on only after a key has set busy and a paint has then set
 * confirmed, and hasResult reports whether an outcome has been stored since open.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen implements GameTables {
	/**
	 * Outcome code stored by handleKeys, -1 meaning none yet; the modes here produce 0, 1 or 2,
	 * and open clears it back to -1.
	 */
	public static int result;
	/**
	 * Value stored together with result 1: the card page in mode -9, the counter value in modes -6
	 * and -2, and 1 to 3 in mode -5; -1 after open.
	 */
	public static int chosenLevel;
	/**
	 * Set by paint once busy is true and cleared only by open, so the first selection after open
	 * is acted on no earlier than the handleKeys call after the next paint.
	 */
	private static boolean confirmed;
	/**
	 * Set when select is pressed; while true, focus and cursor keys are ignored. Branches that
	 * only move focus clear it again, while branches that produce a result leave it set.
	 */
	private static boolean busy;
	/**
	 * Set by open; paint and handleKeys return at once while it is false.
	 */
	static boolean active;
	/**
	 * Dialog code from -15 to -1 chosen by open; every switch in the class dispatches on it.
	 */
	private static byte mode;
	/**
	 * Selected index for each focusable row, indexed by focus; null for modes without selectable
	 * rows, which turns off cursor movement in handleKeys.
	 */
	private static int[] cursors;
	/**
	 * Row that left and right act on; -1 means no row, and the next key press then only restores
	 * row 0.
	 */
	private static int focus;
	/**
	 * Panel size read by paint: index 2 is the width and index 3 the height.
	 */
	private static int[] dims;
	/**
	 * Optional heading; when non-null, paint draws it with a divider and shrinks the content area
	 * below it.
	 */
	private static String title;
	/**
	 * Text for modes -8 and -13; open clears it, mode -8 copies GameState.notice into it, and mode
	 * -13 wraps whatever it holds when painting.
	 */
	public static String message;
	/**
	 * Shared button for modes -14, -13 and -7; created once and reset on later opens unless
	 * resource 0 had to be loaded again.
	 */
	private static Button primaryButton;
	/**
	 * Shared button for modes -15, -3 and -1, with the same lifetime rules as primaryButton.
	 */
	private static Button backButton;
	/**
	 * Three buttons for mode -7, rendered on top of each other at the same row centre by
	 * drawNewCard.
	 */
	private static Button[] rowButtons;
	/**
	 * Set true by open; gates handleKeys and picks the enabled look for option chips and counter
	 * arrows.
	 */
	static boolean enabled;
	/**
	 * Card index read by mode -7 for its kind, badge and label, so it has to be set before open.
	 */
	public static int itemIndex;
	/**
	 * Label position relative to the row centre, copied from Button.metrics in open for mode -7
	 * and used by drawNewCard.
	 */
	private static int labelOffsetX;
	private static int labelOffsetY;
	/**
	 * True when mode -9 was opened with GameState.mustTrade; the dialog then offers one option
	 * instead of two.
	 */
	private static boolean singleChoice;
	/**
	 * Card sets for mode -9: one row per page, and the first three entries of a row are the cards
	 * shown.
	 */
	public static int choices[][];
	/**
	 * Buttons 0..2 take card-kind frames and 3..5 badge frames, kept in step with the current page
	 * by setCardsAt.
	 */
	private static Button[] optionButtons;
	/**
	 * Objective indices shown by mode -11, each looked up through Labels.textIds.
	 */
	private static int[] listItems;
	/**
	 * Centre x of the separator in mode -12, computed in the measuring pass and reused when
	 * painting.
	 */
	private static int lastX;

	/**
	 * Starts the dialog for newMode: resets shared state, makes sure the shared buttons exist,
	 * then per mode sets a default size and texts and runs the mode's draw routine with a null
	 * Graphics to measure the width it needs.
	 */
	public static final void open(byte newMode) {
		mode = newMode;
		MenuScreen.enabled = true;
		focus = 0;
		cursors = null;
		title = null;
		result = -1;
		chosenLevel = -1;
		message = null;
		confirmed = false;
		busy = false;
		active = true;
		if (dims == null)
			dims = new int[4];
		// Loading resource 0 drops both shared buttons, so they are rebuilt against the fresh
		// resource instead of being reset.
		if (!Game.isResourceLoaded(0, 0)) {
			Game.loadResource(0, 0);
			primaryButton = null;
			backButton = null;
		}
		if (primaryButton == null) {
			primaryButton = new Button(0, 0);
			primaryButton.setState(9, false);
		} else
			primaryButton.reset();
		if (backButton == null) {
			backButton = new Button(0, 0);
			backButton.setState(10, true);
		} else
			backButton.reset();
		// control receives the width reported by the measuring pass; routines that only paint
		// return -1 here, which leaves the default width.
		int control = 0;
		int centerX = Game.centerX;
		int centerY = Game.centerY;
		int width = 0;
		switch (mode) {
		case -15:
			dims[2] = 210;
			dims[3] = 40;
			width = dims[2];
			// drawSaving returns -1 without Graphics, so this panel keeps its 210 px width.
			control = drawSaving(null, centerX, centerY, width, dims[3], 1);
			break;
		case -14:
			// Sprites are loaded lazily and shared with mode -3.
			if (Assets.iconSprite == null)
				Assets.iconSprite = new Sprite(Game.loadImage(570491287));
			if (Assets.frameSprite == null)
				Assets.frameSprite = new Sprite(Game.loadImage(570491345));
			dims[2] = 210;
			dims[3] = 118;
			width = dims[2];
			// The measured width covers the heading, every wrapped body line and the card row.
			control = drawGameOver(null, centerX, centerY, width, dims[3], 1);
			break;
		case -13:
			dims[2] = 210;
			dims[3] = 50;
			cursors = new int[1];
			cursors[0] = 0;
			focus = 0;
			width = dims[2];
			// drawEliminated returns 0 or -1 here, never a width, so the panel stays 210 px wide.
			control = drawEliminated(null, centerX, centerY, width, dims[3]);
			break;
		case -12:
			// Once GameState.openingDone is set, the title names the owner of the target unit: the
			// owner's ids value picks one of six texts, which is formatted into a template.
			if (GameState.getInstance().openingDone) {
				int textId = -1;
				int team = GameState.getInstance().entities.items[Game.targetUnit].owner;
				int teamColor;
				if ((teamColor = GameState.getInstance().ids[team]) == 5)
					textId = 570360129;
				else if (teamColor == 2)
					textId = 570360337;
				else if (teamColor == 0)
					textId = 570360310;
				else if (teamColor == 1)
					textId = 570360436;
				else if (teamColor == 4)
					textId = 570360354;
				else if (teamColor == 3)
					textId = 570360177;
				String string = Game.text(570360358);
				String[] strings = { Game.text(textId) };
				title = Game.format(string, strings).toUpperCase();
			} else
				title = Game.text(570360268).toUpperCase();
			dims[2] = 180;
			dims[3] = 90;
			// The panel is always at least as wide as the title.
			dims[2] = Math.max(dims[2], Game.font.textWidth(title));
			cursors = new int[1];
			cursors[0] = 0;
			width = dims[2];
			control = drawBattleResult(null, centerX, centerY, width, 0, 0, 1);
			break;
		case -11:
			title = Game.text(570360454).toUpperCase();
			// Height is 36 px plus 26 px per objective, matching the 26 px row step in
			// drawListEntries; three objectives give 36 + 78 = 114.
			listItems = GameState.getInstance().objectives;
			dims[2] = 180;
			dims[3] = 36 + listItems.length * 26;
			dims[2] = Math.max(dims[2], Game.font.textWidth(title));
			width = dims[2];
			// drawListEntries returns dims[2] when measuring, so the panel ends 10 px wider,
			// capped at the screen width.
			control = drawListEntries(null, centerX, centerY, width, 1);
			break;
		case -10:
			dims[2] = 210;
			dims[3] = 186;
			boolean bool = Flags.isSet(Game.currentMember, 2);
			boolean bool4 = Flags.isSet(Game.currentMember, 4);
			boolean bool5 = Flags.isSet(Game.currentMember, 5);
			boolean bool0 = Flags.isSet(Game.currentMember, 0);
			boolean bool1 = Flags.isSet(Game.currentMember, 1);
			boolean bool3 = Flags.isSet(Game.currentMember, 3);
			// Any one of the six flags shows the flags row. When the row or the trade row is
			// absent, 36 px is taken off the 186 px height for each.
			bool = bool | bool4 | bool5 | bool1 | bool0 | bool3;
			boolean traded = GameState.getInstance().traded;
			if (!bool)
				dims[3] -= 36;
			if (!traded)
				dims[3] -= 36;
			cursors = new int[1];
			cursors[0] = 0;
			width = dims[2];
			control = drawStats(null, centerX, centerY, width, 0, 0, 1);
			break;
		case -9:
			// mustTrade decides both the title and whether only one option is offered.
			boolean locked = GameState.getInstance().mustTrade;
			if (locked)
				title = Game.text(570360186).toUpperCase();
			else
				title = Game.text(570360320).toUpperCase();
			singleChoice = locked;
			dims[2] = 210;
			dims[3] = 173;
			dims[2] = Math.max(dims[2], Game.font.textWidth(title));
			// drawCardGrid reads page 0 during the measuring pass below.
			choices = Game.tradeableSets(Game.currentMember);
			optionButtons = new Button[6];
			// Row 0 is the page cursor and row 1 the option cursor; with one option the option
			// cursor starts at 0, otherwise at 1.
			cursors = new int[2];
			cursors[0] = 0;
			if (singleChoice)
				cursors[1] = 0;
			else
				cursors[1] = 1;
			// Option buttons 0..2 use resource 16 and 3..5 resource 17; each resource is loaded
			// only if not already present.
			if (!Game.isResourceLoaded(16, 0))
				Game.loadResource(16, 0);
			optionButtons[0] = new Button(16, 0);
			optionButtons[1] = new Button(16, 0);
			optionButtons[2] = new Button(16, 0);
			if (!Game.isResourceLoaded(17, 0))
				Game.loadResource(17, 0);
			optionButtons[3] = new Button(17, 0);
			optionButtons[4] = new Button(17, 0);
			optionButtons[5] = new Button(17, 0);
			// Fill the option buttons for page 0 before measuring.
			setCardsAt(0);
			// 9 px extra width when there is more than one page, the same condition under which
			// drawCardGrid draws the paging arrows.
			if (choices.length > 1)
				dims[2] += 9;
			width = dims[2];
			control = drawCardGrid(null, centerX, centerY, width, 0, 0, 1);
			break;
		case -8:
			dims[2] = 210;
			dims[3] = 50;
			// Mode -8 shows GameState.notice as one centred line.
			message = GameState.getInstance().notice;
			width = dims[2];
			control = drawMessage(null, centerX, centerY, width, dims[3]);
			break;
		case -7:
			title = Game.text(570360380).toUpperCase();
			dims[2] = 180;
			dims[3] = 172;
			dims[2] = Math.max(dims[2], Game.font.textWidth(title));
			cursors = new int[1];
			cursors[0] = 0;
			focus = 0;
			if (!Game.isResourceLoaded(17, 0))
				Game.loadResource(17, 0);
			// Drawn stacked by drawNewCard: row 0 at state 4, row 1 at a state picked by card
			// kind, row 2 at badge + 5.
			rowButtons = new Button[3];
			rowButtons[0] = new Button(17, 0);
			rowButtons[0].setState(4, false);
			rowButtons[1] = new Button(17, 0);
			rowButtons[1].setState(0, false);
			rowButtons[2] = new Button(17, 0);
			rowButtons[2].setState(47, false);
			labelOffsetX = 0;
			labelOffsetY = 0;
			rowButtons[1].measure();
			// Button.metrics is shared scratch that measure() fills. The offsets must be copied
			// now, before the setState calls below change rowButtons[1].
			labelOffsetX = Button.metrics[2];
			labelOffsetY = Button.metrics[1];
			// Kinds 0, 2 and 1 map to states 1, 2 and 3; any other kind leaves row 1 in state 0
			// from above.
			int kindF = Game.kindOf(itemIndex);
			int badge = Game.badgeOf(itemIndex);
			if (kindF == 0)
				rowButtons[1].setState(1, false);
			else if (kindF == 2)
				rowButtons[1].setState(2, false);
			else if (kindF == 1)
				rowButtons[1].setState(3, false);
			rowButtons[2].setState(badge + 5, false);
			width = dims[2];
			// drawNewCard returns dims[2] when measuring, so this panel also grows by 10 px.
			control = drawNewCard(null, centerX, centerY, width, dims[3], 1);
			break;
		case -6:
			title = Game.text(570360280);
			dims[2] = 180;
			dims[3] = 120;
			dims[2] = Math.max(dims[2], Game.font.textWidth(title));
			// Both rows start at 1: the counter at its lowest allowed value and the option row on
			// its second option.
			cursors = new int[2];
			cursors[0] = 1;
			cursors[1] = 1;
			width = dims[2];
			control = drawPairChoice(null, centerX, centerY, width, dims[3], 0, 0, 1);
			break;
		case -5:
			title = Game.text(570360280).toUpperCase();
			dims[2] = 180;
			dims[3] = 65;
			dims[2] = Math.max(dims[2], Game.font.textWidth(title));
			cursors = new int[1];
			// Up to three options, one fewer than the level's count. The default cursor is the
			// last option.
			int optionCount = Math.min(Game.unitOf(Game.sourceUnit).remaining - 1,
					3);
			cursors[0] = optionCount - 1;
			width = dims[2];
			control = drawSimpleChoice(null, centerX, centerY, width, 0, 0, 1);
			break;
		case -4:
			title = Game.text(570360412).toUpperCase();
			dims[2] = 180;
			dims[3] = 90;
			dims[2] = Math.max(dims[2], Game.font.textWidth(title));
			cursors = new int[1];
			// Default option is index 1, which handleKeys turns into result 1; index 0 gives
			// result 2.
			cursors[0] = 1;
			width = dims[2];
			control = drawBattle(null, centerX, centerY, width, 0, 0, 1);
			break;
		case -3:
			if (Assets.iconSprite == null)
				Assets.iconSprite = new Sprite(Game.loadImage(570491287));
			if (Assets.frameSprite == null)
				Assets.frameSprite = new Sprite(Game.loadImage(570491345));
			dims[2] = 210;
			dims[3] = 118;
			width = dims[2];
			// drawComputerTurn returns -1, so the width stays 210 px.
			control = drawComputerTurn(null, centerX, centerY, width, dims[3]);
			break;
		case -2:
			title = Game.text(570360280).toUpperCase();
			dims[2] = 184;
			dims[3] = 110;
			dims[2] = Math.max(dims[2], Game.font.textWidth(title));
			// Same start as mode -6: counter at 1, option row on index 1.
			cursors = new int[2];
			cursors[0] = 1;
			cursors[1] = 1;
			width = dims[2];
			control = drawPlacement(null, centerX, centerY, width, dims[3], 0, 0, 1);
			break;
		case -1:
			dims[2] = 210;
			dims[3] = 98;
			width = dims[2];
			// drawInfoPanel returns -1 without Graphics, leaving 210 px.
			control = drawInfoPanel(null, centerX, centerY, width, dims[3]);
			break;
		}
		// A 10 px margin is added to the measured width, capped at the screen width, and the
		// result only ever widens the panel. For example a measured 230 becomes 240 and replaces
		// 210, while a -1 from a paint-only routine becomes 9 and is ignored.
		control += 6;
		control += 4;
		if (control > Game.screenWidth)
			control = Game.screenWidth;
		if (control > width)
			dims[2] = control;
	}

	/**
	 * Draws the active dialog centred on centerX, centerY: the frame, a 3 px inset, the optional
	 * title, then the mode's draw routine in painting mode, whose value is returned.
	 */
	public static final int paint(Graphics g, int centerX, int centerY, int layer) {
		int buttonResult = -1;
		if (!active)
			return -1;
		int width = dims[2];
		int height = dims[3];
		// Top-left corner from the centre; a 210 px panel centred at x 120 starts at x 15.
		int x = centerX - (width >> 1);
		int y = centerY - (height >> 1);
		int top = y;
		// Each Graphics null check lets the same code run as a layout pass without drawing.
		if (g != null)
			Game.drawFrame(g, x, y, width, height);
		x += 3;
		// Content starts 2 px down under a title and 3 px down otherwise.
		y += title != null ? 2 : 3;
		width -= 6;
		height -= 6;
		if (title != null) {
			if (g != null)
				Game.font.drawText(g, title, x + (width >> 1), y,
						17);
			// Title block: one font height, a 2 px gap, then two 1 px divider lines.
			y += Game.font.getHeight();
			y += 2;
			if (g != null) {
				g.setColor(7105114);
				g.drawLine(x, y, x + width, y);
			}
			y++;
			if (g != null) {
				g.setColor(0);
				g.drawLine(x, y, x + width, y);
			}
			y++;
			// Subtract what the title used beyond the 3 px inset: with a 12 px font, y moved from
			// top to top + 18, so height drops by another 15.
			height -= y - (top + 3);
		}
		switch (mode) {
		case -15:
			buttonResult = drawSaving(g, x, y, width, height, 0);
			break;
		case -14:
			buttonResult = drawGameOver(g, x, y, width, height, 0);
			break;
		case -13:
			buttonResult = drawEliminated(g, x, y, width, height);
			break;
		case -12:
			// Painting calls pass -1 for the pointer and 0 as selectionMode, so option rows only
			// draw and return -1.
			buttonResult = drawBattleResult(g, x, y, width, -1, -1, 0);
			break;
		case -11:
			buttonResult = drawListEntries(g, x, y, width, 0);
			break;
		case -10:
			buttonResult = drawStats(g, x, y, width, -1, -1, 0);
			break;
		case -9:
			buttonResult = drawCardGrid(g, x, y, width, -1, -1, 0);
			break;
		case -8:
			buttonResult = drawMessage(g, x, y, width, height);
			break;
		case -7:
			buttonResult = drawNewCard(g, x, y, width, height, 0);
			break;
		case -6:
			buttonResult = drawPairChoice(g, x, y, width, height, -1,
					-1, 0);
			break;
		case -5:
			buttonResult = drawSimpleChoice(g, x, y, width, -1, -1, 0);
			break;
		case -4:
			buttonResult = drawBattle(g, x, y, width, -1, -1, 0);
			break;
		case -3:
			buttonResult = drawComputerTurn(g, x, y, width, height);
			break;
		case -2:
			buttonResult = drawPlacement(g, x, y, width, height, -1,
					-1, 0);
			break;
		case -1:
			buttonResult = drawInfoPanel(g, x, y, width, height);
			break;
		}
		// Second half of the select handshake: a paint after handleKeys set busy marks the
		// selection confirmed for the next handleKeys call.
		if (busy && !confirmed)
			confirmed = true;
		return buttonResult;
	}

	/**
	 * Reads the keys once, moves focus and cursors, then applies the mode's confirmation rules and
	 * stores any outcome in result.
	 */
	public static final void handleKeys(int frame) {
		if (!active)
			return;
		if (!MenuScreen.enabled)
			return;
		int control = -1;
		boolean up = Game.isKeyDown(256);
		boolean down = Game.isKeyDown(128);
		boolean left = Game.isKeyDown(64);
		boolean right = Game.isKeyDown(32);
		// select is true on either of two key codes, checked as presses, while the directions are
		// checked as held.
		boolean select = Game.isKeyPressed(16) | Game.isKeyPressed(4194304);
		boolean cycleSlot = false;
		// In modes -9, -6 and -2, left and right on row 0 also step Game's selection, besides the
		// cursor change below.
		switch (mode) {
		case -9:
			cycleSlot = focus == 0;
			break;
		case -6:
			cycleSlot = focus == 0;
			break;
		case -2:
			cycleSlot = focus == 0;
			break;
		}
		if (cycleSlot) {
			if (left)
				Game.selectPrev();
			else if (right)
				Game.selectNext();
		}
		// Pressing select starts the handshake: busy blocks cursor movement from here on and
		// Game.confirmAction is told straight away.
		if (select) {
			busy = true;
			Game.confirmAction();
		}
		// Cursor movement happens before the mode switch below, so mode -9 refreshes its cards
		// with the page already changed.
		if (cursors != null && !busy) {
			if (focus == -1) {
				if (up || down || left || right || select)
					focus = 0;
			} else {
				// Up and down move between rows within 0 to cursors.length - 1 and never wrap.
				if (up) {
					if (focus > 0)
						focus--;
				} else if (down) {
					if (focus < cursors.length - 1)
						focus++;
				}
				if (left) {
					// getOptionCount with bound 0 gives the lowest allowed cursor value and with
					// bound 1 the exclusive upper limit. For example in mode -6 row 0 ranges from
					// 1 to GameState.movable, and a limit of 0 stops all movement.
					if (cursors[focus] > getOptionCount(focus, 0))
						cursors[focus]--;
				} else if (right) {
					if (cursors[focus] < getOptionCount(focus, 1) - 1)
						cursors[focus]++;
				}
			}
		}
		// This local shadows the field: it is 1 only when a select is pending and a paint has run
		// since. Because the field is cleared only by open, a later select after the first
		// confirmation is acted on in the same call that sets busy.
		int confirmed = (busy && MenuScreen.confirmed) ? 1 : 0;
		switch (mode) {
		// Modes -15, -3 and -1 only animate the back button and never produce a result from keys.
		case -15:
			backButton.update(100);
			control = -1;
			break;
		// On confirmation the button is released unless it already reports pressed; once it
		// reports pressed, result becomes 0.
		case -14:
			control = -1;
			primaryButton.update(100);
			if (confirmed != 0) {
				if (!primaryButton.isPressed())
					primaryButton.release();
				busy = false;
			}
			if (primaryButton.isPressed())
				control = 0;
			break;
		case -13:
			control = -1;
			primaryButton.update(100);
			if (confirmed != 0) {
				if (!primaryButton.isPressed())
					primaryButton.release();
				busy = false;
			}
			if (primaryButton.isPressed())
				control = 0;
			break;
		// One option at index 0: confirming it gives result 1, while at any other focus the press
		// only returns to row 0.
		case -12:
			control = -1;
			if (confirmed != 0) {
				if (focus != 0) {
					busy = false;
					focus = 0;
				} else if (cursors[0] == 0)
					control = 1;
			}
			break;
		// Any confirmation gives result 2.
		case -11:
			control = -1;
			if (confirmed != 0)
				control = 2;
			break;
		case -10:
			control = -1;
			if (confirmed != 0) {
				if (focus != 0) {
					busy = false;
					focus = 0;
				} else if (cursors[0] == 0)
					control = 1;
			}
			break;
		// Left or right reapplies the current page to the option buttons, even when focus is on
		// row 1 and the page did not change.
		case -9:
			if (left || right)
				setCardsAt(cursors[0]);
			control = -1;
			// First confirmation moves from the page row to the option row. With one option, index
			// 0 stores the page in chosenLevel with result 1; with two, index 0 gives result 2 and
			// index 1 stores the page with result 1, so page 2 gives chosenLevel 2.
			if (confirmed != 0) {
				if (focus == 0) {
					busy = false;
					focus = 1;
					if (singleChoice)
						cursors[1] = 0;
				} else if (focus == 1) {
					if (singleChoice) {
						if (cursors[1] == 0) {
							chosenLevel = cursors[0];
							control = 1;
						}
					} else if (cursors[1] == 0)
						control = 2;
					else if (cursors[1] == 1) {
						chosenLevel = cursors[0];
						control = 1;
					}
				} else {
					busy = false;
					focus = 0;
				}
			}
			break;
		case -8:
			control = -1;
			if (confirmed != 0)
				control = 2;
			break;
		// rowButtons 0 and 1 animate on every call; primaryButton starts animating only once
		// rowButtons[0] reports pressed, and result 0 follows when primaryButton does too.
		case -7:
			control = -1;
			rowButtons[0].update(100);
			rowButtons[1].update(100);
			// A confirmation releases rowButtons[0] first; only when that one already reports
			// pressed does it release primaryButton.
			if (confirmed != 0) {
				if (!rowButtons[0].isPressed())
					rowButtons[0].release();
				else if (!primaryButton.isPressed())
					primaryButton.release();
				busy = false;
			}
			if (rowButtons[0].isPressed()) {
				primaryButton.update(100);
				if (primaryButton.isPressed())
					control = 0;
			}
			break;
		// Row 0 is the counter; the first confirmation moves to the option row, where index 0
		// gives result 2 and index 1 stores the counter in chosenLevel with result 1, so counter 3
		// gives chosenLevel 3.
		case -6:
			control = -1;
			if (confirmed != 0) {
				if (focus == 0) {
					busy = false;
					focus = 1;
				} else if (focus == 1) {
					if (cursors[focus] == 0)
						control = 2;
					else if (cursors[focus] == 1) {
						chosenLevel = cursors[0];
						control = 1;
					}
				} else {
					busy = false;
					focus = 0;
				}
			}
			break;
		// The option index maps to chosenLevel index + 1, always with result 1; cursor 2 gives
		// chosenLevel 3.
		case -5:
			control = -1;
			if (confirmed != 0) {
				if (focus != 0) {
					busy = false;
					focus = 0;
				} else if (focus == 0) {
					if (cursors[focus] == 0) {
						chosenLevel = 1;
						control = 1;
					} else if (cursors[focus] == 1) {
						chosenLevel = 2;
						control = 1;
					} else if (cursors[focus] == 2) {
						chosenLevel = 3;
						control = 1;
					}
				}
			}
			break;
		// Two options: index 0 gives result 2 and index 1 result 1, without a chosenLevel.
		case -4:
			control = -1;
			if (confirmed != 0) {
				if (focus != 0) {
					busy = false;
					focus = 0;
				} else if (focus == 0) {
					if (cursors[focus] == 0)
						control = 2;
					else if (cursors[focus] == 1)
						control = 1;
				}
			}
			break;
		case -3:
			backButton.update(100);
			control = -1;
			break;
		// Same two-row flow as mode -6, with the counter bounded by getOptionCount's
		// state-dependent limit.
		case -2:
			control = -1;
			if (confirmed != 0) {
				if (focus == 0) {
					busy = false;
					focus = 1;
				} else if (focus == 1) {
					if (cursors[focus] == 0)
						control = 2;
					else if (cursors[focus] == 1) {
						chosenLevel = cursors[0];
						control = 1;
					}
				} else {
					busy = false;
					focus = 0;
				}
			}
			break;
		case -1:
			backButton.update(100);
			control = -1;
			break;
		}
		// A -1 never overwrites a stored result, so it survives later calls that produce nothing.
		if (control != -1)
			result = control;
	}

	/**
	 * Lays out a row of equal-width chips, one per option, each as wide as the widest label plus
	 * 20 px. In measuring mode (selectionMode 1) it returns the larger of the row width and width;
	 * otherwise it returns -1.
	 */
	private static int drawOptionRow(Graphics g, int x, int y, int width,
			int height, int gap, int offset, String[] options,
			boolean bool, int selectedIndex, int pointerX, int pointerY,
			int selectionMode) {
		int total = 0;
		int itemCount = options.length;
		int maxItemWidth = 0;
		for (int i = 0; i < itemCount; i++)
			maxItemWidth = Math.max(maxItemWidth,
					Game.smallFont.textWidth(options[i]));
		maxItemWidth += 20;
		int itemWidth = maxItemWidth;
		// The row is centred on the screen, not on x. Labels of 40 and 30 px give 60 px chips;
		// with a 3 px gap the row spans 123 px and starts at centerX - 61.
		int itemX = Game.centerX
				- (itemWidth * itemCount + gap * (itemCount - 1) >> 1);
		for (byte b = 0; b < itemCount; b++) {
			// Nothing is drawn or counted when gap is 0 or less; every caller here passes a
			// positive gap.
			if (gap > 0) {
				if (enabled)
					Game.drawChoiceChip(g, itemX, y, itemWidth, height,
							options[b], selectedIndex == b, true);
				else
					Game.drawChoiceChip(g, itemX, y, itemWidth, height,
							options[b], selectedIndex == b, false);
				itemX += itemWidth + gap;
				// total includes a trailing gap, so the example row measures 126 px.
				total += itemWidth + gap;
			}
		}
		if (selectionMode == 1)
			return Math.max(total, width);
		return -1;
	}

	/**
	 * Draws a number counter: arrows 49 px either side of the screen centre, a 40 px tab behind
	 * the number and the value centred on the tab; it always returns -1.
	 */
	private static byte drawCounter(Graphics g, int y, int counter,
			boolean bool, int pointerX, int pointerY) {
		int left = Game.centerX - 40 - 9;
		int right = Game.centerX + 40 + 9;
		// Arrows appear only while enabled; the tab and number are drawn either way, the tab
		// highlighted when bool is true.
		if (enabled && g != null) {
			Game.drawArrow(g, 0, left, y, 20, true, pointerX, pointerY);
			Game.drawArrow(g, 3, right, y, 24, true, pointerX, pointerY);
		}
		if (g != null)
			Game.drawTab(g, Game.centerX - 20, y - 2, 40, 19, bool);
		// The text centre sits half the tallest of the font and the two arrow sprite heights below
		// y.
		int textY = y
				+ (Math.max(
						Math.max(Game.font.getHeight(), Assets.spriteRects[0][3]),
						Assets.spriteRects[3][3]) >> 1);
		String string = "" + counter;
		if (g != null)
			Game.smallFont.drawText(g, string, Game.centerX, textY, 3);
		return -1;
	}

	/**
	 * Stacks a heading, a wrapped body and the back button, each centred on the screen. Without
	 * Graphics it returns -1 before any layout, so it never reports a width.
	 */
	private static final byte drawInfoPanel(Graphics g, int x, int y,
			int panelWidth, int panelHeight) {
		if (g == null)
			return -1;
		int y1 = y;
		y += 12;
		if (g != null)
			Game.smallFont.drawText(g, Game.text(570360117), Game.centerX, y,
					17);
		y += Game.smallFont.getHeight();
		y += 8;
		// Body lines wrap at screen width minus 118 px; wrapped[1] and wrapped[2] hold per-line
		// values paired by index, passed with wrapped[0] and the panel bounds to drawWrapped.
		char[][] wrapped = Game.font.wrap(Game.text(570360448),
				Game.screenWidth - 118);
		for (int i = 0; i < wrapped[1].length; i++) {
			if (g != null)
				Game.font.drawWrapped(g, wrapped[0], wrapped[1][i],
						wrapped[2][i], Game.centerX, y, x, y1, panelWidth,
						panelHeight, 17);
			y += Game.font.getHeight();
		}
		y += 8;
		// measure() fills Button.metrics, whose index 5 is halved to centre the button and added
		// to y to move past it.
		backButton.measure();
		if (g != null)
			backButton
					.render(g, Game.centerX, y + (Button.metrics[5] >> 1));
		return -1;
	}

	/**
	 * Shows a label with the total after the current counter choice, the counter on row 0 and a
	 * two-option row on row 1; when measuring it returns the widest of the panel, the line and the
	 * option row.
	 */
	private static final int drawPlacement(Graphics g, int x, int y,
			int width, int height, int pointerX, int pointerY,
			int selectionMode) {
		int control = -1;
		int left = x;
		int panelWidth = width;
		y += 12;
		String label = Game.text(570360241);
		// The value shown is the source unit's remaining plus the counter, so 3 remaining and
		// counter 2 show 5.
		String value = new StringBuffer().append("").append(
				Game.unitOf(Game.sourceUnit).remaining + cursors[0])
				.toString();
		int lineWidth = 0 + Game.font.textWidth(label)
				+ Game.font.textWidth(value);
		int maxWidth = Math.max(panelWidth, lineWidth);
		// Reserves room for a three-digit value so the panel width does not depend on the current
		// counter.
		maxWidth = Math.max(maxWidth, 0 + Game.font.textWidth(label)
				+ Game.font.textWidth("999"));
		int textX = x + ((width >> 1) - (lineWidth >> 1));
		if (g != null)
			Game.font.drawText(g, label, textX, y);
		textX += Game.font.textWidth(label);
		if (g != null)
			Game.font.drawText(g, value, textX, y);
		y += Game.font.getHeight();
		y += 8;
		y += 2;
		maxWidth = Math.max(maxWidth, lineWidth);
		// The counter is highlighted while focus is on row 0; the option row shows a selection
		// only while focus is on row 1.
		drawCounter(g, y, cursors[0], focus == 0, pointerX, pointerY);
		y += Assets.spriteRects[0][3];
		y += 2;
		y += 8;
		String accept = Game.text(570360431).toUpperCase();
		String decline = Game.text(570360260).toUpperCase();
		int chosen = drawOptionRow(g, left, y, width, 23, 3, 0,
				new String[] { accept, decline }, false,
				focus == 1 ? cursors[1] : -1, pointerX, pointerY,
				selectionMode);
		if (selectionMode == 1)
			maxWidth = Math.max(maxWidth, chosen);
		// Outside measuring, a chosen index other than -1 puts focus on the option row and stores
		// the index in cursors[1].
		if (selectionMode != 1 && chosen != -1) {
			focus = 1;
			cursors[1] = chosen;
			control = 0;
		}
		if (selectionMode == 1)
			return maxWidth;
		return control;
	}

	/**
	 * Stacks a heading, a wrapped body, the back button and a row of player cards for players
	 * whose playerTypes entry is 1; it returns -1 in every case.
	 */
	private static byte drawComputerTurn(Graphics g, int x, int y,
			int panelWidth, int panelHeight) {
		int x1 = x;
		int y1 = y;
		y += 12;
		if (g != null)
			Game.smallFont.drawText(g, Game.text(570360434), Game.centerX, y,
					17);
		y += Game.smallFont.getHeight();
		y += 8;
		char[][] wrapped = Game.font.wrap(Game.text(570360077),
				Game.screenWidth - 118);
		for (int i = 0; i < wrapped[1].length; i++) {
			if (g != null)
				Game.font.drawWrapped(g, wrapped[0], wrapped[1][i],
						wrapped[2][i], Game.centerX, y, x1, y1, panelWidth,
						panelHeight, 17);
			y += Game.font.getHeight();
		}
		y += 8;
		backButton.measure();
		if (g != null)
			backButton
					.render(g, Game.centerX, y + (Button.metrics[5] >> 1));
		y += Button.metrics[5];
		y += 8;
		int activeCount = 0;
		int first = -1;
		// Finds the first type-1 player and counts them; cards are then drawn for that many
		// consecutive indices from the first. Types {0,1,1,0} give first 1, count 2 and cards for
		// indices 1 and 2.
		for (int i = 0; i < GameState.getInstance().playerTypes.length; i++) {
			if (GameState.getInstance().playerTypes[i] == 1) {
				if (first == -1)
					first = i;
				activeCount++;
			}
		}
		// Cards are 24 px wide with 10 px joins between them; two cards make a 58 px row centred
		// in the panel.
		int cardX = x
				+ (panelWidth - (activeCount * 24 + (activeCount - 1) * 10) >> 1);
		for (int i = first; i < first + activeCount; i++) {
			// The current player's card is drawn from different sprite regions than the others;
			// the icon region's x is 20 px times the player's ids entry.
			if (i == Game.currentMember) {
				if (g != null)
					Assets.iconSprite.drawRegion(g,
							20 * GameState.getInstance().ids[i], 7, 20, 7, 0,
							cardX + 2, y + 2, 20);
				if (g != null)
					Assets.frameSprite.drawRegion(g, 34, 0, 24, 11, 0, cardX, y,
							20);
			} else {
				if (g != null)
					Assets.iconSprite.drawRegion(g,
							20 * GameState.getInstance().ids[i], 0, 20, 7, 0,
							cardX + 2, y + 2, 20);
				if (g != null)
					Assets.frameSprite.drawRegion(g, 0, 0, 24, 11, 0, cardX, y,
							20);
			}
			// Players whose Checks.totalCount is 0 get an extra overlay drawn on their card.
			if (Checks.totalCount(GameState.getInstance(), i) == 0 && g != null)
				Assets.frameSprite.drawRegion(g, 58, 0, 20, 7, 0, cardX + 2,
						y + 2, 20);
			cardX += 24;
			if (i < first + activeCount - 1) {
				if (g != null)
					Assets.frameSprite.drawRegion(g, 24, 0, 10, 11, 0, cardX, y,
							20);
				cardX += 10;
			}
		}
		return -1;
	}

	/**
	 * Shows the source's remaining minus one and the target's remaining around a centred
	 * separator, then hint arrows in Game.ROLL or otherwise a two-option row on row 0.
	 */
	private static final int drawBattle(Graphics g, int x, int y,
			int width, int pointerX, int pointerY, int selectionMode) {
		int control = -1;
		int left = x;
		y += 12;
		// Both values are capped at 3 for display, unlike drawBattleResult, which shows the raw
		// counts.
		int levelValue = Math.min(
				Game.unitOf(Game.sourceUnit).remaining - 1, 3);
		int worldValue = Math.min(
				Game.unitOf(Game.targetUnit).remaining, 3);
		String string = new StringBuffer().append(Game.text(570360281))
				.append(" - ").toString().toUpperCase();
		String levelText = new StringBuffer().append("").append(levelValue)
				.toString();
		String separator = " x ".toUpperCase();
		String worldText = new StringBuffer().append("").append(worldValue)
				.toString();
		String suffix = new StringBuffer().append(" - ").append(
				Game.text(570360375)).toString().toUpperCase();
		int totalWidth = 12 + Game.font.textWidth(string)
				+ Game.font.textWidth(levelText)
				+ Game.font.textWidth(separator)
				+ Game.font.textWidth(worldText)
				+ Game.font.textWidth(suffix);
		int lineHeight = Math.max(Game.font.getHeight(),
				Game.smallFont.getHeight());
		int textY = y + (lineHeight >> 1);
		int middle;
		// The separator is centred on the panel middle; the left text ends and the right text
		// starts a full separator width from the middle, leaving half a separator of space on each
		// side.
		int textX = middle = x + (width >> 1);
		if (g != null)
			Game.font.drawText(g, separator, textX, textY, 3);
		textX -= 0 + Game.font.textWidth(string)
				+ Game.smallFont.textWidth(levelText)
				+ Game.font.textWidth(separator);
		if (g != null)
			Game.font.drawText(g, string, textX, textY, 6);
		textX += Game.font.textWidth(string);
		if (g != null)
			Game.smallFont.drawText(g, levelText, textX, textY, 6);
		// In the roll state the accept/decline row is replaced by icons, and the routine
		// returns -1 even when measuring.
		if (Game.state == Game.ROLL) {
			int iconX = textX + 3;
			int iconY = textY + Game.font.getHeight() - 5;
			if (g != null)
				Game.hintArrow.draw(g, iconX, iconY);
		}
		textX = middle + Game.font.textWidth(separator);
		if (g != null)
			Game.smallFont.drawText(g, worldText, textX, textY, 6);
		textX += Game.smallFont.textWidth(worldText);
		if (g != null)
			Game.font.drawText(g, suffix, textX, textY, 6);
		if (Game.state == Game.ROLL) {
			int iconX = textX - 3;
			int iconY = textY + Game.font.getHeight() - 5;
			if (g != null)
				Game.hintArrow.draw(g, iconX, iconY);
		}
		// Move below the value line plus an 8 px gap for the option row.
		textY += (lineHeight >> 1) + 8;
		if (Game.state != Game.ROLL) {
			String accept = Game.text(570360205).toUpperCase();
			String decline = Game.text(570360141).toUpperCase();
			int chosen = drawOptionRow(g, left + 4, textY, width - 8, 23, 3,
					0, new String[] { accept, decline }, false,
					focus == 0 ? cursors[0] : -1, pointerX, pointerY,
					selectionMode);
			// The measured width is the text line plus 12 px or the option row, whichever is
			// wider.
			if (selectionMode == 1)
				totalWidth = Math.max(totalWidth, chosen);
			if (selectionMode != 1 && chosen != -1) {
				focus = 0;
				cursors[0] = chosen;
				control = 0;
			}
			if (selectionMode == 1)
				return totalWidth;
		}
		return control;
	}

	/**
	 * Offers one to three options, their count being the source's remaining minus one capped at 3,
	 * filled from three texts in order.
	 */
	private static final int drawSimpleChoice(Graphics g, int x, int y,
			int width, int pointerX, int pointerY, int selectionMode) {
		int control = -1;
		y += 12;
		String string = Game.text(570360252);
		String string2 = Game.text(570360255);
		String string3 = Game.text(570360317);
		int optionCount = Math.min(
				Game.unitOf(Game.sourceUnit).remaining - 1, 3);
		String[] strings = new String[optionCount];
		// With remaining 3 there are two options, taking the first two texts.
		if (strings.length <= 1)
			strings[0] = string;
		else if (strings.length <= 2) {
			strings[0] = string;
			strings[1] = string2;
		} else if (strings.length <= 3) {
			strings[0] = string;
			strings[1] = string2;
			strings[2] = string3;
		}
		int chosen = drawOptionRow(g, x, y, width, 23, 5, 0, strings, false,
				focus == 0 ? cursors[0] : -1, pointerX, pointerY,
				selectionMode);
		// measured keeps the row width for the measuring pass; outside it control is returned.
		int measured = 0;
		if (selectionMode == 1)
			measured = chosen;
		if (selectionMode != 1 && chosen != -1) {
			focus = 0;
			cursors[0] = chosen;
			control = 0;
		}
		if (selectionMode == 1)
			return measured;
		return control;
	}

	/**
	 * Shows two label/value lines, the source unit's remaining and Checks.availableAmount for it,
	 * then the counter on row 0 and a two-option row on row 1.
	 */
	private static final int drawPairChoice(Graphics g, int x, int y,
			int width, int height, int pointerX, int pointerY,
			int selectionMode) {
		int control = -1;
		int left = x;
		y += 12;
		String string = Game.text(570360095);
		String countText = new StringBuffer().append("").append(
				Game.unitOf(Game.sourceUnit).remaining).toString();
		String string2 = Game.text(570360101);
		String amountText = new StringBuffer().append("").append(
				Checks.availableAmount(Game.unitOf(Game.sourceUnit)))
				.toString();
		int lineWidth = 0 + Game.font.textWidth(string)
				+ Game.font.textWidth(countText);
		// Each value line advances by the larger of the font and bigFont heights.
		int lineHeight = Math.max(Game.font.getHeight(),
				Game.bigFont.getHeight());
		int textX = x + (width - lineWidth >> 1);
		if (g != null)
			Game.font.drawText(g, string, textX, y);
		textX += Game.font.textWidth(string);
		if (g != null)
			Game.font.drawText(g, countText, textX, y);
		y += lineHeight;
		textX = left + (width - (0 + Game.font.textWidth(string2)
				+ Game.font.textWidth(amountText)) >> 1);
		if (g != null)
			Game.font.drawText(g, string2, textX, y);
		textX += Game.font.textWidth(string2);
		if (g != null)
			Game.font.drawText(g, amountText, textX, y);
		y += lineHeight + 8;
		y += 2;
		drawCounter(g, y, cursors[0], focus == 0, pointerX, pointerY);
		y += Assets.spriteRects[0][3] + 8;
		y += 2;
		String accept = Game.text(570360431).toUpperCase();
		String decline = Game.text(570360189).toUpperCase();
		int chosen = drawOptionRow(g, left, y, width, 23, 3, 0, new String[] {
				accept, decline }, false,
				focus == 1 ? cursors[1] : -1, pointerX, pointerY,
				selectionMode);
		int measured = 0;
		if (selectionMode == 1)
			measured = chosen;
		if (selectionMode != 1 && chosen != -1) {
			focus = 1;
			cursors[1] = chosen;
			control = 0;
		}
		if (selectionMode == 1)
			return measured;
		return control;
	}

	/**
	 * Advances the Assets animation and, on a select press, resets row 0's cursor and returns 0.
	 * When measuring it returns dims[2]; when painting it draws the stacked row buttons with the
	 * card label, plus primaryButton in the bottom-right once rowButtons[0] reports pressed.
	 */
	private static final int drawNewCard(Graphics g, int x, int y,
			int panelWidth, int panelHeight, int selectionMode) {
		int buttonResult = -1;
		Assets.update(100);
		// The key check runs in both passes, so the measuring call in open can also see a press.
		if (Game.isKeyPressed(16)) {
			focus = 0;
			cursors[focus] = 0;
			buttonResult = 0;
		}
		if (selectionMode == 1)
			return dims[2];
		if (g == null)
			return buttonResult;
		// The row centre is 6 px below the middle of the panel.
		int rowY = y + (panelHeight >> 1);
		rowY += 6;
		rowButtons[1].render(g, Game.centerX, rowY);
		// The badge is raised 5 px except for the two last badges, which sit on the
		// row's centre line.
		if (Game.badgeOf(itemIndex) != Game.badgeOffsets.length - 1
				&& Game.badgeOf(itemIndex) != Game.badgeOffsets.length - 2)
			rowButtons[2].render(g, Game.centerX, rowY - 5);
		else
			rowButtons[2].render(g, Game.centerX, rowY);
		// The label sits at the offsets captured in open, relative to the row centre.
		int labelX = Game.centerX + labelOffsetX;
		int labelY = rowY + labelOffsetY;
		Game.font.drawText(g, Game.text(Game.textKeyFor(itemIndex)),
				labelX, labelY, 3);
		// rowButtons[0] is rendered last, over the kind, badge and label.
		rowButtons[0].render(g, Game.centerX, rowY);
		if (rowButtons[0].isPressed())
			primaryButton.render(g, x + panelWidth - 10,
					y + panelHeight - 11);
		return buttonResult;
	}

	/**
	 * Draws message centred in the area under a clip to it, then restores the full-screen clip;
	 * draws no text when message is null and always returns -1.
	 */
	private static final int drawMessage(Graphics g, int x, int y,
			int width, int height) {
		if (g == null)
			return -1;
		g.setClip(x, y, width, height);
		if (message != null)
			Game.smallFont.drawText(g, message, x + (width >> 1),
					y + (height >> 1) - 1, 3);
		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		return -1;
	}

	/**
	 * Out-of-range pages are ignored. Buttons 0..2 show the card kind, using the alternate frame
	 * when in range; kind 3 has a single frame. Buttons 3..5 show badge + 5. Each page is assumed
	 * to hold at least three cards.
	 */
	private static final void setCardsAt(int page) {
		if (page < 0 || page >= choices.length)
			return;
		for (int i = 0; i < 3; i++) {
			int card = choices[page][i];
			int kind = Game.kindOf(card);
			int badge = Game.badgeOf(card);
			boolean inRange = Checks.isInRange(Game.currentMember,
					Game.territoryOf(card));
			// A kind 2 card in range gets frame 5 and out of range frame 1; any other kind than 0
			// to 3 passes -1.
			int frame = -1;
			if (kind == 0) {
				if (inRange)
					frame = 4;
				else
					frame = 0;
			} else if (kind == 2) {
				if (inRange)
					frame = 5;
				else
					frame = 1;
			} else if (kind == 1) {
				if (inRange)
					frame = 6;
				else
					frame = 2;
			} else if (kind == 3)
				frame = 3;
			optionButtons[i].setState(frame, false);
			optionButtons[i + 3].setState(badge + 5, false);
		}
	}

	/**
	 * Shows the title with Checks.nextSetValue, the three cards of the current page, a page label
	 * and the option row on row 1.
	 */
	private static final int drawCardGrid(Graphics g, int x, int y,
			int width, int pointerX, int pointerY, int selectionMode) {
		int control = -1;
		int left = x;
		int top = y;
		y += 12;
		String string = Game.text(570360360);
		if (g != null)
			Game.font.drawText(g,
					new StringBuffer().append(string).append(" ").append(
							Checks.nextSetValue()).toString(),
					x + (width >> 1), y, 17);
		x += 5;
		// Arrows sit level with the card row, 5 px inside the panel edges, and are drawn only when
		// there is more than one page.
		int arrowY = top + 12 + Game.font.getHeight() + 8 + 30;
		if (choices.length > 1 && g != null)
			Game.drawArrow(g, 0, x, arrowY, 6, true, pointerX, pointerY);
		int rightX = left + width - 5;
		if (choices.length > 1 && g != null)
			Game.drawArrow(g, 3, rightX, arrowY, 10, true, pointerX,
					pointerY);
		// Cards are 50 px apart, starting 21 px into a 143 px strip that begins at screen centre
		// minus 71, so they sit at centre - 50, centre and centre + 50.
		int slotX = Game.centerX - 71;
		int slotY = top + 12 + Game.font.getHeight() + 8 + 30;
		// Each card's face depends on its kind, badge, label key and whether its territory is in
		// range of the current member.
		int card = choices[cursors[0]][0];
		int textKey = Game.textKeyFor(card);
		int kind = Game.kindOf(card);
		int badge = Game.badgeOf(card);
		boolean inRange = Checks.isInRange(Game.currentMember,
				Game.territoryOf(card));
		slotX += 21;
		if (g != null)
			Game.drawCardFace(g, kind, badge, textKey, inRange, slotX, slotY);
		card = choices[cursors[0]][1];
		textKey = Game.textKeyFor(card);
		kind = Game.kindOf(card);
		badge = Game.badgeOf(card);
		inRange = Checks.isInRange(Game.currentMember, Game.territoryOf(card));
		slotX += 50;
		if (g != null)
			Game.drawCardFace(g, kind, badge, textKey, inRange, slotX, slotY);
		card = choices[cursors[0]][2];
		textKey = Game.textKeyFor(card);
		kind = Game.kindOf(card);
		badge = Game.badgeOf(card);
		inRange = Checks.isInRange(Game.currentMember, Game.territoryOf(card));
		slotX += 50;
		if (g != null)
			Game.drawCardFace(g, kind, badge, textKey, inRange, slotX, slotY);
		slotY += 38;
		int barX = Game.centerX - 71;
		if (g != null) {
			g.setColor(0);
			g.fillRect(barX, slotY, 143, 13);
		}
		int centerX = Game.centerX;
		slotY += 6;
		// The page label is 1-based: page index 0 of 3 pages shows 1/3.
		if (g != null)
			Game.font.drawText(g, new StringBuffer().append(
					Game.text(570360233)).append(cursors[0] + 1)
					.append("/").append(choices.length).toString(),
					centerX, slotY, 3);
		slotY += 17;
		int chosen;
		// Single-choice shows one option; otherwise two, both with a 20 px gap.
		if (singleChoice) {
			String accept = Game.text(570360148).toUpperCase();
			chosen = drawOptionRow(g, left, slotY, width, 23, 20, 0,
					new String[] { accept }, false,
					focus == 1 ? cursors[1] : -1, pointerX, pointerY,
					selectionMode);
		} else {
			String accept = Game.text(570360192).toUpperCase();
			String decline = Game.text(570360384).toUpperCase();
			chosen = drawOptionRow(g, left, slotY, width, 23, 20, 0,
					new String[] { accept, decline }, false,
					focus == 1 ? cursors[1] : -1, pointerX, pointerY,
					selectionMode);
		}
		int measured = 0;
		if (selectionMode == 1)
			measured = chosen;
		if (selectionMode != 1 && chosen != -1) {
			focus = 1;
			cursors[1] = chosen;
			control = 0;
		}
		if (selectionMode == 1)
			return measured;
		return control;
	}

	/**
	 * Builds the stats panel top to bottom: heading, a row with the member's count and base bonus,
	 * an optional flags row with runes and its bonus, an optional trade row, a footer with the
	 * total score and a single-option row. Rows are 10 px taller than the font.
	 */
	private static final int drawStats(Graphics g, int x, int y, int width,
			int pointerX, int pointerY, int selectionMode) {
		int control = -1;
		int lineColor = 7105114;
		boolean bool = Flags.isSet(Game.currentMember, 2);
		boolean bool4 = Flags.isSet(Game.currentMember, 4);
		boolean bool5 = Flags.isSet(Game.currentMember, 5);
		boolean bool0 = Flags.isSet(Game.currentMember, 0);
		boolean bool1 = Flags.isSet(Game.currentMember, 1);
		boolean bool3 = Flags.isSet(Game.currentMember, 3);
		// Same test as open, so the rows drawn here match the height chosen there.
		boolean anyFlag = bool | bool4 | bool5 | bool1 | bool0 | bool3;
		boolean traded = GameState.getInstance().traded;
		int left = x;
		// right is the edge for right-aligned values, 4 px inside the panel.
		int right = x + width - 4;
		y += 4;
		String string = Game.text(570360263);
		if (g != null)
			Game.smallFont.drawText(g, string, x + (width >> 1), y, 17);
		int maxWidth = Math.max(width, Game.smallFont.textWidth(string));
		y += Game.smallFont.getHeight();
		y += 4;
		int rowHeight = Game.font.getHeight() + 10;
		if (g != null) {
			g.setColor(0);
			g.fillRect(x, y, width + 1, rowHeight);
			g.setColor(lineColor);
			g.drawLine(x, y, x + width, y);
			g.drawLine(x, y + rowHeight, x + width, y + rowHeight);
		}
		y += 4;
		// Labels are indented 15 px and their values another 15 px; rowX returns to the left edge
		// after each section.
		x += 15;
		if (g != null)
			Game.font.drawText(g, Game.text(570360452), x, y, 20);
		if (g != null)
			Game.drawArmiesIcon(g, right, y, 24);
		y += Game.font.getHeight() + 1 + 4;
		x += 15;
		int count = Checks.totalCount(GameState.getInstance(),
				Game.currentMember);
		int bonus = Checks.baseBonus(GameState.getInstance(),
				Game.currentMember);
		String unit;
		// One text for counts above 1, the other for 0 or 1.
		if (count > 1)
			unit = Game.text(570360225);
		else
			unit = Game.text(570360355);
		if (g != null)
			Game.font.drawText(g, new StringBuffer().append(count)
					.append(" ").append(unit).toString(), x,
					y + (Game.smallFont.getHeight() >> 1), 18);
		if (g != null)
			Game.smallFont.drawText(g, new StringBuffer().append("+ ")
					.append(bonus).toString(), right, y + 1, 24);
		y += Game.smallFont.getHeight() + 1;
		int rowX = x - 15 - 15;
		if (anyFlag) {
			if (g != null) {
				g.setColor(0);
				g.fillRect(rowX, y, width + 1, rowHeight);
				g.setColor(lineColor);
				g.drawLine(rowX, y, rowX + width, y);
				g.drawLine(rowX, y + rowHeight, rowX + width, y + rowHeight);
			}
			y += 4;
			rowX += 15;
			if (g != null)
				Game.font.drawText(g, Game.text(570360293), rowX, y, 20);
			if (g != null)
				Game.drawArmiesIcon(g, right, y, 24);
			int lineY = y + Game.font.getHeight() + 4;
			rowX += 15;
			lineY++;
			int indentX;
			// Runes start at the panel's left edge and step 28 px in the order 5, 3, 4, 2, 1, 0,
			// skipping unset flags, so three set flags sit at x, x + 28 and x + 56.
			int runeX = indentX = rowX - 15 - 15;
			int runeY = lineY + 2;
			if (bool5) {
				if (g != null)
					Game.drawRune(g, 5, runeX, runeY);
				runeX += 28;
			}
			if (bool3) {
				if (g != null)
					Game.drawRune(g, 3, runeX, runeY);
				runeX += 28;
			}
			if (bool4) {
				if (g != null)
					Game.drawRune(g, 4, runeX, runeY);
				runeX += 28;
			}
			if (bool) {
				if (g != null)
					Game.drawRune(g, 2, runeX, runeY);
				runeX += 28;
			}
			if (bool1) {
				if (g != null)
					Game.drawRune(g, 1, runeX, runeY);
				runeX += 28;
			}
			if (bool0 && g != null)
				Game.drawRune(g, 0, runeX, runeY);
			indentX += 15;
			indentX += 15;
			int flagBonus = Checks.bonusFor(GameState.getInstance(),
					Game.currentMember);
			if (g != null)
				Game.smallFont.drawText(g, new StringBuffer().append(
						"+ ").append(flagBonus).toString(), right,
						lineY + 1, 24);
			y = lineY + Game.smallFont.getHeight();
			y++;
			rowX = indentX - 15 - 15;
			if (g != null) {
				g.setColor(lineColor);
				g.drawLine(rowX, y, rowX + width, y);
			}
		}
		if (traded) {
			if (g != null) {
				g.setColor(0);
				g.fillRect(rowX, y, width + 1, rowHeight);
				g.setColor(lineColor);
				g.drawLine(rowX, y, rowX + width, y);
				g.drawLine(rowX, y + rowHeight, rowX + width, y + rowHeight);
			}
			y += 4;
			rowX += 15;
			if (g != null)
				Game.font.drawText(g, Game.text(570360102), rowX, y, 20);
			if (g != null)
				Game.drawArmiesIcon(g, right, y, 24);
			int lineY = y + Game.font.getHeight() + 4;
			rowX += 15;
			lineY++;
			// The trade row shows the trade count with a suffix text and the value from
			// Checks.lastSetValue as its bonus.
			int reserve = Checks.lastSetValue();
			int trades = GameState.getInstance().trades;
			String number = new StringBuffer().append("").append(trades)
					.toString();
			// Reduces trades to the digit that picks the suffix text. This is not a last-digit rule:
			// 112 gives 12, and 21 gives 1, but 10 to 19 keep their ordinary suffix.
			if (trades >= 100)
				trades %= 100;
			else if (trades >= 20)
				trades %= 10;
			String ordinal;
			if (trades == 1)
				ordinal = new StringBuffer().append(number).append(
						Game.text(570360283)).toString();
			else if (trades == 2)
				ordinal = new StringBuffer().append(number).append(
						Game.text(570360159)).toString();
			else if (trades == 3)
				ordinal = new StringBuffer().append(number).append(
						Game.text(570360253)).toString();
			else
				ordinal = new StringBuffer().append(number).append(
						Game.text(570360228)).toString();
			String label = new StringBuffer().append(ordinal).append(" ")
					.append(Game.text(570360208)).toString()
					.toUpperCase();
			if (g != null)
				Game.font.drawText(g, label, rowX,
						lineY + (Game.smallFont.getHeight() >> 1), 6);
			if (g != null)
				Game.smallFont.drawText(g, new StringBuffer().append(
						"+ ").append(reserve).toString(), right,
						lineY + 1, 24);
			y = lineY + Game.smallFont.getHeight() + 1;
			rowX = rowX - 15 - 15;
		}
		// The footer band is one small-font line plus 2 px tall.
		int footerHeight = Game.smallFont.getHeight() + 2;
		if (g != null) {
			g.setColor(5855577);
			g.fillRect(rowX, y, width + 1, footerHeight);
			g.setColor(lineColor);
			g.drawLine(rowX, y, rowX + width, y);
			g.drawLine(rowX, y + footerHeight, rowX + width, y + footerHeight);
		}
		y++;
		rowX += 15;
		int score = Checks.totalScore(GameState.getInstance(),
				Game.currentMember);
		if (g != null)
			Game.font.drawText(g, Game.text(570360312), rowX,
					y + (Game.smallFont.getHeight() >> 1), 6);
		if (g != null)
			Game.smallFont.drawText(g, new StringBuffer().append("")
					.append(score).toString(), right, y, 24);
		y += Game.smallFont.getHeight() + 1 + 1;
		y += 4;
		// A single option on row 0; handleKeys turns its confirmation into result 1.
		int chosen = drawOptionRow(g, left, y, width, 21, 10, 0,
				new String[] { Game.text(570360200).toUpperCase() }, false,
				focus == 0 ? cursors[0] : -1, pointerX, pointerY,
				selectionMode);
		if (selectionMode == 1)
			maxWidth = Math.max(maxWidth, chosen);
		if (selectionMode != 1 && chosen != -1) {
			focus = 0;
			cursors[0] = chosen;
			control = 0;
		}
		if (selectionMode == 1)
			return maxWidth;
		return control;
	}

	/**
	 * Lists the objective labels with a bullet each, 26 px per row, as a block centred on the
	 * widest label plus the 21 px bullet area. Measuring returns dims[2] without layout.
	 */
	private static final int drawListEntries(Graphics g, int x, int y,
			int panelWidth, int selectionMode) {
		if (selectionMode == 1)
			return dims[2];
		if (g == null)
			return -1;
		y += 12;
		int maxEntryWidth = 0;
		for (int i = 0; i < listItems.length; i++)
			maxEntryWidth = Math.max(maxEntryWidth, Game.font
					.textWidth(Game.text(Labels.textIds[listItems[i]])));
		maxEntryWidth += 17 + 4;
		// A widest label of 100 px gives a 121 px block starting (panelWidth - 121) / 2 into the
		// panel.
		int entryX = x + (panelWidth - maxEntryWidth >> 1);
		for (int i = 0; i < listItems.length; i++) {
			if (g != null)
				Game.drawBullet(g, entryX, y);
			Game.font.drawText(g,
					Game.text(Labels.textIds[listItems[i]]), entryX
							+ 17 + 4, y + 9, 6);
			y += 26;
		}
		return -1;
	}

	/**
	 * Draws the same value line as drawBattle but with uncapped counts and a single option,
	 * centred on a point fixed during the measuring pass.
	 */
	private static final int drawBattleResult(Graphics g, int x, int y,
			int panelWidth, int pointerX, int pointerY, int selectionMode) {
		int control = -1;
		int left = x;
		int maxWidth = panelWidth;
		y += 12;
		// Raw counts: source remaining minus one against target remaining.
		int levelValue = Game.unitOf(Game.sourceUnit).remaining - 1;
		int worldValue = Game.unitOf(Game.targetUnit).remaining;
		String string = new StringBuffer().append(Game.text(570360281))
				.append(" - ").toString().toUpperCase();
		String levelText = new StringBuffer().append("").append(levelValue)
				.toString();
		String separator = " x ".toUpperCase();
		String worldText = new StringBuffer().append("").append(worldValue)
				.toString();
		String suffix = new StringBuffer().append(" - ").append(
				Game.text(570360375)).toString().toUpperCase();
		// The text width plus 12 px and the line width plus 5 px both feed the measured panel
		// width.
		int totalWidth = 12 + Game.font.textWidth(string)
				+ Game.font.textWidth(suffix)
				+ Game.font.textWidth(separator)
				+ Game.smallFont.textWidth(levelText)
				+ Game.smallFont.textWidth(worldText);
		if (selectionMode == 1)
			maxWidth = Math.max(maxWidth, totalWidth);
		int lineHeight = Math.max(Game.font.getHeight(),
				Game.smallFont.getHeight());
		int textY = y + (lineHeight >> 1);
		int startX = left + (panelWidth >> 1) - Game.font.textWidth(string)
				- Game.smallFont.textWidth(levelText)
				- Game.font.textWidth(separator);
		int endX;
		int lineWidth = (endX = left + (panelWidth >> 1)
				+ Game.smallFont.textWidth(worldText)
				+ Game.font.textWidth(suffix)) - startX;
		if (selectionMode == 1)
			maxWidth = Math.max(maxWidth, lineWidth + 5);
		// Painting needs open's measuring pass to have run first, since lastX is written only when
		// selectionMode is 1.
		int shift = x + (panelWidth >> 1)
				- (Game.centerX - (panelWidth - lineWidth >> 1 >> 1));
		int middle;
		// the centre is measured once and reused while painting
		if (selectionMode == 1) {
			if (endX > maxWidth)
				middle = Game.centerX;
			else
				middle = Game.centerX - shift;
			lastX = middle;
		} else
			middle = lastX;
		int separatorX = middle;
		if (g != null)
			Game.font.drawText(g, separator, middle, textY, 3);
		int textX = middle - (0 + Game.font.textWidth(string)
				+ Game.smallFont.textWidth(levelText)
				+ Game.font.textWidth(separator));
		if (g != null)
			Game.font.drawText(g, string, textX, textY, 6);
		textX += Game.font.textWidth(string);
		if (g != null)
			Game.smallFont.drawText(g, levelText, textX, textY, 6);
		textX = separatorX + Game.font.textWidth(separator);
		if (g != null)
			Game.smallFont.drawText(g, worldText, textX, textY, 6);
		textX += Game.smallFont.textWidth(worldText);
		if (g != null)
			Game.font.drawText(g, suffix, textX, textY, 6);
		textY += (lineHeight >> 1) + 8;
		String accept = Game.text(570360417).toUpperCase();
		int chosen = drawOptionRow(g, left + 4, textY, panelWidth - 8, 23, 3,
				0, new String[] { accept }, false,
				focus == 0 ? cursors[0] : -1, pointerX, pointerY,
				selectionMode);
		if (selectionMode != 1 && chosen != -1) {
			focus = 0;
			cursors[0] = chosen;
			control = 0;
		}
		if (selectionMode == 1)
			return maxWidth;
		return control;
	}

	/**
	 * Wraps message at screen width minus 110 and draws it centred with primaryButton in the
	 * bottom-right; it returns 0 on a select press and otherwise -1, in either pass.
	 */
	private static int drawEliminated(Graphics g, int x, int y,
			int panelWidth, int panelHeight) {
		int buttonResult = -1;
		int x1 = x;
		int y1 = y;
		Assets.update(100);
		if (Game.isKeyPressed(16))
			buttonResult = 0;
		if (g == null)
			return buttonResult;
		y += 12;
		char[][] wrapped = Game.font.wrap(message, Game.screenWidth - 110);
		for (int i = 0; i < wrapped[1].length; i++) {
			Game.font.drawWrapped(g, wrapped[0], wrapped[1][i],
					wrapped[2][i], x + (panelWidth >> 1), y, x1, y1,
					panelWidth, panelHeight, 17);
			y += Game.font.getHeight();
		}
		primaryButton.render(g, x1 + panelWidth - 10, y1 + panelHeight - 12);
		return buttonResult;
	}

	/**
	 * Shows a heading and a body formatted with the current member's team name, primaryButton, and
	 * one card per ids entry; when measuring it returns the widest of the panel, the heading, the
	 * body lines and the card row.
	 */
	private static int drawGameOver(Graphics g, int x, int y,
			int panelWidth, int panelHeight, int selectionMode) {
		int buttonResult = -1;
		int x1 = x;
		int y1 = y;
		int width = panelWidth;
		Assets.update(100);
		if (Game.isKeyPressed(16))
			buttonResult = 0;
		String teamName = Game.teamName(Game.currentMember);
		String heading = Game.format(Game.text(570360316),
				new String[] { teamName }).toUpperCase();
		y += 12;
		if (g != null)
			Game.smallFont.drawText(g, heading, Game.centerX, y, 17);
		y += Game.smallFont.getHeight();
		y += 8;
		int maxWidth = Math.max(width, Game.smallFont.textWidth(heading));
		String body;
		// Game.useAlternateMessage picks which of two body texts is used.
		if (Game.useAlternateMessage())
			body = Game.format(Game.text(570360413),
					new String[] { teamName }).toUpperCase();
		else
			body = Game.format(Game.text(570360172),
					new String[] { teamName }).toUpperCase();
		char[][] wrapped = Game.font.wrap(body, Game.screenWidth - 118);
		for (int i = 0; i < wrapped[1].length; i++) {
			if (g != null)
				Game.font.drawWrapped(g, wrapped[0], wrapped[1][i],
						wrapped[2][i], Game.centerX, y, x1, y1, panelWidth,
						panelHeight, 17);
			maxWidth = Math.max(maxWidth, Game.font.textWidth(wrapped[0],
					wrapped[1][i], wrapped[2][i]));
			y += Game.font.getHeight();
		}
		y += 8;
		primaryButton.measure();
		if (g != null)
			primaryButton.render(g, Game.centerX,
					y + (Button.metrics[5] >> 1));
		y += Button.metrics[5];
		y += 8;
		int length;
		// One card per id entry. The row width uses the same 24 px + 10 px pattern as
		// drawComputerTurn; the measuring pass counts it into the panel width.
		int rowWidth = (length = GameState.getInstance().ids.length) * 24
				+ (length - 1) * 10;
		int measured = Math.max(maxWidth, rowWidth);
		// Four entries give 4 * 24 + 3 * 10 = 126 px, centred in the panel.
		int cardX = x + (panelWidth - rowWidth >> 1);
		for (int i = 0; i < length; i++) {
			if (g != null) {
				if (i == Game.currentMember) {
					Assets.iconSprite.drawRegion(g,
							20 * GameState.getInstance().ids[i], 7, 20, 7, 0,
							cardX + 2, y + 2, 20);
					Assets.frameSprite.drawRegion(g, 34, 0, 24, 11, 0, cardX, y,
							20);
				} else {
					Assets.iconSprite.drawRegion(g,
							20 * GameState.getInstance().ids[i], 0, 20, 7, 0,
							cardX + 2, y + 2, 20);
					Assets.frameSprite.drawRegion(g, 0, 0, 24, 11, 0, cardX, y,
							20);
				}
				if (Checks.totalCount(GameState.getInstance(), i) == 0)
					Assets.frameSprite.drawRegion(g, 58, 0, 20, 7, 0, cardX + 2,
							y + 2, 20);
			}
			cardX += 24;
			if (i < length - 1) {
				if (g != null)
					Assets.frameSprite.drawRegion(g, 24, 0, 10, 11, 0, cardX, y,
							20);
				cardX += 10;
			}
		}
		if (selectionMode == 1)
			return measured;
		return buttonResult;
	}

	/**
	 * Centres the back button and a label to its right as one group; without Graphics it returns
	 * -1, so its width is never measured.
	 */
	private static int drawSaving(Graphics g, int x, int y, int panelWidth,
			int panelHeight, int selectionMode) {
		if (g == null)
			return -1;
		int width = panelWidth;
		String label = Game.text(570360383).toUpperCase();
		int labelWidth = Game.smallFont.textWidth(label);
		labelWidth += 10;
		backButton.measure();
		// Group width is the label width plus 10 px plus the button width from metrics[4]; an 80
		// px label and a 30 px button give 120 px.
		int totalWidth = labelWidth + Button.metrics[4];
		int buttonWidth = Button.metrics[4];
		int startX = x + (panelWidth - totalWidth >> 1);
		int centerY = y + (panelHeight >> 1);
		int buttonX = startX + (buttonWidth >> 1);
		backButton.render(g, buttonX, centerY);
		// The label starts 10 px right of the button's right edge.
		int labelX = buttonX + (buttonWidth >> 1);
		labelX += 10;
		Game.smallFont.drawText(g, label, labelX, centerY, 6);
		if (selectionMode == 1)
			return width;
		return -1;
	}

	/**
	 * Returns the cursor limits for row index: bound 0 gives the lowest value and bound 1 the
	 * exclusive upper limit. Rows and modes not listed give 0 for both, which keeps the cursor
	 * from moving.
	 */
	private static final int getOptionCount(int index, int bound) {
		int count = 0;
		switch (mode) {
		case -15:
			count = 0;
			break;
		case -14:
			count = 0;
			break;
		case -13:
			count = 0;
			break;
		case -12:
			if (bound == 0)
				count = 0;
			else if (bound == 1)
				count = 1;
			break;
		case -11:
			count = 0;
			break;
		case -10:
			count = 0;
			break;
		// Mode -9 checks the focus field rather than index; handleKeys passes focus as index, so
		// they agree. Row 0 spans the pages and row 1 one or two options.
		case -9:
			if (bound == 0) {
				if (focus == 0) {
					count = 0;
				} else if (focus == 1) {
					count = 0;
				}
			} else if (bound == 1) {
				if (focus == 0) {
					count = choices.length;
				} else if (focus == 1) {
					if (singleChoice)
						count = 1;
					else
						count = 2;
				}
			}
			break;
		case -8:
			count = 0;
			break;
		case -7:
			count = 0;
			break;
		case -6:
			count = 0;
			if (bound == 0) {
				if (index == 0)
					count = 1;
				else if (index == 1)
					count = 0;
			} else if (bound == 1) {
				// The counter runs from 1 to GameState.movable; movable 4 gives a limit of 5.
				if (index == 0)
					count = GameState.getInstance().movable + 1;
				else if (index == 1)
					count = 2;
			}
			break;
		case -5:
			count = 0;
			if (bound == 0) {
				if (index == 0)
					count = 0;
			} else if (bound == 1) {
				// Matches the option count built by drawSimpleChoice.
				if (index == 0)
					count = Math.min(
							Game.unitOf(Game.sourceUnit).remaining - 1,
							3);
			}
			break;
		case -4:
			count = 0;
			if (bound == 0) {
				if (index == 0)
					count = 0;
			} else if (bound == 1) {
				if (index == 0)
					count = 2;
			}
			break;
		case -3:
			count = 0;
			break;
		case -2:
			count = 0;
			if (bound == 0) {
				if (index == 0)
					count = 1;
				else if (index == 1)
					count = 0;
			} else if (bound == 1) {
				if (index == 0) {
					// Which GameState value limits the counter depends on the state. Any
					// other key leaves the limit at 0, so the counter cannot increase.
					boolean placing = Game.state == Game.OPEN_DIALOG
							|| Game.state == Game.OPEN_PICK || Game.state == Game.PLACE_DIALOG
							|| Game.state == Game.PLACE_PICK;
					boolean placingBonus = Game.state == Game.BONUS_DIALOG
							|| Game.state == 151 || Game.state == Game.BONUS_PICK
							|| Game.state == 150;
					// A reserve of 5 gives a limit of 6, so the counter ranges from 1 to 5.
					if (placing)
						count = GameState.getInstance().reserve + 1;
					else if (placingBonus)
						count = GameState.getInstance().bonuses[GameState
								.getInstance().bonusContinent] + 1;
				} else if (index == 1)
					count = 2;
			}
			break;
		case -1:
			count = 0;
			break;
		}
		return count;
	}

	/**
	 * True once handleKeys has stored an outcome since the last open.
	 */
	public static boolean hasResult() {
		if (result != -1)
			return true;
		return false;
	}
}
