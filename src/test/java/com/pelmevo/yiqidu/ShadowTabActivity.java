/*
 * Shadows every Activity so that getParent() falls back to the platform's mParent field when
 * ShadowActivity has no parent, letting hosted tab activities reach their group.
 */
package com.pelmevo.yiqidu;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host set-up: an activity's parent as the platform gives it. LocalActivityManager attaches each
 * tab to its group, but Robolectric's ShadowActivity answers getParent() from its own field only.
 */
@Implements(Activity.class)
public class ShadowTabActivity extends ShadowActivity {

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		// ShadowActivity's own answer wins when it is set; otherwise the real field is read
		// reflectively.
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}
