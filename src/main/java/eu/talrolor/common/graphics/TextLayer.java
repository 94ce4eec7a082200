package eu.talrolor.common.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One line of text of an ItemView, styled by a TextLayout; size is the text's width.
 */
public class TextLayer extends Layer {
	public String						text		= "";
	protected TextLayout				layout;
	protected float						textX;
	protected float						baseline;

public final void setup(TextLayout textLayout, int line) {
	layout = textLayout;
	setup(line == 0 ? textLayout.firstLine : textLayout.secondLine);
	setText(text);
}

public final void setText(String s) {
	text = s != null ? s : "";
	Paint paint = RenderCache.instance.sharedPaint;
	paint.setTypeface(layout.typeface);
	paint.setTextSize(layout.textSize);
	size = paint.measureText(text);
}

/**
 * Pass 0 draws under the images, pass 1 (flag 0x10) above them.
 */
public final TextLayer forPass(int pass) {
	return ((params.flags & 0x10) != 0 ? 1 : 0) == pass ? this : null;
}

@Override
protected float measure() {
	textX = params.align == Paint.Align.LEFT ? left : params.align == Paint.Align.RIGHT ? right : (left + right) / 2f;
	baseline = top + layout.padding - layout.metrics.ascent;
	bottom = (params.flags & 0x04) != 0 && text.length() == 0 ? top : top + layout.lineHeight * text.split("\n").length;
	return measureHeight(bottom);
}

/**
 * The paint already carries the typeface, size, colours and shadow of the current state; each
 * line of the text goes one lineHeight below the one before.
 */
public final void draw(Canvas canvas, float dx, float dy, Paint paint) {
	paint.setTextAlign(params.align);
	String[] lines = text.split("\n");
	for (int i = 0; i < lines.length; i++)
		canvas.drawText(lines[i], textX + dx, baseline + dy + i * layout.lineHeight, paint);
}
}
