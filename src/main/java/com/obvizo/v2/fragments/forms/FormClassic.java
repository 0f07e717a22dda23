/*
 * A form section: one field per entry of the section's "fields" (built by FormFactory from its
 * "type"), then a send button. Sending checks every field (invalid ones show their error and
 * nothing is sent), joins the fields' data into one JSON object and hands it, with the files the
 * file fields picked, to FormSendAsyncTask; the outcome is shown in a toast.
 */
package com.obvizo.v2.fragments.forms;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.geonews.tv.R;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.FormsFieldFileType;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.Forms.GBFieldCommon;
import com.obvizo.v2.views.Forms.GBFieldFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormClassic extends SimpleNavbarFragment implements GBFieldFile.FormFileFieldListener, FormSendAsyncTask.OnSendFormListener {

	private static final String TAG = FormClassic.class.getSimpleName();
	/**
	 * Request code that ties startActivityForResult to onActivityResult; any other request code
	 * reaching onActivityResult is ignored.
	 */
	private static final int REQUEST_PICK_FILE = 7;

	/**
	 * The built field views, in settings order, skipping types FormFactory returns null for. The
	 * list is refilled on each onCreateView, and send and onSendFormFinished walk it.
	 */
	private final List<GBFieldCommon> mFields = new ArrayList<GBFieldCommon>();
	/** The file field waiting for the picker's answer. */
	private GBFieldFile mPickingField;

	public FormClassic() {
		super();
	}

	public FormClassic(String sectionId) {
		super(sectionId, -1);
		// Keeps what createOrGetBundle gathers as the arguments, so onCreate can hand the same
		// bundle to recoverBundle when the fragment is rebuilt through the empty constructor.
		setArguments(createOrGetBundle());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restored before super.onCreate runs, so the base class's setup already has the section's
		// state.
		recoverBundle(getArguments());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Attached to the base class's content view, so v stays the base root and the lookups
		// below on v reach the form's views.
		inflater.inflate(R.layout.form_classic_fragment, getContentView(), true);
		LinearLayout fieldsView = (LinearLayout) v.findViewById(R.id.form_fields);
		fieldsView.setPadding(Settings.getGbsettingsSectionsMarginLeft(mSectionId, true), Settings.getGbsettingsSectionsMarginTop(mSectionId, true),
				Settings.getGbsettingsSectionsMarginRight(mSectionId, true), Settings.getGbsettingsSectionsMarginBottom(mSectionId, true));

		mFields.clear();
		int spacing = getResources().getDimensionPixelSize(R.dimen.form_field_spacing);
		for (int i = 0; i < Settings.getGbsettingsSectionsFieldsCount(mSectionId); i++) {
			String fieldId = Settings.getGbsettingsSectionsFieldsId(mSectionId, i);
			GBFieldCommon field = FormFactory.createField(getActivity(), Settings.getGbsettingsSectionsFieldsType(mSectionId, fieldId));
			if (field == null) {
				GBLog.w(TAG, "no field view for field " + fieldId);
				continue;
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = spacing;
			// Each field goes just before the layout's last child, so the fields keep their order
			// ahead of it. With one child, the first field lands at index 0 and the second at
			// index 1. With no children the index is -1, which appends.
			fieldsView.addView(field, fieldsView.getChildCount() - 1, lp);
			field.initField(mSectionId, fieldId);
			// File fields call back startActivityPicker on this fragment to ask for a file.
			if (field instanceof GBFieldFile) {
				((GBFieldFile) field).setFormFieldListener(this);
			}
			mFields.add(field);
		}

		TextView send = (TextView) v.findViewById(R.id.form_send_button);
		send.setTextColor(Settings.getGbsettingsSectionsTitlefontColor(mSectionId));
		// The send button uses the same box as the fields, with round corners only when the
		// section's corner radius is above 0.
		send.setBackgroundDrawable(FormFactory.createFieldBackground(getActivity(), Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId),
				Settings.getGbsettingsSectionsBordercolor(mSectionId), Settings.getGbsettingsSectionsCornerRadius(mSectionId) > 0));
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				send();
			}
		});
		return v;
	}

	/** Checks the fields and, when they are all valid, sends the form. */
	private void send() {
		boolean valid = true;
		// Every field is checked with no early exit, so all invalid fields show their error at
		// once.
		for (GBFieldCommon field : mFields) {
			if (!field.isFieldValid()) {
				field.animateFieldError();
				valid = false;
			}
		}
		if (!valid) {
			return;
		}
		// Each non-file field's data is appended as is, comma-separated between braces. Fields
		// giving "a":"1" and "b":"2" make {"a":"1","b":"2"}; the length > 1 test keeps a comma off
		// the first. With no data the result is {}.
		StringBuilder datas = new StringBuilder("{");
		Map<String, String> files = new HashMap<String, String>();
		for (GBFieldCommon field : mFields) {
			String data = field.getFieldData();
			// Fields with empty or null data add nothing.
			if (!Utils.isStringValid(data)) {
				continue;
			}
			if (field instanceof GBFieldFile) {
				// A file field's data goes to the map under its field id, not into the JSON.
				files.put(field.getFieldId(), data);
			} else {
				datas.append(datas.length() > 1 ? "," : "").append(data);
			}
		}
		datas.append('}');
		// The JSON is the task's execute parameter; its outcome comes back in onSendFormFinished.
		new FormSendAsyncTask(getActivity(), mSectionId, files, this).execute(datas.toString());
	}

	@Override
	public void onSendFormFinished(boolean result) {
		// The fragment may have left its activity while the task ran; then there is no toast and
		// nothing is cleared.
		if (getActivity() == null) {
			return;
		}
		Toast.makeText(getActivity(), result ? Languages.getSuccessTitle() : Languages.getErrorTitle(), Toast.LENGTH_LONG).show();
		// Fields are cleared only after a successful send, so a failed one keeps what the user
		// entered.
		if (result) {
			for (GBFieldCommon field : mFields) {
				field.cleanField();
			}
		}
	}

	@Override
	public void startActivityPicker(GBFieldFile fieldFile) {
		// Remembered so onActivityResult knows which field the picked file is for; a later pick
		// replaces it.
		mPickingField = fieldFile;
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		// VIDEO fields ask for videos; every other file type asks for images.
		pick.setType(fieldFile.getFormsFieldFileType() == FormsFieldFileType.VIDEO ? "video/*" : "image/*");
		startActivityForResult(pick, REQUEST_PICK_FILE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other requests, cancelled picks, results without a URI, and results with no
		// field waiting.
		if (requestCode != REQUEST_PICK_FILE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null || mPickingField == null) {
			return;
		}
		String path = localPath(data.getData());
		if (path == null) {
			Toast.makeText(getActivity(), Languages.getErrorTitle(), Toast.LENGTH_SHORT).show();
		} else if (mPickingField.getFormsFieldFileType() == FormsFieldFileType.VIDEO) {
			mPickingField.refreshVideoPreview(path);
		} else {
			mPickingField.refreshPhotoPreview(path);
		}
	}

	/** The file picked: its path, or for a content URI a copy in the cache; null if it cannot be read. */
	private String localPath(Uri uri) {
		// file: URIs are used in place; any other scheme is copied into the cache first.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Every character other than letters, digits, _, . or - becomes _, so "my photo:1.jpg" is
		// saved as form_my_photo_1.jpg. A later pick with the same name overwrites that copy.
		String name = uri.getLastPathSegment() == null ? "file" : uri.getLastPathSegment().replaceAll("[^\\w.-]", "_");
		File copy = new File(getActivity().getCacheDir(), "form_" + name);
		try {
			InputStream in = getActivity().getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(copy);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return copy.getPath();
		} catch (Exception e) {
			GBLog.e(TAG, "picked file not read: " + uri, e);
			return null;
		}
	}
}
