package examples;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import netscape.javascript.JSObject;

/**
 * Does the browser's part for an applet: a Frame holds it, an AppletStub gives it its code base
 * and parameters, and an AppletContext prints the documents it asks to show. Lines on standard
 * input are page-script calls: a public method name and its arguments, separated by tabs (a list
 * argument is comma-separated). A call that fails prints its exception after "!"; the others print
 * their result after "=".
 *
 * Usage: AppletLauncher &lt;applet class&gt; &lt;code base folder or URL&gt; [name=value ...]
 */
public class AppletLauncher implements AppletStub, AppletContext {
    private final URL codeBase_;
    private final Map<String, String> params_;
    private Applet applet_;

    public AppletLauncher(URL codeBase, Map<String, String> params) {
        codeBase_ = codeBase;
        params_ = params;
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 2; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        URL codeBase = args[1].contains("://") ? new URL(args[1]) : new File(args[1]).toURI().toURL();
        Applet applet = start(args[0], codeBase, params);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.length() > 0) {
                try {
                    System.out.println("= " + callFromPage(applet, line.split("\t", -1)));
                } catch (Exception e) {
                    // as a browser gives the page an error for that call and goes on
                    System.out.println("! " + (e instanceof InvocationTargetException ? e.getCause() : e));
                }
            }
        }
    }

    /**
     * Creates the applet, starts it in a shown Frame and returns it.
     */
    public static Applet start(String className, URL codeBase, Map<String, String> params) throws Exception {
        final AppletLauncher launcher = new AppletLauncher(codeBase, params);
        final Applet applet = (Applet)Class.forName(className).getDeclaredConstructor().newInstance();
        launcher.applet_ = applet;
        applet.setStub(launcher);
        final Frame frame = new Frame(className);
        frame.add(applet);
        frame.setSize(400, 600);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                frame.dispose();
                System.exit(0);
            }
        });
        applet.init();
        frame.setVisible(true);
        applet.start();
        return applet;
    }

    /**
     * Calls the applet's public method named call[0] with the remaining strings as arguments, as the
     * page's script does; a JSObject parameter gets the page's window.
     */
    public static Object callFromPage(Applet applet, String... call) throws Exception {
        for (Method method : applet.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(call[0]) || types.length != call.length - 1) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String arg = call[i + 1];
                if (types[i] == JSObject.class) {
                    args[i] = JSObject.getWindow(applet);
                } else if (types[i] == int.class) {
                    args[i] = Integer.valueOf(arg);
                } else if (types[i] == long.class) {
                    args[i] = Long.valueOf(arg);
                } else if (types[i] == String[].class) {
                    args[i] = arg.split(",");
                } else if (types[i] == boolean.class) {
                    args[i] = Boolean.valueOf(arg);
                } else {
                    args[i] = arg;
                }
            }
            return method.invoke(applet, args);
        }
        throw new NoSuchMethodException(call[0] + " with " + (call.length - 1) + " arguments");
    }

    // AppletStub

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return codeBase_;
    }

    public URL getCodeBase() {
        return codeBase_;
    }

    public String getParameter(String name) {
        return params_.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        applet_.setSize(width, height);
    }

    // AppletContext

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument: " + url + " " + target);
    }

    public void showStatus(String status) {
        System.out.println("status: " + status);
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return applet_.getToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet_));
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.<String>emptyList().iterator();
    }
}
