/*
 * Boots the app as a user would, through Launcher and the MainActivity it starts, and then reports
 * the feed. NATIVE graphics mode makes draw produce real pixels, and the qualifiers fix a 360 by
 * 640 dp screen at xhdpi, so the picture has a set size. Timeline header rows are printed as
 * dashed formatted times and other rows as indented titles, giving a text view of the feed's
 * grouping.
 */
package com.brineto.gift;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.brineto.gift.adapter.ArticleAdapter;
import com.brineto.gift.helper.TimeHelper;
import com.brineto.gift.model.Article;
import com.brineto.gift.ui.Launcher;
import com.brineto.gift.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part only. Starts the API server stand-in, points the app at it through
 * Consts.host, launches the app from Launcher, prints the home screen and saves a picture of it to
 * target/home.png. Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample extends ServerTestBase {

    @Test
    public void start() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Advances the main looper a second so Launcher's delayed start runs before its started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().visible().get();
        final ListView feed = (ListView) main.findViewById(R.id.list_view);
        // The feed loads asynchronously; printing before it fills would show an empty list.
        waitFor(() -> feed.getAdapter().getCount() > 0);

        System.out.println("toolbar: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            Article article = (Article) feed.getAdapter().getItem(i);
            if (article != null) { // the load-more footer has none
                System.out.println(article.mengXi == ArticleAdapter.MengXi.TIME_LINE
                        ? "-- " + TimeHelper.getFormatTime(article.ct) : "   " + article.title);
            }
        }
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which exists because the activity was
        // made visible.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/home.png");
    }
}
