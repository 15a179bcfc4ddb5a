/*
 * Answers Activity.getParent under Robolectric: the parent held by ShadowActivity is returned when
 * set, otherwise the real object's mParent field, read by reflection; if both are null, the result
 * is null.
 */
package com.jalvador.kadokawa;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * A child of an ActivityGroup finds its group through Activity.mParent, as on a device.
 */
@Implements(Activity.class)
public class ShadowGroupChild extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(activity, "mParent");
	}
}
