/*
 * A map unit drawn from four layered sprites on one sheet, ten slot bubbles, one to three soldier
 * sprites and an effect sprite, with a condition counter that grows from 0 to 7. setup must run
 * after construction and before update, draw or setOwner, since it creates the sprites, soldiers
 * and slot positions those methods use. setOwner picks frames from the owner's player id, which
 * draw also needs for the bar colors. setState is the hub: it picks a direction, places soldiers,
 * chooses the effect animation and refreshes the sprite and slot frames. update, draw and
 * drawLabel then run each frame, and the peer queries need peers assigned from outside.
 */
import javax.microedition.lcdui.Graphics;

public final class Unit implements GameTables
{
	/**
	 * One row per player id from GameState ids[owner], so ids must lie in 0..5; column 1 colors
	 * the upper line of the condition bar and column 0 the lower line.
	 */
	private static int[][] barColors = {{0x116900, 0x2DFF00}, {0x950000, 0xFF0000}, {0x3D83, 0x69E1}, {0x957E00,0xFFD800}, {0x85AAD1,0xFFFFFF}, {0x372D3A,0x7A6C80}};
	/**
	 * Indexed by variant, so variant must lie in 0..3.
	 */
	private static final int[] spriteIds = {11, 12, 13, 14};
	/**
	 * Row is the variant and column the player id; for example player id 0 gets frame 5 and id 5
	 * gets frame 3 in every variant.
	 */
	private static int[][] frameOrder = {{ 5, 0, 2, 1, 4, 3 }, { 5, 0, 2, 1, 4, 3 }, { 5, 0, 2, 1, 4, 3 }, { 5, 0, 2, 1, 4, 3 } };
	/**
	 * Slot frame per player id: ids 0 to 4 get frame 2 and id 5 gets frame 5.
	 */
	private static final int bubbleFrames[] = {  2, 2, 2, 2, 2, 5 };
	/**
	 * Column is the level from recalcLevel (0..3) and bit b marks slot b; for example 5 selects
	 * slots 0 and 2, and 514 selects slots 1 and 9.
	 */
	private static final int[][] slotMasks = { // visible slots as bit masks, per variant and level
		{ 5, 5, 514, 514 },
		{ 29, 29, 98, 98 },
		{ 61, 61, 450, 450 },
		{ 5, 5, 514, 514 },
	};

	// image data
	private Button[] bubbles;
	/**
	 * Milliseconds per slot, added in update and reset by updateBubbles once past 7000.
	 */
	private int[] timers;
	/**
	 * Set when a slot starts its one idle animation; nothing in this class clears it, so each slot
	 * plays that animation at most once.
	 */
	private boolean[] dormant;
	/**
	 * The four layer sprites share sheet spriteIds[variant] and position; updateSprites gives them
	 * frames frameRef+1, +2 and +3, with the extra layer set separately.
	 */
	public Button mainSprite;
	private Button auxSprite;
	private Button extraSprite;
	public Button shadowSprite;
	private Button effectSprite;
	/**
	 * One to three soldier sprites, depending on variant, created in setup.
	 */
	private Button[] soldiers;
	
	// properties
	public int[] trail;
	/**
	 * The peer queries read this without a null check, so it must be assigned before any of them
	 * runs.
	 */
	public Unit[] peers;
	public int posX;
	public int posY;
	/**
	 * Count shown in the label; hit subtracts from it and recalcLevel maps it to level.
	 */
	public int remaining;
	private int lastDamage;
	public int weight;
	public int state;
	/**
	 * Stays 6 except in state 7, where setState sets it to 0..7 from the target point.
	 */
	private int direction;
	/**
	 * Milliseconds since the last hit or entry into state 7 or 8; riseOffset grows by 2 per update
	 * and lifts the damage popup.
	 */
	private int elapsed;
	private int riseOffset;
	/**
	 * Starts at -1, which makes draw and drawLabel skip the unit; restart sets 0 and it then
	 * climbs to 7, where isDone turns true.
	 */
	public short stage;
	private short tick;
	public int owner;
	public byte nameIndex;
	/**
	 * Picks the kindStyles row and the icon column kind * 13, so it must lie in 0..6.
	 */
	public byte kind;
	private byte variant;
	private byte level;
	/**
	 * Set only by recalcLevel, so the label sits at 0,0 until that runs.
	 */
	private int labelX;
	private int labelY;
	
	/**
	 * The third column chooses the font: 0 selects smallFont and anything else altFont.
	 */
	private static final int[][] kindStyles = { // label background color, border color and font selector per kind
			{ 0x1FC80E, 0x1C920B, 1 },//0
			{ 0xD3BA0C, 0xBC9700, 1 },//1
			{ 0xD10F96, 0x9D095D, 0 },//2
			{ 0x494E6, 0x35C8F, 0 },//3
			{ 0xDE0F0F, 0xB90606, 0 },//4
			{ 0xE18F1A, 0xBF5700, 1 },//5
			{ 0xF2584, 0x193ED7, 0 },//6
	};
	
	/**
	 * Fields start at -1 or null as markers; stage -1 keeps the unit from drawing until restart.
	 */
	public Unit()
	{
		this.owner = -1;
		this.nameIndex = -1;
		this.kind = -1;
		this.state = -1;
		this.direction = -1;
		this.trail = null;
		this.posX = -1;
		this.posY = -1;
		this.mainSprite = null;
		this.auxSprite = null;
		this.extraSprite = null;
		this.shadowSprite = null;
		this.soldiers = null;
		this.bubbles = null;
		this.effectSprite = null;
		this.stage = -1;
		
		// slot sprites and their timers
		this.bubbles = new Button[10];
		this.timers = new int[10];
		this.dormant = new boolean[10];
		
		// effect resource
		if (Game.isResourceLoaded(3,0) == false)
		{
			Game.loadResource(3,0);
		}
		this.effectSprite = new Button(3,0);
	}
	
	/**
	 * Soldiers always animate, but states 4, 5 and 8 can return early and skip the slot, layer and
	 * effect animation for that frame.
	 */
	public final void update(int elapsedTime)
	{
		//animate units
		int deadCount = 0;
		for (int i = 0; i < soldiers.length; i++)
		{
			soldiers[i].update(elapsedTime);
			// A finished soldier in state 7 is placed again at once, which keeps the soldiers
			// looping while the unit moves.
			if (soldiers[i].isFinished())
			{
				deadCount++;
				if (state == 7)
				{
					// finished, find a new place
					placeSoldier(i);
				}
			}
		}

		//movement animations and hits
		if (state == 5)
		{
			// For the first 1500 ms only the popup timer moves; after that state 5 falls through
			// to the normal animation.
			if (elapsed < 1500)
			{
				elapsed += elapsedTime;
				riseOffset += 2;

				return;
			}
		}
		else if (state == 8)
		{
			// State 8 never reaches the slot animation; setState(5) does not reset elapsed, so if
			// 1500 ms have already passed state 5 goes straight to normal animation.
			elapsed += elapsedTime;
			
			if (elapsed < 1500)
			{
				riseOffset += 2;
			}
			
			if (deadCount == soldiers.length)
			{
				// all units done
				setState(5, -1, -1);
			}
			return;
		}
		else if (state == 4)
		{
			elapsed += elapsedTime;
			riseOffset += 2;
			// After 1500 ms the unit leaves the hit state and skips the rest of this frame.
			if (elapsed > 1500)
			{
				setState(6, -1, -1);
				return;
			}
		}
		
		//animate bubbles
		for (int i = 0; i < 10; i++)
		{
			if (this.bubbles[i] != null)
			{
				this.bubbles[i].update(elapsedTime);
				this.timers[i] += elapsedTime;
			}
		}
		
		// normal sprites
		this.mainSprite.update(130);
		this.auxSprite.update(130);
		// Only levels 2 and 3 get extra-sprite frames in updateSprites.
		if (this.level >= 2)
		{
			this.extraSprite.update(130);
		}
		this.shadowSprite.update(130);

		// effects
		if (this.hasEffect())
		{
			this.effectSprite.update(130);
		}
	}
	
	/**
	 * Draws from back to front: effect, main sprite, front slots, aux and extra layers, middle
	 * slots, shadow layer and last slot, so the layers overlap the slots. It also advances the
	 * condition counter while remaining is positive.
	 */
	public final void draw(Graphics g, int offsetX, int offsetY)
	{
		// no built yet
		if (this.stage == -1)
		{
			return;
		}

		// effects
		int startIndex = 0;
		int endIndex = 0;
		
		if (this.hasEffect() && this.effectSprite != null)
		{
			this.effectSprite.render(g, -offsetX, -offsetY);
		}
		
		// normal objects
		if (this.mainSprite != null)
		{
			this.mainSprite.render(g, -offsetX, -offsetY);
		}

		if (this.state == 8)
		{
			if (this.auxSprite != null)
			{
				this.auxSprite.render(g, -offsetX, -offsetY);
				if (this.level >= 2)
				{
					this.extraSprite.render(g, -offsetX, -offsetY);
				}
			}
			if (this.shadowSprite != null)
			{
				this.shadowSprite.render(g, -offsetX, -offsetY);
			}
		}

		// The three drawSlots calls share one running count capped by remaining. For variant 0 at
		// level 1 (slots 0 and 2) with remaining 1, the first call has max 0 and skips slot 0, and
		// the second has max 1 and counts slot 2.
		if (this.remaining > 0)
		{
			// first row of slots
			startIndex = 0;
			endIndex = this.remaining - 1;
			int visibleFront = drawSlots(g, offsetX, offsetY, 0, endIndex, 0, 1, 4);

			// Aux and extra layers appear only once the condition has passed 2.
			if (this.auxSprite != null && this.stage > 2)
			{
				this.auxSprite.render(g, -offsetX, -offsetY);
				if (this.level >= 2)
				{
					this.extraSprite.render(g, -offsetX, -offsetY);
				}
			}

			// middle slots
			int visibleRear = drawSlots(g, offsetX, offsetY, visibleFront, this.remaining, 2, 8, 5);

			if (this.shadowSprite != null && this.stage > 3)
			{
				this.shadowSprite.render(g, -offsetX, -offsetY);
			}
			
			// last slot
			startIndex = visibleRear;
			endIndex = this.remaining - 1;
			drawSlots(g, offsetX, offsetY, startIndex, endIndex, 9, 9, 6);
			
			// draw condition bar
			if (this.stage < 7)
			{
				int barX = this.mainSprite.x - offsetX - 24;
				int barY = this.mainSprite.y - offsetY - 2;
				g.setColor(0x000000);
				g.fillRect(barX, barY, 48, 4);

				// owner must already be valid from setOwner or restart, because -1 would fail as
				// an index.
				int id = GameState.getInstance().ids[this.owner];
				
				g.setColor(barColors[id][1]);
				int condWidth = 48 * this.stage / 7;
				g.drawLine(barX, barY+1, barX+condWidth, barY+1);
				g.setColor(barColors[id][0]);
				g.drawLine(barX, barY+2, barX+condWidth, barY+2);

				//border colors
				g.setColor(0x496577);
				g.drawLine(barX,    barY+4, barX+48,  barY+4);
				g.drawLine(barX+48, barY,   barX+48,  barY+4);
				g.setColor(0x373A3C);
				g.drawLine(barX,    barY,   barX+48,  barY);
				g.drawLine(barX,    barY,   barX, barY+4);

				// increase condition
				this.tick += 1;
				if (this.tick >= 5)
				{
					this.tick = 0;
					this.stage += 1;
					
					if (this.stage == 1)
					{
						this.updateSprites();
					}
				}
			}
		}

		//soldiers
		for (int i = 0; i < soldiers.length; i++)
		{
			soldiers[i].render(g, -offsetX, -offsetY);
		}
	}
	
	/**
	 * Unlike draw, it ignores remaining and stage -1, so five calls on an unbuilt unit raise stage
	 * from -1 to 0.
	 */
	public final void tick() // advances the condition like draw() does
	{
		if (this.stage < 7)
		{
			this.tick += 1;
			if (this.tick >= 5)
			{
				this.tick = 0;
				this.stage += 1;

				if (this.stage == 1)
				{
					this.updateSprites();
				}
			}
		}
	}
	
	/**
	 * Walks slot bits start..end and counts each slot in the mask until the running count reaches
	 * max, returning that count. A counted slot is rendered only when stage exceeds minStage, so
	 * slots appear in three waves as the condition grows.
	 */
	private int drawSlots(Graphics g, int offsetX, int offsetY, int drawn, int max, int start, int end, int minStage)
	{
		int endIndex = drawn;
		
		for (int b = start; b <= end; b++)
		{
			// The shift binds tighter than &, so this tests bit b of the mask.
			if (endIndex < max && (slotMasks[this.variant][this.level] & 1 << b) != 0)
			{
				if (this.stage > minStage)
				{
					bubbles[b].render(g, -offsetX, -offsetY);
				}
				// Counted even when not rendered, so later calls still start after this slot.
				endIndex++;
			}
		}
		
		return endIndex;
	}

	
	/**
	 * Loads the variant's sheet, creates the layers and soldiers at x, y, and then reads each
	 * slot's position from the main sprite's bounds, so variant must lie in 0..3.
	 */
	public final void setup(byte kind, byte nameIndex, byte v, int x, int y)
	{
		this.kind = kind;
		this.nameIndex = nameIndex;
		this.variant = v;
		this.posX = x;
		this.posY = y;
		
		if (Game.isResourceLoaded(Unit.spriteIds[this.variant], 0) == false)
		{
			Game.loadResource(Unit.spriteIds[this.variant], 0);
		}
		this.mainSprite = new Button(Unit.spriteIds[this.variant], 0);
		this.auxSprite = new Button(Unit.spriteIds[this.variant], 0);
		this.extraSprite = new Button(Unit.spriteIds[this.variant], 0);
		this.shadowSprite = new Button(Unit.spriteIds[this.variant], 0);
		
		// set position and draw final sprite data
		this.mainSprite.setPosition(x, y);
		this.auxSprite.setPosition(x, y);
		this.extraSprite.setPosition(x, y);
		this.shadowSprite.setPosition(x, y);
		// remaining is still 0 on a new unit here, so this only puts the main sprite in state 0.
		this.updateSprites();
		
		// soldier resource
		if (Game.isResourceLoaded(4,0) == false)
		{
			Game.loadResource(4,0);
		}
		
		//load soldiers according to the variant
		int soldierCount = 1;
		
		// Variant 0 and 3 keep one soldier, variant 1 two, variant 2 three; soldiers.length drives
		// the loops in update, draw and setState.
		if (this.variant == 1)
		{
			soldierCount = 2;
		}
		else if (this.variant == 2)
		{
			soldierCount = 3;
		}
		
		this.soldiers = new Button[soldierCount];
		
		for (int i = 0; i < soldierCount; i++)
		{
			this.soldiers[i] = new Button(4, 0);
		}
		
		this.effectSprite.setPosition(x, y);
		
		// bubble resource
		int baseType = this.mainSprite.state;
		
		for (int i = 0; i < 10; i++)
		{
			if (Game.isResourceLoaded(1,0) == false)
			{
				Game.loadResource(1,0);
			}
			
			this.bubbles[i] = new Button(1,0);
			
			// Slot i takes its position from main-sprite state i + 19.
			this.mainSprite.setState(i + 19, true);

			// need to update bounds to access the real bullet coordinates
			this.mainSprite.refresh();

			//update bubble positions using overall object coordinates
			this.bubbles[i].x = Button.bounds[2];
			this.bubbles[i].y = Button.bounds[3];
		}

		// set properly all the bubble
		this.updateBubbles();
		
		// restore main sprite type
		this.mainSprite.setId(baseType);
	}
	
	/**
	 * Does nothing when the owner is unchanged; because owner starts at -1, the first call with a
	 * real owner always applies frames. For player id 5 the layers get frame 3 and the slots frame
	 * 5.
	 */
	public final void setOwner(int owner)
	{
		boolean changed;
		
		//already set?
		if (this.owner != owner)
		{
			changed = true;
		}
		else
		{
			changed = false;
		}
		
		if (changed == true)
		{
			this.owner = owner;
			int id = GameState.getInstance().ids[this.owner];
			
			// The frame is chosen per variant from the player id, so owner must be a valid
			// index into GameState ids before this runs.
			if (Game.isResourceLoaded(this.mainSprite.type,Unit.frameOrder[this.variant][id]) == false)
			{
				Game.loadResource(this.mainSprite.type,Unit.frameOrder[this.variant][id]);
			}

			this.mainSprite.setFrame(Unit.frameOrder[this.variant][id]);
			this.auxSprite.setFrame(Unit.frameOrder[this.variant][id]);
			this.extraSprite.setFrame(Unit.frameOrder[this.variant][id]);
			this.shadowSprite.setFrame(Unit.frameOrder[this.variant][id]);

			// Needs bubbles filled by setup, or the loop below fails on null entries.
			if (Game.isResourceLoaded(1, Unit.bubbleFrames[id]) == false)
			{
				Game.loadResource(1, Unit.bubbleFrames[id]);
			}
			
			for (int i = 0; i < this.bubbles.length; i++)
			{
				this.bubbles[i].setFrame(Unit.bubbleFrames[id]);
			}
		}
	}
	
	private final boolean hasEffect()
	{
		if (this.state == 1 || this.state == 3 || this.state == 2)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * With the game over, stage jumps to 7, so isDone is true at once and no bar is drawn.
	 */
	public final void restart(int owner)
	{
		this.setOwner(owner);
		this.stage = 0;
		this.tick = 0;
		
		if (Game.gameOver == true)
		{
			this.stage = 7;
		}
	}
	
	/**
	 * A positive count shows a popup and lowers remaining: 12 hit by 5 leaves 7 at level 1 in
	 * state 4, and a further 7 leaves 0 and enters state 8. A count of zero or less goes straight
	 * to state 6.
	 */
	public final void hit(int count)
	{
		if (count > 0)
		{
			// slight animation for number
			this.elapsed = 0;
			this.riseOffset = 0;

			this.lastDamage = count;
			
			this.remaining -= count;
			
			if (this.remaining > 0)
			{
				this.recalcLevel();
				this.setState(4, -1, -1);
			}
			else
			{
				this.setState(8, -1, -1);
			}
		}
		else
		{
			this.setState(6, -1, -1);
		}
	}
	
	public final void enterState(int state)
	{
		this.setState(state, -1, -1);
	}
	
	/**
	 * The state is stored first, and the later steps read this.state, so the game-over override
	 * also changes which direction, effect and frames are chosen.
	 */
	public final void setState(int state, int targetX, int targetY)
	{
		this.state = state;
		this.direction = 6;

		if (Game.gameOver == true && this.hasEffect())
		{
			this.state = 0;
		}
		
		// compute the direction towards the target point
		if (this.state == 7)
		{
			// The horizontal distance comes from the pair Game.trajectory returns, while the
			// vertical one uses targetY directly.
			int[] endPoints = Game.trajectory(this.posX, targetX);
			
			int distanceHorizontal = endPoints[1] - endPoints[0];
			int distanceVertical   = targetY - this.posY;
			
			// Named movesUp, but it is true whenever targetY is not below posY in value.
			boolean movesUp    = (distanceVertical >= 0);
			boolean movesRight = (distanceHorizontal >= 0);
			
			// now calculate the direction
			if (Math.abs(distanceHorizontal) > (Math.abs(distanceVertical) * 3))
			{
				//horizontal
				if (movesRight)
				{
					this.direction = 0;
				}
				else
				{
					this.direction = 4;
				}
			}
			else if (Math.abs(distanceVertical) > (Math.abs(distanceHorizontal) * 3))
			{
				//vertical
				if (movesUp)
				{
					this.direction = 6;
				}
				else
				{
					this.direction = 2;
				}
			}
			else
			{
				//diagonal
				if (movesRight == true && movesUp == true)
				{
					this.direction = 7;
				}
				else if (movesRight == false && movesUp == true)
				{
					this.direction = 5;
				}
				else if (movesRight == false)
				{
					this.direction = 3;
				}
				else
				{
					this.direction = 1;
				}
			}
		}
		
		// when entering a new state also place the units again
		if (this.state == 7 || this.state == 8)
		{
			this.elapsed = 0;
			this.riseOffset = 0;
			
			for (int i = 0; i < this.soldiers.length; i++)
			{
				placeSoldier(i);
			}
		}
		
		//effect FX...
		if (this.hasEffect())
		{
			// State 1 uses animation 3 * variant and states 2 and 3 use 3 * variant + 1, so
			// variant 2 in state 3 gives 7.
			int fxType = -1;
			switch (this.state)
			{
				case 1:
				{
					fxType = 0 + 3 * this.variant;
					break;
				}
				case 2:
				{
					fxType = 1 + 3 * this.variant;
					break;
				}
				case 3:
				{
					fxType = 1 + 3 * this.variant;
					break;
				}
			}
			
			if (needsUpdate(this.effectSprite, fxType, true, 0) == true)
			{
				this.effectSprite.setState(fxType, true, 0);
			}
		}
		
		// Runs on every call, including the repeat from recalcLevel, so slots in state 7 get new
		// random frames each time.
		this.updateSprites();
		this.updateBubbles();
	}

	/**
	 * Picks a random point in the middle half of the main sprite's current bounds, with a quarter
	 * margin on each side; a width of 40 gives x between minX + 10 and minX + 30.
	 */
	private void placeSoldier(int i)
	{
		this.mainSprite.refresh();
		int minXRef = Button.bounds[0];
		int minYRef = Button.bounds[1];
		int whRef = Button.bounds[4];
		int hhRef = Button.bounds[5];
		int randSpaceW = whRef / 4;
		int randSpaceH = hhRef / 4;
		int newPosX = Game.randomInt(minXRef + randSpaceW, minXRef + whRef - randSpaceW);
		int newPosY = Game.randomInt(minYRef + randSpaceH, minYRef + hhRef - randSpaceH);
		
		this.soldiers[i].setPosition(newPosX, newPosY);
		
		if (this.state == 7)
		{
			this.soldiers[i].setState(1, false);
		}
		else
		{
			this.soldiers[i].setState(0, false);
		}
		
		// random start offset so the soldiers don't animate in sync
		int startFrame = Game.randomInt(0, (this.soldiers[i].getSize() >> 1));
		this.soldiers[i].update(startFrame);
	}
	
	/**
	 * remaining 20 or more gives level 3, 10 to 19 gives 2, 0 to 9 gives 1, and only a negative
	 * count gives 0. The level then feeds the frame and slot choices through setState, and the
	 * label anchors to the refreshed bounds.
	 */
	public final void recalcLevel()
	{
		if (this.remaining >= 20)
		{
			this.level = 3;
		}
		else if (this.remaining >= 10)
		{
			this.level = 2;
		}
		else if (this.remaining >= 0)
		{
			this.level = 1;
		}
		else
		{
			this.level = 0;
		}

		// changes may apply to visuals also
		this.setState(this.state, -1, -1);
		
		//recalculate image area
		this.mainSprite.refresh();
		
		this.labelX = Button.bounds[2];
		this.labelY = this.posY;
	}

	public final boolean isDone()
	{
		if (this.stage >= 7)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * With the game over every unit can be attacked; otherwise hit and destroyed states block it,
	 * and state 5 blocks it for its first 1500 ms.
	 */
	public final boolean isAttackable()
	{
		if (Game.gameOver == true)
		{
			return true;
		}

		if (this.state == 5 && this.elapsed < 1500)
		{
			return false;
		}
		
		if (this.state == 4)
		{
			return false;
		}
		
		if (this.state == 8)
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * A null sprite or negative id means no change, and a sprite already in the same state,
	 * looping flag and mode is left alone so its animation is not restarted.
	 */
	private static boolean needsUpdate(Button sprite, int id, boolean looping, int mode)
	{
		if (sprite != null && id >= 0)
		{
			if (sprite.state == id && looping == sprite.isLooping() && mode == sprite.mode)
			{
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * With no units left, only the main sprite is reset and the other layers keep their frames.
	 */
	private void updateSprites()
	{
		//show nothing if no units are left
		if (this.remaining <= 0)
		{
			this.mainSprite.setState(0, true);
			return;
		}
		
		// set main sprite
		int frameRef = 0;

		// Levels 0 to 2 give base 0, 3 or 6, and level 3 gives 28, so level 2 uses frames 7, 8 and
		// 9 and level 3 uses 29, 30 and 31.
		frameRef = (this.level * 3);
		if (this.level >= 3)
		{
			frameRef = 28;
		}

		if (needsUpdate(this.mainSprite, frameRef + 1, true, 0) == true)
		{
			this.mainSprite.setState(frameRef + 1, true, 0);
		}

		if (needsUpdate(this.auxSprite, frameRef + 2, true, 0) == true)
		{
			this.auxSprite.setState(frameRef + 2, true, 0);
		}

		if (needsUpdate(this.shadowSprite, frameRef + 3, true, 0) == true)
		{
			this.shadowSprite.setState(frameRef + 3, true, 0); 
		}
			
		//soldier direction
		if (this.level == 2)
		{
			// At level 2 this is base 10; in state 7 direction d adds d + 1, giving frames 11 to
			// 18.
			frameRef = (this.level - 2) * 9;
			frameRef += 10;
			
			if (this.state == 7)
			{
				switch (this.direction)
				{
					case 0: { frameRef += 1; break; }
					case 1: { frameRef += 2; break; }
					case 2: { frameRef += 3; break; }
					case 3: { frameRef += 4; break; }
					case 4: { frameRef += 5; break; }
					case 5: { frameRef += 6; break; }
					case 6: { frameRef += 7; break; }
					case 7: { frameRef += 8; break; }
				}
			}

			// update extra sprite
			if (needsUpdate(this.extraSprite, frameRef, true, 0) == true)
			{
				this.extraSprite.setState(frameRef, true, 0);
			}
		}

		//soldier direction (largest level)
		if (this.level == 3)
		{
			// In state 7 direction d adds d + 2, giving frames 32 to 39.
			frameRef = 30;
			
			if (this.state == 7)
			{
				switch (this.direction)
				{
					case 0: { frameRef += 2; break; }
					case 1: { frameRef += 3; break; }
					case 2: { frameRef += 4; break; }
					case 3: { frameRef += 5; break; }
					case 4: { frameRef += 6; break; }
					case 5: { frameRef += 7; break; }
					case 6: { frameRef += 8; break; }
					case 7: { frameRef += 9; break; }
				}
			}
			
			// update extra sprite
			if (needsUpdate(this.extraSprite, frameRef, true, 0) == true)
			{
				this.extraSprite.setState(frameRef, true, 0);
			}
		}
	}
	
	/**
	 * The direction picks a base frame, offset by 5 in state 7, with mode 2 for directions 0, 1
	 * and 7 and mode 0 otherwise. A direction outside 0..7 leaves the frame at -1, so no slot
	 * changes.
	 */
	private void updateBubbles()
	{
		int standRef = -1;
		int mirrorMode = -1;
		int originRef = 0;
		
		if (this.state == 7)
		{
			originRef = 5;
		}
		
		// slots follow the direction
		switch (this.direction)
		{
			case 0: { standRef = 2+originRef; mirrorMode = 2; break; }
			case 1: { standRef = 3+originRef; mirrorMode = 2; break; }
			case 2: { standRef = 0+originRef; mirrorMode = 0; break; }
			case 3: { standRef = 3+originRef; mirrorMode = 0; break; }
			case 4: { standRef = 2+originRef; mirrorMode = 0; break; }
			case 5: { standRef = 4+originRef; mirrorMode = 0; break; }
			case 6: { standRef = 1+originRef; mirrorMode = 0; break; }
			case 7: { standRef = 4+originRef; mirrorMode = 2; break; }
		}
		
		// standRef is the starting point for the animation
		int startFrame = standRef;
		int startMode = mirrorMode;
		
		for (int i = 0; i < 10; i++)
		{
			boolean isCentral = false;
			int frame = startFrame;
			// an idle animation changes only its own slot
			boolean stands = true;
			mirrorMode = startMode;
			
			if (i == 2)
			{
				isCentral = true;
			}
			
			// In state 7 each slot adds 0 (60%) or 5 to the base, and slot 2 always adds 10;
			// direction 0 gives frames 7 or 12, and 17 for slot 2.
			if (this.state == 7)
			{
				// looping slot frames
				int rng = Game.randomInt(0, 100);
				
				int disp = 0;
				if (rng < 60)
				{
					disp = 0;
				}
				else
				{
					disp = 5;
				}

				if (isCentral)
				{
					disp = 10;
				}

				frame += disp;
			}

			// animated slots
			else if (this.dormant[i] == false && this.timers[i] > 7000)
			{
				this.timers[i] = 0;

				// On success the slot plays frame 20 plus randomInt(0, 2) once, without looping,
				// and is marked dormant.
				if (Game.randomInt(0, 100) < 80)	// 80% chance
				{
					stands = false;
					
					this.dormant[i] = true;

					int limit = Game.randomInt(0, 2) + 20;
					frame = limit;
					
					mirrorMode = 0;
				}

				// central slot
				if (isCentral)
				{
					// Slot 2 uses frame 22 either way, looping if the roll failed.
					frame = 22;
					mirrorMode = 0;
				}					
			}
			
			if (needsUpdate(this.bubbles[i], frame, stands, mirrorMode) == true)
			{
				this.bubbles[i].setState(frame, stands, mirrorMode);
				// stagger the slot animations
				this.bubbles[i].update(i * 100);
			}
		}
	}

	public final void drawLabel(Graphics g, int offsetX, int offsetY)
	{
		// no built yet
		if (this.stage == -1)
		{
			return;
		}

		int drawX = 0;
		int drawY = 0;
		
		int fontX = 0;
		int fontY = 0;
		int space = 0;
		int badgeX = this.kind * 13;
		String worthString = "" + this.remaining;
		// lineLen covers icon and box so the pair centers on labelX; text 10 pixels wide gives
		// lineLen 35, the icon at labelX - 17 and a box 15 pixels wide starting 13 pixels to its
		// right.
		int lineLen = 22 + Game.smallFont.textWidth(worthString) + 3;

		// kind icon, centered together with the label
		int iconX = this.labelX - (lineLen >> 1) - offsetX;
		int iconY = this.labelY - offsetY;
		Game.drawIcon(g, badgeX, iconX, iconY);
		
		drawX = iconX + 13;
		drawY = iconY;
		space = 3 + Game.smallFont.textWidth(worthString) + 3 - 1;
		
		g.setColor(kindStyles[this.kind][0]);
		g.fillRect(drawX, drawY, space, 11);
		
		g.setColor(kindStyles[this.kind][1]);
		g.drawLine(drawX, drawY, drawX + space - 1, drawY);
		g.drawLine(drawX, drawY + 11 - 1, drawX + space - 1, drawY + 11 - 1);

		//draw accompaning text
		fontX = drawX + 3; //small margin before text
		fontY = drawY + 5;
		if (kindStyles[kind][2] == 0)
		{
			Game.smallFont.drawText(g, worthString, fontX, fontY, Graphics.VCENTER | Graphics.LEFT);
		}
		else
		{
			Game.altFont.drawText(g, worthString, fontX, fontY, Graphics.VCENTER | Graphics.LEFT);
		}

		// rising damage text
		if ((this.state == 4 || this.state == 5 || this.state == 8) && this.lastDamage > 0)
		{
			if (this.elapsed < 1500)
			{
				Game.drawPopup(g, -this.lastDamage, this.posX - offsetX, this.posY - offsetY - this.riseOffset, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}
	
	// -- PUBLIC CONDITIONAL HELPERS
	public final boolean borders(Unit t)
	{
		if (t != null)
		{
			int len = this.peers.length;
			
			for (int c = 0; c < len; c++)
			{
				if (this.peers[c] == t)
				{
					return true;
				}
			}
		}
		
		return false;
	}

	public final boolean sharesColor()
	{
		int len = this.peers.length;
		
		for (int t = 0; t < len; t++)
		{
			if (this.peers[t].owner == this.owner)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Empty peers give true, since a count of 0 meets a length of 0.
	 */
	public final boolean allSameColor()
	{
		int sum = 0;
		int len = this.peers.length;
		
		for (int t = 0; t < len; t++)
		{
			if (this.peers[t].owner == this.owner)
			{
				sum++;
			}
		}
		
		if (sum >= len)
		{
			return true;
		}
		
		return false;
	}

	/**
	 * Empty peers give false.
	 */
	public final boolean hasDifferentColor()
	{
		int len = this.peers.length;
		
		for (int t = 0; t < len; t++)
		{
			if (this.peers[t].owner != this.owner)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * True only for a peer of the given kind with a different owner.
	 */
	public final boolean hasOtherColorOfKind(int kind)
	{
		int len = this.peers.length;
		
		for (int t = 0; t < len; t++)
		{
			if (this.peers[t].kind == kind && this.peers[t].owner != this.owner)
			{
				return true;
			}
		}
		
		return false;
	}
}
