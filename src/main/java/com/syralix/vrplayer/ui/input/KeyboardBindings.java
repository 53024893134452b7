/*
 * Holds one public int per handled key, which other code reads and writes directly with no checks,
 * so any int, duplicates included, can be stored. Only the fields for F, M, P, S, F1, F2, F3 and
 * Space start above 0.
 */
package com.syralix.vrplayer.ui.input;

/**
 * Action id that each handled keyboard key sends to the controller (0 is none). The defaults are those AppSettings uses.
 */
public class KeyboardBindings
{
	/**
	 * The letters come first, then the digits, the function keys and the special keys. A new key
	 * needs its own field here, and its default should match the one AppSettings uses.
	 */
	public int keyA = 0;
	public int keyB = 0;
	public int keyC = 0;
	public int keyD = 0;
	public int keyE = 0;
	public int keyF = 26;
	public int keyG = 0;
	public int keyH = 0;
	public int keyI = 0;
	public int keyJ = 0;
	public int keyK = 0;
	public int keyL = 0;
	public int keyM = 3;
	public int keyN = 0;
	public int keyO = 0;
	public int keyP = 17;
	public int keyQ = 0;
	public int keyR = 0;
	public int keyS = 10;
	public int keyT = 0;
	public int keyU = 0;
	public int keyV = 0;
	public int keyW = 0;
	public int keyX = 0;
	public int keyY = 0;
	public int keyZ = 0;
	public int key1 = 0;
	public int key2 = 0;
	public int key3 = 0;
	public int key4 = 0;
	public int key5 = 0;
	public int key6 = 0;
	public int key7 = 0;
	public int key8 = 0;
	public int key9 = 0;
	public int key0 = 0;
	public int keyF1 = 4;
	public int keyF2 = 5;
	public int keyF3 = 6;
	public int keyF4 = 0;
	public int keyF5 = 0;
	public int keyF6 = 0;
	public int keyF7 = 0;
	public int keyF8 = 0;
	public int keyF9 = 0;
	public int keyF10 = 0;
	public int keyF11 = 0;
	public int keyF12 = 0;
	/**
	 * From here on are the keys without a printed letter, all unbound apart from Space.
	 */
	public int keyEscape = 0;
	public int keyEnter = 0;
	public int keyShiftLeft = 0;
	public int keyShiftRight = 0;
	public int keyAltLeft = 0;
	public int keyAltRight = 0;
	public int keyCtrlLeft = 0;
	public int keyCtrlRight = 0;
	public int keyTab = 0;
	public int keySpace = 9;
	public int keyPageUp = 0;
	public int keyPageDown = 0;
	public int keyInsert = 0;
	public int keyDel = 0;
}
