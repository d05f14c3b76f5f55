/*
 * Builds new SWT Colors on the device of the colour passed in, either by mixing two colours
 * channel by channel or by shifting one colour's saturation in HSB space.
 */
package org.zendarex.develop.plugin.utils;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * New colours made from others. The caller disposes the colours it gets.
 */
public class ColorUtils {

	private ColorUtils() {
	}

	/** a colour of ratio percent c1 and (100 - ratio) percent c2 */
	public static Color createNewBlendedColor(Color c1, Color c2, int ratio) {
		RGB a = c1.getRGB();
		RGB b = c2.getRGB();
		// ratio is clamped to 0..100: 0 gives c2, 100 gives c1, and 150 is treated as 100.
		int r = Math.max(0, Math.min(100, ratio));
		return new Color(c1.getDevice(), new RGB(blend(a.red, b.red, r), blend(a.green, b.green, r), blend(a.blue, b.blue, r)));
	}

	private static int blend(int v1, int v2, int ratio) {
		// Integer division truncates; for example, blend(255, 0, 50) = 12750 / 100 = 127.
		return (ratio * v1 + (100 - ratio) * v2) / 100;
	}

	/** the colour with its saturation raised by percent (0.01f = one per cent), at most full */
	public static Color createNewSaturatedColor(Color color, float percent) {
		float[] hsb = color.getRGB().getHSB();
		// The clamp also sets a floor of 0, so a negative percent lowers the saturation down to
		// grey at most.
		float saturation = Math.max(0f, Math.min(1f, hsb[1] + percent));
		return new Color(color.getDevice(), new RGB(hsb[0], saturation, hsb[2]));
	}
}
