/*
 * Builds a warning dialog from the custom_warn_dialog layout. Builder collects the title, icon,
 * message, button labels and listeners. create() copies them into the inflated views and ties each
 * button to its listener, passing the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. A click only
 * calls the listener and does not dismiss, so the listener must do that.
 */
package com.jaltazo.yofotovr.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltazo.yofotovr.R;

/**
 * 提示对话框：图标、标题、内容和两个按钮，由 {@link Builder} 创建
 */
public class WarnDialog extends Dialog {

	public WarnDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Setters return the builder for chaining, and nothing is read until create(), so they can be
	 * called in any order.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private int icon;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setIcon(int icon) {
			this.icon = icon;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * The label is resolved from the string resource id at once through the builder's context,
		 * unlike title and message, which are taken as given.
		 */
		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = context.getString(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = context.getString(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 创建对话框，只由按钮结束，每个按钮把对话框交给它的监听器
		 */
		public WarnDialog create() {
			final WarnDialog dialog = new WarnDialog(context, R.style.dialog);
			View layout = View.inflate(context, R.layout.custom_warn_dialog, null);
			((TextView) layout.findViewById(R.id.warn_dialog_title)).setText(title);
			((ImageView) layout.findViewById(R.id.warn_dialog_icon)).setImageResource(icon);
			((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
			Button positiveButton = (Button) layout.findViewById(R.id.positiveButton);
			positiveButton.setText(positiveButtonText);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog itself is passed, so the listener can dismiss it.
					positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			Button negativeButton = (Button) layout.findViewById(R.id.negativeButton);
			negativeButton.setText(negativeButtonText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			// The layout replaces any default content, so only the custom title, icon and buttons
			// show.
			dialog.setContentView(layout);
			// With cancel off, back and touches outside do nothing, so the buttons are the only
			// way out.
			dialog.setCancelable(false);
			return dialog;
		}
	}
}
