// Stand-in for the engine's voice recogniser (part of the native navigation engine): one recognised slot.
package com.ellaza.android.aitalk;

public class MAitalkSlot {
	public int[] mItemIds = new int[0];
}
