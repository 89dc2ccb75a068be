package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.AssetConfig;
import gameserver.GameServer;

/**
 * The start: Robolectric hosts the game. It creates BradaliaApplication from the manifest, the
 * game's activity inits the SDK and logs in, and this prints the callbacks and the screen that
 * opens. Run it with: mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    /** Starts the game-server stand-in when nothing answers at SDK_URL. */
    public static void ensureServer() throws IOException {
        // SDK_URL must name its port. getPort() gives -1 without one, and the connect and the
        // start would then fail.
        URL url = new URL(AssetConfig.getConfig(RuntimeEnvironment.getApplication(), "SDK_URL", ""));
        // A connect that succeeds means a server already answers on that port. The socket closes
        // at once.
        try (Socket socket = new Socket(url.getHost(), url.getPort())) {
            return;
        } catch (IOException refused) {
            GameServer.start(url.getPort());
        }
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Fails the test rather than hanging when the condition never holds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances Robolectric's main-looper clock 100 ms per round, so delayed posts and
            // timeouts run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // Gives real time to background threads, which the looper clock does not drive.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void gameStartsAndLoginOpens() throws IOException {
        System.out.println("[start] application: " + RuntimeEnvironment.getApplication().getClass().getName());
        ensureServer();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor(() -> game.events.contains("onInitFinished true"));
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        // Takes the intent that the SDK's login started.
        Intent screen = shadowOf(game).getNextStartedActivity();
        System.out.println("[start] screen opened: " + screen.getComponent().getClassName());
        assertEquals("com.bradalia.user.view.activity.LoginActivity", screen.getComponent().getClassName());
    }
}
