/*
 * Static lookup tables of drawable ids read by array index: two 31-entry turn tables, an alias to
 * one of them, two 36-entry 3D image tables and a 26-entry camera table. The arrays are public and
 * mutable, so any writer changes them for every reader.
 */
package com.ellaza.android.navigation;

public class ResParamer {
	/**
	 * Same length as turnIcons_left, so an index valid in one is valid in the other; the two hold
	 * the same ids everywhere except indices 2, 4, 7 and 12 to 20, for example index 2 holds
	 * descentyre20 here and descentyre32 there.
	 */
	public static int[] turnIcons_right = {
		R.drawable.descentyre0,
		R.drawable.descentyre1,
		R.drawable.descentyre20,
		R.drawable.descentyre33,//tyre3
		R.drawable.descentyre35,
		R.drawable.descentyre37,
		R.drawable.descentyre38,
		R.drawable.descentyre39,
		R.drawable.descentyre41,//tyre8
		R.drawable.descentyre42,
		R.drawable.descentyre2,
		R.drawable.descentyre3,
		R.drawable.descentyre4,
		R.drawable.descentyre6,
		R.drawable.descentyre8,
		R.drawable.descentyre10,
		R.drawable.descentyre12,
		R.drawable.descentyre14,
		R.drawable.descentyre16,
		R.drawable.descentyre18,
		R.drawable.descentyre21,//tyre19
		R.drawable.descentyre23,
		R.drawable.descentyre24,
		R.drawable.descentyre25,
		R.drawable.descentyre26,
		R.drawable.descentyre27,
		R.drawable.descentyre28,
		R.drawable.descentyre29,
		R.drawable.descentyre30,
		R.drawable.descentyre31,
		R.drawable.descentyre34
	};
	/**
	 * Row-for-row counterpart of turnIcons_right, differing only at the indices listed there.
	 */
	public static int[] turnIcons_left = {
		R.drawable.descentyre0,
		R.drawable.descentyre1,
		R.drawable.descentyre32,
		R.drawable.descentyre33,//tyre3
		R.drawable.descentyre36,
		R.drawable.descentyre37,
		R.drawable.descentyre38,
		R.drawable.descentyre40,
		R.drawable.descentyre41,//tyre8
		R.drawable.descentyre42,
		R.drawable.descentyre2,
		R.drawable.descentyre3,
		R.drawable.descentyre5,
		R.drawable.descentyre7,
		R.drawable.descentyre9,
		R.drawable.descentyre11,
		R.drawable.descentyre13,
		R.drawable.descentyre15,
		R.drawable.descentyre17,
		R.drawable.descentyre19,//tyre19
		R.drawable.descentyre22,
		R.drawable.descentyre23,
		R.drawable.descentyre24,
		R.drawable.descentyre25,
		R.drawable.descentyre26,
		R.drawable.descentyre27,
		R.drawable.descentyre28,
		R.drawable.descentyre29,
		R.drawable.descentyre30,
		R.drawable.descentyre31,
		R.drawable.descentyre34
	};
	/**
	 * Holds the same array object as turnIcons_right, not a copy, so element writes through either
	 * name are seen by both; assigning turnIcons_left here switches every later read.
	 */
	public static int[] turnIcons = turnIcons_right;
	/**
	 * Indices 3, 8 and 19 carry the same tyre tags as the turn tables.
	 */
	public static int[] car3DIcons = {
		R.drawable.snapshort,
		R.drawable.snapshort2,
		R.drawable.snapshort13,
		R.drawable.snapshort24,//tyre3
		R.drawable.snapshort31,
		R.drawable.snapshort32,
		R.drawable.snapshort33,
		R.drawable.snapshort34,
		R.drawable.snapshort35,//tyre8
		R.drawable.snapshort36,
		R.drawable.snapshort3,
		R.drawable.snapshort4,
		R.drawable.snapshort5,
		R.drawable.snapshort6,
		R.drawable.snapshort7,
		R.drawable.snapshort8,
		R.drawable.snapshort9,
		R.drawable.snapshort10,
		R.drawable.snapshort11,
		R.drawable.snapshort12,//tyre19
		R.drawable.snapshort14,
		R.drawable.snapshort15,
		R.drawable.snapshort16,
		R.drawable.snapshort17,
		R.drawable.snapshort18,
		R.drawable.snapshort19,
		R.drawable.snapshort20,
		R.drawable.snapshort21,
		R.drawable.snapshort22,
		R.drawable.snapshort23,
		R.drawable.snapshort25,
		R.drawable.snapshort26,
		R.drawable.snapshort27,
		R.drawable.snapshort28,
		R.drawable.snapshort29,
		R.drawable.snapshort30
	};
	/**
	 * Index-aligned with car3DIcons: each position holds the snap2short image with the same number
	 * as the snapshort one there, for example index 2 holds snapshort13 and snap2short13.
	 */
	public static int[] car3DGpsIcons = {
		R.drawable.snap2short,
		R.drawable.snap2short2,
		R.drawable.snap2short13,
		R.drawable.snap2short24,//tyre3
		R.drawable.snap2short31,
		R.drawable.snap2short32,
		R.drawable.snap2short33,
		R.drawable.snap2short34,
		R.drawable.snap2short35,//tyre8
		R.drawable.snap2short36,
		R.drawable.snap2short3,
		R.drawable.snap2short4,
		R.drawable.snap2short5,
		R.drawable.snap2short6,
		R.drawable.snap2short7,
		R.drawable.snap2short8,
		R.drawable.snap2short9,
		R.drawable.snap2short10,
		R.drawable.snap2short11,
		R.drawable.snap2short12,//tyre19
		R.drawable.snap2short14,
		R.drawable.snap2short15,
		R.drawable.snap2short16,
		R.drawable.snap2short17,
		R.drawable.snap2short18,
		R.drawable.snap2short19,
		R.drawable.snap2short20,
		R.drawable.snap2short21,
		R.drawable.snap2short22,
		R.drawable.snap2short23,
		R.drawable.snap2short25,
		R.drawable.snap2short26,
		R.drawable.snap2short27,
		R.drawable.snap2short28,
		R.drawable.snap2short29,
		R.drawable.snap2short30
	};
	
	/**
	 * Holds 26 entries, some as R.drawable references and some as integer literals, each read by
	 * index like the other tables.
	 */
	public static int[] cameraIcons = {
		R.drawable.safetycamera,//BJJK
		R.drawable.safetycamera1,//HJ
		R.drawable.safetycamera12,//ZDHSS
		2130838023,
		2130838024,
		2130838025,
		2130838026,
		2130838027,
		2130838028,
		2130838029,
		R.drawable.safetycamera2,
		R.drawable.safetycamera3,
		R.drawable.safetycamera4,
		R.drawable.safetycamera5,
		R.drawable.safetycamera6,
		R.drawable.safetycamera7,
		R.drawable.safetycamera8,
		R.drawable.safetycamera9,
		R.drawable.safetycamera10,
		R.drawable.safetycamera11,
		R.drawable.safetycamera13,
		2130838018,
		2130838019,
		2130838020,
		2130838021,
		2130838022
	};
}
