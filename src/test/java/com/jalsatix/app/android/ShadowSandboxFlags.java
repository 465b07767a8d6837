package com.jalsatix.app.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host quirk: with the SDK-sandbox flag on, LocalActivityManager cannot start child activities
 * under Robolectric (its ActivityThread has no system context). Turning it off lets the tabs start.
 */
@Implements(className = "com.android.sdksandbox.flags.Flags", isInAndroidSdk = false)
public class ShadowSandboxFlags {

	/**
	 * This is a static shadow, so every caller in the sandbox reads the flag as off.
	 */
	@Implementation
	protected static boolean sandboxActivitySdkBasedContext() {
		return false;
	}
}
