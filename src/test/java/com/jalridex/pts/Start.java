/*
 * Runs the app once as a visible start rather than as a check. It copies the sample data, adds a
 * news file named for today, and starts the backend server and MainActivity. It waits for at least
 * one headline page, draws the window into a PNG under target/, then prints the shown tab, the
 * loaded headline titles and the image path. The server is stopped even if drawing fails.
 */
package com.jalridex.pts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.jalridex.olislibrary_v3.tool.GlobalTimeTool;
import com.jalridex.pts.Model.HeadNews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.lang.reflect.Field;
import java.util.List;

import backend.BackendServer;

/**
 * The start command (README): the backend stand-in on sample/, then MainActivity under Robolectric;
 * writes target/start.png and prints the tab shown and the headline titles.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        // the run's data: sample/ with today's 即時新聞 file (news_yyyyMMdd.xml, by the GMT+8 date)
        File data = TestServer.copySample(), xml = new File(data, "news.broadcaster.example/xml");
        // The sample's day file is copied under today's name. REPLACE_EXISTING covers the case
        // where today's name equals the sample file's own name.
        Files.copy(new File(xml, "news_20261213.xml").toPath(), new File(xml, "news_" + GlobalTimeTool.getGlobalTime_date(-1L).replace("-", "") + ".xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
        BackendServer server = TestServer.start(data);
        try {
            MainActivity activity = TestServer.startApp();
            ViewPager headlines = activity.findViewById(R.id.HeadNewsViewPager);
            // The screenshot is taken only once the headline pager has at least one page.
            TestServer.idleUntil(() -> headlines.getAdapter() != null && headlines.getAdapter().getCount() > 0);
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the size of the laid-out decor view under the configured screen
            // qualifiers.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // With GraphicsMode NATIVE, draw renders real pixels into the bitmap.
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            String[] tabs = {"news", "program", "video", "wow", "setting"};
            // The flipper's displayed child index is mapped to a tab name through this table, so
            // its order must match the flipper's children.
            System.out.println("tab shown: " + tabs[activity.mViewFlipper.getDisplayedChild()]);
            // newsList is private, so it is read by reflection. The cast to List<HeadNews> is
            // unchecked.
            Field list = MainActivity.class.getDeclaredField("newsList");
            list.setAccessible(true);
            for (HeadNews news : (List<HeadNews>) list.get(activity)) System.out.println("headline: " + news.title);
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
