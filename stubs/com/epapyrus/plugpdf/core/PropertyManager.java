/*
 * Stand-in for the PlugPDF SDK's viewer settings; the stand-in reader does not scroll or render,
 * so it only keeps them.
 */
package com.epapyrus.plugpdf.core;

public class PropertyManager {
	private static float scrollFrictionCoef = 1f;
	private static float scrollVelocityCoef = 1f;
	private static double previewQualityCoef = 1.0;

	public static void setScrollFrictionCoef(float coef) {
		scrollFrictionCoef = coef;
	}

	public static void setScrollVelocityCoef(float coef) {
		scrollVelocityCoef = coef;
	}

	public static void setPreviewQualityCoef(double coef) {
		previewQualityCoef = coef;
	}
}
