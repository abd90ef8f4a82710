/*
 * Lets a data page open a photo picker activity for a result and hands the returned paths to the
 * subclass. getImage starts the picker with the wanted count, and onActivityResult picks out the
 * answer by its request code.
 */
package com.weltavia.baseui.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * A data page that can pick photos: getImage(count) opens the picker, onImageSelectFinish gets
 * the chosen paths.
 */
public abstract class HHBaseImageActivity extends HHBaseDataActivity {
    public static final int SELECT_IMAGE_RESULT = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate has run initOnCreate and, unless that returned true, has
        // switched to LOADING.
        initOther();
    }

    /**
     * Runs once the page is built; subclasses finish their set-up here.
     */
    protected void initOther() {
    }

    protected void getImage(int selectPhotoCount) {
        getImage(selectPhotoCount, HHSelectPhotoActivity.class);
    }

    protected void getImage(int selectPhotoCount, Class<? extends HHSelectPhotoActivity> selectActivityClass) {
        Intent i = new Intent(getPageContext(), selectActivityClass);
        i.putExtra(HHSelectPhotoActivity.FLAG_SELECT_COUNT, selectPhotoCount);
        startActivityForResult(i, SELECT_IMAGE_RESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code, a missing intent or a missing path list all end
        // here without calling onImageSelectFinish.
        if (resultCode == RESULT_OK && requestCode == SELECT_IMAGE_RESULT && data != null) {
            ArrayList<String> photos = data.getStringArrayListExtra(HHSelectPhotoActivity.FLAG_RESULT);
            if (photos != null) {
                onImageSelectFinish(photos);
            }
        }
    }

    protected abstract void onImageSelectFinish(ArrayList<String> photos);
}
