// Stand-in for the image selector library: lists the image files in the device's Pictures
// directory (views built in code) and returns the chosen paths as ArrayList extra "outputList".
package com.yongchun.library.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
    private final ArrayList<String> picked = new ArrayList<String>();
    private int maxSelectNum;
    private boolean single, showCamera, enablePreview;
    private ListView listView;
    private Button done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        maxSelectNum = in.getIntExtra("MaxSelectNum", 9);
        single = in.getIntExtra("SelectMode", 1) == 2 || maxSelectNum <= 1;
        showCamera = in.getBooleanExtra("ShowCamera", true);
        enablePreview = in.getBooleanExtra("EnablePreview", true);
        if (in.getBooleanExtra("EnableCrop", false)) {
            Log.w("ImageSelector", "cropping is not offered; images are returned as they are");
        }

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
        if (!single) {
            done = new Button(this);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWith(picked);
                }
            });
            root.addView(done);
            updateDone();
        }
        listView = new ListView(this);
        listView.setChoiceMode(single ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, single ? android.R.layout.simple_list_item_1
                : android.R.layout.simple_list_item_multiple_choice, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - (showCamera ? 1 : 0);
                if (!enablePreview || index < 0) {
                    return false;
                }
                preview(images.get(index));
                return true;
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
            listView.setItemChecked(0, false);
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        String path = images.get(position - (showCamera ? 1 : 0)).getAbsolutePath();
        if (single) {
            ArrayList<String> one = new ArrayList<String>();
            one.add(path);
            finishWith(one);
        } else if (picked.remove(path)) {
            updateDone();
        } else if (picked.size() < maxSelectNum) {
            picked.add(path);
            updateDone();
        } else {
            listView.setItemChecked(position, false);
            Toast.makeText(this, "最多选择" + maxSelectNum + "张图片", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateDone() {
        done.setText("完成(" + picked.size() + "/" + maxSelectNum + ")");
        done.setEnabled(!picked.isEmpty());
    }

    private void preview(File file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 4;
        ImageView view = new ImageView(this);
        view.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath(), opts));
        new AlertDialog.Builder(this).setTitle(file.getName()).setView(view).setPositiveButton("关闭", null).show();
    }

    private void finishWith(ArrayList<String> paths) {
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
            ArrayList<String> one = new ArrayList<String>();
            one.add(file.getAbsolutePath());
            finishWith(one);
        } catch (Exception e) {
            Toast.makeText(this, "保存照片失败", Toast.LENGTH_SHORT).show();
        }
    }
}
