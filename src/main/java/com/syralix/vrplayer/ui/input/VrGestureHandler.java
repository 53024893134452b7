package com.syralix.vrplayer.ui.input;

import android.content.Context;
import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.headset.sensors.trigger.TriggerSensor;
import com.syralix.vrplayer.core.MainController;
import com.syralix.vrplayer.preferences.AppSettings;

/**
 * Standard implementation of a gesture detector for VR mode.
 */
public class VrGestureHandler
{
	/**
	 * Started and stopped by applySensorMode; when sensorMode is not 0, resumeSensor and
	 * pauseSensor also start and stop it.
	 */
	private TriggerSensor orientationSensor;
	private ScaleGestureDetector scaleDetector;
	private ActionMapping bindings;
	private AppSettings config;
	private MainController controller;
	private Context context;
	
	/**
	 * Stores the X position of the last activated pointer.
	 */
	private float lastX;
	
	/**
	 * Stores the Y position of the last activated pointer.
	 */
	private float lastY;
	
	/**
	 * Stores the horizontal panning offset.
	 */
	private float panX;
	
	/**
	 * Stores the vertical panning offset.
	 */
	private float panY;
	
	/**
	 * Stores the active pointer identifier.
	 */
	private int activePointerId = MotionEvent.INVALID_POINTER_ID;
	
	/**
	 * Stores the width/height aspect ratio for the preview element.
	 */
	private final float aspectRatio = 9f / 16f;
	
	/**
	 * Density of the display in use. 1 = mdpi, 1.5 = hdpi and so on.
	 */
	private float density;
	
	/**
	 * Determines whether the sensor will be always on or not.
	 */
	private boolean sensorAlwaysOn;
	
	/**
	 * Stores the device preview element for rendering media.
	 */
	private View view;
	
	/**
	 * Stores the current zoom factor.
	 */
	private float zoom = 1;
	
	private float defaultZoom = 1;
	
	private float initialZoom = 1;
	
	/**
	 * Constructs a new viewport gesture handler.
	 * 
	 * @param controller
	 *            Controller for accessing the application deeper
	 *            functionalities.
	 * @param config
	 *            Configuration for accessing or reacting to state and
	 *            configuration changes.
	 */
	public VrGestureHandler(Context context, MainController controller, AppSettings config, View view)
	{
		// Check paramaters for null
		if(controller == null)
			throw new IllegalArgumentException("controller parameter cannot be null");
		if(config == null)
			throw new IllegalArgumentException("config parameter cannot be null");
		if(view == null)
			throw new IllegalArgumentException("view parameter cannot be null");
		
		// Save the parameters for future use
		this.context = context;
		this.controller = controller;
		this.config = config;
		this.view = view;
		this.bindings = new ActionMapping();
		
		// Initialize the screen gestures detectors
		this.initGestures();
		// Must follow initGestures, which creates orientationSensor; applySensorMode calls start
		// or stop on it.
		this.applySensorMode();
	}
	
	/**
	 * Initializes the gesture helper classes for this true 3D viewport.
	 */
	private void initGestures()
	{
		// Get the current device display properties and store the display density
		density = Resources.getSystem().getDisplayMetrics().density;
		
		// Register to changes of the application mode
		this.config.addChangeListener(new AppSettings.ChangeListener()
		{
			@Override
			public void onChanged()
			{
				applySensorMode();
			}
		});
		
		// Create a gesture listener that will be used later to execute gestures
		this.view.setClickable(true);
		// onSingleTapConfirmed waits until a double tap is ruled out, so a double tap does not
		// also toggle the controls.
		final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			/** {@inheritDoc} */
			@Override
			public boolean onDown(MotionEvent e)
			{
				// Required by the gesture detector
				return true;
			}
			
			/** {@inheritDoc} */
			@Override
			public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
			{
				// Required by the gesture detector
				return true;
			}
			
			/** {@inheritDoc} */
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				// Calculate how much should the media be panned
				float panVectorX = distanceX / density / 2f * aspectRatio;
				// Scroll pixels are divided by density, halved and scaled by 9/16: a 32 px scroll
				// at density 2.0 gives 32 / 2 / 2 * 0.5625 = 4.5.
				float panVectorY = distanceY / density / 2f * aspectRatio;
				controller.notifyViewportPan(panVectorX, panVectorY);
				return true;
			}
			
			/** {@inheritDoc} */
			@Override
			public boolean onSingleTapConfirmed(MotionEvent event)
			{
				// Toggle the controls visibility
				controller.toggleControls();
				return true;
			}
			
			/** {@inheritDoc} */
			@Override
			public boolean onDoubleTap(MotionEvent event)
			{
				// Execute the double tap configured action
				controller.handleAction(bindings.doubleTapAction);
				return true;
			}

			/** {@inheritDoc} */
			@Override
			public void onLongPress(MotionEvent event)
			{
				// Execute the long press configured action
				controller.handleAction(bindings.longPressAction);
			}
		});
		
		// Create a gesture listener that will be used later to execute gestures
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			/** {@inheritDoc} */
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				// Calculate the zoom based on the mode
				zoom *= detector.getScaleFactor();
				
				// Don't let the object get too small or too large.
				zoom = Math.max(1f, Math.min(zoom, 10.0f));

				// Update the current zoom and pass it to OpenGL
				controller.notifyViewportZoom(zoom);
				// Returning true makes the next factor relative to this event, so factors
				// multiply: at zoom 8 a factor of 1.5 gives 12, clamped to 10.
				return true;
			}
		});
		
		// Handle incoming touch for the viewport
		this.view.setOnTouchListener(new View.OnTouchListener()
		{
			// The scale detector sees every event first, so isInProgress is current when
			// ACTION_MOVE is handled.
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				// Handle pinch-to-zoom first
				scaleDetector.onTouchEvent(event);
				
				// Get touch event action and extract the masked action
				final int action = event.getAction();
				// Masking removes the pointer index bits, so secondary-finger events match
				// ACTION_POINTER_UP.
				final int masked = action & MotionEvent.ACTION_MASK;
				
				// Choose the proper behavior
				switch(masked)
				{
					case MotionEvent.ACTION_DOWN:
						// When the finger is pressed for the first time, store its coordinates
						final float newX = event.getX();
						final float newY = event.getY();
						lastX = newX;
						lastY = newY;
						// At ACTION_DOWN the only pointer is at index 0.
						activePointerId = event.getPointerId(0);
						break;
						
					case MotionEvent.ACTION_MOVE:
						// If any movement has occurred, check which pointer has been moved
						final int pointerIndex = event.findPointerIndex(activePointerId);
						final float x = event.getX(pointerIndex);
						final float y = event.getY(pointerIndex);
						
						// If pinch to zoom gesture isn't active, update the panning coordinates
						if(!scaleDetector.isInProgress())
						{
							// Here we use the difference between the previous pointer position and the current one as a panning speed factor
							final float deltaX = x - lastX;
							final float deltaY = y - lastY;
							panX += deltaX;
							panY += deltaY;
						}
						
						// Remember for the next time
						lastX = x;
						lastY = y;
						break;
						
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// On touch release or cancel, stop tracking the pointers
						activePointerId = MotionEvent.INVALID_POINTER_ID;
						break;
						
					case MotionEvent.ACTION_POINTER_UP:
						// Extract the index of the pointer that left the touch screen
						final int pointerIndex2 = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
						final int pointerId = event.getPointerId(pointerIndex2);
						if(pointerId == activePointerId)
						{
							// Choose another pointer to track
							final int newPointerIndex = (pointerIndex2 == 0 ? 1 : 0);
							// Taking the new pointer's position here stops the next move from
							// jumping by the distance between the two fingers.
							lastX = event.getX(newPointerIndex);
							lastY = event.getY(newPointerIndex);
							activePointerId = event.getPointerId(newPointerIndex);
						}
						break;
				}
				
				// Called general gesture detector
				return gestureDetector.onTouchEvent(event);
			}
		});
		
		// Construct the trigger sensor helper
		this.orientationSensor = new TriggerSensor(context);
		orientationSensor.setTriggerListener(new TriggerSensor.TriggerListener()
		{
			@Override
			public void onTrigger()
			{
				// Execute the sensor configured action
				controller.handleAction(bindings.sensorMode);
			}
		});
	}
	
	/**
	 * Turns on or off the sensor depending on the selected player mode.
	 */
	private void applySensorMode()
	{
		// Runs at construction and on every config change, replacing all bindings. sensorMode 0
		// keeps the sensor on at all times, and pause and resume then leave it alone.
		bindings = this.config.getGestureSettings();
		if(this.bindings.sensorMode == 0)
		{
			sensorAlwaysOn = true;
			this.orientationSensor.start();
		}
		else
		{
			sensorAlwaysOn = false;
			this.orientationSensor.stop();
		}
	}
	
	public void onSelect()
	{
		// Runs the magnetTriggerAction binding; a touch single tap toggles the controls instead.
		controller.handleAction(bindings.magnetTriggerAction);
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
		// Stays false for repeats of a held key, so only the first press acts and repeats reach
		// other handlers.
		boolean applicationUsedPress = false;
		
		// If no key is being held pressed
		if(keyEvent.getRepeatCount() == 0)
		{
			// The headset key is always consumed. A volume key bound to action 0 returns false, so
			// the system still changes the volume.
			if(keyCode == KeyEvent.KEYCODE_HEADSETHOOK)
			{
				// Let the controller know of the headset user action
				this.controller.handleAction(this.bindings.headsetAction);
				applicationUsedPress = true;
			}
			else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			{
				// Let the controller know of the volume up action
				if(this.bindings.volumeUpAction == 0)
					return false;
				this.controller.handleAction(this.bindings.volumeUpAction);
				applicationUsedPress = true;
			}
			else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			{
				// Let the controller know of the volume down action
				if(this.bindings.volumeDownAction == 0)
					return false;
				this.controller.handleAction(this.bindings.volumeDownAction);
				applicationUsedPress = true;
			}
		}
		
		return applicationUsedPress;
	}
	
	/**
	 * Resumes the orientation sensor by starting to track the sensor events again, if such mode is
	 * in use.
	 */
	public void resumeSensor()
	{
		// With sensorMode 0 the sensor stays on, and pause and resume do nothing.
		if(!this.sensorAlwaysOn)
			this.orientationSensor.start();
	}
	
	/**
	 * Pauses the orientation sensor so that no events are no longer tracked to save battery, if
	 * such mode is in use.
	 */
	public void pauseSensor()
	{
		if(!this.sensorAlwaysOn)
			this.orientationSensor.stop();
	}
	
	/**
	 * Releases any resources for later reinitialization.
	 */
	public void release()
	{
		// After release bindings is null, so the key and gesture callbacks must not run again.
		bindings = null;
		if (this.orientationSensor != null)
			orientationSensor.stop();
		this.orientationSensor = null;
		this.scaleDetector = null;
	}
}
