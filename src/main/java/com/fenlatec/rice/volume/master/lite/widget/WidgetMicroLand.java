/*
 * Only the drawing service differs; update and refresh handling come from WidgetMicro.
 */
package com.fenlatec.rice.volume.master.lite.widget;

/**
 * Provider of the micro-land widget, drawn by WidgetServiceMicroLand.
 */
public class WidgetMicroLand extends WidgetMicro {
	@Override
	protected Class<?> serviceClass() {
		return WidgetServiceMicroLand.class;
	}
}
