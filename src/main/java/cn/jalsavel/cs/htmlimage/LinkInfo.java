/*
 * Holds the target URL and text of a link, along with the rectangles it covers, for example a link
 * that wraps across lines.
 */
package cn.jalsavel.cs.htmlimage;

import java.awt.Rectangle;
import java.util.List;

public class LinkInfo {
    private String url;
    private String text;
    /**
     * Stored and returned as the same list reference passed to the constructor.
     */
    private List<Rectangle> rectangles;

    public LinkInfo(String url, String text, List<Rectangle> rectangles) {
        super();
        this.url = url;
        this.text = text;
        this.rectangles = rectangles;
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }

    public List<Rectangle> getRectangles() {
        return rectangles;
    }

}
