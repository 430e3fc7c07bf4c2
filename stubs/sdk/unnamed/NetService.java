/*
 * Stand-in for the game-community SDK that the game was built against, which can't be had here.
 * It keeps only the members the game calls and talks plain HTTP to the stand-in community server
 * (stubs/server/CommunityServer.java) at the host and port it is given.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public final class NetService {
    private static String base;
    private static String game;
    private static String userId;
    private static String userKey;
    private static boolean connected;
    private static int uploadedPoints = -1;

    private NetService() {
    }

    public static void init(final String host, final int port, final String gameId, final String channelId, final String version) {
        base = "http://" + host + ":" + port;
        game = gameId + "&channel=" + channelId + "&version=" + version;
    }

    public static void setAccount(final String id, final String key) {
        userId = id;
        userKey = key;
    }

    private static String account() {
        return "user=" + userId + "&key=" + userKey + "&game=" + game;
    }

    /** Signs in; the service stays connected once the server accepts the account. */
    public static void signIn() {
        connected = get("/login?" + account()) != null;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void upload(final int points) {
        if (get("/upload?" + account() + "&points=" + points) != null) {
            uploadedPoints = points;
        }
    }

    public static boolean isUploadDone(final int points) {
        return uploadedPoints == points;
    }

    public static void showCommunity(final MIDlet midlet) {
        show(midlet, "游戏圈圈", "/community?" + account());
    }

    public static void showRecommendations(final MIDlet midlet) {
        show(midlet, "精品推荐", "/recommend?" + account());
    }

    private static void show(final MIDlet midlet, final String title, final String path) {
        final Display display = Display.getDisplay(midlet);
        final Displayable game = display.getCurrent();
        new Thread() {
            public void run() {
                final String text = get(path);
                final Form form = new Form(title);
                form.append(text == null ? "无法连接服务器" : text);
                form.addCommand(new Command("返回", Command.BACK, 1));
                form.setCommandListener(new CommandListener() {
                    public void commandAction(final Command c, final Displayable d) {
                        display.setCurrent(game);
                    }
                });
                display.setCurrent(form);
            }
        }.start();
    }

    /** The body of a GET answered 200, or null. */
    private static String get(final String path) {
        HttpConnection connection = null;
        try {
            connection = (HttpConnection)Connector.open(base + path);
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            final InputStream in = connection.openInputStream();
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            final byte[] chunk = new byte[256];
            for (int n; (n = in.read(chunk)) != -1; ) {
                body.write(chunk, 0, n);
            }
            in.close();
            return new String(body.toByteArray(), "UTF-8");
        }
        catch (Exception ex) {
            return null;
        }
        finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
