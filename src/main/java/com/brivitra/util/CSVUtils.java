package com.brivitra.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * CSV files in UTF-8 with a byte order mark (so spreadsheet tools read the Chinese headers):
 * a header line, then one line per row map, its cells taken in the header's key order, every
 * cell quoted.
 */
public class CSVUtils {

    /**
     * Writes {dir}/{fileName}.csv and returns it.
     */
    public static File createCSVFile(List rows, LinkedHashMap header, String dir, String fileName) throws IOException {
        File file = new File(dir, fileName + ".csv");
        try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8)) {
            out.print('\uFEFF');
            out.print(line(header, header));
            for (Object row : rows) {
                out.print(line((Map<?, ?>) row, header));
            }
        }
        return file;
    }

    public static void deleteFile(String dir, String fileName) {
        new File(dir, fileName + ".csv").delete();
    }

    /**
     * One cell of a hand-written CSV row: empty for null or empty, quoted when it holds a comma,
     * quote or line break.
     */
    public static String csvCell(String value) {
        if (StringUtils.isEmpty(value)) {
            return "";
        }
        if (StringUtils.containsAny(value, ',', '"', '\r', '\n')) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }

    private static String line(Map<?, ?> row, Map<?, ?> header) {
        return header.keySet().stream()
                .map(key -> "\"" + String.valueOf(row.get(key)).replace("\"", "\"\"") + "\"")
                .collect(Collectors.joining(",", "", "\r\n"));
    }
}
