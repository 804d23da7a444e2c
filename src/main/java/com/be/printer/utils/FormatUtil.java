package com.be.printer.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays text out in fixed-width lines of columns, a CJK character taking two columns. Each element
 * has a width and an alignment (0 left, 1 centre, 2 right); text longer than its column wraps.
 * endLine() gives the finished rows, each padded to the line width and ended by "\n", and starts
 * a new line.
 */
public class FormatUtil {
    private final int lineWidth;
    private final List<Object[]> elements = new ArrayList<>();

    public FormatUtil(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * An element sharing what the fixed columns leave of the line, by weight, left aligned.
     */
    public FormatUtil addLineElement(String text, int weight) {
        // A negative width marks a weight. The weight must be positive; 0 would count as a fixed
        // width of 0.
        elements.add(new Object[]{text, -weight, 0});
        return this;
    }

    public FormatUtil addLineElement(String text, int width, int align) {
        elements.add(new Object[]{text, width, align});
        return this;
    }

    public static int width(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            // Every char above 0xFF counts as two columns, not just CJK ones.
            w += s.charAt(i) > 0xFF ? 2 : 1;
        }
        return w;
    }

    public String endLine() {
        int fixed = 0, weights = 0;
        for (Object[] e : elements) {
            int w = (int) e[1];
            if (w < 0) weights -= w; else fixed += w;
        }
        // If the fixed widths already fill the line, the weighted columns get 0.
        int free = Math.max(lineWidth - fixed, 0);
        List<List<String>> columns = new ArrayList<>();
        List<Integer> widths = new ArrayList<>();
        int rows = 1;
        for (Object[] e : elements) {
            int w = (int) e[1];
            w = w < 0 ? free * -w / weights : w;
            widths.add(w);
            // Null text prints as a blank column.
            List<String> wrapped = wrap(e[0] == null ? "" : (String) e[0], w);
            columns.add(wrapped);
            rows = Math.max(rows, wrapped.size());
        }
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < rows; r++) {
            StringBuilder row = new StringBuilder();
            for (int c = 0; c < columns.size(); c++) {
                List<String> col = columns.get(c);
                row.append(pad(r < col.size() ? col.get(r) : "", widths.get(c), (int) elements.get(c)[2]));
            }
            // The row is padded to the line width but never cut, so an overfull row stays long.
            sb.append(pad(row.toString(), lineWidth, 0)).append("\n");
        }
        // Clears the elements so the same instance starts an empty line.
        elements.clear();
        return sb.toString();
    }

    private static List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String ch = text.substring(i, i + 1);
            // A width of 0 never wraps. A character wider than its column still goes alone on a
            // line.
            if (width > 0 && width(cur.toString() + ch) > width) {
                lines.add(cur.toString());
                cur.setLength(0);
            }
            cur.append(ch);
        }
        lines.add(cur.toString());
        return lines;
    }

    private static String pad(String s, int width, int align) {
        // Never negative. Overlong text is left whole.
        int space = Math.max(width - width(s), 0);
        int left = align == 2 ? space : align == 1 ? space / 2 : 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < left; i++) sb.append(' ');
        sb.append(s);
        for (int i = 0; i < space - left; i++) sb.append(' ');
        return sb.toString();
    }
}
