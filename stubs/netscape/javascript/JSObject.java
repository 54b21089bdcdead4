/*
 * Stand-in for the browser's Java-to-JavaScript bridge. JDK 17 has the class (module
 * jdk.jsobject), but only a browser hosting the applet can make it work; everything here runs with
 * --limit-modules java.se, which leaves that module out, so this class takes its place. It does not
 * run any script: it prints what the page is asked to do, one line per call, so that the applets
 * can run in the examples' launcher.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.Arrays;

public class JSObject {
    private final String name_;

    protected JSObject(String name) {
        name_ = name;
    }

    public static JSObject getWindow(Applet applet) {
        return new JSObject("window");
    }

    public Object eval(String script) {
        System.out.println("eval: " + script);
        return null;
    }

    public Object call(String methodName, Object[] args) {
        System.out.println("call: " + name_ + "." + methodName
            + (args == null ? "()" : Arrays.deepToString(args).replaceFirst("^\\[(.*)\\]$", "($1)")));
        return null;
    }

    public Object getMember(String name) {
        return new JSObject(name_ + "." + name);
    }

    public String toString() {
        return name_;
    }
}
