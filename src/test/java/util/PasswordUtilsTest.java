/*
 * Captures System.out while PasswordUtils.main runs with "3", restoring the stream in finally,
 * then splits the output on any line break and expects three lines, each exactly eight ASCII
 * letters or digits.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** J19: the password generator run from the command line. */
public class PasswordUtilsTest {
    @Test
    public void mainPrintsTheAskedNumberOfPasswords() throws java.lang.Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            PasswordUtils.main(new String[] {"3"});
        } finally {
            System.setOut(saved);
        }
        // split drops trailing empty strings, so a final line break adds no empty line to the
        // count.
        String[] lines = out.toString("UTF-8").split("\\R");
        assertEquals(3, lines.length);
        for (String line : lines)
            assertTrue(line, line.matches("[a-zA-Z0-9]{8}"));
    }
}
