/*
 * Common lifecycle for location sources: init, starting and stopping cell location, device
 * checking, and teardown.
 */
package com.ellaza.android.gps;

abstract public class LocationHandler {

	abstract public boolean init();
	
	abstract public void startCellLocation();
	
	abstract public void stopCellLocation();

	abstract public void destroy();
	
	abstract public void stopCheckDevice();
	
	abstract public void stopRun(boolean _bRun);
}
