/**
 * Steps through three fixed sequences of three codes each, one code per call of advance, with
 * static state that every instance shares. A stage stays active only while Game.isAvailable
 * accepts its code at the shared index; if no stage does, every stage becomes active again and the
 * index returns to zero. When the index passes the end, the highest-numbered stage still active
 * flips its toggle: stage 0 sets or clears Game.musicOn, stage 1 spawns five units and clears its
 * toggle, and stage 2 starts or stops an event. initialize must run before advance.
 */
public final class Cycler
{
	private static final int[][] stages = {{0x00020000,0x00004000,0x00000800},{0x00080000,0x00040000,0x00020000},{0x00004000,0x00004000,0x00004000}};
	
	private static boolean[] active;
	private static boolean[] toggled;
	private static int index;
	
	public Cycler()
	{
		initialize();
	}
	
	public static final void initialize()
	{
		active = new boolean[stages.length];
		toggled = new boolean[stages.length];
		
		for (int i = 0; i < toggled.length; i++)
		{
			toggled[i] = false;
		}
		
		resetProgress();
	}
			
	public static final void release()
	{
		active = null;
		toggled = null;
	}
	
	private static final void resetProgress()
	{
		int len = stages.length; 
		
		for (int i = 0; i < len; i++)
		{
			active[i] = true;
		}

		index = 0;
	}

	public static final void advance()
	{
		// nothing to cycle
		if (Game.cycleTotal == 0)
		{
			return;
		}

		int active_i = 0;
		boolean good = false;
		
		for (int i = 0; i < stages.length; i++)
		{
			if (active[i])
			{
				if (Game.isAvailable(stages[i][index]))
				{
					good = true;
					active_i = i;
				}
				else
				{
					active[i] = false;
				}
			}
		}
		
		if (good)
		{
			index++;
			
			if (index >= stages[active_i].length)
			{
				//next cycle
				toggled[active_i] = !toggled[active_i];
				if (toggled[active_i] == true)
				{
					if (active_i == 0)
					{
						Game.musicOn = true;
					}
					else if (active_i == 1)
					{
						Game.spawn(Game.eventKind);
						Game.spawn(Game.eventKind);
						Game.spawn(Game.eventKind);
						Game.spawn(Game.eventKind);
						Game.spawn(Game.eventKind);
						toggled[active_i] = false;
					}
					else if (active_i == 2)
					{
						Game.startEvent();
					}
				}
				else
				{
					if (active_i == 0)
					{
						Game.musicOn = false;
					}
					else if (active_i == 1)
					{
						//nothing to drop
					}
					else if (active_i == 2)
					{
						Game.stopEvent();
					}
				}
				
				resetProgress();
			}
		}
		else
		{
			resetProgress();
		}
	}
}
