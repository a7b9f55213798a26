/*
 * Drives the camera page end to end under Robolectric with native graphics. Each test starts a
 * local backend, opens the Wow tab, taps the second module and then its Camera button. It then
 * checks the sticker list, the composited photo written to the gallery, the share intent, and the
 * denied-permission and full-gallery paths. The Gallery provider, registered under the MediaStore
 * authority, keeps every inserted picture's bytes in a static list, and its full flag makes
 * updates fail. setUp resets both statics, because they outlive each test instance.
 */
package com.jalridex.pts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.jalridex.pts.Fragment.WowCameraFragment;
import com.jalridex.pts.Fragment.WowDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The Wow module's camera page, reached from MainActivity → Wow tab → 山城茶事 → Camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {
    /**
     * The URI must equal the one the page requests for its first sticker, since the test builds
     * the Fresco disk-cache key from it to seed the image bytes.
     */
    private static final String STICKER = "https://app.broadcaster.example/img/wow/tea/sticker1.png";
    /**
     * moduleWithoutWatermarkOpensTheCamera replaces this with a server on edited data, so tearDown
     * stops whichever server is current.
     */
    private BackendServer server;
    /**
     * Set by tapCamera. fragment() and page() read it, so they only work after tapCamera has run.
     */
    private MainActivity activity;

    /** The device's gallery, the host part behind MediaStore: it keeps each inserted picture's bytes. */
    public static class Gallery extends ContentProvider {
        /**
         * Holds one stream per insert, in insertion order, so the picture at index i was given id
         * i + 1.
         */
        static final List<ByteArrayOutputStream> pictures = new ArrayList<>();
        /** A full gallery: a picture is taken in but can't be published. */
        static boolean full;

        /**
         * Appends a fresh stream and uses the new list size as the id: 1 for the first insert, 2
         * for the second. Registering the stream with the shadow resolver makes a later
         * openOutputStream on that URI write into it, which is how the saved JPEG ends up in
         * pictures.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            pictures.add(new ByteArrayOutputStream());
            Uri picture = ContentUris.withAppendedId(uri, pictures.size());
            shadowOf(getContext().getContentResolver()).registerOutputStream(picture, pictures.get(pictures.size() - 1));
            return picture;
        }
        @Override public boolean onCreate() { return true; }
        /**
         * While full is set, every update throws. Otherwise one row is reported as changed.
         */
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) {
            if (full) throw new IllegalStateException("No space left");
            return 1;
        }
        /**
         * Query, delete and getType answer nothing. The tests observe the gallery only through
         * pictures and full.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Both statics survive from earlier tests in the same JVM, so they are reset before each
        // test.
        Gallery.pictures.clear();
        Gallery.full = false;
        // Binding Gallery to MediaStore.AUTHORITY routes the app's MediaStore inserts and updates
        // to it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle(); // lets ButterKnife's click debouncer (a static) re-arm for the next test
        server.stop();
    }

    /**
     * Granted permissions are given to the application before the app starts, so the permission
     * check passes without any dialog. Called with none, it skips the final wait, because the
     * camera page then never opens.
     */
    private void tapCamera(String... granted) throws Exception {
        if (granted.length > 0)
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(granted);
        activity = TestServer.startApp();
        activity.findViewById(R.id.TabBarWow).performClick();
        RecyclerView modules = activity.findViewById(R.id.WowFragment).findViewById(R.id.RecyclerView);
        // The tapped row at index 1 only exists once both module rows are bound.
        TestServer.idleUntil(() -> modules.getChildCount() == 2);
        modules.getChildAt(1).performClick();
        // The Camera button lives in the detail fragment's view, so both the fragment and its view
        // must exist first.
        TestServer.idleUntil(() -> fragment(WowDetailFragment.class) != null && fragment(WowDetailFragment.class).getView() != null);
        fragment(WowDetailFragment.class).getView().findViewById(R.id.Camera).performClick();
        if (granted.length > 0)
            TestServer.idleUntil(() -> fragment(WowCameraFragment.class) != null && fragment(WowCameraFragment.class).getView() != null);
    }

    /**
     * Fragments are looked up by tag equal to their class name. The lookup returns null when no
     * such fragment was added.
     */
    private androidx.fragment.app.Fragment fragment(Class<?> type) {
        return activity.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    /**
     * Throws NullPointerException unless the camera fragment and its view exist.
     */
    private View page(int id) {
        return fragment(WowCameraFragment.class).getView().findViewById(id);
    }

    /**
     * Each of red, green and blue must lie within 39 of the target, which tolerates JPEG and
     * scaling drift; alpha is ignored. For example, a red of 0xC0 (192) against 0xE6 (230) differs
     * by 38 and passes.
     */
    private static boolean near(int pixel, int r, int g, int b) {
        return Math.abs(Color.red(pixel) - r) < 40 && Math.abs(Color.green(pixel) - g) < 40 && Math.abs(Color.blue(pixel) - b) < 40;
    }

    @Test
    public void grantedCameraOpensPageWithStickersInTheirTime() throws Exception {
        tapCamera(Manifest.permission.CAMERA);
        RecyclerView stickers = (RecyclerView) page(R.id.RecyclerView);
        assertEquals(2, stickers.getChildCount());
        // sticker1 is in its time window; sticker2's window was 2018: greyed and not clickable
        assertTrue(stickers.getChildAt(0).hasOnClickListeners());
        // Greying is read from the controller's string form: the in-window sticker's shows no
        // ColorFilterPostprocessor.
        assertFalse(((SimpleDraweeView) stickers.getChildAt(0).findViewById(R.id.Image)).getController().toString().contains("ColorFilterPostprocessor"));
        // performClick returns false when no click listener ran, which shows the greyed row cannot
        // be tapped.
        assertFalse(stickers.getChildAt(1).performClick());
        assertTrue(((SimpleDraweeView) stickers.getChildAt(1).findViewById(R.id.Image)).getController().toString().contains("ColorFilterPostprocessor"));
    }

    @Test
    public void captureWithStickerThenSaveAndShare() throws Exception {
        // WRITE_EXTERNAL_STORAGE is also granted, because saving and sharing both write to the
        // gallery.
        tapCamera(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the sticker's image where Fresco's finished download leaves it: its main disk cache
        byte[] png = Files.readAllBytes(new File("sample/app.broadcaster.example/img/wow/tea/sticker1.png").toPath());
        ImagePipelineFactory.getInstance().getMainFileCache().insert(
                DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(STICKER), null), out -> out.write(png));
        ((RecyclerView) page(R.id.RecyclerView)).getChildAt(0).performClick();
        // Tapping the sticker must put its image on the Watermark view before capture, or the
        // saved picture lacks it.
        TestServer.idleUntil(() -> ((ImageView) page(R.id.Watermark)).getDrawable() != null);

        page(R.id.CameraOval).performClick();
        // The capture finishes asynchronously, so Save is only tapped once the captured photo is
        // shown.
        TestServer.idleUntil(() -> ((ImageView) page(R.id.CameraImage)).getDrawable() != null);
        page(R.id.Save).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes the next click after this

        // The save made exactly one insert, so its bytes are at index 0.
        assertEquals(1, Gallery.pictures.size());
        byte[] jpeg = Gallery.pictures.get(0).toByteArray();
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The probe points scale with the saved picture's own size. On a 1000×800 picture the
        // sticker probe is at (500, 400) and the photo probe at (150, 400).
        int w = saved.getWidth(), h = saved.getHeight();
        assertTrue(near(saved.getPixel(2, 2), 0xE6, 0x00, 0xB4));             // the watermark's frame
        assertTrue(near(saved.getPixel(w / 2, h / 2), 0xFF, 0xDC, 0x00));     // the sticker in the middle
        assertTrue(near(saved.getPixel(w * 15 / 100, h / 2), 0x30, 0x70, 0x90)); // the photo (back camera)

        // Share saves again, making a second insert whose id is 2, and getNextStartedActivity
        // consumes the resulting intent.
        page(R.id.Share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        // Gallery builds ids from the requested URI plus the list size, so id 2 in the external
        // images collection is the share's own insert, not the earlier save's.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(2, Gallery.pictures.size());
    }

    @Test
    public void deniedCameraLeavesPageClosed() throws Exception {
        // With no permission granted, the camera tap starts TedPermissionActivity instead of
        // opening the page.
        tapCamera();
        // Robolectric records started activities without launching them, so the test builds this
        // one from the captured intent.
        TedPermissionActivity asking = Robolectric.buildActivity(TedPermissionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the rationale
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow records the permission request the activity made; it must ask for CAMERA
        // alone.
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // No system permission dialog exists here, so the denial is delivered straight to the
        // activity's callback.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 關閉
        shadowOf(Looper.getMainLooper()).idle();
        // The permission activity finishing with no camera fragment present shows that the page
        // never opened.
        assertTrue(asking.isFinishing());
        assertNull(fragment(WowCameraFragment.class));
    }

    @Test
    public void moduleWithoutWatermarkOpensTheCamera() throws Exception {
        // The edits go to a private copy of the sample data, so other tests keep the original.
        File data = TestServer.copySample();
        Path detail = new File(data, "app.broadcaster.example/api/module_detail_tea.json").toPath();
        // The greedy regex replaces everything from the watermark key to the last ] on that line
        // with an empty array, e.g. "watermark":[{...},{...}] becomes "watermark":[]. Because .
        // skips line breaks, the array must sit on one line.
        Files.write(detail, new String(Files.readAllBytes(detail), StandardCharsets.UTF_8).replaceAll("\"watermark\":\\[.*\\]", "\"watermark\":[]").getBytes(StandardCharsets.UTF_8));
        server.stop();
        // The running server was started on the unedited sample, so a new one is started on the
        // edited copy.
        server = TestServer.start(data);
        tapCamera(Manifest.permission.CAMERA);
        // The page still opens and lists both stickers with an empty watermark list.
        assertEquals(2, ((RecyclerView) page(R.id.RecyclerView)).getChildCount());
    }

    @Test
    public void saveAndShareTellAFullGallery() throws Exception {
        tapCamera(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page(R.id.CameraOval).performClick();
        TestServer.idleUntil(() -> ((ImageView) page(R.id.CameraImage)).getDrawable() != null);
        // The flag is set only after capture, so only saving and sharing meet the full gallery.
        Gallery.full = true;

        page(R.id.Save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("儲存圖片失敗！", message());
        // Clearing the recorded dialogs makes the next message() read the dialog raised by Share,
        // not the one left over from Save.
        ShadowDialog.reset();
        page(R.id.Share).performClick();
        assertEquals("儲存圖片失敗！", message());
        // A null here shows the failed share started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Reads the message text of the most recently shown dialog. It throws if no dialog was shown.
     */
    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
