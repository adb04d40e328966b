// Stand-in for the image selector library: lists the image files in the device's Pictures
// directory (views built in code) and returns the chosen path as ArrayList extra "outputList".
// Its callers pick one image (MaxSelectNum 1), with a camera row (ShowCamera).
package com.yongchun.library.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageSelectorActivity extends Activity {
    private static final int REQUEST_CAMERA = 1;

    private final List<File> images = new ArrayList<File>();
    private boolean showCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only ShowCamera is read from the intent. One tap returns one image, so a MaxSelectNum
        // above one is not honoured, unlike the library, which lets the user pick up to that many.
        showCamera = getIntent().getBooleanExtra("ShowCamera", true);
        // Only the top level of the public Pictures directory is listed, whereas the library
        // gathers images from the device's media store.
        File[] found = picturesDir().listFiles();
        for (File f : found == null ? new File[0] : found) {
            if (f.isFile() && f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
                images.add(f);
            }
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> rows = new ArrayList<String>();
        if (showCamera) {
            rows.add("拍照");
        }
        for (File f : images) {
            rows.add(f.getName());
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setPadding(24, 24, 24, 24);
        title.setText(images.isEmpty() ? "没有图片" : "选择图片 (" + images.size() + ")");
        root.addView(title);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(position);
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private File picturesDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    private void onRowClick(int position) {
        if (showCamera && position == 0) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        finishWith(images.get(position - (showCamera ? 1 : 0)));
    }

    private void finishWith(File image) {
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(image.getAbsolutePath());
        setResult(RESULT_OK, new Intent().putExtra("outputList", paths));
        finish();
    }

    /** The camera answers with its small picture in extra "data"; it is saved in Pictures and returned. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null
                || !(data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap)) {
            return;
        }
        File file = new File(picturesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            picturesDir().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            finishWith(file);
        } catch (Exception e) {
            Toast.makeText(this, "保存照片失败", Toast.LENGTH_SHORT).show();
        }
    }
}
