/*
 * Rotating file handler built from configuration parameters. The pattern is expanded against
 * system properties, numeric and boolean settings fall back to defaults, and the target directory
 * is created before the file is opened.
 */
package com.bratator.logging;

import com.bratator.util.text.TemplateText;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FileHandler extends java.util.logging.FileHandler {
    public FileHandler(String pattern, int limit, int count,
            boolean append) throws IOException {
        super(pattern, limit, count, append);
    }

    public static FileHandler create(Properties params) throws IOException {
        String source = params.getProperty("pattern", "log/java%u.log");
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Copies the system properties into a string map for TemplateText to substitute into the
        // pattern.
        hashMap.putAll((Map)System.getProperties());
        String pattern = TemplateText.instantiate(source, hashMap);
        // Defaults are 102400 bytes per file, 10 rotated files, and overwriting rather than
        // appending.
        int limit = LogUtils.getIntParameter(params, "limit", 1024 * 100);
        int count = LogUtils.getIntParameter(params, "count", 10);
        boolean append = LogUtils.getBooleanParameter(params, "append", false);

        // Creates the canonical parent directory first, so that the handler can open its file
        // there.
        new File(pattern).getCanonicalFile().getParentFile().mkdirs();

        FileHandler handler = new FileHandler(pattern, limit, count, append);
        try {
            handler.setEncoding(params.getProperty("encoding", null));
        } catch (IOException e) {
            handler.close();
            throw e;
        }
        return handler;
    }
}
