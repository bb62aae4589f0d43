import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The tables of one sprite file (.anu), as SpriteAnimation reads them.
 * <p>
 * File layout, big-endian as DataInputStream reads it: eleven arrays one after the other, each
 * written as its length (an unsigned short, the number of values) followed by its values.
 * <ol>
 * <li>animRanges, shorts: {firstFrame, lastFrame} per sequence, both inclusive.</li>
 * <li>frameBoxes, shorts: {partIndex, duration in ticks, dx, dy} per frame.</li>
 * <li>partRanges, shorts: {start, end} per part, offsets into partData, end exclusive.</li>
 * <li>partData, shorts: records of four: {index, x, y, type}. An even type is an image piece
 * (index into imageRefs, group in bits 3-7, mirror in bits 1-2); 1/3 an arc or filled arc (index
 * into arcShapes); 5 a line (lineEnds); 7/9 a rectangle or filled one (rectSizes); 11/13 a rounded
 * rectangle or filled one (roundRects); 15 an event box (eventSizes).</li>
 * <li>imageRefs, shorts: {x, y, width, height} per image piece, the region of its group's sheet.
 * The pieces of a group are numbered consecutively.</li>
 * <li>groupStarts, shorts: the first piece index of each group, plus one last entry holding the
 * total piece count, so group g owns pieces groupStarts[g] up to groupStarts[g + 1] - 1.</li>
 * <li>eventSizes, shorts: {width, height} per event box.</li>
 * <li>arcShapes, ints: {width, height, start angle, arc angle, colour} per arc.</li>
 * <li>lineEnds, ints: {end x, end y, colour} per line.</li>
 * <li>rectSizes, ints: {width, height, colour} per rectangle.</li>
 * <li>roundRects, ints: {width, height, arc width, arc height, colour} per rounded rectangle.</li>
 * </ol>
 * A length that does not fit its record size, or a file that ends early, throws.
 */
public final class SpriteData {
    short[] animRanges;
    short[] frameBoxes;
    short[] partRanges;
    short[] partData;
    short[] imageRefs;
    short[] groupStarts;
    short[] eventSizes;
    int[] arcShapes;
    int[] lineEnds;
    int[] rectSizes;
    int[] roundRects;
    boolean autoLoad;
    /**
     * With autoLoad, one Image[][] per group whose entry k holds the cut piece groupStarts[g] + k;
     * without it the Vector starts empty and the caller adds one Image[] {sheet} per group.
     */
    Vector imageGroups;

    private SpriteData() {
    }

    /**
     * Reads the sprite file from the classpath; with autoLoad every image piece is cut by loader,
     * which must have been built with file as element 0 of its path list.
     */
    public static SpriteData loadSprite(String file, boolean autoLoad, ImageCache loader) throws IOException {
        InputStream is = SpriteData.class.getResourceAsStream(file);
        // getResourceAsStream returns null for a missing resource, and this turns it into an
        // IOException.
        if (is == null) {
            throw new IOException("sprite file not found: " + file);
        }
        SpriteData spr = new SpriteData();
        DataInputStream in = new DataInputStream(is);
        try {
            spr.animRanges = readShorts(in, 2);
            spr.frameBoxes = readShorts(in, 4);
            spr.partRanges = readShorts(in, 2);
            spr.partData = readShorts(in, 4);
            spr.imageRefs = readShorts(in, 4);
            spr.groupStarts = readShorts(in, 1);
            spr.eventSizes = readShorts(in, 2);
            spr.arcShapes = readInts(in, 5);
            spr.lineEnds = readInts(in, 3);
            spr.rectSizes = readInts(in, 3);
            spr.roundRects = readInts(in, 5);
        } finally {
            // Closing the DataInputStream also closes the resource stream, whether the reads
            // succeed or fail.
            in.close();
        }

        int groups = spr.groupStarts.length - 1;
        // The last entry must equal the piece count, at four shorts per piece. For example,
        // groupStarts {0, 3, 5} with 20 shorts in imageRefs gives two groups, pieces 0-2 and 3-4.
        // An empty table gives -1 groups and is rejected.
        if (groups < 0 || spr.groupStarts[groups] != spr.imageRefs.length / 4) {
            throw new IOException("bad group table in " + file);
        }

        spr.autoLoad = autoLoad;
        spr.imageGroups = new Vector();
        // Without autoLoad imageGroups stays empty here for the caller to fill.
        if (autoLoad) {
            for (int g = 0; g < groups; g++) {
                int first = spr.groupStarts[g];
                int count = spr.groupStarts[g + 1] - first;
                // Entries must not decrease, because a decrease gives a negative count.
                if (count < 0) {
                    throw new IOException("bad group table in " + file);
                }
                Image[][] pieces = new Image[count][];
                for (int k = 0; k < count; k++) {
                    // Each piece takes four shorts, so piece 5 starts at imageRefs[20].
                    int ref = (first + k) << 2;
                    pieces[k] = loader.splitImage(file, g, spr.imageRefs[ref], spr.imageRefs[ref + 1],
                            spr.imageRefs[ref + 2], spr.imageRefs[ref + 3]);
                    // One piece the loader cannot cut fails the whole sprite.
                    if (pieces[k] == null) {
                        throw new IOException("piece " + (first + k) + " not cut in " + file);
                    }
                }
                spr.imageGroups.addElement(pieces);
            }
        }
        return spr;
    }

    private static short[] readShorts(DataInputStream in, int unit) throws IOException {
        // The length is an unsigned short, so one array holds at most 65535 values.
        int length = in.readUnsignedShort();
        // The length counts values, not records, so two frameBoxes records are written as 8.
        if (length % unit != 0) {
            throw new IOException("array length " + length + " is not a multiple of " + unit);
        }
        short[] values = new short[length];
        for (int i = 0; i < length; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    private static int[] readInts(DataInputStream in, int unit) throws IOException {
        int length = in.readUnsignedShort();
        if (length % unit != 0) {
            throw new IOException("array length " + length + " is not a multiple of " + unit);
        }
        int[] values = new int[length];
        for (int i = 0; i < length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }
}
