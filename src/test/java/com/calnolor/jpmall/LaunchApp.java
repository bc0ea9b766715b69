/*
 * Runs one test that starts MainActivity through TestSupport.startMain, waits for it and saves a
 * screenshot named "app". Nothing is asserted, so it fails only if start-up or the screenshot
 * throws.
 */
package com.calnolor.jpmall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its Android host (README: `mvn test -Dtest=LaunchApp` with the
 * stand-in server running): MainActivity after its first update, pictured in target/screenshots/app.png.
 * Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		TestSupport.screenshot(TestSupport.startMain().get(), "app");
	}
}
