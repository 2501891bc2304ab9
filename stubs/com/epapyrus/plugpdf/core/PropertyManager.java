/*
 * Stand-in for the PlugPDF SDK's viewer settings; the stand-in reader does not scroll or render,
 * so they change nothing.
 */
package com.epapyrus.plugpdf.core;

public class PropertyManager {

	public static void setScrollFrictionCoef(float coef) {
	}

	public static void setScrollVelocityCoef(float coef) {
	}

	public static void setPreviewQualityCoef(double coef) {
	}
}
