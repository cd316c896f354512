// Stand-in for the engine's voice recogniser (part of the native navigation engine): a recognition result.
package com.ellaza.android.aitalk;

import java.util.ArrayList;
import java.util.List;

public class MAitalkResult {
	public List<MAitalkSlot> mSlotList = new ArrayList<MAitalkSlot>();
}
