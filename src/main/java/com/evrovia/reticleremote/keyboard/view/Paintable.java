/*
 * Declares a single operation: drawing itself onto an Android canvas.
 */
package com.evrovia.reticleremote.keyboard.view;

import android.graphics.Canvas;

public interface Paintable {

	public void paint(Canvas canvas);

}
