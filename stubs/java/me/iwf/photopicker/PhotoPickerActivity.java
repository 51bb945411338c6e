/*
 * Stand-in for me.iwf.photopicker.PhotoPickerActivity of donglua's PhotoPicker library (not served
 * by Maven Central): the picking screen that PhotoPicker opens. With no gallery to show, it hands
 * back at once, with RESULT_OK, the paths it is given under PhotoPicker.KEY_SELECTED_PHOTOS, at most
 * the photo count.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> given = getIntent().getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
        int max = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, PhotoPicker.DEFAULT_MAX_COUNT);
        ArrayList<String> picked = new ArrayList<String>();
        if (given != null) {
            picked.addAll(given.subList(0, Math.min(max, given.size())));
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, picked));
        finish();
    }
}
