package com.syralix.vrplayer.ui.input;

import android.view.KeyEvent;

import com.syralix.vrplayer.core.MainController;
import com.syralix.vrplayer.preferences.AppSettings;

/**
 * Maps gamepad keys to controller actions. The bindings are reloaded from config on every config
 * change.
 */
public class DpadKeyHandler
{
	private MainController controller;
	private AppSettings config;
	private DpadBindings bindings;
	
	public DpadKeyHandler(MainController controller, AppSettings config)
	{
		if(controller == null)
			throw new IllegalArgumentException("controller parameter cannot be null");
		if(config == null)
			throw new IllegalArgumentException("config parameter cannot be null");
		
		this.controller = controller;
		this.config = config;
		// The default bindings are replaced straight away by reloadBindings in this constructor.
		this.bindings = new DpadBindings();
		
		this.registerListener();
		this.reloadBindings();
	}
	
	/**
	 * Observes the config for any changes to the gamepad configuration that will need to be
	 * applied to this component.
	 */
	private void registerListener()
	{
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
	 * Reloads the gamepad configuration bindings.
	 */
	private void reloadBindings()
	{
		// Takes the whole bindings object from config; no fields are merged.
		this.bindings = this.config.getGamepadSettings();
	}
	
	/**
	 * Releases all resource for a later reinitialization.
	 */
	public void clear()
	{
		// onKey reads bindings, so it must not be called after clear.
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
		// Only the first press of a listed key is consumed. Repeats and unlisted keys return
		// false, so other handlers see them. A bound value of 0 is still passed to the controller,
		// unlike the volume keys in VrGestureHandler.
		boolean applicationUsedPress = false;
		
		// If no key is being held pressed
		if(keyEvent.getRepeatCount() == 0)
		{
			// Notify the main controller based on what key was pressed
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
				this.controller.handleAction(this.bindings.dpadUp);
			else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
				this.controller.handleAction(this.bindings.dpadDown);
			else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
				this.controller.handleAction(this.bindings.dpadLeft);
			else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
				this.controller.handleAction(this.bindings.dpadRight);
			else if (keyCode == KeyEvent.KEYCODE_BUTTON_X)
				this.controller.handleAction(this.bindings.buttonX);
			else if (keyCode == KeyEvent.KEYCODE_BUTTON_A)
				this.controller.handleAction(this.bindings.buttonA);
			else if (keyCode == KeyEvent.KEYCODE_BUTTON_B)
				this.controller.handleAction(this.bindings.buttonB);
			else if (keyCode == KeyEvent.KEYCODE_BUTTON_Y)
				this.controller.handleAction(this.bindings.buttonY);
			else if (keyCode == KeyEvent.KEYCODE_BUTTON_START)
				this.controller.handleAction(this.bindings.buttonStart);
			else if (keyCode == KeyEvent.KEYCODE_BUTTON_SELECT)
				this.controller.handleAction(this.bindings.buttonSelect);
			else if (keyCode == KeyEvent.KEYCODE_BUTTON_R1)
				this.controller.handleAction(this.bindings.rightBumper);
			else if (keyCode == KeyEvent.KEYCODE_BUTTON_L1)
				this.controller.handleAction(this.bindings.leftBumper);
			else if (keyCode == KeyEvent.KEYCODE_BUTTON_L2)
				this.controller.handleAction(this.bindings.leftTrigger);
			else if (keyCode == KeyEvent.KEYCODE_BUTTON_R2)
				this.controller.handleAction(this.bindings.rightTrigger);
			else if (keyCode == KeyEvent.KEYCODE_BUTTON_THUMBL)
				this.controller.handleAction(this.bindings.leftThumb);
			else if (keyCode == KeyEvent.KEYCODE_BUTTON_THUMBR)
				this.controller.handleAction(this.bindings.rightThumb);
			else return false;
			
			// Reached only when one of the branches matched.
			applicationUsedPress = true;
		}
		return applicationUsedPress;
	}
}
