/*
 * Tests the More apps screen against a small HTTP server run as a separate Java process on a free
 * loopback port. The http.proxyHost and http.proxyPort system properties route the screen's HTTP
 * requests to that port. After each test, stop clears the properties and kills the server, so
 * neither carries into the next test. One test serves three apps and checks the rows and the store
 * link; the other points at a port with no server and expects an empty list.
 */
package slim.face.body.tune;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import slim.face.body.tune.activity.MoreAppActivity;

@RunWith(RobolectricTestRunner.class)
public class MoreAppActivityTest {
    private Process server;

    @After
    public void stop() {
        if (server != null) {
            server.destroy();
        }
        // The properties are JVM-wide, so leaving them set would route later tests' HTTP through a
        // closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system pick an unused port. The socket closes on return, so the number
        // is free for the server, or stays unused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /** Opens More apps through a proxy at 127.0.0.1:port and waits for the list. */
    private static RecyclerView openList(int port) throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        MoreAppActivity screen = Robolectric.buildActivity(MoreAppActivity.class).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.rcv_more_app);
        // Polls for up to 30 s for the adapter, idling the looper so the request's result can be
        // posted back. It does not fail on timeout and leaves that to the assertions.
        for (long end = System.currentTimeMillis() + 30000; list.getAdapter() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // One more second lets the RecyclerView lay out its rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list;
    }

    @Test
    public void listsTheServersAppsAndOpensTheirStorePages() throws Exception {
        File data = new File("target/more-apps-test.json");
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= 3; i++) {
            // For i = 2 this writes Name "App 2", Description "Does 2" and Package
            // "com.example.app2", with an empty Icon.
            json.append(i > 1 ? "," : "").append(String.format(
                    "{\"Icon\":\"\",\"Name\":\"App %d\",\"Description\":\"Does %d\",\"Package\":\"com.example.app%d\"}", i, i, i));
        }
        Files.write(data.toPath(), json.append("]").toString().getBytes("UTF-8"));
        int port = freePort();
        // Runs the stub as a single-file Java source program with the port and data file as
        // arguments; error output is merged into standard output.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/moreapps/MoreAppServer.java", String.valueOf(port), data.getPath()).redirectErrorStream(true).start();
        // Blocks until the server prints a line, so the screen is not opened before the server
        // process is running.
        assertNotNull(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());

        RecyclerView list = openList(port);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals("App " + (i + 1), ((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
            assertEquals("Does " + (i + 1), ((TextView) list.getChildAt(i).findViewById(R.id.tv_description)).getText().toString());
        }
        list.getChildAt(1).performClick();
        // The second row is App 2, so its store page is opened by its package.
        assertEquals("market://details?id=com.example.app2",
                shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutServerTheListIsEmpty() throws Exception {
        RecyclerView list = openList(freePort());
        // A failed request still installs an adapter, just with no items.
        assertNotNull(list.getAdapter());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
