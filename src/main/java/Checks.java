/**
 * Gathers static unit checks and reinforcement arithmetic. Each check method returns 0 when a unit
 * may be used and a negative code for the first test it fails, with positive codes for special
 * target cases. The target checks reuse the matching source check on the target. totalScore adds
 * baseBonus, taken from the six counters, to bonusFor, taken from the player's flags, and to
 * lastSetValue when a trade was made. The set values and canRecruit read the shared GameState
 * singleton, not a passed state.
 */
public final class Checks implements GameTables {
    
    /**
     * A null unit never counts as owned, so callers can pass a missing unit and get false instead
     * of an exception.
     */
    public static final boolean isOwnedBy(Unit unit, int owner) {
        if (unit != null && unit.owner == owner) {
            return true;
        }
        return false;
    }

    /**
     * Adds the player's counters for codes 0 to 5, so the player's row must have at least six
     * entries.
     */
    public static final int totalCount(GameState state, int player) {
        return state.counters[player][2] + 
               state.counters[player][5] + 
               state.counters[player][3] + 
               state.counters[player][1] + 
               state.counters[player][4] + 
               state.counters[player][0];
    }

    public static final int checkOwned(Unit unit, int owner) {
        if (unit == null) {
            return -6;
        }
        if (!isOwnedBy(unit, owner)) {
            return -7;
        }
        return 0;
    }

    public static final int checkType(byte kind, Unit unit, int owner) {
        if (unit == null) {
            return -6;
        }
        if (!isOwnedBy(unit, owner)) {
            return -7;
        }
        // The kind test runs only after ownership passes, so a foreign unit of the wrong kind
        // reports -7, not -17.
        if (unit.kind != kind) {
            return -17;
        }
        return 0;
    }

    public static final int baseBonus(GameState state, int player) {
        // Integer division rounds the half down, and the result never drops below 3. For example,
        // a count of 7 gives 3, and a count of 11 gives 5.
        return 0 + Math.max(totalCount(state, player) / 2, 3);
    }

    public static final int continentBonus(int continent) {
        int weight = 0;
        if (continent == 2) {
            weight = 3;
        } else if (continent == 5) {
            weight = 7;
        } else if (continent == 3) {
            weight = 5;
        } else if (continent == 1) {
            weight = 5;
        } else if (continent == 4) {
            weight = 2;
        } else if (continent == 0) {
            weight = 2;
        }
        return weight;
    }

    public static int bonusFor(GameState state, int player) {
        // Each set flag adds its continentBonus. Flag 5 assigns rather than adds, which gives the
        // same result because bonus starts at 0. For example, flags 1 and 4 give 5 + 2 = 7, and
        // all six flags give 24.
        int bonus = 0;
        if (Flags.isSet(player, 5)) {
            bonus = continentBonus(5);
        }
        if (Flags.isSet(player, 3)) {
            bonus += continentBonus(3);
        }
        if (Flags.isSet(player, 1)) {
            bonus += continentBonus(1);
        }
        if (Flags.isSet(player, 2)) {
            bonus += continentBonus(2);
        }
        if (Flags.isSet(player, 0)) {
            bonus += continentBonus(0);
        }
        if (Flags.isSet(player, 4)) {
            bonus += continentBonus(4);
        }
        return bonus;
    }

    public static final int totalScore(GameState state, int player) {
        // For example, a count of 11 with only flag 5 set gives 5 + 7 = 12 before any set value is
        // added.
        int extra = baseBonus(state, player) + bonusFor(state, player);
        // With traded set, the value of the set just traded is added on top.
        if (GameState.getInstance().traded) {
            extra += lastSetValue();
        }
        return extra;
    }

    public static final int checkAttackSource(Unit unit, int owner) {
        if (unit == null) {
            return -6;
        }
        if (!isOwnedBy(unit, owner)) {
            return -8;
        }
        // A unit with 1 or less remaining fails with -9, so an attack source must hold at least 2.
        if (unit.remaining <= 1) {
            return -9;
        }
        if (!unit.hasDifferentColor()) {
            return -10;
        }
        return 0;
    }

    /**
     * Returns 2 when the unit and target are the same unit, and 1 when the target is itself
     * movable. Only an ownership failure (-8) goes on to the neighbour test. Any other failure
     * code is passed back as it is.
     */
    public static final int checkAttackTarget(Unit unit, Unit target, int owner) {
        // This combined test reports -6 for an unowned source, as well as for a missing unit or
        // target.
        if (unit == null || target == null || !isOwnedBy(unit, owner)) {
            return -6;
        }
        if (unit == target) {
            return 2;
        }
        int moveCode;
        if ((moveCode = checkAttackSource(target, owner)) == 0) {
            return 1;
        }
        if (moveCode != -8) {
            return moveCode;
        }
        // checkAttackSource returns -8 when the target is not held by owner, so reaching this test
        // means the target belongs to someone else.
        if (!unit.borders(target)) {
            return -11;
        }
        return 0;
    }

    public static final int checkFortifySource(Unit unit, int owner) {
        if (unit == null) {
            return -6;
        }
        if (!isOwnedBy(unit, owner)) {
            return -12;
        }
        if (unit.remaining <= 1) {
            return -13;
        }
        // Together with the test above, this requires remaining to be at least weight + 2.
        if (availableAmount(unit) <= 0) {
            return -14;
        }
        if (!unit.sharesColor()) {
            return -15;
        }
        return 0;
    }

    /**
     * Returns 4 for the same unit and 3 when an owned target that is no neighbour passes
     * checkFortifySource. Otherwise it returns checkFortifySource's error code, or 0 for a neighbour.
     */
    public static final int checkFortifyTarget(Unit unit, Unit target, int owner) {
        if (unit == null || target == null || !isOwnedBy(unit, owner)) {
            return -6;
        }
        if (unit == target) {
            return 4;
        }
        if (!isOwnedBy(target, owner)) {
            return -16;
        }
        if (!unit.borders(target)) {
            int splitCode;
            // An owned target that is not a neighbour is accepted as 3 only when it could itself
            // serve as a fortify source.
            if ((splitCode = checkFortifySource(target, owner)) == 0) {
                return 3;
            }
            return splitCode;
        }
        return 0;
    }

    public static final int availableAmount(Unit unit) {
        // Subtracts weight and then one more, and clamps the result at 0. For example, remaining 5
        // and weight 2 give 2, while remaining 2 and weight 2 give -1, which is returned as 0.
        int value = unit.remaining - unit.weight;
        if (--value < 0) {
            value = 0;
        }
        return value;
    }

    public static final boolean canRecruit(int player) {
        if (GameState.getInstance().conquered && Game.cardCount(player) < 5) {
            return true;
        }
        return false;
    }

    /**
     * 0 to 4 trades give 4 + 2 per trade, 5 trades give 15, and more than 5 give (trades - 1) * 5.
     * For example, 7 trades give 30.
     */
    public static final int nextSetValue() {
        int limit;
        if (GameState.getInstance().trades < 5) {
            limit = 4 + 2 * GameState.getInstance().trades;
        } else if (GameState.getInstance().trades == 5) {
            limit = 15;
        } else {
            limit = (GameState.getInstance().trades - 1) * 5;
        }
        return limit;
    }

    /**
     * This is the same formula as nextSetValue, applied to trades - 1.
     */
    public static final int lastSetValue() {
        int trades;
        int limit;
        // With no trades yet, trades becomes -1 and the first branch gives 4 - 2 = 2. The shift by
        // one doubles, as the multiplication does in nextSetValue.
        if ((trades = GameState.getInstance().trades - 1) < 5) {
            limit = 4 + (trades << 1);
        } else if (trades == 5) {
            limit = 15;
        } else {
            limit = (trades - 1) * 5;
        }
        return limit;
    }

    public static final boolean isInRange(int player, int card) {
        // Both wild cards fail outright. Any other card passes only when Game.unitOf gives a unit
        // the player owns, and a null unit fails through isOwnedBy.
        if (card != Game.WILD_ONE && card != Game.WILD_TWO && isOwnedBy(Game.unitOf(card), player)) {
            return true;
        }
        return false;
    }

    public static final boolean hasTerritories(int player) {
        if (totalCount(GameState.getInstance(), player) > 0) {
            return true;
        }
        return false;
    }
}
