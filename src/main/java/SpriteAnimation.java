/*
 * Drives and draws a frame animation described by the index tables of a SpriteData. A sequence
 * number selects a range of frames in animRanges. Each frame row in frameBoxes gives a part index,
 * a duration in ticks and an offset. Each part is a run of four-value records in partData, which
 * paint draws as images, arcs, lines, rectangles or rounded rectangles, and which findEvent reads
 * as event boxes. advance steps frames by ticks and leaves position, flip, frame-change and
 * end-of-sequence handling to the subclass through the abstract hooks. setSequence is expected to
 * run first, because it sets frameCount and the current part that the other methods read.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public abstract class SpriteAnimation {
    /**
     * Lookup tables for every method. release empties their image groups and drops this reference.
     */
    private SpriteData data;
    private int sequence;
    private int frame;
    /**
     * Number of frames in the current sequence, taken from its inclusive start and end in
     * animRanges.
     */
    private int frameCount;
    /**
     * Frame to jump back to after the last one. A negative value ends the sequence through
     * onLoopEnd instead.
     */
    private int loopFrame;
    /**
     * Advance calls since the current frame was set, compared against that frame's duration.
     */
    private int tick;
    /**
     * Part shown by the current frame, read from the first frameBoxes value of that frame.
     */
    private int partIndex;
    /**
     * Reused result buffer for findEvent, holding x, y, width and height.
     */
    private int[] event = new int[4];

    public SpriteAnimation(SpriteData data) {
        this.data = data;
    }

    /**
     * Selects a sequence, recomputes its frame count and shows its first frame. Example: with
     * animRanges[4] = 10 and animRanges[5] = 13, sequence 2 covers global frames 10 to 13, so
     * frameCount is 4.
     */
    public final void setSequence(int seq) {
        this.sequence = seq;
        int idx = this.sequence << 1;
        this.frameCount = this.data.animRanges[idx + 1] - this.data.animRanges[idx] + 1;
        this.setFrame(0);
        this.onFrameChanged();
    }

    public final int getFrameCount() {
        return this.frameCount;
    }

    public final int getFrame() {
        return this.frame;
    }

    /**
     * frame is relative to the sequence and is not range-checked here, so callers must keep it
     * within 0 to frameCount - 1. Resetting tick gives the new frame its full duration.
     */
    public final void setFrame(int frame) {
        this.frame = frame;
        this.tick = 0;
        // frameBoxes has four values per global frame, and the first of them is the part index.
        int idx = this.data.animRanges[this.sequence << 1] + frame;
        this.partIndex = this.data.frameBoxes[idx << 2];
    }

    public final void setLoopFrame(int frame) {
        this.loopFrame = frame;
    }

    /**
     * Counts the records of type 15 in the current part. Each record is four values, and only the
     * fourth, taken as a byte, is tested.
     */
    public final int countEvents() {
        int count = 0;
        // partRanges gives each part a start and an exclusive end in partData.
        int i = this.data.partRanges[this.partIndex << 1];
        final int end = this.data.partRanges[(this.partIndex << 1) + 1];

        while (i < end) {
            ++i;
            ++i;
            ++i;
            final byte type = (byte) this.data.partData[i++];
            if (type == 15) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Returns the first type-15 record of the current part as x, y, width and height, or null when
     * the part has none. The same array is returned on every call, so its contents change on the
     * next call.
     */
    public final int[] findEvent(int index) {
        int i = this.data.partRanges[this.partIndex << 1];
        final int end = this.data.partRanges[(this.partIndex << 1) + 1];

        while (i < end) {
            final short eventIdx = this.data.partData[i++];
            int x = this.data.partData[i++];
            int y = this.data.partData[i++];
            final int type = (byte) this.data.partData[i++];

            if (type == 15) {
                // eventSizes holds {width, height} pairs per event, used both as the result size
                // and to mirror the offset.
                final int sizeIdx = eventIdx << 1;
                this.event[2] = this.data.eventSizes[sizeIdx];
                this.event[3] = this.data.eventSizes[sizeIdx + 1];

                final int flip;
                // Mirroring subtracts the box size so the box keeps its extent on the far side.
                // Example: with x = 5 and width 10 under horizontal flip, x becomes -15, and the
                // box covers -15 to -5, the mirror of 5 to 15.
                if ((flip = this.getFlip()) == 1) {
                    x = -x - this.event[2];
                } else if (flip == 2) {
                    y = -y - this.event[3];
                }

                this.event[0] = x;
                this.event[1] = y;
                return this.event;
            }
        }

        return null;
    }

    /**
     * Moves one tick forward. Once tick has reached the current frame's duration, it steps to the
     * next frame, jumps back to loopFrame, or ends the sequence.
     */
    public final void advance() {
        int frame = this.data.animRanges[this.sequence << 1] + this.frame;
        // The second frameBoxes value is the frame's duration. setFrame resets tick to 0 and it is
        // raised after this check, so a frame of duration 3 entered during one advance is left on
        // the third advance after that one.
        if (this.tick >= this.data.frameBoxes[(frame << 2) + 1]) {
            int x;
            int y;
            if (this.frame >= this.frameCount - 1) {
                // With a negative loop frame the last frame is held: onLoopEnd runs and tick is
                // not raised. Every later advance therefore calls onLoopEnd again until the frame
                // or sequence is changed.
                if (this.loopFrame < 0) {
                    this.onLoopEnd();
                    return;
                }
                // Set one below the target so that the setFrame below lands exactly on loopFrame.
                // Example: loopFrame 2 in a 6-frame sequence goes from frame 5 to frame 2.
                this.frame = this.loopFrame - 1;
            }
            this.setFrame(this.frame + 1);
            frame = this.data.animRanges[this.sequence << 1] + this.frame;
            // The third and fourth frameBoxes values are the new frame's offset. It is negated on
            // the flipped axis before it is passed to setPosition.
            x = this.data.frameBoxes[(frame << 2) + 2];
            y = this.data.frameBoxes[(frame << 2) + 3];

            x = ((this.getFlip() == 1) ? (-x) : x);
            y = ((this.getFlip() == 2) ? (-y) : y);
            this.setPosition(x, y);
        }

        ++this.tick;
    }

    /**
     * Draws every record of the current part relative to getX and getY, mirrored by getFlip, and
     * restores the caller's clip after each record.
     */
    public final void paint(final Graphics g) {
        int i = this.data.partRanges[this.partIndex << 1];
        final int end = this.data.partRanges[(this.partIndex << 1) + 1];
        final int oldClipX = g.getClipX();
        final int oldClipY = g.getClipY();
        final int oldClipW = g.getClipWidth();
        final int oldClipH = g.getClipHeight();

        while (i < end) {
            // Each record is an index, x, y and a type byte. The index points into a different
            // table for each type.
            final short index = this.data.partData[i++];
            int x = this.data.partData[i++];
            int y = this.data.partData[i++];
            final byte type = (byte) this.data.partData[i++];

            // An even type is an image part: bits 3 to 7 select the image group and bits 1 and 2
            // the part's own mirror. Example: type 0x1A gives group 3 and mirror 1.
            if ((type & 0x1) == 0x0) { // SPRITE_TYPE_FRAME
                final int groupIdx = (type & 0xF8) >> 3;
                final byte mirror = (byte) ((type & 0x7) >> 1);
                // imageRefs has four values per image: source x, y, width and height within its
                // group's image.
                final int imgIdx = index << 2;

                int imgX = this.data.imageRefs[imgIdx];
                int imgY = this.data.imageRefs[imgIdx + 1];
                short imgW = this.data.imageRefs[imgIdx + 2];
                short imgH = this.data.imageRefs[imgIdx + 3];

                final byte frameType = getFlip();
                /* Determine mirror types by comparing transform placed over sequence frame with transform applied to this sprite */
                byte transformType = (mirror != frameType) ?
                        ((mirror != 0 && frameType != 0) ?
                                -1 :
                                ((frameType == 0) ? (mirror) : (frameType)))
                        : (0);
                // The part's mirror and the frame flip combine. Equal values cancel to 0, a single
                // nonzero value is kept, and two different nonzero values give -1, which is
                // skipped. Example: mirror 1 with flip 1 draws unmirrored, while mirror 1 with
                // flip 2 is skipped.
                if (transformType == -1) {
                    System.out.println("FLIP H and FLIP V, cannot be used at a same time, use your own implementation");
                    continue;
                }

                /* Translate X or Y based on this sprite's transform */
                if (frameType == 1) {
                    // The placement is mirrored by the sprite flip alone. The part's own mirror
                    // changes only the pixels.
                    x = -x - imgW; // H FLIP
                } else if (frameType == 2) {
                    y = -y - imgH; // V FLIP
                }

                // With autoLoad, each group holds an Image[][] indexed from groupStarts, one image
                // per part. Otherwise the group is an Image[] whose first entry is a sheet that is
                // cut by clipping.
                if (this.data.autoLoad) {
                    Image img = ((Image[][]) this.data.imageGroups.elementAt(groupIdx))[index - this.data.groupStarts[groupIdx]][0];

                    final int drawX = x + this.getX();
                    final int drawY = y + this.getY();
                    if (transformType == 0) {
                        g.drawImage(img, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                    } else if (transformType == 1) {
                        // A new mirrored copy of the image is created on every paint.
                        final Image transf = Image.createImage(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR);
                        g.drawImage(transf, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                    } else if (transformType == 2) {
                        final Image transf;
                        // TRANS_MIRROR_ROT180 amounts to a top-to-bottom flip, matching vertical
                        // mirror 2.
                        if ((transf = Image.createImage(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR_ROT180)) != null) {
                            g.drawImage(transf, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                } else {
                    final Image[] imgArr = (Image[]) this.data.imageGroups.elementAt(groupIdx);
                    if (transformType == 1) {
                        // The whole sheet is drawn mirrored, so the source rectangle is mirrored
                        // within it. Example: with sheet width 100, region x 10 and width 20, imgX
                        // becomes 70, and columns 70 to 89 of the mirrored sheet hold the original
                        // columns 10 to 29.
                        imgX = imgArr[0].getWidth() - imgW - imgX;
                    } else if (transformType == 2) {
                        imgY = imgArr[0].getHeight() - imgH - imgY;
                    }

                    x += this.getX();
                    y += this.getY();
                    // clipRect narrows the clip to the part's box so only the chosen region of the
                    // sheet shows. The sheet is then drawn shifted back by the region's origin.
                    g.clipRect(x, y, imgW, imgH);

                    if (transformType == 0) {
                        g.drawImage(imgArr[0], x - imgX, y - imgY, Graphics.TOP | Graphics.LEFT);
                    } else {
                        final Image img = imgArr[0];
                        Image transf;
                        if (transformType == 1) {
                            // transformImage code 2 mirrors left to right and code 1 top to
                            // bottom, so the codes are swapped relative to transformType. The
                            // sheet is rebuilt pixel by pixel on every paint.
                            if ((transf = transformImage(img, 2)) != null) {
                                g.drawImage(transf, x - imgX, y - imgY, Graphics.TOP | Graphics.LEFT);
                            }
                        } else if (transformType == 2 && (transf = transformImage(img, 1)) != null) {
                            g.drawImage(transf, x - imgX, y - imgY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            } else if (type == 1 || type == 3) { // SPRITE_TYPE_ARC || SPRITE_TYPE_FILLEDARC
                // arcShapes holds five values per arc: width, height, start angle, arc angle and
                // color.
                final int ai = index * 5;
                int imgW = this.data.arcShapes[ai];
                int imgH = this.data.arcShapes[ai + 1];
                int startAngle = this.data.arcShapes[ai + 2];
                int arcAngle = this.data.arcShapes[ai + 3];
                int color = this.data.arcShapes[ai + 4];
                final boolean filled = type == 3;


                final byte layoutChanger = getFlip();
                /* Translate X or Y based on this sprite's layout changer */
                if (layoutChanger == 1) {
                    // Like image parts, the arc's bounding box is moved to the far side of the
                    // origin by subtracting its size.
                    x = -x - imgW; // H FLIP
                } else if (layoutChanger == 2) {
                    y = -y - imgH; // V FLIP
                }


                final int drawX = x + this.getX();
                final int drawY = y + this.getY();


                g.setColor(color);
                if (filled) {
                    g.fillArc(drawX, drawY, imgW, imgH, startAngle, arcAngle);
                } else {
                    g.drawArc(drawX, drawY, imgW, imgH, startAngle, arcAngle);
                }
            } else if (type == 5) { // SPRITE_TYPE_LINE
                // lineEnds holds three values per line: end x, end y, color; the record's x and y
                // are the start point.
                final int li = index * 3;
                int linX2 = this.data.lineEnds[li];
                int linY2 = this.data.lineEnds[li + 1];
                final int color = this.data.lineEnds[li + 2];


                final byte frameType = getFlip();
                /* Translate X or Y based on this sprite's transform */
                if (frameType == 1) {
                    // Line ends are points rather than boxes, so mirroring negates them without
                    // subtracting a size.
                    x = -x; // H FLIP
                    linX2 = -linX2; // H FLIP
                } else if (frameType == 2) {
                    y = -y; // V FLIP
                    linY2 = -linY2; // V FLIP
                }


                final int linX1 = x + this.getX();
                linX2 = linX2 + this.getX();
                final int linY1 = y + this.getY();
                linY2 = linY2 + this.getY();

                g.setColor(color);
                g.drawLine(linX1, linY1, linX2, linY2);
            } else if (type == 7 || type == 9) { // SPRITE_TYPE_RECT || SPRITE_TYPE_FILLEDRECT
                // rectSizes holds three values per rectangle: width, height, color.
                final int ri = index * 3;
                int imgW = this.data.rectSizes[ri];
                int imgH = this.data.rectSizes[ri + 1];
                int color = this.data.rectSizes[ri + 2];
                final boolean filled = type == 9;

                g.setColor(color);

                /* Determine mirror types by checking sequence frame transform */
                final byte frameType = getFlip();
                /* Translate X or Y based on this sprite's transform */
                if (frameType == 1) {
                    // The same box mirroring as for image parts, using the rectangle's width or
                    // height.
                    x = -x - imgW; // H FLIP
                } else if (frameType == 2) {
                    y = -y - imgH; // V FLIP
                }


                final int drawX = x + this.getX();
                final int drawY = y + this.getY();

                if (filled) {
                    g.fillRect(drawX, drawY, imgW, imgH);
                } else {
                    g.drawRect(drawX, drawY, imgW, imgH);
                }
            } else if (type == 11 || type == 13) { // SPRITE_TYPE_ROUNDRECT || SPRITE_TYPE_FILLEDROUNDRECT
                // roundRects holds five values per rounded rectangle: width, height, arc width, arc
                // height, color.
                final int ri = index * 5;
                int imgW = this.data.roundRects[ri];
                int imgH = this.data.roundRects[ri + 1];
                int arcW = this.data.roundRects[ri + 2];
                int arcH = this.data.roundRects[ri + 3];
                int color = this.data.roundRects[ri + 4];
                final boolean filled = type == 13;

                /* Determine mirror types by checking sequence frame transform */
                final byte frameType = getFlip();
                /* Translate X or Y based on this sprite's transform */
                if (frameType == 1) {
                    // The same box mirroring as for rectangles. Arc width and height are passed
                    // through unchanged.
                    x = -x - imgW; // H FLIP
                } else if (frameType == 2) {
                    y = -y - imgH; // V FLIP
                }


                final int drawX = x + this.getX();
                final int drawY = y + this.getY();


                g.setColor(color);
                if (filled) {
                    g.fillRoundRect(drawX, drawY, imgW, imgH, arcW, arcH);
                } else {
                    g.drawRoundRect(drawX, drawY, imgW, imgH, arcW, arcH);
                }
            }

            // Restores the clip after every record, because clipRect only intersects and would
            // otherwise shrink the drawable area for the records that follow. Records with other
            // odd types, including event type 15, match no branch and draw nothing.
            g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        }
    }

    /**
     * Draw origin that is added to every part offset.
     */
    protected abstract int getX();
    protected abstract int getY();
    /**
     * Receives the new frame's offset, already negated on the flipped axis, each time advance
     * changes frame.
     */
    protected abstract void setPosition(int x, int y);
    /**
     * Flip for the whole animation: 1 mirrors horizontally and 2 vertically. Any other value
     * leaves positions unmirrored.
     */
    protected abstract byte getFlip();
    /**
     * Called by setSequence after the first frame has been set.
     */
    protected abstract void onFrameChanged();
    /**
     * Called by advance each time a sequence with a negative loop frame has reached its last frame
     * and that frame's duration is met.
     */
    protected abstract void onLoopEnd();


    /**
     * Returns a transformed copy of src chosen by transform code. paint uses only 1 (top to
     * bottom) and 2 (left to right), and 0 or an unknown code returns src itself.
     */
    private static Image transformImage(Image src, int transform) {
        Image transformedImage = null;
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int len = srcWidth * srcHeight;
        int[] rgb = new int[srcWidth];
        int row;
        switch (transform) {
            // (No transform) -> normal
            case 0:
                transformedImage = src;
                break;

            // (TOP to BOTTOM)  (flip on Horizontal axis)
            case 1:
                // Read each row in at the mirrored height, then build an image that keeps alpha
                int[] flipped = new int[len];
                for (row = 0; row < srcHeight; row++) {
                    // Each source row is read into the buffer at its mirrored row offset. Example:
                    // row 0 of a 4-row image lands at offset 3 * srcWidth.
                    src.getRGB(flipped, (srcHeight - 1 - row) * srcWidth, srcWidth, 0, row, srcWidth, 1);
                }
                transformedImage = Image.createRGBImage(flipped, srcWidth, srcHeight, true);
                break;

            // (left to right)  (flip on Vertical axis)
            case 2:
                int[] pixels = new int[len];
                int[][] grid = new int[srcWidth][srcHeight];
                int[][] mirrored = new int[srcWidth][srcHeight];
                src.getRGB(pixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
                // First convert the image pixels into a two dimensional array
                for (int y = 0; y < srcHeight; y++) {
                    for (int x = 0; x < srcWidth; x++) {
                        grid[x][y] = pixels[y * srcWidth + x];
                    }
                }
                // Mirror the columns of the two dimensional array
                for (int y = 0; y < srcHeight; y++) {
                    for (int x = 0; x < srcWidth; x++) {
                        // The grids are indexed [x][y], and each column is read from srcWidth - 1
                        // - x. Example: in a 5-wide image, column 0 takes column 4.
                        mirrored[x][y] = grid[srcWidth - x - 1][y];
                    }
                }
                // Convert the mirrored array back to a one dimensional array
                for (int y = 0; y < srcHeight; y++) {
                    for (int x = 0; x < srcWidth; x++) {
                        pixels[y * srcWidth + x] = mirrored[x][y];
                    }
                }
                // generates a new image from an RGB array
                transformedImage = Image.createRGBImage(pixels, srcWidth, srcHeight, true);
                // The three full-size pixel arrays are no longer referenced past this point, and a
                // collection is requested here.
                System.gc();
                break;

            // Reversed rows written bottom to top
            case 3:
                Image mirrorRot180 = Image.createImage(srcWidth, srcHeight);
                int[] rgbInput = new int[len];
                mirrorRot180.getRGB(rgbInput, 0, srcWidth, 0, 0, srcWidth, srcHeight);
                //set color for new image
                for (int i = 0; i < rgbInput.length; i++) {
                    rgbInput[i] = 0;
                }
                transformedImage = Image.createRGBImage(rgbInput, srcWidth, srcHeight, true);
                Graphics gX = transformedImage.getGraphics();

                for (row = 0; row < srcHeight; row++) {
                    // The rgb buffer holds one row of srcWidth pixels and is reused for every row.
                    src.getRGB(rgb, 0, srcWidth, 0, row, srcWidth, 1);
                    reverseRow(rgb);
                    gX.drawRGB(rgb, 0, srcWidth, 0, srcHeight - 1 - row, srcWidth, 1, true);
                }
                break;

            // Rows written as columns, left to right
            case 4:
                // Create new mutable Image with width and height swapped
                transformedImage = Image.createImage(srcHeight, srcWidth);
                Graphics g90 = transformedImage.getGraphics();
                // For each row
                for (row = 0; row < srcHeight; row++) {
                    // Each row becomes the column at x = row, written top to bottom with scan
                    // length 1, so source pixel (k, row) lands at (row, k).
                    src.getRGB(rgb, 0, srcWidth, 0, row, srcWidth, 1);
                    // Write it on a column in the new image
                    g90.drawRGB(rgb, 0, 1, row, 0, 1, srcWidth, true);
                }
                break;

            // Rows written as columns, right to left
            case 5:
                Image rotated = Image.createImage(srcHeight, srcWidth);
                int[] rgbInputRotated = new int[len];
                rotated.getRGB(rgbInputRotated, 0, srcWidth, 0, 0, srcWidth, srcHeight);
                for (int i = 0; i < rgbInputRotated.length; i++) {
                    rgbInputRotated[i] = 0;
                }
                transformedImage = Image.createRGBImage(rgbInputRotated, srcWidth, srcHeight, true);
                Graphics gR = transformedImage.getGraphics();
                // For each row
                for (row = 0; row < srcHeight; row++) {
                    src.getRGB(rgb, 0, srcWidth, 0, row, srcWidth, 1);
                    // Write it on a column in the new image
                    gR.drawRGB(rgb, 0, 1, srcHeight - row - 1, 0, 1, srcWidth, true);
                }
                break;

            // Reversed rows written as columns, left to right
            case 6:
                // Create new mutable Image with width and height swapped
                transformedImage = Image.createImage(srcHeight, srcWidth);
                Graphics g270 = transformedImage.getGraphics();
                // For each row
                for (row = 0; row < srcHeight; row++) {
                    src.getRGB(rgb, 0, srcWidth, 0, row, srcWidth, 1);
                    // Reversing the row first makes source pixel (k, row) land at (row, srcWidth -
                    // 1 - k).
                    reverseRow(rgb);
                    // Write it on a column in the new image
                    g270.drawRGB(rgb, 0, 1, row, 0, 1, srcWidth, true);
                }
                break;

            // Reversed rows written as columns, right to left
            case 7:
                // Create new mutable Image with width and height swapped
                transformedImage = Image.createImage(srcHeight, srcWidth);
                Graphics gM90 = transformedImage.getGraphics();
                // For each row
                for (row = 0; row < srcHeight; row++) {
                    src.getRGB(rgb, 0, srcWidth, 0, row, srcWidth, 1);
                    reverseRow(rgb);
                    // Write it on a column in the new image
                    gM90.drawRGB(rgb, 0, 1, srcHeight - row - 1, 0, 1, srcWidth, true);
                }
                break;

            default:
                transformedImage = src;
                break;
        }
        return transformedImage;
    }

    /**
     * Reverses the array in place by swapping ends toward the middle. Example: with length 5 it
     * swaps 0 and 4, then 1 and 3, and leaves index 2 in place.
     */
    private static void reverseRow(int[] rgbArr) {
        int len = rgbArr.length;
        int mid = len / 2;

        for (int i = 0; i < mid; i++) {
            int tmp = rgbArr[i];
            rgbArr[i] = rgbArr[(len - 1) - i];
            rgbArr[(len - 1) - i] = tmp;
        }
    }

    /**
     * Empties and drops the image group vector, then the data reference. A second call returns at
     * once, as does a call on another animation that shares the same SpriteData after it was
     * released.
     */
    public final void release() {
        if (this.data == null ||this.data.imageGroups == null) {
            return;
        }

        // removeAllElements empties the vector object itself, so every holder of this SpriteData
        // loses the images, not only this animation.
        this.data.imageGroups.removeAllElements();
        this.data.imageGroups = null;
        this.data = null;
    }
}
