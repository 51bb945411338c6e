/*
 * Stand-in for me.iwf.photopicker.PhotoPagerActivity of donglua's PhotoPicker library (not served by
 * Maven Central): the preview screen that PhotoPreview opens. With no pager to show, it hands back at
 * once, with RESULT_OK, the photos it is given (none deleted) under PhotoPicker.KEY_SELECTED_PHOTOS.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class PhotoPagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> photos = getIntent().getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS,
                photos == null ? new ArrayList<String>() : photos));
        finish();
    }
}
