/*
 * Drives the courier application screen from the home grid through its clause page, form fields,
 * company wheel and three photo uploads, then checks what the server's Store recorded. openJoin
 * logs in and opens the screen; fillAll chains typing, pickCompany and pickPhoto, and each of
 * those waits for its dialog or upload before returning, so the next step sees a settled screen.
 * One test submits a full form and checks the stored application and the uploaded files. The other
 * walks the refusal toasts in the order the screen checks its fields, then submits a phone number
 * that is already on file.
 */
package com.beldetro.single.join;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.beldetro.single.AppTestBase;
import com.beldetro.single.R;
import com.beldetro.single.ui.activity.MainActivity;
import com.beldetro.single.ui.activity.WebRuleActivity;
import com.beldetro.single.ui.activity.salesman.JoinCourierActivity;
import com.beldetro.single.view.CompanySelectDialog;
import com.gc.materialdesign.wheel.WheelView;
import com.google.gson.JsonObject;
import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JoinCourierTest extends AppTestBase {
    /**
     * Bytes written into every picked picture file; joinAsCourier later compares each uploaded
     * file with these same bytes, so an upload must carry them unchanged.
     */
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0);

    /** Home screen, grid item 我要加入. */
    private JoinCourierActivity openJoin() {
        // The courier account is used so that the home screen with its grid opens; follow then
        // fails unless grid position 2 started JoinCourierActivity.
        MainActivity main = startLoggedIn(COURIER, COURIER_PWD);
        clickItem(main, R.id.main_gridview, 2);
        return follow(nextStarted(main), JoinCourierActivity.class);
    }

    private void pickCompany(JoinCourierActivity join, int index) {
        click(join, R.id.companyselect_ly);
        // The wheel dialog is not read at once: waitUntil runs the main looper until it is the
        // latest dialog and is showing.
        waitUntil("company wheel", () -> ShadowDialog.getLatestDialog() instanceof CompanySelectDialog
                && ShadowDialog.getLatestDialog().isShowing());
        CompanySelectDialog dialog = (CompanySelectDialog) ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.id_province)).setCurrentItem(index);
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Confirming must also close the wheel, so a following pick or submit does not find it
        // still open.
        assertFalse(dialog.isShowing());
    }

    /** Picks Pictures/name in the image selector for the slot and waits for its upload. */
    private void pickPhoto(JoinCourierActivity join, int slot, int image, String name) throws Exception {
        // The file goes into the public Pictures directory, where the selector lists it by name;
        // mkdirs creates that directory when the storage is still empty.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), PNG);
        ImageView preview = join.findViewById(image);
        // The preview's bitmap object before the pick is kept so that the final wait can end only
        // when a different object (or null versus one) is set, which marks the finished upload.
        Object before = bitmap(preview);
        click(join, slot);
        Intent pick = nextStarted(join);
        ImageSelectorActivity selector = follow(pick, ImageSelectorActivity.class);
        // The selector's list has no id used here, so it is found by walking its window's view
        // tree.
        ListView rows = findList(selector.getWindow().getDecorView());
        int pos = -1;
        // A row matches only when its item is a String equal to the name; if several match, the
        // last one wins, and if none does pos stays -1.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) if (name.equals(rows.getAdapter().getItem(i))) pos = i;
        rows.performItemClick(null, pos, pos);
        assertTrue(selector.isFinishing());
        // The selector's result code and intent are handed back to the join screen as its activity
        // result, which starts the upload.
        shadowOf(join).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        waitUntil("uploaded " + name, () -> bitmap(preview) != before);
    }

    /**
     * Returns the Bitmap object itself, or null when the drawable is not a BitmapDrawable;
     * pickPhoto compares these by reference.
     */
    private static Object bitmap(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    /**
     * Depth-first search in child order that returns the first ListView found, or null when the
     * tree has none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /**
     * Fills every field the submit button checks, including all three photo slots, using the phone
     * number given.
     */
    private void fillAll(JoinCourierActivity join, String tel) throws Exception {
        type(join, R.id.courier_name, "李四");
        type(join, R.id.courier_tel, tel);
        type(join, R.id.courier_comment, "周末可跑");
        type(join, R.id.partner_address, "西湖区");
        pickCompany(join, 2);
        pickPhoto(join, R.id.idfront_ly, R.id.idfrontimg, "front.png");
        pickPhoto(join, R.id.idback_ly, R.id.idbackimg, "back.png");
        pickPhoto(join, R.id.idandyou_ly, R.id.idandyouimg, "hold.png");
    }

    @Test
    public void joinAsCourier() throws Exception {
        JoinCourierActivity join = openJoin();

        click(join, R.id.join_courier_clause);
        WebRuleActivity clause = follow(nextStarted(join), WebRuleActivity.class);
        assertEquals("申请快递员条件", text(clause, R.id.web_rule_title));
        // The clause page must load the bundled asset, and the asset must open and give a first
        // byte above zero, so an empty file fails.
        String url = shadowOf((WebView) clause.findViewById(R.id.web_rule_webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/join_courier_clause.html", url);
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("join_courier_clause.html")) {
            assertTrue(in.read() > 0);
        }

        fillAll(join, "13912345678");
        assertEquals("圆通速递", text(join, R.id.companyname));
        click(join, R.id.join_courier);
        waitToast("提交快递员申请成功,等待确认");
        // The screen closes itself only after the success toast.
        assertTrue(join.isFinishing());

        assertEquals(1, store.applications.size());
        JsonObject a = store.applications.get(0);
        // joinType 1 marks a courier application.
        assertEquals(1, a.get("joinType").getAsInt());
        assertEquals("李四", a.get("name").getAsString());
        assertEquals("13912345678", a.get("tel").getAsString());
        assertEquals("周末可跑", a.get("comment").getAsString());
        assertEquals("西湖区", a.get("area").getAsString());
        assertEquals(3, a.get("companyId").getAsInt());
        // The photos arrive as one comma-separated string of URLs; the greedy replace drops
        // everything up to the last underscore, so for example ".../files/x_front.png" gives
        // "front.png".
        String[] photos = a.get("photos").getAsString().split(",");
        assertEquals(Arrays.asList("front.png", "back.png", "hold.png"), Arrays.asList(
                photos[0].replaceAll(".*_", ""), photos[1].replaceAll(".*_", ""), photos[2].replaceAll(".*_", "")));
        for (String p : photos) {
            assertTrue(p, p.startsWith("http://127.0.0.1:18080/files/"));
            // The last path segment of each URL names the file in store.filesDir, whose contents
            // must equal PNG byte for byte.
            assertArrayEquals(PNG, Files.readAllBytes(store.filesDir.resolve(p.substring(p.lastIndexOf('/') + 1))));
        }
    }

    @Test
    public void badFieldsAreRefusedAndSamePhoneTwiceAnswers40008() throws Exception {
        JoinCourierActivity join = openJoin();
        // The name is left empty, so the first submit fails the empty-fields check; the next ones
        // fail a ten-digit phone, a missing company and, with only the front photo, the ID card
        // check.
        type(join, R.id.courier_tel, "13912345678");
        type(join, R.id.partner_address, "西湖区");
        click(join, R.id.join_courier);
        waitToast("抱歉，姓名.电话.地区不能为空！");
        type(join, R.id.courier_name, "李四");
        type(join, R.id.courier_tel, "1391234567");
        click(join, R.id.join_courier);
        waitToast("抱歉，电话号码输入有误！");
        type(join, R.id.courier_tel, "13912345678");
        click(join, R.id.join_courier);
        waitToast("请选择快递公司");
        pickCompany(join, 0);
        assertEquals("顺丰速运", text(join, R.id.companyname));
        pickPhoto(join, R.id.idfront_ly, R.id.idfrontimg, "front.png");
        click(join, R.id.join_courier);
        waitToast("请您上传身份证");
        // None of the refused submits reached the server's application list.
        assertTrue(store.applications.isEmpty());

        // A stored application with the same phone makes the full submit below a duplicate; the
        // screen stays open and the list keeps its single entry.
        JsonObject earlier = new JsonObject();
        earlier.addProperty("tel", "13912345678");
        store.applications.add(earlier);
        fillAll(join, "13912345678");
        click(join, R.id.join_courier);
        waitToast("重复提交申请加入错误");
        assertFalse(join.isFinishing());
        assertEquals(1, store.applications.size());
    }
}
