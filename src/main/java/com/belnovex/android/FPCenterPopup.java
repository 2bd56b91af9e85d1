/*
 * Shows a campaign image in a borderless dialog with a transparent window, scales it to the device
 * width and reports the message as read once the view is built. Callers pass an arguments Bundle
 * with "m_idx" and "c_idx" and call setImage before the view is created. If there are arguments
 * but no image, the dialog closes at once. Every click ends in dismiss, after optional server
 * calls and a callback to the listener.
 */
package com.belnovex.android;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.belnovex.android.interfaces.OnCampaignClickListener;

import org.json.JSONObject;

public class FPCenterPopup extends DialogFragment implements View.OnClickListener {
	private final String tag = getClass().getSimpleName();

	/**
	 * Set by setImage, then replaced in onViewCreated by a copy scaled to the target width.
	 */
	private Bitmap image;
	/**
	 * Optional: each callback site checks for null, so clicks still close the dialog without a
	 * listener.
	 */
	private OnCampaignClickListener campaignListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// A window feature must be requested before content is added, so it is set here rather
		// than in onViewCreated.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();

		int width = FPUtility.getInstance().getDeviceWidth(getActivity());

		int height = ViewGroup.LayoutParams.MATCH_PARENT;
		// Runs in onResume because the window exists by then: full device width, full screen
		// height.
		getDialog().getWindow().setLayout(width, height);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fp_center_style_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		View todayClose = view.findViewById(R.id.btn_today_close);
		View close = view.findViewById(R.id.btn_close);
		View root = view.findViewById(R.id.container);
		ImageView imgImage = view.findViewById(R.id.imgv_image);

		todayClose.setOnClickListener(this);
		close.setOnClickListener(this);
		imgImage.setOnClickListener(this);

		Bundle extra = getArguments();
		if (extra != null) {
			int maxDeviceWidth = FPUtility.getInstance().getDeviceWidth(getActivity());

			// The container must sit in a ConstraintLayout or this cast throws; its left and right
			// margins are taken off the width below.
			ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) root.getLayoutParams();
			int margin = 0;

			if (params != null) {
				margin = params.leftMargin + params.rightMargin;
				FPLogger.e(tag, "margin : " + margin);
			}

			// Widths above 1080 are capped at 1080 with no margin taken off; smaller widths lose
			// the margins. For example, 1440 becomes 1080, while 1000 with 20 + 20 margins becomes
			// 960.
			if (maxDeviceWidth > 1080) {
				FPLogger.e(tag, "Device Width 최대 값을 초과하여 강제 1080로 변경 : 1080");
				maxDeviceWidth = 1080;
			} else {
				maxDeviceWidth = maxDeviceWidth - margin;
			}
			FPLogger.e(tag, "이미지 여백 값 제외 : " + maxDeviceWidth);

			if (image == null) {
				dismiss();
				return;
			}

			// Both sides are scaled by one ratio so the aspect ratio holds: a 480x320 image with a
			// target of 960 gives a rate of 2.0 and a 960x640 bitmap.
			if (maxDeviceWidth != image.getWidth()) {
				float rate = maxDeviceWidth / (float) image.getWidth();
				image = Bitmap.createScaledBitmap(image, (int) (image.getWidth() * rate), (int) (image.getHeight() * rate), true);
			}

			root.getLayoutParams().width = maxDeviceWidth;
			// Uses the scaled bitmap's proportions, e.g. 960 * 640 / 960 = 640.
			int height = (maxDeviceWidth * image.getHeight()) / image.getWidth();
			imgImage.getLayoutParams().height = height;

			imgImage.setImageBitmap(image);

			markAsRead();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The activity's state may already be saved here (e.g. on rotation).
		dismissAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		// Built before the branch so that each listener callback receives the same message object.
		JSONObject campMsg = FPUtility.getInstance().getCampaignMessage(getArguments());

		// "Not today" and an image click pass "m_idx" to FPUtility.hideToday. A plain close does not.
		if (v.getId() == R.id.btn_today_close) {
			FPUtility.getInstance().hideToday(getArguments().getString("m_idx"));

			if (campaignListener != null) {
				campaignListener.onNotToday(campMsg);
			}
		} else if (v.getId() == R.id.btn_close) {

			if (campaignListener != null) {
				campaignListener.onClose(campMsg);
			}
		} else if (v.getId() == R.id.imgv_image) {
			// Unlike the close buttons, an image click also calls checkMessage before the listener
			// is told.
			FPUtility.getInstance().hideToday(getArguments().getString("m_idx"));
			checkMessage();

			if (campaignListener != null) {
				campaignListener.onClick(campMsg);
			}
		}

		// Runs for any view that is clicked, including ids not matched above.
		dismiss();
	}

	/**
	 * The checkMsg outcome is only logged, and it may arrive after the dialog has been dismissed.
	 */
	private void checkMessage() {
		Bundle b = getArguments();
		if (b != null) {
			FPUtility.getInstance().hideToday(b.getString("m_idx"));
			String m_idx = b.getString("m_idx");
			String c_idx = b.getString("c_idx");

			BelnoVexManager.getInstance(getContext()).checkMsg(c_idx, m_idx, new NetworkUtility.ObjectListener() {
				@Override
				public void onComplete(String code, String message, JSONObject data) {
					FPLogger.i("checkMsg onComplete", "code : " + code + " | message : " + message);
				}

				@Override
				public void onError(String code, String e) {
					FPLogger.i("checkMsg onError", "code : " + code + " | message : " + e);
				}
			});
		}
	}

	/**
	 * Runs each time the view is created, so a recreated view reports the read again.
	 */
	private void markAsRead() {
		Bundle b = getArguments();
		if (b != null) {
			String c_idx = b.getString("c_idx");
			String m_idx = b.getString("m_idx");

			BelnoVexManager.getInstance(getContext()).setReadMsg(c_idx, m_idx, new NetworkUtility.ObjectListener() {
				@Override
				public void onComplete(String code, String message, JSONObject data) {
					FPLogger.i("setReadMsg onComplete", "code : " + code + " | message : " + message);
				}

				@Override
				public void onError(String code, String e) {
					FPLogger.i("setReadMsg onError", "code : " + code + " | message : " + e);
				}
			});
		}
	}

	/**
	 * Must be called before the view is created, since onViewCreated reads the field only then.
	 */
	public void setImage(Bitmap image) {
		this.image = image;
	}

	public void setCampaignListener(OnCampaignClickListener listener) {
		campaignListener = listener;
	}
}
