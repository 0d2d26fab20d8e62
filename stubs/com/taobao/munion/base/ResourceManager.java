/*
 * Stand-in for the Munion SDK's bundled resources (com.taobao.munion.base.ResourceManager): the
 * only one the in-tree code asks for, "closebox.png", the interstitial's close button, is drawn
 * here as a dark round button with a white ring; other names give null.
 */
package com.taobao.munion.base;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class ResourceManager {

	public Object getResource(String name) {
		if (!"closebox.png".equals(name)) {
			return null;
		}
		GradientDrawable closeBox = new GradientDrawable();
		closeBox.setShape(GradientDrawable.OVAL);
		closeBox.setColor(Color.argb(200, 40, 40, 40));
		closeBox.setStroke(3, Color.WHITE);
		return closeBox;
	}
}
