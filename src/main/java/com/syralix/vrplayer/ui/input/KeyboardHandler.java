/*
 * Turns physical keyboard presses into application actions: each letter, digit, function key and a
 * set of editing and modifier keys selects one field of the current keyboard bindings, and that
 * field's value goes to the controller's handleAction. The bindings come from the settings object
 * at construction and are fetched again on every settings change through a listener registered
 * once in the constructor. Only the first event of a press, with repeat count zero, is acted on;
 * clear drops the bindings until the next settings change fetches them again.
 */
package com.syralix.vrplayer.ui.input;

import android.view.KeyEvent;

import com.syralix.vrplayer.core.MainController;
import com.syralix.vrplayer.preferences.AppSettings;

public class KeyboardHandler
{
	/**
	 * Receives the action code chosen for each handled key.
	 */
	private MainController controller;
	private AppSettings config;
	/**
	 * Replaced as a whole on each reload; onKey reads whichever object is current when a key
	 * arrives.
	 */
	private KeyboardBindings bindings;
	
	/**
	 * Both arguments are required and checked here, so neither field is null after construction;
	 * the default bindings object is replaced at once by reloadBindings.
	 */
	public KeyboardHandler(MainController controller, AppSettings config)
	{
		// Null arguments fail here rather than later inside onKey or the listener.
		if(controller == null)
			throw new IllegalArgumentException("controller parameter cannot be null");
		if(config == null)
			throw new IllegalArgumentException("config parameter cannot be null");
		
		this.controller = controller;
		this.config = config;
		this.bindings = new KeyboardBindings();
		
		// The listener is registered before the first load and stays registered for the life of
		// the settings object, as nothing here removes it.
		this.registerListener();
		this.reloadBindings();
	}
	
	/**
	 * Observes the config for any changes to the keyboard configuration that will need to be
	 * applied to this component.
	 */
	private void registerListener()
	{
		// Any settings change reloads the keyboard bindings, even one that touched unrelated
		// settings; the call targets this handler, not the anonymous listener.
		this.config.addChangeListener(new AppSettings.ChangeListener()
		{
			@Override
			public void onChanged()
			{
				reloadBindings();
			}
		});
	}
	
	/**
	 * Reloads the keyboard configuration bindings.
	 */
	private void reloadBindings()
	{
		// Whatever object the settings return becomes the live bindings until the next change
		// reloads it.
		this.bindings = this.config.getKeyboardSettings();
	}
	
	/**
	 * Releases all resource for a later reinitialization.
	 */
	public void clear()
	{
		// Until a settings change reloads the bindings, onKey dereferences null for any mapped key
		// on its first event, so mapped keys must not reach onKey in that span.
		this.bindings = null;
	}
	
	/**
	 * Handler for the VR media player. This method should be called whenever a new key is pressed.
	 * 
	 * @param keyCode
	 *            Which key was pressed.
	 * @param keyEvent
	 *            Key event instance.
	 * @return Whether the application used the key press or not.
	 */
	public boolean onKey(final int keyCode, final KeyEvent keyEvent)
	{
		// Stays false for repeated events, so a held key is reported as unused after its first
		// event. For example, holding A calls handleAction(bindings.keyA) once with repeat count 0
		// and returns true, then the repeats with counts 1, 2 and onward return false without any
		// action. The event's action type is not checked, so which events reach here is up to the
		// caller.
		boolean applicationUsedPress = false;
		
		// If no key is being held pressed
		if(keyEvent.getRepeatCount() == 0)
		{
			// Notify the main controller based on what key was pressed
			if (keyCode == KeyEvent.KEYCODE_A)
				this.controller.handleAction(this.bindings.keyA);
			else if (keyCode == KeyEvent.KEYCODE_B)
				this.controller.handleAction(this.bindings.keyB);
			else if (keyCode == KeyEvent.KEYCODE_C)
				this.controller.handleAction(this.bindings.keyC);
			else if (keyCode == KeyEvent.KEYCODE_D)
				this.controller.handleAction(this.bindings.keyD);
			else if (keyCode == KeyEvent.KEYCODE_E)
				this.controller.handleAction(this.bindings.keyE);
			else if (keyCode == KeyEvent.KEYCODE_F)
				this.controller.handleAction(this.bindings.keyF);
			else if (keyCode == KeyEvent.KEYCODE_G)
				this.controller.handleAction(this.bindings.keyG);
			else if (keyCode == KeyEvent.KEYCODE_H)
				this.controller.handleAction(this.bindings.keyH);
			else if (keyCode == KeyEvent.KEYCODE_I)
				this.controller.handleAction(this.bindings.keyI);
			else if (keyCode == KeyEvent.KEYCODE_J)
				this.controller.handleAction(this.bindings.keyJ);
			else if (keyCode == KeyEvent.KEYCODE_K)
				this.controller.handleAction(this.bindings.keyK);
			else if (keyCode == KeyEvent.KEYCODE_L)
				this.controller.handleAction(this.bindings.keyL);
			else if (keyCode == KeyEvent.KEYCODE_M)
				this.controller.handleAction(this.bindings.keyM);
			else if (keyCode == KeyEvent.KEYCODE_N)
				this.controller.handleAction(this.bindings.keyN);
			else if (keyCode == KeyEvent.KEYCODE_O)
				this.controller.handleAction(this.bindings.keyO);
			else if (keyCode == KeyEvent.KEYCODE_P)
				this.controller.handleAction(this.bindings.keyP);
			else if (keyCode == KeyEvent.KEYCODE_Q)
				this.controller.handleAction(this.bindings.keyQ);
			else if (keyCode == KeyEvent.KEYCODE_R)
				this.controller.handleAction(this.bindings.keyR);
			else if (keyCode == KeyEvent.KEYCODE_S)
				this.controller.handleAction(this.bindings.keyS);
			else if (keyCode == KeyEvent.KEYCODE_T)
				this.controller.handleAction(this.bindings.keyT);
			else if (keyCode == KeyEvent.KEYCODE_U)
				this.controller.handleAction(this.bindings.keyU);
			else if (keyCode == KeyEvent.KEYCODE_V)
				this.controller.handleAction(this.bindings.keyV);
			else if (keyCode == KeyEvent.KEYCODE_W)
				this.controller.handleAction(this.bindings.keyW);
			else if (keyCode == KeyEvent.KEYCODE_X)
				this.controller.handleAction(this.bindings.keyX);
			else if (keyCode == KeyEvent.KEYCODE_Y)
				this.controller.handleAction(this.bindings.keyY);
			else if (keyCode == KeyEvent.KEYCODE_Z)
				this.controller.handleAction(this.bindings.keyZ);
			else if (keyCode == KeyEvent.KEYCODE_1)
				this.controller.handleAction(this.bindings.key1);
			else if (keyCode == KeyEvent.KEYCODE_2)
				this.controller.handleAction(this.bindings.key2);
			else if (keyCode == KeyEvent.KEYCODE_3)
				this.controller.handleAction(this.bindings.key3);
			else if (keyCode == KeyEvent.KEYCODE_4)
				this.controller.handleAction(this.bindings.key4);
			else if (keyCode == KeyEvent.KEYCODE_5)
				this.controller.handleAction(this.bindings.key5);
			else if (keyCode == KeyEvent.KEYCODE_6)
				this.controller.handleAction(this.bindings.key6);
			else if (keyCode == KeyEvent.KEYCODE_7)
				this.controller.handleAction(this.bindings.key7);
			else if (keyCode == KeyEvent.KEYCODE_8)
				this.controller.handleAction(this.bindings.key8);
			else if (keyCode == KeyEvent.KEYCODE_9)
				this.controller.handleAction(this.bindings.key9);
			else if (keyCode == KeyEvent.KEYCODE_0)
				this.controller.handleAction(this.bindings.key0);
			else if (keyCode == KeyEvent.KEYCODE_F1)
				this.controller.handleAction(this.bindings.keyF1);
			else if (keyCode == KeyEvent.KEYCODE_F2)
				this.controller.handleAction(this.bindings.keyF2);
			else if (keyCode == KeyEvent.KEYCODE_F3)
				this.controller.handleAction(this.bindings.keyF3);
			else if (keyCode == KeyEvent.KEYCODE_F4)
				this.controller.handleAction(this.bindings.keyF4);
			else if (keyCode == KeyEvent.KEYCODE_F5)
				this.controller.handleAction(this.bindings.keyF5);
			else if (keyCode == KeyEvent.KEYCODE_F6)
				this.controller.handleAction(this.bindings.keyF6);
			else if (keyCode == KeyEvent.KEYCODE_F7)
				this.controller.handleAction(this.bindings.keyF7);
			else if (keyCode == KeyEvent.KEYCODE_F8)
				this.controller.handleAction(this.bindings.keyF8);
			else if (keyCode == KeyEvent.KEYCODE_F9)
				this.controller.handleAction(this.bindings.keyF9);
			else if (keyCode == KeyEvent.KEYCODE_F10)
				this.controller.handleAction(this.bindings.keyF10);
			else if (keyCode == KeyEvent.KEYCODE_F11)
				this.controller.handleAction(this.bindings.keyF11);
			else if (keyCode == KeyEvent.KEYCODE_F12)
				this.controller.handleAction(this.bindings.keyF12);
			else if (keyCode == KeyEvent.KEYCODE_ESCAPE)
				this.controller.handleAction(this.bindings.keyEscape);
			else if (keyCode == KeyEvent.KEYCODE_ENTER)
				this.controller.handleAction(this.bindings.keyEnter);
			else if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT)
				this.controller.handleAction(this.bindings.keyShiftLeft);
			else if (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT)
				this.controller.handleAction(this.bindings.keyShiftRight);
			else if (keyCode == KeyEvent.KEYCODE_ALT_LEFT)
				this.controller.handleAction(this.bindings.keyAltLeft);
			else if (keyCode == KeyEvent.KEYCODE_ALT_RIGHT)
				this.controller.handleAction(this.bindings.keyAltRight);
			else if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT)
				this.controller.handleAction(this.bindings.keyCtrlLeft);
			else if (keyCode == KeyEvent.KEYCODE_CTRL_RIGHT)
				this.controller.handleAction(this.bindings.keyCtrlRight);
			else if (keyCode == KeyEvent.KEYCODE_TAB)
				this.controller.handleAction(this.bindings.keyTab);
			else if (keyCode == KeyEvent.KEYCODE_SPACE)
				this.controller.handleAction(this.bindings.keySpace);
			else if (keyCode == KeyEvent.KEYCODE_PAGE_UP)
				this.controller.handleAction(this.bindings.keyPageUp);
			else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN)
				this.controller.handleAction(this.bindings.keyPageDown);
			else if (keyCode == KeyEvent.KEYCODE_INSERT)
				this.controller.handleAction(this.bindings.keyInsert);
			else if (keyCode == KeyEvent.KEYCODE_DEL)
				this.controller.handleAction(this.bindings.keyDel);
			else return false;
			
			// Reached only when a branch matched and called the controller, because the last else
			// returns false for unmapped keys such as arrow keys; the bound value is not checked,
			// so any matched key counts as used.
			applicationUsedPress = true;
		}
		// True only for the first event of a mapped key.
		return applicationUsedPress;
	}
}
