/*
 * Runs the game's overlay HUD: a top menu button with two sliding name slots, a bottom info panel,
 * two side panels, edge arrows, a spinner, a party bar and a score or bonus tab. All state is
 * static. initialize() builds it and clears the stopped flag; reset() drops it, and while stopped
 * is set, update, paint, setSlotRegion and setState return at once. Callers pick a mode and a
 * target panel through setState. When the panel changes, everything first slides off (panelState
 * 1), and update swaps in the pending panel once the bottom motion ends. update moves the motions
 * and menu button each frame and rebuilds layoutRects, which paint, checkSlot and the getters then
 * read.
 */
import javax.microedition.lcdui.Graphics;

public final class Assets implements GameTables {


    /**
     * Each row is {x, y, width, height}, but checkSlot reads only columns 2 and 3. Rows 0 to 3
     * size the left, top, bottom and right arrows; rows 4 to 7 feed the positions of the four
     * corner controls.
     */
    public static final int[][] spriteRects = {
            // Directional arrows
            {0, 3, 9, 15},
            {9, 2, 15, 9},
            {9, 10, 15, 9},
            {24, 3, 9, 15},
            {0, 0, 13, 13},
            {39, 0, 13, 13},
            {13, 0, 13, 13},
            {26, 0, 13, 13}
    };

    public static final int[][] labelRects = {
            {0, 0, 18, 15},
            {0, 0, 0, 0},
            {0, 0, 0, 0},
            {18, 0, 11, 15},
            {29, 0, 16, 15},
            {96, 0, 16, 18},
            {65, 0, 16, 15}
    };

    /**
     * Maps findActiveSlot's loop index to a slotStates index. When Game.mirrored is set,
     * findActiveSlot overwrites it in place to {0, 2, 1, 3, 5, 4, 6}, swapping the side and corner
     * pairs. The array is static, so the new order is what later calls see.
     */
    private static int slotOrder[] = {3, 2, 1, 0, 4, 5, 6};
    /**
     * Mode 1 to 7 chosen by setState, or -1 after initialize or reset. updateSlotState and
     * isStateReady branch on it, and update checks it for mode 7.
     */
    private static int mode;
    // sprites
    private static Sprite titleSprite;
    /**
     * Top button whose numbered animation state is driven only through transitionTo and
     * setMenuState. State 8 is its resting state; update turns a finished 1, 4 or 6 into 8.
     */
    private static Button menu;
    /**
     * Unit index named in the left slot. -1 makes hasLeftSlot false whatever the slot's position.
     */
    private static int selectedItem;
    /**
     * Unit index named in the right slot. -1 makes hasRightSlot false.
     */
    private static int selectedSlot;
    /**
     * Motion of the left name slot: x 0 counts as hidden, and the shown position is panelWidth -
     * 4. paintSlot anchors the slot's right edge at this x.
     */
    private static int[] leftPanelPos2;
    /**
     * Motion of the right name slot: x screenWidth counts as gone, and the shown position is
     * panelWidth + 4. The slot's left edge sits at this x.
     */
    private static int[] rightPanelPos2;
    /**
     * -1 means no panel and 0 an empty one; in both cases update and paint skip all panel work. 1
     * marks a slide-off transition. Panels 2, 3, 6 and 7 are 53 pixels high, 4 is 62, and 5 uses
     * the two 110-pixel side panels.
     */
    public static int panelState;
    /**
     * Panel shown before the last setState or resetPanelState call. During transition state 1,
     * paint lays out and draws that panel's content so the outgoing panel keeps its look while it
     * slides away.
     */
    private static int prevPanelState;
    /**
     * Panel to show once the bottom motion finishes, or -1 for none. update promotes any value
     * except 0.
     */
    private static int nextPanelState;
    /**
     * Drawn at the right of panel 3.
     */
    private static Sprite cursorSprite;
    /**
     * Bottom button, idle at state 8. It plays state 7 while the left side panel is leaving and
     * returns to 8 when that finishes.
     */
    private static Button bottomMenu;
    /**
     * Text painted now. Callers stage nextTitle and nextSubtitle, which are promoted on a panel
     * swap or when setState keeps the same panel.
     */
    private static String activeTitle;
    private static String activeSubtitle;
    public static String nextTitle, nextSubtitle;
    /**
     * The x of bottomPanelPos is the panel's left edge and its y is the panel's top. screenHeight
     * means fully below the screen.
     */
    public static int[] bottomPanelPos;
    /**
     * paint draws the left side panel at motionX - panelWidth, so x 0 is fully off and x
     * panelWidth is fully in.
     */
    public static int[] leftPanelPos;
    /**
     * The x is the right side panel's left edge; screenWidth is fully off.
     */
    public static int[] rightPanelPos;
    /**
     * Height of the last content panel drawn. While panelState is 1 it keeps the outgoing panel at
     * its own height, e.g. 62 for panel 4.
     */
    private static int lastPanelOffset;

    /**
     * Index of the first wrapped subtitle line drawn; nextPage advances it by linesPerPage.
     */
    public static int pageOffset = 0;
    /**
     * Output of smallFont.wrap as paint uses it: row 0 holds the characters, and rows 1 and 2 hold
     * each line's start offset and length. The length of row 1 is the line count.
     */
    private static char[][] wrappedLines;
    /**
     * Lines that fit the current panel body, recomputed on every paint with a subtitle.
     */
    private static int linesPerPage;
    /**
     * One entry per slot; setCooldown writes 3, clearCooldowns writes 0.
     */
    private static int[] cooldowns = {0, 0, 0, 0, 0, 0, 0};
    /**
     * Allows the top and bottom arrows in checkSlot and makes slideOffset shrink toward 0, which
     * slides the side arrows in.
     */
    private static boolean slotsEnabled;
    /**
     * Pixels, 0 to 14, by which the side arrows are pushed off screen. update moves it 5 per
     * frame: 14, 9, 4, 0 going in, and 0, 5, 10, 14 going out.
     */
    private static int slideOffset;
    /**
     * {x, y, width, height, centerX, centerY} of the map area left uncovered. update sets y to 20
     * while the left slot shows and removes the bottom panel's visible height from the height.
     */
    public static int[] layoutRects;
    /**
     * Seven per-slot values written by setSlots or setSlotRegion. findActiveSlot treats a nonzero
     * value as reachable and 2 as selectable.
     */
    public static int[] slotStates;
    /**
     * True until initialize completes and again after reset; update, paint, setSlotRegion and
     * setState return early while it is set.
     */
    private static boolean stopped = true;
    private static Sprite spinnerSprite;
    /**
     * Counts paint calls, not updates, for the spinner animation.
     */
    private static int spinFrame;
    /**
     * 0 hides the spinner, 2 animates it, and any other value draws a still frame.
     */
    public static int spinState;
    /**
     * Loaded lazily by paint the first time hudVisible is set.
     */
    public static Sprite iconSprite;
    public static Sprite frameSprite;
    /**
     * Gates the party bar and the lower black band drawn in paint.
     */
    public static boolean hudVisible;

    /**
     * stopped is set first so update and paint ignore the half-built state, and it is cleared only
     * at the end. Exceptions from resource loading or button creation are printed, and the rest of
     * the setup still runs.
     */
    public static final void initialize() {
        stopped = true;

        mode = -1;
        // sprites
        titleSprite = new Sprite(Game.loadImage(570491381));
        // Resource (0, 0) is loaded before the menu Button is created; reset unloads the same
        // pair. The menu rests at state 8 at x panelWidth.
        try {
            Game.initResources();

            Game.loadResource(0, 0);
            menu = new Button(0, 0);
            menu.setPosition(Game.panelWidth, 0);

            menu.setState(8, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        selectedItem = -1;
        selectedSlot = -1;
        // Both name slots start at their hidden x (0 and screenWidth), so hasLeftSlot and
        // hasRightSlot are false until setState moves them.
        leftPanelPos2 = Game.newMotion();
        rightPanelPos2 = Game.newMotion();
        Game.setMotionX(leftPanelPos2, 0);
        Game.setMotionX(rightPanelPos2, Game.screenWidth);
        // panel
        panelState = -1;
        prevPanelState = -1;
        nextPanelState = -1;
        cursorSprite = new Sprite(Game.loadImage(570491216));
        try {
            bottomMenu = new Button(0, 0);
            // The bottom button's y is 5 below the top of the 110-pixel side panels, whose resting
            // y is screenHeight - 110.
            bottomMenu.setPosition(Game.panelWidth, Game.screenHeight - 110 + 5);
            bottomMenu.setState(8, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activeTitle = null;
        activeSubtitle = null;
        nextTitle = null;
        nextSubtitle = null;
        bottomPanelPos = Game.newMotion();
        leftPanelPos = Game.newMotion();
        rightPanelPos = Game.newMotion();
        // The bottom panel starts fully below the screen and the side panels fully off to the left
        // and right. applyPanelLayout(0) moves them back to these places.
        Game.setMotionY(bottomPanelPos, Game.screenHeight);
        Game.setMotionX(leftPanelPos, 0);
        Game.setMotionX(rightPanelPos, Game.screenWidth);
        //
        slotsEnabled = false;
        // 14 starts the side arrows fully off screen; slotsEnabled is false, so they stay there
        // until setSlots or setSlotRegion enables them.
        slideOffset = 14;
        // The map area starts as the whole screen with its centre; update then removes the slot
        // band and the bottom panel.
        layoutRects = new int[]{0, 0, Game.screenWidth, Game.screenHeight, Game.screenWidth >> 1,
                Game.screenHeight >> 1};
        slotStates = new int[7];
        // spinner
        spinnerSprite = new Sprite(Game.loadImage(570491401));
        spinFrame = 0;
        spinState = 1;
        stopped = false;
    }

    /**
     * Unloads resource (0, 0) only if resources exist and it is loaded, then drops every
     * reference. hudVisible, iconSprite, frameSprite, pageOffset, wrappedLines and cooldowns are
     * left as they are. initialize must run again before update or paint do anything.
     */
    public static final void reset() {
        if (Game.hasResources() && Game.isResourceLoaded(0, 0)) {
            Game.unloadResource(0, 0);
        }

        stopped = true;

        mode = -1;
        // sprites
        titleSprite = null;
        menu = null;
        selectedItem = -1;
        selectedSlot = -1;
        leftPanelPos2 = null;
        rightPanelPos2 = null;
        // panel
        panelState = -1;
        prevPanelState = -1;
        nextPanelState = -1;
        cursorSprite = null;
        bottomMenu = null;
        activeTitle = null;
        activeSubtitle = null;
        nextTitle = null;
        nextSubtitle = null;
        bottomPanelPos = null;
        leftPanelPos = null;
        rightPanelPos = null;
        //
        slotsEnabled = false;
        slideOffset = 0;
        layoutRects = null;
        slotStates = null;
        // spinner
        spinnerSprite = null;
        spinFrame = 0;
        spinState = 0;
    }

    /**
     * Per-frame step. It advances the slot motions, resolves the menu animation, moves the panels
     * and any pending swap, eases the side arrows, and rebuilds layoutRects. paint and checkSlot
     * read layoutRects, so update should run before paint in each frame.
     */
    public static final void update(int dt) {
        if (stopped) return;

        // update components
        Game.updateMotion(leftPanelPos2);
        Game.updateMotion(rightPanelPos2);
        //
        if (mode == 7 && !hasRightSlot()) {
            Game.unitOf(selectedSlot).restart(Game.currentMember);
            moveRightHidden();
        }
        //
        menu.update(dt);
        // When a menu animation ends, the in-between states 1, 4 and 6 settle to 8, and in modes 1
        // and 2 both slots slide away. updateSlotState then runs again so the next animation
        // toward the mode's target can start.
        if (menu.isFinished()) {
            int state = menu.state;
            if (state == 1 || state == 4 || state == 6) {
                setMenuState(8);
                if (mode == 1 || mode == 2) {
                    // deselect
                    moveLeftHidden();
                    moveRightOut();
                }
            }

            // update slot state
            updateSlotState(mode);
        }

        // bottom menu
        if (panelState == -1 || panelState == 0) {
        } else {
            // The panel motions advance only while some panel is up.
            Game.updateMotion(bottomPanelPos);
            Game.updateMotion(leftPanelPos);
            Game.updateMotion(rightPanelPos);
            //
            if (panelState == 1 && Game.isMotionDone(bottomPanelPos)) {
                if (nextPanelState != 0) {
                    panelState = nextPanelState;
                    nextPanelState = -1;
                    // new title scroll
                    activeTitle = nextTitle;
                    activeSubtitle = nextSubtitle;
                    nextTitle = null;
                    nextSubtitle = null;
                    // apply layout
                    applyPanelLayout(panelState);
                }
            }
            // The bottom button plays state 7 while the left side panel leaves, then returns to
            // idle 8 once the animation finishes.
            if (Game.isMotionLeaving(leftPanelPos)) {
                bottomMenu.setState(7, false);
            }
            bottomMenu.update(dt);
            if (bottomMenu.isFinished()) {
                bottomMenu.setState(8, true);
            }
        }

        // update slot
        if (slotsEnabled) {
            // The side arrows ease in or out by 5 pixels per frame, clamped to 0..14.
            slideOffset -= 5;
            if (slideOffset < 0) slideOffset = 0;
        } else {
            slideOffset += 5;
            if (slideOffset > 14) slideOffset = 14;
        }

        // layout
        int ly2 = Game.screenHeight - Game.motionY(bottomPanelPos);
        // ly2 is the bottom panel's visible height. Example: screenHeight 320 with the panel top
        // at 267 gives ly2 53. With the left slot showing, y is 20, the height is 320 - 20 - 53 =
        // 247, and the centre y is 123.
        if (hasLeftSlot()) {
            layoutRects[1] = 20;
        } else {
            layoutRects[1] = 0;
        }
        layoutRects[3] = Game.screenHeight - layoutRects[1] - ly2;
        layoutRects[5] = layoutRects[3] >> 1;
    }

    /**
     * Draws from the state update left. The order is party bar, spinner, edge arrows, then, if
     * menuEnabled, the menu and slots, then the panels and the score tab. The spinner and blink
     * timers advance here, once per call.
     */
    public static void paint(Graphics g, boolean menuEnabled) {
        if (stopped) return;

        // The top black band covers the slot area plus 15 pixels for the party frames.
        if (hudVisible) {
            if (iconSprite == null) iconSprite = new Sprite(Game.loadImage(570491287));
            if (frameSprite == null) frameSprite = new Sprite(Game.loadImage(570491345));
            //
            if (Game.showPartyBar()) {
                // background
                g.setColor(0);
                int sh = 15;
                int theight = layoutRects[1] + sh;
                g.fillRect(0, 0, Game.screenWidth, theight);
                // count party entries
                int length = 0;
                // Counts entries whose player type is 1 and records the first. The drawing loop
                // then walks length consecutive indices from startIndex.
                int startIndex = -1;
                for (int i = 0; i < GameState.getInstance().playerTypes.length; i++) {
                    if (GameState.getInstance().playerTypes[i] == 1) {
                        if (startIndex == -1) startIndex = i;
                        length++;
                    }
                }
                // draw frames and selection
                int px = 0;
                int py = 0;
                int tsize = 24;
                // Centres the row of 24-pixel frames with 10-pixel gaps. Example: 3 members on a
                // 240-wide screen span 72 + 20 = 92, so px = (240 - 92) >> 1 = 74.
                px += (Game.screenWidth - ((tsize * length) + (10 * (length - 1)))) >> 1;
                // Puts the 11-pixel frames 2 pixels above the bottom of the black band.
                py += theight - 11 - 2;
                for (int i = startIndex; i < startIndex + length; i++) {
                    // Each member's icon column is ids[i] * 20. The current member uses icon row 7
                    // and frame x 34; the others use row 0 and frame x 0.
                    if (i == Game.currentMember) {
                        iconSprite.drawRegion(g, GameState.getInstance().ids[i] * 20, 7, 20,
                                7, 0, px + 2, py + 2, 20);
                        frameSprite.drawRegion(g, 34, 0, tsize, 11, 0, px, py, 20);
                    } else {
                        iconSprite.drawRegion(g, GameState.getInstance().ids[i] * 20, 0, 20,
                                7, 0, px + 2, py + 2, 20);
                        frameSprite.drawRegion(g, 0, 0, tsize, 11, 0, px, py, 20);
                    }
                    //
                    if (!Checks.hasTerritories(i)) {
                        frameSprite.drawRegion(g, 58, 0, 20,
                                7, 0, px + 2, py + 2, 20);
                    }
                    px += tsize;
                    // A 10-pixel joint goes between frames but not after the last one.
                    if (i < startIndex + length - 1) {
                        frameSprite.drawRegion(g, tsize, 0, 10, 11,
                                0, px, py, 20);
                        px += 10;
                    }
                }
                //
                py = layoutRects[1] + layoutRects[3] - sh;
                g.setColor(0);
                g.fillRect(0, py, Game.screenWidth, Game.screenHeight - py);
            }
        }

        // spinner
        int sy = 20 + ((Game.screenHeight - 53 - 20) >> 1);
        // sy centres the spinner between the 20-pixel top band and a 53-pixel panel, e.g.
        // screenHeight 320 gives 20 + (247 >> 1) = 143. The spinner's x is the map area centre.
        if (spinState != 0) {
            int sx = layoutRects[4];
            // spinFrame is raised before it is tested: counts 1 to 4 draw the first frame and 5 to
            // 9 the second, then 9 wraps to 0. One cycle is therefore 9 paint calls.
            if (spinState == 2) {
                spinFrame++;
                if (spinFrame < 5) {
                    spinnerSprite.drawRegion(g, 0, 0, 23, 23, 0,
                            sx, sy, 3);
                } else {
                    if (spinFrame < 10) {
                        spinnerSprite.drawRegion(g, 23, 0, 21, 23,
                                0, sx, sy, 3);
                        if (spinFrame == 9) {
                            spinFrame = 0;
                        }
                    }
                }
            } else {
                spinnerSprite.drawRegion(g, 44, 0, 19, 23, 0,
                        sx, sy, 3);
            }
        }

        // sides
        int rangel = 4;
        // Only the four edge arrows are drawn normally; free view adds the four corner controls.
        // The top and bottom arrows still drop out in checkSlot while slots are disabled.
        if (Game.state == Game.FREE_VIEW) {
            rangel = 8;
        }
        for (int i = 0; i < rangel; i++) {
            checkSlot(0, i, g);
        }

        boolean slotDone = (slideOffset == 0);
        // blinkTimer cycles 0 to 34, and only in free view after the side arrows have fully slid
        // in. checkSlot uses it to blink the hint bubbles.
        if (Game.state == Game.FREE_VIEW && slotDone) {
            Game.blinkTimer++;
            if (Game.blinkTimer >= 35) {
                Game.blinkTimer = 0;
            }
        }

        if (menuEnabled) {
            // menu
            menu.render(g, 0, 0);

            // left panel
            if (!hasLeftSlot()) {
                // The current member's icon is always drawn at the top left; the left slot body
                // behind it appears only while hasLeftSlot holds.
                paintSlotIcon(g, false);
            } else {
                // The align values are MIDP anchors: 24 is TOP|RIGHT, so the left slot's right
                // edge follows its motion x; 20 is TOP|LEFT for the right slot.
                paintSlot(g, Game.motionX(leftPanelPos2), 0,
                        (Game.panelWidth - 4), 20, 24, false);
                paintSlotIcon(g, false);
                // In feedback state a hint arrow points at the right end of the left slot, 20
                // pixels in from panelWidth - 4.
                if (Game.state == Game.FEEDBACK) {
                    int sx = Game.panelWidth - 4 - 20;
                    Game.hintArrow.draw(g, sx, 15);
                }
            }

            // right panel
            if (hasRightSlot()) {
                paintSlot(g, Game.motionX(rightPanelPos2), 0,
                        (Game.panelWidth - 4), 20, 20, true);
                paintSlotIcon(g, true);
            }
        }

        // panels
        if (panelState == -1 || panelState == 0) {
        } else {
            // Body height per panel, matching getPanelY and computePanelHeight. During transition
            // state 1 the last content height is reused so the outgoing panel keeps its size.
            int rh = 0;
            if (panelState == 6) {
                rh = 53;
            } else if (panelState == 2) {
                rh = 53;
            } else if (panelState == 3) {
                rh = 53;
            } else if (panelState == 4) {
                rh = 62;
            } else if (panelState == 7) {
                rh = 53;
            } else if (panelState == 5) {
                rh = 110;
            }
            if (panelState == 1) {
                rh = lastPanelOffset;
            } else {
                lastPanelOffset = rh;
            }

            // background
            int px = Game.motionX(bottomPanelPos);
            // The panel body and its text are drawn only while the top edge is above the screen
            // bottom.
            int py = Game.motionY(bottomPanelPos);
            int psize = Game.screenWidth;
            int rtype = panelState;
            //
            if (py < Game.screenHeight) {
                paintPanelBody(g, px, py, psize, rh, 0, 0);

                // text indent
                int textOffset = 0;
                int textOffsetX = 0;
                int rightOffsetX = 0;
                int xwrite = 0;
                // During the transition the outgoing panel's layout is used, so its text and
                // graphic slide down with it.
                int m = rtype;
                int entity = -1;
                boolean squareSt = false;
                // For each panel, xwrite is the width taken from the text's right side,
                // rightOffsetX and textOffsetX place the right-hand graphic from the panel's right
                // edge, and textOffset shifts it down. Panels with no case keep all zeros, so text
                // uses the full width.
                if (m == 1) {
                    m = prevPanelState;
                }
                switch (m) {
                    case 2: {
                        // 49 matches the minimap width drawn for panel 2, plus a 3-pixel margin.
                        textOffsetX = 3;
                        textOffset = 2;
                        rightOffsetX = 49;
                        xwrite = 52;
                    }
                    break;

                    case 3: {
                        textOffsetX = 3;
                        textOffset = 17;
                        rightOffsetX = 29;
                        xwrite = 32;
                    }
                    break;

                    // squareSt selects the square portrait, 31 pixels wide; otherwise the reserved
                    // width follows the chosen member's portrait.
                    case 4: {
                        textOffsetX = 0;
                        textOffset = 16;
                        if (GameState.getInstance().openingDone) {
                            // Both the pending and the shown subtitle are compared so the portrait
                            // choice holds across a title swap. Before the opening is done,
                            // entity 0 is used.
                            if ((nextSubtitle != null && nextSubtitle.equals(Game.text(570360349)))
                                    || (activeSubtitle != null && activeSubtitle.equals(Game.text(570360349)))) {
                                entity = Game.speakerMember;
                            } else if ((nextSubtitle != null && nextSubtitle.equals(Game.text(570360306)))
                                    || (activeSubtitle != null && activeSubtitle.equals(Game.text(570360306)))) {
                                squareSt = true;
                            } else {
                                entity = Game.currentMember;
                            }
                        } else {
                            entity = 0;
                        }
                        if (squareSt) {
                            rightOffsetX = 31;
                        } else {
                            rightOffsetX = Game.portraitWidth(entity);
                        }
                        xwrite = rightOffsetX;
                    }
                    break;

                    case 6: {
                        textOffsetX = 0;
                        textOffset = 16;
                        if (GameState.getInstance().openingDone) {
                            entity = Game.currentMember;
                        } else {
                            entity = 0;
                        }
                        xwrite = rightOffsetX = Game.portraitWidth(entity);
                    }
                    break;

                    // Panel 7 reserves only 9 pixels from the text, although rightOffsetX still
                    // takes the portrait width.
                    case 7: {
                        textOffsetX = 0;
                        textOffset = 16;
                        if (GameState.getInstance().openingDone) {
                            entity = Game.currentMember;
                        } else {
                            entity = 0;
                        }
                        rightOffsetX = Game.portraitWidth(entity);
                        xwrite = 9;
                    }
                    break;

                    default: {
                    }
                    break;
                }
                rtype = m;
                // title and subtitle text
                int ty = (py + 17) + 1;
                // Text starts 9 pixels in from the panel's left and 18 below its top, just under
                // the 17-pixel title row.
                int entityWidth = 5;
                int tx = (px + 1 + entityWidth) + 2 + 1;
                // maxWidth is what is left right of the text start, minus the graphic's reserve.
                // Example: a 240-wide panel at px 0 with xwrite 52 gives 240 - 9 - 52 = 179.
                int maxWidth = (psize - tx) - xwrite;
                if (activeSubtitle != null) {
                    // The subtitle is wrapped again on every paint, so a width or text change
                    // takes effect on the next frame.
                    wrappedLines = Game.smallFont.wrap(activeSubtitle, maxWidth);

                    // Lines that fit below the title row. Example: rh 53 and a 12-pixel font give
                    // (53 - 18) / 12 = 2. The value is stored for hasMorePages and nextPage.
                    int maxLines = (rh - 17 - 1) / Game.smallFont.getHeight();
                    linesPerPage = maxLines;
                    // Draws at most one page from pageOffset, stopping early at the last wrapped
                    // line.
                    for (int i = pageOffset; i < Math.min(pageOffset
                            + maxLines, wrappedLines[1].length); i++) {
                        char charBuffer[] = wrappedLines[0];
                        int offset = wrappedLines[1][i];
                        int length = wrappedLines[2][i];
                        Game.smallFont.drawWrapped(g, charBuffer, offset,
                                length, tx, ty, tx, py, maxWidth, rh, 20);
                        ty += Game.smallFont.getHeight();
                    }
                }
                // sprite
                if (rtype == 1) {
                    rtype = prevPanelState;
                }
                // The graphic's left x, counted back from the panel's right edge.
                int spriteX = (px + psize) - textOffsetX - rightOffsetX;
                switch (rtype) {
                    case 2: {
                        // map overview with the camera position
                        int ey = py + 17 + textOffset;
                        int ex = spriteX;
                        // Scales the view centre to the 49-pixel minimap. Example: cameraX 100,
                        // centre x 120 and map width 880 give 220 * 49 / 880 = 12.
                        int xoffset = (Game.cameraX + layoutRects[4]) * 49
                                / Game.map.width;
                        int yoffset = (Game.cameraY + layoutRects[5] - Game.map.top)
                                * 49 / Game.map.height;

                        Game.drawMinimap(g, ex, ey);
                        // The camera marker is skipped at game over and match start. Otherwise it
                        // is shifted by 3 and its y clamped to 0..24, inside a 49 by 31 clip.
                        if (Game.state != Game.GAME_OVER && Game.state != Game.MATCH_START) {
                            xoffset -= 3;
                            yoffset -= 3;
                            if (yoffset < 0) {
                                yoffset = 0;
                            }
                            if (yoffset > 24) {
                                yoffset = 24;
                            }
                            g.setClip(ex, ey, 49, 31);
                            Game.drawMinimapMarker(g, ex + xoffset, ey + yoffset);
                            // wrap the marker around horizontally
                            if (xoffset < 0) {
                                // A marker hanging past either side of the minimap is drawn again
                                // 49 pixels over, so it wraps horizontally; the clip trims both
                                // copies.
                                Game.drawMinimapMarker(g,
                                        (ex + xoffset) + 49, ey + yoffset);
                            } else {
                                if (xoffset > 42) {
                                    Game.drawMinimapMarker(g,
                                            (ex + xoffset) - 49, ey + yoffset);
                                }
                            }
                            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                        }
                    }
                    break;

                    case 3: {
                        // The cursor is centred vertically in the body below the 17-pixel title
                        // row, at spriteX.
                        cursorSprite.drawTransformed(g, spriteX,
                                py + 17 + ((rh - 17 - 1) >> 1),
                                6, 0);
                    }
                    break;

                    case 4:
                    case 6: {
                        int targetW = 40;
                        int ex;
                        int ey;
                        // The square portrait is 10 wide, drawn at screenWidth - 3 and centred in
                        // the body. Otherwise the portrait is drawn at the screen's right edge
                        // from y py + rh + textOffset, 10 lower when it is wider than 40.
                        if (squareSt) {
                            targetW = 10;
                            ex = Game.screenWidth - 3;
                            ey = py + 17 + ((rh - 17 - 1) >> 1);
                        } else {
                            ey = (py + rh) + textOffset;
                            if (Game.portraitWidth(entity) > 40) {
                                ex = Game.screenWidth;
                                ey += 10;
                            } else {
                                ex = Game.screenWidth;
                            }
                        }

                        Game.drawPortrait(g, entity,
                                squareSt, ex, ey, targetW, 0);
                    }
                    break;

                    default: {
                    }
                    break;
                }
                // text
                if (activeTitle != null) {
                    // The title is left-aligned 9 pixels in and vertically centred on py + 7;
                    // anchor 6 is LEFT|VCENTER.
                    int nex = px + 1 + entityWidth + 2 + 1;
                    int ney = py + 8;
                    Game.titleFont.drawText(g, activeTitle, nex, ney - 1,
                            6);
                }
            }

            // side panels
            int lx, ly, rx, ry, pwidth, pheight;
            // The left side panel is drawn panelWidth to the left of its motion x, so x 0 hides it
            // and x panelWidth shows it fully.
            lx = Game.motionX(leftPanelPos)
                    - Game.panelWidth;
            ly = Game.motionY(leftPanelPos);
            rx = Game.motionX(rightPanelPos);
            ry = Game.motionY(rightPanelPos);
            pwidth = Game.panelWidth;
            pheight = 110;

            // left panel
            if (lx > -Game.panelWidth) {
                // background
                paintPanelBody(g, lx, ly, pwidth, pheight, 0, -3);

                // filler
                int fh = 55;
                int fx = lx + pwidth - 3;
                int fy = ly + 1;
                // A 3-pixel strip on the inner edge is tiled in 55-row pieces, with the last piece
                // cut to fit. Example: pheight 110 starts at row 1 and draws 55, then 110 - 56 =
                // 54.
                boolean notDone = true;
                while (notDone) {
                    if (((fy - ly) + 55) >= pheight) {
                        notDone = false;
                        fh = pheight - (fy - ly);
                    }
                    Game.drawPanelTile(g, 58, 0, 3, // width
                            fh, // height
                            fx, fy);
                    fy += fh;
                }

                // text
                String s = Game.text(570360094);
                int nex = lx + (pwidth >> 1);
                int ney = ly + 8;
                Game.titleFont.drawText(g, s, nex, ney - 1, 3);
            }

            // right panel
            if (rx < Game.screenWidth) {
                // background
                paintPanelBody(g, rx, ry, pwidth, pheight, 3, 0);

                // filler
                int fh = 55;
                // The right panel's 3-pixel strip runs down its left edge and is tiled the same
                // way as the left one.
                int fx = rx;
                int fy = ry + 1;
                boolean notDone = true;
                while (notDone) {
                    if (((fy - ry) + 55) >= pheight) {
                        notDone = false;
                        fh = pheight - (fy - ry);
                    }
                    Game.drawPanelTile(g, 58, 0, 3, // width
                            fh, // height
                            fx, fy);
                    fy += fh;
                }

                // text
                String s = Game.text(570360258);
                int nex = rx + (pwidth >> 1);
                int ney = ry + 8;
                Game.titleFont.drawText(g, s, nex, ney - 1, 3);
            }
            // The bottom button is drawn only while some panel is up, on top of the side panels.
            bottomMenu.render(g, 0, 0);
        }

        //
        boolean showScore = (Game.state == Game.OPEN_DIALOG || Game.state == Game.OPEN_PICK || Game.state == Game.PLACE_DIALOG || Game.state == Game.PLACE_PICK) || (Game.state == Game.FEEDBACK && !Game.showsStage());
        // The tab shows the reserve count in the open and place dialog and pick states, and in
        // feedback without a stage. It shows the current continent's bonus in the bonus states, in
        // the two numbered states and in feedback with a stage.
        boolean showLevel = (Game.state == Game.BONUS_DIALOG) || (Game.state == 151) || (Game.state == Game.BONUS_PICK) || (Game.state == 150) || (Game.state == Game.BONUS_NOTICE) || (Game.state == Game.BONUS_WAIT) || (Game.state == Game.FEEDBACK && Game.showsStage());
        String s = "";
        if (showScore) {
            s = new StringBuffer().append("").append(
                    GameState.getInstance().reserve).toString();
        } else if (showLevel) {
            s = new StringBuffer().append("").append(
                    GameState.getInstance().bonuses[GameState.getInstance().bonusContinent]).toString();
        }
        // No tab is drawn in any other state, and s stays empty.
        if (showLevel || showScore) {
            // background
            int sy2 = 0;
            // The tab width fits the number, the plus sign, the margins and an icon: 15 pixels for
            // the armies icon, 22 for the stage icon. The tab is right-aligned to the screen edge.
            int px2 = 4 + Game.numberFont.textWidth(s) + 2
                    + Game.numberFont.textWidth("+") + 4;
            if (showScore) {
                px2 += 15;
            } else if (showLevel) {
                px2 += 22;
            }
            int wheight = 20;
            Game.drawFrame(g, Game.hudImage, tabRegion, Game.screenWidth
                    - px2, sy2, px2, wheight);
            // text
            int nex = Game.screenWidth - 4;
            int ney = sy2 + 10 - 1;
            Game.numberFont.drawText(g, s, nex, ney, 10);
            // The tab is filled right to left with anchor RIGHT|VCENTER: first the number, then
            // the plus sign 2 pixels to its left, then the icon.
            nex -= (Game.numberFont.textWidth(s) + 2);
            Game.numberFont.drawText(g, "+", nex, ney, 10);
            nex -= (Game.numberFont.textWidth("+") + 4);
            nex += 3;
            if (showScore) {
                Game.drawArmiesIcon(g, nex - 2, ney, 10);
            } else if (showLevel) {
                Game.drawStageIcon(g, GameState.getInstance().bonusContinent,
                        nex - 1);
            }
            // In feedback state a hint arrow points at the tab's lower edge.
            if (Game.state == Game.FEEDBACK) {
                Game.hintArrow.draw(g, nex + 5, sy2 + wheight - 5);
            }
        }
    }

    // other
    public static int centerX() {
        // Horizontal screen centre, without regard to layoutRects.
        return Game.screenWidth >> 1;
    }

    /**
     * Returns the y that sits 20 pixels above the bottom panel's top. The transition state uses
     * the panel's live visible height; -1 and 0 use none. Example: screenHeight 320 with panel 4
     * gives 320 - 20 - 62 = 238.
     */
    public static int getPanelY() {
        int sh = 0;
        if (panelState == 0) {
            sh = 0;
        } else if (panelState == 1) {
            sh = Game.screenHeight - Game.motionY(bottomPanelPos);
        } else if (panelState == 6) {
            sh = 53;
        } else if (panelState == 2) {
            sh = 53;
        } else if (panelState == 3) {
            sh = 53;
        } else if (panelState == 4) {
            sh = 62;
        } else if (panelState == 7) {
            sh = 53;
        } else if (panelState == 5) {
            sh = 110;
        }
        return Game.screenHeight - 20 - sh;
    }

    /**
     * Half the height left after the 20-pixel band and a 53-pixel panel, e.g. (320 - 73) >> 1 =
     * 123.
     */
    public static int getTabY() {
        return (Game.screenHeight - 20 - 53) >> 1;
    }

    /**
     * Half the bottom panel's current top y, following its motion.
     */
    public static int getBottomCenter() {
        return Game.motionY(bottomPanelPos) >> 1;
    }

    /**
     * Draws a name slot: a middle tiled from 26-pixel slices, an end cap 37 wide overlapping the
     * middle by 4, a trimmed unit name and a remaining count. dir true draws the right slot for
     * selectedSlot with its cap on the left; false draws the left slot for selectedItem with its
     * cap on the right.
     */
    private static void paintSlot(Graphics g, int px, int py, int pwidth,
                                  int theight, int align, boolean dir) {
        int lw = 37;
        int offset = 4;

        // Only HCENTER and RIGHT shift px; both callers pass a TOP anchor, so py is kept as given.
        if ((align & Graphics.LEFT) == 0) {
            if ((align & Graphics.HCENTER) != 0) {
                px -= (pwidth >> 1);
            } else {
                if ((align & Graphics.RIGHT) != 0) {
                    px -= pwidth;
                }
            }
        }
        if ((align & Graphics.TOP) == 0) {
            if ((align & Graphics.VCENTER) != 0) {
                py = -10;
            } else {
                if ((align & Graphics.BOTTOM) != 0) {
                    py = -20;
                }
            }
        }
        int pheight = 20;
        // Middle width, e.g. pwidth 116 gives 116 - 37 + 4 = 83.
        int innerWidth = pwidth - lw + offset;
        int sx;

        // middle
        if (dir) {
            // For the right slot the middle begins after the cap, less the 4-pixel overlap.
            px += lw - offset;
            sx = px;
        } else {
            sx = px;
        }
        // Slices are 26 wide and the last is cut to fit, e.g. an 83-wide middle draws 26, 26, 26
        // and 5.
        int rsize = 26;
        boolean on = true;
        while (on) {
            if (((px - sx) + rsize) >= innerWidth) {
                on = false;
                rsize = innerWidth - (px - sx);
            }
            titleSprite.drawRegion(g, 37, 0, rsize, pheight,
                    0, px, py, 20);
            px += rsize;
        }

        // text
        int width = innerWidth - 22;
        int nex;
        String s = "";
        // The text box leaves 22 pixels for the count. The left slot's text is centred 22 further
        // right, since its count sits in the right cap.
        if (dir) {
            nex = sx + (width >> 1);
            if (Catalog.isValid(selectedSlot)) {
                s = Game.text(Labels.nameIds[selectedSlot]);
            }
        } else {
            nex = sx + 22 + (width >> 1);
            if (Catalog.isValid(selectedItem)) {
                s = Game.text(Labels.nameIds[selectedItem]);
            }
        }
        // Characters are dropped from the end until the name fits 6 pixels inside the box, then a
        // dot marks the cut. An invalid index leaves the text empty.
        int maxWidth = width - 6;
        boolean trimmed = false;
        while (Game.smallFont.textWidth(s) > maxWidth) {
            s = s.substring(0, s.length() - 1);
            trimmed = true;
        }
        if (trimmed) {
            s = new StringBuffer().append(s).append(".").toString();
        }
        Game.smallFont.drawText(g, s, nex, py + 10 - 1, 3);

        // side
        int dx;
        if (dir) {
            // The right slot's cap is taken from sprite x 0 and placed left of the middle; the
            // left slot's cap comes from x 63 and starts 4 pixels back over the middle's end.
            dx = 0;
            px = sx - lw + offset;
        } else {
            dx = 63;
            px -= offset;
        }
        titleSprite.drawRegion(g, dx, 0, lw, pheight, 0,
                px, py, 20);

        // amount
        int stat = 0;
        // Remaining is capped at 999 and split into hundreds, tens and units digits.
        int[] fstep = new int[3];
        if (dir) {
            if (Catalog.isValid(selectedSlot)) {
                stat = Game.unitOf(selectedSlot).remaining;
            }
        } else {
            if (Catalog.isValid(selectedItem)) {
                stat = Game.unitOf(selectedItem).remaining;
            }
        }
        int value = stat;
        if (value > 999) {
            value = 999;
        }
        // digit count
        int psize;
        // The digit count is used to centre the number: each digit is 7 wide inside a 23-pixel
        // box, e.g. 2 digits start (23 - 14) >> 1 = 4 in.
        if (value >= 100) {
            psize = 3;
        } else if (value >= 10) {
            psize = 2;
        } else {
            psize = 1;
        }
        fstep[0] = value / 100;
        fstep[1] = (value / 10) % 10;
        fstep[2] = value % 10;
        // nex
        nex = (sx + offset) + ((23 - psize * 7) >> 1);
        // The count is drawn in the right slot's left cap and in the left slot's right cap.
        if (dir) {
            nex = (nex - lw) + 6;
        } else {
            nex = (nex + innerWidth);
        }
        // Leading zeros are skipped, but units always print and tens print when there are 3
        // digits. Examples: 105 prints 1, 0, 5; 40 prints 4, 0; 7 prints 7.
        for (int i = 0; i < fstep.length; i++) {
            if (fstep[i] > 0 || i == 2
                    || (i == 1 && psize == 3)) {
                Game.drawDigit(g, fstep[i], nex, py + 5);
                nex += 7;
            }
        }
    }

    /**
     * The right icon shows the member who owns the target unit, right-aligned at the right slot's
     * end. The left icon shows the current member at the screen's top-left corner.
     */
    private static final void paintSlotIcon(Graphics g, boolean dir) {
        int entity;
        int px;
        int ps;
        int anchor;
        if (dir) {
            int slot = Game.unitOf(Game.targetUnit).owner;
            entity = GameState.getInstance().ids[slot];
            px = Game.motionX(rightPanelPos2);
            ps = Game.panelWidth - 4;
            anchor = 24;
        } else {
            entity = GameState.getInstance().ids[Game.currentMember];
            px = 0;
            ps = 0;
            anchor = 20;
        }
        // icon
        Game.drawMemberIcon(g, entity, px + ps, 0, anchor);
    }

    /**
     * Last height returned by computePanelHeight; it is reused while panelState is 1.
     */
    private static int tmaxs;
    private static final int[] tabRegion = {0, 0, 56, 20, 3, 2, 53, 18};

    /**
     * Same heights as paint and getPanelY, but state 1 returns the previous result instead of the
     * live motion. State -1 gives 0.
     */
    private static int computePanelHeight() {
        int rh = 0;
        if (panelState == 0) {
            rh = 0;
        } else if (panelState == 1) {
            rh = tmaxs;
        } else if (panelState == 6) {
            rh = 53;
        } else if (panelState == 2) {
            rh = 53;
        } else if (panelState == 3) {
            rh = 53;
        } else if (panelState == 4) {
            rh = 62;
        } else if (panelState == 7) {
            rh = 53;
        } else if (panelState == 5) {
            rh = 110;
        }
        tmaxs = rh;
        return rh;
    }

    /**
     * Draws the owners' portraits under the side panels, at panel top + 110, which is their bottom
     * edge. The left one is for the source unit and is 36 wide; the right one is for the target
     * unit and is 40 wide.
     */
    public static final void paintConnectors(Graphics g) {
        int lx, ly, rx, ry, pwidth;

        if (panelState == -1 || panelState == 0) { // none
        } else {
            lx = Game.motionX(leftPanelPos)
                    - Game.panelWidth;
            ly = Game.motionY(leftPanelPos);
            rx = Game.motionX(rightPanelPos);
            ry = Game.motionY(rightPanelPos);
            pwidth = Game.panelWidth;

            if (lx > -Game.panelWidth) {
                int dest = 2;
                int stype = GameState.getInstance().entities.items[Game.sourceUnit].owner;
                int dx = lx;
                int dy = ly + 110;
                int cox = 36;
                Game.drawPortrait(g, stype, false, dx, dy, cox,
                        dest);
            }
            // right
            if (rx < Game.screenWidth) {
                int dest = 0;
                int dir = pwidth;
                int stype = GameState.getInstance().entities.items[Game.targetUnit].owner;
                int dx = rx + dir;
                int dy = ry + 110;
                int cox = 40;
                Game.drawPortrait(g, stype, false, dx, dy, cox,
                        dest);
            }
        }
    }

    /**
     * Tiles a panel body. Each column up to 58 pixels wide gets a 17-pixel top row from tile row
     * 0, then body slices of up to 36 rows from tile row 17 down to height tw. Then two corners
     * are drawn 5 pixels down, TOP|LEFT at the left edge and TOP|RIGHT at the right, each shifted
     * by its shift argument.
     */
    private static final void paintPanelBody(Graphics mg, int px, int py,
                                             int psize, int tw, int leftShift, int rightShift) {
        // background
        int sx = px;
        int sy = py;
        int rsW = 58; // slice width

        // tile background horizontally
        boolean tilingWidth = true;
        // Column example: psize 240 gives four 58-pixel columns and a last one of 240 - 232 = 8.
        while (tilingWidth) {
            if (((px - sx) + rsW) >= psize) {
                tilingWidth = false;
                rsW = psize - (px - sx);
            }
            // top row
            int fy = sy;
            Game.drawPanelTile(mg, 0, 0, rsW, 17, px, fy);
            fy += 17;
            // tile background vertically
            int rsH = 36;
            // Height example: tw 62 leaves a 45-row body, drawn as 36 then 9; tw 110 leaves 93,
            // drawn as 36, 36 and 21.
            boolean tilingHeight = true;
            while (tilingHeight) {
                // The slice that reaches tw - 17 is cut to end there; rsH ≤ 0 is skipped. With
                // tw 53 the body is exactly one 36-row slice.
                if ((fy - sy - 17) + rsH >= tw - 17) {
                    tilingHeight = false;
                    rsH = tw - 17 - (fy - sy - 17);
                }
                if (rsH > 0) {
                    Game.drawPanelTile(mg, 0, 17, rsW, rsH, px, fy);
                    fy += rsH;
                }
            }
            px += rsW;
        }

        // corners
        Game.drawPanelCorner(mg, sx + 1 + leftShift, sy + 5, 20);
        Game.drawPanelCorner(mg, sx + psize - 1 + rightShift, sy + 5, 24);
    }

    /**
     * Checks the four edge arrows in order and returns the first one whose key was pressed this
     * frame, or -1 if none was. Slots 1 and 2 count only while slots are enabled.
     */
    public static final int findFreeSlot() {
        for (int i = 0; i < 4; i++) {
            if (checkSlot(1, i, null)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Computes where control slot 0 to 7 sits. Mode 0 draws it into g, with a blinking hint in
     * free view. Mode 1 only reports whether its key was pressed, and g may be null there. Slots 0
     * to 3 are the left, top, bottom and right arrows; 4 to 7 are the corner controls, which have
     * no key.
     */
    private static boolean checkSlot(int mode, int slot, Graphics g) {
        int x = 0;
        int y = 0;
        int tx = 0;
        int ty = 0;
        int stype = 0;
        int canc = 0;
        boolean result = false;

        // top and bottom slots are only available while slots are enabled
        if (!slotsEnabled) {
            // This early return also skips drawing the top and bottom arrows.
            if (slot == 1 || slot == 2) {
                return false;
            }
        }
        //
        if (slot == 1) { // top
            // The top arrow is centred, e.g. x = 120 - 7 = 113 on a 240-wide screen. It sits 5
            // below the slot band, and its hint sits 11 pixels below the arrow.
            x += (Game.screenWidth >> 1) - (spriteRects[1][2] >> 1);
            y = layoutRects[1] + 5;
            canc = 256;
            tx = x + (spriteRects[1][2] >> 1);
            ty = y + spriteRects[1][3] + 9 + 2;
            stype = 2;
        } else if (slot == 2) { // bottom
            x += (Game.screenWidth >> 1) - (spriteRects[2][2] >> 1);
            y = (layoutRects[1] + layoutRects[3] - 5 - spriteRects[2][3]);
            canc = 128;
            tx = x + (spriteRects[2][2] >> 1);
            ty = y - 9 - 3;
            stype = 8;
        } else if (slot == 0) { // left
            // slideOffset pushes the side arrows outward. At 14, the left arrow's x is 5 - 14 =
            // -9, just off screen for its 9-pixel width; the right one starts at 240 - 14 + 14 =
            // 240. Both are centred vertically above the bottom panel.
            x += 5 - slideOffset;
            y += (Game.screenHeight - computePanelHeight() - spriteRects[0][3])
                    >> 1;
            canc = 64;
            tx = x + spriteRects[0][2] + 9 + 2;
            ty = y + (spriteRects[0][3] >> 1);
            stype = 4;
        } else if (slot == 3) { // right
            x += (Game.screenWidth) - 5 - spriteRects[3][2] + slideOffset;
            y += (Game.screenHeight - computePanelHeight() - spriteRects[3][3])
                    >> 1;
            canc = 32;
            tx = x - 9 - 3;
            ty = y + (spriteRects[3][3] >> 1);
            stype = 6;
        } else if (slot == 4) {
            // 1
            x += 5 + spriteRects[0][2] + (spriteRects[4][2] >> 1);
            // The corner controls sit below the top band and the top arrow; the lower pair is
            // placed from getPanelY.
            y += 20 + spriteRects[1][3] + 5;
            // This mask marks a slot with no key, so mode 1 reports false for it.
            canc = 33554432;
            tx = x + spriteRects[4][2] + 4 + 2;
            ty = y + spriteRects[4][3] + 4 + 2;
            stype = 1;
        } else if (slot == 5) {
            // 2
            x += (Game.screenWidth) - 5 - spriteRects[3][2]
                    - spriteRects[4][2] - (spriteRects[4][2] >> 1);
            y += 20 + spriteRects[1][3] + 5;
            canc = 33554432;
            tx = x - 4 - 2;
            ty = y + spriteRects[5][3] + 4 + 2;
            stype = 3;
        } else if (slot == 6) {
            // 3
            x += 5 + spriteRects[0][2] + (spriteRects[6][2] >> 1);
            y += 20
                    + getPanelY()
                    - spriteRects[2][3] - spriteRects[6][3]
                    - (spriteRects[7][3] >> 1)
                    - (spriteRects[6][3] >> 1);
            canc = 33554432;
            tx = x + spriteRects[6][2] + 4 + 2;
            ty = y - 4 - 2;
            stype = 7;
        } else if (slot == 7) {
            // 4
            x += (Game.screenWidth) - 5 - spriteRects[3][2]
                    - spriteRects[7][2] - (spriteRects[7][2] >> 1);
            y += 20
                    + getPanelY()
                    - spriteRects[2][3] - spriteRects[7][3]
                    - (spriteRects[7][3] >> 1)
                    - (spriteRects[7][3] >> 1);
            canc = 33554432;
            tx = x - 4 - 2;
            ty = y - 4 - 2;
            stype = 9;
        }
        if (mode == 0) {
            Game.drawControl(g, slot, x, y, 20, true, 0, 0);
            boolean slotDone = (slideOffset == 0);
            // The hint shows at blinkTimer 0 to 2, 6 to 8, 12 to 14 and 18 to 34 of its 35-count
            // cycle: three short flashes, then a longer one.
            if (Game.state == Game.FREE_VIEW && slotDone
                    && (((Game.blinkTimer >= 0 && Game.blinkTimer <= 2)
                    || (Game.blinkTimer >= 6 && Game.blinkTimer <= 8)
                    || (Game.blinkTimer >= 12 && Game.blinkTimer <= 14)
                    || Game.blinkTimer >= 18))) {
                Game.drawHintBubble(g, tx, ty);
                // arrows
                Game.drawArrow(g, stype, tx, ty,
                        Graphics.VCENTER | Graphics.HCENTER);
            }
        } else if (mode == 1) {
            if (canc != 33554432) {
                result = Game.wasKeyPressed(canc);
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * -1 and -2, the no-choice results of findActiveSlot, are ignored. Any other index must be
     * 0..6 or the array access throws.
     */
    public static final void setCooldown(int index) {
        if (index == -1 || index == -2) {
            return;
        }
        cooldowns[index] = 3;
    }

    /**
     * Returns the slotStates index chosen this frame, -1 if the key hit a reachable slot that is
     * not in state 2, or -2 if nothing was chosen. Example unmirrored after setSlots(top, bottom,
     * on): entries 0 and 3 are 0, so only key 512 at loop index 2 can hit, reading entry 1, and it
     * returns 1 only when top is 2.
     */
    public static final int findActiveSlot() {
        // Only loop indices 0 to 5 are checked, so slotOrder's last entry is never read here.
        for (int i = 0; i < 6; i++) {
            boolean valid = false;
            int index = i;

            if (Game.mirrored) {
                slotOrder[0] = 0;
                slotOrder[3] = 3;
                slotOrder[4] = 5;
                slotOrder[5] = 4;
            }
            if (slotStates[slotOrder[index]] != 0) {
                // The left action key matches loop index 0, or 3 when mirrored; the right action
                // key matches 3, or 0 when mirrored. Key 512 matches index 2.
                if (Game.hasLeftAction() && Game.isKeyPressed(4194304)
                        && (!Game.mirrored ? index == 0 : index == 3)) {
                    valid = true;
                } else if (Game.isKeyPressed(512) && index == 2
                        || Game.hasRightAction() && Game.isKeyPressed(2097152)
                        && (!Game.mirrored ? index == 3 : index == 0)) {
                    valid = true;
                }
            }
            // The first matching key ends the search, even when its slot is not selectable.
            if (valid) {
                if (slotStates[slotOrder[i]] == 2) {
                    return slotOrder[i];
                } else {
                    return -1;
                }
            }
        }
        return -2;
    }

    // external
    public static void setSlots(int top, int bottom, boolean on) {
        // Sets the edge states from the top and bottom values, clears left and right, and marks
        // the three corner entries as 2. Unlike setSlotRegion, it does not check stopped.
        slotStates[0] = 0;
        slotStates[1] = top;
        slotStates[2] = bottom;
        slotStates[3] = 0;
        slotStates[4] = 2;
        slotStates[5] = 2;
        slotStates[6] = 2;
        slotsEnabled = on;
    }

    /**
     * The four values are stored as the states of entries 0 to 3, and the corner entries are
     * cleared.
     */
    public static void setSlotRegion(int sx, int sy, int sw, int sh, boolean on) {
        if (stopped) return;

        slotStates[0] = sx;
        slotStates[1] = sy;
        slotStates[2] = sw;
        slotStates[3] = sh;
        slotStates[4] = 0;
        slotStates[5] = 0;
        slotStates[6] = 0;
        slotsEnabled = on;
    }

    /**
     * Moves the HUD to mode m and asks for panel panel. The slots start their motions, the menu
     * gets its next animation, and then either a panel swap is staged or the staged text is shown
     * at once.
     */
    public static void setState(int m, int panel) {
        if (stopped) return;

        switch (m) {
            case 1: {
                // Mode 1 hides the slots only when the menu is idle; otherwise update hides them
                // once the menu animation ends.
                if (menu.state == 8) {
                    moveLeftHidden();
                    moveRightOut();
                }
                mode = 1;
            }
            break;

            // Shows the left slot at its shown x and sends the right slot away.
            case 2: {
                // hide right
                moveRightOut();
                // show left
                Game.startMotion(leftPanelPos2, Game.panelWidth - 4, 0, 5, 2, 1);

                selectedItem = Game.sourceUnit;
                mode = 2;
            }
            break;

            case 3: {
                // hide right
                moveRightOut();
                // position left
                moveLeftToCenter();

                selectedItem = Game.sourceUnit;
                mode = 3;
            }
            break;

            case 4: {
                // hide right
                moveRightOut();
                // position left
                moveLeftToEdge();

                selectedItem = Game.sourceUnit;
                mode = 4;
            }
            break;

            // Shows both slots, taking their units from the current source and target.
            case 5: {
                // position left
                moveLeftToCenter();
                // show right
                Game.startMotion(rightPanelPos2, Game.panelWidth + 4, 0, 5, 2, 1);

                selectedItem = Game.sourceUnit;
                selectedSlot = Game.targetUnit;
                mode = 5;
            }
            break;

            case 6: {
                // position left
                moveLeftToEdge();
                // This starts the right slot toward x panelWidth + 4, the same shown position mode
                // 5 uses.
                moveRightHidden();

                selectedItem = Game.sourceUnit;
                selectedSlot = Game.targetUnit;
                mode = 6;
            }
            break;

            case 7: {
                // When mode 7 is entered anew, the right slot leaves; update restarts the unit and
                // brings the slot back once it has gone.
                if (mode != 7) {
                    // hide right panel
                    moveRightOut();
                }

                selectedItem = Game.sourceUnit;
                selectedSlot = Game.targetUnit;
                mode = 7;
            }
            break;

            default: {
            }
            break;
        }

        // update slot state
        updateSlotState(mode);

        // various
        if (panel == 0) {
            // An empty panel drops any staged text.
            nextTitle = null;
            nextSubtitle = null;
        }
        // Recorded before the panel changes, so paint can keep drawing the outgoing panel during
        // the slide.
        prevPanelState = (panelState);

        // panel
        if (panelState != panel) {
            // A different panel first slides everything off; update applies the pending panel and
            // its text once the bottom motion ends.
            applyPanelLayout(0);
            panelState = 1;
            nextPanelState = (panel);
        } else {
            // With the same panel, the staged text replaces the shown text at once and no motion
            // starts.
            activeTitle = nextTitle;
            activeSubtitle = nextSubtitle;
            nextTitle = null;
            nextSubtitle = null;
            nextPanelState = -1;
        }
    }

    /**
     * Panel 5 and the transition wait for both side panels, a pending panel 5 is never ready, and
     * panel 6 waits for the bottom panel. Every other state is ready at once.
     */
    public static boolean isPanelReady() {
        if (panelState == 5 || panelState == 1) {
            return ((Game.isMotionDone(leftPanelPos) && Game
                    .isMotionDone(rightPanelPos)));
        } else if (nextPanelState == 5) {
            return false;
        } else if (panelState == 6) {
            return Game.isMotionDone(bottomPanelPos);
        }
        return true;
    }

    /**
     * True from the moment the slot leaves x 0 until it gets back there, provided an item is
     * selected.
     */
    private static final boolean hasLeftSlot() {
        if (Game.motionX(leftPanelPos2) > 0
                && selectedItem != -1) {
            return true;
        }
        return false;
    }

    /**
     * True while any part of the right slot is left of the screen edge and a target is selected.
     */
    private static final boolean hasRightSlot() {
        if (Game.motionX(rightPanelPos2) < Game.screenWidth
                && selectedSlot != -1) {
            return true;
        }
        return false;
    }

    private static final void moveLeftToCenter() {
        Game.startMotion(leftPanelPos2, Game.panelWidth - 4, 0, 5, 2, 1);
    }

    private static final void moveLeftToEdge() {
        Game.startMotion(leftPanelPos2, Game.panelWidth - 4, 0, 5, 2, 1);
    }

    /**
     * x 0 is the left slot's hidden position, the one hasLeftSlot tests against.
     */
    private static final void moveLeftHidden() {
        Game.startMotion(leftPanelPos2, 0, 0, 5, 2, 0);
    }

    private static final void moveRightHidden() {
        Game.startMotion(rightPanelPos2, Game.panelWidth + 4, 0, 5, 2, 1);
    }

    /**
     * x screenWidth is the position at which hasRightSlot turns false.
     */
    private static final void moveRightOut() {
        Game.startMotion(rightPanelPos2, Game.screenWidth, 0, 5, 2, 0);
    }

    /**
     * Picks the menu target for a mode: 8 for modes 1 and 2, 0 for 3 and 5, and 2 for 4, each once
     * the left slot has arrived. Modes 6 and 7 target 3 when the right slot has arrived, else 2
     * when the left slot has.
     */
    private static void updateSlotState(int mode) {
        switch (mode) {
            case 1:
            case 2: {
                transitionTo(8);
            }
            break;

            case 3: {
                if (hasLeftSlot() && Game.hasMotionArrived(leftPanelPos2)) {
                    transitionTo(0);
                }
            }
            break;

            case 4: {
                if (hasLeftSlot() && Game.hasMotionArrived(leftPanelPos2)) {
                    transitionTo(2);
                }
            }
            break;

            case 5: {
                if (hasLeftSlot() && Game.hasMotionArrived(leftPanelPos2)) {
                    transitionTo(0);
                }
            }
            break;

            case 6:
            case 7: {
                if (hasRightSlot() && Game.hasMotionArrived(rightPanelPos2)) {
                    transitionTo(3);
                } else if (hasLeftSlot() && Game.hasMotionArrived(leftPanelPos2)) {
                    transitionTo(2);
                }
            }
            break;

            default: {
            }
            break;
        }
    }

    /**
     * Chooses the next menu animation from the target and the current state. Multi-step paths
     * resume from update when each animation ends. Example for target 3 from state 0: 1, then
     * update settles it to 8, then 2, then 3.
     */
    private static final void transitionTo(int canc) {
        int state = menu.state;
        switch (canc) {
            case 0: {
                // Leaving 2 or 3 goes through 4 or 6, which update settles to 8, before 0 can be
                // played.
                if (state == 2) {
                    setMenuState(4);
                } else if (state == 3) {
                    setMenuState(6);
                } else {
                    setMenuState(0);
                }
            }
            break;

            case 2: {
                if (state == 0) {
                    setMenuState(1);
                } else if (state == 3) {
                    setMenuState(5);
                } else if (state == 5) {
                    // Going from 5 back to 2 also steps the animation back one frame.
                    setMenuState(2);
                    menu.setFrame(menu.getFrame() - 1);
                } else {
                    setMenuState(2);
                }
            }
            break;

            // From 8 the animation goes through 2 first; from any other state except 0 it plays 3
            // directly.
            case 3: {
                if (state == 0) {
                    setMenuState(1);
                } else if (state == 8) {
                    setMenuState(2);
                } else {
                    setMenuState(3);
                }
            }
            break;

            // Only states 0, 2 and 3 need an exit animation; in any other state target 8 leaves
            // the menu as it is.
            case 8: {
                if (state == 0) {
                    setMenuState(1);
                } else if (state == 2) {
                    setMenuState(4);
                } else if (state == 3) {
                    setMenuState(6);
                }
            }
            break;

            default: {
                // Targets with no case of their own are played as given.
                setMenuState(canc);
            }
            break;
        }
    }

    private static final void setMenuState(int state) {
        // A request for the state already shown is dropped so its animation is not restarted,
        // except while isLooping() is true.
        if (state != menu.state || false != menu.isLooping()) {
            menu.setState(state, false);
        }
    }

    /**
     * True when the current mode has fully settled: the needed slots are in place and the menu has
     * finished in the mode's resting state. That state is 0 for modes 3 and 5, 2 for 4, and 3 for
     * 6 and 7. Mode 1 needs both slots gone, mode 2 only the left slot in place, and mode -1 is
     * never ready.
     */
    public static final boolean isStateReady() {
        boolean act = false;
        switch (mode) {
            case 1: {
                act = (!hasLeftSlot() && !hasRightSlot());
            }
            break;

            case 2: {
                act = (hasLeftSlot() && Game.isMotionDone(leftPanelPos2));
            }
            break;

            case 3: {
                act = (hasLeftSlot() && Game.isMotionDone(leftPanelPos2)
                        && menu.state == 0 && menu
                        .isFinished());
            }
            break;

            case 4: {
                act = (hasLeftSlot() && Game.isMotionDone(leftPanelPos2)
                        && menu.state == 2 && menu
                        .isFinished());
            }
            break;

            case 5: {
                act = (hasLeftSlot() && Game.isMotionDone(leftPanelPos2)
                        && hasRightSlot() && Game
                        .isMotionDone(rightPanelPos2) && menu.state == 0 && menu
                        .isFinished());
            }
            break;

            case 6:
            case 7: {
                act = (hasLeftSlot() && Game.isMotionDone(leftPanelPos2)
                        && hasRightSlot() && Game
                        .isMotionDone(rightPanelPos2) && menu.state == 3 && menu
                        .isFinished());
            }
            break;

            default: {
            }
            break;
        }
        return act;
    }

    private static final void applyPanelLayout(int state) {
        // State 0 slides everything off. Panels 2, 3, 6 and 7 raise the bottom panel 53 pixels and
        // panel 4 raises it 62. Panel 5 brings both side panels to x panelWidth so they meet at
        // that x, and leaves the bottom panel where it is.
        switch (state) {
            case 0: {
                // move everything offscreen
                Game.startMotion(bottomPanelPos, 0, Game.screenHeight, 5, 2, 0);
                Game.startMotion(leftPanelPos, 0,
                        Game.screenHeight - 110, 5, 2, 0);
                Game.startMotion(rightPanelPos, Game.screenWidth, Game.screenHeight
                        - 110, 5, 2, 0);
            }
            break;

            case 2: {
                Game.startMotion(bottomPanelPos, 0,
                        Game.screenHeight - 53, 5, 2, 0);
            }
            break;

            case 3: {
                Game.startMotion(bottomPanelPos, 0,
                        Game.screenHeight - 53, 5, 2, 0);
            }
            break;

            case 4: {
                Game.startMotion(bottomPanelPos, 0,
                        Game.screenHeight - 62, 5, 2, 0);
            }
            break;

            case 5: {
                Game.startMotion(leftPanelPos, Game.panelWidth, Game.screenHeight
                        - 110, 5, 2, 1);
                Game.startMotion(rightPanelPos, Game.panelWidth, Game.screenHeight
                        - 110, 5, 2, 1);
            }
            break;

            case 6: {
                Game.startMotion(bottomPanelPos, 0,
                        Game.screenHeight - 53, 5, 2, 0);
            }
            break;

            case 7: {
                Game.startMotion(bottomPanelPos, 0,
                        Game.screenHeight - 53, 5, 2, 0);
            }
            break;

            default: {
            }
            break;
        }
    }

    public static boolean hasMorePages() {
        // True while lines remain past the current page. Example: 5 lines at 2 per page give
        // offsets 0, 2 and 4; at 4, 4 + 2 < 5 is false.
        if (wrappedLines != null && pageOffset + linesPerPage < wrappedLines[1].length) {
            return true;
        }
        return false;
    }

    /**
     * Advances by the page size from the last paint; before any subtitle has been painted that
     * size is 0.
     */
    public static void nextPage() {
        if (wrappedLines != null) {
            pageOffset += linesPerPage;
        }
    }

    /**
     * True while the bottom panel is moving, false once it has stopped, wherever it stopped.
     */
    public static boolean isBottomHidden() {
        if (!Game.isMotionDone(bottomPanelPos)) {
            return true;
        }
        return false;
    }

    /**
     * Drops the staged text. If the panel is already empty, the shown text is cleared too;
     * otherwise everything slides off with 0 pending, which update does not apply, so panelState
     * stays 1.
     */
    public static void resetPanelState() {
        prevPanelState = panelState;
        nextTitle = null;
        nextSubtitle = null;
        if (panelState == 0) {
            activeTitle = nextTitle;
            activeSubtitle = nextSubtitle;
            nextTitle = null;
            nextSubtitle = null;
            nextPanelState = -1;
        } else {
            applyPanelLayout(0);
            panelState = 1;
            nextPanelState = 0;
        }
    }

    /**
     * Sets every cooldown back to 0.
     */
    public static void clearCooldowns() {
        for (int i = 0, len = cooldowns.length; i < len; i++) {
            cooldowns[i] = 0;
        }
    }

}
