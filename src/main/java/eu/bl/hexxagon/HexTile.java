/*
 * Builds per-cell geometry and two alpha masks for a hexagonal board whenever the view's geometry
 * changes. Sizes are scaled from a 320-pixel-wide reference to the screen width. The method then
 * sets the stepping vectors and origin that place cells, strokes a hexagon outline into
 * overlayBitmap and fills a hexagon into pieceBitmap. With useCache set, both bitmaps pass through
 * RenderCache.rotate, and the width, height and x/y vector parts trade places.
 */
package eu.bl.hexxagon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import eu.talrolor.common.graphics.RenderCache;

public class HexTile extends BoardView
{
    public int inset;

    public HexTile(boolean useCache)
    {
        super(useCache);
    }

    @Override
    public void onGeometryChanged(int w, int h, int dx, int dy)
    {
        super.onGeometryChanged(w, h, dx, dy);

        final float scale = RenderCache.screenWidth / 320.f;
        // Rounds, then clears bit 0 so cellWidth / 2 splits the cell exactly. For example, w 30 at
        // scale 1.5 gives 45.5, which becomes 45 and then 44.
        cellWidth = ((int) (w * scale + .5)) & (~1);
        cellHeight = (int) (h * scale + .5);
        // inset is the height of the slanted top and bottom edges. For example, h 40 and dx 20 at
        // scale 1 give (40 - 20) / 2 = 10.
        inset = (cellHeight - ((int) (dx * scale + .5))) / 2;

        // Rows step down by cellHeight - inset, so neighbouring rows overlap by one corner height,
        // and each row shifts half a cell left.
        vecXx = cellWidth;
        vecYx = -cellWidth / 2;
        originX = cellWidth * 2;

        vecXy = 0;
        vecYy = cellHeight - inset;
        originY = 0;

        int yp = inset;
        int yq = cellHeight - inset;

        int x1, y1, x2, y2, x3, y3, x4, y4;

        // ALPHA_8 stores coverage only, so the white paint just sets full opacity.
        Bitmap bmp = overlayBitmap = Bitmap.createBitmap(cellWidth, cellHeight, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bmp);
        Paint draw = new Paint();
        draw.setColor(0xFFFFFFFF);

        // draw each hexagon side
        x1 = cellWidth - 1;
        x2 = cellWidth;
        x3 = cellWidth / 2;
        y1 = yp;
        y2 = yq;
        y3 = cellHeight;
        x4 = 0;
        y4 = yq;

        draw.setStyle(Paint.Style.STROKE);
        draw.setStrokeWidth(2 * scale);
        draw.setStrokeJoin(Paint.Join.MITER);
        // Edges run clockwise from the right side. x1 sits one pixel inside so the right stroke
        // stays in the bitmap.
        canvas.drawLine(x1, y1, x1, y2, draw);
        canvas.drawLine(x2, y2, x3, y3, draw);
        canvas.drawLine(x3, y3, x4, y4, draw);
        canvas.drawLine(0, y2, 0, y1, draw);
        canvas.drawLine(0, y1, x3, 0, draw);
        canvas.drawLine(x3, 0, x2, y1, draw);

        // draw filled poly for the piece bitmap
        bmp = pieceBitmap = Bitmap.createBitmap(cellWidth, cellHeight, Bitmap.Config.ALPHA_8);
        canvas.setBitmap(bmp);

        draw.setStyle(Paint.Style.FILL_AND_STROKE);
        draw.setStrokeWidth(1);
        draw.setStrokeJoin(Paint.Join.MITER);
        Path path = new Path();

        path.moveTo(x1, y1);
        path.lineTo(x1, y2);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.lineTo(x4, y4);
        path.lineTo(0, y1);
        path.lineTo(x3, 0);
        path.lineTo(x2, y1);
        path.lineTo(x1, y1);
        canvas.drawPath(path, draw);

        // After the swap, the new row step is -(new cellWidth) + inset, which is the old row
        // height negated.
        if (useCache)
        {
            overlayBitmap = RenderCache.rotate(overlayBitmap);
            pieceBitmap = RenderCache.rotate(pieceBitmap);
            int swp = cellWidth;
            cellWidth = cellHeight;
            cellHeight = swp;

            vecXy = vecXx;
            vecYy = vecYx;
            originY = originX;

            vecXx = 0;
            vecYx = -cellWidth + inset;
            originX = 0;
        }
    }
}
