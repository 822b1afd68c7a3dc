/*
 * The current colour lives in one field. The channel listener rebuilds it from all four bars on
 * every move, and the preview shows it. Only OK passes it out, so closing the dialog any other way
 * reports nothing.
 */
package com.fenlatec.rice.volume.master.lite.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.fenlatec.rice.volume.master.lite.R;

/**
 * Picks an ARGB colour with one bar per channel, seeded with the initial colour. OK reports the
 * colour once through OnColorChangedListener and dismisses the dialog.
 */
public class ColorSelectorDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private final OnColorChangedListener listener;
	/**
	 * Holds the initial colour until a bar moves.
	 */
	private int color;
	private View preview;
	// alpha, red, green, blue
	private final SeekBar[] channels = new SeekBar[4];

	public ColorSelectorDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		this.listener = listener;
		this.color = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);

		preview = new View(getContext());
		// The preview strip spans the width and is 96 pixels tall, since layout parameters take
		// pixels.
		layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 96));

		int[] values = {Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)};
		for (int i = 0; i < channels.length; i++) {
			channels[i] = new SeekBar(getContext());
			channels[i].setMax(255);
			// Progress is seeded before the listener is attached, so seeding does not fire it
			// while later bars are still null.
			channels[i].setProgress(values[i]);
			channels[i].setOnSeekBarChangeListener(channelListener);
			layout.addView(channels[i]);
		}

		Button btn_ok = new Button(getContext());
		btn_ok.setText(R.string.common_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.colorChanged(color);
				dismiss();
			}
		});
		layout.addView(btn_ok);

		setContentView(layout);
		// Needed because seeding bypassed the listener; example: 0x80FF0000 seeds the bars at 128,
		// 255, 0, 0 and shows that colour here.
		preview.setBackgroundColor(color);
	}

	private final SeekBar.OnSeekBarChangeListener channelListener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The bar order matches the alpha, red, green, blue parameters of Color.argb, and
			// setMax keeps each progress within 0 to 255.
			color = Color.argb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress(), channels[3].getProgress());
			preview.setBackgroundColor(color);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
}
