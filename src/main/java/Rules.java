/**
 * Holds helpers that move and place units for a player. fillSlots must run before deploy, because
 * deploy indexes the static slotGrid that fillSlots builds from candidateIds and an ObjectPool;
 * clearSlots empties the grid again. The difficulty tables give per-player settings, while
 * rollAmount, scaleShare and capCount turn the personality codes held in GameState into random
 * amounts. deploy spreads flag bonuses over slotGrid rows, picks a target code, walks neighbors to
 * find owned units and hands them the amount. rebalance shifts spare units to peers, and sort and
 * reverse order int arrays.
 */
public final class Rules implements GameTables {
    
    public static final int[] thresholds = { 37, 42, 48 };
    
    /**
     * Indexed by a code from 0 to 5, each row lists six entries in the order deploy searches them.
     * The first element of an entry is a code, and any further elements are column indexes 0 to 3
     * into slotGrid. The first entry of row r is {r}, which carries no columns.
     */
    private static int[][][] neighbors = { 
        { { 0 }, { 2, 0 }, { 1, 3 }, { 3, 0, 3 }, { 5, 1 }, { 4, 2 } },
        { { 1 }, { 0, 2 }, { 5, 1 }, { 3, 0 }, { 2, 2, 0 }, { 4, 2 } },
        { { 2 }, { 3, 3 }, { 0, 1 }, { 5, 0 }, { 4, 2 }, { 1, 3, 1 } },
        { { 3 }, { 5, 0 }, { 2, 2 }, { 1, 1 }, { 0, 2, 1 }, { 4, 2 } },
        { { 4 }, { 5, 3 }, { 2, 2 }, { 3, 1 }, { 1, 0 }, { 0, 2 } },
        { { 5 }, { 3, 1 }, { 4, 2 }, { 1, 0 }, { 2, 2 }, { 0, 2, 1 } } 
    };
    
    /**
     * The table is 6 rows by 4 columns, and a null cell means the cell has no slots. fillSlots
     * matches each id against the name ids of pool items, and the same id may sit in more than
     * one cell, such as the third row's third cell.
     */
    private static int[][][] candidateIds = { 
        { null, { 570360284 }, { 570360326 }, null },
        { { 570360385 }, { 570360099 }, null, { 570360404 } },
        { { 570360236 }, { 570360277 }, { 570360277, 570360236 }, null },
        { { 570360126 }, { 570360363, 570360298 }, null, { 570360368, 570360298 } },
        { null, null, { 570360219, 570360294 }, null },
        { { 570360103, 570360364, 570360239 }, { 570360165 }, null, { 570360076, 570360149 } } 
    };
    
    /**
     * Null until fillSlots runs, and null again after clearSlots; deploy reads it with no null
     * check.
     */
    private static int[][][] slotGrid;

    /**
     * Rebuilds slotGrid so that each cell holds pool indexes in the same positions as
     * candidateIds. An id that matches no pool item leaves its slot at 0, so it points at pool
     * item 0. If several items share a name id, the last matching index is the one kept.
     */
    public static void fillSlots(ObjectPool pool) {
        // A fresh grid is built on each call, so slots from an earlier pool never survive. Cells
        // without candidate ids stay null, and each new int array starts at 0.
        slotGrid = new int[6][4][];

        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 4; col++) {
                slotGrid[row][col] = null;
                if (candidateIds[row][col] != null) {
                    slotGrid[row][col] = new int[candidateIds[row][col].length];
                }
            }
        }

        int length = pool.items.length;

        // Map each candidate id to the index of the pool item carrying that name id
        for (int idx = 0; idx < length; idx++) {
            // An item is matched by the id found at Labels.nameIds[nameIndex], not by its own
            // index.
            int nameId = Labels.nameIds[pool.items[idx].nameIndex];
            int unitId = idx;
            int target = nameId;

            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 4; col++) {
                    if (slotGrid[row][col] != null) {
                        int length1 = slotGrid[row][col].length;

                        for (int k = 0; k < length1; k++) {
                            // There is no break after a match, so one pool item can fill every
                            // slot that lists its name id.
                            if (candidateIds[row][col][k] == target) {
                                slotGrid[row][col][k] = unitId;
                            }
                        }
                    }
                }
            }
        }
    }

    public static void clearSlots() {
        // After this, deploy cannot run until fillSlots builds the grid again.
        slotGrid = null;
    }

    /**
     * The player must be between 0 and 4, or the array lookup throws. Any difficulty other than 0,
     * 1 or 2 returns the default of 2.
     */
    public static int personalityFor(int difficulty, int player) {
        // The default 2 covers unknown difficulties. For example, difficulty 1 with player 3 gives
        // 1, and difficulty 2 with player 0 gives 0.
        int count = 2;

        switch (difficulty) {
            case 0:
                int[] counts = { 2, 0, 2, 0, 2 };
                count = counts[player];
                break;
            case 1:
                counts = new int[] { 2, 0, 0, 1, 1 };
                count = counts[player];
                break;
            case 2:
                counts = new int[] { 0, 0, 1, 1, 0 };
                count = counts[player];
        }

        return count;
    }

    /**
     * Difficulty 0 and unknown difficulties are never vengeful. For difficulty 2, player 0 becomes
     * vengeful only once the opening is done.
     */
    public static boolean isVengeful(int difficulty, int player) {
        boolean isAvailable = false;

        switch (difficulty) {
            case 0:
                isAvailable = false;
                break;
            case 1:
                // For example, at difficulty 1 only players 1 and 3 are vengeful.
                boolean[] values = { false, true, false, true, false };
                isAvailable = values[player];
                break;
            case 2:
                values = new boolean[] { true, true, false, true, false };
                isAvailable = values[player];
                // Until openingDone is set, only players 1 and 3 are vengeful at difficulty 2.
                if (!GameState.getInstance().openingDone && player == 0) {
                    isAvailable = false;
                }
        }

        return isAvailable;
    }

    /**
     * The player must be between 0 and 4 for difficulties 1 and 2. Every other difficulty returns
     * false.
     */
    public static boolean blocksHuman(int difficulty, int player) {
        boolean isNeutral = false;

        switch (difficulty) {
            case 0:
                isNeutral = false;
                break;
            case 1:
                // For example, difficulty 1 blocks only for player 1, and difficulty 2 blocks for
                // every player except player 1.
                boolean[] values = { false, true, false, false, false };
                isNeutral = values[player];
                break;
            case 2:
                values = new boolean[] { true, false, true, true, true };
                isNeutral = values[player];
        }

        return isNeutral;
    }

    /**
     * Starting at a random entity, visits each entity once in a cyclic order. For every unit that
     * passes the same checks as checkFortifySource, it moves the unit's available amount to one random
     * peer. It stops after rollAmount(2, player) moves.
     */
    public static void rebalance(int player) {
        int length = GameState.getInstance().entities.items.length;
        int offset = Game.randomInt(0, length - 1);
        int budget = rollAmount(2, player);
        int moved = 0;

        for (int step = 0; step < length; step++) {
            // The index wraps around the array. For example, with 10 entities and offset 7, the
            // steps visit 7, 8, 9, 0, 1 and so on up to 6.
            int idx = (step + offset) % length;
            Unit unit = GameState.getInstance().entities.items[idx];
            Unit unit1 = unit;
            int owner = player;
            Unit unit2 = unit;
            int code = 0;
            // These codes are only compared against 0; any nonzero code skips the unit.
            if (unit == null) {
                code = -6;
            } else if (!Checks.isOwnedBy(unit2, owner)) {
                code = -12;
            } else if (unit2.remaining <= 1) {
                code = -13;
            } else if (Checks.availableAmount(unit2) <= 0) {
                code = -14;
            } else if (!unit2.allSameColor()) {
                code = -15;
            }


            if (code == 0) {
                moved++;

                // The amount is read before remaining drops, so the unit keeps weight + 1. For
                // example, remaining 6 and weight 2 move 3 units and leave 3. The peer's weight
                // rises by the same amount, so the moved units do not raise the peer's
                // availableAmount.
                int amount = Checks.availableAmount(unit1);
                int target = Game.randomInt(0, unit1.peers.length - 1);
                unit1.remaining -= amount;
                unit1.recalcLevel();
                unit1.peers[target].remaining += amount;
                unit1.peers[target].weight += amount;
                unit1.peers[target].recalcLevel();

                // The budget limits how many units give, not how much they give.
                if (moved >= budget) {
                    return;
                }
            }
        }
    }

    /**
     * First, each flag the side holds spreads continentBonus(flag) units randomly over the slots of
     * that flag's row. Then the amount is handed out to targets picked by roster size or by a
     * chosen code.
     */
    public static void deploy(int side, int amount) {

        // The label lets an exhausted bonus jump straight to the next flag, which skips the
        // leftover step after the slot loops.
        nextFlag:
        for (int flag = 0; flag < 6; flag++) {
            if (Flags.isSet(side, flag)) {
                int code = flag;
                int bonus = Checks.continentBonus(code);
                // For each flag, this budget limits how many placements happen before the slot
                // loops stop.
                int budget = rollAmount(0, side);
                int placed = 0;
                Unit last = null;
                // Columns are visited cyclically from a random start, and units within a slot from
                // a random position, so repeated calls spread bonuses differently.
                int startSlot = Game.randomInt(0, 4);
                for (int step = 0; step < 4; step++) {
                    int slot = (step + startSlot) % 4;
                    if (slotGrid[code][slot] != null) {
                        int length = slotGrid[code][slot].length;
                        int startIdx = Game.randomInt(0, length);

                        for (int j = 0; j < length; j++) {
                            int idx = (j + startIdx) % length;
                            int unitId = slotGrid[code][slot][idx];
                            last = GameState.getInstance().entities.items[unitId];
                            // Each placement takes a random part of what is left. For example, a
                            // bonus of 5 with a roll of 3 leaves 2 for later units.
                            int give = Game.randomInt(1, bonus);
                            last.remaining += give;
                            last.recalcLevel();
                            bonus -= give;
                            if (bonus <= 0) {
                                continue nextFlag;
                            }

                            placed++;
                            if (placed >= budget) {
                                // Setting step and j to their bounds ends both loops without
                                // leaving the flag, so any remaining bonus still reaches the
                                // leftover step below.
                                step = 4;
                                j = length;
                            }
                        }
                    }
                }

                // Any bonus left after the random gives goes to the last unit touched. If no slot
                // was visited, last stays null and nothing is added.
                if (bonus > 0 && last != null) {
                    last.remaining += bonus;
                    last.recalcLevel();
                }
            }
        }

        int side2 = side;
        int count = 0;
        Unit[] targets;
        // With a full roster, the targets are owned units holding 1 or less, up to 18. Unused
        // array entries stay null and are skipped when the amount is given out.
        if (hasFullRoster(side2)) {
            int length = GameState.getInstance().entities.items.length;
            int max = 18;
            Unit[] units = new Unit[max];

            for (int idx = 0; idx < length; idx++) {
                Unit unit;
                if ((unit = GameState.getInstance().entities.items[idx]) != null && Checks.isOwnedBy(unit, side2) && unit.remaining <= 1) {
                    units[count] = unit;
                    count++;
                    if (count >= max) {
                        break;
                    }
                }
            }

            targets = units;
        } else {
            int rollCount;
            // Otherwise the array length is a roll, and count fills it from the front.
            targets = new Unit[rollCount = rollAmount(0, side2)];
            int idx = side2;
            int chosen = -1;
            // The mission kind decides the target code unless the blocking scan, vengeance or the
            // near-complete override below changes it.
            int kind = GameState.getInstance().missions[idx];
            pick:
            {
                // For a player marked in blocksHuman, players are scanned cyclically from a random
                // start for playerTypes 0. For the first such player, a flag that player holds is
                // picked, starting from a random flag.
                if (GameState.getInstance().blocksHuman[idx]) {
                    int start = Game.randomInt(0, GameState.getInstance().count - 1);

                    for (int step = 0; step < GameState.getInstance().count; step++) {
                        int other = (start + step) % GameState.getInstance().count;
                        if (GameState.getInstance().playerTypes[other] == 0) {
                            int start2 = Game.randomInt(0, 5);

                            for (int flagStep = 0; flagStep < 6; flagStep++) {
                                int flag = (start2 + flagStep) % 6;
                                if (Flags.isSet(other, flag)) {
                                    // A roll above 90 abandons the whole scan and falls through to
                                    // the mission logic. Otherwise break pick takes that flag and
                                    // also skips the override.
                                    if (Game.randomInt(0, 100) > 90) {
                                        step = GameState.getInstance().count;
                                        flagStep = 6;
                                        break;
                                    }

                                    chosen = flag;
                                    break pick;
                                }
                            }
                        }
                    }
                }

                int attacker = GameState.getInstance().attackedBy[idx];
                // Vengeance needs an attacker id other than -1 who still has a positive total. The
                // personality sets the chance, and a successful roll replaces the mission kind
                // with the attacker's ids entry.
                if (GameState.getInstance().vengeful[idx] && attacker != -1 && Checks.totalCount(GameState.getInstance(), attacker) > 0) {
                    int value = GameState.getInstance().personalities[idx];
                    int chance = 0;
                    switch (value) {
                        case 0:
                            chance = 85;
                            break;
                        case 1:
                            chance = 40;
                            break;
                        case 2:
                            chance = 50;
                    }

                    // A chance of 0, for an unknown mode, never switches kind to the attacker's id.
                    if (Game.randomInt(0, 100) < chance) {
                        kind = GameState.getInstance().ids[attacker];
                    }
                }
                // Kinds 0 to 5 take the first code of that tier. Kinds 6 to 11 compare two codes,
                // counting only scores under 100, and take the second code when its score beats
                // the first's counted score. For example, scores of 120 and 30 pick the second
                // code. Kinds 12 to 19 use bestTarget, and any other kind leaves chosen at -1.
                switch (kind) {
                    case 0:
                        chosen = firstCode(0);
                        break;
                    case 1:
                        chosen = firstCode(1);
                        break;
                    case 2:
                        chosen = firstCode(2);
                        break;
                    case 3:
                        chosen = firstCode(3);
                        break;
                    case 4:
                        chosen = firstCode(4);
                        break;
                    case 5:
                        chosen = firstCode(5);
                        break;
                    case 6:
                        int best = Integer.MIN_VALUE;
                        chosen = 1;
                        int score1;
                        if ((score1 = Flags.scoreOf(idx, 1)) < 100) {
                            best = score1;
                        }

                        int score2;
                        if ((score2 = Flags.scoreOf(idx, 4)) < 100 && score2 > best) {
                            chosen = 4;
                        }
                        break;
                    case 7:
                        best = Integer.MIN_VALUE;
                        chosen = 5;
                        if ((score1 = Flags.scoreOf(idx, 5)) < 100) {
                            best = score1;
                        }

                        if ((score2 = Flags.scoreOf(idx, 2)) < 100 && score2 > best) {
                            chosen = 2;
                        }
                        break;
                    case 8:
                        best = Integer.MIN_VALUE;
                        chosen = 3;
                        if ((score1 = Flags.scoreOf(idx, 3)) < 100) {
                            best = score1;
                        }

                        if ((score2 = Flags.scoreOf(idx, 0)) < 100 && score2 > best) {
                            chosen = 0;
                            best = score2;
                        }

                        // Only kinds 8 and 9 fall back to bestTarget when neither score counts;
                        // kinds 6, 7, 10 and 11 keep their first code.
                        if (best == Integer.MIN_VALUE) {
                            chosen = bestTarget(idx);
                        }
                        break;
                    case 9:
                        best = Integer.MIN_VALUE;
                        chosen = 3;
                        if ((score1 = Flags.scoreOf(idx, 3)) < 100) {
                            best = score1;
                        }

                        if ((score2 = Flags.scoreOf(idx, 4)) < 100 && score2 > best) {
                            chosen = 4;
                            best = score2;
                        }

                        if (best == Integer.MIN_VALUE) {
                            chosen = bestTarget(idx);
                        }
                        break;
                    case 10:
                        best = Integer.MIN_VALUE;
                        chosen = 1;
                        if ((score1 = Flags.scoreOf(idx, 1)) < 100) {
                            best = score1;
                        }

                        if ((score2 = Flags.scoreOf(idx, 2)) < 100 && score2 > best) {
                            chosen = 2;
                        }
                        break;
                    case 11:
                        best = Integer.MIN_VALUE;
                        chosen = 5;
                        if ((score1 = Flags.scoreOf(idx, 5)) < 100) {
                            best = score1;
                        }

                        if ((score2 = Flags.scoreOf(idx, 0)) < 100 && score2 > best) {
                            chosen = 0;
                        }
                        break;
                    case 12:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        chosen = bestTarget(idx);
                        break;
                    case 13:
                        chosen = bestTarget(idx);
                }

                // Prefer the code whose counter is closest to its cap once it passes the mode's threshold
                int player = idx;
                int override = -1;
                int mode = GameState.getInstance().personalities[player];
                int threshold = -1;
                int bestCode = -1;
                int bestRatio = Integer.MIN_VALUE;

                for (int code = 0; code < 6; code++) {
                    int cap = Labels.slotCaps[code];
                    int current;
                    // The ratio is an integer percentage, so 5 of a cap of 7 gives 71. Codes
                    // already at their cap are skipped, and ties keep the lower code.
                    int ratio = (current = GameState.getInstance().counters[player][code]) * 100 / cap;
                    if (current != cap && ratio > bestRatio) {
                        bestCode = code;
                        bestRatio = ratio;
                    }
                }

                switch (mode) {
                    case 0:
                        threshold = 85;
                        break;
                    case 1:
                        threshold = 50;
                        break;
                    case 2:
                        threshold = 70;
                }

                // An unknown mode leaves the threshold at -1, so any best code qualifies. An
                // override replaces the mission choice, including one changed by vengeance.
                if (bestCode != -1 && bestRatio >= threshold) {
                    override = bestCode;
                }

                if (override != -1) {
                    chosen = override;
                }
            }

            if (chosen != -1) {
                int origin = chosen;
                int owner = side2;
                int nearest = -1;

                // Rings are tried in order, and the loop stops at the first ring whose code has a
                // positive counter for this player. If none does, nearest ends at 5, the last
                // ring.
                for (int ring = 0; ring < 6; ring++) {
                    int neighbor = neighbors[origin][ring][0];
                    nearest = ring;
                    if (GameState.getInstance().counters[owner][neighbor] > 0) {
                        break;
                    }
                }

                int nearestCopy = nearest;
                collect:
                {
                    if (nearest != -1) {
                        int row = neighbors[chosen][nearestCopy][0];
                        // Ring 0 is the chosen code itself and has no column list, so only the
                        // full scan below runs for it. Otherwise one listed column is picked at
                        // random, and owned units in that slot are taken first.
                        if (nearestCopy != 0) {
                            int pickIdx = Game.randomInt(1, neighbors[chosen][nearestCopy].length - 1);
                            int col = neighbors[chosen][nearestCopy][pickIdx];
                            int length = slotGrid[row][col].length;

                            for (int j = 0; j < length; j++) {
                                int unitId = slotGrid[row][col][j];
                                if (GameState.getInstance().entities.items[unitId].owner == side2) {
                                    targets[count] = GameState.getInstance().entities.items[unitId];
                                    count++;
                                    if (count >= rollCount) {
                                        break collect;
                                    }
                                }
                            }
                        }

                        int length = GameState.getInstance().entities.items.length;

                        // The scan then adds owned units whose kind equals the ring's code and for
                        // which hasOtherColorOfKind holds. It uses the same codes as checkType
                        // plus -10, and only 0 selects a unit.
                        for (int j = 0; j < length; j++) {
                            Unit unit = GameState.getInstance().entities.items[j];
                            int owner2 = side2;
                            Unit unit1 = unit;
                            int wanted = row;
                            int code = 0;
                            if (unit1 == null) {
                                code = -6;
                            } else if (!Checks.isOwnedBy(unit1, owner2)) {
                                code = -7;
                            } else if (unit1.kind != wanted) {
                                code = -17;
                            } else if (!unit1.hasOtherColorOfKind(wanted)) {
                                code = -10;
                            }

                            if (code == 0) {
                                targets[count] = unit;
                                count++;
                                if (count >= rollCount) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        Unit[] units2 = targets;
        int length = targets.length;
        boolean full = hasFullRoster(side);

        for (int idx = 0; idx < length; idx++) {
            if (units2[idx] != null) {
                int give;
                // A full roster gives one unit to each target in order. Otherwise each target
                // takes a random share of what is left.
                if (full) {
                    give = 1;
                } else {
                    give = Game.randomInt(1, amount);
                }

                units2[idx].remaining += give;
                units2[idx].recalcLevel();
                amount -= give;
                if (amount <= 0) {
                    return;
                }
            }
        }

        // Any remainder goes to the first non-null target. For example, a full roster with 5
        // targets and an amount of 8 gives each target 1, then 3 more to the first. When there are
        // no non-null targets, the amount is not placed.
        if (amount > 0) {
            for (int idx = 0; idx < length; idx++) {
                if (units2[idx] != null) {
                    units2[idx].remaining += amount;
                    units2[idx].recalcLevel();
                    return;
                }
            }
        }
    }

    /**
     * A full roster means mission 13 and the six counters add up to 18 or more.
     */
    private static boolean hasFullRoster(int player) {
        if (GameState.getInstance().missions[player] == 13 && 
            Checks.totalCount(GameState.getInstance(), player) >= 18) {
            return true;
        }
        return false;
    }

    /**
     * Ties keep the lower code because the comparison is strict. The result is -1 when every score
     * is 100 or more.
     */
    private static int bestTarget(int player) {
        int target = -1;
        int bestScore = Integer.MIN_VALUE;

        for (int code = 0; code < 6; code++) {
            int score;
            if ((score = Flags.scoreOf(player, code)) < 100 && score > bestScore) {
                target = code;
                bestScore = score;
            }
        }

        return target;
    }

    private static int firstCode(int tier) {
        int[] codes;
        // A null list from Labels.codesFor gives -1.
        if ((codes = Labels.codesFor(tier)) != null) {
            return codes[0];
        }
        return -1;
    }

    // Random amount whose range depends on the kind and the player's mode (or the game phase)
    public static int rollAmount(int kind, int slot) {
        // For kinds 0 and 1, an unknown personality leaves both bounds at 0. Kind 2 ignores the
        // personality and reads the game phase, where phase 1 returns 7 with no roll. Any other
        // kind also rolls between 0 and 0.
        int value = GameState.getInstance().personalities[slot];
        int low = 0;
        int high = 0;

        switch (kind) {
            case 0:
                switch (value) {
                    case 0:
                        low = 1;
                        high = 4;
                        break;
                    case 1:
                        low = 4;
                        high = 6;
                        break;
                    case 2:
                        low = 1;
                        high = 6;
                }
                break;
            case 1:
                switch (value) {
                    case 0:
                        low = 4;
                        high = 8;
                        break;
                    case 1:
                        low = 2;
                        high = 4;
                        break;
                    case 2:
                        low = 2;
                        high = 8;
                }
                break;
            case 2:
                switch (GameState.getInstance().phase) {
                    case 0:
                        low = 3;
                        high = 7;
                        break;
                    case 1:
                        return 7;
                    case 2:
                        low = 7;
                        high = 15;
                }
                break;
        }

        return Game.randomInt(low, high);
    }

    /**
     * Takes a random percentage of count minus one, with the range set by personality, rounds it
     * down and never returns less than 1. For example, count 10, personality 1 and a roll of 50
     * give 9 * 50 / 100 = 4. A count of 1 gives 0, which is raised to 1.
     */
    public static int scaleShare(int player, int count) {
        int value = GameState.getInstance().personalities[player];
        int low = 0;
        int high = 0;
        count--;

        switch (value) {
            case 0:
                low = 70;
                high = 100;
                break;
            case 1:
                low = 30;
                high = 70;
                break;
            case 2:
                low = 30;
                high = 100;
        }

        if ((count = count * Game.randomInt(low, high) / 100) <= 0) {
            count = 1;
        }

        return count;
    }

    public static int capCount(int player, int count) {
        int value = GameState.getInstance().personalities[player];
        // cap is count - 1, but at most 3. For example, count 3 gives cap 2, and personality 1
        // then gives min(2, 1) = 1. Count 10 gives 3 for personalities 0 and 1. An unknown
        // personality returns 0.
        int cap = Math.min(count - 1, 3);
        int result = 0;
        switch (value) {
            case 0:
                result = cap;
                break;
            case 1:
                result = Math.min(cap, count - cap);
                break;
            case 2:
                result = Game.randomInt(1, cap);
        }

        return result;
    }

    /**
     * Swapping the payload with the keys keeps paired values together; a null payload swaps keys
     * only.
     */
    private static void swap(int[] keys, int[] payload, int i, int j) {
        int tmp = keys[i];
        keys[i] = keys[j];
        keys[j] = tmp;
        if (payload != null) {
            tmp = payload[i];
            payload[i] = payload[j];
            payload[j] = tmp;
        }
    }

    // Randomized quicksort into descending key order, moving the payload alongside
    private static void quickSort(int[] keys, int[] payload, int low, int high) {
        if (high > low) {
            int hi = high;
            int lo = low;
            int[] payload2 = payload;
            int[] keys2 = keys;
            // The random pivot is parked at hi while the range is partitioned.
            int pivotIdx = Game.randomInt(lo, hi);
            int pivot = keys2[pivotIdx];
            swap(keys2, payload2, pivotIdx, hi);
            int store = lo;

            for (int k = lo; k < hi; k++) {
                // Strictly greater keys move left of the store mark, so larger keys end before the
                // pivot and equal keys after it, which gives descending order.
                if (keys2[k] > pivot) {
                    swap(keys2, payload2, store++, k);
                }
            }

            // The pivot lands at store, its final place, and each side is then sorted separately.
            swap(keys2, payload2, store, hi);
            int k = store;
            quickSort(keys, payload, low, k - 1);
            quickSort(keys, payload, k + 1, high);
        }
    }

    public static void sort(int[] keys, int[] payload) {
        // An empty or one-element array makes high not exceed low, so nothing happens. A non-null
        // payload must be at least as long as keys.
        quickSort(keys, payload, 0, keys.length - 1);
    }

    public static int[] reverse(int[] values) {
        // Swaps from both ends toward the middle in place and returns the same array. For length
        // 5, the pairs (0,4) and (1,3) swap and index 2 stays.
        int j = values.length - 1;

        for (int i = 0; i < j; j--) {
            int tmp = values[i];
            values[i] = values[j];
            values[j] = tmp;
            i++;
        }

        return values;
    }
}
