/*
 * Animates a black screen transition over a grid of square cells, one frame per call to draw.
 * reset picks the cell size from the screen width and sets every row and column size to zero or to
 * full size. draw then grows or shrinks the active rows (modes 0 from the top, 1 from the bottom)
 * or columns (modes 2 from the right, 3 from the left). All state is static and shared, so reset
 * should be called with clear equal to the fillIn flag later passed to draw, and only one
 * transition can run at a time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen transition made of square cells that grow or shrink row by row
 * (modes 0 and 1) or column by column (modes 2 and 3).
 */
public final class TransitionEffect {
   /**
    * Edge length in pixels of one grid cell; reset sets it to 30 or 40 from the screen width.
    */
   public static byte cellSize;
   /**
    * Pixels a cell grows or shrinks per frame.
    */
   public static byte stepSize;
   /**
    * How far the last active row or column must move from its start size before the next one joins
    * the animation.
    */
   public static byte threshold;
   // number of rows or columns currently animating
   public static byte widthClip;
   // current cell size of each column
   private static byte[] columnSizes;
   // current cell size of each row
   private static byte[] rowSizes;

   /**
    * Prepares a new transition: clear true zeroes all sizes so draw can fill in, clear false sets
    * them all to cellSize so draw can shrink them away.
    */
   public static void reset(boolean clear) {
      stepSize = 4;
      threshold = 4;
      widthClip = 0;
      byte size;

      // A 176-pixel-wide screen gets 30-pixel cells; any other width gets 40-pixel cells.
      switch(GameConfig.screenWidth) {
      case 176:
         size = 30;
         break;
      default:
         size = 40;
      }

      cellSize = size;
      // The arrays are allocated only on the first call, so their lengths follow the screen size
      // and cellSize of that call. For example, width 176 gives 176/30 = 5 columns, and a height
      // of 208 gives 208/30 + 1 = 7 rows; the extra row covers the leftover strip at the bottom.
      if (rowSizes == null || columnSizes == null) {
         columnSizes = new byte[GameConfig.screenWidth / cellSize];
         rowSizes = new byte[GameConfig.screenHeight / cellSize + 1];
      }

      if (clear) {
         // Only the first row or column is active when the animation starts.
         widthClip = 1;
         // If the last entries of both arrays are already zero, the loop is skipped.
         if (rowSizes[rowSizes.length - 1] == 0 && columnSizes[columnSizes.length - 1] == 0) {
            return;
         }

         // The loop runs over the longer array; index and other advance together, so each pass
         // writes the same position in the longer array and in the shorter one while that position
         // is still in range. When the lengths are equal, columnsLonger is true.
         int length = (columnSizes.length < rowSizes.length ? rowSizes : columnSizes).length;
         boolean columnsLonger = !(columnSizes.length < rowSizes.length);
         byte other = 0;

         for(byte index = 0; index < length; ++index) {
            byte[] target;
            byte targetIndex;
            if (columnsLonger) {
               if (other < rowSizes.length) {
                  rowSizes[index] = 0;
               }

               target = columnSizes;
               targetIndex = other;
            } else {
               if (other < columnSizes.length) {
                  columnSizes[other] = 0;
               }

               target = rowSizes;
               targetIndex = index;
            }

            target[targetIndex] = 0;
            ++other;
         }
      } else {
         // Same walk as the clear branch, but every entry is set to full cellSize instead of zero.
         widthClip = 1;
         if (rowSizes[rowSizes.length - 1] == cellSize && columnSizes[columnSizes.length - 1] == cellSize) {
            return;
         }

         int length = (columnSizes.length < rowSizes.length ? rowSizes : columnSizes).length;
         boolean columnsLonger = !(columnSizes.length < rowSizes.length);
         byte other = 0;

         for(byte index = 0; index < length; ++index) {
            byte[] target;
            byte targetIndex;
            if (columnsLonger) {
               if (other < rowSizes.length) {
                  rowSizes[index] = cellSize;
               }

               target = columnSizes;
               targetIndex = other;
            } else {
               if (other < columnSizes.length) {
                  columnSizes[other] = cellSize;
               }

               target = rowSizes;
               targetIndex = index;
            }

            target[targetIndex] = cellSize;
            ++other;
         }
      }

   }

   /**
    * Draws one frame of the transition; returns true once it has finished.
    */
   public static boolean draw(byte mode, boolean fillIn, Graphics g) {
      // Every cell and band is filled in black.
      boolean finished = false;
      g.setColor(0);
      switch(mode) {
      case 0:
         if (!fillIn) {
            // Shrink: each active row loses stepSize per frame, clamped at zero.
            for(byte row = 0; row < widthClip; ++row) {
               if (rowSizes[row] > 0) {
                  rowSizes[row] -= stepSize;
                  if (rowSizes[row] < 0) {
                     rowSizes[row] = 0;
                  }
                  // The next row joins once the newest active row drops below cellSize -
                  // threshold. With 40 and 4, it is 36 after one frame, which is not enough, and
                  // 32 after the second, so rows start two frames apart. widthClip is capped at
                  // the row count.
                  if (rowSizes[widthClip - 1] < cellSize - threshold) {
                     widthClip = (++widthClip < rowSizes.length ? widthClip : (byte)rowSizes.length);
                  }

                  // Each cell is drawn centred in its slot. A size of 32 in a 40-pixel cell is
                  // offset by (40 - 32) / 2 = 4 on both axes.
                  for(byte column = 0; column < columnSizes.length; ++column) {
                     g.fillRect(column * cellSize + (cellSize - rowSizes[row]) / 2, row * cellSize + (cellSize - rowSizes[row]) / 2, rowSizes[row], rowSizes[row]);
                  }
               }
            }

            // Rows not yet active stay fully covered by one solid rectangle.
            if (widthClip < rowSizes.length) {
               g.fillRect(0, widthClip * cellSize, GameConfig.screenWidth, GameConfig.screenHeight - widthClip * cellSize);
            }

            if (widthClip == rowSizes.length && rowSizes[widthClip - 1] == 0) {
               finished = true;
            }
         } else {
            // Fill in: each active row grows by stepSize until it reaches cellSize. The next row
            // joins once the newest one exceeds threshold, which is 8 after two frames with the
            // defaults.
            for(byte row = 0; row < widthClip; ++row) {
               if (rowSizes[row] < cellSize) {
                  rowSizes[row] += stepSize;
                  if (rowSizes[widthClip - 1] > threshold) {
                     widthClip = (++widthClip < rowSizes.length ? widthClip : (byte)rowSizes.length);
                  }

                  for(byte column = 0; column < columnSizes.length; ++column) {
                     g.fillRect(column * cellSize + (cellSize - rowSizes[row]) / 2, row * cellSize + (cellSize - rowSizes[row]) / 2, rowSizes[row], rowSizes[row]);
                  }
               } else {
                  // Once a row reaches or passes cellSize, it is clamped back to cellSize and
                  // drawn as one full-width band. For a 30-pixel cell, 28 grows to 32, and the
                  // next frame sets it back to 30. The extra pixel of height overlaps the next
                  // band.
                  rowSizes[row] = cellSize;
                  g.fillRect(0, row * cellSize, GameConfig.screenWidth, cellSize + 1);
               }
            }

            // Finished only when every row is active and the last row is at full size.
            if (widthClip == rowSizes.length && rowSizes[widthClip - 1] == cellSize) {
               finished = true;
            }
         }
         break;
      case 1:
         if (!fillIn) {
            // Mode 1 mirrors mode 0 vertically: row 0 is the bottom strip, at y = screenHeight -
            // cellSize.
            for(byte row = 0; row < widthClip; ++row) {
               if (rowSizes[row] > 0) {
                  rowSizes[row] -= stepSize;
                  if (rowSizes[row] < 0) {
                     rowSizes[row] = 0;
                  }
                  if (rowSizes[widthClip - 1] < cellSize - threshold) {
                     widthClip = (++widthClip < rowSizes.length ? widthClip : (byte)rowSizes.length);
                  }

                  for(byte column = 0; column < columnSizes.length; ++column) {
                     g.fillRect(column * cellSize + (cellSize - rowSizes[row]) / 2, GameConfig.screenHeight - (row + 1) * cellSize + (cellSize - rowSizes[row]) / 2, rowSizes[row], rowSizes[row]);
                  }
               }
            }

            if (widthClip < rowSizes.length) {
               // The uncovered area here is the top part of the screen, above the active rows.
               g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight - widthClip * cellSize);
            }

            if (widthClip == rowSizes.length && rowSizes[widthClip - 1] == 0) {
               finished = true;
            }
         } else {
            for(byte row = 0; row < widthClip; ++row) {
               if (rowSizes[row] < cellSize) {
                  rowSizes[row] += stepSize;
                  if (rowSizes[widthClip - 1] > threshold) {
                     widthClip = (++widthClip < rowSizes.length ? widthClip : (byte)rowSizes.length);
                  }

                  for(byte column = 0; column < columnSizes.length; ++column) {
                     g.fillRect(column * cellSize + (cellSize - rowSizes[row]) / 2, GameConfig.screenHeight - (row + 1) * cellSize + (cellSize - rowSizes[row]) / 2, rowSizes[row], rowSizes[row]);
                  }
               } else {
                  rowSizes[row] = cellSize;
                  g.fillRect(0, GameConfig.screenHeight - (row + 1) * cellSize, GameConfig.screenWidth, cellSize + 1);
               }
            }

            if (widthClip == rowSizes.length && rowSizes[widthClip - 1] == cellSize) {
               finished = true;
            }
         }
         break;
      case 2:
         if (!fillIn) {
            // Mode 2 works on columns: column 0 is the rightmost slot, at x = (columnSizes.length
            // - 1) * cellSize. Each column's cells are drawn down every row.
            for(byte column = 0; column < widthClip; ++column) {
               if (columnSizes[column] > 0) {
                  columnSizes[column] -= stepSize;
                  if (columnSizes[column] < 0) {
                     columnSizes[column] = 0;
                  }
                  if (columnSizes[widthClip - 1] < cellSize - threshold) {
                     widthClip = (++widthClip < columnSizes.length ? widthClip : (byte)columnSizes.length);
                  }

                  for(byte row = 0; row < rowSizes.length; ++row) {
                     g.fillRect((columnSizes.length - column - 1) * cellSize + (cellSize - columnSizes[column]) / 2, row * cellSize + (cellSize - columnSizes[column]) / 2, columnSizes[column], columnSizes[column]);
                  }
               }

               if (widthClip < columnSizes.length) {
                  // The columns not yet active, on the left, are covered by one solid rectangle.
                  g.fillRect(0, 0, GameConfig.screenWidth - widthClip * cellSize, GameConfig.screenHeight);
               }
            }

            if (widthClip == columnSizes.length && columnSizes[widthClip - 1] == 0) {
               finished = true;
            }
         } else {
            // Columns grow from the right edge inward. A column that has reached full size is
            // drawn as one full-height strip one pixel wider than a cell.
            for(byte column = 0; column < widthClip; ++column) {
               if (columnSizes[column] < cellSize) {
                  columnSizes[column] += stepSize;
                  if (columnSizes[widthClip - 1] > threshold) {
                     widthClip = (++widthClip < columnSizes.length ? widthClip : (byte)columnSizes.length);
                  }

                  for(byte row = 0; row < rowSizes.length; ++row) {
                     g.fillRect((columnSizes.length - column - 1) * cellSize + (cellSize - columnSizes[column]) / 2, row * cellSize + (cellSize - columnSizes[column]) / 2, columnSizes[column], columnSizes[column]);
                  }
               } else {
                  columnSizes[column] = cellSize;
                  g.fillRect((columnSizes.length - column - 1) * cellSize, 0, cellSize + 1, GameConfig.screenHeight);
               }
            }

            if (widthClip == columnSizes.length && columnSizes[widthClip - 1] == cellSize) {
               finished = true;
            }
         }
         break;
      case 3:
         if (!fillIn) {
            // Mode 3 is mode 2 without the mirroring: column 0 is at the left edge and the
            // animation moves to the right.
            for(byte column = 0; column < widthClip; ++column) {
               if (columnSizes[column] > 0) {
                  columnSizes[column] -= stepSize;
                  if (columnSizes[column] < 0) {
                     columnSizes[column] = 0;
                  }
                  if (columnSizes[widthClip - 1] < cellSize - threshold) {
                     widthClip = (++widthClip < columnSizes.length ? widthClip : (byte)columnSizes.length);
                  }

                  for(byte row = 0; row < rowSizes.length; ++row) {
                     g.fillRect(column * cellSize + (cellSize - columnSizes[column]) / 2, row * cellSize + (cellSize - columnSizes[column]) / 2, columnSizes[column], columnSizes[column]);
                  }
               }
            }

            if (widthClip < columnSizes.length) {
               // The columns to the right of the active ones stay covered.
               g.fillRect(widthClip * cellSize, 0, GameConfig.screenWidth - widthClip * cellSize, GameConfig.screenHeight);
            }

            if (widthClip == columnSizes.length && columnSizes[widthClip - 1] == 0) {
               finished = true;
            }
         } else {
            for(byte column = 0; column < widthClip; ++column) {
               if (columnSizes[column] < cellSize) {
                  columnSizes[column] += stepSize;
                  if (columnSizes[widthClip - 1] > threshold) {
                     widthClip = (++widthClip < columnSizes.length ? widthClip : (byte)columnSizes.length);
                  }

                  for(byte row = 0; row < rowSizes.length; ++row) {
                     g.fillRect(column * cellSize + (cellSize - columnSizes[column]) / 2, row * cellSize + (cellSize - columnSizes[column]) / 2, columnSizes[column], columnSizes[column]);
                  }
               } else {
                  columnSizes[column] = cellSize;
                  g.fillRect(column * cellSize, 0, cellSize + 1, GameConfig.screenHeight);
               }
            }

            // Finished only when every column is active and the last column has reached cellSize.
            if (widthClip == columnSizes.length && columnSizes[widthClip - 1] == cellSize) {
               finished = true;
            }
         }
      }

      return finished;
   }

   static {
      // Defaults used before the first reset.
      cellSize = 40;
      stepSize = 4;
      threshold = 4;
      widthClip = 0;
   }
}
