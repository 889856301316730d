/*
 * Builds a themed Dialog from one freshly inflated layout. The Builder holds texts, an optional
 * content view and two listeners until create, which fills the title, message, content and button
 * views and makes that layout the dialog's content. A view whose text was never set is hidden.
 * Each button hands the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to its own listener.
 */
package com.ixlerio.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.standard.bt.R;

/**
 * The app's dialog: a title, a message or a content view, and up to two buttons. A button only
 * calls its listener; the listener dismisses the dialog, so it can keep it open on a wrong input.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Every setter stores its value and returns the same Builder so calls chain; nothing is read
	 * until create.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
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

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public MyDialog create() {
			final MyDialog dialog = new MyDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.layout_mydialog, null);
			showText((TextView) layout.findViewById(R.id.title), title);
			showText((TextView) layout.findViewById(R.id.dialog_message), message);
			// A View can have only one parent, so a second create with the same content view fails
			// in addView, as the view already sits in the first dialog's layout.
			if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.content)).addView(contentView);
			}
			setButton(dialog, (TextView) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (TextView) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Only hides on null and never makes a view visible again, which is enough because create
		 * inflates a new layout each time; an empty string still shows an empty view.
		 */
		private static void showText(TextView textView, String text) {
			if (text == null) {
				textView.setVisibility(View.GONE);
			} else {
				textView.setText(text);
			}
		}

		private static void setButton(final MyDialog dialog, TextView button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			showText(button, text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener a tap does nothing and the dialog stays open, since nothing
					// here dismisses it.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
