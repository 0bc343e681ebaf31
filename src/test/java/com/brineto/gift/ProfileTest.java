/*
 * Robolectric tests, with native graphics, of the Mine favourites grid and the profile editor's
 * avatar paths. Media is registered under the MediaStore authority and answers image queries from
 * its static paths list, which picture fills with solid-colour PNG files. The gallery test goes
 * from the avatar dialog through ImageList and its folder popup into ImageCrop; crop returns the
 * cropped result, and the test hands it back up each screen with receiveResult. Other tests cover
 * paging and unfavouriting in Mine, backing out of the crop, and the camera branch that sends the
 * captured file to ImageCrop.
 */
package com.brineto.gift;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.volley.Request;
import com.brineto.gift.fragment.ImageList;
import com.brineto.gift.fragment.Mine;
import com.brineto.gift.fragment.Profile;
import com.brineto.gift.netapi.FavoritesApi;
import com.brineto.gift.netapi.request.BaseBrinetoListener;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.ui.ArticleDetail;
import com.brineto.gift.ui.ImageCrop;
import com.brineto.gift.ui.MainActivity;
import com.brineto.gift.utils.Pref;
import com.brineto.gift.utils.ResUtil;
import com.brineto.gift.utils.UserUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mine (favourites) and edit profile (name, avatar from gallery or camera). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends BrowseTestBase {

    /** The MediaStore of the device: the image paths put in {@link #paths}. */
    public static class Media extends ContentProvider {
        /**
         * Static so a test can fill it before Robolectric creates the provider; each test that
         * uses it clears it first.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The uri, selection, arguments and sort are ignored: every stored path becomes one
            // row, in the order it was added.
            MatrixCursor c = new MatrixCursor(projection);
            for (String p : paths) {
                c.addRow(new Object[]{p});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations do nothing: they return null or zero.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Native graphics set up their JNI class table here, on the main thread, not on a pool thread. */
    @Before
    public void startNativeGraphics() {
        // A 1 by 1 ARGB_8888 bitmap takes 4 bytes, exactly the buffer allocated, so the copy is
        // only there for the setup it causes.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
    }

    static String picture(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        // 400 by 300 is not square, so the square check on a saved crop shows that ImageCrop cut
        // the picture.
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // Written as PNG at quality 100; try-with-resources closes the stream before the path is
        // returned.
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Runs ImageCrop on the picture as the screen shows it and saves; returns its result. */
    static Intent crop(Intent intent) throws Exception {
        final ImageCrop crop = Robolectric.buildActivity(ImageCrop.class, intent).setup().get();
        View image = crop.findViewById(R.id.cropImg);
        image.draw(new Canvas(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888)));
        crop.findViewById(R.id.save_button).performClick();
        // Saving ends with the activity finishing, which the test waits for instead of expecting
        // it at once.
        waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        return shadowOf(crop).getResultIntent();
    }

    @Test
    public void mineShowsFavouritesPagesDropsUnfavouritedAndOpensProfile() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        logIn("13900000016", "abc123");
        // MainActivity (message 1912) stores the profile that Mine's header shows
        waitFor(() -> "用户0016".equals(UserUtil.getUserNickName()));
        // A one-element array lets the anonymous listener count successes, because it can't assign
        // to a local variable.
        final int[] done = new int[1];
        // Twelve favourites, ids 1 to 12, so Mine needs two pages of ten.
        for (long id = 1; id <= 12; id++) {
            new FavoritesApi().collect(id, new BaseBrinetoListener() {
                @Override
                public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse data) {
                    done[0]++;
                }
            });
        }
        waitFor(() -> done[0] == 12);
        Fragment mine = show(screen(Mine.class, null));
        Activity a = mine.getActivity();
        final GridView grid = (GridView) a.findViewById(R.id.grid_view);
        // header row (2 cells) + first page of 10
        waitFor(() -> grid.getAdapter().getCount() == 12);
        // Selecting the last cell asks for the next page: 2 header cells plus 12 favourites gives
        // 14.
        grid.setSelection(grid.getCount() - 1);
        waitFor(() -> grid.getAdapter().getCount() == 14);

        View header = grid.getAdapter().getView(0, null, grid);
        assertEquals("用户0016", ((android.widget.TextView) header.findViewById(R.id.name)).getText().toString());

        // Position 2 is the first favourite, right after the two header cells.
        grid.performItemClick(null, 2, 2);
        Intent open = nextForResult(a);
        // 0 is the fallback if the extra is absent, and the server check that follows would catch
        // it.
        final long id = open.getLongExtra("id", 0);
        assertTrue(server.favourites("13900000016").contains(id));
        final ArticleDetail detail = Robolectric.buildActivity(ArticleDetail.class, open).setup().get();
        waitFor(() -> detail.findViewById(R.id.detail_content).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.fav).performClick();
        // the detail has taken the server's answer
        waitFor(() -> !detail.findViewById(R.id.fav).isSelected());
        assertFalse(server.favourites("13900000016").contains(id));
        detail.finish();
        // The detail's result is handed to Mine by hand, and Mine drops the unfavourited item,
        // taking the grid from 14 cells to 13.
        shadowOf(a).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(13, grid.getAdapter().getCount());
        // Checks every remaining favourite cell, 2 to 12, for the removed id.
        for (int i = 2; i < 13; i++) {
            assertFalse(((com.brineto.gift.model.Article) grid.getAdapter().getItem(i)).id == id);
        }

        header.findViewById(R.id.profile_layout).performClick();
        // The header starts a screen whose reusing_fragment extra names Profile.
        assertEquals(Profile.class.getName(), nextForResult(a).getStringExtra("reusing_fragment"));
    }

    @Test
    public void editProfileNameAndAvatarFromGallery() throws Exception {
        // Marks external storage as mounted so the pictures there can be read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        Media.paths.clear();
        // A red picture goes in DCIM and a blue one in Pictures, so the folders and the final
        // colour can be told apart.
        Media.paths.add(picture(new File(root, "DCIM/a.png"), Color.RED));
        Media.paths.add(picture(new File(root, "Pictures/b.png"), Color.BLUE));
        // Registered under MediaStore.AUTHORITY, Media answers the picker's image queries.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        logIn("13900000017", "abc123");

        Fragment profile = show(screen(Profile.class, null));
        Activity pa = profile.getActivity();
        profile.getView().findViewById(R.id.avatar).performClick();
        // Item 1 of the avatar dialog is the gallery; item 0, used in the camera test, takes a
        // photo.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent listIntent = nextForResult(pa);
        Fragment list = show(listIntent);
        Activity la = list.getActivity();
        final GridView images = (GridView) la.findViewById(R.id.images_gv);
        // The adapter is set later, so the wait checks for null before counting both pictures.
        waitFor(() -> images.getAdapter() != null && images.getAdapter().getCount() == 2);
        // folder popup: all, DCIM, Pictures
        Toolbar toolbar = (Toolbar) la.findViewById(R.id.toolbar);
        tapAction(la);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView folders = (ListView) popup.getContentView().findViewById(R.id.department_listview);
        // Position 2 of the popup is Pictures, which narrows the grid to its one picture.
        folders.performItemClick(null, 2, 2);
        assertEquals("Pictures", toolbar.getTitle().toString());
        assertEquals(1, images.getAdapter().getCount());
        images.performItemClick(null, 0, 0);
        Intent cropIntent = nextForResult(la);
        // The crop screen receives the blue file's path as "url".
        assertEquals(Media.paths.get(1), cropIntent.getStringExtra("url"));
        Intent cropped = crop(cropIntent);
        // ImageCrop saves the framed square of the picture
        Bitmap saved = BitmapFactory.decodeFile(cropped.getStringExtra("cropImagePath"));
        assertEquals(saved.getWidth(), saved.getHeight());
        int centre = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // The centre of the saved square must be blue (blue above 200, red and green below 60),
        // which shows the Pictures file was cropped and not the red one.
        assertTrue(Color.blue(centre) > 200 && Color.red(centre) < 60 && Color.green(centre) < 60);
        // Results are passed along by hand: the crop result goes to the image list, which then
        // finishes, and the list's result goes to the profile screen.
        shadowOf(la).receiveResult(cropIntent, Activity.RESULT_OK, cropped);
        assertTrue(la.isFinishing());
        shadowOf(pa).receiveResult(listIntent, Activity.RESULT_OK, shadowOf(la).getResultIntent());
        // The profile screen's dialog must close before the name is edited.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        EditText name = (EditText) pa.findViewById(R.id.name);
        // A name of only spaces counts as empty and is refused with the name_empty toast.
        name.setText("  ");
        tapAction(pa);
        assertEquals(ResUtil.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
        name.setText("礼物达人");
        tapAction(pa);
        // A valid name is saved and the screen finishes; the nickname and the stored avatar
        // address then reflect both edits.
        waitFor(pa::isFinishing);
        assertEquals("礼物达人", UserUtil.getUserNickName());
        String avatar = Pref.get("user_pref").getString("avatar", "");
        // The stored avatar address contains /upyun/, and fetching it must return HTTP 200, so the
        // upload reached the server.
        assertTrue(avatar, avatar.contains("/upyun/"));
        HttpURLConnection stored = (HttpURLConnection) new URL(avatar).openConnection();
        assertEquals(200, stored.getResponseCode());
    }

    @Test
    public void backingOutOfTheCropCancelsThePicker() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Media.paths.clear();
        // Only one picture is added, so the grid settles at one cell.
        Media.paths.add(picture(new File(Environment.getExternalStorageDirectory(), "DCIM/a.png"), Color.RED));
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Activity la = show(screen(ImageList.class, null)).getActivity();
        final GridView images = (GridView) la.findViewById(R.id.images_gv);
        waitFor(() -> images.getAdapter() != null && images.getAdapter().getCount() == 1);
        images.performItemClick(null, 0, 0);
        Intent cropIntent = nextForResult(la);
        ImageCrop crop = Robolectric.buildActivity(ImageCrop.class, cropIntent).setup().get();
        // Backing out of ImageCrop gives no OK result; passing that result to the list makes the
        // list end cancelled too.
        crop.onBackPressed();
        shadowOf(la).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(la).getResultCode());
    }

    @Test
    public void cameraPhotoGoesToImageCrop() throws Exception {
        logIn("13900000117", "abc123");
        Fragment profile = show(screen(Profile.class, null));
        Activity pa = profile.getActivity();
        profile.getView().findViewById(R.id.avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent capture = nextForResult(pa);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent names the file to write in EXTRA_OUTPUT.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes a green picture at that path, as a camera would.
        picture(new File(output.getPath()), Color.GREEN);
        // No data intent comes back, so the profile must use the path it chose itself.
        shadowOf(pa).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = nextForResult(pa);
        assertEquals(ImageCrop.class.getName(), crop.getComponent().getClassName());
        // That same path is what ImageCrop receives as "url".
        assertEquals(output.getPath(), crop.getStringExtra("url"));
    }
}
