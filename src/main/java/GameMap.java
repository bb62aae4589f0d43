/*
 * Loads a tile map from the binary resource /map<id>.data, draws its visible part over a
 * background image, and answers collision queries about blocked tiles. loadMap reads, in this
 * order: column and row counts, tile width and height, tileCount, one discarded int, the tile ids
 * column by column as signed bytes, the count and list of blocked ids, then the tileset and
 * background image ids. setCamera must be called before draw, because it computes the column and
 * row window that draw loops over. getBlockedRects reports blocked cells along one edge of a
 * rectangle and tests each id with isBlocked.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMap {
   private int mapWidthPx;
   private int mapHeightPx;
   private int tileWidth;
   private int tileHeight;
   /**
    * Indexed [column][row], and 0 marks an empty cell that draw skips.
    */
   private int[][] tiles;
   private int columns;
   private int rows;
   private Image tileset;
   /**
    * The number of tiles per row of the tileset image. draw splits each id into a tileset column
    * and row using % and / by this value.
    */
   private int tileCount;
   private int cameraX;
   private int cameraY;
   private Image background;
   private int blockedCount;
   private int[] blockedIds;
   private int tilesetId;
   private int backgroundId;
   /**
    * The window set by setCamera: firstColumn and firstRow are inclusive, endColumn and endRow are
    * exclusive, and all four are clamped to the map.
    */
   private int firstColumn;
   private int endColumn;
   private int firstRow;
   private int endRow;

   public GameMap(int mapId) {
      this.loadMap(mapId);
   }

   private void loadMap(int mapId) {
      try {
         // Any read or image-load failure lands in the outer catch, which only logs, so every
         // field after the failing read keeps its default.
         InputStream resourceStream = this.getClass().getResourceAsStream(new StringBuffer().append("/map").append(mapId).append(".data").toString());
         DataInputStream stream = new DataInputStream(resourceStream);
         this.columns = stream.readInt();
         this.rows = stream.readInt();
         this.tileWidth = stream.readInt();
         this.tileHeight = stream.readInt();
         this.tileCount = stream.readInt();
         // Read and dropped so that the fields after it stay aligned.
         stream.readInt();
         this.tiles = new int[this.columns][this.rows];

         int index;
         for(index = 0; index < this.columns; ++index) {
            for(int row = 0; row < this.rows; ++row) {
               // readByte is signed, so a stored byte above 127 becomes a negative id.
               this.tiles[index][row] = stream.readByte();
            }
         }

         this.blockedCount = stream.readInt();
         this.blockedIds = new int[this.blockedCount];
         if(this.blockedCount > 0) {
            for(index = 0; index < this.blockedCount; ++index) {
               this.blockedIds[index] = stream.readInt();
            }
         }

         this.tilesetId = stream.readInt();
         this.backgroundId = stream.readInt();
         this.mapWidthPx = this.columns * this.tileWidth;
         this.mapHeightPx = this.rows * this.tileHeight;
         this.tileset = ResourceLoader.loadImage(new StringBuffer().append("/map/tile/").append(this.tilesetId).append(".png").toString());
         this.background = Image.createImage(new StringBuffer().append("/map/").append(this.backgroundId).append(".png").toString());

         try {
            resourceStream.close();
            stream.close();
            // Returning here skips the close-error message, and a failed close is only logged.
            return;
         } catch (Exception closeError) {
            System.out.println("free map_data error");
         }
      } catch (Exception loadError) {
         loadError.printStackTrace();
         System.out.println("load  map error");
      }
   }

   public final void draw(Graphics g) {
      // Clip to screen
      g.setClip(0, 0, 240, 320);
      // A flat fill goes down first so that areas the background does not cover do not keep the
      // previous frame.
      g.setColor(215, 249, 249);
      g.fillRect(0, 0, 240, 320);

      // Draw background with its bottom edge on the screen bottom
      g.drawImage(this.background, 0, 320 - this.background.getHeight(), Graphics.TOP | Graphics.LEFT);

      // Draw tiles
      for(int column = this.firstColumn; column < this.endColumn; ++column) {
         for(int row = this.firstRow; row < this.endRow; ++row) {
            // For an id that is not a multiple of tileCount, the tileset cell is column id %
            // tileCount - 1 and row id / tileCount. With tileCount 8, id 11 is column 2, row 1, so
            // the tileset is drawn 2 tiles left and 1 tile up, and the cell clip shows just that
            // tile.
            if(this.tiles[column][row] != 0 && this.tiles[column][row] % this.tileCount != 0) {
               g.setClip(column * this.tileWidth - this.cameraX, row * this.tileHeight - this.cameraY, this.tileWidth, this.tileHeight);
               g.drawImage(this.tileset, column * this.tileWidth - (this.tiles[column][row] % this.tileCount - 1) * this.tileWidth - this.cameraX, row * this.tileHeight - this.tiles[column][row] / this.tileCount * this.tileHeight - this.cameraY, Graphics.TOP | Graphics.LEFT);
               g.setClip(0, 0, 240, 320);
            }

            // A multiple of tileCount is the last cell of the previous tileset row: with tileCount
            // 8, id 16 maps to column 7, row 1.
            if(this.tiles[column][row] % this.tileCount == 0 && this.tiles[column][row] != 0) {
               g.setClip(column * this.tileWidth - this.cameraX, row * this.tileHeight - this.cameraY, this.tileWidth, this.tileHeight);
               g.drawImage(this.tileset, column * this.tileWidth - (this.tileCount - 1) * this.tileWidth - this.cameraX, row * this.tileHeight - (this.tiles[column][row] / this.tileCount - 1) * this.tileHeight - this.cameraY, Graphics.TOP | Graphics.LEFT);
               g.setClip(0, 0, 240, 320);
            }
         }
      }

   }

   public final void setCamera(int cameraX, int cameraY) {
      this.cameraX = cameraX;
      this.cameraY = cameraY;
      // With tileWidth 16 and cameraX 100, the columns run from 6 up to but not including (100 +
      // 240) / 16 + 1 = 22. The extra column covers a partly visible tile at the right edge.
      this.firstColumn = this.cameraX / this.tileWidth;
      this.endColumn = (this.cameraX + 240) / this.tileWidth + 1;
      this.firstRow = this.cameraY / this.tileHeight;
      this.endRow = (this.cameraY + 320) / this.tileHeight + 1;
      if(this.firstColumn < 0) {
         this.firstColumn = 0;
      }

      if(this.endColumn >= this.columns) {
         this.endColumn = this.columns;
      }

      if(this.firstRow < 0) {
         this.firstRow = 0;
      }

      if(this.endRow > this.rows) {
         this.endRow = this.rows;
      }

   }

   /**
    * Map size in pixels, columns times tileWidth. It is zero if loading failed before the size was
    * computed.
    */
   public final int getWidth() {
      return this.mapWidthPx;
   }

   public final int getHeight() {
      return this.mapHeightPx;
   }

   // rect holds {top, bottom, left, right}; each result row has the same layout
   public final int[][] getBlockedRects(int[] rect, int side) {
      // Each side checks one line of tiles: 0 is the row containing the rect bottom, across its
      // columns; 1 is the column at its right edge and 2 the column at its left edge, both walking
      // up from the bottom row; 3 is the row containing its top. Cells that are free or off the
      // map stay all zero in the result, and a side outside 0 to 3 returns null.
      int left = rect[2];
      int bottom = rect[1];
      int[][] result = null;
      // Spans count the tile boundaries crossed, not the tiles touched. Left 20, right 50 and
      // tileWidth 16 give 3 - 1 = 2 columns, 1 and 2, and a rect inside a single tile gives 0 and
      // an empty array.
      int columnSpan = rect[3] / this.tileWidth - rect[2] / this.tileWidth;
      int rowSpan = rect[1] / this.tileHeight - rect[0] / this.tileHeight;
      int tileColumn;
      int tileRow;
      int top;
      int bottomEdge;
      int leftEdge;
      int rightEdge;
      if(side == 0) {
         tileColumn = left / this.tileWidth;
         tileRow = bottom / this.tileHeight;
         result = new int[columnSpan][4];

         for(int k = 0; k < columnSpan; ++k) {
            // Every index is range-checked before tiles is read, because the rect may extend past
            // the map.
            if(left / this.tileWidth + k < this.columns && bottom / this.tileHeight < this.rows && left / this.tileWidth + k >= 0 && bottom / this.tileHeight >= 0) {
               if(this.isBlocked(this.tiles[left / this.tileWidth + k][bottom / this.tileHeight])) {
                  top = tileRow * this.tileHeight;
                  bottomEdge = (tileRow + 1) * this.tileHeight;
                  leftEdge = tileColumn * this.tileWidth + k * this.tileWidth;
                  rightEdge = (tileColumn + 1) * this.tileWidth + k * this.tileWidth;
                  result[k][0] = top;
                  result[k][1] = bottomEdge;
                  result[k][2] = leftEdge;
                  result[k][3] = rightEdge;
               }

               // If the tile above is also blocked and the one above that is free, top moves up
               // one tile so the rect covers both blocked cells.
               if(bottom / this.tileHeight - 1 >= 0 && bottom / this.tileHeight - 1 < this.rows && this.isBlocked(this.tiles[left / this.tileWidth + k][bottom / this.tileHeight - 1]) && bottom / this.tileHeight - 2 >= 0 && bottom / this.tileHeight - 2 < this.rows && !this.isBlocked(this.tiles[left / this.tileWidth + k][bottom / this.tileHeight - 2])) {
                  top = (tileRow - 1) * this.tileHeight;
                  result[k][0] = top;
               }
            }
         }
      }

      if(side == 1) {
         tileColumn = rect[3] / this.tileWidth;
         tileRow = bottom / this.tileHeight;
         result = new int[rowSpan][4];

         for(int k = 0; k < rowSpan; ++k) {
            // k counts rows upward from the row containing the rect bottom.
            if(rect[3] / this.tileWidth < this.columns && bottom / this.tileHeight - k < this.rows && rect[3] / this.tileWidth >= 0 && bottom / this.tileHeight - k >= 0 && this.isBlocked(this.tiles[rect[3] / this.tileWidth][bottom / this.tileHeight - k])) {
               top = (tileRow - k) * this.tileHeight;
               bottomEdge = (tileRow - k) * this.tileHeight;
               leftEdge = tileColumn * this.tileWidth;
               rightEdge = (tileColumn + 1) * this.tileWidth;
               result[k][0] = top;
               result[k][1] = bottomEdge;
               result[k][2] = leftEdge;
               result[k][3] = rightEdge;
            }
         }
      }

      if(side == 2) {
         tileColumn = rect[2] / this.tileWidth;
         tileRow = bottom / this.tileHeight;
         result = new int[rowSpan][4];

         for(int k = 0; k < rowSpan; ++k) {
            if(rect[2] / this.tileWidth < this.columns && bottom / this.tileHeight - k < this.rows && rect[2] / this.tileWidth >= 0 && bottom / this.tileHeight - k >= 0 && this.isBlocked(this.tiles[rect[2] / this.tileWidth][bottom / this.tileHeight - k])) {
               top = (tileRow - k) * this.tileHeight;
               bottomEdge = (tileRow - k) * this.tileHeight;
               leftEdge = tileColumn * this.tileWidth;
               rightEdge = (tileColumn + 1) * this.tileWidth;
               result[k][0] = top;
               result[k][1] = bottomEdge;
               result[k][2] = leftEdge;
               // Only the left-side result has its right edge extended 5 pixels past the tile.
               result[k][3] = rightEdge + 5;
            }
         }
      }

      if(side == 3) {
         tileColumn = left / this.tileWidth;
         tileRow = rect[0] / this.tileHeight;
         result = new int[columnSpan][4];

         for(int k = 0; k < columnSpan; ++k) {
            // Uses the row that contains the rect top.
            if(left / this.tileWidth + k < this.columns && tileRow < this.rows && left / this.tileWidth + k >= 0 && tileRow >= 0 && this.isBlocked(this.tiles[left / this.tileWidth + k][tileRow])) {
               top = tileRow * this.tileHeight;
               bottomEdge = (tileRow + 1) * this.tileHeight;
               leftEdge = tileColumn * this.tileWidth + k * this.tileWidth;
               rightEdge = (tileColumn + 1) * this.tileWidth + k * this.tileWidth;
               result[k][0] = top;
               result[k][1] = bottomEdge;
               result[k][2] = leftEdge;
               result[k][3] = rightEdge;
            }
         }
      }

      return result;
   }

   private boolean isBlocked(int tileId) {
      boolean blocked = false;

      // This is a linear scan, so with an empty list no tile blocks.
      for(int index = 0; index < this.blockedIds.length; ++index) {
         if(tileId == this.blockedIds[index]) {
            blocked = true;
            break;
         }
      }

      return blocked;
   }

   public final void release() {
      // Drops the image and tile references for collection, so draw and getBlockedRects must not
      // run after this.
      this.tileset = null;
      this.background = null;
      this.tiles = null;
      System.gc();
   }
}
