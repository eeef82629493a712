/*
 * Holds a character cell layout in grid units and a cursor box that a touch drag moves across it,
 * plus a view that scales the grid to fit and draws it. The view centres the grid and draws its
 * background, the cursor outline, and the text one glyph per cell starting at the cursor. The
 * outer object's fields hold all the state: the view reads them when drawing, and on a drag it
 * writes cursorX and cursorY and then redraws.
 */
package ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

public final class CharGrid {
   public int spacing = 4;
   public int charWidth;
   public int rowHeight;
   public int cursorWidth;
   public int cursorHeight;
   public int cursorX;
   public int cursorY;
   public int gridWidth;
   public String text;
   public int gridHeight;

   public final class GridView extends View {
      public Paint borderPaint;
      public Paint gridPaint;
      public Paint textPaint;
      /**
       * Pixels per grid unit, set by updateScale; offsetX and offsetY are the pixel margins that
       * centre the grid in the view.
       */
      public float scale;
      public float offsetX;
      public float offsetY;

      // Fits the grid into the given size and picks the largest monospace text size that fits a cell.
      public final void updateScale(int width, int height) {
         int columns =  CharGrid.this.gridWidth;
         int rows =  CharGrid.this.gridHeight;
         float viewRatio = (float)width / (float)height;
         float gridRatio = (float)columns / (float)rows;
         // A view relatively wider than the grid is limited by its height. For example, 800x400
         // pixels for a 200x200 grid gives 2.0 > 1.0, so scale is 400 / 200 = 2.
         if(viewRatio > gridRatio) {
            this.scale = (float)height / (float) rows;
         } else {
            this.scale = (float)width / (float) columns;
         }

          // Text size is chosen only on the first call, so it follows the scale at that moment and
          // is not recomputed when the view size changes later.
          if(this.textPaint == null) {
            this.textPaint = new Paint();
             textPaint.setTypeface(Typeface.MONOSPACE);

            int textSize;
            // The test runs before each increment, so the first check uses the paint's default
            // size; each pass then raises the size by one until "W" is at least one cell width in
            // pixels.
            for(textSize = 2; this.textPaint.measureText("W") < (float) CharGrid.this.charWidth * this.scale; this.textPaint.setTextSize((float) textSize)) {
               ++textSize;
            }


            // Steps back to the last size tried before "W" reached the cell width.
            this.textPaint.setTextSize((float)(textSize - 1));
          }

      }

      public GridView(Context context) {
         super(context);
         this.scale = 1.0F;
         this.offsetX = 0.0F;
         this.offsetY = 0.0F;
         this.gridPaint = new Paint();
          (this.gridPaint).setColor(-13347943);
         this.borderPaint = new Paint();
          (this.borderPaint).setColor(-11573607);
          (this.borderPaint).setStrokeWidth(2.0F);
      }

      @Override
      public final void onDraw(Canvas canvas) {
         super.onDraw(canvas);
         int width = this.getWidth();
         int height = this.getHeight();
         this.updateScale(width, height);
         // Half of the leftover height and width centres the scaled grid in the view.
         this.offsetY = (float)height - (float) CharGrid.this.gridHeight * this.scale;
         this.offsetY /= 2.0F;
         this.offsetX = (float)width - (float) CharGrid.this.gridWidth * this.scale;
         this.offsetX /= 2.0F;
         int columns =  CharGrid.this.gridWidth;
         int rows =  CharGrid.this.gridHeight;
         canvas.drawRect(this.offsetX, this.offsetY, this.offsetX + (float)columns * this.scale, this.offsetY + (float)rows * this.scale, this.gridPaint);
         float left = this.offsetX + (float) CharGrid.this.cursorX * this.scale;
         float top = this.offsetY + (float) CharGrid.this.cursorY * this.scale;
         float right = this.offsetX + ((float) CharGrid.this.cursorX + (float) CharGrid.this.cursorWidth) * this.scale;
         float bottom = this.offsetY + ((float) CharGrid.this.cursorY + (float) CharGrid.this.cursorHeight) * this.scale;
         canvas.drawRect(left, top, right, bottom, this.borderPaint);
         char[] glyph = new char[1];

         for(int index = 0; index < CharGrid.this.text.length(); ++index) {
            CharGrid.this.text.getChars(index, index + 1, glyph, 0);
            // glyphX is in grid units; the pixel offsetX is added after scaling.
            // Each character takes charWidth plus spacing units.
            float glyphX = (float) CharGrid.this.cursorX + (float)(CharGrid.this.charWidth + CharGrid.this.spacing) * (float)index;
            // Glyphs use the bottom edge of the cursor box as their baseline.
            float baseline = this.offsetY + ((float) CharGrid.this.cursorY + (float) CharGrid.this.cursorHeight) * this.scale;
            canvas.drawText(glyph, 0, 1, this.offsetX + glyphX * this.scale, baseline, this.textPaint);
         }

      }

      @Override
      public final void onMeasure(int widthSpec, int heightSpec) {
         // The low 24 bits of each measure spec are taken as the available size and the mode is
         // ignored; the view then asks for exactly the scaled grid size.
         int width = widthSpec & 16777215;
         int height = heightSpec & 16777215;
         this.updateScale(width, height);
         float columns = (float)CharGrid.this.gridWidth;
         float currentScale =  scale;
         int measuredWidth = (int)(columns * currentScale);
         currentScale = (float)CharGrid.this.gridHeight * this.scale;
         this.setMeasuredDimension(measuredWidth, (int)currentScale);
      }

      @Override
      public final boolean onTouchEvent(MotionEvent event) {
         int action = event.getAction() & 255;
         // Action 2 is ACTION_MOVE. The touch point is converted to grid units and the cursor is
         // centred on it (half of 192 is 96 units), then its top-left corner is clamped to
         // 0..gridWidth and 0..gridHeight.
         if(action == 2) {
            float x = event.getX();
            float y = event.getY();
            x -=  offsetX;
            y -=  offsetY;
            CharGrid.this.cursorX = (int)(x / this.scale) - CharGrid.this.cursorWidth / 2;
            CharGrid.this.cursorY = (int)(y / this.scale) - CharGrid.this.cursorHeight / 2;
            if(CharGrid.this.cursorX < 0) {
               CharGrid.this.cursorX = 0;
            }

            if(CharGrid.this.cursorY < 0) {
               CharGrid.this.cursorY = 0;
            }

            if(CharGrid.this.cursorX > CharGrid.this.gridWidth) {
               CharGrid.this.cursorX = CharGrid.this.gridWidth;
            }

            if(CharGrid.this.cursorY > CharGrid.this.gridHeight) {
               CharGrid.this.cursorY = CharGrid.this.gridHeight;
            }

            // Snap the cursor to the spacing grid.
            CharGrid.this.cursorX = CharGrid.this.cursorX - CharGrid.this.cursorX % CharGrid.this.spacing;
            // Same rounding as for cursorX, down to a multiple of spacing; for example, 37 becomes
            // 37 - 37 % 4 = 36.
            CharGrid.this.cursorY = CharGrid.this.cursorY - CharGrid.this.cursorY % CharGrid.this.spacing;
            this.postInvalidate();
            return true;
         } else if(action == 0) {
            return true;
         } else {
            return super.onTouchEvent(event);
         }
      }
   }

    public CharGrid() {
        // With spacing 4, a character is 20 units wide and a row is 28 high; the cursor spans 8
        // cells of 24 units, 192 in all, matching the 8 characters of the initial text.
        charWidth = 5 * spacing;
        rowHeight = 7 * spacing;
        cursorWidth = (charWidth + spacing) * 8;
        cursorHeight = rowHeight;
        text = "Hello wo";
    }
}
