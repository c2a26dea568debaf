package com.branelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.branelor.modules.scaudioplayer.SCAudioPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: opens MainActivity under Robolectric for the item in the -D properties, then saves
 * the screen as a PNG. Robolectric stands in for the device; this does the host's part only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPlayer {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric starts no service: the host builds the real one and hands its binder on.
        SCAudioPlayerService service = Robolectric.buildService(SCAudioPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SCAudioPlayerService.class), service.onBind(null));
        String audioUrl = System.getProperty("audioUrl");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(audioUrl)),
                new ShadowMediaPlayer.MediaInfo(Integer.getInteger("audioDuration", 180000), 0));

        Intent intent = new Intent(app, MainActivity.class);
        for (String name : new String[] {"audioUrl", "audioDefaultTitle", "audioDefaultSubtitle", "audioDefaultArtwork"}) {
            intent.putExtra(name, System.getProperty(name));
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Give the artwork loader its time, then let its fade run.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View screen = activity.getWindow().getDecorView();
        // Robolectric draws no frames, so it sets no drawing time for the fade to end at.
        ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screenFile", "target/player-screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Player screen saved to " + file);
    }
}
